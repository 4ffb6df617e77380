/*
 * Stand-in for the GameCircle SDK's callback (see AmazonGamesClient.java).
 */
package com.amazon.ags.api;

public interface AmazonGamesCallback {
	void onServiceReady();

	void onServiceNotReady(AmazonGamesStatus reason);
}
