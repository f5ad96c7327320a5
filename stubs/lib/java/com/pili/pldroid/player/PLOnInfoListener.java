/*
 * Stand-in for PLDroidPlayer's info callback (the player is not served by any registry we reach).
 * Written from this app's callers, not from the library.
 */
package com.pili.pldroid.player;

/**
 * Told of the platform player's info codes (MediaPlayer.MEDIA_INFO_*), e.g. rendering start and
 * buffering.
 */
public interface PLOnInfoListener {

    void onInfo(int what, int extra);
}
