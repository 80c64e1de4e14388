/*
 * Guards ProfileActivity.makeFinalPhoto behind the camera permission. If the permission is already
 * held, the method runs at once. Otherwise the permission is requested, and the method runs from
 * onRequestPermissionsResult only when every result is granted; a denial does nothing.
 */
package club.weldebex.presentation.ui.activities;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class ProfileActivityPermissionsDispatcher {
  /**
   * Identifies this request in onRequestPermissionsResult; any other code falls to the default
   * branch and is ignored.
   */
  private static final int REQUEST_MAKEFINALPHOTO = 2;

  private static final String[] PERMISSION_MAKEFINALPHOTO = new String[] {"android.permission.CAMERA"};

  private ProfileActivityPermissionsDispatcher() {
  }

  static void makeFinalPhotoWithPermissionCheck(ProfileActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_MAKEFINALPHOTO)) {
      target.makeFinalPhoto();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_MAKEFINALPHOTO, REQUEST_MAKEFINALPHOTO);
    }
  }

  static void onRequestPermissionsResult(ProfileActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_MAKEFINALPHOTO:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.makeFinalPhoto();
      }
      break;
      default:
      break;
    }
  }
}
