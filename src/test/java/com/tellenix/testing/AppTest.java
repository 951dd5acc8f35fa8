/*
 * Prepares every test the same way. One server is shared by the whole JVM. Each test gets a fresh
 * Application context with Wi-Fi up and mobile down, and media sources of a fixed length.
 * Background answers reach the test only when the main looper is idled, which waitFor, click and
 * the after-test drain do explicitly.
 */
package com.tellenix.testing;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.tellenix.util.DataRequester;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.concurrent.Callable;

import server.LearnhubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the stand-in server runs in-process (learnhub.server points at it), the device is on
 * Wi-Fi, and Robolectric's media player knows every data source as a 10-minute video.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Context context;

    @BeforeClass
    public static void startServer() throws IOException {
        // Only the first test class starts a server. Later classes find the property set and reuse
        // it, so its play records and login devices carry over. A property set from outside skips
        // the start entirely.
        if (System.getProperty("learnhub.server") == null) {
            // Port 0 lets the system choose a free port.
            System.setProperty("learnhub.server", "http://127.0.0.1:" + LearnhubServer.start(0).getAddress().getPort());
        }
    }

    @Before
    public void setUpDevice() {
        context = RuntimeEnvironment.getApplication();
        network(true, false);
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(600000, 0);
            }
        });
    }

    /** Lets the requests the test started answer on the main looper here, not in the next test's set-up. */
    @After
    public void settleRequests() throws Exception {
        okhttp3.Dispatcher dispatcher = DataRequester.getInstance().getClient().dispatcher();
        long end = System.currentTimeMillis() + 5000;
        // Ends once five checks in a row, 20 ms apart, see no running OkHttp call, or after five
        // seconds. A running call resets the count to 0.
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            // Runs the callbacks that finished calls posted, so they land in this test.
            ShadowLooper.idleMainLooper();
            quiet = dispatcher.runningCallsCount() == 0 ? quiet + 1 : 0;
        }
    }

    /**
     * Sets the Wi-Fi and mobile networks up or down; the active one is Wi-Fi before mobile. Both stay known when down,
     * as on a phone (a null active network empties Robolectric's list, so it is set first).
     */
    protected void network(boolean wifi, boolean mobile) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = info(ConnectivityManager.TYPE_WIFI, wifi);
        NetworkInfo mobileInfo = info(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setActiveNetworkInfo(wifi ? wifiInfo : mobile ? mobileInfo : null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileInfo);
    }

    private static NetworkInfo info(int type, boolean up) {
        // Subtype 0 and available true in both cases; only the two states follow the up flag.
        return ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /** The text of the TextView with that id under root. */
    protected static String text(View root, int id) {
        // Throws if no view has that id under root, or if the view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A click, then the main looper runs: Butterknife's click debounce comes back on through a post. */
    protected static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds (background work and the server answer meanwhile). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after ten seconds with an AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Idling runs what background threads have posted, and the sleep gives them time to
            // post more.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One last idle, so anything posted together with the state the condition saw has run
        // before the test asserts.
        ShadowLooper.idleMainLooper();
    }
}
