/*
 * Gates four WeldebexMainActivity actions behind runtime permissions, the same way as the
 * registration dispatcher. Each *WithPermissionCheck method either runs the action directly or
 * requests the permission under its own code. onRequestPermissionsResult then runs the matching
 * action only when the results verify as granted.
 */
package club.weldebex.ui.activities;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

@SuppressWarnings("ConstantConditions")
final class WeldebexMainActivityPermissionsDispatcher {

  /**
   * Codes 6 to 9 do not overlap the registration dispatcher's 3 to 5. The two CAMERA actions keep
   * separate codes so that a grant resumes the right one.
   */
  private static final int REQUEST_CALLSUPPORT = 6;

  private static final String[] PERMISSION_CALLSUPPORT = new String[] {"android.permission.CALL_PHONE"};

  private static final int REQUEST_INITANALYTIC = 7;

  /**
   * WAKE_LOCK is a normal permission granted at install, so initAnalyticWithPermissionCheck
   * normally calls initAnalytic at once.
   */
  private static final String[] PERMISSION_INITANALYTIC = new String[] {"android.permission.WAKE_LOCK"};

  private static final int REQUEST_MAKEFINALPHOTO = 8;

  private static final String[] PERMISSION_MAKEFINALPHOTO = new String[] {"android.permission.CAMERA"};

  private static final int REQUEST_STARTDAMAGEPHOTO = 9;

  private static final String[] PERMISSION_STARTDAMAGEPHOTO = new String[] {"android.permission.CAMERA"};

  /**
   * Static helpers only; the private constructor prevents instances.
   */
  private WeldebexMainActivityPermissionsDispatcher() {
  }

  static void initAnalyticWithPermissionCheck(WeldebexMainActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_INITANALYTIC)) {
      target.initAnalytic();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_INITANALYTIC, REQUEST_INITANALYTIC);
    }
  }

  static void makeFinalPhotoWithPermissionCheck(WeldebexMainActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_MAKEFINALPHOTO)) {
      target.makeFinalPhoto();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_MAKEFINALPHOTO, REQUEST_MAKEFINALPHOTO);
    }
  }

  static void startDamagePhotoWithPermissionCheck(WeldebexMainActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTDAMAGEPHOTO)) {
      target.startDamagePhoto();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_STARTDAMAGEPHOTO, REQUEST_STARTDAMAGEPHOTO);
    }
  }

  static void callSupportWithPermissionCheck(WeldebexMainActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CALLSUPPORT)) {
      target.callSupport();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_CALLSUPPORT, REQUEST_CALLSUPPORT);
    }
  }

  /**
   * Relies on the activity forwarding its permission results here. A denial or an unrelated code
   * runs nothing, and the action is not retried, so the caller must invoke the check method again.
   */
  static void onRequestPermissionsResult(WeldebexMainActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CALLSUPPORT:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.callSupport();
        }
        break;
      case REQUEST_INITANALYTIC:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.initAnalytic();
        }
        break;
      case REQUEST_MAKEFINALPHOTO:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.makeFinalPhoto();
        }
        break;
      case REQUEST_STARTDAMAGEPHOTO:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.startDamagePhoto();
        }
        break;
      default:
        break;
    }
  }
}
