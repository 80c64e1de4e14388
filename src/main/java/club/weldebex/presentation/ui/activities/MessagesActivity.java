/*
 * Keeps the support chat list in step with three sources. ChatController feeds live messages
 * through its listener, which appends them on the UI thread and confirms unconfirmed server
 * messages. The presenter reloads the history on each resume and swipe, and onSuccessHistory
 * clears the shared chatMessages list before passing the archive to the controller. onStart binds
 * WeldebexService so its TCP device reaches the controller, and onStop saves the chat and unbinds.
 */
package club.weldebex.presentation.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import club.weldebex.R;
import club.weldebex.chat.ChatController;
import club.weldebex.chat.ChatMessage;
import club.weldebex.chat.MessageAdapter;
import club.weldebex.presentation.presenters.MessagesPresenter;
import club.weldebex.presentation.ui.mvpview.MessagesMvpView;
import club.weldebex.rest.entity.ChatEntry;
import club.weldebex.service.IWeldebexServiceBinderInterface;
import club.weldebex.service.WeldebexService;
import club.weldebex.settings.ApplicationSettings;
import club.weldebex.tcp.ITCPDevice;
import club.weldebex.utils.NetUtils;

import com.hannesdorfmann.mosby3.mvp.MvpActivity;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Support chat screen. ChatController handles live messages over the TCP device from the bound
 * WeldebexService, and the presenter loads the history.
 */
public class MessagesActivity extends MvpActivity<MessagesMvpView, MessagesPresenter>implements MessagesMvpView {
    private final static Logger log = LoggerFactory.getLogger(MessagesActivity.class);
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.messages_view)
    ListView messagesView;

    @BindView(R.id.input_text)
    EditText editText;
    @BindView(R.id.textViewSend)
    TextView button;

    //chat
    private ChatController chatController;
    private MessageAdapter messageAdapter;
    /**
     * Backing list shared with messageAdapter; it is cleared on each history load.
     */
    private List<ChatMessage> chatMessages = new ArrayList<>();


    @Override
    public MessagesPresenter createPresenter() {
        return new MessagesPresenter();
    }


    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        ButterKnife.bind(this);


        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.menu_support));
        }
        toolbar.setNavigationIcon(R.drawable.back_arrow);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        chatController = new ChatController(new ChatController.ChatListener() {
            @Override
            public void onMessageSent() {
                // Clears the input once the controller reports the message sent; onClickSend also
                // clears it before sending.
                editText.setText("");
            }

            @Override
            public void addChatMsg(ChatMessage msg) {
                // runOnUiThread runs the action at once when called on the UI thread but only
                // posts it from other threads, so this catch covers failures in the action only in
                // the first case.
                try{
                MessagesActivity.this.runOnUiThread(() -> {
                    messageAdapter.add(msg);
                    messagesView.setSelection(messageAdapter.getCount() - 1);
                    // Each unconfirmed message from the server is confirmed as soon as it is
                    // shown, using its server id.
                    if (msg.isFromServer() && !msg.isConfirmed()) {
                        log.debug("= chatController.sendChatConfirm =");
                        chatController.sendChatConfirm(msg.getServerMessageId());
                    }
                });
                }catch (Exception e){
                    log.error("",e);
                }
            }

            @Override
            public void refreshAdapter() {
                // notifyDataSetChanged is called directly, so the controller must invoke this on
                // the UI thread.
                messageAdapter.notifyDataSetChanged();
            }
        });

        // The listener callbacks dereference messageAdapter, so it is created before loadAsynk is
        // called.
        messageAdapter = new MessageAdapter(this, chatMessages);
        messagesView.setAdapter(messageAdapter);

        // Returning false leaves the touch to the list, so scrolling still works while the
        // keyboard is hidden.
        messagesView.setOnTouchListener((view, event) ->{
                hideKeyboard(view);
                return false;
            }
        );
        button.setOnClickListener(v -> this.onClickSend(v));
        swipeRefreshLayout.setOnRefreshListener(this::refresh);
        chatController.loadAsynk();
    }


    //mvp
    @Override
    public void onSuccessHistory(ChatEntry result) {
        log.debug("onRequestSuccess");
        // The list shared with the adapter is emptied before onArchiveMessage, then the adapter is
        // redrawn and the spinner stopped.
        chatMessages.clear();
        chatController.onArchiveMessage(result);
        messageAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
        // The unread-message count is reset after history loads and again in onPause.
        ApplicationSettings.setNewMessage(this,0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApplicationSettings.setNewMessage(this,0);
    }

    @Override
    public void onErrorHistory() {
        log.debug("onRequestFailed");
        swipeRefreshLayout.setRefreshing(false);
    }
    // mvp

    private void refresh() {
        log.debug("refresh");
        swipeRefreshLayout.setRefreshing(true);
        // The spinner set here is stopped by onSuccessHistory or onErrorHistory.
        presenter.requestChatHistory();
    }

    private void hideKeyboard(View view) {
        log.debug("hideKeyboard");
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void onClickSend(View view) {
        log.debug("onClickSend");
        // Offline taps do nothing, and the typed text stays in the field.
        if(NetUtils.isOnline()){
        String text = editText.getText().toString();
          // Text must be longer than one character, so "a" is ignored while "ok" is sent.
          if(text.length()>1) {
              editText.setText("");
              hideKeyboard(view);

              log.debug("sendMessage:{}", text);
              chatController.sendMessage(text);
          }
        }
    }

    @Override
    public void onResume() {
        log.debug("onResume");
        super.onResume();
        // History reloads each time the screen returns to the foreground.
        refresh();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bind to WeldebexService
        Intent intent = new Intent(this, WeldebexService.class);
        // Flags 0 binds without creating the service, so onServiceConnected fires only while
        // WeldebexService is running. The binding is registered either way.
        mBound = bindService(intent, serviceConnection, 0);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The chat is saved on every stop, before the service is unbound.
        chatController.saveAsynk();
        // Unbind from WeldebexService
        if (mBound) {
            // mBound is set by bindService in onStart, so the binding is released whether or not
            // a connection was made.
            unbindService(serviceConnection);
        }
    }

    //service
    private boolean mBound = false;
    /**
     * Set while WeldebexService is connected and cleared on disconnect.
     */
    private IWeldebexServiceBinderInterface weldebexServiceBinderInterface;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            log.debug("onServiceConnected");
            mBound = true;
            // The cast to WeldebexServiceBinder works only when the service runs in this process
            // and returns that binder type.
            weldebexServiceBinderInterface = ((WeldebexService.WeldebexServiceBinder) service).getServiceInterface();
            setTCPDevice(weldebexServiceBinderInterface.getTCPDevice());
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
            // The controller loses its TCP device while the service is disconnected and gets it
            // back on the next onServiceConnected.
            setTCPDevice(null);
            weldebexServiceBinderInterface = null;
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // chatController is null if onCreate did not get far enough to build it.
        if(chatController != null) {
            chatController.destroy();
        }
    }

    private void setTCPDevice(ITCPDevice instance) {
        log.debug("setTCPDevice {}", instance);
        if(chatController != null) {
            chatController.setTCPDevice(instance);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Custom exit animation, the same pair AboutActivity uses.
        overridePendingTransition(
                R.anim.show_activity_private_account_open_transaction,
                R.anim.hide_activity_private_account);
    }
}
