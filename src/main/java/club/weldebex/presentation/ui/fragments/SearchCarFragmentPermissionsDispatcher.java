/*
 * Runs the search car fragment's initMovementsHandler only when fine location permission is held.
 * It runs at once if the permission is already granted; otherwise it waits for a request with code
 * 10, whose result the fragment must pass to onRequestPermissionsResult.
 */
package club.weldebex.presentation.ui.fragments;

import permissions.dispatcher.PermissionUtils;

final class SearchCarFragmentPermissionsDispatcher {
    private static final String[] PERMISSION_INITMOVEMENTSHANDLER = new String[]{"android.permission.ACCESS_FINE_LOCATION"};

    private SearchCarFragmentPermissionsDispatcher() {
    }

    static void initMovementsHandlerWithPermissionCheck(SearchCarFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_INITMOVEMENTSHANDLER)) {
            target.initMovementsHandler();
        } else {
            target.requestPermissions(PERMISSION_INITMOVEMENTSHANDLER, REQUEST_INITMOVEMENTSHANDLER);
        }
    }

    private static final int REQUEST_INITMOVEMENTSHANDLER = 10;

    static void onRequestPermissionsResult(SearchCarFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_INITMOVEMENTSHANDLER:
                // A denial, or any other request code, does nothing further: the handler is not
                // started and no callback is made.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.initMovementsHandler();
                }
                break;
            default:
                break;
        }
    }

}
