/*
 * Stand-in for the in-app purchasing SDK's user id answer (see PurchasingManager.java).
 */
package com.amazon.inapp.purchasing;

/**
 * No getUserId getter here, unlike the SDK; only toString shows it.
 */
public class GetUserIdResponse {
	public enum GetUserIdRequestStatus { SUCCESSFUL, FAILED }

	private final String requestId;
	private final GetUserIdRequestStatus status;
	private final String userId;

	GetUserIdResponse(String requestId, GetUserIdRequestStatus status, String userId) {
		this.requestId = requestId;
		this.status = status;
		this.userId = userId;
	}

	public GetUserIdRequestStatus getUserIdRequestStatus() {
		return status;
	}

	@Override
	public String toString() {
		return "GetUserIdResponse(" + requestId + ", " + status + ", " + userId + ")";
	}
}
