/*
 * Exercises the map screen reached through login, the request number, the details and the
 * conditions. It checks drawn parcel graphics, the north arrow and qibla views that follow
 * rotation, the imagery and topographic sublayers, blocking with its countdown, refresh, unblock
 * and logout. open() sets the map field before the helpers read it, and one test sets it directly.
 * Server state is read back with RestClient queries on the GIS service and changed outside the app
 * with soap(), which posts an envelope with the app's current token. Graphics are found by their
 * quoted PARCEL_ID, and taps land on a parcel's centre computed from its polygon ring.
 */
package welvazo.com.maskaniapp;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.internal.b.RestClient;
import com.esri.arcgisruntime.layers.ArcGISMapImageLayer;
import com.esri.arcgisruntime.layers.LayerContent;
import com.esri.arcgisruntime.mapping.Viewpoint;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.welvazo.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServers;

/** The map screen (GISUtilFragemnt) from MainActivity, against the stand-in SOAP and GIS servers. */
public class MapTest extends AppTest {

    /**
     * View of the open map fragment. It is null until open() or a test assigns it, and every
     * helper reads through it.
     */
    private View map;

    @Test
    public void mapLoadsCommunitiesAndDrawsParcels() throws Exception {
        open();
        Spinner communities = map.findViewById(R.id.communityList);
        assertEquals(3, communities.getCount());
        assertEquals("حي النخيل", communities.getItemAtPosition(1));
        assertEquals("حي الياسمين", communities.getItemAtPosition(2));
        // After loading, the map asks the user to pick a community in an alert with
        // MainActivity.choosecommmsg.
        assertTrue(alertShown(MainActivity.choosecommmsg));
        assertNotNull(graphic("101-003"));
        assertNull("reserved parcels are not available", graphic("101-002"));
        // 101-004 is not drawn as an available parcel. Instead the test waits for a graphic with
        // no attributes whose extent centre equals the parcel's centre exactly. Each graphics list
        // is copied first so the stream works on a snapshot.
        Point other = centre("101-004");
        waitFor(() -> overlays().stream().anyMatch(o -> new ArrayList<>(o.getGraphics()).stream().anyMatch(g -> g.getAttributes().isEmpty()
                && g.getGeometry().getExtent().getCenter().getX() == other.getX() && g.getGeometry().getExtent().getCenter().getY() == other.getY())));
    }

    @Test
    public void northArrowAndQiblaFollowRotation() throws Exception {
        open();
        View north = map.findViewById(R.id.img_north_arrow), qibla = map.findViewById(R.id.qibla_dir);
        // The expected qibla bearing is fetched straight from GetQiblaDirectionDLTM for the map's
        // current centre point.
        Point c = (Point) mapView().getCurrentViewpoint(Viewpoint.Type.CENTER_AND_SCALE).getTargetGeometry();
        float bearing = Float.parseFloat(soap("GetQiblaDirectionDLTM", "dltmX", String.valueOf(c.getX()), "dltmY", String.valueOf(c.getY()))
                .getJSONObject("QiblaAngle").getString("decTrueQiblaBearing"));
        waitFor(() -> qibla.isShown() && qibla.getRotation() == bearing);
        mapView().setViewpointRotationAsync(30); // the user turns the map with two fingers
        // Both views turn against the map. At rotation 30 the arrow sits at -30 and the qibla view
        // at bearing - 30, so a bearing of 258.5 becomes 228.5.
        waitFor(() -> north.getRotation() == -30f && qibla.getRotation() == bearing - 30f);
        click(map, R.id.img_north_arrow);
        // Tapping the north arrow resets the map rotation to 0, and both views return to their
        // unrotated angles.
        waitFor(() -> mapView().getMapRotation() == 0 && north.getRotation() == 0 && qibla.getRotation() == bearing);
    }

    @Test
    public void imageryAndTopographicToggleSubLayers() {
        open();
        // Imagery shows the aerial sublayer with the transparent parcel outlines and hides the
        // plain Parcels layer. Topographic reverses this, and the imagery button stays visible.
        click(map, R.id.imageViewImagery);
        assertTrue(sublayer("Imagery").isVisible() && sublayer("Parcels_Transparent").isVisible());
        assertFalse(sublayer("Parcels").isVisible());
        click(map, R.id.imageViewTop);
        assertFalse(sublayer("Imagery").isVisible() || sublayer("Parcels_Transparent").isVisible());
        assertTrue(sublayer("Parcels").isVisible() && map.findViewById(R.id.imageViewImagery).isShown());
    }

    @Test
    public void tapBlocksAvailableParcelAndWarnsOnReservedOne() throws Exception {
        open();
        block("101-001");
        assertEquals("BLOCKED", status("101-001"));
        // The server's AREA_TOTAL is formatted to two decimals with Locale.US, so 750 gives
        // 750.00. A comma-decimal default locale therefore cannot break the match.
        String area = String.format(Locale.US, "%.2f", feature("101-001").getJSONObject("attributes").getDouble("ESERVICES.ALL_PARCELS.AREA_TOTAL"));
        assertTrue(((TextView) map.findViewById(R.id.textViewArea)).getText().toString().contains(area));
        TextView timer = map.findViewById(R.id.textViewTimer);
        // Right after blocking, the countdown reads minutes and seconds starting with 04 or 05.
        assertTrue(timer.getText().toString().matches("0[45]:\\d\\d"));
        // Advancing the looper clock by 20 seconds lets the countdown tick before its text is
        // saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        String left = timer.getText().toString();
        tap("101-001"); // one's own blocked parcel: nothing is sent and the countdown runs on
        // The condition only turns true after two real seconds. This gives any reply or timer tick
        // caused by the tap time to show before the text is compared.
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(left, timer.getText().toString());
        assertFalse(alertShown(activity.getString(R.string.reserved)));
        // Tapping a reserved parcel only raises the reserved alert, and the server still holds it
        // as RESERVED.
        tap("101-002");
        waitFor(() -> alertShown(activity.getString(R.string.reserved)));
        assertEquals("RESERVED", status("101-002"));
    }

    @Test
    public void afterAFailedLoadAndAReloadATapBlocksAnAvailableParcel() throws Exception {
        // With GIS failing, the map shows the reload alert. Clearing the flag before pressing the
        // alert's positive button makes the reload succeed.
        StubServers.gisFails = true;
        loginMyId(USER, PASSWORD);
        submitRequest(NO_PARCEL);
        click(screen("userdetails"), R.id.btnNext);
        click(screen("condition"), R.id.agree);
        map = screen("gisutil");
        waitFor(() -> alertShown(activity.getString(R.string.reload)));
        StubServers.gisFails = false;
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> graphic("101-001") != null);
        block("101-001");
        assertEquals("BLOCKED", status("101-001"));
    }

    @Test
    public void nextAsksForParcelThenOpensDetailsWithCountdown() throws Exception {
        open();
        // Next with no blocked parcel only raises the selectParcel alert and opens no details.
        click(map, R.id.btnNextToConfirm);
        waitFor(() -> alertShown(activity.getString(R.string.selectParcel)));
        assertNull(fragment("parcel"));
        block("101-003");
        click(map, R.id.btnNextToConfirm);
        View details = screen("parcel");
        waitFor(() -> details.findViewById(R.id.textViewTimer).isShown());
    }

    @Test
    public void refreshDrawsWhatTheServerHoldsNow() throws Exception {
        open();
        // 101-004 is not drawn at first. After request 2023000105's block is released on the
        // server, Refresh must draw it, with 101-001 still there.
        assertNull(graphic("101-004"));
        soap("UnblockParcel", "iskanrequestno", "2023000105"); // another applicant lets the parcel go
        click(map, R.id.btnRefresh);
        waitFor(() -> graphic("101-004") != null && graphic("101-001") != null);
    }

    @Test
    public void unblockFreesTheParcel() throws Exception {
        open();
        block("101-001");
        // Unblocking hides the button and the timer, and the server status goes back to AVAILABLE.
        click(map, R.id.btnUnblockParcel);
        waitFor(() -> !map.findViewById(R.id.btnUnblockParcel).isShown() && !map.findViewById(R.id.textViewTimer).isShown());
        assertEquals("AVAILABLE", status("101-001"));
    }

    @Test
    public void countdownEndUnblocksTheParcel() throws Exception {
        open();
        block("101-001");
        // Advancing the clock by the full MainActivity.timertime lets the countdown finish. The
        // parcel is then unblocked on the server and its timer and button hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.timertime));
        waitFor(() -> !map.findViewById(R.id.textViewTimer).isShown() && !map.findViewById(R.id.btnUnblockParcel).isShown());
        assertEquals("AVAILABLE", status("101-001"));
    }

    @Test
    public void countdownEndWithoutNetworkRestartsWithTheRetryDialog() throws Exception {
        open();
        block("101-001");
        // The probe fails just as the countdown ends. The activity then finishes and starts
        // another MainActivity, which is built below from the started intent.
        StubServers.probeStatus = 503;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.timertime));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(activity.isFinishing());
        StubServers.probeStatus = 200;
        // controller and activity are reassigned so the inherited helpers act on the new instance.
        // It must show the connection dialog even though the probe now succeeds, and then reach
        // InitHome.
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        activity = controller.get();
        assertEquals(activity.getString(R.string.checkInternetConnection), dialogMessage());
        waitFor(() -> fragment("InitHome") != null && fragment("InitHome").getView() != null);
    }

    @Test
    public void logoutStartsOver() {
        open();
        click(map, R.id.logout);
        // Logout from the map starts a fresh MainActivity and finishes the current one.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** Opens the map and waits until the first community's available parcels are drawn. */
    private void open() {
        map = openMap(NO_PARCEL);
        waitFor(() -> graphic("101-001") != null);
    }

    private MapView mapView() {
        return map.findViewById(R.id.mapView);
    }

    private ArrayList<GraphicsOverlay> overlays() {
        // Copies the overlay list so callers iterate a snapshot while the map may still be
        // drawing.
        return new ArrayList<>(mapView().getGraphicsOverlays());
    }

    /** The drawn graphic of an available parcel, or null. */
    private Graphic graphic(String id) {
        for (GraphicsOverlay o : overlays()) {
            for (Graphic g : new ArrayList<>(o.getGraphics())) {
                // PARCEL_ID attribute values carry single quotes, such as '101-003', so the id is
                // wrapped the same way before comparing.
                if (("'" + id + "'").equals(g.getAttributes().get("PARCEL_ID"))) {
                    return g;
                }
            }
        }
        return null;
    }

    private LayerContent sublayer(String name) {
        // Looks only at the sublayers of the first operational layer, cast to a map image layer.
        // An unknown name fails the test.
        for (LayerContent l : ((ArcGISMapImageLayer) mapView().getMap().getOperationalLayers().get(0)).getSublayers()) {
            if (l.getName().equals(name)) {
                return l;
            }
        }
        throw new AssertionError(name);
    }

    /** The parcel as the GIS server holds it now (Parcels layer). */
    private JSONObject feature(String id) throws Exception {
        // Queries layer 1 with all fields and takes the first feature. For example, the
        // URL-encoded clause PARCEL_ID IN('101-001') is used. If no feature matches, a
        // JSONException is thrown.
        return RestClient.get(MainActivity.mapServiceBaseURL + "MapServer/1/query?f=json&outFields=*&where="
                + URLEncoder.encode("PARCEL_ID IN('" + id + "')", UTF_8)).getJSONArray("features").getJSONObject(0);
    }

    private String status(String id) throws Exception {
        return feature(id).getJSONObject("attributes").getString("MASKANI.VW_PARCELS_AVAILABLE_STATUS.STATUS");
    }

    private Point centre(String id) throws Exception {
        // Takes the midpoint of ring vertices 0 and 2, opposite corners of a rectangular parcel.
        // For example, (498000, 2786000) and (498030, 2786025) give (498015, 2786012.5). The point
        // has no spatial reference.
        JSONArray ring = feature(id).getJSONObject("geometry").getJSONArray("rings").getJSONArray(0);
        return new Point((ring.getJSONArray(0).getDouble(0) + ring.getJSONArray(2).getDouble(0)) / 2,
                (ring.getJSONArray(0).getDouble(1) + ring.getJSONArray(2).getDouble(1)) / 2, null);
    }

    /** A single tap on the map view over the parcel's centre. */
    private void tap(String id) throws Exception {
        Point p = centre(id);
        tapMap(map, p.getX(), p.getY());
    }

    /** Taps an available parcel and waits until the screen shows it blocked. */
    private void block(String id) throws Exception {
        tap(id);
        // A block counts as done on screen when the area, the timer and the unblock button all
        // show. Callers check the server status themselves.
        waitFor(() -> map.findViewById(R.id.textViewArea).isShown() && map.findViewById(R.id.textViewTimer).isShown()
                && map.findViewById(R.id.btnUnblockParcel).isShown());
    }

    private boolean alertShown(String message) {
        // Every shown dialog is scanned, not only the latest, since another dialog may be on top.
        // A match must still be showing and its message view must equal the text.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView text = d.findViewById(android.R.id.message);
            if (d.isShowing() && text != null && text.getText().toString().equals(message)) {
                return true;
            }
        }
        return false;
    }

    /** Calls the SOAP service as another client of the session would; returns service_response. */
    private JSONObject soap(String op, String... params) throws Exception {
        // The token comes first, then params read as name/value pairs. For example,
        // "iskanrequestno", "2023000105" becomes <iskanrequestno>2023000105</iskanrequestno>. An
        // odd count throws ArrayIndexOutOfBoundsException.
        StringBuilder body = new StringBuilder("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><" + op
                + " xmlns=\"http://tempuri.org/\"><token>" + MainActivity.time_out_token + "</token>");
        for (int i = 0; i < params.length; i += 2) {
            body.append("<").append(params[i]).append(">").append(params[i + 1]).append("</").append(params[i]).append(">");
        }
        HttpURLConnection c = (HttpURLConnection) new URL(MainActivity.URL).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        // SOAPAction joins the namespace, the IMRHE_MYID contract and the operation name.
        c.setRequestProperty("SOAPAction", "http://tempuri.org/IMRHE_MYID/" + op);
        c.getOutputStream().write(body.append("</").append(op).append("></s:Body></s:Envelope>").toString().getBytes(UTF_8));
        // The regex keeps the text of the first element whose name ends in Result, which is
        // decoded below as Base64 of a JSON answer.
        String result = new String(c.getInputStream().readAllBytes(), UTF_8).replaceAll("(?s).*?Result>([^<]*)<.*", "$1");
        JSONObject answer = new JSONObject(new String(Base64.getDecoder().decode(result), UTF_8));
        // The test fails unless is_success is the string "true". Only service_response is handed
        // back.
        assertEquals("true", answer.getString("is_success"));
        return answer.getJSONObject("service_response");
    }
}
