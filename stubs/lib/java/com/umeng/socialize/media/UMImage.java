/*
 * Stand-in for the Umeng share SDK's image (not served by any registry we reach).
 * Written from this app's callers, not from the SDK.
 */
package com.umeng.socialize.media;

import android.content.Context;

/**
 * The picture of a share. The stand-in shares text only, so the picture is not kept.
 */
public class UMImage {

    public UMImage(Context context, String imageUrl) {
    }
}
