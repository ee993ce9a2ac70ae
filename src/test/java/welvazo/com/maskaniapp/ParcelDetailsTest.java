/*
 * Covers the parcel details screen. It is reached either by request number through parcel() or by
 * blocking a map parcel and pressing Next through blockAndNext(), and both wait until the map
 * picture has loaded. The tests check the shown reservation, confirming with the delivery-address
 * dialog, and cancel and change guarded by an SMS code read from StubServers.lastOtp. They also
 * check reloads on rotation and their failures, the links, the happiness meter, logout and session
 * expiry. Dialog fragments are found by tag through dialog(), and answer() presses an alert's
 * positive button and idles the main looper so follow-up work has run.
 */
package welvazo.com.maskaniapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvazo.R;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServers;

/** The parcel details screen, confirm, delivery address, cancel and change by SMS code, links. */
public class ParcelDetailsTest extends AppTest {

    /** Centroid of parcel 101-001 (available) in stubs/stubserver/data.json. */
    private static final double FREE_X = 498015, FREE_Y = 2786012.5;

    @Test
    public void detailsShowTheReservedParcel() {
        // Values come from the reserved applicant in the stub data. Its status allows cancel and
        // change but no confirm.
        View v = parcel(RESERVED);
        assertEquals("2023000102", text(v, R.id.reqNumb));
        assertEquals("مريم سالم الكعبي", text(v, R.id.a_name));
        assertEquals("784199023456782", text(v, R.id.eid));
        assertEquals("971552345678", text(v, R.id.mobile_no));
        assertEquals("101-002", text(v, R.id.pid_no));
        // The area shows two decimals followed by the unit text.
        assertEquals("750.00 متر مربع", text(v, R.id.p_area));
        assertEquals("حي النخيل", text(v, R.id.p_community));
        assertEquals("تم حجز الأرض", text(v, R.id.p_status));
        assertTrue(v.findViewById(R.id.cancelRequest).isShown() && v.findViewById(R.id.editParcel).isShown());
        assertFalse(v.findViewById(R.id.confirmParcel).isShown());
    }

    @Test
    public void issuedSitePlanHidesCancelAndChange() {
        // For request 2023000104 the screen hides cancel and change and offers the PDF download.
        View v = parcel("2023000104");
        assertFalse(v.findViewById(R.id.cancelRequest).isShown() || v.findViewById(R.id.editParcel).isShown());
        assertTrue(v.findViewById(R.id.downloadPDF).isShown());
    }

    @Test
    public void confirmReservesAndStoresTheDeliveryAddress() {
        // Block followed by Next gives an unconfirmed parcel with a running timer. Confirming
        // stops the timer, hides confirm and sets the reserved status before the address dialog
        // opens.
        View v = blockAndNext(openMap(NO_PARCEL));
        assertTrue(v.findViewById(R.id.textViewTimer).isShown());
        click(v, R.id.confirmParcel);
        View d = addressDialog();
        assertFalse(v.findViewById(R.id.textViewTimer).isShown());
        assertFalse(v.findViewById(R.id.confirmParcel).isShown());
        assertEquals("تم حجز الأرض", text(v, R.id.p_status));
        // The typed email must appear again when the address is edited later, which shows it was
        // stored.
        type(d, R.id.editTextEmail, "ahmed@example.com");
        click(d, R.id.btnSubmitAddress);
        assertEquals(activity.getString(R.string.agreemsgafterconfirm), dialogMessage());
        answer();
        click(v, R.id.editaddressemail);
        TextView email = addressDialog().findViewById(R.id.editTextEmail);
        waitFor(() -> email.getText().toString().equals("ahmed@example.com"));
    }

    @Test
    public void failedReloadGoesBackToTheMap() {
        blockAndNext(openMap(NO_PARCEL));
        StubServers.serviceFails = true;
        // Rotation makes the details reload. With the service failing, the screen closes with the
        // generic error and the map is shown again.
        rotate(Configuration.ORIENTATION_LANDSCAPE);
        waitFor(() -> fragment("parcel") == null);
        assertEquals(MainActivity.genericErrorMessage, toastText());
        assertTrue(screen("gisutil").findViewById(R.id.maplayout).isShown());
    }

    @Test
    public void failedReloadFromHomeGoesBackHome() {
        // As after a start that went from home straight to the details: no map, no countdown.
        MainActivity.countDownTimerForMap = null;
        MainActivity.countDownTimerForReservationScreen = null;
        // Clearing the map layout and both timers leaves no map screen to return to, so the
        // failure must fall back to home.
        GISUtilFragemnt.maplayout = null;
        parcel(RESERVED);
        StubServers.serviceFails = true;
        rotate(Configuration.ORIENTATION_LANDSCAPE);
        waitFor(() -> fragment("parcel") == null);
        assertEquals(MainActivity.genericErrorMessage, toastText());
        screen("home");
        // After the fallback, no progress dialog may be left showing.
        waitFor(this::noWaitDialog);
    }

    @Test
    public void turningTwiceWhileLoadingLeavesNoWaitDialog() {
        View v = parcel(RESERVED);
        // Turning back while the first reload is still running must not leave that reload's
        // progress dialog behind.
        rotate(Configuration.ORIENTATION_LANDSCAPE);
        rotate(Configuration.ORIENTATION_PORTRAIT);
        loaded(v);
        waitFor(this::noWaitDialog);
    }

    @Test
    public void cancelNeedsTheServersCode() {
        View v = parcel(RESERVED);
        View otp = otp(v, R.id.cancelRequest);
        // Picks a code sure to differ from the one sent: 111111 if the sent code is 000000,
        // otherwise 000000.
        enter(otp, StubServers.lastOtp(RESERVED).equals("000000") ? "111111" : "000000");
        assertEquals("رمز التفعيل غير صحيح", toastText());
        // A wrong code only toasts, and the code dialog stays open for another try.
        assertTrue(otp.isShown());
        enter(otp, StubServers.lastOtp(RESERVED));
        assertEquals(activity.getString(R.string.agreemsgforcancel), dialogMessage());
        answer();
        // After cancelling, the same request number leads to the user details instead of the
        // parcel.
        submitRequest(RESERVED);
        screen("userdetails");
    }

    @Test
    public void changeMovesTheReservationAfterAResentCode() {
        View v = parcel(RESERVED);
        View otp = otp(v, R.id.editParcel);
        String first = StubServers.lastOtp(RESERVED);
        View resend = otp.findViewById(R.id.resendOtp);
        assertFalse(resend.isEnabled());
        // Resend stays disabled for resendOTPInterval seconds, a numeric string. Advancing the
        // looper by exactly that amount enables it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(MainActivity.resendOTPInterval)));
        assertTrue(resend.isEnabled());
        click(otp, R.id.resendOtp);
        // Resending must replace the code on the server, and only the newest one is entered.
        assertNotEquals(first, StubServers.lastOtp(RESERVED));
        enter(otp, StubServers.lastOtp(RESERVED));
        // A valid change code returns to the map, where another parcel is blocked and opened with
        // Next.
        View p = blockAndNext(screen("gisutil"));
        String blocked = text(p, R.id.p_status);
        click(p, R.id.confirmParcel);
        View d = addressDialog();
        assertEquals("101-001", text(p, R.id.pid_no));
        // Confirming must move the status away from the blocked text read before.
        assertNotEquals(blocked, text(p, R.id.p_status));
        // The address dialog is prefilled with the reserved applicant's stored email.
        waitFor(() -> text(d, R.id.editTextEmail).equals("mariam.alkaabi@example.com"));
        click(d, R.id.btnSubmitAddress);
        assertEquals(activity.getString(R.string.change_parcel_alertmsg), dialogMessage());
    }

    @Test
    public void linksHappinessMeterAndLogout() throws Exception {
        View v = parcel(RESERVED);
        click(v, R.id.downloadPDF);
        Intent pdf = started();
        assertEquals("android.intent.action.QUICK_VIEW", pdf.getAction());
        // The PDF link is fetched from the stub server, and its first four bytes must be the PDF
        // signature.
        try (InputStream in = new URL(pdf.getDataString()).openStream()) {
            assertEquals("%PDF", new String(in.readNBytes(4)));
        }
        click(v, R.id.what_next);
        Intent next = started();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        // What-next opens a fixed page outside the app with ACTION_VIEW.
        assertEquals("https://www.maskani.ae/pages/what-next", next.getDataString());
        click(v, R.id.happyMeter);
        waitFor(() -> fragment("HappyMeterFragment") != null && fragment("HappyMeterFragment").getView() != null);
        WebView web = fragment("HappyMeterFragment").getView().findViewById(R.id.webview);
        // The happiness meter is a WebView fragment loading MainActivity.happinessMeterURL.
        assertEquals(MainActivity.happinessMeterURL, shadowOf(web).getLastLoadedUrl());
        click(v, R.id.logout);
        screen("InitHome");
    }

    @Test
    public void expiredSessionLeadsBackToTheStart() {
        View otp = otp(parcel(RESERVED), R.id.cancelRequest);
        // Sessions expire after the code dialog is open, so verifying is answered with the expiry
        // message. OK then restarts MainActivity and finishes this one.
        StubServers.expireSessions();
        enter(otp, StubServers.lastOtp(RESERVED));
        assertEquals("انتهت صلاحية الجلسة، يرجى تسجيل الدخول مرة أخرى", dialogMessage());
        answer();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** From the start through MyID login and the request number to the loaded parcel details. */
    private View parcel(String requestNo) {
        loginMyId(USER, PASSWORD);
        submitRequest(requestNo);
        return loaded(screen("parcel"));
    }

    /** Taps the available parcel on the map, presses Next and returns the loaded parcel details. */
    private View blockAndNext(View map) {
        // FREE_X and FREE_Y are the centre of parcel 101-001. The shown area text means the block
        // took hold.
        tapMap(map, FREE_X, FREE_Y);
        waitFor(() -> map.findViewById(R.id.textViewArea).isShown());
        click(map, R.id.btnNextToConfirm);
        return loaded(screen("parcel"));
    }

    private View loaded(View v) {
        // The details count as loaded once imageMap has a drawable, that is, once the map picture
        // has arrived.
        waitFor(() -> ((ImageView) v.findViewById(R.id.imageMap)).getDrawable() != null);
        return v;
    }

    /** Turns the device; the activity handles the change itself, so the details reload the map picture. */
    private void rotate(int orientation) {
        // Copying the current configuration keeps every other field, so only the orientation
        // differs.
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = orientation;
        controller.configurationChange(turned);
    }

    private boolean noWaitDialog() {
        // Only ProgressDialogs count as wait dialogs, so alerts may still be showing.
        return ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    private Intent started() {
        // peek waits without consuming the intent. get then takes it off the queue so a later call
        // sees the next one.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Presses the positive button of the shown alert. */
    private void answer() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the button press posted before the caller reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses cancel or change, answers yes and returns the code dialog's view. */
    private View otp(View v, int button) {
        click(v, button);
        answer();
        return dialog("SendOtpFragment");
    }

    private void enter(View otp, String code) {
        // Types the code into edit_otp and presses verify. Any answer is left for the caller to
        // check.
        type(otp, R.id.edit_otp, code);
        click(otp, R.id.verfiyOtp);
    }

    private View dialog(String tag) {
        waitFor(() -> fragment(tag) != null && fragment(tag).getView() != null);
        return fragment(tag).getView();
    }

    /** The delivery address dialog, once its centres are listed. */
    private View addressDialog() {
        View d = dialog("sitePlanAddressDetails");
        ListView list = d.findViewById(R.id.deliveryCenterList);
        // An empty or unset centre list would leave the dialog not yet usable, so the wait needs
        // at least one entry.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return d;
    }
}
