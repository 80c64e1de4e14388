/*
 * Registration step where the user enters a confirmation code while a countdown runs. Taps on the
 * send button are debounced and passed to the presenter. The presenter reports back through the
 * error callbacks, updateTimer, complete and backToCreate. Each callback hands its result to the
 * host activity, which must implement RegistrationMvpView. The fragment instance is retained
 * across configuration changes, so its view, click subscription and timer start are rebuilt each
 * time onCreateView runs.
 */
package club.weldebex.presentation.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;

import club.weldebex.R;
import club.weldebex.presentation.presenters.ConfirmAccountPresenter;
import club.weldebex.presentation.ui.mvpview.ConfirmAccountMvpView;
import club.weldebex.presentation.ui.mvpview.RegistrationMvpView;
import club.weldebex.ui.listeners.IBackButtonHandler;
import club.weldebex.utils.LogEvent;

import com.hannesdorfmann.mosby3.mvp.MvpFragment;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Фрагмент для ввода кода подтверждения аккаунта
 */
public class ConfirmAccountFragment extends MvpFragment<ConfirmAccountMvpView, ConfirmAccountPresenter> implements ConfirmAccountMvpView, IBackButtonHandler {
    private static final Logger log = LoggerFactory.getLogger(ConfirmAccountFragment.class);

    /**
     * Package-private so the view-binding class can assign it.
     */
    TextView timeLeft;
    EditText confirmationCode;
    Button sendConfirmation;

    /**
     * Holds only the current view's click subscription and is emptied when that view goes away.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @NonNull
    @Override
    public ConfirmAccountPresenter createPresenter() {
        return new ConfirmAccountPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, its presenter and its disposables across configuration changes,
        // while the view itself is rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.confirm_account_fragment, container, false);

        ButterKnife.bind(this, v);

        // debounce emits only after 500 ms with no further tap, so a burst of taps sends one code;
        // it delivers on a background scheduler, hence observeOn the main thread before views are
        // touched.
        disposables.add(RxView.clicks(sendConfirmation)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        o -> onClickSendConfirmation(),
                        e -> log.error("", e)
                )
        );
        // Runs on every view creation, including after a configuration change on the retained
        // instance.
        presenter.startTimer();

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // экземпляр фрагмента сохраняется, поэтому контейнер должен оставаться пригодным для новых подписок
        disposables.clear();
    }

    private void hideKeyboard() {
        try {
            // A null activity throws inside the try and is only logged at debug level.
            Activity activity = getActivity();
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            log.debug("hideKeyboard:{}", e);
        }
    }

    @Override
    public void showProcessDisplay() {
        // The cast fails if the host activity does not implement RegistrationMvpView.
        RegistrationMvpView mvpView = (RegistrationMvpView) getActivity();
        mvpView.processDisplayShow();
    }

    @Override
    public void hideProcessDisplay() {
        RegistrationMvpView mvpView = (RegistrationMvpView) getActivity();
        mvpView.processDisplayHide();
    }

    private void onClickSendConfirmation() {
        hideKeyboard();
        showProcessDisplay();

        String code = confirmationCode.getText().toString();
        // Only the length is logged, not the code itself.
        log.debug("code entered, length: {}", code.length());

        presenter.sendConfirmationCode(code);

        LogEvent.sendCode();
    }

    @Override
    public void showNetError(int id) {
        RegistrationMvpView mvpView = (RegistrationMvpView) getActivity();
        // The id from the presenter is passed unchanged to the host's error display.
        mvpView.errorsDisplayShow(id, "Произошла ошибка", "Повторите попытку позже");
    }

    @Override
    public void showTimeExpiredError(int id) {
        RegistrationMvpView mvpView = (RegistrationMvpView) getActivity();
        mvpView.errorsDisplayShow(id, "Вышло время подтверждения аккаунта", "Повторите запрос и введите новый код");
    }

    @Override
    public void showUnclosedRentError(int id) {
        RegistrationMvpView mvpView = (RegistrationMvpView) getActivity();
        mvpView.errorsDisplayShow(id, "У Вас есть незавершенная аренда", "Пожалуйста, свяжитесь с нами");
    }

    @Override
    public void showWrongCodeError(int id) {
        RegistrationMvpView mvpView = (RegistrationMvpView) getActivity();
        mvpView.errorsDisplayShow(id, "Произошла ошибка", "Вы ввели неправильный код");
    }

    @Override
    public void complete() {
        RegistrationMvpView mvpView = (RegistrationMvpView) getActivity();
        mvpView.toBeforeTakePhoto();
    }

    @Override
    public void backToCreate() {
        RegistrationMvpView mvpView = (RegistrationMvpView) getActivity();
        mvpView.toCreateAccount();
    }

    @Override
    public void updateTimer(long sec) {
        // Splits seconds into minutes and seconds, each padded to two digits: 125 gives "02:05"
        // and 59 gives "00:59"; from 6000 seconds the minutes take three digits, as in "100:00".
        long minutes = sec / 60;
        long seconds = sec % 60;
        timeLeft.setText(String.format("%02d:%02d", minutes, seconds));
    }

    @Override
    public boolean onBackButtonPressed() {
        // Always returns true, whereas CreateAccountFragment returns false for the same call.
        return true;
    }
}
