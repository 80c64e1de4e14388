/*
 * Builds and runs a menu screen: a list of command items, a balance line, an advert image, an
 * update button and a share-code panel, and turns each tap into an integer command id for the host
 * activity. Network work goes through the presenter, whose callbacks for balance, user info,
 * config and the update check change the views bound in onCreateView. The cached accountCompleted
 * flag is read again in onResume, and when it has changed the menu list is rebuilt and the
 * interface refreshed. Chat message counts arrive through EventBus, which is registered in
 * onResume and unregistered in onPause, and are written into the support item held in chatData.
 */
package club.weldebex.ui.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import club.weldebex.MessageChatEvent;
import club.weldebex.R;
import club.weldebex.exception.WeldebexRuntimeException;
import club.weldebex.presentation.presenters.MenuFragmentPresenter;
import club.weldebex.presentation.ui.mvpview.MenuFragmentMvpView;
import club.weldebex.rest.entity.BalanceEntry;
import club.weldebex.rest.entity.ConfigEntry;
import club.weldebex.rest.entity.UserInfoEntry2;
import club.weldebex.settings.AccountInfoHandler;
import club.weldebex.settings.ApplicationSettings;
import club.weldebex.ui.activities.WeldebexMainActivity;
import club.weldebex.ui.adapters.MenuAdapter;
import club.weldebex.utils.DateUtils;
import club.weldebex.utils.FundsValueFormatter;

import com.hannesdorfmann.mosby3.mvp.MvpFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MenuFragment extends MvpFragment<MenuFragmentMvpView, MenuFragmentPresenter>
        implements MenuFragmentMvpView
{

    /**
     * Command ids passed to the listener's onClickMenuItem. Update (101) and share (102) come from
     * their own buttons, not from menu items.
     */
    public static final int MENU_COMMAND_ABOUT = 6;
    public static final int MENU_COMMAND_INFO = 1;
    public static final int MENU_COMMAND_LOG = 3;
    public static final int MENU_COMMAND_PAYMENT = 2;
    public static final int MENU_COMMAND_PRIVATE = 7;
    public static final int MENU_COMMAND_PROMO = 5;
    public static final int MENU_COMMAND_SHARE_CODE = 102;
    public static final int MENU_COMMAND_SUPPORT = 8;
    public static final int MENU_COMMAND_TARIFS = 4;
    public static final int MENU_COMMAND_UPDATE_APP = 101;
    private static final Logger log = LoggerFactory.getLogger(MenuFragment.class);
    /**
     * Account-complete flag as of the last menu build; onResume compares a fresh reading against
     * it to decide whether the menu list must be rebuilt.
     */
    private boolean accountCompleted;

    /**
     * Typed as the base RecyclerView adapter, so onResume checks that it is a MenuAdapter before
     * calling update with new data.
     */
    private RecyclerView.Adapter adapter;
    private TextView balanceLabelTextView;
    private TextView balanceTextView;
    private Button buttonUpdate;
    /**
     * The support item of the current menu list, or null when no account ID existed at build time;
     * message counters are written into it and then shown by notifying the adapter.
     */
    private MenuAdapter.MenuItemData chatData;
    /**
     * Set in onAttach from the host context and cleared in onDetach, so every click path checks it
     * for null before forwarding a command id.
     */
    private OnMenuFragmentInteractionListener listener;
    private ImageView imageAdvert;
    private TextView sharedCode;
    private TextView sharedLabel;
    private LinearLayout sharedLayout;

    /**********************************************************************/
    @Override
    public MenuFragmentPresenter createPresenter() {
        return new MenuFragmentPresenter();
    }

    /**********************************************************************/
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        // The layout is inflated before the context check, but with a null context nothing is
        // bound and null is returned, so every view field stays unset.
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        Context context = getContext();
        if (context == null) {
            log.error("context is null");
            return null;
        }
        RecyclerView menuItems = view.findViewById(R.id.listItems);

        menuItems.setHasFixedSize(true);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(menuItems.getContext(),
                DividerItemDecoration.VERTICAL);
        menuItems.addItemDecoration(dividerItemDecoration);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        menuItems.setLayoutManager(layoutManager);

        // account state 6 means the account is complete
        accountCompleted = AccountInfoHandler.getAccountState(context) == AccountInfoHandler.ACCOUNT_STATE_COMPLETE;

        // The advert stays hidden until Picasso reports a successful load in loadAdvertImage.
        imageAdvert = view.findViewById(R.id.imageAdvert);
        imageAdvert.setVisibility(View.GONE);

        TextView textVersion = view.findViewById(R.id.text_version);
        textVersion.setText(getVersionName());

        // Menu items are built from the account flag just read; each item click passes its command
        // id to onClickAdapter, which forwards it to the listener.
        adapter = new MenuAdapter(createMenuData(accountCompleted), (idCommand) -> onClickAdapter(idCommand));
        menuItems.setAdapter(adapter);

        balanceTextView = view.findViewById(R.id.idBalance);
        balanceLabelTextView = view.findViewById(R.id.idBalanceLabel);
        // Tapping the balance text requests the balance again, with the same 300 ms delay as every
        // other balance request.
        balanceTextView.setOnClickListener(view1 -> refreshBallance());

        buttonUpdate = view.findViewById(R.id.buttonUpdate);
        // Stays hidden and disabled until onUpdateAvailable(true) arrives from the update check
        // started below.
        buttonUpdate.setVisibility(View.GONE);
        buttonUpdate.setEnabled(false);
        buttonUpdate.setOnClickListener(view1 -> updateApp());

        sharedLabel = view.findViewById(R.id.shared_label);
        sharedLayout = view.findViewById(R.id.shared_layout);
        sharedCode = view.findViewById(R.id.shared_code);

        Button shareButton = view.findViewById(R.id.shared_button);
        shareButton.setOnClickListener(view1 -> shareCode());
        // The share panel starts hidden; refreshShared shows it once a non-empty shared code is
        // stored.
        sharedLayout.setVisibility(View.GONE);
        sharedLabel.setVisibility(View.GONE);

        ImageView addMoney = view.findViewById(R.id.addMoney);
        addMoney.setOnClickListener(view1 -> addMoneyFromCard());

        // refreshInterface starts the delayed balance (300 ms) and user-info (500 ms) requests,
        // and checkForUpdate adds the update check at 700 ms, so the three presenter calls run
        // spread out in that order.
        refreshInterface();

        checkForUpdate();

        // The advert config is requested only for accounts that are not complete, so for a
        // complete account imageAdvert stays hidden.
        if (!accountCompleted) {
            presenter.getImageUrl();
        }
        return view;
    }

    private void addMoneyFromCard() {
        log.debug("addMoneyFromCard");
        if (listener != null) {
            listener.onClickMenuItem(MENU_COMMAND_PAYMENT);
        }
    }

    private void refreshBallance() {
        log.debug("refreshBallance");
        requestBalance();
    }

    private void refreshInterface() {
        Context context = getContext();
        // Without an account ID, the balance views are made invisible and no shared, balance or
        // user-info request is made. With one, they are shown again.
        if ((context != null) && (ApplicationSettings.hasAccountID(context))) {
            balanceTextView.setVisibility(View.VISIBLE);
            balanceLabelTextView.setVisibility(View.VISIBLE);
            refreshShared();
            requestBalance();
            requestUserInfo();
        } else {
            log.debug("Error: hasAccountID()=false");
            balanceTextView.setVisibility(View.INVISIBLE);
            balanceLabelTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the list in display order: profile, log, tariffs, about for a complete account, or
     * tariffs, about, register otherwise, plus a support item at the end only when an account ID
     * exists. With a null context the list is empty.
     */
    private List<MenuAdapter.MenuItemData> createMenuData(boolean accountCompleted) {
        List<MenuAdapter.MenuItemData> ret = new ArrayList<>();
        Resources res = getResources();
        Context context = getContext();
        // Reset first so that a rebuild without an account ID leaves no stale support item
        // receiving message counts.
        chatData = null;

        if (context != null) {
            if (accountCompleted) {
                ret.add(new MenuAdapter.MenuItemData(res.getString(R.string.menu_profile), R.drawable.bt_profile, MENU_COMMAND_INFO, ""));
                ret.add(new MenuAdapter.MenuItemData(res.getString(R.string.menu_log), R.drawable.bt_list, MENU_COMMAND_LOG, ""));
            }
            ret.add(new MenuAdapter.MenuItemData(res.getString(R.string.menu_tarifs), R.drawable.bt_ruble, MENU_COMMAND_TARIFS, ""));
            ret.add(new MenuAdapter.MenuItemData(res.getString(R.string.menu_about), R.drawable.bt_about, MENU_COMMAND_ABOUT, ""));
            if (!accountCompleted) {
                ret.add(new MenuAdapter.MenuItemData(res.getString(R.string.menu_register), R.drawable.bt_profile, MENU_COMMAND_PRIVATE, ""));
            }
            if (ApplicationSettings.hasAccountID(context)) {
                chatData = new MenuAdapter.MenuItemData(res.getString(R.string.menu_support), R.drawable.bt_chat, MENU_COMMAND_SUPPORT, "");
                ret.add(chatData);
                // The counter starts empty; refreshMessages and onMessageEvent fill it in later.
                chatData.setTextCounter("");
            }
        }
        return ret;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the register call in onResume, so chat events reach this fragment only while
        // it is resumed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        log.debug("onResume");
        super.onResume();
        EventBus.getDefault().register(this);
        Context context = getContext();
        if (context != null) {
            boolean newAccountCompleted = AccountInfoHandler.getAccountState(context) == AccountInfoHandler.ACCOUNT_STATE_COMPLETE;

            // Only a change in account state rebuilds the menu and repeats the full refresh;
            // otherwise, in approximate mode, just the balance is requested again, so the shown
            // value is recomputed with the current approximate price.
            if (accountCompleted != newAccountCompleted) {
                accountCompleted = newAccountCompleted;
                if (adapter instanceof MenuAdapter) {
                    ((MenuAdapter) adapter).update(createMenuData(accountCompleted));
                } else {
                    log.error("wanted MenuAdapter");
                }
                refreshInterface();
            } else {
                if (isApproximately()) {
                    requestBalance();
                }
            }
        }
        // Runs on every resume, even with a null context, in which case the count reads as 0 and
        // the counter is cleared.
        refreshMessages();
    }

    private void onClickAdapter(int idCommand) {
        log.debug("onClick {}", idCommand);
        if (listener != null) {
            listener.onClickMenuItem(idCommand);
        }
    }

    /**********************************************************************/
    public interface OnMenuFragmentInteractionListener {

        void onClickMenuItem(int id);
    }

    /**********************************************************************/
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnMenuFragmentInteractionListener) {
            listener = (OnMenuFragmentInteractionListener) context;
        } else {
            // Attaching to a host that does not implement the listener fails at once with an
            // exception.
            throw new WeldebexRuntimeException(context.toString() +
                    " must implement OnMenuFragmentInteractionListener");
        }
    }

    private void requestBalance() {
        log.debug("requestBalance");
        // new Handler() binds to the calling thread's looper; the callers here are lifecycle and
        // click code on the main thread, so the presenter call runs there after 300 ms.
        new Handler().postDelayed(() -> presenter.getBalance(), 300);
    }

    private void requestUserInfo() {
        log.debug("requestUserInfo");
        new Handler().postDelayed(() -> presenter.getUserInfo(), 500);
    }

    private void checkForUpdate() {
        log.debug("checkForUpdate");
        new Handler().postDelayed(() -> presenter.checkUpdate(), 700);
    }

    private void refreshShared() {
        log.debug("refreshShared");
        Context context = getContext();
        if (context != null) {
            String sharedCodeText = ApplicationSettings.getSharedCodeText(context);
            // An empty stored code leaves the panel as it is; this method only shows the panel and
            // never hides it.
            if (sharedCodeText.length() > 0) {
                sharedCode.setText(sharedCodeText);
                sharedLayout.setVisibility(View.VISIBLE);
                sharedLabel.setVisibility(View.VISIBLE);
            } else {
                log.error("sharedCodeText is empty");
            }
        }
    }

    /**********************************************************************/
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onErrorBalance(String errorMessage) {
        // A failed balance request shows "-" in place of the value, and the error message itself
        // is not displayed.
        balanceTextView.setText("-");
    }

    @Override
    public void onConfigComplete(ConfigEntry configInfo) {
        log.debug("onConfigComplete");
        loadAdvertImage(imageAdvert, configInfo.getImageUrl());
    }

    private void loadAdvertImage(ImageView imageView, String imageUrl) {
        // Picasso loads asynchronously; the callback shows the view on success and hides it on
        // error, so the view becomes visible only after a successful load.
        Picasso.get()
                .load(imageUrl)
                .into(imageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        log.debug("onSuccess");
                        imageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Exception e) {
                        log.error("", e);
                        imageView.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onConfigError(Throwable e) {
        log.error("onConfigError :", e);
        imageAdvert.setVisibility(View.GONE);
    }

    @Override
    public void onUserInfoSuccess(UserInfoEntry2 userInfo) {
        log.debug("onUserInfoSuccess: {}", userInfo);

        Context context = getContext();
        if (context != null) {
            String email = userInfo.getEmail();
            String driverLicense = userInfo.getDriverLicense();
            String validUntill = DateUtils.licenseTime(userInfo.getValidUntil());
            String firstName = userInfo.getFirstName();
            String secondName = userInfo.getSecondName();
            // A missing or empty second name becomes "_" so that substring(0, 1) below always has
            // a character to take.
            if ((secondName == null) || (secondName.length() < 1)) {
                secondName = "_";
            }
            // The license line joins the license number with the date from DateUtils.licenseTime;
            // it and the person line (first name plus second-name initial) are saved only when the
            // email check below passes.
            String license = "в/у " + driverLicense + " до " + validUntill;
            String person = firstName + " " + secondName.substring(0, 1) + ".";
            // A null email, or one shorter than five characters, stores nothing; the user info is
            // only logged.
            if ((email != null) && (email.length() >= 5)) {
                StringBuilder buf = new StringBuilder(ApplicationSettings.getPhone(context));
                // The phone is padded with zeros to at least six characters so the last six can
                // always be taken: phone "123" becomes "123000".
                while (buf.length() < 6) {
                    buf.append("0");
                }
                // Padding the first name to two characters keeps substring(1, 2) in range; the
                // person string above already used the unpadded name.
                if (firstName.length() < 2) {
                    firstName = firstName + "_";
                }

                // Shared code = second-name initial + second letter of the first name, both
                // upper-cased, + last six phone characters. Example: second name "Bo", first name
                // "Al", phone "79001234567" gives "B" + "L" + "234567" = "BL234567". With first
                // name "A" the middle character becomes "_".
                String sharedCodeText = secondName.substring(0, 1).toUpperCase() +
                        firstName.substring(1, 2).toUpperCase() +
                        buf.substring(buf.length() - 6);

                ApplicationSettings.setEmail(context, email);
                ApplicationSettings.setLicenseInfo(context, license);
                ApplicationSettings.setPersonInfo(context, person);
                ApplicationSettings.setSharedCodeText(context, sharedCodeText);
                // The code is stored first, then refreshShared reads it back from settings and
                // shows the panel.
                refreshShared();
            } else {
                log.error("onUserInfoSuccess {}", userInfo.toString());
            }
        }
    }

    @Override
    public void onUserInfoError(Throwable e) {
        log.error("onUserInfoError ", e);
    }

    @Override
    public void onUpdateAvailable(boolean available) {
        log.debug("onUpdateAvailable {}", available);

        // false makes the button INVISIBLE, which keeps its layout space, unlike the GONE state
        // set in onCreateView.
        if (available) {
            buttonUpdate.setVisibility(View.VISIBLE);
            buttonUpdate.setEnabled(true);
        } else {
            buttonUpdate.setVisibility(View.INVISIBLE);
            buttonUpdate.setEnabled(false);
        }
    }

    private void updateApp() {
        log.debug("updateApp");
        if (listener != null) {
            listener.onClickMenuItem(MENU_COMMAND_UPDATE_APP);
        }
    }

    private void shareCode() {
        log.debug("updateApp");
        if (listener != null) {
            listener.onClickMenuItem(MENU_COMMAND_SHARE_CODE);
        }
    }

    /**********************************************************************/
    @Override
    public void onSuccessBalance(BalanceEntry balance) {
        // The balance arrives as text and is parsed to a float before formatting.
        updateBalance(Float.parseFloat(balance.getValue()));
    }

    /**********************************************************************/
    private void updateBalance(float value) {
        log.debug("updateBalance: {}", value);

        String format;
        if (isApproximately()) {
            format = getString(R.string.private_format_apr);
        } else {
            format = getString(R.string.private_format);
        }

        // Shown value = balance minus the approximate price, formatted by FundsValueFormatter and
        // inserted into the chosen format string; the price is subtracted whichever format is
        // used. Example: balance "150.5" with price 20 in approximate mode shows 130.5 through
        // private_format_apr.
        String valueStr = String.format(Locale.getDefault(), format,
                FundsValueFormatter.format(value - getApproximatelyPrice()));

        log.debug("ApproximatelyPrice: {}", getApproximatelyPrice());
        log.debug("updateBalance: <= {}", valueStr);
        balanceTextView.setText(valueStr);
    }

    /**********************************************************************/
    private boolean isApproximately() {
        FragmentActivity act = getActivity();
        if (act != null) {
            if (act instanceof WeldebexMainActivity) {
                return ((WeldebexMainActivity) act).isAproximately();
            } else {
                log.error("wanted WeldebexMainActivity");
            }
        }
        // Without a WeldebexMainActivity host, approximate mode counts as off.
        return false;
    }

    /**********************************************************************/
    private float getApproximatelyPrice() {
        FragmentActivity act = getActivity();
        if (act != null) {
            if (act instanceof WeldebexMainActivity) {
                return ((WeldebexMainActivity) act).getAproximatelyPrice();
            } else {
                log.error("wanted WeldebexMainActivity");
            }
        }
        // Without a WeldebexMainActivity host, nothing is deducted from the balance.
        return 0;
    }

    /**********************************************************************/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageChatEvent event) {
        log.debug("onMessageEvent: event.code={}", event.code.name());

        // Only chat-server messages change the counter, and the number shown is the new-message
        // count stored in settings, not a value carried by the event.
        if (event.code == MessageChatEvent.CodeMessage.CODE_TCP_CHAT_SERVER_MESSAGE) {
            int messageCount = getNewMessagesCount();

            // Unlike refreshMessages, a count of 0 here is written as "0" rather than cleared.
            showMessagesLabel(messageCount);
        }
    }

    /**********************************************************************/
    private int getNewMessagesCount() {
        Context context = getContext();
        if (context != null) {
            return ApplicationSettings.getNewMessage(context);
        } else {
            return 0;
        }
    }

    private void refreshMessages() {
        int messageCount = getNewMessagesCount();
        // A positive count is shown; zero or a negative count clears the counter text.
        if (messageCount > 0) {
            showMessagesLabel(messageCount);
        } else {
            hideMessagesLabel();
        }
    }

    private void showMessagesLabel(int messageCount) {
        log.debug("showMessagesLabel ={}", messageCount);

        // Without a support item (no account ID at the last build) counter updates are dropped;
        // notifyDataSetChanged redraws every row, since the item's position is not tracked.
        if (chatData != null) {
            log.debug("setTextCounter {}", messageCount);
            chatData.setTextCounter("" + messageCount);
            if (adapter != null) {
                log.debug("notifyDataSetChanged");
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void hideMessagesLabel() {
        log.debug("hideMessagesLabel");
        if (chatData != null) {
            log.debug("setTextCounter \"\"");
            chatData.setTextCounter("");
            if (adapter != null) {
                log.debug("notifyDataSetChanged");
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**********************************************************************/
    private String getVersionName() {
        // The version label is a fixed string and is not read from package info.
        return "Версия: 2.8.04";
    }
}
