/*
 * Checks the app's first and second start, each through the splash screen, against the server
 * AppTestBase runs on port 8080. After the splash finishes its background work, the tests read
 * what the server recorded: accounts, pings and push tokens. waitFor drives that work by idling
 * the main looper. One test makes the server refuse accounts and checks that the splash still
 * opens MainActivity once it is paused and resumed.
 */
package com.zaltafen.pmx_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.zaltafen.pmx_client.activities.MainActivity;
import com.zaltafen.pmx_client.activities.SplashScreenActivity;
import com.zaltafen.pmx_client.utils.PreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestBase {

    @Test
    public void splashSetsUpTheAccountAndMainListsTheCovers() throws Exception {
        MainActivity mainActivity = startApp();
        ListView covers = (ListView) mainActivity.findViewById(R.id.activity_main_covers_list);
        // The list fills asynchronously, so the test waits until both covers from the server have
        // arrived before it reads them.
        waitFor(() -> covers.getAdapter().getCount() == 2);
        for (int i = 0; i < covers.getAdapter().getCount(); i++) {
            System.out.println("Cover: " + covers.getAdapter().getItem(i));
        }
        assertEquals(1, mServer.getAccounts().size());
        assertEquals(1, mServer.getPings().size());
        assertEquals(1, mServer.getPushTokens().size());
        // The push token kept in preferences must be the very string the server received.
        assertEquals(PreferencesHelper.getGcmRegistrationId(), mServer.getPushTokens().get(0));
    }

    @Test
    public void refusedAccountStillLeavesTheSplash() throws Exception {
        mServer.setRefusingAccounts(true);
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Without an account there is no profile to send the push token to: the splash goes on at its next resume.
        waitFor(() -> ReflectionHelpers.getField(splash.get(), "mDidGCMRegistrationFail"));
        splash.pause().resume();
        assertEquals(MainActivity.class.getName(), waitForStartedActivity().getComponent().getClassName());
        assertTrue(mServer.getAccounts().isEmpty());
        assertTrue(mServer.getPings().isEmpty());
    }

    @Test
    public void secondStartKeepsTheAccountAndPushRegistration() throws Exception {
        startApp();
        String token = PreferencesHelper.getAuthToken();
        // A second start through the splash must reuse the stored auth token instead of creating
        // an account. Only the ping is sent again, so pings reach 2 while accounts and push tokens
        // stay at 1.
        startApp();
        assertEquals(token, PreferencesHelper.getAuthToken());
        assertEquals(token, mServer.getAccounts().keySet().iterator().next());
        assertEquals(1, mServer.getAccounts().size());
        assertEquals(2, mServer.getPings().size());
        assertEquals(1, mServer.getPushTokens().size());
    }
}
