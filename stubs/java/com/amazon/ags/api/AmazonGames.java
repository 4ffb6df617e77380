/*
 * Stand-in for the GameCircle SDK (com.amazon.ags.api), a game service that is not had here:
 * the client that AmazonGamesClient.initialize hands back.
 */
package com.amazon.ags.api;

public interface AmazonGames {
	void initializeJni();
}
