/*
 * Gates the penalty screen's support call behind the phone-call permission. If it is already held,
 * callSupport runs at once. Otherwise it is requested under code 14, and the activity forwards the
 * result here. callSupport then runs only if verifyPermissions accepts the grant results.
 */
package club.weldebex.ui.activities.transactions;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class TransactionDetailsPenaltyActivityPermissionsDispatcher {
  private static final int REQUEST_CALLSUPPORT = 14;

  private static final String[] PERMISSION_CALLSUPPORT = new String[] {"android.permission.CALL_PHONE"};

  private TransactionDetailsPenaltyActivityPermissionsDispatcher() {
  }

  static void callSupportWithPermissionCheck(TransactionDetailsPenaltyActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CALLSUPPORT)) {
      target.callSupport();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_CALLSUPPORT, REQUEST_CALLSUPPORT);
    }
  }

  static void onRequestPermissionsResult(TransactionDetailsPenaltyActivity target,
      int requestCode, int[] grantResults) {
    // Results for other request codes are ignored.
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
