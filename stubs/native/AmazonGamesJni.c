/*
 * Stand-in for libAmazonGamesJni, the GameCircle SDK's native library, which cannot be had here.
 * TapTheFrog2Activity loads it before native_start; nothing in it is called, so it is empty.
 */
