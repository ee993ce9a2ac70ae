/*
 * Drives MainActivity under Robolectric from launch through MyID and UAE PASS login, the
 * request-number lookup, the home toolbar menu, the user-details form and the conditions screen.
 * Each outcome is checked against the stub servers' data.json. Tests change static switches on
 * StubServers (probeStatus, serviceFails, expireSessions) before launching or acting. Expected
 * texts are read back through data(), data(key) and applicant(), which reparse the JSON resource
 * on every call. Screens are found by fragment tag, and asynchronous results are polled with
 * waitFor instead of fixed sleeps.
 */
package welvazo.com.maskaniapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.welvazo.R;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServers;

/** Start, MyID and UAE PASS login, request number, home menu, user details, conditions. */
public class LoginAndHomeTest extends AppTest {

    /**
     * Scheme that callback() puts in front of the host and query, so that the intent carries a
     * link of the shape the UAE PASS redirect produces.
     */
    private static final String UAE_PASS_SCHEME = "مسكني";

    /**
     * The first launch must reach the login tabs with no toast and no open dialog. A failing
     * connectivity probe stops at the connection dialog instead. A failing service call ends in
     * the generic error toast.
     */
    @Test
    public void startShowsLoginTabsOrItsErrors() {
        launch();
        // The InitHome fragment's view must sit directly in the R.id.fragmentView container.
        assertEquals(R.id.fragmentView, ((View) fragment("InitHome").getView().getParent()).getId());
        waitFor(() -> !MainActivity.progressBar.isShowing());
        assertTrue(activity.findViewById(R.id.btnLoginUAEPass).isShown());
        assertNull(toastText());
        // Passes if no dialog was ever shown or the latest one has closed. A dialog still showing
        // would mean the start reported a problem.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        // A 503 from the probe makes launch stop at the connection dialog, before any login tab.
        StubServers.probeStatus = 503;
        launch();
        assertEquals(activity.getString(R.string.checkInternetConnection), dialogMessage());

        // The probe succeeds again but the service call fails. The error is then a toast that can
        // appear after launch() returns, which is why the test waits for it.
        StubServers.probeStatus = 200;
        StubServers.serviceFails = true;
        launch();
        waitFor(() -> toastText() != null);
        assertEquals(activity.getString(R.string.errormsg), toastText());
    }

    @Test
    public void myIdLoginSendsRequestNumberToUserDetails() throws Exception {
        // The static limit can persist from an earlier test in the same JVM. Clearing it makes the
        // length asserted below come from the loaded params.
        MainActivity.requestNumberMaxDigits = null;
        View home = loginMyId(USER, PASSWORD);
        TextView reqNumb = home.findViewById(R.id.reqNumb);
        assertTrue(reqNumb.isEnabled());
        // Twenty digits are typed, and the field must cut them to the params'
        // requestNumberMaxDigits. For example, a value of "10" leaves ten characters.
        reqNumb.setText("12345678901234567890");
        assertEquals(Integer.parseInt(data("params").getString("requestNumberMaxDigits")), reqNumb.length());

        submitRequest(NO_PARCEL);
        View details = screen("userdetails");
        JSONObject a = applicant(NO_PARCEL);
        // MOBILE_NO holds the area code and the number joined by a dash. The details screen splits
        // them into two fields.
        String eid = a.getString("EMIRATES_ID"), mobile[] = a.getString("MOBILE_NO").split("-");
        assertEquals(a.getString("NAME_A"), text(details, R.id.userName));
        // The 15-digit EID is shown in groups of 3, 4, 7 and the rest. For example,
        // 784199076543219 becomes 784-1990-7654321-9.
        assertEquals(eid.substring(0, 3) + "-" + eid.substring(3, 7) + "-" + eid.substring(7, 14) + "-" + eid.substring(14),
                text(details, R.id.eid));
        assertEquals(mobile[0], text(details, R.id.areaCode));
        assertEquals(mobile[1], text(details, R.id.mobileNo));
    }

    /**
     * The wrong password is only judged when the request is submitted. The service's loginFailed
     * text is expected as a toast, and the details screen must not open.
     */
    @Test
    public void myIdWrongPasswordIsRefused() throws Exception {
        loginMyId(USER, PASSWORD + "x");
        submitRequest(NO_PARCEL);
        waitFor(() -> toastText() != null);
        assertEquals(data("messages").getString("loginFailed"), toastText());
        assertNull(fragment("userdetails"));
    }

    @Test
    public void uaePassCallbackLogsIn() throws Exception {
        launch();
        JSONObject params = data("params");
        clickUaePass();
        // Pressing the button hands over to an outside app with an ACTION_VIEW authorization link.
        // The link's client_id and redirect_uri must equal the service params.
        Intent handOver = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, handOver.getAction());
        assertEquals(params.getString("BELMETRA_client_id"), handOver.getData().getQueryParameter("client_id"));
        assertEquals(params.getString("BELMETRA_redirect_uri"), handOver.getData().getQueryParameter("redirect_uri"));

        // A failure callback shows the authentication-failed text from params and keeps the user
        // off the home screen.
        callback("failure?error=cancelled");
        assertEquals(params.getString("BelmeTra_authenticationfailed"), toastText());
        assertNull(fragment("home"));

        clickUaePass();
        // A success callback carries the first UAE PASS user's token as the code, and that login
        // then allows the normal request flow.
        callback("success?code=" + data().getJSONArray("uaePassUsers").getJSONObject(0).getString("token"));
        submitRequest(NO_PARCEL);
        assertEquals(applicant(NO_PARCEL).getString("NAME_A"), text(screen("userdetails"), R.id.userName));
    }

    @Test
    public void requestNumberAnswers() throws Exception {
        loginMyId(USER, PASSWORD);
        // An empty number is refused with the app's own enterReqNumber string.
        submitRequest("");
        assertEquals(activity.getString(R.string.enterReqNumber), toastText());

        String unknown = data("messages").getString("unknownRequest"), rejected = applicant(REJECTED).getString("REJECTED_MSG");
        // A number absent from applicants gets the unknownRequest message. Waiting for that exact
        // text keeps the previous toast from matching.
        submitRequest("2099999999");
        waitFor(() -> unknown.equals(toastText()));

        // A rejected request shows that applicant's own REJECTED_MSG, not a generic message.
        submitRequest(REJECTED);
        waitFor(() -> rejected.equals(toastText()));

        // A reserved request opens the parcel screen, and its REFERENCE_NO argument carries the
        // number.
        submitRequest(RESERVED);
        screen("parcel");
        assertEquals(RESERVED, fragment("parcel").getArguments().getString("REFERENCE_NO"));
    }

    @Test
    public void expiredSessionGoesBackToLogin() throws Exception {
        loginMyId(USER, PASSWORD);
        // Sessions expire on the stub after login, so the next request with the held token is
        // answered with the sessionExpired message.
        StubServers.expireSessions();
        submitRequest(NO_PARCEL);
        assertEquals(data("messages").getString("sessionExpired"), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing OK must remove home and bring back a resumed InitHome before the second login
        // can run.
        waitFor(() -> fragment("home") == null && fragment("InitHome") != null && fragment("InitHome").isResumed());
        loginMyIdOnTabs(USER, PASSWORD);
        submitRequest(NO_PARCEL);
        screen("userdetails");
    }

    @Test
    public void homeMenuOpensPagesLetterAndLogsOut() throws Exception {
        View home = loginMyId(USER, PASSWORD);
        JSONObject params = data("params");
        Toolbar toolbar = home.findViewById(R.id.toolbarHome);
        // The three arrays are parallel. Menu item pages[i] opens the WebView fragment tagged
        // tags[i], which must load the params URL named urls[i].
        int[] pages = {R.id.contact, R.id.about_maskani, R.id.about, R.id.disclaimer, R.id.policy};
        String[] tags = {"ContactusFragment", "AboutMaskaniFragment", "AboutusFragment", "DisclaimerFragment", "PolicyFragment"};
        String[] urls = {"contactusURL", "aboutMaskaniURL", "aboutusURL", "disclaimerURL", "privacyURL"};
        for (int i = 0; i < pages.length; i++) {
            toolbar.getMenu().performIdentifierAction(pages[i], 0);
            WebView page = screen(tags[i]).findViewById(R.id.webview);
            assertEquals(params.getString(urls[i]), shadowOf(page).getLastLoadedUrl());
        }
        // Help and FAQ leave the app with ACTION_QUICK_VIEW. Only the scheme-specific part is
        // compared, so the intent's scheme may differ from the param's.
        int[] docs = {R.id.help, R.id.faq};
        String[] links = {"helpURL", "faqURL"};
        for (int i = 0; i < docs.length; i++) {
            toolbar.getMenu().performIdentifierAction(docs[i], 0);
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_QUICK_VIEW, view.getAction());
            assertEquals(Uri.parse(params.getString(links[i])).getSchemeSpecificPart(), view.getData().getSchemeSpecificPart());
        }
        // The information item opens a fragment tagged "Dialog Fragment". Logout must then bring
        // back a resumed InitHome with home removed.
        click(home, R.id.information);
        screen("Dialog Fragment");
        click(home, R.id.logout);
        waitFor(() -> fragment("home") == null && fragment("InitHome") != null && fragment("InitHome").isResumed());
    }

    @Test
    public void userDetailsAreSentBeforeConditions() throws Exception {
        loginMyId(USER, PASSWORD);
        submitRequest(NO_PARCEL);
        View details = screen("userdetails");
        // A one-digit area code is invalid. Next must then only show the local validation toast.
        type(details, R.id.areaCode, "5");
        // The latest dialog is kept so the test can prove no new progress dialog appeared, meaning
        // no request was sent.
        Dialog lastRequest = ShadowDialog.getLatestDialog();
        click(details, R.id.btnNext);
        // Both validation strings appear in one toast, joined by the Arabic connective in the
        // literal.
        assertEquals(activity.getString(R.string.pleaseenterareacode) + " أو " + activity.getString(R.string.entervalidmobileno), toastText());
        assertSame("a request was sent", lastRequest, ShadowDialog.getLatestDialog());

        // Backspace removes a dash too, and a shortened EID is sent as typed and answered by the service.
        EditText eid = details.findViewById(R.id.eid);
        type(details, R.id.eid, "784-1990-7654321-9");
        type(details, R.id.areaCode, "55");
        type(details, R.id.mobileNo, "7654321");
        // Each delete removes one character. The first removes the final 9 and the second removes
        // the dash before it, leaving 784-1990-7654321.
        eid.getText().delete(eid.length() - 1, eid.length());
        eid.getText().delete(eid.length() - 1, eid.length());
        assertEquals("784-1990-7654321", text(details, R.id.eid));
        // Counting toasts before Next lets the wait notice the service's answer even if its text
        // matches an earlier toast.
        int shown = ShadowToast.shownToastCount();
        click(details, R.id.btnNext);
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        // The 14-digit EID passes the screen's checks and goes to the service, which answers with
        // invalidDetails. The conditions screen must not open.
        assertEquals(data("messages").getString("invalidDetails"), toastText());
        assertNull(fragment("condition"));

        // Full valid values are a 15-digit EID, a two-digit area code and a seven-digit number.
        type(details, R.id.eid, "784-1990-7654321-9");
        type(details, R.id.areaCode, "55");
        type(details, R.id.mobileNo, "7654321");
        click(details, R.id.btnNext);
        screen("condition");
        assertCommunities(fragment("condition").getArguments());

        // Declining the conditions and submitting the same request again must show the details
        // with the last typed values still in place.
        click(screen("condition"), R.id.decline);
        submitRequest(NO_PARCEL);
        details = screen("userdetails");
        assertEquals("784-1990-7654321-9", text(details, R.id.eid));
        assertEquals("55", text(details, R.id.areaCode));
        assertEquals("7654321", text(details, R.id.mobileNo));
    }

    @Test
    public void conditionsAcceptOpensMap() throws Exception {
        openMap(NO_PARCEL);
        // After the conditions are accepted, the map fragment gets the same community arguments.
        assertCommunities(fragment("gisutil").getArguments());
    }

    /** The screen's arguments name every community of the servers' data. */
    private void assertCommunities(Bundle args) throws Exception {
        JSONArray communities = data().getJSONArray("communities");
        for (int i = 0; i < communities.length(); i++) {
            assertTrue(args.getString("COMM_NUM").contains(communities.getJSONObject(i).getString("COMM_NUM")));
            assertTrue(args.getString("COMMUNITY_A").contains(communities.getJSONObject(i).getString("COMMUNITY_A")));
        }
    }

    private void clickUaePass() {
        // click() takes a root view and an id, so the button is looked up again under its own root
        // view.
        click(activity.findViewById(R.id.btnLoginUAEPass).getRootView(), R.id.btnLoginUAEPass);
    }

    /** Delivers the UAE PASS callback link to MainActivity as the system does. */
    private void callback(String hostAndQuery) {
        // newIntent delivers the link to the running activity as a new intent. Idling the main
        // looper then runs the work it posts before the test asserts.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(UAE_PASS_SCHEME + "://" + hostAndQuery)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads data.json from the classpath as UTF-8 and parses it again on every call. No copy is
     * kept between calls.
     */
    private static JSONObject data() throws Exception {
        return new JSONObject(new String(StubServers.class.getResourceAsStream("/stubserver/data.json").readAllBytes(),
                StandardCharsets.UTF_8));
    }

    private static JSONObject data(String key) throws Exception {
        return data().getJSONObject(key);
    }

    /**
     * Searches applicants in order by REFERENCE_NO. An unknown number fails the test with an
     * AssertionError naming it, instead of returning null.
     */
    private static JSONObject applicant(String requestNo) throws Exception {
        JSONArray list = data().getJSONArray("applicants");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("REFERENCE_NO").equals(requestNo)) {
                return list.getJSONObject(i);
            }
        }
        throw new AssertionError(requestNo);
    }
}
