/*
 * Stand-in for the GameCircle SDK's reasons why the service is not ready (see AmazonGamesClient.java).
 */
package com.amazon.ags.api;

public enum AmazonGamesStatus { CANNOT_INITIALIZE }
