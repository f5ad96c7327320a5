/*
 * Stand-in for the Umeng share SDK's ShareAction (not served by any registry we reach).
 * Written from this app's callers, not from the SDK: it hands title, text and link to the
 * system share sheet.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private final Activity mActivity;
    private String mText;
    private String mTitle;
    private String mTargetUrl;
    private SHARE_MEDIA mPlatform;
    private UMShareListener mCallback;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        mTitle = title;
        return this;
    }

    /**
     * The share sheet gets text only, so the picture is left out.
     */
    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        mTargetUrl = url;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        mCallback = callback;
        return this;
    }

    /**
     * Opens the share sheet and reports onResult when it could be opened, onError when no app
     * takes the share. The sheet tells nothing back, so onCancel is never called.
     */
    public void share() {
        String body = mText == null ? "" : mText;
        if (mTargetUrl != null) {
            body = body.isEmpty() ? mTargetUrl : body + "\n" + mTargetUrl;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        send.putExtra(Intent.EXTRA_TEXT, body);
        try {
            if (send.resolveActivity(mActivity.getPackageManager()) == null) {
                throw new ActivityNotFoundException("No app takes the share");
            }
            mActivity.startActivity(Intent.createChooser(send, mTitle));
        } catch (ActivityNotFoundException e) {
            if (mCallback != null) {
                mCallback.onError(mPlatform, e);
            }
            return;
        }
        if (mCallback != null) {
            mCallback.onResult(mPlatform);
        }
    }
}
