/*
 * Drives the account creation screen: startSendingUserPhone posts the phone number and captcha
 * answer, and a reply without an error goes to saveAccount. The result code there decides the
 * saved offer flag, the new account state and which view callback runs. Errors reported inside the
 * reply and failures of the call itself go to two onError overloads, which both hide the progress
 * display and show a net error. requestCaptcha loads the captcha image through a Retrofit callback
 * and sets it straight into the given ImageView, and destroy cancels running account requests.
 */
package club.weldebex.presentation.presenters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import club.weldebex.application.WeldebexApplication;
import club.weldebex.presentation.ui.mvpview.CreateAccountMvpView;
import club.weldebex.rest.RestService;
import club.weldebex.rest.entity.ErrorEntry;
import club.weldebex.rest.entity.ResultEntry;
import club.weldebex.rest.entity.SigningEntry;
import club.weldebex.settings.AccountInfoHandler;
import club.weldebex.settings.ApplicationSettings;

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateAccountPresenter extends MvpBasePresenter<CreateAccountMvpView> {

    private static final Logger log = LoggerFactory.getLogger(CreateAccountPresenter.class);

    /**
     * Result codes from ResultEntry.getCode that saveAccount branches on.
     */
    private static final int CODE_NEW_ACCOUNT = 0;
    private static final int CODE_NOT_SIGNED = 2;
    private static final int CODE_SIGNED = 3;
    private static final int CODE_BLOCKED = 8;

    private CompositeDisposable disposables = new CompositeDisposable();

    private RestService restService;

    public CreateAccountPresenter() {
        this.restService = new RestService();
    }

    public CreateAccountPresenter(RestService restService) {
        this.restService = restService;
    }

    @Override
    public void destroy() {
        super.destroy();
        disposables.dispose();
    }

    public void startSendingUserPhone(String phone, String captcha) {

        Disposable restDisposable = restService.createAccount(phone, captcha)
                .subscribe(this::onSuccess, this::onError);
        disposables.add(restDisposable);
    }

    private void onSuccess(SigningEntry signingEntry) {
        log.debug("onSuccess {}", signingEntry);

        ifViewAttached(CreateAccountMvpView::hideProcessDisplay);

        if (!signingEntry.hasError()) {
            saveAccount(signingEntry.getResult());
        } else {
            onError(signingEntry.getError());
        }
    }

    /**
     * Failure of the call itself; the view gets the generic showNetError with no message.
     */
    private void onError(Throwable throwable) {
        log.error("={}=", throwable.getMessage());

        ifViewAttached(v -> {
            v.hideProcessDisplay();
            v.showNetError();
        });
    }

    /**
     * Error reported inside an otherwise delivered reply; its message text is passed on to the
     * view.
     */
    private void onError(ErrorEntry errorEntry) {
        log.error("ErrorEntry:{}", errorEntry.getMsg());
        ifViewAttached(v -> {
            v.hideProcessDisplay();
            v.showNetError(errorEntry.getMsg());
        });
    }

    private void saveAccount(ResultEntry resultEntry) {

        // Code and id arrive as text and must parse as integers; the creation code, id and key are
        // saved before the switch, so this happens for every code, known or not.
        int code = Integer.parseInt(resultEntry.getCode());
        WeldebexApplication weldebexApplication = WeldebexApplication.getInstance();
        ApplicationSettings.saveAccountCreationCode(weldebexApplication, code);
        ApplicationSettings.saveAccountID(weldebexApplication, Integer.parseInt(resultEntry.getId()));
        ApplicationSettings.saveAccountKey(weldebexApplication, resultEntry.getKey());
        log.debug("saveAccount =>  code: {} id: {}", code, Integer.parseInt(resultEntry.getId()));

        // 0 and 2 store the offer as not accepted and 3 as accepted, and all three move the state
        // to waiting for confirmation and call complete. 8 calls deleteAll, sets the blocked state
        // and shows the blocked error. Any other code is only logged and the view is not notified.
        switch (code) {
            case CODE_NEW_ACCOUNT:
            case CODE_NOT_SIGNED: {
                ApplicationSettings.setOfferAccepted(weldebexApplication, false);
                AccountInfoHandler.saveNewAccountState(weldebexApplication, AccountInfoHandler.ACCOUNT_STATE_WAITING_CONFIRM);
                ifViewAttached(CreateAccountMvpView::complete);
                break;
            }
            case CODE_SIGNED: {
                ApplicationSettings.setOfferAccepted(weldebexApplication, true);
                AccountInfoHandler.saveNewAccountState(weldebexApplication, AccountInfoHandler.ACCOUNT_STATE_WAITING_CONFIRM);
                ifViewAttached(CreateAccountMvpView::complete);
                break;
            }
            case CODE_BLOCKED:
                ApplicationSettings.deleteAll(weldebexApplication);
                AccountInfoHandler.saveNewAccountState(weldebexApplication, AccountInfoHandler.ACCOUNT_STATE_ACCOUNT_BLOCKED);
                ifViewAttached(CreateAccountMvpView::showAccountBlockedError);
                break;
            default:
                log.debug("uncnown codee:{}", code);
        }
    }

    public void requestCaptcha(ImageView imageView) {
        log.debug("requestCaptcha");
        Callback<ResponseBody> captchaCallback = new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                log.debug("onResponse: {}", response);
                // Unsuccessful responses and empty bodies leave the ImageView unchanged, and
                // failures in onFailure are only logged.
                if (!response.isSuccessful())
                    return;

                if (response.body() != null) {
                    Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    imageView.setImageBitmap(bitmap);
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                log.error("onFailure: {}", t);
            }
        };
        restService.requestCaptcha()
                .enqueue(captchaCallback);
    }
}
