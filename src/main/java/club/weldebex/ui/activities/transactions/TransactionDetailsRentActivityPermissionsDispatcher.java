/*
 * Gates the rent screen's support call behind the phone-call permission. If it is already held,
 * callSupport runs immediately. Otherwise it is requested under code 15, and the activity forwards
 * the result here. callSupport runs only when verifyPermissions accepts the grant results.
 */
package club.weldebex.ui.activities.transactions;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class TransactionDetailsRentActivityPermissionsDispatcher {
  private static final int REQUEST_CALLSUPPORT = 15;

  private static final String[] PERMISSION_CALLSUPPORT = new String[] {"android.permission.CALL_PHONE"};

  private TransactionDetailsRentActivityPermissionsDispatcher() {
  }

  static void callSupportWithPermissionCheck(TransactionDetailsRentActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CALLSUPPORT)) {
      target.callSupport();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_CALLSUPPORT, REQUEST_CALLSUPPORT);
    }
  }

  static void onRequestPermissionsResult(TransactionDetailsRentActivity target, int requestCode,
      int[] grantResults) {
    // Any other request code falls through without action.
    switch (requestCode) {
      case REQUEST_CALLSUPPORT:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.callSupport();
      }
      break;
      default:
      break;
    }
  }
}
