package club.weldebex.ui.activities;

import static org.junit.Assert.assertTrue;

import club.weldebex.AndroidHost;
import club.weldebex.R;
import club.weldebex.presentation.ui.fragments.SearchCarFragment;
import club.weldebex.service.WeldebexService;
import club.weldebex.settings.AccountInfoHandler;
import club.weldebex.settings.ApplicationSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void signedUpUserReachesTheMapWithAConnectedService() throws Exception {
        ApplicationSettings.saveAccountID(RuntimeEnvironment.getApplication(), 1000);
        ApplicationSettings.saveAccountKey(RuntimeEnvironment.getApplication(), "DEMOKEY");
        AccountInfoHandler.saveNewAccountState(RuntimeEnvironment.getApplication(), 6);
        WeldebexService service = AndroidHost.start();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        WeldebexMainActivity main = AndroidHost.next(splash);

        assertTrue(AndroidHost.runUntil(() -> main.getSupportFragmentManager()
                .findFragmentById(R.id.weldebex_main_activity_container_fragments) instanceof SearchCarFragment, 5000));
        assertTrue(AndroidHost.runUntil(service::isReady, 20000));
    }
}
