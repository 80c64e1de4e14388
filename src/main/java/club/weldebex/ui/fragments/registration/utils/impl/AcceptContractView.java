/*
 * Wraps the contract block inside a parent layout. It loads contract HTML into its own WebView,
 * shows or hides the block, and turns presses on its confirm and reject buttons into
 * OnContractAcceptedListener calls.
 */
package club.weldebex.ui.fragments.registration.utils.impl;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import club.weldebex.R;
import club.weldebex.ui.fragments.registration.utils.IAcceptContractView;

public class AcceptContractView implements IAcceptContractView, View.OnClickListener {
    //region Views
    private View rootView;
    private WebView contractTxt;
    private Button rejectBtn;
    private Button confirmBtn;
    //endregion

    private OnContractAcceptedListener onContractAcceptedListener;

    /**
     * The views are found inside parentView, so both buttons must exist in that layout, since
     * listeners are set on them right away.
     */
    public AcceptContractView(View parentView) {
        this.rootView = parentView.findViewById(R.id.accept_contract_template_root_view);
        this.contractTxt = parentView.findViewById(R.id.accept_contract_template_txt_contract);
        this.rejectBtn = parentView.findViewById(R.id.accept_contract_template_btn_reject);
        this.confirmBtn = parentView.findViewById(R.id.accept_contract_template_btn_confirm);

        this.rejectBtn.setOnClickListener(this);
        this.confirmBtn.setOnClickListener(this);
    }

    @Override
    public void show(String contractText) {
        // The HTML loads with no base URL, a transparent background and text at 80 percent of
        // normal size, and only then is the block made visible.
        contractTxt.loadDataWithBaseURL(null, contractText, "text/html", "UTF-8", null);
        contractTxt.setBackgroundColor(0x00000000);
        // размер текста
        contractTxt.getSettings().setTextZoom(80);

        rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    @Override
    public void setOnContractAcceptedListener(OnContractAcceptedListener listener) {
        onContractAcceptedListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; any other id is ignored, and a click while no
        // listener is set does nothing.
        switch (v.getId()){
            case R.id.accept_contract_template_btn_confirm:{
                if(onContractAcceptedListener != null) onContractAcceptedListener.onContractAccepted();
                break;
            }

            case R.id.accept_contract_template_btn_reject:{
                if(onContractAcceptedListener != null) onContractAcceptedListener.onContractRejected();
                break;
            }
        }
    }
}
