/*
 * First registration step, where the user types a phone number and a captcha answer. The phone
 * field is prefilled from saved settings or "+7" and capped at 17 characters. On a debounced tap,
 * the number is stripped of spaces, hyphens, brackets and Latin letters and checked for length and
 * a leading "+"; a valid number is saved and sent to the presenter with the captcha. The presenter
 * reports back through the error, progress and complete callbacks, each of which forwards to the
 * host activity as a RegistrationMvpView when one is attached. The captcha image loads when the
 * view is created and again on each tap on it.
 */
package club.weldebex.presentation.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.ButterKnife;

import club.weldebex.R;
import club.weldebex.application.WeldebexApplication;
import club.weldebex.presentation.presenters.CreateAccountPresenter;
import club.weldebex.presentation.ui.mvpview.CreateAccountMvpView;
import club.weldebex.presentation.ui.mvpview.RegistrationMvpView;
import club.weldebex.settings.ApplicationSettings;
import club.weldebex.ui.listeners.IBackButtonHandler;
import club.weldebex.utils.LogEvent;
import club.weldebex.utils.WeldebexFontsManager;

import com.hannesdorfmann.mosby3.mvp.MvpFragment;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Фрагмент регистрации. Ввод телефона и капчи
 */
public class CreateAccountFragment extends MvpFragment<CreateAccountMvpView, CreateAccountPresenter> implements CreateAccountMvpView, IBackButtonHandler {
    private static final Logger log = LoggerFactory.getLogger(CreateAccountFragment.class);

    private static final String PHONE_TEMPLATE = "+7";

    /**
     * Caps raw input, which may still hold spaces, brackets and hyphens; the stripped number is
     * held to MAX_PHONE_LENGTH_SHORT.
     */
    private static final int MAX_PHONE_LENGTH = 17;      //максимальная длина ввода в поле телефона

    /**
     * Inclusive bounds that validatePhone applies to the stripped number.
     */
    private static final int MAX_PHONE_LENGTH_SHORT = 13;
    private static final int MIN_PHONE_LENGTH = 9;

    private static final String DEFAULT_ERROR_TITLE = "Произошла ошибка";

    /**
     * Package-private so the view-binding class can assign the views.
     */
    EditText userPhoneEdt;
    Button sendUserPhoneBtn;
    LinearLayoutCompat layout;
    ImageView imageViewCaptcha;
    EditText editCaptcha;

    /**
     * Holds only the current view's send-button subscription and is emptied in onDestroyView.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @NonNull
    @Override
    public CreateAccountPresenter createPresenter() {
        return new CreateAccountPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.create_account_fragment, container, false);

        ButterKnife.bind(this, v);

        configurePhoneEdit();

        // The presenter is handed the ImageView itself and fills it with the captcha.
        presenter.requestCaptcha(imageViewCaptcha);

        imageViewCaptcha.setOnClickListener(v1 -> refreshCaptcha());

        layout.setOnClickListener(v1 -> this.hideKeyboard(v1));

        // debounce waits for 500 ms of quiet, so repeated taps send one request; it emits off the
        // main thread, hence observeOn before the handler touches views.
        disposables.add(RxView.clicks(sendUserPhoneBtn)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        o -> onClickPhoneBtn(),
                        e -> log.error("", e)
                )
        );

        return v;
    }

    private void refreshCaptcha() {
        presenter.requestCaptcha(imageViewCaptcha);
    }

    /**
     * Unlike the no-argument hideKeyboard, this uses the tapped view's window token, so it does
     * not depend on which view has focus.
     */
    private void hideKeyboard(View view) {
        log.debug("hideKeyboard");

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unlike dispose, clear keeps the container usable for the next view's subscriptions.
        disposables.clear();
    }

    private void configurePhoneEdit() {
        WeldebexFontsManager.setFont(userPhoneEdt, WeldebexFontsManager.Fonts.ROBOTO_BOLD);

        // Set before the context check, so the length cap applies even when the saved phone cannot
        // be read.
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(MAX_PHONE_LENGTH);
        userPhoneEdt.setFilters(new InputFilter[]{lengthFilter});

        Context context = this.getContext();
        if (context == null) {
            return;
        }

        String phoneInSettings = ApplicationSettings.getPhone(context);
        // An empty saved phone falls back to "+7" so the field starts with the country prefix.
        if (phoneInSettings.length() <= 0) {
            phoneInSettings = PHONE_TEMPLATE;
        }
        userPhoneEdt.setText(phoneInSettings);

        // Moves the cursor after the prefilled text so typing continues the number.
        userPhoneEdt.setSelection(userPhoneEdt.getText().length());
    }

    private void onClickPhoneBtn() {
        log.debug("onClickPhoneBtn");

        String preparedPhone = extractPhone();
        log.debug("phoneNumber={}", preparedPhone);

        // On failure the error shows the field's raw text, not the stripped number, and nothing is
        // saved or sent.
        if (!validatePhone(preparedPhone)) {
            showPhoneError(userPhoneEdt.getText().toString());
            return;
        }

        // The stripped number is saved and written back into the field; configurePhoneEdit reads
        // the saved value back through ApplicationSettings.getPhone.
        ApplicationSettings.setPhone(WeldebexApplication.getInstance(), preparedPhone);                                      //сохранить номер телефона в настройки
        userPhoneEdt.setText(preparedPhone);

        hideKeyboard();
        showProcessDisplay();

        Editable captchaEditable = editCaptcha.getText();
        // The presenter is called only when the captcha field yields an Editable; the progress
        // display is already shown by this point.
        if (captchaEditable != null) {
            String captcha = captchaEditable.toString();

            presenter.startSendingUserPhone(preparedPhone, captcha);
        }

        LogEvent.createAccount();
    }

    private boolean validatePhone(String text) {
        // Accepts 9 to 13 characters starting with "+": "+7 912 345-67-89" is stripped to
        // "+79123456789", 12 characters, and passes, while "89123456789" fails for lacking the
        // "+".
        if (text.length() < MIN_PHONE_LENGTH) {
            return false;
        }

        if (text.length() > MAX_PHONE_LENGTH_SHORT) {
            return false;
        }

        return text.startsWith("+");
    }

    private void showPhoneError(String text) {
        RegistrationMvpView mvpView = (RegistrationMvpView) getActivity();
        if (mvpView != null) {
            // Id 0 is passed here, as in every error display this fragment raises.
            mvpView.errorsDisplayShow(0, "Неправильный номер телефона", text);
        }
    }

    private void hideKeyboard() {
        try {
            Activity activity = getActivity();
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            log.debug("hideKeyboard:", e);
        }
    }

    //извлекает телефон из EditText, удаляя пробелы, дефисы, скобки и латинские буквы
    private String extractPhone() {
        // Each replaceAll takes a regex, which is why the brackets are escaped; Cyrillic letters
        // and other symbols are kept and left for validatePhone to judge.
        return userPhoneEdt.getText().toString()
                .replaceAll(" ", "")
                .replaceAll("-", "")
                .replaceAll("\\(", "")
                .replaceAll("\\)", "")
                .replaceAll("[a-zA-Z]", "");
    }

    @Override
    public void showProcessDisplay() {
        RegistrationMvpView mvpView = (RegistrationMvpView) getActivity();
        if (mvpView != null) {
            mvpView.processDisplayShow();
        }
    }

    @Override
    public void hideProcessDisplay() {
        RegistrationMvpView mvpView = (RegistrationMvpView) getActivity();
        if (mvpView != null) {
            mvpView.processDisplayHide();
        }
    }

    @Override
    public void showNetError() {
        // An empty message takes the non-null branch, so the text ends with the newline and
        // nothing after it.
        showNetError("");
    }

    @Override
    public void showNetError(String message) {
        if (message != null) {
            RegistrationMvpView mvpView = (RegistrationMvpView) getActivity();
            if (mvpView != null) {
                mvpView.errorsDisplayShow(0, DEFAULT_ERROR_TITLE, "Повторите запрос кода \n" + message);
            }
        } else {
            RegistrationMvpView mvpView = (RegistrationMvpView) getActivity();
            if (mvpView != null) {
                mvpView.errorsDisplayShow(0, DEFAULT_ERROR_TITLE, "Повторите запрос кода");
            }
        }
    }

    @Override
    public void showAccountBlockedError() {
        RegistrationMvpView mvpView = (RegistrationMvpView) getActivity();
        if (mvpView != null) {
            mvpView.errorsDisplayShow(0, DEFAULT_ERROR_TITLE, "Ваш аккаунт заблокирован");
        }
    }

    @Override
    public void complete() {
        RegistrationMvpView mvpView = (RegistrationMvpView) getActivity();
        if (mvpView != null) {
            mvpView.toConfirmAccount();
        }
    }

    @Override
    public boolean onBackButtonPressed() {
        // Returns false, whereas ConfirmAccountFragment returns true for the same call.
        return false;
    }
}
