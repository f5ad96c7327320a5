/*
 * Stand-in for the Umeng share SDK's share callback (not served by any registry we reach).
 * Written from this app's callers, not from the SDK.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Told how a {@link ShareAction} went.
 */
public interface UMShareListener {

    void onResult(SHARE_MEDIA share_media);

    void onError(SHARE_MEDIA share_media, Throwable throwable);

    void onCancel(SHARE_MEDIA share_media);
}
