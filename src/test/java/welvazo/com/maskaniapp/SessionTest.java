/*
 * Robolectric tests of MainActivity's session handling: the idle and background timeouts, back
 * navigation after a session expiry and from parcel details, and which UAE PASS callback links
 * complete a sign-in. The tests drive the activity through AppTest's helpers and steer the stub
 * servers through StubServers. Simulated time moves only through idle, which advances the main
 * looper's clock, while the background test also sleeps in real time.
 */
package welvazo.com.maskaniapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.welvazo.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServers;

public class SessionTest extends AppTest {

    /** Back-button flags as a fresh process has them (earlier tests in this JVM may leave them set). */
    @Before
    public void freshFlags() {
        MainActivity.backToLogin = MainActivity.backToGISUtil = MainActivity.blnTimerCallForBlockParcels = false;
    }

    @Test
    public void idleTimeOutRestartsTheAppAfterTheLastTouch() {
        loginMyId(USER, PASSWORD);
        touch();
        idle(MainActivity.appidletime - 1000);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The two waits add up to one second past the limit after the touch; the first, one second
        // short, must not have started anything.
        idle(2000);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing() && removed("home"));
    }

    @Test
    public void idleTimeOutWithoutNetworkDoesNothing() {
        launch();
        StubServers.probeStatus = 503;
        // With the probe answering 503, passing the limit by one second must neither start an
        // activity nor finish this one.
        idle(MainActivity.appidletime + 1000);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backgroundTimeOutShowsLoginTabsOnReturn() throws Exception {
        loginMyId(USER, PASSWORD);
        Fragment tabs = fragment("InitHome");
        MainActivity.appidletime = 300;
        controller.pause().resume();
        // These 400 ms pass while the activity is resumed, so going over the limit in the
        // foreground alone must leave home shown.
        Thread.sleep(400);
        controller.pause().resume();
        assertTrue(screen("home").isShown());
        controller.pause();
        // Only a timeout while paused sets logout_session; after the return, home must give way to
        // a new login-tabs fragment, not the one captured after login.
        waitFor(() -> activity.logout_session);
        controller.resume();
        waitFor(() -> removed("home"));
        assertTrue(fragment("InitHome") != tabs && screen("InitHome").isShown());
    }

    @Test
    public void backFromUserDetailsAfterAnExpiryAndANewLoginGoesHome() {
        loginMyId(USER, PASSWORD);
        submitRequest(NO_PARCEL);
        View details = screen("userdetails");
        // From here the stub server treats the session as expired, so the Next click brings up a
        // dialog whose positive button finishes this activity.
        StubServers.expireSessions();
        click(details, R.id.btnNext);
        dialogMessage();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
        loginMyId(USER, PASSWORD); // in the restarted app, after the expiry
        submitRequest(NO_PARCEL);
        screen("userdetails");
        activity.onBackPressed();
        assertTrue(screen("home").isShown() && removed("userdetails"));
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exitApplication), dialogMessage());
    }

    @Test
    public void backFromParcelDetailsReturnsToTheMap() {
        View map = openMap(NO_PARCEL);
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exitApplication), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        tapMap(map, 498015, 2786012);
        waitFor(() -> map.findViewById(R.id.textViewArea).isShown());
        click(map, R.id.btnNextToConfirm);
        screen("parcel");
        // The parcel screen hides GISUtilFragemnt's static map layout; back must show it again
        // with the gisutil fragment resumed.
        assertFalse(GISUtilFragemnt.maplayout.isShown());
        activity.onBackPressed();
        waitFor(() -> removed("parcel"));
        assertTrue(GISUtilFragemnt.maplayout.isShown() && fragment("gisutil").isResumed());
    }

    @Test
    public void uaePassCallbackOnlyWithTheAppScheme() {
        launch();
        click(activity.getWindow().getDecorView(), R.id.btnLoginUAEPass);
        // Neither an intent without data nor an https link may complete the sign-in, so home is
        // still absent after the looper runs.
        controller.newIntent(new Intent());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://success?code=uaepass-7f3a9c21")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(removed("home"));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("مسكني://success?code=uaepass-7f3a9c21&state=s")));
        assertTrue(screen("home").isShown());
    }

    private boolean removed(String tag) {
        return fragment(tag) == null || !fragment(tag).isAdded();
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void touch() {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }
}
