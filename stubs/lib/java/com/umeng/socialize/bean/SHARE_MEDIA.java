/*
 * Stand-in for the Umeng share SDK's platform names (not served by any registry we reach).
 * Written from this app's callers, not from the SDK.
 */
package com.umeng.socialize.bean;

/**
 * The platform a share is meant for; the stand-in hands every share to the system share sheet.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
