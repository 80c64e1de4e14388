/*
 * Shows one station's name, city and address, and its fuel price list in a dialog, and can launch
 * navigation to the station's coordinates. newInstance puts the station into the fragment
 * arguments, onCreate reads it back, and onCreateView fills the bound views from it. The
 * navigation button calls startNavigation, which always dismisses the dialog afterwards. If no
 * arguments were set, entity stays null, the views are left empty and the button gets no click
 * handler.
 */
package club.weldebex.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import club.weldebex.R;
import club.weldebex.rest.entity.station.FuelEntry;
import club.weldebex.rest.entity.station.StationInfoEntity;
import club.weldebex.utils.AnyUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FuelDialog extends DialogFragment {

    private static final Logger log = LoggerFactory.getLogger(FuelDialog.class);

    /**
     * Bundle key that newInstance writes and onCreate reads; both must use this same constant.
     */
    private static final String ENTRY_KEY = "ENTRY_KEY";

    @BindView(R.id.buttonNabigation)
    Button buttonNavigation;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.address)
    TextView address;

    @BindView(R.id.listPrice)
    ListView listPrice;

    /**
     * Set only in onCreate from the arguments, and stays null when the fragment has no arguments.
     */
    StationInfoEntity entity;

    /**
     * @return A new instance of fragment FuelDialog.
     */
    public static FuelDialog newInstance(StationInfoEntity entity) {
        FuelDialog fragment = new FuelDialog();
        Bundle args = new Bundle();
        // The station travels in the arguments rather than a field, so it comes back when the
        // system recreates the fragment.
        args.putSerializable(ENTRY_KEY, entity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            entity = (StationInfoEntity) bundle.getSerializable(ENTRY_KEY);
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
        View rootView = inflater.inflate(R.layout.fragment_dialog_fuel, container, false);
        // Fills the annotated view fields from rootView, so it must run before any of them is used
        // below.
        ButterKnife.bind(this, rootView);

        if(entity!=null) {
            title.setText(entity.getName());
            address.setText(entity.getCity() + "\n" + entity.getAddress());

            List<String> list = new ArrayList<>();

            for (FuelEntry it : entity.getFuels()) {
                // Each row reads "<marka> - <cost> руб", e.g. marka "AI-95" and cost 52 give
                // "AI-95 - 52 руб".
                list.add(it.getMarka() + " - " + it.getCost() + " руб");
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, list);
            // The header takes list position 0, so the price rows start at position 1.
            listPrice.addHeaderView(createHeader());
            listPrice.setAdapter(adapter);
            buttonNavigation.setOnClickListener(v -> startNavigation());
        }

        return rootView;
    }

    private View createHeader() {
        View header = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, null);
        TextView thTextView = header.findViewById(android.R.id.text1);
        thTextView.setText("Стоимость топлива");
        return header;
    }


    private void startNavigation() {
        // Builds a google.navigation URI from latitude and longitude, e.g. 55.75 and 37.62 give
        // "google.navigation:q=55.75,37.62".
        String googleMapUrl = "google.navigation:q="+entity.getLocation().getLat()+","+entity.getLocation().getLon();
        Uri gmmIntentUri = Uri.parse(googleMapUrl);

        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

        Activity activity = getActivity();

        // The activity is started only when an app resolves the intent, since startActivity throws
        // ActivityNotFoundException when none does.
        if (activity != null && mapIntent.resolveActivity(activity.getPackageManager()) != null) {
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);
        } else if(!isRemoving()) {
            Toast.makeText(getActivity(), "navigation not found", Toast.LENGTH_SHORT).show();
        }
        // Runs on every branch, whether or not navigation started.
        dismiss();
    }
}
