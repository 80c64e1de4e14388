/*
 * Runs a two-step registration screen. First comes an agreement, shown in a WebView behind a
 * checkbox-gated accept button. Then comes a contract, shown by AcceptContractView with confirm
 * and reject buttons. The launch mode from newInstance decides whether onCreateView starts at the
 * agreement or goes straight to the contract. Requests go through AcceptContractPresenter, and
 * their results return through the AcceptContractMvpView methods. Progress, errors and the outcome
 * go to the host activity, which must implement both FragmentInteractListener and
 * RegistrationMvpView because the code casts it to each.
 */
package club.weldebex.ui.fragments.registration;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import club.weldebex.R;
import club.weldebex.presentation.presenters.AcceptContractPresenter;
import club.weldebex.presentation.ui.mvpview.AcceptContractMvpView;
import club.weldebex.presentation.ui.mvpview.RegistrationMvpView;
import club.weldebex.settings.ApplicationSettings;
import club.weldebex.ui.fragments.registration.utils.IAcceptContractView;
import club.weldebex.ui.fragments.registration.utils.IAcceptOfferView;
import club.weldebex.ui.fragments.registration.utils.impl.AcceptContractView;
import club.weldebex.v2.utils.ErrorDescription;

import com.hannesdorfmann.mosby3.mvp.MvpFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AcceptContractRegistrationFragment extends MvpFragment<AcceptContractMvpView, AcceptContractPresenter> implements AcceptContractMvpView, IAcceptOfferView.OnOfferAcceptedListener, IAcceptContractView.OnContractAcceptedListener {
    private final static Logger log = LoggerFactory.getLogger(AcceptContractRegistrationFragment.class);

    private static final String LAUNCH_MODE = "LAUNCH_MODE";

    public static final int START_MODE_ACCEPT_OFFER = 0;
    public static final int START_MODE_ACCEPT_CONTRACT = 1;

    /**
     * Stays 0, which is START_MODE_ACCEPT_OFFER, when the fragment has no arguments or the key is
     * missing, because getInt returns 0 then.
     */
    private int launchMode;

    private FragmentInteractListener fragmentInteractListener;

    private IAcceptContractView acceptContractView;

    // bound in AcceptContractRegistrationFragment_ViewBinding
    View rootView;
    WebView textContract;
    CheckBox acceptOfferCheckBox;
    Button acceptBtn;

    Drawable graphicEnabled;
    Drawable graphicDisabled;

    private Unbinder unbinder;

    @NonNull
    @Override
    public AcceptContractPresenter createPresenter() {
        return new AcceptContractPresenter();
    }

    /**
     * Displays the agreement HTML in the agreement WebView with no base URL, a fully transparent
     * background (alpha 0) and text at 80 percent of normal size, then asks the activity to hide
     * its progress display if the fragment is still attached.
     */
    @Override
    public void showContract(String content) {
        textContract.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        textContract.setBackgroundColor(0x00000000);
        // размер текста
        textContract.getSettings().setTextZoom(80);

        RegistrationMvpView act = (RegistrationMvpView)getActivity();
        if(act != null){
            act.processDisplayHide();
        }
    }

    @Override
    public void showError() {
        // The error path only hides the activity's progress display; no message is shown here.
        RegistrationMvpView act = (RegistrationMvpView)getActivity();
        if(act != null){
            act.processDisplayHide();
        }
    }

    @Override
    public void onAcceptedContract(){
        log.debug("onAcceptedContract");
        // This is the final success of the confirmation started in onContractAccepted; the host is
        // told only while the fragment is attached.
        if(fragmentInteractListener != null) {
            fragmentInteractListener.onAcceptContractFragmentInteractOnContractConfirmed();
        }
    }

    @Override
    public void onRejectedContract(){
        log.debug("onRejecterContract");

        // ошибка. Падать не будет.
        if(fragmentInteractListener != null){
            // Error code 0 is used, and the unknown-error and try-again strings are joined with a
            // space; when the fragment is detached the failure is dropped.
            ErrorDescription errorDescription = new ErrorDescription(0, getString(R.string.error_title), getString(R.string.error_unknown) + " " + getString(R.string.error_tryagain));
            fragmentInteractListener.onAcceptContractFragmentInteractOnContractConfirmError(errorDescription);
        }
    }

    /**
     * The mode is stored in the arguments so it survives fragment recreation; any value other than
     * the two START_MODE constants makes onCreateView throw.
     */
    public static AcceptContractRegistrationFragment newInstance(int acceptContractMode) {
        AcceptContractRegistrationFragment fragment = new AcceptContractRegistrationFragment();
        Bundle args = new Bundle();
        args.putInt(LAUNCH_MODE, acceptContractMode);
        fragment.setArguments(args);
        return fragment;
    }

    public AcceptContractRegistrationFragment() {}

    //region Fragment lifecycle
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement FragmentInteractListener, or this cast throws
        // ClassCastException.
        fragmentInteractListener = (FragmentInteractListener)getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            launchMode = getArguments().getInt(LAUNCH_MODE);
        }
    }

    //точка старта фрагмента
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_accept_contract_registration, container, false);
        // Fills rootView, textContract, acceptOfferCheckBox, acceptBtn and both drawables through
        // the generated binding; every later step relies on them.
        unbinder = ButterKnife.bind(this, view);

        // Если изменения галочки, то меняем состояние кнопки
        acceptOfferCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The button's background and enabled state follow the checkbox, so accept can be
            // pressed only while the box is checked.
            acceptBtn.setBackground(isChecked ? graphicEnabled : graphicDisabled);
            acceptBtn.setEnabled(isChecked);
        });

        // кнопка принять отключена
        acceptBtn.setEnabled(false);

        // Pressing accept takes the same path as the IAcceptOfferView callback: it saves the flag
        // and moves on to the contract.
        acceptBtn.setOnClickListener(v->{
            onOfferAccepted();
        });

        acceptContractView = new AcceptContractView(view);
        acceptContractView.setOnContractAcceptedListener(this);

        log.debug("launchMode={}", launchMode);
        // Offer mode requests the agreement and shows its block. Contract mode goes straight to
        // the contract request and leaves the agreement block's visibility untouched.
        switch (launchMode) {
            case START_MODE_ACCEPT_OFFER:
                startRequestAgreement();
                rootView.setVisibility(View.VISIBLE);
                break;
            case START_MODE_ACCEPT_CONTRACT:
               startRequestContract();
               break;
            default:
               throw new IllegalArgumentException("Wrong launch mode for fragment. Launch mode: " + launchMode);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The old view is let go while the fragment waits on the back stack; onCreateView binds
        // the next one.
        unbinder.unbind();
        acceptContractView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so late callbacks cannot reach a detached activity; only
        // onAcceptedContract and onRejectedContract check it for null before use.
        fragmentInteractListener = null;
    }
    //endregion

    //region IOfferAcceptedListener impl
    @Override
    public void onOfferAccepted() {
        // Сохраняем флаг о принятии соглашения
        FragmentActivity act = getActivity();
        // This step is skipped when the fragment is detached, since the settings write needs a
        // Context. The agreement block is hidden before the contract request, so only the contract
        // block appears once its text arrives.
        if(act != null){
            ApplicationSettings.setOfferAccepted(act, true);

            rootView.setVisibility(View.GONE);
            startRequestContract();
        }
    }
    //endregion

    //region IContractAcceptedListener impl
    @Override
    public void onContractAccepted() {
        // The host is told confirmation has started before the presenter request; the outcome
        // comes back through onAcceptedContract or onRejectedContract.
        fragmentInteractListener.onAcceptContractFragmentInteractOnStartRequestConfirmContract();
        presenter.acceptContract();
    }

    @Override
    public void onContractRejected() {
        // Если нажали кнопку отказа, то завершаем регистрацию
        fragmentInteractListener.onAcceptContractFragmentInteractOnContractRejected();
    }
    //endregion

    //region Network

    // Запрос показа текста контракта
    private void startRequestContract(){
        // запрос на контракт
        presenter.getContractText();

        // сообщаем о начале запроса
        fragmentInteractListener.onAcceptContractFragmentInteractOnStartRequestContract();
    }

    // запрос соглашения (до контракта еще)
    private void startRequestAgreement(){
        presenter.requestAgreementText();
    }

    @Override
    public void onSuccessContractText(String text) {
        // The host is told the request finished before the contract block is filled and made
        // visible.
        fragmentInteractListener.onAcceptContractFragmentInteractOnRequestContractFinished();
        acceptContractView.show(text);
    }

    @Override
    public void onErrorContractText(int error) {
        // With error 500 the message reads the unknown-error string, then " 500. ", then the
        // try-again string.
        ErrorDescription errorDescription = new ErrorDescription(error
                , getString(R.string.error_title)
                , getString(R.string.error_unknown) + " " + error + ". " + getString(R.string.error_tryagain));

        fragmentInteractListener.onAcceptContractFragmentInteractOnRequestContractFinished();
        fragmentInteractListener.onAcceptContractFragmentInteractOnRequestContractError(errorDescription);
    }

    //endregion

    public interface FragmentInteractListener {
        //region реакция на interract in accept contract view
        void onAcceptContractFragmentInteractOnStartRequestConfirmContract();
        /**
         * Confirmed and error come from the presenter callbacks in this fragment; rejected comes
         * from the contract block's reject button.
         */
        void onAcceptContractFragmentInteractOnContractConfirmed();
        void onAcceptContractFragmentInteractOnContractConfirmError(ErrorDescription error);
        void onAcceptContractFragmentInteractOnContractRejected();
        //endregion

        //region реакция на запрос получения непосредственно контракта
        void onAcceptContractFragmentInteractOnStartRequestContract();
        /**
         * Start is sent after each getContractText call, and finished is sent before either the
         * success or the error handling.
         */
        void onAcceptContractFragmentInteractOnRequestContractFinished();
        void onAcceptContractFragmentInteractOnRequestContractError(ErrorDescription error);
        //endregion
    }
}
