/*
 * Runs upLoadVideoInfo only once both location permissions are held. If they are missing, it
 * requests them with code 0. The later result is passed through onRequestPermissionsResult, which
 * calls upLoadVideoInfo or upLoadVideoInfoDenied.
 */
package com.valvatro.tonetin.video.player;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class BindVideoUpInfoActivityPermissionsDispatcher {
	private static final int REQUEST_UPLOADVIDEOINFO = 0;

	private static final String[] PERMISSION_UPLOADVIDEOINFO = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

	private BindVideoUpInfoActivityPermissionsDispatcher() {
	}

	static void upLoadVideoInfoWithPermissionCheck(@NonNull BindVideoUpInfoActivity target) {
		if (PermissionUtils.hasSelfPermissions(target, PERMISSION_UPLOADVIDEOINFO)) {
			target.upLoadVideoInfo();
		} else {
			ActivityCompat.requestPermissions(target, PERMISSION_UPLOADVIDEOINFO, REQUEST_UPLOADVIDEOINFO);
		}
	}

	static void onRequestPermissionsResult(@NonNull BindVideoUpInfoActivity target, int requestCode, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_UPLOADVIDEOINFO:
				// verifyPermissions succeeds only when every entry in grantResults is granted, so
				// denying either permission leads to upLoadVideoInfoDenied.
				if (PermissionUtils.verifyPermissions(grantResults)) {
					target.upLoadVideoInfo();
				} else {
					target.upLoadVideoInfoDenied();
				}
				break;
			default:
				// Other request codes belong to other callers and are ignored.
				break;
		}
	}
}
