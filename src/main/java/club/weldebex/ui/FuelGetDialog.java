/*
 * Lets the user page through a list of stations and pick a pump column at one, then hands that
 * choice to the target fragment. newInstance stores the station list and fuel volume in the
 * arguments, onCreate reads them back and selects index 0, and onCreateView binds the views and
 * draws the current station through updateUi. The next button, shown only for more than one
 * station, steps indxStation backwards with wraparound. Each column button calls refueling, which
 * serialises the selected station to bytes and passes it, with the volume and column id, to the
 * target's onActivityResult before dismissing.
 */
package club.weldebex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import club.weldebex.R;
import club.weldebex.rest.entity.station.ColumnEntry;
import club.weldebex.rest.entity.station.StationInfoEntity;
import club.weldebex.utils.AnyUtils;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FuelGetDialog extends DialogFragment {

    private static final Logger log = LoggerFactory.getLogger(FuelGetDialog.class);

    /**
     * Intent extra keys for the result: RESULT_STATION holds the Java-serialised StationInfoEntity
     * as a byte array, RESULT_VOLUME the int fuelMax, RESULT_COLUMN the chosen column id.
     */
    public static final String RESULT_STATION = "RESULT_STATION";
    public static final String RESULT_VOLUME = "RESULT_VOLUME";
    public static final String RESULT_COLUMN = "RESULT_COLUMN";

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.address)
    TextView address;

    @BindView(R.id.maxVolume)
    TextView maxVolume;

    @BindView(R.id.buttonNext)
    Button buttonNext;

    @BindView(R.id.button1)
    Button button1;

    @BindView(R.id.button2)
    Button button2;

    @BindView(R.id.button3)
    Button button3;

    @BindView(R.id.button4)
    Button button4;

    @BindView(R.id.button5)
    Button button5;

    @BindView(R.id.button6)
    Button button6;

    @BindView(R.id.button7)
    Button button7;

    @BindView(R.id.button8)
    Button button8;

    @BindView(R.id.button9)
    Button button9;

    @BindView(R.id.button10)
    Button button10;

    @BindView(R.id.button11)
    Button button11;

    @BindView(R.id.button12)
    Button button12;

    @BindView(R.id.imageCancel)
    View imageCancel;

    /**
     * Set only in onCreate from the arguments; onCreateView and updateUi read its size and
     * elements.
     */
    private List<StationInfoEntity> stationsInfo;
    /**
     * Shown followed by " литров" and returned unchanged as RESULT_VOLUME.
     */
    private int fuelMax;


    public static FuelGetDialog newInstance(List<StationInfoEntity> stationsInfo, int fuelMax) {
        FuelGetDialog fragment = new FuelGetDialog();
        Bundle args = new Bundle();
        // The cast requires the list passed in to be Serializable at runtime, as ArrayList is;
        // otherwise it throws ClassCastException.
        args.putSerializable(ENTRY_KEY, (Serializable) stationsInfo);
        args.putInt(FUEL_MAX, fuelMax);
        fragment.setArguments(args);
        return fragment;
    }

    private static final String ENTRY_KEY = "ENTRY_KEY";
    private static final String FUEL_MAX = "FUEL_MAX";

    /**
     * -1 until onCreate sets it to 0; nextStation then keeps it within 0 to size-1.
     */
    private int indxStation = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            stationsInfo = (List<StationInfoEntity>) bundle.getSerializable(ENTRY_KEY);
            fuelMax = bundle.getInt(FUEL_MAX);
            indxStation = 0;
        } else {
            log.error("bundle==null");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnyUtils.setDialogAnimation(this, R.style.DialogAnimation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_dialog_fuel_get, container, false);
        ButterKnife.bind(this, rootView);

        // With a single station there is nothing to page through, so the next button is hidden.
        if(stationsInfo.size()>1) {
            buttonNext.setVisibility(View.VISIBLE);
            buttonNext.setOnClickListener(v -> nextStation());
        } else {
            buttonNext.setVisibility(View.GONE);
        }

        updateUi();

        return rootView;
    }

    private void refueling(View view) {
        StationInfoEntity stationInfo = stationsInfo.get(indxStation);
        // The tag is the Integer column id that updateUi set on this button.
        Integer id = (Integer) view.getTag();
        // try-with-resources closes both streams; any exception while serialising or delivering is
        // logged, and the dialog is still dismissed with no result sent.
        try(ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos)) {
            oos.writeObject(stationInfo);
            Intent intent = new Intent();
            intent.putExtra(RESULT_STATION, bos.toByteArray());
            intent.putExtra(RESULT_VOLUME, fuelMax);
            intent.putExtra(RESULT_COLUMN, id.intValue());
            Fragment target = getTargetFragment();
            if (target != null) {
                // The result is passed by calling the target directly; nothing is sent when no
                // target fragment was set.
                target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            }
        } catch (Exception e){
            log.error("", e);
        }
        dismiss();
    }

    private void cancel() {
        dismiss();
    }

    private void updateUi() {
        StationInfoEntity stationInfo = stationsInfo.get(indxStation);
        if(stationInfo!=null) {
            title.setText(stationInfo.getName());
            address.setText(stationInfo.getCity() + "\n" + stationInfo.getAddress());
            maxVolume.setText(fuelMax + " литров");

            // Buttons in on-screen order, so at most twelve columns can be offered.
            Button[] buttons = new Button[]{button1,button2,button3,button4,
                    button5,button6,button7,button8,button9,button10,button11,button12};
            // Every button is reset first because updateUi runs again on each station switch, and
            // a previous station may have had more columns.
            for(Button button : buttons) {
                button.setEnabled(false);
                button.setVisibility(View.GONE);
            }

            int i=0;
            for(ColumnEntry col : stationInfo.getColumns()) {
                // Columns past the twelfth get no button.
                if(i>=buttons.length)
                    break;
                buttons[i].setVisibility(View.VISIBLE);
                buttons[i].setEnabled(true);
                buttons[i].setTag(Integer.valueOf(col.getId()));
                buttons[i].setText(Integer.valueOf(col.getId()).toString());
                buttons[i].setOnClickListener(this::refueling);
                i++;
            }

            imageCancel.setOnClickListener(b->cancel());
        }

    }

    private void nextStation() {
        // Steps backwards and wraps, e.g. with 3 stations the index goes 0 to 2 to 1 to 0.
        indxStation = indxStation==0? stationsInfo.size()-1 : indxStation-1;
        updateUi();
    }
}
