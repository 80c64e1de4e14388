/*
 * Decides at launch whether this installed build may run. onCreate reads the installed versionCode
 * and compares it with the version that ApplicationSettings records as not supporting the server.
 * The build is blocked only when the server is marked unsupported and those two values match; the
 * error shown then has buttons that open the store listing. Otherwise launchSplash checks the
 * account state. While it waits for a phone, the hider view is animated and onAnimationEnd starts
 * WeldebexMainActivity; in any other state the main activity starts at once. Both launch paths
 * finish the splash so it leaves the back stack.
 */
package club.weldebex.ui.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;

import club.weldebex.R;
import club.weldebex.settings.AccountInfoHandler;
import club.weldebex.settings.ApplicationSettings;
import club.weldebex.ui.displays.IErrorsDisplay;
import club.weldebex.ui.displays.impl.ActivityErrorsDisplay;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry screen. It either blocks an unsupported installed version or plays the hide animation and
 * hands over to WeldebexMainActivity.
 */
public class SplashActivity extends AppCompatActivity implements Animation.AnimationListener, IErrorsDisplay.OnErrorsDisplayActionListener {

    private static final Logger log = LoggerFactory.getLogger(SplashActivity.class);

    /**
     * Covering view assigned in launchSplash; onAnimationEnd reads it, so it must be set before
     * the animation listener is attached.
     */
    private View hider;
    private IErrorsDisplay errorsDisplay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The activity is the first listener; the blocked path below replaces it.
        errorsDisplay = new ActivityErrorsDisplay(this);
        errorsDisplay.setOnErrorsDisplayActionListener(this);

        // Stays null if there is no package manager or the lookup throws; the version check is
        // then skipped and the app launches normally.
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = getPackageManager();
            if (packageManager != null){
                packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            log.error("", e);
        }
        // The installed version is blocked when the server no longer supports it
        if (packageInfo != null && !ApplicationSettings.isApplicationSupportCurrentServerVersion(this) && ApplicationSettings.getApplicationVersionThatNotSupportedCurrentServerVersion(this) == packageInfo.versionCode) {
            errorsDisplay.show(0
                    , "Внимание"
                    , "Ваша версия приложения не поддерживается");
            // Replacing the listener sends both buttons to the store instead of to launchSplash,
            // so neither continues to the main activity; each handler clears the listener before
            // redirecting.
            errorsDisplay.setOnErrorsDisplayActionListener(new IErrorsDisplay.OnErrorsDisplayActionListener() {
                @Override
                public void onErrorConfirmed(int errorCode) {
                    errorsDisplay.setOnErrorsDisplayActionListener(null);
                    redirectToGooglePlay();
                }

                @Override
                public void onSubButtonClicked(int errorCode) {
                    errorsDisplay.setOnErrorsDisplayActionListener(null);
                    redirectToGooglePlay();
                }
            });
        } else {
            launchSplash();
        }
    }

    @Override
    public void onErrorConfirmed(int errorCode) {
        launchSplash();
    }

    @Override
    public void onSubButtonClicked(int errorCode) {
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        hider.setVisibility(View.GONE);
        launchActivity();
        finish();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    private void launchActivity() {
        Intent intent = new Intent(this, WeldebexMainActivity.class);
        startActivity(intent);
    }

    private void launchSplash() {
        // Looked up here because only the launch path uses it.
        hider = findViewById(R.id.splash_activity_view_hider);

        Animation hideHider = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.hide_hider);
        // Only ACCOUNT_STATE_WAITING_PHONE plays the hide animation; every other state skips it
        // and hands over immediately.
        final int accountState = AccountInfoHandler.getAccountState(this);
        if (accountState == AccountInfoHandler.ACCOUNT_STATE_WAITING_PHONE) {
            hideHider.setAnimationListener(this);
            hider.startAnimation(hideHider);
        } else {
            launchActivity();
            finish();
        }
    }

    private void redirectToGooglePlay(){
        String appPackageName = getPackageName();
        // The market URI opens the store listing for this package; the splash is not finished, so
        // it stays behind that screen.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
    }
}
