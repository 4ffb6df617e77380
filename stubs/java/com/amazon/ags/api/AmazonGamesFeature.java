/*
 * Stand-in for the GameCircle SDK's features (see AmazonGamesClient.java).
 */
package com.amazon.ags.api;

public enum AmazonGamesFeature { Achievements, Leaderboards }
