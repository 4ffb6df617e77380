/*
 * Stand-in for the Facebook SDK's FacebookError (see Facebook.java): an error the service reported.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
}
