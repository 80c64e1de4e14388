/*
 * Shows a saved card's masked number and expiry, and asks the user to confirm deleting the card.
 * The card's strings go into the arguments in newInstance, are read back in onCreate and are shown
 * in onCreateView. Confirming only posts a card-delete event with the card id on the default
 * EventBus; the deletion itself is left to subscribers of that event. Both buttons are wired
 * through debounced RxView streams, whose subscriptions are disposed in onDestroy.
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

import club.weldebex.MessageTCPEvent;
import club.weldebex.R;
import club.weldebex.rest.entity.CardEntry;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardlDialog extends DialogFragment {

    private final static Logger log = LoggerFactory.getLogger(CardlDialog.class);

    Button buttonYes;
    Button buttonNo;
    TextView textCardExp;

    TextView textMaskedPan;

    /**
     * Copied from the arguments in onCreate; they stay null when the fragment has no arguments.
     */
    private String cardId;
    private String cardMaskedPan;
    private String cardExp;

    /**
     * Holds both click subscriptions, so onDestroy can end them in one call.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Only three strings of the card are kept: its id, masked number and expiry.
     */
    public static CardlDialog newInstance(CardEntry card) {

        CardlDialog fragment = new CardlDialog();

        Bundle args = new Bundle();
        args.putString("cardId", card.getId());
        args.putString("cardMaskedPan", card.getMaskedPan());
        args.putString("cardExp", card.getExpired());

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            cardId = getArguments().getString("cardId");
            cardMaskedPan = getArguments().getString("cardMaskedPan");
            cardExp = getArguments().getString("cardExp");
        }
        setStyle(STYLE_NO_TITLE, getTheme());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }

    private void onClickYes() {
        EventBus.getDefault().post(new MessageTCPEvent(MessageTCPEvent.CodeMessage.CODE_CARD_DELETE, cardId));
        dismiss();
    }

    private void onClickNo() {
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_dialog_card, container, false);
        ButterKnife.bind(this, rootView);

        textMaskedPan.setText(cardMaskedPan);
        // Splits the expiry after its fourth character, e.g. "ABCDEF" becomes "ABCD/EF". cardExp
        // must have at least four characters, or substring throws.
        String exp = cardExp.substring(0, 4) + "/" + cardExp.substring(4);
        textCardExp.setText(exp);

        // debounce emits a click only after 500 ms with no further click, so a burst of taps gives
        // one event, half a second late. It times on a background scheduler, so observeOn moves
        // the result back to the main thread before the dialog is dismissed.
        disposables.add(RxView.clicks(buttonYes)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> onClickYes(), throwable -> log.error("", throwable)));

        disposables.add(RxView.clicks(buttonNo)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> onClickNo(), throwable -> log.error("", throwable)));

        return rootView;
    }
}
