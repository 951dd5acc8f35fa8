/*
 * Before each test, builds a CCVideoView inside a bare host activity and creates a PlayCore from
 * it in PlayerMode.Both. Its MediaSourceProvider offers no local files and lists videos a and b as
 * children. getLocalPath synchronizes on gate, so a test that holds gate stalls an open on the
 * player's thread at that call. The first test uses this to show opens are refused within 800 ms
 * and while another is under way. The second shows that play taps are tied to prepare and that an
 * early completion is reported as a network error.
 */
package com.tellenix.player;

import android.app.Activity;
import android.widget.TextView;

import com.oblelio.mediaplayer.api.MediaSourceProvider;
import com.oblelio.mediaplayer.config.PlayerMode;
import com.oblelio.mediaplayer.model.VideoInfo2;
import com.oblelio.mediaplayer.play.*;
import com.sytatia.escode.R;
import com.tellenix.bean.VideoInfo;
import com.tellenix.testing.AppTest;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

/** PlayCore's rules, on a player view of its own. */
public class PlayCoreTest extends AppTest {
    /**
     * Held by a test to stall getLocalPath, and with it any open that is in progress.
     */
    Object gate = new Object();
    VideoInfo a = new VideoInfo("v1001a", "规划的概念", "1001", "101", "101"), b = new VideoInfo("v1001b", "规划的内容", "1001", "101", "101");
    ShadowMediaPlayer media;
    Activity host;
    PlayCore core;

    @Before
    public void player() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> media = shadow);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        CCVideoView view = new CCVideoView(host);
        host.setContentView(view);
        // streams only; the gate can hold an open on the player's thread
        core = view.createPlayer(host, PlayerMode.Both, new MediaSourceProvider() {
            public String getLocalPath(VideoInfo2 video) {
                synchronized (gate) {
                    // This always returns null, so every open streams.
                    return null;
                }
            }

            public List<? extends VideoInfo2> getChildren(VideoInfo2 video) {
                // Every video has a and b as children, so the player's list holds exactly those
                // two.
                return Arrays.asList(a, b);
            }

            public void select(VideoInfo2 video) {
            }
        });
    }

    String text(int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    @Test
    public void opensAreDebouncedAndRunOneAtATime() throws Exception {
        synchronized (gate) {
            // Accepted while gate is held, so this open starts and then blocks in getLocalPath.
            assertTrue(core.openVideo(a, true));
            long accepted = System.currentTimeMillis();
            // Refused at once because it comes within 800 ms of the accepted open.
            assertFalse(core.openVideo(b, true));
            // a's open is under way (its title is up) and held at the gate past the 800 ms
            waitFor(() -> text(R.id.ccv_title).equals("规划的概念") && System.currentTimeMillis() > accepted + 850);
            // Past the 800 ms, an open still in progress is reported with this busy toast, and any
            // new open is refused.
            assertEquals("正在处理...", text(R.id.ccv_toast));
            assertFalse(core.openVideo(b, true));
        }
        // Leaving the synchronized block releases gate, so the open of a completes and plays.
        waitFor(() -> a.equals(core.getCurrentVideo()) && media.isReallyPlaying());
        // Retried until accepted, since the call returns false whenever the player refuses.
        waitFor(() -> core.openVideo(b, true));
        waitFor(() -> b.equals(core.getCurrentVideo()) && media.isReallyPlaying());
    }

    @Test
    public void actionsWaitForPrepareAndEarlyCompletionIsAnError() throws Exception {
        // Every source reports a 600000 ms duration and a 5000 ms preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 5000));
        core.openVideo(a, false);
        waitFor(() -> a.equals(core.getCurrentVideo()));
        host.findViewById(R.id.ccv_play).performClick();
        // Six seconds pass the 5000 ms delay: the player is prepared, yet the tap made before
        // prepare did not start it.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertTrue(media.isPrepared());
        assertFalse(media.isReallyPlaying());
        host.findViewById(R.id.ccv_play).performClick();
        assertTrue(media.isReallyPlaying());

        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // Completion after about ten seconds of a 600000 ms video counts as early, so PlayCore
        // shows the network message instead of finishing.
        media.invokeCompletionListener();
        ShadowLooper.idleMainLooper();
        assertEquals("网络不可用，请检查网络后重试", text(R.id.ccv_message));
    }
}
