/*
 * Runs getDataWhithLocation directly when both location permissions are already held; otherwise it
 * asks for them first. When the answer comes back, a full grant runs getDataWhithLocation and
 * anything else falls back to requestDatas.
 */
package com.valvatro.tonetin.video.player;

import androidx.annotation.NonNull;

import permissions.dispatcher.PermissionUtils;

final class VideoHomeNearFragmentPermissionsDispatcher {

    /**
     * Request code that matches the answer to this request; any other code is ignored.
     */
    private static final int REQUEST_GETDATAWHITHLOCATION = 6;

    private static final String[] PERMISSION_GETDATAWHITHLOCATION = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};


    private VideoHomeNearFragmentPermissionsDispatcher() { }
    static void getDataWhithLocationWithPermissionCheck(@NonNull VideoHomeNearFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_GETDATAWHITHLOCATION)) {
            target.getDataWhithLocation();
        } else {
            target.requestPermissions(PERMISSION_GETDATAWHITHLOCATION, REQUEST_GETDATAWHITHLOCATION);
        }
    }

    static void onRequestPermissionsResult(@NonNull VideoHomeNearFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_GETDATAWHITHLOCATION:
                // verifyPermissions needs every entry to be granted, so granting coarse location
                // but not fine location takes the requestDatas branch.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.getDataWhithLocation();
                } else {
                    target.requestDatas();
                }
                break;
            default:
                break;
        }
    }
}
