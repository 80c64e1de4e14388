/*
 * Gates TransactionDetailsFuelCompensationActivity.callSupport on the CALL_PHONE permission. It
 * calls straight through when the permission is already held. Otherwise it requests the
 * permission, and when the activity forwards the answer it calls through only if the grant results
 * verify.
 */
package club.weldebex.ui.activities.transactions;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class TransactionDetailsFuelCompensationActivityPermissionsDispatcher {
  /**
   * Request code matched in onRequestPermissionsResult; answers carrying any other code fall
   * through and do nothing.
   */
  private static final int REQUEST_CALLSUPPORT = 13;

  private static final String[] PERMISSION_CALLSUPPORT = new String[] {"android.permission.CALL_PHONE"};

  private TransactionDetailsFuelCompensationActivityPermissionsDispatcher() {
  }

  static void callSupportWithPermissionCheck(TransactionDetailsFuelCompensationActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CALLSUPPORT)) {
      target.callSupport();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_CALLSUPPORT, REQUEST_CALLSUPPORT);
    }
  }

  static void onRequestPermissionsResult(TransactionDetailsFuelCompensationActivity target,
      int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CALLSUPPORT:
      // Succeeds only when the grant results verify; a refusal simply skips callSupport, and
      // nothing is shown to the user.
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
