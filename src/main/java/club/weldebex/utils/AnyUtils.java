/*
 * Holds static helpers; the only one sets the window animation style of a DialogFragment's dialog.
 */
package club.weldebex.utils;

import android.app.Dialog;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnyUtils {
    private static final Logger log = LoggerFactory.getLogger(AnyUtils.class);

    private AnyUtils() {
    }

    /**
     * Works only once the fragment has created its dialog and window. Before that, the null
     * dereference is caught and logged, and the animation is left unchanged.
     */
    public static void setDialogAnimation(DialogFragment dialog, int animationId) {
        try {
            Dialog fragmentDialog = dialog.getDialog();
            Window window = fragmentDialog.getWindow();
            window.getAttributes().windowAnimations = animationId;
        }catch(Exception e){
            log.error("",e);
        }
    }
}
