/*
 * Shows the intro screen of photo registration, with a rules checkbox, a next button and a partly
 * styled text, all bound from the inflated layout. A debounced tap on next asks the presenter to
 * save the user's consent and logs a confirm event, but only while the checkbox is checked.
 * toTakeDocumentsPhoto passes navigation on to the host activity, which must implement
 * RegistrationMvpView. The click subscription is held in disposables and cleared in onDestroyView.
 */
package club.weldebex.presentation.ui.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import club.weldebex.R;
import club.weldebex.presentation.presenters.IntroPhotoRegistrationPresenter;
import club.weldebex.presentation.ui.mvpview.IntroPhotoRegistrationMvpView;
import club.weldebex.presentation.ui.mvpview.RegistrationMvpView;
import club.weldebex.ui.listeners.IBackButtonHandler;
import club.weldebex.utils.LogEvent;

import com.hannesdorfmann.mosby3.mvp.MvpFragment;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IntroPhotoRegistrationFragment extends MvpFragment<IntroPhotoRegistrationMvpView, IntroPhotoRegistrationPresenter>
        implements IntroPhotoRegistrationMvpView, IBackButtonHandler {


    private static final Logger log = LoggerFactory.getLogger(IntroPhotoRegistrationFragment.class);

    CheckBox acceptRulesCheckBox;
    Button nextBtn;
    TextView textView4Step;

    private CompositeDisposable disposables = new CompositeDisposable();

    public static IntroPhotoRegistrationFragment newInstance() {
        return new IntroPhotoRegistrationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass's return value is not used; the fragment's view comes from the helper
        // below.
        super.onCreateView(inflater, container, savedInstanceState);

        return onViewCreated(inflater, container);

    }

    /**
     * This overload is not Fragment.onViewCreated(View, Bundle), so the framework callback still
     * runs separately afterwards.
     */
    private View onViewCreated(LayoutInflater inflater, ViewGroup container) {

        View view = inflater.inflate(R.layout.fragment_intro_photo_registration, container, false);

        ButterKnife.bind(this, view);

        textView4Step.setText(spanText(), TextView.BufferType.SPANNABLE);

        // debounce emits only after 500 ms with no further click, so three quick taps give one
        // call, 500 ms after the last tap. It delivers on a background scheduler, so observeOn is
        // needed before views and the presenter are touched.
        disposables.add(
                RxView.clicks(nextBtn)
                        .debounce(500, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(o -> onClickNextBtn(),
                                e -> log.error("{}", e)));
        // The checkbox only recolors the button. The actual gate on accepting the rules is the
        // isChecked test in onClickNextBtn.
        acceptRulesCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                nextBtn.setBackground(getResources().getDrawable(R.drawable.default_button_background));
            } else {
                nextBtn.setBackground(getResources().getDrawable(R.drawable.gray_button_background));
            }
        });

        return view;
    }

    private void onClickNextBtn() {

        // With the box unchecked, a tap does nothing and shows no message.
        if (acceptRulesCheckBox.isChecked()) {
            presenter.saveUserTakeRightsForGettingHisData();
            LogEvent.sendConfirm();
        }
    }

    @Override
    public IntroPhotoRegistrationPresenter createPresenter() {
        return new IntroPhotoRegistrationPresenter();
    }


    @Override
    public void toTakeDocumentsPhoto() {
        // getActivity is null once the fragment is detached, and the cast throws if the host
        // doesn't implement RegistrationMvpView.
        RegistrationMvpView registrationMvpView = (RegistrationMvpView) getActivity();
        if(registrationMvpView != null){
            registrationMvpView.toTakeDocumentsPhoto();
        }
    }

    /**
     * Builds photo_lic2, a space, photo_lic2a underlined and bold, and then photo_lic2b as plain
     * text.
     */
    private SpannableStringBuilder spanText() {

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(getString(R.string.photo_lic2)).
                append(" ");
        SpannableString text1 = new SpannableString(getString(R.string.photo_lic2a));

        // The spans cover text1 alone, from 0 to its length, and move with it when appended, so
        // the other two parts stay unstyled.
        text1.setSpan(new UnderlineSpan(), 0, text1.length(), 0);
        text1.setSpan(new StyleSpan(Typeface.BOLD), 0, text1.length(), 0);
        ssb.append(text1);

        SpannableString text2 = new SpannableString(getString(R.string.photo_lic2b));
        ssb.append(text2);

        return ssb;

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Ends the click subscription of this view. clear, unlike dispose, keeps the container
        // usable for the next view's subscription.
        disposables.clear();

    }

    /**
     * Returns true for every back press, whatever the state of the screen.
     */
    @Override
    public boolean onBackButtonPressed() {
        return true;
    }
}
