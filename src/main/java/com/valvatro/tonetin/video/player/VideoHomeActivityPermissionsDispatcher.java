/*
 * Connects the release button to VideoHomeActivity.isUserLogin through a runtime check for camera,
 * audio, phone-state and storage permissions. isUserLoginWithPermissionCheck runs the method
 * immediately when all are held; otherwise it requests them under code 5.
 * onRequestPermissionsResult, forwarded by the activity, runs the method only when every result is
 * granted.
 */
package com.valvatro.tonetin.video.player;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class VideoHomeActivityPermissionsDispatcher {
  private static final String[] PERMISSION_ISUSERLOGIN = new String[] {"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final int REQUEST_ISUSERLOGIN = 5;

  private VideoHomeActivityPermissionsDispatcher() {
  }

  static void isUserLoginWithPermissionCheck(@NonNull VideoHomeActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ISUSERLOGIN)) {
      target.isUserLogin();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_ISUSERLOGIN, REQUEST_ISUSERLOGIN);
    }
  }

  static void onRequestPermissionsResult(@NonNull VideoHomeActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_ISUSERLOGIN:
      // A denial of any permission, or any other request code, does nothing.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.isUserLogin();
      }
      break;
      default:
      break;
    }
  }
}
