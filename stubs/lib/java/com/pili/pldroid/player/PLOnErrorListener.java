/*
 * Stand-in for PLDroidPlayer's error callback (the player is not served by any registry we reach).
 * Written from this app's callers, not from the library.
 */
package com.pili.pldroid.player;

/**
 * Told when playback fails; errorCode is the platform player's error code.
 */
public interface PLOnErrorListener {

    boolean onError(int errorCode);
}
