/*
 * Shows an email address and passes it to a listener once it passes EmailValidator. The starting
 * address comes from the arguments. showWarning chooses the header: true hides the title and shows
 * the warning layout, false does the reverse. On save, the text is read back from the view, not
 * from the email field. An address that fails validation leaves the dialog open with no message.
 * The save button is debounced the same way as the buttons of the card dialog.
 */
package club.weldebex.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import club.weldebex.R;
import club.weldebex.utils.EmailValidator;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailDialog extends DialogFragment {

    private final static Logger log = LoggerFactory.getLogger(EmailDialog.class);

    Button button;
    TextView textEmail;
    TextView textTitle;
    LinearLayout linearLayout;

    private boolean showWarning = false;

    private EmailDialogListener listener;

    private String email;
    /**
     * Each onCreateView adds a subscription for its new view. All of them are disposed together in
     * onDestroy, which, with the instance retained, runs only when the dialog is finally removed.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    public EmailDialog() {
        // Required empty public constructor
    }

    /**
     * Only the email goes into arguments. showWarning and listener live in fields; the instance is
     * retained across configuration changes (see onCreate), so both survive a rotation.
     */
    public static EmailDialog newInstance(String email, boolean showWarning, EmailDialogListener listener) {

        EmailDialog fragment = new EmailDialog();
        fragment.setShowWarning(showWarning);
        fragment.listener = listener;

        Bundle args = new Bundle();
        args.putString("email", email);

        fragment.setArguments(args);
        return fragment;
    }

    private void setShowWarning(boolean showWarning) {
        this.showWarning = showWarning;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            email = getArguments().getString("email");
        }
        setRetainInstance(true);
        setStyle(STYLE_NO_TITLE, getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_dialog_email, container, false);
        ButterKnife.bind(this, rootView);

        textEmail.setText(email);

        if (!showWarning)
            linearLayout.setVisibility(View.GONE);
        else
            textTitle.setVisibility(View.GONE);

        disposables.add(RxView.clicks(button)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> onClickSave(), throwable -> log.error("", throwable)));

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }

    private void onClickSave() {
        // Reads what the view holds now, so the address that is validated and reported is the one
        // on screen.
        final String email = textEmail.getText().toString();

        boolean result = EmailValidator.validate(email);

        // Validation failure is silent: no dismiss and no callback, so the user can correct the
        // text and press save again.
        if (result) {
            onEmailChanged(email);
            dismiss();
        }
    }
    private void onEmailChanged(String email) {
        // The listener is null only when the process was restarted under the dialog; the change
        // is then dropped.
        if (listener != null)
            listener.onEmailChanged(email);
    }

    /**
     * Implemented by whoever calls newInstance; it receives only addresses that passed
     * EmailValidator.
     */
    public interface EmailDialogListener {
        void onEmailChanged(String email);
    }

}
