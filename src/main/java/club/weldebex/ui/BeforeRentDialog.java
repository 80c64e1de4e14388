/*
 * Asks, before a rent starts, whether the user wants the reduced-liability option, and turns the
 * answer into a rent request with a tariff id. The car and tariff ids travel in the fragment
 * arguments and are copied into params in onCreate. There they choose the warning text in
 * onCreateView and are read again by both button handlers. The listener is the host context, cast
 * in onAttach and cleared in onDestroy. A touch outside the dialog does not close it.
 */
package club.weldebex.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import club.weldebex.R;
import club.weldebex.presentation.ui.fragments.SearchCarFragment;

import java.util.HashMap;
import java.util.Map;

public class BeforeRentDialog extends DialogFragment {

    /**
     * Keys used both in the arguments bundle and in params.
     */
    public static final String CAR_ID = "CAR_ID";
    public static final String TARIF_ID = "TARIF_ID";

    Button buttonYes;
    Button buttonNo;
    TextView warningMessage;

    /**
     * Host context cast in onAttach; a host that does not implement the interface makes that cast
     * throw ClassCastException.
     */
    private SearchCarFragment.InteractionListener requestRentInterface;

    /**
     * Filled only from the arguments in onCreate, so instances must come from newInstance; the
     * handlers unbox these values.
     */
    private Map<String, Integer> params = new HashMap<>();

    public BeforeRentDialog() {
    }

    public static BeforeRentDialog newInstance(int carID, int tariffID) {
        BeforeRentDialog fragment = new BeforeRentDialog();
        Bundle args = new Bundle();
        args.putInt(CAR_ID, carID);
        args.putInt(TARIF_ID, tariffID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            params.put(CAR_ID, arguments.getInt(CAR_ID));
            params.put(TARIF_ID, arguments.getInt(TARIF_ID));
        }
        setStyle(STYLE_NO_TITLE, getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.template_frame_before_rent, container, false);

        ButterKnife.bind(this, rootView);

        buttonYes.setOnClickListener(v -> onYes());
        buttonNo.setOnClickListener(v -> onNo());

        getDialog().setCanceledOnTouchOutside(false);

        // Tariff id 1 gets the per-minute text; any other id gets the per-day text.
        if (params.get(TARIF_ID) == 1)
            warningMessage.setText("Вы хотите снизить Вашу ответственность до 0 руб. всего за 2 Р/мин в соответствии с условиями Договора?");
        else
            warningMessage.setText("Вы хотите снизить Вашу ответственность до 0 руб. всего за 200 Р/сут в соответствии с условиями Договора?");

        return rootView;
    }

    private void onYes() {
        int carId = params.get(CAR_ID);
        // Accepting shifts the tariff id by 4, e.g. tariff 1 becomes 5, while onNo sends the id
        // unchanged. The receiver of requestRent decides what each id means.
        int tariffId = (params.get(TARIF_ID)) + 4;

        // The listener is null after onDestroy; the request is then skipped, but the dialog still
        // dismisses.
        if (requestRentInterface != null)
            requestRentInterface.requestRent(carId, tariffId);

        dismiss();
    }

    private void onNo() {
        int carId = params.get(CAR_ID);
        int tariffId = (params.get(TARIF_ID));

        if (requestRentInterface != null)
            requestRentInterface.requestRent(carId, tariffId);

        dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        requestRentInterface = (SearchCarFragment.InteractionListener) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requestRentInterface = null;
    }
}
