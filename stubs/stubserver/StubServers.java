// Stand-in servers for the outside services the app calls, started in-process by the tests and by
// the start example: the agency's SOAP service (MainActivity.URL), the MyID token endpoint, the
// network probe (https://www.google.com), the GIS map server (ArcGIS REST MapServer), the parcel map
// picture, the site plan PDF and the page and document links. One HTTPS server on port 443 of this
// machine; the host names reach it through the hosts file and trust store that build/android.sh makes.
// The state (applicants, parcels, blocks, codes, delivery choices, sessions) is kept in memory,
// loaded from data.json, and every answer is computed from it and from the request.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Node;

/**
 * Answers each exchange in turn under the class lock. respond() picks a service by Host and path.
 * soap() reads the first element in the SOAP Body into a map of child names to text, then wraps
 * operation()'s JSON in Base64. Every reply reads or changes the maps that load() fills at start()
 * and reset(). Sessions come from GetInitialParameters; other operations need a token used within
 * sessionIdleSeconds, though a Login may revive a token this server issued.
 */
public final class StubServers {

    /** HTTP status the network probe answers; anything but 200 means "no internet" to the app. */
    public static volatile int probeStatus = 200;
    /** When true the SOAP service answers HTTP 500 with a SOAP fault. */
    public static volatile boolean serviceFails = false;
    /** When true the GIS map server answers HTTP 500. */
    public static volatile boolean gisFails = false;

    private static final String SOAP_PATH = "/MRHEWebServiceV3/MRHE_MYID.svc/basic";
    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XML = "text/xml; charset=utf-8";
    private static final String JSON = "application/json; charset=utf-8";
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final double KAABA_LAT = 21.4225, KAABA_LON = 39.8262;
    private static final Set<String> OPERATIONS = new HashSet<>(Arrays.asList(
            "LoginMYID", "LoginBELMETRA", "ValidateApplicant", "UserDetails", "GetParcelsList",
            "BlockParcels", "UnblockParcel", "GetQiblaDirectionDLTM", "GeneratePdfForDeviceMYID",
            "SendOTP", "VerifyOTP", "CancelParcelMYID", "ChangeParcelMYID", "ConfirmReserveParcelMYID",
            "DownloadRequestDetailsMYID", "SitePlanDeliveries", "GetDeliveryOptions", "DeliveryOptions"));
    private static final SecureRandom RANDOM = new SecureRandom();

    private static HttpsServer server;
    private static JSONObject data;
    private static final Map<String, JSONObject> applicants = new LinkedHashMap<>();
    private static final Map<String, JSONObject> parcels = new LinkedHashMap<>();
    private static final Map<String, Long> sessions = new HashMap<>();
    private static final Set<String> issuedTokens = new HashSet<>();
    private static final Map<String, String> myIdTokens = new HashMap<>();
    private static final Map<String, String> pendingOtps = new HashMap<>();
    private static final Map<String, String> lastOtps = new HashMap<>();
    private static final Set<String> otpVerified = new HashSet<>();

    private record Reply(int status, String type, byte[] body) {
        Reply(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private StubServers() {
    }

    /** Loads the data and starts listening; returns once the port is bound. Later calls do nothing. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            load();
            System.setProperty("java.awt.headless", "true");
            KeyStore keys = KeyStore.getInstance("PKCS12");
            File folder = new File(System.getProperty("javax.net.ssl.trustStore")).getAbsoluteFile().getParentFile();
            try (InputStream in = new FileInputStream(new File(folder, "keystore.p12"))) {
                keys.load(in, PASSWORD);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(tls));
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            s.createContext("/", StubServers::handle);
            // The server's dispatcher thread takes the daemon state of the thread that starts it,
            // so a daemon starter keeps the servers from holding the JVM open.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("The stand-in servers did not start", e);
        }
    }

    /** The code SendOTP last sent (by SMS) for this request number, or null. */
    public static synchronized String lastOtp(String requestNo) {
        return lastOtps.get(requestNo);
    }

    /**
     * Ends every session: the next call with its token answers time_out "true"; after that, LoginMYID
     * or LoginBELMETRA with a token this server issued starts the session afresh.
     */
    public static synchronized void expireSessions() {
        sessions.replaceAll((token, used) -> 0L);
    }

    /** Puts the state back to the data file's and the test switches to their defaults. */
    public static synchronized void reset() {
        try {
            load();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        probeStatus = 200;
        serviceFails = false;
        gisFails = false;
    }

    private static void load() throws Exception {
        try (InputStream in = StubServers.class.getResourceAsStream("/stubserver/data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        applicants.clear();
        parcels.clear();
        sessions.clear();
        issuedTokens.clear();
        myIdTokens.clear();
        pendingOtps.clear();
        lastOtps.clear();
        otpVerified.clear();
        for (JSONObject a : objects("applicants")) {
            applicants.put(a.getString("REFERENCE_NO"), a);
        }
        for (JSONObject p : objects("parcels")) {
            parcels.put(p.getString("PARCEL_ID"), p);
        }
    }

    private static void handle(HttpExchange ex) {
        try {
            byte[] request = ex.getRequestBody().readAllBytes();
            Reply reply;
            synchronized (StubServers.class) {
                reply = respond(ex, request);
            }
            ex.getResponseHeaders().set("Content-Type", reply.type);
            // One exchange a connection: a kept-alive socket the server has dropped would fail the client's next POST.
            ex.getResponseHeaders().set("Connection", "close");
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            ex.getResponseBody().write(reply.body);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static Reply respond(HttpExchange ex, byte[] request) throws Exception {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        boolean post = ex.getRequestMethod().equals("POST");
        JSONObject params = data.getJSONObject("params");
        String gisBase = URI.create(params.getString("mapServiceBaseURL")).getPath() + "MapServer";
        String mapPng = URI.create(link("mapPng")).getPath();
        String sitePlan = URI.create(link("sitePlan")).getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        try {
            if (host.equals("www.google.com")) {
                return new Reply(path.equals("/") ? probeStatus : 404, "text/html", "<html><body></body></html>");
            }
            if (path.equals(SOAP_PATH) && post) {
                return soap(ex.getRequestHeaders().getFirst("SOAPAction"), request);
            }
            if (path.equals(URI.create(params.getString("myIDURL")).getPath()) && post) {
                return myIdToken(form(new String(request, StandardCharsets.UTF_8)));
            }
            if (path.startsWith(gisBase)) {
                if (gisFails) {
                    return new Reply(500, "text/html", "<html><body>The map service is unavailable</body></html>");
                }
                if (post) {
                    query.putAll(form(new String(request, StandardCharsets.UTF_8)));
                }
                return gis(path.substring(gisBase.length()), query);
            }
            if (path.startsWith(mapPng) && name.endsWith(".png") && parcels.containsKey(name.substring(0, name.length() - 4))) {
                return mapPicture(parcels.get(name.substring(0, name.length() - 4)), size(query.get("size")));
            }
            if (path.startsWith(sitePlan) && name.endsWith(".pdf") && applicants.containsKey(name.substring(0, name.length() - 4))) {
                JSONObject a = applicants.get(name.substring(0, name.length() - 4));
                String id = a.optString("PARCEL_ID");
                if (!id.isEmpty()) {
                    return new Reply(200, "application/pdf", pdf("Maskani site plan", "Request number: " + a.getString("REFERENCE_NO"),
                            "Parcel: " + id, "Community: " + parcels.get(id).getString("COMM_NUM"),
                            String.format(Locale.US, "Area: %.2f m2", area(id))));
                }
            }
            if (path.startsWith("/pages/") && data.getJSONObject("pages").has(name)) {
                String title = data.getJSONObject("pages").getString(name);
                return new Reply(200, "text/html; charset=utf-8", "<!DOCTYPE html><html lang=\"ar\" dir=\"rtl\"><head><meta charset=\"utf-8\"><title>"
                        + title + "</title></head><body><h1>" + title + "</h1></body></html>");
            }
            if (path.startsWith("/docs/") && data.getJSONObject("docs").has(name)) {
                return new Reply(200, "application/pdf", pdf(data.getJSONObject("docs").getString(name)));
            }
            return new Reply(404, "text/plain", "Not found");
        } catch (IllegalArgumentException e) {
            // Bad input gives HTTP 400 with plain text here, whereas ArcGIS REST reports a request
            // error as a JSON error object, usually with HTTP 200.
            return new Reply(400, "text/plain", String.valueOf(e.getMessage()));
        }
    }

    // ---- SOAP service ----

    private static Reply soap(String soapAction, byte[] request) throws Exception {
        String action = String.valueOf(soapAction).replace("\"", "").trim();
        String op = action.substring(action.lastIndexOf('/') + 1);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
        factory.setNamespaceAware(true);
        Node body = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request))
                .getElementsByTagNameNS(SOAP_ENV, "Body").item(0);
        Node call = body.getFirstChild();
        while (call != null && call.getNodeType() != Node.ELEMENT_NODE) {
            call = call.getNextSibling();
        }
        Map<String, String> p = new HashMap<>();
        for (Node n = call == null ? null : call.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                p.put(n.getLocalName(), n.getTextContent());
            }
        }
        JSONObject answer = serviceFails ? null : operation(op, p);
        if (answer == null) {
            return new Reply(500, XML, envelope("<s:Fault><faultcode>s:Server</faultcode><faultstring>"
                    + (serviceFails ? "The service is unavailable" : "The operation is not supported") + "</faultstring></s:Fault>"));
        }
        String result = Base64.getEncoder().encodeToString(answer.toString().getBytes(StandardCharsets.UTF_8));
        return new Reply(200, XML, envelope("<" + op + "Response xmlns=\"http://tempuri.org/\"><" + op + "Result>" + result
                + "</" + op + "Result></" + op + "Response>"));
    }

    private static String envelope(String content) {
        return "<s:Envelope xmlns:s=\"" + SOAP_ENV + "\"><s:Body>" + content + "</s:Body></s:Envelope>";
    }

    private static JSONObject operation(String op, Map<String, String> p) throws Exception {
        if (op.equals("GetInitialParameters")) {
            JSONObject params = new JSONObject(data.getJSONObject("params").toString());
            params.put("otpNumberOfDigits", String.valueOf(data.getInt("otpLength")));
            String token = UUID.randomUUID().toString();
            sessions.put(token, System.currentTimeMillis());
            issuedTokens.add(token);
            params.put("time_out_token", token);
            return ok(new JSONObject().put("INITIAL_PARAMS", params));
        }
        if (!OPERATIONS.contains(op)) {
            return null;
        }
        String token = String.valueOf(p.get("token"));
        Long used = sessions.get(token);
        long now = System.currentTimeMillis();
        boolean restart = used == null && op.startsWith("Login") && issuedTokens.contains(token);
        if (!restart && (used == null || now - used > data.getLong("sessionIdleSeconds") * 1000)) {
            sessions.remove(token);
            return answer("true", false, msg("sessionExpired"), new JSONObject());
        }
        sessions.put(token, now);
        switch (op) {
            case "LoginMYID":
                return login(myIdTokens.get(p.get("access_token")));
            case "LoginBELMETRA":
                for (JSONObject u : objects("uaePassUsers")) {
                    if (u.getString("token").equals(p.get("access_token"))) {
                        return login(u.getString("UserName"));
                    }
                }
                return login(null);
            case "GetQiblaDirectionDLTM":
                return qibla(p.get("dltmX"), p.get("dltmY"));
            case "SitePlanDeliveries":
                return ok(new JSONObject().put("DeliveryBranch", data.getJSONArray("deliveryBranches"))
                        .put("DeliveryMethod", data.getJSONArray("deliveryMethods")));
            default:
        }
        JSONObject a = applicants.get(p.get("iskanrequestno"));
        if (a == null) {
            return fail("unknownRequest");
        }
        String req = a.getString("REFERENCE_NO");
        String reserved = a.optString("PARCEL_ID"), blocked = a.optString("BLOCKED");
        switch (op) {
            case "ValidateApplicant": {
                JSONObject d = new JSONObject();
                for (String k : new String[]{"REFERENCE_NO", "NAME_A", "NAME_E", "EMIRATES_ID", "MOBILE_NO", "EMAIL",
                        "PARCEL_ID", "PARCEL_STATUS", "REJECTED_MSG"}) {
                    d.put(k, a.optString(k));
                }
                d.put("IS_REJECTED", String.valueOf(a.optBoolean("IS_REJECTED"))).put("IS_REJ_REV_REF_NO", "false").put("REJ_REV_REF_NO_MSG", "");
                return ok(new JSONObject().put("WhatNext", link("whatNext")).put("ApplicantDetails", new JSONArray().put(d)));
            }
            case "UserDetails": {
                String eid = digits(p.get("eid")), mobile = digits(p.get("mobileno"));
                if (eid.length() != 15 || mobile.length() < 9) {
                    return fail("invalidDetails");
                }
                mobile = mobile.substring(mobile.length() - 9);
                a.put("EMIRATES_ID", eid).put("MOBILE_NO", mobile.substring(0, 2) + "-" + mobile.substring(2));
                JSONArray list = new JSONArray();
                for (JSONObject c : objects("communities")) {
                    list.put(new JSONObject().put("COMM_NUM", c.getString("COMM_NUM")).put("COMMUNITY_A", c.getString("COMMUNITY_A")));
                }
                return ok(new JSONObject().put("Extent", extent(null)).put("Communities", list));
            }
            case "GetParcelsList": {
                String comm = String.valueOf(p.get("comm_num"));
                if (extent(comm) == null) {
                    return fail("badRequest");
                }
                List<String> free = new ArrayList<>(), others = new ArrayList<>();
                String mine = "";
                for (JSONObject parcel : parcels.values()) {
                    String id = parcel.getString("PARCEL_ID");
                    JSONObject blocker = holder("BLOCKED", id);
                    if (!parcel.getString("COMM_NUM").equals(comm) || holder("PARCEL_ID", id) != null) {
                        continue;
                    }
                    if (blocker == a) {
                        mine = "'" + id + "'";
                    }
                    (blocker == null || blocker == a ? free : others).add("'" + id + "'");
                }
                return ok(new JSONObject().put("AvailableParcelsForComm", String.join(",", free)).put("BlockedParcel", mine)
                        .put("OtherBlockedParcelsForComm", String.join(",", others)).put("Extent", extent(comm)));
            }
            case "BlockParcels": {
                String id = String.valueOf(p.get("parcelid"));
                JSONObject blocker = holder("BLOCKED", id);
                if (!parcels.containsKey(id)) {
                    return fail("badRequest");
                }
                if (holder("PARCEL_ID", id) != null || (blocker != null && blocker != a)) {
                    return fail("parcelTaken");
                }
                a.put("BLOCKED", id);
                return ok(new JSONObject().put("BlockedParcel", id));
            }
            case "UnblockParcel":
                a.remove("BLOCKED");
                return ok(new JSONObject());
            case "ConfirmReserveParcelMYID": {
                String id = String.valueOf(p.get("parcelid"));
                if (!reserved.isEmpty()) {
                    return fail("alreadyReserved");
                }
                if (!id.equals(blocked)) {
                    return fail("notBlocked");
                }
                a.remove("BLOCKED");
                a.put("PARCEL_ID", id).put("PARCEL_STATUS", "2").put("ALLOW_CHANGE", "1");
                JSONObject d = new JSONObject().put("REFERENCE_NO", req).put("PARCEL_ID", id).put("PARCEL_AREA", areaText(id))
                        .put("PID_STATUS", data.getJSONObject("statusNames").getString("2"));
                return ok(new JSONObject().put("WhatNext", link("whatNext")).put("ConfirmReserveparcel", new JSONArray().put(d)));
            }
            case "ChangeParcelMYID":
            case "CancelParcelMYID": {
                boolean change = op.equals("ChangeParcelMYID");
                if (reserved.isEmpty() || !reserved.equals(p.get(change ? "oldpid" : "pid"))) {
                    return fail("notYourParcel");
                }
                if (a.optString("ALLOW_CHANGE", "1").equals("0")) {
                    return fail("notAllowed");
                }
                if (!otpVerified.contains(req)) {
                    return fail("otpRequired");
                }
                if (change && !blocked.equals(p.get("newpid"))) {
                    return fail("notBlocked");
                }
                otpVerified.remove(req);
                if (change) {
                    a.remove("BLOCKED");
                    a.put("PARCEL_ID", blocked);
                    return ok(new JSONObject().put("WhatNext", link("whatNext")));
                }
                a.remove("PARCEL_ID");
                a.remove("PARCEL_STATUS");
                a.remove("ALLOW_CHANGE");
                a.remove("DELIVERY");
                return ok(new JSONObject());
            }
            case "SendOTP": {
                StringBuilder code = new StringBuilder();
                for (int i = 0; i < data.getInt("otpLength"); i++) {
                    code.append(RANDOM.nextInt(10));
                }
                pendingOtps.put(req, code.toString());
                lastOtps.put(req, code.toString());
                otpVerified.remove(req);
                // The SMS gateway is a device: the message goes to the log.
                System.out.println("[stub SMS] to " + p.get("mobileno") + ", request " + req + ": code " + code);
                return ok(new JSONObject());
            }
            case "VerifyOTP":
                if (!pendingOtps.containsKey(req) || !pendingOtps.get(req).equals(p.get("verificationcode"))) {
                    return fail("wrongOtp");
                }
                pendingOtps.remove(req);
                otpVerified.add(req);
                return ok(new JSONObject());
            case "GeneratePdfForDeviceMYID": {
                String id = String.valueOf(p.get("parcelid"));
                int[] size = size(p.get("mapPngSize"));
                if (!id.equals(reserved) && !id.equals(blocked)) {
                    return fail("notYourParcel");
                }
                if (size == null) {
                    return fail("badRequest");
                }
                JSONObject d = new JSONObject().put("MAPPNGURI", link("mapPng") + id + ".png?size=" + size[0] + "," + size[1])
                        .put("PARCEL_AREA", areaText(id)).put("REFERENCE_NO", req).put("NAME_A", a.optString("NAME_A"))
                        .put("MOBILE_NO", a.optString("MOBILE_NO")).put("EMIRATES_ID", a.optString("EMIRATES_ID")).put("PARCEL_ID", id)
                        .put("PID_STATUS", data.getJSONObject("statusNames").getString(id.equals(reserved) ? a.getString("PARCEL_STATUS") : "BLOCKED"))
                        .put("COMM_A", communityName(parcels.get(id).getString("COMM_NUM"))).put("ALLOW_CHANGE", a.optString("ALLOW_CHANGE", "1"));
                return ok(new JSONObject().put("DownloadDetails", new JSONArray().put(d)));
            }
            case "DownloadRequestDetailsMYID":
                if (reserved.isEmpty() || !reserved.equals(p.get("parcelid"))) {
                    return fail("notYourParcel");
                }
                return ok(new JSONObject().put("DownloadDetails", new JSONArray().put(new JSONObject().put("PDFURI", link("sitePlan") + req + ".pdf"))));
            case "DeliveryOptions": {
                String method = String.valueOf(p.get("deliverymethodid")), branch = p.get("deliverybranchid") == null ? "" : p.get("deliverybranchid");
                String email = p.get("emailid") == null ? "" : p.get("emailid").trim();
                if (reserved.isEmpty()) {
                    return fail("notYourParcel");
                }
                if (!listed("deliveryMethods", "DELIVERY_METHOD_ID", method) || !(branch.isEmpty() || listed("deliveryBranches", "DELLIVERY_BRANCH_ID", branch))
                        || !(email.isEmpty() || email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) {
                    return fail("invalidDelivery");
                }
                a.put("DELIVERY", new JSONObject().put("DELIVERY_METHOD_ID", method).put("EMAIL", email).put("DELLIVERY_BRANCH_ID", branch));
                // The stored choice is answered back, as GetDeliveryOptions does.
            }
            case "GetDeliveryOptions":
                if (!a.has("DELIVERY")) {
                    return fail("noDelivery");
                }
                return ok(new JSONObject().put("DeliveryOptions", new JSONArray().put(a.getJSONObject("DELIVERY"))));
            default:
                return null;
        }
    }

    private static JSONObject answer(String timeOut, boolean success, String message, JSONObject response) throws Exception {
        return new JSONObject().put("time_out", timeOut).put("is_success", String.valueOf(success)).put("message", message)
                .put("service_response", response);
    }

    private static JSONObject ok(JSONObject response) throws Exception {
        return answer("false", true, msg("done"), response);
    }

    private static JSONObject fail(String message) throws Exception {
        return answer("false", false, msg(message), new JSONObject());
    }

    private static JSONObject login(String userName) throws Exception {
        return userName == null ? fail("loginFailed") : ok(new JSONObject().put("UserName", userName));
    }

    /** Qibla bearing from a DLTM point: Dubai Local TM to latitude/longitude, then the great-circle bearing. */
    private static JSONObject qibla(String dltmX, String dltmY) throws Exception {
        double x, y;
        try {
            x = Double.parseDouble(dltmX);
            y = Double.parseDouble(dltmY);
        } catch (RuntimeException e) {
            return fail("badRequest");
        }
        // Inverse transverse Mercator (WGS84 ellipsoid, central meridian 55°20'E, scale 1, false
        // easting 500000, false northing 0), series as in Snyder's Map Projections.
        double a = 6378137, f = 1 / 298.257223563, e2 = f * (2 - f), ep2 = e2 / (1 - e2);
        double mu = y / (a * (1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * e2 * e2 * e2 / 256));
        double e1 = (1 - Math.sqrt(1 - e2)) / (1 + Math.sqrt(1 - e2));
        double p1 = mu + (3 * e1 / 2 - 27 * Math.pow(e1, 3) / 32) * Math.sin(2 * mu)
                + (21 * e1 * e1 / 16 - 55 * Math.pow(e1, 4) / 32) * Math.sin(4 * mu)
                + 151 * Math.pow(e1, 3) / 96 * Math.sin(6 * mu) + 1097 * Math.pow(e1, 4) / 512 * Math.sin(8 * mu);
        double sin = Math.sin(p1), cos = Math.cos(p1), t = Math.tan(p1) * Math.tan(p1), c = ep2 * cos * cos;
        double n = a / Math.sqrt(1 - e2 * sin * sin), r = a * (1 - e2) / Math.pow(1 - e2 * sin * sin, 1.5);
        double d = (x - 500000) / n;
        double lat = p1 - n * Math.tan(p1) / r * (d * d / 2 - (5 + 3 * t + 10 * c - 4 * c * c - 9 * ep2) * Math.pow(d, 4) / 24
                + (61 + 90 * t + 298 * c + 45 * t * t - 252 * ep2 - 3 * c * c) * Math.pow(d, 6) / 720);
        double lon = Math.toRadians(55 + 20 / 60.0) + (d - (1 + 2 * t + c) * Math.pow(d, 3) / 6
                + (5 - 2 * c + 28 * t - 3 * c * c + 8 * ep2 + 24 * t * t) * Math.pow(d, 5) / 120) / cos;
        double k = Math.toRadians(KAABA_LAT), dl = Math.toRadians(KAABA_LON) - lon;
        double bearing = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(k),
                Math.cos(lat) * Math.sin(k) - Math.sin(lat) * Math.cos(k) * Math.cos(dl)));
        bearing = Math.round((bearing + 360) % 360 * 1e4) / 1e4;
        return ok(new JSONObject().put("QiblaAngle", new JSONObject().put("decTrueQiblaBearing", bearing)));
    }

    // ---- MyID token endpoint ----

    private static Reply myIdToken(Map<String, String> f) throws Exception {
        JSONObject params = data.getJSONObject("params");
        JSONObject body = new JSONObject();
        if (!params.getString("myIDClientID").equals(f.get("client_id")) || !params.getString("myIDClientSecret").equals(f.get("client_secret"))) {
            return new Reply(401, JSON, body.put("error", "invalid_client").toString());
        }
        if (!params.getString("myIDGrantType").equals(f.get("grant_type"))) {
            return new Reply(400, JSON, body.put("error", "unsupported_grant_type").toString());
        }
        // User names match in any letter case: the app signs in again with the UserName LoginMYID gave back.
        for (JSONObject u : objects("myidUsers")) {
            if (u.getString("username").equalsIgnoreCase(f.get("username")) && u.getString("password").equals(f.get("password"))) {
                // Tokens stay valid until reset() and never lapse here, although expires_in says
                // 3600 seconds.
                String token = UUID.randomUUID().toString();
                myIdTokens.put(token, u.getString("UserName"));
                return new Reply(200, JSON, body.put("access_token", token).put("token_type", "bearer").put("expires_in", 3600).toString());
            }
        }
        return new Reply(400, JSON, body.put("error", "invalid_grant").toString());
    }

    // ---- GIS map server (ArcGIS REST) ----

    private static Reply gis(String rest, Map<String, String> q) throws Exception {
        JSONArray names = data.getJSONArray("gisLayers");
        // Every answer names wkid 3997 and coordinates are never projected, whatever inSR or outSR
        // the request gives, unlike an ArcGIS query, which returns geometry in outSR.
        JSONObject reference = new JSONObject().put("wkid", 3997);
        Matcher m = Pattern.compile("(?:/(\\d+)(/query)?)?/?").matcher(rest);
        if (!m.matches() || (m.group(1) != null && Integer.parseInt(m.group(1)) >= names.length())) {
            return new Reply(404, JSON, "{\"error\":{\"code\":404,\"message\":\"Not found\"}}");
        }
        JSONObject out = new JSONObject();
        if (m.group(1) == null) {
            JSONArray layers = new JSONArray();
            for (int i = 0; i < names.length(); i++) {
                layers.put(new JSONObject().put("id", i).put("name", names.getString(i)));
            }
            // The service description holds only layers and spatialReference; an ArcGIS MapServer
            // root also gives extents, units and other members, which a client gets nothing for
            // here.
            return new Reply(200, JSON, out.put("layers", layers).put("spatialReference", reference).toString());
        }
        String layer = names.getString(Integer.parseInt(m.group(1)));
        out.put("geometryType", "esriGeometryPolygon").put("spatialReference", reference);
        if (m.group(2) == null) {
            // The layer description carries only these four members; an ArcGIS layer resource also
            // lists fields, extent and drawing info.
            return new Reply(200, JSON, out.put("id", Integer.parseInt(m.group(1))).put("name", layer).toString());
        }
        // Only a point is tested, against the first ring of each feature. The spatialRel,
        // outFields and returnGeometry parameters of an ArcGIS query are ignored, so every
        // attribute and the full geometry always come back.
        double[] point = point(q.get("geometry"));
        JSONArray found = new JSONArray();
        for (JSONObject feature : features(layer)) {
            if (matches(q.get("where"), feature.getJSONObject("attributes"))
                    && (point == null || inside(point, feature.getJSONObject("geometry").getJSONArray("rings").getJSONArray(0)))) {
                found.put(feature);
            }
        }
        return new Reply(200, JSON, out.put("features", found).toString());
    }

    private static List<JSONObject> features(String layer) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        if (layer.equals("Communities")) {
            for (JSONObject c : objects("communities")) {
                double[] b = bounds(c.getString("COMM_NUM"));
                JSONArray ring = new JSONArray("[[" + b[0] + "," + b[1] + "],[" + b[0] + "," + b[3] + "],[" + b[2] + "," + b[3]
                        + "],[" + b[2] + "," + b[1] + "],[" + b[0] + "," + b[1] + "]]");
                list.add(new JSONObject().put("attributes", new JSONObject().put("COMM_NUM", c.getString("COMM_NUM"))
                        .put("COMMUNITY_A", c.getString("COMMUNITY_A"))).put("geometry", new JSONObject().put("rings", new JSONArray().put(ring))));
            }
        } else if (layer.startsWith("Parcels")) {
            for (JSONObject parcel : parcels.values()) {
                String id = parcel.getString("PARCEL_ID");
                String status = holder("PARCEL_ID", id) != null ? "RESERVED" : holder("BLOCKED", id) != null ? "BLOCKED" : "AVAILABLE";
                list.add(new JSONObject().put("attributes", new JSONObject().put("ESERVICES.ALL_PARCELS.PARCEL_ID", id)
                                .put("ESERVICES.ALL_PARCELS.AREA_TOTAL", area(id)).put("MASKANI.VW_PARCELS_AVAILABLE_STATUS.STATUS", status)
                                .put("ESERVICES.ALL_PARCELS.COMM_ID", parcel.getString("COMM_NUM")))
                        .put("geometry", new JSONObject().put("rings", new JSONArray().put(parcel.getJSONArray("ring")))));
            }
        }
        return list;
    }

    /** The where clauses the map screen builds: empty or 1=1, FIELD = 'v', FIELD IN('v1','v2'). */
    private static boolean matches(String where, JSONObject attributes) {
        String w = where == null ? "" : where.trim();
        // Only the forms named above are understood; ArcGIS accepts general SQL where clauses with
        // AND, OR, LIKE and the like, which here end in IllegalArgumentException and HTTP 400.
        if (w.matches("'?(1\\s*=\\s*1)?'?")) {
            return true;
        }
        Matcher m = Pattern.compile("([\\w.]+)\\s*(?:=|(?i:in))\\s*\\(?(.*?)\\)?").matcher(w);
        if (!m.matches()) {
            throw new IllegalArgumentException("Unsupported where clause: " + w);
        }
        String value = null;
        for (Iterator<String> keys = attributes.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.equals(m.group(1)) || key.endsWith("." + m.group(1))) {
                value = attributes.optString(key);
            }
        }
        Matcher v = Pattern.compile("'([^']*)'").matcher(m.group(2));
        while (v.find()) {
            if (v.group(1).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static double[] point(String geometry) throws Exception {
        if (geometry == null || geometry.trim().isEmpty()) {
            return null;
        }
        try {
            if (geometry.trim().startsWith("{")) {
                JSONObject g = new JSONObject(geometry);
                return new double[]{g.getDouble("x"), g.getDouble("y")};
            }
            // A comma list is always read as one point from its first two numbers; in ArcGIS
            // simple syntax four numbers with geometryType esriGeometryEnvelope mean an envelope,
            // which here is narrowed to its lower-left corner.
            String[] xy = geometry.split(",");
            return new double[]{Double.parseDouble(xy[0].trim()), Double.parseDouble(xy[1].trim())};
        } catch (Exception e) {
            throw new IllegalArgumentException("Unsupported geometry: " + geometry);
        }
    }

    /** Ray casting: whether the point lies inside the ring. */
    private static boolean inside(double[] pt, JSONArray ring) throws Exception {
        boolean in = false;
        for (int i = 0, j = ring.length() - 1; i < ring.length(); j = i++) {
            double xi = ring.getJSONArray(i).getDouble(0), yi = ring.getJSONArray(i).getDouble(1);
            double xj = ring.getJSONArray(j).getDouble(0), yj = ring.getJSONArray(j).getDouble(1);
            if ((yi > pt[1]) != (yj > pt[1]) && pt[0] < (xj - xi) * (pt[1] - yi) / (yj - yi) + xi) {
                in = !in;
            }
        }
        return in;
    }

    // ---- map picture and PDFs ----

    private static Reply mapPicture(JSONObject parcel, int[] size) throws Exception {
        if (size == null) {
            throw new IllegalArgumentException("size must be w,h");
        }
        double[] b = bounds(parcel.getString("COMM_NUM"));
        double scale = Math.min(size[0] / (b[2] - b[0]), size[1] / (b[3] - b[1]));
        double ox = (size[0] - (b[2] - b[0]) * scale) / 2, oy = (size[1] - (b[3] - b[1]) * scale) / 2;
        BufferedImage image = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xF4F1E8));
        g.fillRect(0, 0, size[0], size[1]);
        for (JSONObject other : parcels.values()) {
            if (!other.getString("COMM_NUM").equals(parcel.getString("COMM_NUM"))) {
                continue;
            }
            JSONArray ring = other.getJSONArray("ring");
            Path2D shape = new Path2D.Double();
            for (int i = 0; i < ring.length(); i++) {
                double px = ox + (ring.getJSONArray(i).getDouble(0) - b[0]) * scale;
                double py = size[1] - oy - (ring.getJSONArray(i).getDouble(1) - b[1]) * scale;
                if (i == 0) {
                    shape.moveTo(px, py);
                } else {
                    shape.lineTo(px, py);
                }
            }
            shape.closePath();
            boolean selected = other == parcel;
            g.setColor(selected ? new Color(0xF6D55C) : Color.WHITE);
            g.fill(shape);
            g.setColor(selected ? Color.RED : Color.GRAY);
            g.setStroke(new BasicStroke(selected ? 3f : 1f));
            g.draw(shape);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new Reply(200, "image/png", png.toByteArray());
    }

    /** A one-page PDF showing the lines (ASCII) in Helvetica. */
    private static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 18 TL 72 780 Td");
        for (String line : lines) {
            text.append(" (").append(line.replaceAll("[^ -~]|[()\\\\]", "")).append(") '");
        }
        text.append(" ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format(Locale.US, "%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    // ---- state helpers ----

    private static List<JSONObject> objects(String key) throws Exception {
        JSONArray array = data.getJSONArray(key);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    /** The applicant whose field (PARCEL_ID: reserved, BLOCKED: blocked) holds the parcel, or null. */
    private static JSONObject holder(String field, String parcelId) {
        for (JSONObject a : applicants.values()) {
            if (parcelId.equals(a.optString(field))) {
                return a;
            }
        }
        return null;
    }

    private static boolean listed(String list, String key, String value) throws Exception {
        for (JSONObject o : objects(list)) {
            if (o.getString(key).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static String communityName(String comm) throws Exception {
        for (JSONObject c : objects("communities")) {
            if (c.getString("COMM_NUM").equals(comm)) {
                return c.getString("COMMUNITY_A");
            }
        }
        return "";
    }

    /** Shoelace area of the parcel's ring, in square metres. */
    private static double area(String id) throws Exception {
        JSONArray ring = parcels.get(id).getJSONArray("ring");
        double sum = 0;
        for (int i = 0; i + 1 < ring.length(); i++) {
            sum += ring.getJSONArray(i).getDouble(0) * ring.getJSONArray(i + 1).getDouble(1)
                    - ring.getJSONArray(i + 1).getDouble(0) * ring.getJSONArray(i).getDouble(1);
        }
        return Math.abs(sum) / 2;
    }

    private static String areaText(String id) throws Exception {
        return String.format(Locale.US, data.getString("areaFormat"), area(id));
    }

    /** Bounds of a community's parcels (of all parcels for null) plus the margin, or null if none. */
    private static double[] bounds(String comm) throws Exception {
        double[] b = null;
        for (JSONObject parcel : parcels.values()) {
            if (comm != null && !parcel.getString("COMM_NUM").equals(comm)) {
                continue;
            }
            JSONArray ring = parcel.getJSONArray("ring");
            for (int i = 0; i < ring.length(); i++) {
                double x = ring.getJSONArray(i).getDouble(0), y = ring.getJSONArray(i).getDouble(1);
                b = b == null ? new double[]{x, y, x, y}
                        : new double[]{Math.min(b[0], x), Math.min(b[1], y), Math.max(b[2], x), Math.max(b[3], y)};
            }
        }
        if (b == null) {
            return null;
        }
        double margin = data.getDouble("extentMargin");
        return new double[]{b[0] - margin, b[1] - margin, b[2] + margin, b[3] + margin};
    }

    private static String extent(String comm) throws Exception {
        double[] b = bounds(comm);
        return b == null ? null : b[0] + "," + b[1] + "," + b[2] + "," + b[3];
    }

    private static String link(String key) throws Exception {
        return data.getJSONObject("links").getString(key);
    }

    private static String msg(String key) throws Exception {
        return data.getJSONObject("messages").getString(key);
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    /** "w,h" with both between 1 and 4096, or null. */
    private static int[] size(String s) {
        Matcher m = Pattern.compile("\\s*(\\d{1,4})\\s*,\\s*(\\d{1,4})\\s*").matcher(String.valueOf(s));
        if (!m.matches()) {
            return null;
        }
        int w = Integer.parseInt(m.group(1)), h = Integer.parseInt(m.group(2));
        return w < 1 || h < 1 || w > 4096 || h > 4096 ? null : new int[]{w, h};
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }
}
