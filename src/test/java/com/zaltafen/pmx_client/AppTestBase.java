package com.zaltafen.pmx_client;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zaltafen.pmx_client.activities.MainActivity;
import com.zaltafen.pmx_client.activities.SplashScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import server.StandInServer;

/**
 * Runs the stand-in server on the port of branding's base_url and lets tests wait for the app's background work.
 */
public abstract class AppTestBase {

    protected StandInServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = new StandInServer(8080);
        mServer.start();
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /** Idles the main looper until the condition gives a non-null, non-false value. */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        // Polls every 20 ms for up to 20 s. Each round first runs the main looper's pending work,
        // so callbacks posted there can fire before the check.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = condition.call();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
        }
        // fail throws, so this return is never reached; it only satisfies the method's type.
        fail("timed out");
        return null;
    }

    public static Intent waitForStartedActivity() throws Exception {
        return waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Starts the app as the launcher does, through the splash screen, and returns the MainActivity it opens. */
    protected MainActivity startApp() throws Exception {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        System.out.println("Screen: SplashScreenActivity");
        // The splash only records the MainActivity it starts; that intent is used to build the
        // activity here.
        Intent intent = waitForStartedActivity();
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        System.out.println("Screen: " + mainActivity.getClass().getSimpleName());
        return mainActivity;
    }
}
