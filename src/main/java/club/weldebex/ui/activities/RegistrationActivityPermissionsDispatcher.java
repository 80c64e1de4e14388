/*
 * Gates three RegistrationActivity actions behind runtime permissions. Each *WithPermissionCheck
 * method runs its action at once when the permission is held, or else asks for it through
 * ActivityCompat.requestPermissions with its own request code. onRequestPermissionsResult,
 * forwarded from the activity, maps the code back and runs the action only when the results verify
 * as granted.
 */
package club.weldebex.ui.activities;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

@SuppressWarnings("ConstantConditions")
final class RegistrationActivityPermissionsDispatcher {

  /**
   * Codes 3 to 5 are distinct, so onRequestPermissionsResult can tell which action to resume. Both
   * photo actions ask for CAMERA but keep separate codes, so a grant resumes the right photo mode.
   */
  private static final int REQUEST_CALLSUPPORT = 3;

  private static final String[] PERMISSION_CALLSUPPORT = new String[] {"android.permission.CALL_PHONE"};

  private static final int REQUEST_MAKEPHOTOALL = 4;

  private static final String[] PERMISSION_MAKEPHOTOALL = new String[] {"android.permission.CAMERA"};

  private static final int REQUEST_MAKEPHOTOONE = 5;

  private static final String[] PERMISSION_MAKEPHOTOONE = new String[] {"android.permission.CAMERA"};

  /**
   * Static helpers only; the private constructor prevents instances.
   */
  private RegistrationActivityPermissionsDispatcher() {
  }

  static void makePhotoOneWithPermissionCheck(RegistrationActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_MAKEPHOTOONE)) {
      target.makePhotoOne();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_MAKEPHOTOONE, REQUEST_MAKEPHOTOONE);
    }
  }

  static void makePhotoAllWithPermissionCheck(RegistrationActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_MAKEPHOTOALL)) {
      target.makePhotoAll();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_MAKEPHOTOALL, REQUEST_MAKEPHOTOALL);
    }
  }

  static void callSupportWithPermissionCheck(RegistrationActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CALLSUPPORT)) {
      target.callSupport();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_CALLSUPPORT, REQUEST_CALLSUPPORT);
    }
  }

  /**
   * A denial, or a code from another request, runs nothing; the step already recorded by
   * changeActivityState stays, and the container keeps its previous fragment.
   */
  static void onRequestPermissionsResult(RegistrationActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CALLSUPPORT:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.callSupport();
        }
        break;
      case REQUEST_MAKEPHOTOALL:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.makePhotoAll();
        }
        break;
      case REQUEST_MAKEPHOTOONE:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.makePhotoOne();
        }
        break;
      default:
        break;
    }
  }
}
