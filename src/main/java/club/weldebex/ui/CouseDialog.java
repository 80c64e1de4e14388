/*
 * Shows a warning text passed in as an argument. When the user hides it, that same text is saved
 * through AccountInfoHandler before the dialog closes. A touch outside the dialog is ignored, so
 * the hide button is the touch path that records the warning. Unlike the other dialogs in this
 * package, it does not set the no-title style.
 */
package club.weldebex.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import club.weldebex.R;
import club.weldebex.application.WeldebexApplication;
import club.weldebex.settings.AccountInfoHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CouseDialog extends DialogFragment {
    private final static Logger log = LoggerFactory.getLogger(CouseDialog.class);
    /**
     * Argument key for the warning text.
     */
    private static String COUSE_ID = "couse";

    Button buttonHide;
    TextView textWarning;

    private String couse;

    public CouseDialog() {
    }

    public static CouseDialog newInstance(String couse) {
        CouseDialog fragment = new CouseDialog();
        Bundle args = new Bundle();
        args.putString(COUSE_ID, couse);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            couse = getArguments().getString(COUSE_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.template_frame_warning, container, false);

        ButterKnife.bind(this, rootView);
        textWarning.setText(couse);

        // Saving comes before dismiss, so the warning is stored even though the dialog goes away
        // at once.
        buttonHide.setOnClickListener(v -> {
            closeCouse();
            dismiss();
        });

        getDialog().setCanceledOnTouchOutside(false);
        return rootView;
    }

    // Закрываем предупреждение
    void closeCouse() {
        // Stores the text that was shown, passing the application instance as context instead of
        // the fragment's host.
        AccountInfoHandler.saveNewAccountStateCouse(WeldebexApplication.getInstance(), couse);
    }

}
