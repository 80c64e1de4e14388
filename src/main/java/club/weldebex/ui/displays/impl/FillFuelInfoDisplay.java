/*
 * Shows a fuel popup with the current fuel amount in litres, a recommended fill range and two
 * optional gas-station buttons. setFuelValue writes its text at once, but the min and max values
 * are only stored and turned into the range text when show() runs, so both setters must be called
 * before show(). Listing stations goes to the InteractionListener set after construction. Finding
 * a nearby station hides the popup and goes to the NearListener passed to the constructor.
 */
package club.weldebex.ui.displays.impl;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import club.weldebex.Configuration;
import club.weldebex.R;
import club.weldebex.ui.displays.IFillFuelInfoDisplay;
import club.weldebex.ui.displays.base.ADisplayWithContainer;
import club.weldebex.ui.fragments.rent.RentControlFragment;
import club.weldebex.utils.WeldebexFontsManager;

public class FillFuelInfoDisplay extends ADisplayWithContainer implements IFillFuelInfoDisplay {
    private View closeBtn;
    private TextView fuelValueTxt;
    /**
     * Both bounds stay 0 until their setters run, so showing without them gives the range 0-0.
     */
    private int minFillFuel;
    private int maxFillFuel;
    private TextView recommendFillFuelTxt;

    /**
     * Stays null until setInteractionListener is called; listGas checks for that.
     */
    RentControlFragment.InteractionListener listener;
    RentControlFragment.NearListener nearListener;
    Button buttonListGas;
    Button buttonNearGas;


    public FillFuelInfoDisplay(Context context, boolean showGasActions, RentControlFragment.NearListener onNearListener) {
        super(context, R.layout.template_fill_fuel_info_display);

        nearListener = onNearListener;
        closeBtn = rootView.findViewById(R.id.fill_fuel_info_display_img_close);
        fuelValueTxt = rootView.findViewById(R.id.fill_fuel_info_display_txt_fuel_value);
        recommendFillFuelTxt = rootView.findViewById(R.id.fill_fuel_info_display_txt_recommend_fill_fuel);
        buttonListGas = rootView.findViewById(R.id.buttonListGas);
        buttonNearGas = rootView.findViewById(R.id.buttonNearGas);

        WeldebexFontsManager.setFont(rootView.findViewById(R.id.fill_fuel_info_display_txt_title), WeldebexFontsManager.Fonts.ROBOTO_MEDIUM);
        WeldebexFontsManager.setFont(fuelValueTxt, WeldebexFontsManager.Fonts.ROBOTO_MEDIUM);
        WeldebexFontsManager.setFont(recommendFillFuelTxt, WeldebexFontsManager.Fonts.ROBOTO_MEDIUM);
        WeldebexFontsManager.setFont(rootView.findViewById(R.id.fill_fuel_info_display_txt_recommend_fuel_type), WeldebexFontsManager.Fonts.ROBOTO_MEDIUM);
        closeBtn.setOnClickListener(v -> hide());

        // The gas buttons appear only when showGasActions is true and
        // Configuration.isInternalVersion() returns true. Click handlers are attached only in that
        // case.
        if (!showGasActions || !Configuration.isInternalVersion())
        {
            buttonListGas.setVisibility(View.GONE);
            buttonNearGas.setVisibility(View.GONE);
        }
        else {
            buttonListGas.setOnClickListener((event) -> listGas());
            buttonNearGas.setOnClickListener((event) -> nearGas());
        }
    }

    public void setInteractionListener(RentControlFragment.InteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike nearGas, this leaves the popup open, and it does nothing while no interaction
     * listener is set.
     */
    void listGas() {
        if (listener != null) {
            listener.onShowPathToGas();
        }
    }

    /**
     * Hides the popup before handing over to the near-gas listener.
     */
    void nearGas() {
        hide();
        nearListener.onNearGas();
    }

    /**
     * For example 12 becomes 12 followed by a space and the litre string.
     */
    public void setFuelValue(int fuelValue) {
        fuelValueTxt.setText(fuelValue + " " + context.getString(R.string.carinfo_litre));
    }

    public void setMinFillFuelValue(int minFillFuel) {
        this.minFillFuel = minFillFuel;
    }

    public void setMaxFillFuelValue(int maxFillFuel) {
        this.maxFillFuel = maxFillFuel;
    }

    /**
     * Builds the range text from the stored bounds on every show, e.g. min 20 and max 35 give
     * 20-35 plus the litre string, then lets the base class display it.
     */
    public void show() {
        recommendFillFuelTxt.setText(minFillFuel + "-" + maxFillFuel + " " + context.getString(R.string.carinfo_litre));
        super.show();
    }
}
