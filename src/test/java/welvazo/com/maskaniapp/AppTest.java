package welvazo.com.maskaniapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.welvazo.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServers;

/** Starts the stand-in servers and MainActivity as the host does, and waits on the app's background work. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String USER = "ahmed.ali", PASSWORD = "Maskani@2024";
    /** Applicants of stubs/stubserver/data.json: no parcel yet, a reserved parcel that may change, rejected. */
    protected static final String NO_PARCEL = "2023000101", RESERVED = "2023000102", REJECTED = "2023000103";

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServers() {
        StubServers.start();
        StubServers.reset();
    }

    /** Launches MainActivity and waits for the login tabs. */
    protected MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> fragment("InitHome") != null && fragment("InitHome").getView() != null);
        return activity;
    }

    /** Runs the main looper until the condition holds, letting background tasks finish. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Waits until the fragment with this tag shows its view, and returns that view. */
    protected View screen(String tag) {
        waitFor(() -> fragment(tag) != null && fragment(tag).isResumed() && fragment(tag).getView() != null);
        return fragment(tag).getView();
    }

    /** Clicks a shown view, after the screens' 3000 ms double-click guard has passed. */
    protected void click(View root, int id) {
        View v = root.findViewById(id);
        assertTrue("view not shown: " + activity.getResources().getResourceEntryName(id), v != null && v.isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the app, logs in on the MyID page of the login tabs and returns the home screen. */
    protected View loginMyId(String user, String password) {
        launch();
        return loginMyIdOnTabs(user, password);
    }

    /** Logs in on the MyID page of the login tabs shown now and returns the home screen. */
    protected View loginMyIdOnTabs(String user, String password) {
        ((ViewPager) fragment("InitHome").getView().findViewById(R.id.viewPager)).setCurrentItem(0);
        waitFor(() -> activity.findViewById(R.id.editUserName) != null);
        View page = (View) activity.findViewById(R.id.myIDForm);
        type(page, R.id.editUserName, user);
        type(page, R.id.editPassword, password);
        click(page, R.id.btnLoginMyID);
        return screen("home");
    }

    /** Types a request number on the home screen and sends it. */
    protected void submitRequest(String requestNo) {
        View home = screen("home");
        type(home, R.id.reqNumb, requestNo);
        click(home, R.id.submit);
    }

    /** From the start through MyID login, the request number, user details and conditions to the map. */
    protected View openMap(String requestNo) {
        loginMyId(USER, PASSWORD);
        submitRequest(requestNo);
        click(screen("userdetails"), R.id.btnNext);
        click(screen("condition"), R.id.agree);
        View map = screen("gisutil");
        waitFor(() -> ((GISUtilFragemnt) fragment("gisutil")).ParcelsList != null);
        return map;
    }

    /** Once the available parcels are drawn, taps the map view (press, then release at the same pixel) over the map point x, y. */
    protected void tapMap(View map, double x, double y) {
        MapView view = map.findViewById(R.id.mapView);
        waitFor(() -> view.getGraphicsOverlays().stream().anyMatch(o -> o.getGraphics().stream().anyMatch(g -> g.getAttributes().containsKey("PARCEL_ID"))));
        Point a = view.screenToLocation(new android.graphics.Point(0, 0));
        Point b = view.screenToLocation(new android.graphics.Point(100, 100));
        float sx = (float) ((x - a.getX()) * 100 / (b.getX() - a.getX()));
        float sy = (float) ((y - a.getY()) * 100 / (b.getY() - a.getY()));
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, sx, sy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, sx, sy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Text of the latest custom_toast toast, or null. */
    protected String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return null;
        }
        return ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }

    /** Waits for a shown dialog, not a progress dialog, and returns the text of its message. */
    protected String dialogMessage() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }
}
