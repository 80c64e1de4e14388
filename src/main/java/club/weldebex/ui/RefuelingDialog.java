/*
 * Shows the status of one refuelling order at a station and lets the user poll it until it ends.
 * The order and station arrive through the arguments; the dialog is not cancelable and its close
 * image is hidden, so only the button can dismiss it. onAttach registers onOrderRefreshed as the
 * order callback on the target fragment, which must implement RentControlMvpView, and onDetach
 * clears it. While the order is pending, the button calls refresh, which disables itself and asks
 * the target to reload the order by id. The callback stores the new order, re-enables the button
 * and redraws. Once the status is failed or successful, the button reads "Ок" and dismisses.
 */
package club.weldebex.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import club.weldebex.R;
import club.weldebex.presentation.ui.mvpview.RentControlMvpView;
import club.weldebex.rest.entity.station.Order;
import club.weldebex.rest.entity.station.StationInfoEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RefuelingDialog extends DialogFragment {

    private static final Logger log = LoggerFactory.getLogger(RefuelingDialog.class);

    private static final String ENTRY_KEY_ORDER = "ENTRY_KEY_ORDER";
    private static final String ENTRY_KEY_STATION = "ENTRY_KEY_STATION";

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.address)
    TextView address;

    @BindView(R.id.maxVolume)
    TextView maxVolume;

    @BindView(R.id.columnId)
    TextView columnId;

    @BindView(R.id.state)
    TextView state;

    @BindView(R.id.buttonRefresh)
    Button buttonRefresh;

    @BindView(R.id.imageCancel)
    View imageCancel;

    /**
     * When null, updateUI fills only the station fields and the button gets no click handler.
     */
    private Order order;
    private StationInfoEntity stationInfoEntity;

    /**
     * @return A new instance of fragment RefuelingDialog.
     */
    public static RefuelingDialog newInstance(Order order, StationInfoEntity stationInfoEntity) {
        RefuelingDialog fragment = new RefuelingDialog();
        // Not cancelable, so back presses and outside taps do not close it.
        fragment.setCancelable(false);
        Bundle args = new Bundle();
        args.putSerializable(ENTRY_KEY_ORDER, order);
        args.putSerializable(ENTRY_KEY_STATION, stationInfoEntity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            order = (Order) bundle.getSerializable(ENTRY_KEY_ORDER);
            stationInfoEntity = (StationInfoEntity) bundle.getSerializable(ENTRY_KEY_STATION);
        } else {
            log.error("bundle==null");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_dialog_refueling, container, false);
        ButterKnife.bind(this, rootView);
        // The close image is hidden; the button is the only way out.
        imageCancel.setVisibility(View.GONE);
        updateUI();
        return rootView;
    }

    private void updateUI() {
        title.setText(stationInfoEntity.getName());
        address.setText(stationInfoEntity.getCity() + "\n" + stationInfoEntity.getAddress());
        if(order!=null) {
            maxVolume.setText(order.getVolume() + " литров");
            columnId.setText("Колонка: " + order.getColumnId());
            state.setText(order.getStatusDescription());
            // Failed and successful are the two statuses that end polling, so the button switches
            // from refresh to closing.
            if(order.getStatusInt()==Order.STATUS_FAILED || order.getStatusInt()==Order.STATUS_SUCCESSFUL) {
                buttonRefresh.setText("Ок");
                buttonRefresh.setBackgroundColor(Color.parseColor("#00C045"));
                buttonRefresh.setOnClickListener(b -> onCancel());
            } else {
                buttonRefresh.setText("Я завершил заправку");
                buttonRefresh.setBackgroundColor(Color.parseColor("#36474f"));
                buttonRefresh.setOnClickListener(b -> refresh());
            }
            // Alpha 255 marks the button enabled, 204 (about 80% of 255) disabled, so its look
            // matches its state after each redraw.
            if(buttonRefresh.isEnabled())
                buttonRefresh.getBackground().setAlpha(255);
            else
                buttonRefresh.getBackground().setAlpha(204);
        }
    }

    private void onCancel() {
        dismiss();
    }

    private void refresh() {
        // The cast throws ClassCastException when the target fragment does not implement
        // RentControlMvpView.
        RentControlMvpView target = (RentControlMvpView) getTargetFragment();
        if(target!=null){
            state.setText("Запрос данных...");
            // The button stays disabled until onOrderRefreshed delivers the new order through the callback.
            buttonRefresh.setEnabled(false);
            buttonRefresh.getBackground().setAlpha(204);
            log.debug("---disabled");
            // The order id is passed as a String built by concatenation.
            target.refreshOrder(order.getId()+"");
        } else {
            log.error("wrong fragment");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The target fragment must already be set when the dialog attaches, or no callback is
        // registered and refreshes never return here.
        RentControlMvpView target = (RentControlMvpView) getTargetFragment();
        if (target != null) {
            target.setOrdercallback((data) -> {
                onOrderRefreshed(data);
            });
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        RentControlMvpView target = (RentControlMvpView) getTargetFragment();
        if (target != null) {
            // Clearing the callback stops the target from calling into a detached dialog whose
            // views may be gone.
            target.setOrdercallback(null);
        }
    }

    /**
     * The parameter shadows the field; the assignment replaces the stored order with the refreshed
     * one.
     */
    private void onOrderRefreshed(Order order) {
        log.debug("onOrderRefreshed {}", order);
        this.order = order;
        // Re-enabled before updateUI so its enabled check picks the full alpha.
        buttonRefresh.setEnabled(true);
        buttonRefresh.getBackground().setAlpha(255);
        log.debug("---enabled");
        updateUI();
    }
}
