/*
 * Guards the fragment's movements-handler setup behind the fine location permission.
 * initMovementsHandlerWithPermissionCheck runs the setup at once if the permission is already
 * granted, and otherwise asks the fragment to request it. onRequestPermissionsResult later runs
 * the setup only when every grant result is positive.
 */
package club.weldebex.ui.fragments.rent;

import permissions.dispatcher.PermissionUtils;

final class PathToCarFragmentPermissionsDispatcher {

    private static final int REQUEST_INITMOVEMENTSHANDLER = 1;

    private static final String[] PERMISSION_INITMOVEMENTSHANDLER = new String[] {"android.permission.ACCESS_FINE_LOCATION"};

    private PathToCarFragmentPermissionsDispatcher() {
    }

    static void initMovementsHandlerWithPermissionCheck(PathToCarFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_INITMOVEMENTSHANDLER)) {
            target.initMovementsHandler();
        } else {
            // The answer comes back through onRequestPermissionsResult below with request code 1.
            // A denial leaves the handler uninitialised.
            target.requestPermissions(PERMISSION_INITMOVEMENTSHANDLER, REQUEST_INITMOVEMENTSHANDLER);
        }
    }

    static void onRequestPermissionsResult(PathToCarFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
        case REQUEST_INITMOVEMENTSHANDLER:
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.initMovementsHandler();
            }
            break;
        default:
            break;
        }
    }
}
