/*
 * Shows the two stages after the document photos are taken: first uploading them, then waiting for
 * the account to be confirmed. The argument from newInstance picks the start. If the photos are
 * not yet sent, toSending runs and the presenter sends all photos; if they are sent, toWaiting
 * runs and the presenter starts waiting for confirmation. The presenter reports back through the
 * MvpView callbacks. These move the screen to waiting and store the waiting account state, or they
 * forward confirmation, rejection and a failed upload to the host activity. While resumed, the
 * fragment listens on EventBus for chat messages to update the new-message badge.
 */
package club.weldebex.presentation.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import club.weldebex.MessageChatEvent;
import club.weldebex.R;
import club.weldebex.presentation.presenters.WaitingDocumentsConfirmPresenter;
import club.weldebex.presentation.ui.activities.MessagesActivity;
import club.weldebex.presentation.ui.mvpview.WaitingDocumentsConfirmMvpView;
import club.weldebex.settings.AccountInfoHandler;
import club.weldebex.settings.ApplicationSettings;
import club.weldebex.ui.listeners.IBackButtonHandler;
import club.weldebex.utils.LogEvent;

import com.hannesdorfmann.mosby3.mvp.MvpFragment;

import io.reactivex.disposables.CompositeDisposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WaitingDocumentsConfirmFragment extends MvpFragment<WaitingDocumentsConfirmMvpView, WaitingDocumentsConfirmPresenter>
        implements WaitingDocumentsConfirmMvpView, IBackButtonHandler {

    private static final String LAUNCH_PARAM_IS_ALL_DOCUMENTS_SENT = "LAUNCH_PARAM_IS_ALL_DOCUMENTS_SENT";

    @BindView(R.id.waiting_documents_confirm_fragment_img_sending_photos)
    ImageView sendingDocumentsPhotoImg;
    @BindView(R.id.waiting_documents_confirm_fragment_img_confirm_account)
    ImageView confirmAccountImg;

    @BindView(R.id.textViewWarning)
    TextView textWarning;

    @BindView(R.id.imageChatBt)
    ImageView imageChatBt;
    @BindView(R.id.imgNewMsg)
    ImageView imgNewMsg;

    /**
     * false means the photos still have to be sent. It is read from the arguments in onCreate and
     * set once the photos are sent.
     */
    private boolean     isAllDocumentsSent = false;
    private static final Logger log = LoggerFactory.getLogger(WaitingDocumentsConfirmFragment.class);

    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Implemented by the host activity. The three callbacks pass on confirmation, rejection and a
     * failed upload.
     */
    public interface FragmentInteractListener{
        void onWaitingDocumentsConfirmFragmentInteractOnDocumentsConfirmed();
        void onWaitingDocumentsConfirmFragmentInteractOnDocumentsRejected();
        void onWaitingDocumentsConfirmFragmentInteractOnFotofailed();
    }
    /**
     * Set by casting the activity in onAttach and cleared in onDetach. Presenter results that
     * arrive after detach are therefore dropped by the null checks.
     */
    private FragmentInteractListener    fragmentInteractListener;
    public WaitingDocumentsConfirmFragment() {
        // Required empty public constructor
    }

    @NonNull
    @Override
    public WaitingDocumentsConfirmPresenter createPresenter(){
        return new WaitingDocumentsConfirmPresenter();
    }

    /**
     * Passing true starts on the waiting stage; passing false starts by sending the photos.
     */
    public static WaitingDocumentsConfirmFragment newInstance(boolean isAllDocumentsSent) {
        WaitingDocumentsConfirmFragment fragment = new WaitingDocumentsConfirmFragment();
        Bundle args = new Bundle();
        args.putBoolean(LAUNCH_PARAM_IS_ALL_DOCUMENTS_SENT, isAllDocumentsSent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isAllDocumentsSent = getArguments().getBoolean(LAUNCH_PARAM_IS_ALL_DOCUMENTS_SENT);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the activity does not implement FragmentInteractListener.
        fragmentInteractListener = (FragmentInteractListener) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_waiting_documents_confirm_registration, container, false);
        ButterKnife.bind(this,view);

        // The chat button opens MessagesActivity. During sending it is hidden and disabled.
        imageChatBt.setOnClickListener(view1 -> onChatRequest());
        // Each new view restarts the presenter work for the current stage. A view recreated after
        // the upload has set the flag therefore resumes waiting rather than sending again.
        if(isAllDocumentsSent){
            toWaiting();
            presenter.startWaitConfirmAccount();
        }else {
            toSending();
            presenter.sendAllDocumentsPhotos();

        }

        return view;
    }

    /**
     * Waiting stage: hides the warning, enables chat, refreshes the badge, and swaps the upload
     * animation for the confirm animation.
     */
    private void toWaiting(){
        textWarning.setVisibility(View.GONE);
        imageChatBt.setVisibility(View.VISIBLE);
        imageChatBt.setEnabled(true);
        refreshCounterMsg();
        startWaitConfirmAnimation();
    }
    /**
     * Sending stage: shows the warning and hides both the chat button and the badge, so chat is
     * not reachable until the upload ends.
     */
    private void toSending(){
        textWarning.setVisibility(View.VISIBLE);
        imageChatBt.setVisibility(View.GONE);
        imageChatBt.setEnabled(false);
        imgNewMsg.setVisibility(View.GONE);
        startUploadAnimation();
    }

    /**
     * The badge shows when the stored count is above zero. A count of 0, or no context, hides it.
     */
    private void refreshCounterMsg(){
        if(getNewMessagesCount() > 0)imgNewMsg.setVisibility(View.VISIBLE);
        else imgNewMsg.setVisibility(View.GONE);
    }

    private int getNewMessagesCount(){
        int i=0;

        Context ctx = getContext();
        if(null != ctx) i = ApplicationSettings.getNewMessage(ctx);

        return i;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so events arrive only while the fragment is
        // resumed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        log.debug("onResume");
        super.onResume();
        // The badge is refreshed on return only in the waiting stage, since the count may have
        // changed while paused.
        if(isAllDocumentsSent){
            refreshCounterMsg();
        }
        EventBus.getDefault().register(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final MessageChatEvent event) {
        log.debug("onMessageEvent: event.code={}", event.code.name());

        // In the sending state the chat button is hidden, and so is the badge.
        if (event.code == MessageChatEvent.CodeMessage.CODE_TCP_CHAT_SERVER_MESSAGE && isAllDocumentsSent) {
            // Runs on the main thread, so it can touch views directly. Other event codes are
            // ignored.
            refreshCounterMsg();
        }
    }

    private void onChatRequest(){

        Activity a = getActivity();
        if(null != a ){
            startActivity(new Intent(a, MessagesActivity.class));
            // Set right after startActivity so the new screen uses these enter and exit
            // animations.
            a.overridePendingTransition(R.anim.show_activity_private_account, R.anim.hide_activity_main_open_menu_item);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposables.dispose();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentInteractListener = null;
    }

    @Override
    public void onDocumentsConfirmed(){
        if(null != fragmentInteractListener){
            fragmentInteractListener.onWaitingDocumentsConfirmFragmentInteractOnDocumentsConfirmed();
        }
    }

    @Override
    public void onDocumentsRejected(){
        if(null != fragmentInteractListener){
            fragmentInteractListener.onWaitingDocumentsConfirmFragmentInteractOnDocumentsRejected();
        }
    }

    private void startWaitConfirmAnimation(){
        sendingDocumentsPhotoImg.clearAnimation();
        // The sending image stops animating and shows R.drawable.agree, and the same animation
        // resource moves to the confirmation image.
        sendingDocumentsPhotoImg.setImageResource(R.drawable.agree);
        confirmAccountImg.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.waiting_account_confirm_animation) );

    }

    private void startUploadAnimation(){
        sendingDocumentsPhotoImg.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.waiting_account_confirm_animation) );
    }

    @Override
    public void onAllDocumentsPhotoSent(){
        // The flag is set first so later resumes and chat events treat the screen as waiting. Then
        // the UI switches, and then the state is stored and the wait starts. Without an activity,
        // the state is not saved and the wait is not started.
        LogEvent.photoSent();
        isAllDocumentsSent = true;
        toWaiting();
        FragmentActivity a = getActivity();
        if(null != a){


            // account state 3: documents sent, waiting for confirmation
            AccountInfoHandler.saveNewAccountState(a, AccountInfoHandler.ACCOUNT_STATE_WAITING_ACCESS);
            presenter.startWaitConfirmAccount();
        }
    }

    @Override
    public void onSendDocumentPhotoFailed() {
        // The host decides what follows a failed upload; this screen stays in the sending stage.
        log.error("onSendDocumentPhotoFailed");
        LogEvent.photoFailed();
        if(null != fragmentInteractListener){
            fragmentInteractListener.onWaitingDocumentsConfirmFragmentInteractOnFotofailed();
        }

    }

    @Override
    public void fatal(){
        // Ends the host activity. Any exception from that, including a missing activity, is only
        // logged.
        try{
            getActivity().finish();
        }catch (Exception e){
            log.error("",e);
        }
    }

    @Override
    public boolean onBackButtonPressed() {
        // Always returns true, in both stages.
        return true;
    }

}
