/*
 * Profile screen that shows the user's names, email, phone, driver licence and bound cards. From
 * here the user can add funds, request a phone change by email, edit the email and take a new
 * photo. Views are bound by ButterKnife in onCreate. User info is requested from the presenter 200
 * ms after creation, and the card list is reloaded on every onResume; results return through the
 * ProfileMvpView callbacks. Taking a photo goes through ProfileActivityPermissionsDispatcher,
 * which opens PhotoActivity only once camera permission is held.
 */
package club.weldebex.presentation.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import club.weldebex.R;
import club.weldebex.presentation.presenters.ProfilePresenter;
import club.weldebex.presentation.ui.mvpview.ProfileMvpView;
import club.weldebex.rest.entity.BindingsCardsEntity;
import club.weldebex.rest.entity.UserInfoEntry2;
import club.weldebex.settings.ApplicationSettings;
import club.weldebex.ui.EmailDialog;
import club.weldebex.ui.activities.AddFundsActivity;
import club.weldebex.ui.activities.PhotoActivity;
import club.weldebex.ui.adapters.CardsAdapter;
import club.weldebex.utils.DateUtils;
import club.weldebex.utils.UserEmailPhoneFetcher;

import com.hannesdorfmann.mosby3.mvp.MvpActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class ProfileActivity extends MvpActivity<ProfileMvpView, ProfilePresenter> implements ProfileMvpView, CardsAdapter.ClickListener {
    private static final Logger log = LoggerFactory.getLogger(ProfileActivity.class);

    /**
     * Request code used when PhotoActivity is launched from makeFinalPhoto.
     */
    private static final int PHOTO_ACTIVITY_CODE = 104;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.firstName)
    TextView firstName;
    @BindView(R.id.secondName)
    TextView secondName;
    @BindView(R.id.middleName)
    TextView middleName;
    @BindView(R.id.phone)
    TextView phone;
    @BindView(R.id.email)
    TextView email;
    @BindView(R.id.license)
    TextView license;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.imageAddCard)
    ImageView imageAddCard;
    @BindView(R.id.imageEditPhone)
    ImageView imageEditPhone;
    @BindView(R.id.imageEditEmail)
    ImageView imageEditEmail;
    @BindView(R.id.buttonPhoto)
    Button buttonPhoto;

    /**
     * Starts with a null list and is filled by updateListCard.
     */
    CardsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Must follow setContentView, because binding searches the decor view for each annotated
        // id and fails if one is missing.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.menu_profile));
        }
        toolbar.setNavigationIcon(R.drawable.back_arrow);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(
                recyclerView.getContext(),
                DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // This activity is passed as the adapter's ClickListener, so card deletions come back to
        // onClickDelete.
        adapter = new CardsAdapter(null, this);
        recyclerView.setAdapter(adapter);

        imageAddCard.setOnClickListener(view -> onClickAdd());
        imageEditPhone.setOnClickListener(view -> onClickEditPhone());
        imageEditEmail.setOnClickListener(view -> onClickEditEmail());
        buttonPhoto.setOnClickListener(view -> makePhoto());

        // User info is requested after a 200 ms delay on the main thread. onResume runs before
        // this fires, so on first open the card request is issued first.
        new Handler(Looper.getMainLooper()).postDelayed(() -> requestData(), 200);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, for example after AddFundsActivity, so the card
        // list is refreshed each time.
        presenter.getListCard();
    }

    private void requestData() {
        presenter.requestUserInfo();
    }

    @Override
    public ProfilePresenter createPresenter() {
        return new ProfilePresenter();
    }

    @Override
    public void onUserInfoSuccess(UserInfoEntry2 userInfo) {
        firstName.setText(userInfo.getFirstName());
        secondName.setText(userInfo.getSecondName());
        middleName.setText(userInfo.getMiddleName());
        email.setText(userInfo.getEmail());
        // The phone comes from local settings, not from userInfo.
        phone.setText(ApplicationSettings.getPhone(this));
        // Builds the licence line from the licence number, the literal " до " and the date
        // formatted by DateUtils.licenseTime.
        String licenceDate = userInfo.getDriverLicense() + " до " + DateUtils.licenseTime(userInfo.getValidUntil());
        license.setText(licenceDate);
    }

    @Override
    public void onUserInfoError(Throwable e) {
        log.error("", e);
    }

    @Override
    public void updateListCard(BindingsCardsEntity entity) {
        log.debug("updateListCard {}", entity);
        // Replaces the adapter's contents with the bindings from the response.
        adapter.setCardEntryList(entity.getBindings());
    }

    @Override
    public void errorListCard(Throwable e) {
        log.error("", e);
    }

    @Override
    public void onClickDelete(String cardId) {
        log.debug("onClickDelete TODO: {}", cardId);
        presenter.deleteCard(cardId);
    }

    @Override
    public void onAlarmLastCard() {
        // A NullPointerException while building or showing the dialog is logged instead of
        // crashing the screen.
        try {
            String title = getString(R.string.cant_delete);
            String message = getString(R.string.alarm_last_card);
            AlertDialog.Builder alertDlg = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
            alertDlg.setTitle(title);
            alertDlg.setMessage(message);
            alertDlg.setCancelable(true);
            // The only button closes the dialog; nothing else happens.
            alertDlg.setPositiveButton("ОК", (dialog, which) -> dialog.cancel());
            alertDlg.create().show();
        } catch (NullPointerException ex) {
            log.error("", ex);
        }
    }

    private void onClickAdd() {
        log.debug("onClickAdd");
        addFunds();
    }

    private void onClickEditPhone() {
        log.debug("onClickEditPhone");
        // The phone is not edited in the app. Instead, a prefilled email to support is opened with
        // the currently shown number in its body.
        sendEmail("Прошу провести замену номера телефона. Cтарый номер:" + phone.getText() + " на новый номер:");
    }

    private void onUpdateEmail(String email1) {
        // The local setting and the on-screen email are updated before the presenter is asked to
        // send the new address.
        ApplicationSettings.setEmail(this, email1);
        email.setText(email1);
        presenter.sendEmail(email1);
    }

    private void onClickEditEmail() {
        log.debug("onClickEditEmail");
        // Prefers the email saved in settings and falls back to UserEmailPhoneFetcher only when
        // none is saved.
        String emailString = ApplicationSettings.getEmail(this);
        if (emailString == null) {
            emailString = UserEmailPhoneFetcher.getEmail(this);
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // The dialog's callback routes the entered address to onUpdateEmail.
        EmailDialog emailDialog = EmailDialog.newInstance(emailString, false, email -> {
            onUpdateEmail(email);
        });
        emailDialog.show(fragmentTransaction, "");
    }

    private void addFunds() {
        Intent intent = new Intent(this, AddFundsActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.show_activity_transaction, R.anim.hide_activity_private_account_open_transaction);
    }

    private void sendEmail(String body) {
        try {
            // ACTION_SENDTO with a mailto URI offers only apps that handle email; any failure to
            // start one is logged.
            Uri uri = Uri.parse("mailto:support@mail.example?subject=Замена номера&body=" + body);
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(uri);
            startActivity(Intent.createChooser(emailIntent, "Send Email"));
        } catch (Exception ex) {
            log.error("", ex);
        }
    }

    private void makePhoto() {
        // Goes through the dispatcher rather than calling makeFinalPhoto directly, so camera
        // permission is checked or requested first.
        ProfileActivityPermissionsDispatcher.makeFinalPhotoWithPermissionCheck(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the dispatcher, which calls makeFinalPhoto only for its own request
        // code when all results are granted.
        ProfileActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @NeedsPermission({Manifest.permission.CAMERA})
    public void makeFinalPhoto() {
        Intent intent = new Intent(this, PhotoActivity.class);
        intent.putExtra("updatePhoto", 1);
        startActivityForResult(intent, PHOTO_ACTIVITY_CODE);
        overridePendingTransition(R.anim.show_activity_transaction, R.anim.hide_activity_private_account_open_transaction);
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is set after super.finish so it applies to this activity's closing
        // transition.
        overridePendingTransition(R.anim.show_activity_private_account_open_transaction, R.anim.hide_activity_private_account);
    }
}
