/*
 * Stand-in for the in-app purchasing SDK's offset into purchase updates (see PurchasingManager.java).
 */
package com.amazon.inapp.purchasing;

public class Offset {
	public static final Offset BEGINNING = new Offset();
}
