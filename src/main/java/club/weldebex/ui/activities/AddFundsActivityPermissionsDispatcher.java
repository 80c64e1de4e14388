/*
 * Calls callSupport on AddFundsActivity only when the CALL_PHONE permission is held, and requests
 * the permission first when it is missing.
 */
package club.weldebex.ui.activities;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class AddFundsActivityPermissionsDispatcher {

    private static final int REQUEST_CALLSUPPORT = 0;

    private static final String[] PERMISSION_CALLSUPPORT = new String[]{"android.permission.CALL_PHONE"};


    private AddFundsActivityPermissionsDispatcher() { }

    static void callSupportWithPermissionCheck(AddFundsActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CALLSUPPORT)) {
            target.callSupport();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_CALLSUPPORT, REQUEST_CALLSUPPORT);
        }
    }

    /**
     * The activity passes its permission results here. callSupport runs only when every result is
     * granted; a denial or any other request code does nothing.
     */
    static void onRequestPermissionsResult(AddFundsActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CALLSUPPORT:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.callSupport();
                }
                break;
        }
    }
}
