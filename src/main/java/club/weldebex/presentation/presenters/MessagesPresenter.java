/*
 * Loads chat history for the messages screen. requestChatHistory reads the stored account ID and
 * key, calls RestService's chatHistory with the fixed arguments 0 and 50, and hands the ChatEntry
 * to the view while one is attached. Failures are logged, and the view is signalled without
 * details. destroy() disposes the shared CompositeDisposable, cancelling a pending request.
 */
package club.weldebex.presentation.presenters;

import club.weldebex.application.WeldebexApplication;
import club.weldebex.presentation.ui.mvpview.MessagesMvpView;
import club.weldebex.rest.RestService;
import club.weldebex.rest.entity.ChatEntry;
import club.weldebex.settings.ApplicationSettings;

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessagesPresenter extends MvpBasePresenter<MessagesMvpView> {
    private static final Logger log = LoggerFactory.getLogger(MessagesPresenter.class);
    CompositeDisposable disposables;
    RestService restService;

    public MessagesPresenter() {
        disposables = new CompositeDisposable();
        restService = new RestService();
    }

    /**
     * Detaches through the base class, then cancels any pending history request so its handlers
     * never run afterwards.
     */
    @Override
    public void destroy() {
        super.destroy();
        disposables.dispose();
    }

    public void requestChatHistory() {
        WeldebexApplication app = WeldebexApplication.getInstance();
        String userID = Integer.toString(ApplicationSettings.getAccountID(app));
        String accountKey = ApplicationSettings.getAccountKey(app);
        Disposable disposable = restService.chatHistory(userID, accountKey, 0, 50)
                .subscribe(
                        result -> onSuccess(result),
                        error -> onError(error)
                );
        disposables.add(disposable);
    }

    private void onSuccess(ChatEntry result) {
        log.debug("{}", result);
        ifViewAttached(view -> view.onSuccessHistory(result));
    }

    /**
     * The view receives no error data, only the signal, through a method reference on
     * MessagesMvpView.
     */
    private void onError(Throwable error) {
        log.error("", error);
        ifViewAttached(MessagesMvpView::onErrorHistory);
    }
}
