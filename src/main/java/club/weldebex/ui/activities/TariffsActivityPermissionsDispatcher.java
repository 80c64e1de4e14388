/*
 * Gates TariffsActivity.callSupport on the CALL_PHONE permission. It calls straight through when
 * the permission is already held. Otherwise it requests the permission, and when the activity
 * forwards the answer it calls through only if the grant results verify.
 */
package club.weldebex.ui.activities;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class TariffsActivityPermissionsDispatcher {
  /**
   * Request code that ties the permission answer to this request; any other code is ignored.
   */
  private static final int REQUEST_CALLSUPPORT = 11;

  private static final String[] PERMISSION_CALLSUPPORT = new String[] {"android.permission.CALL_PHONE"};

  private TariffsActivityPermissionsDispatcher() {
  }

  static void callSupportWithPermissionCheck(TariffsActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CALLSUPPORT)) {
      target.callSupport();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_CALLSUPPORT, REQUEST_CALLSUPPORT);
    }
  }

  static void onRequestPermissionsResult(TariffsActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CALLSUPPORT:
      boolean permissionGranted = PermissionUtils.verifyPermissions(grantResults);
      if (permissionGranted) {
          target.callSupport();
        } 
      break;
      default:
      break;
    }
  }
}
