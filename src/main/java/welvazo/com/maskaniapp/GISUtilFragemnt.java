/*
 * Shows the parcels of the communities named in the fragment arguments on a map, and lets the user
 * hold one parcel through SOAP web service calls, with a countdown while it is held. When the map
 * image layer loads, sublayers are found by name, listeners are installed and the community
 * spinner is filled; a community choice fetches parcel lists, which are then drawn as graphics.
 * Tapping a listed parcel sends BlockParcels, and success outlines it and starts the timer;
 * Unblock or timer expiry sends UnblockParcel. Each request task copies the shared mapData when it
 * is constructed, so callers fill mapData just before creating the task.
 */
package welvazo.com.maskaniapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welvazo.R;
import com.esri.arcgisruntime.ArcGISRuntimeEnvironment;
import com.esri.arcgisruntime.arcgisservices.ArcGISMapServiceInfo;
import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.data.Feature;
import com.esri.arcgisruntime.data.FeatureQueryResult;
import com.esri.arcgisruntime.data.QueryParameters;
import com.esri.arcgisruntime.data.ServiceFeatureTable;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.layers.ArcGISMapImageLayer;
import com.esri.arcgisruntime.layers.FeatureLayer;
import com.esri.arcgisruntime.loadable.LoadStatus;
import com.esri.arcgisruntime.mapping.ArcGISMap;
import com.esri.arcgisruntime.mapping.Viewpoint;
import com.esri.arcgisruntime.mapping.view.Callout;
import com.esri.arcgisruntime.mapping.view.DefaultMapViewOnTouchListener;
import com.esri.arcgisruntime.mapping.view.DrawStatus;
import com.esri.arcgisruntime.mapping.view.DrawStatusChangedEvent;
import com.esri.arcgisruntime.mapping.view.DrawStatusChangedListener;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
import com.esri.arcgisruntime.mapping.view.IdentifyGraphicsOverlayResult;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.esri.arcgisruntime.security.AuthenticationManager;
import com.esri.arcgisruntime.security.SelfSignedCertificateListener;
import com.esri.arcgisruntime.security.SelfSignedResponse;
import com.esri.arcgisruntime.security.UserCredential;
import com.esri.arcgisruntime.symbology.SimpleFillSymbol;
import com.esri.arcgisruntime.symbology.SimpleLineSymbol;
import com.esri.arcgisruntime.symbology.TextSymbol;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The fragment is itself the click listener for the Next, Refresh, Unblock and logout views
 * registered in onCreateView, so all four go through the same three-second debounce in onClick
 * before pressedOnClick dispatches on the view id. The imagery, topo and north-arrow views use
 * their own anonymous listeners and are not debounced.
 */
public class GISUtilFragemnt extends Fragment implements View.OnClickListener {
    /**
     * Static, so the reference outlives this fragment instance; it is made visible on creation and
     * again when the map countdown finishes while
     * MainActivity.blncounterFormReservationScreenToMap is set.
     */
    public static RelativeLayout maplayout;
    /**
     * selectedParcelID holds the id of the parcel this request currently holds, without quotes,
     * and is "" when none is held. _selectedCommunity is the spinner display name and is the key
     * used to look up the community number in comunityInputString. _extent is the
     * "minX,minY,maxX,maxY" text from the arguments.
     */
    public static String _selectedCommunity, requestNo, selectedParcelID = "", _extent, screenSize, comm_IDS, comm_name;
    /**
     * Feature layer over the Parcels sublayer. It is narrowed to the chosen community by
     * applyDefinitionExpression, and its visibility decides whether the Next button does anything.
     */
    public static FeatureLayer fLayer_Parcels;
    /**
     * Read only when the map countdown finishes: if it is true there, the finish handler refreshes
     * the parcel list and sets blnRefreshBlockParcelAvaiable instead of sending UnblockParcel,
     * then clears the flag.
     */
    public static boolean responseFail = false;
    /**
     * Maps community display name to community number, for example "A" to "101". Because the map
     * is static, entries from earlier fragment instances stay until the same name is put again.
     */
    public static Map<String, String> comunityInputString = new HashMap<String, String>();
    /**
     * Written by the outer decodeBase64, which callBlockParcels uses; each request task class
     * declares its own decodedString field, so the tasks never read this one.
     */
    public static String decodedString = "";
    /**
     * Raw AREA_TOTAL attribute text of the most recently tapped parcel; it is parsed with
     * Double.valueOf only once the tap is accepted for blocking.
     */
    public static String selectedArea;

    //Graphic layer
    public Graphic graphicForSelectedArea;
    public Spinner communityList;
    MapView mMapView;
    Vibrator _vibrator;
    Double extentMinX, extentMinY, extentMaxX, extentMaxY;
    LinearLayout bottom_panel;
    /**
     * graphicForSelectedCommunity, identifiedFeatureForParce and the related fields are shared
     * between the tap handler and the block task: the tap stores the tapped geometry, and the
     * "success" branch later outlines exactly that geometry.
     */
    public Graphic graphicForSelectedCommunity;
    public Geometry identifiedFeatureForParce;
    List<Graphic> graphicSelectedParcel;
    /**
     * Gates the parcel query on every tap; nothing in this class sets it to false, so taps always
     * query once connectivity and the parcel list allow it.
     */
    boolean setSelectParcelMode = true;
    boolean setSelectNehibhor = false, blockParcelIntialLoad = false;
    private String _refNo, _eid, _mobileNo, _name, parcel_status, userName;
    private Graphic graphicForParcelLabel, graphicForParcel,
            graphicForSelectedExtentCom, graphicForOtherParcel, grahicsForParcelLabel, grahicsForOtherParcelLabel,
            graphicForSelectedAreaNeighbor;
    private TextView textViewTimer, textViewTimerText, spinnerText, textArea, mRotationValueText;
    private Button btnNext, btnUnblockParcel, btnRefreshParcels, changeParcel;
    private Typeface fontRegular, fontBold;
    private ImageView btnLogout, northArrow, imageryLryImagery, imageViewTopo, qibla_direction;
    private static final String _REFERENCE_NO = "com.REFERENCE_NO", _MOBILE_NO = "com.MOBILE_NO", _EMIRATES_ID = "com.EMIRATES_ID", _NAME_A = "com.NAME_A",
            _PARCEL_AREA = "com.PARCEL_AREA";
    private ProgressBar progressBarMapLoad, progressBarMapLyrLoad, progressONParcelLoad;
    private boolean blnRefresh, blnNextClick;
    private LinearLayout legendLayout;
    private View view;
    private double rotation;
    private Callout mCallout;
    private FeatureLayer fLayer_imagery, fLayer_Parcels_dim, fLayer_COMM;

    //Layer Variables
    private QueryParameters query;
    private ArcGISMap map;
    final public static String _MAPPNGURI = "com.MAPPNGURI";
    private GraphicsOverlay graphicsOverlay, graphicOverLayNeighbor, graphicsOverlay_COMM, graphicsOverlayForAvailableParcel, graphicsOverlayForAvailableParcelLabel, graphicsOverlayForOtherParcel,
            graphicsOverlayForOtherParcelLable, graphicsOverlay_Qibla;
    private ArcGISMapImageLayer mapImageLayer;
    ServiceFeatureTable serviceFeatureTableForCOMM, serviceFeatureTableforParcel;
    private ArcGISMapServiceInfo mapServiceInfo;
    private UserCredential creds;
    private IdentifyGraphicsOverlayResult grOverlayResult;
    private TextView txtAvailabel, txtReserved, txtOtherBlockParcel;
    private ImageView image_available, image_reserved;
    /**
     * Parcels, Communities and Parcel_Dim hold sublayer URLs built from
     * MainActivity.mapServiceBaseURL plus the index found by name at load time. ParcelsListExtent
     * keeps the last "minX,minY,maxX,maxY" extent returned with a parcel list, and qibla_angle
     * keeps the last bearing text.
     */
    private String json, Parcels, Communities, ParcelsListExtent, ISRESERVED, AvailableParcelsForComm,
            OtherBlockedParcelsForComm, PDFURI, Point_X, Point_Y, qibla_angle, current_parcelID, mobileNO, QRJPGURI, Parcel_Dim;
    private ProgressDialog progressBarForRefreshAndUnblock;
    private JSONObject jsonObj;
    /**
     * Comma-split lists from the GetParcelsList answer. Entries are compared against a parcel id
     * wrapped in single quotes, so the service is expected to return them quoted, for example
     * "'11','12'" becomes ["'11'", "'12'"]; an empty answer gives one empty entry.
     */
    public String[] ParcelsList, OtherBlockedParcelsList, AvailableParcelsForCommList;
    /**
     * parcel_lyr_index, imagery_lyr_index and parcels_transparent_index are the layer-info
     * positions matched by name at load time, and the imagery and topo toggles use them to switch
     * sublayer visibility.
     */
    private int mDegreesRotated = 40, parcel_lyr_index, imagery_lyr_index, parcels_transparent_index;
    /**
     * isCustomBlockisRequired is set by the first spinner callback so that the next draw re-sends
     * BlockParcels for a parcel already held. blnUnblockParcel is true from resetPracels until the
     * following draw finishes, and map taps are ignored meanwhile. checkForBlockedParcel records
     * that a held parcel was found while drawing.
     */
    private boolean blnShowQibla = false, isCustomBlockisRequired = false, blnUnblockParcel = false, checkForBlockedParcel = false,
            btnNextPress = false, blnDrawingStatus = false;
    boolean parcelfoundfromList = false;
    /**
     * BlockedParcel is the quoted id of the parcel the service reports as held for this request,
     * or "" when none is held. str_area is the last area formatted with two decimals.
     */
    private String reponseWebservice, BlockedParcel = "", str_area = "";
    GetWebServiceResult resultOnSingleTap = null;
    GetWebServiceResultForRefreshParcel unblockParcel = null;
    GetWebServiceResultForRefreshParcel result_getavailabelPIDForRefresh = null;
    /**
     * millis_timer_time is the remaining countdown, updated on every tick; it is passed, together
     * with alertTimerTime, to the details fragment so that screen can continue the same countdown.
     * mLastClickTime drives the click debounce.
     */
    private long mLastClickTime = 0, millis_timer_time = 0, alertTimerTime;
    private DefaultHttpClient httpClient;
    /**
     * checkInternet writes "200" here only on success and never clears it, so every caller resets
     * it to "" before the check and then compares it.
     */
    private String _angle = "0.0", conectionAvailableCode = "";
    public boolean bln_get_qibla;
    private Toast toast;
    Map<String, String> _mapData = new LinkedHashMap<String, String>();
    /**
     * Parameters for the next SOAP call. Each task copies this map when it is constructed, so it
     * must be cleared and filled right before the task is created; insertion order is kept and
     * becomes the order of the SOAP properties.
     */
    Map<String, String> mapData = new LinkedHashMap<String, String>();
    private int indexForBlockPID = 0;
    /**
     * setAlert is a one-shot switch: startTimer's tick vibrates and shows the warning toast only
     * on the first tick below the alert threshold after it was set to true.
     */
    boolean setIntialmode = false, setAlert = false;
    /**
     * Parallel arrays parsed from the COMM_NUM and COMMUNITY_A arguments; they stay empty when an
     * argument does not match the bracket pattern.
     */
    private String[] comunityInput = new String[0], comunityName = new String[0];
    /**
     * blnCheckAlert makes the token-expiry dialog appear at most once per fragment instance.
     * blnBlockParcelIsInOtherCommunity is set when the service reports no held parcel for the
     * shown community while selectedParcelID is still set. blnRefreshBlockParcelAvaiable asks the
     * next draw to restart the countdown.
     */
    private boolean blnCheckAlert, blnRefreshBlockParcelAvaiable = false, orientationChanged = false, blnBlockParcelIsInOtherCommunity = false;
    /**
     * Counts orientation changes; only the change that brings it to 1 schedules a redraw, and it
     * is never reset, so later rotations do not redraw.
     */
    int orientationChangedCounter = 0;
    /**
     * Set by every spinner selection and cleared by resetPracels and the refresh task. While true,
     * a drawn held parcel is zoomed to, and the refresh task zooms once to the community extent.
     */
    private static Boolean comunityExtentSelected = false;

    private ArrayList<String> parcelIDList = new ArrayList<String>();
    private ArrayList<String> Owner_E = new ArrayList<String>();
    private ArrayList<String> Owner_A = new ArrayList<String>();
    private TextView txtParcelID;
    private int blockParcelCounterEntryFirstTime = 0;
    private ImageButton btnLegend;
    private static final String _OLDPID = "com.OLDPID";

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = inflater.inflate(R.layout.view_parcel, container, false);

        // The arguments bundle must carry REFERENCE_NO, EDI, MOBILE_NO, NAME, Extent, COMM_NUM and
        // COMMUNITY_A; the pattern matchers below need non-null COMM_NUM and COMMUNITY_A.
        _refNo = getArguments().getString("REFERENCE_NO");
        _eid = getArguments().getString("EDI");
        _mobileNo = getArguments().getString("MOBILE_NO");
        _name = getArguments().getString("NAME");
        _extent = getArguments().getString("Extent");
        comm_IDS = getArguments().getString("COMM_NUM");
        // Accepts a list with or without one pair of outer brackets and no inner brackets. For
        // example "[101, 102]" matches, the group is "101, 102", and splitting on commas with
        // surrounding spaces gives ["101", "102"]; "101,102" gives the same. A value such as
        // "[1,[2]]" does not match and leaves the array empty.
        Pattern pattern = Pattern.compile("^\\[?([^\\[\\]]*)\\]?$");
        Matcher matcher = pattern.matcher(comm_IDS);
        if (matcher.matches()) {
            comunityInput = matcher.group(matcher.groupCount()).split("\\s*,\\s*");
        }
        comm_name = getArguments().getString("COMMUNITY_A");
        // The same pattern splits the names, so comunityName lines up index for index with
        // comunityInput.
        Matcher matcher1 = pattern.matcher(comm_name);
        if (matcher1.matches()) {
            comunityName = matcher1.group(matcher1.groupCount()).split("\\s*,\\s*");
        }

        // Pairs names with numbers by position: names ["A", "B"] and numbers ["101", "102"] give
        // A→101 and B→102. comunityName needs at least as many entries as comunityInput, and a
        // repeated name keeps the number of its last position.
        for (int i = 0; i < comunityInput.length; i++) {
            comunityInputString.put(comunityName[i], comunityInput[i]);
        }

        maplayout = view.findViewById(R.id.maplayout);
        maplayout.setVisibility(View.VISIBLE);


        mMapView = view.findViewById(R.id.mapView);
        txtParcelID = view.findViewById(R.id.parcelID);
        btnRefreshParcels = view.findViewById(R.id.btnRefresh);
        btnNext = view.findViewById(R.id.btnNextToConfirm);
        btnUnblockParcel = view.findViewById(R.id.btnUnblockParcel);
        imageryLryImagery = view.findViewById(R.id.imageViewImagery);
        imageViewTopo = view.findViewById(R.id.imageViewTop);
        textArea = view.findViewById(R.id.textViewArea);
        textViewTimer = view.findViewById(R.id.textViewTimer);
        textViewTimerText = view.findViewById(R.id.textViewTimerText);
        communityList = view.findViewById(R.id.communityList);
        // Disabled until the map image layer has loaded and addCommunityItemsOnSpinner has run, so
        // no community can be chosen before the Parcels URL is known.
        communityList.setEnabled(false);
        communityList.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
        bottom_panel = view.findViewById(R.id.bottom_panel);
        // The bottom panel and the legend stay hidden until the load callback shows them.
        bottom_panel.setVisibility(View.GONE);
        legendLayout = view.findViewById(R.id.legendLayout);
        legendLayout.setVisibility(View.GONE);
        TextView gisutitlmapheader = view.findViewById(R.id.gisuitilmapheader);
        TextView txtSelectParcel = view.findViewById(R.id.txtSelectParcel);
        progressBarMapLoad = view.findViewById(R.id.progressBarMapLoad);
        progressBarMapLyrLoad = view.findViewById(R.id.progressBarMapLoad);
        progressONParcelLoad = view.findViewById(R.id.progressONParcelLoad);
        TextView txtSelectNeighbor = view.findViewById(R.id.txtSelectNeighbor);
        TextView txtLegend = view.findViewById(R.id.txtLegend);

        fontRegular = Typeface.createFromAsset(getActivity().getAssets(), "font/Dubai-Regular.ttf");
        fontBold = Typeface.createFromAsset(getActivity().getAssets(), "font/Dubai-Bold.ttf");
        textArea.setTypeface(fontBold);
        northArrow = view.findViewById(R.id.img_north_arrow);
        textViewTimer.setTypeface(fontBold);
        textViewTimerText.setTypeface(fontBold);
        btnNext.setTypeface(fontBold);
        btnUnblockParcel.setTypeface(fontBold);
        btnRefreshParcels.setTypeface(fontBold);
        txtSelectParcel.setTypeface(fontRegular);
        txtSelectNeighbor.setTypeface(fontRegular);
        txtLegend.setTypeface(fontBold);
        gisutitlmapheader.setTypeface(fontRegular);
        txtSelectParcel.setVisibility(View.GONE);
        txtSelectNeighbor.setVisibility(View.GONE);
        // Used by the countdown to vibrate for one second when the alert threshold is crossed.
        _vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        qibla_direction = view.findViewById(R.id.qibla_dir);
        // Hidden until the first qibla answer arrives, because its rotation is meaningless before
        // then.
        qibla_direction.setVisibility(View.INVISIBLE);
        northArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting the rotation triggers a redraw, and the completed-draw listener then
                // turns the arrow back to zero and asks for a new qibla bearing.
                mMapView.setViewpointRotationAsync(0);
            }
        });

        // Makes the first spinner callback take the initial-selection branch, which loads a real
        // community and requests a re-block of any held parcel.
        isCommunitySelected = true;

        //Set the License
        ArcGISRuntimeEnvironment.setLicense(MainActivity.mapLicenseKey);

        //Set Credientials
        String mapServiceUser = MainActivity.baseMapServiceUser;
        String mapServicePassword = MainActivity.baseMapServicePassword;
        // One credential object is shared by the image layer and every service feature table
        // created at load time.
        creds = new UserCredential(mapServiceUser, mapServicePassword);

        //Display MOBILER SERVICE MAP
        mapImageLayer = new ArcGISMapImageLayer(MainActivity.mapServiceBaseURL + "MapServer");
        mapImageLayer.getSublayers();
        mapImageLayer.setCredential(creds);

        /**
         * Load the MAP layers
         */
        mapImageLayer.addDoneLoadingListener(new Runnable() {
            @Override
            public void run() {
                if (mapImageLayer.getLoadStatus() == LoadStatus.LOADED) {
                    try {
                        mapServiceInfo = mapImageLayer.getMapServiceInfo();
                        Log.e("Map Info", ""+mapServiceInfo);
                        // Scans the service's layer infos for exact names; for example, if
                        // "Imagery" is at position 5, imagery_lyr_index becomes 5. A name that is
                        // absent leaves its field with its earlier value, null on the first load,
                        // and the table constructors below then work from that value.
                        for (int i = 0; i < mapServiceInfo.getLayerInfos().size(); i++) {

                            if (mapServiceInfo.getLayerInfos().get(i).getName().equals("Parcels_Dim")) {
                                Parcel_Dim = MainActivity.mapServiceBaseURL + "/MapServer/" + i;
                            }

                            if (mapServiceInfo.getLayerInfos().get(i).getName().equals("Parcels")) {
                                Parcels = MainActivity.mapServiceBaseURL + "MapServer/" + i;
                                parcel_lyr_index = i;
                            }
                            if (mapServiceInfo.getLayerInfos().get(i).getName().equals("Communities")) {
                                Communities = MainActivity.mapServiceBaseURL + "/MapServer/" + i;
                            }
                            if (mapServiceInfo.getLayerInfos().get(i).getName().equals("Parcels_Transparent")) {
                                parcels_transparent_index = i;
                            }
                            if (mapServiceInfo.getLayerInfos().get(i).getName().equals("Imagery")) {
                                imagery_lyr_index = i;
                            }
                        }

                        /**
                         * Communities LAYER
                         */
                        serviceFeatureTableForCOMM = new ServiceFeatureTable(Communities);
                        serviceFeatureTableForCOMM.setCredential(creds);
                        fLayer_COMM = new FeatureLayer(serviceFeatureTableForCOMM);

                        /**
                         * Parcels LAYERS
                         */
                        ServiceFeatureTable serviceFeatureTableforParcelDim = new ServiceFeatureTable(Parcel_Dim);
                        // The dimension layer starts hidden; it is shown with a PARCEL_ID filter
                        // only while a parcel is held, to mark that parcel on the map.
                        serviceFeatureTableforParcelDim.setCredential(creds);
                        fLayer_Parcels_dim = new FeatureLayer(serviceFeatureTableforParcelDim);
                        fLayer_Parcels_dim.setVisible(false);

                        map.getOperationalLayers().add(fLayer_Parcels_dim);

                        // Taps query this table, and its layer is added after the dimension layer
                        // so it draws above it; the 0.1 opacity keeps the parcels faint under the
                        // colored graphics.
                        serviceFeatureTableforParcel = new ServiceFeatureTable(Parcels);
                        serviceFeatureTableforParcel.setCredential(creds);
                        fLayer_Parcels = new FeatureLayer(serviceFeatureTableforParcel);
                        fLayer_Parcels.setDefinitionExpression("1=1");
                        fLayer_Parcels.setOpacity(0.1f);

                        map.getOperationalLayers().add(fLayer_Parcels);

                        //Set the Legends here
                        legendLayout.setVisibility(View.VISIBLE);
                        txtAvailabel = view.findViewById(R.id.txtAvailable);
                        txtAvailabel.setTypeface(fontBold);
                        txtReserved = view.findViewById(R.id.txtReserved);
                        txtReserved.setTypeface(fontBold);
                        txtOtherBlockParcel = view.findViewById(R.id.txtOtherBlockParcel);
                        txtOtherBlockParcel.setTypeface(fontBold);

                        mMapView.setOnTouchListener(new DefaultMapViewOnTouchListener(getActivity(), mMapView) {
                            @Override
                            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {

                                // While an unblock is pending, taps return false so this handler
                                // does not consume them and no new block can start.
                                if(blnUnblockParcel){
                                    return false;
                                }
                                conectionAvailableCode = "";
                                checkInternet();
                                // ParcelsList stays null until the first GetParcelsList answer, so
                                // taps are ignored until a community's list has been loaded.
                                if (conectionAvailableCode.equals("200") && ParcelsList != null) {

                                    // get the point that was clicked and convert it to a point in map coordinates
                                    final android.graphics.Point screenPoint = new android.graphics.Point(Math.round(motionEvent.getX()), Math.round(motionEvent.getY()));
                                    Point mapPoint = mMapView.screenToLocation(screenPoint);
                                    // create a selection tolerance
                                    int tolerance = 10;
                                    double mapTolerance = tolerance * mMapView.getUnitsPerDensityIndependentPixel();
                                    Envelope envelope = new Envelope(mapPoint.getX() - mapTolerance, mapPoint.getY() - mapTolerance,
                                            mapPoint.getX() + mapTolerance, mapPoint.getY() + mapTolerance, mMapView.getMap().getSpatialReference());

                                    // create objects required to do a selection with a query
                                    QueryParameters query = new QueryParameters();
                                    // The query uses the tapped map point itself, so it returns
                                    // the parcel features at that point.
                                    query.setGeometry(mapPoint);
                                    query.setSpatialRelationship(QueryParameters.SpatialRelationship.WITHIN);

                                    if (setSelectParcelMode) {
                                        // Per-tap state is cleared before the query, so a tap that
                                        // finds nothing does not reuse the last tap's owner or
                                        // status data.
                                        parcel_status ="";
                                        Owner_A.clear();
                                        Owner_E.clear();
                                        parcelIDList.clear();
                                        parcelfoundfromList = false;


                                        // LOAD_ALL brings every attribute back, which the area, id
                                        // and status reads below need.
                                        final ListenableFuture<FeatureQueryResult> future = serviceFeatureTableforParcel.queryFeaturesAsync(query, ServiceFeatureTable.QueryFeatureFields.LOAD_ALL);

                                        future.addDoneListener(new Runnable() {
                                            @Override
                                            public void run() {

                                                try {
                                                    // The done listener runs after the query has
                                                    // finished, so get() returns at once or throws the
                                                    // query's failure.
                                                    FeatureQueryResult result = future.get();
                                                    for (Feature feature : result) {
                                                        current_parcelID="";
                                                        identifiedFeatureForParce = feature.getGeometry();
                                                        // get() returns null for a field the feature lacks,
                                                        // and the toString() call then throws a
                                                        // NullPointerException that the catch below swallows
                                                        // silently.
                                                        selectedArea = feature.getAttributes().get("ESERVICES.ALL_PARCELS.AREA_TOTAL").toString();

                                                        // The id is wrapped in single quotes to match the
                                                        // quoted entries of ParcelsList: an id 12345 becomes
                                                        // "'12345'".
                                                        current_parcelID = "'" + feature.getAttributes().get("ESERVICES.ALL_PARCELS.PARCEL_ID").toString() + "'";
                                                        parcel_status = feature.getAttributes().get("MASKANI.VW_PARCELS_AVAILABLE_STATUS.STATUS").toString();

                                                        for(int j=0; j<  ParcelsList.length ; j++) {
                                                            // A tapped parcel is blocked only when it is in the
                                                            // available list and is not already the held one, so
                                                            // tapping your own parcel again does nothing.
                                                            if( current_parcelID.equals(ParcelsList[j] )&& !selectedParcelID.equals(current_parcelID.replaceAll("'", ""))) {
                                                                // Drops the previous red outline before the new
                                                                // block is requested, so only one outline shows.
                                                                for (int i = 0; i < graphicsOverlay.getGraphics().size(); i++) {
                                                                    if (graphicsOverlay.getGraphics().size() > 0)
                                                                        graphicsOverlay.getGraphics().remove(graphicForSelectedArea);
                                                                }
                                                                current_parcelID = current_parcelID.replaceAll("'", "");
                                                                selectedParcelID = current_parcelID;
                                                                Double d_area = Double.valueOf(selectedArea);
                                                                str_area = "";
                                                                // Formats with a US locale so the decimal mark is a
                                                                // dot: 612.456 becomes "612.46" for display, while
                                                                // MainActivity.total_area gets the unformatted
                                                                // Double text "612.456".
                                                                str_area = String.format(Locale.US, "%.2f", d_area);
                                                                MainActivity.total_area = d_area.toString();

                                                                // Filled just before the task is constructed,
                                                                // because the task copies mapData at construction
                                                                // and sends only these four properties.
                                                                mapData.clear();
                                                                mapData.put("iskanrequestno", _refNo.toString());
                                                                mapData.put("parcelid", selectedParcelID);
                                                                mapData.put("remarks", MainActivity.remarks);
                                                                mapData.put("token", MainActivity.time_out_token);
                                                                // The response tag "BufferedParcels" is neither
                                                                // GetParcelsList nor UnblockParcel, so a successful
                                                                // answer yields "success" and onPostExecute outlines
                                                                // the parcel and starts the timer. The thread-pool
                                                                // executor keeps this block request from waiting
                                                                // behind queued refresh or qibla tasks.
                                                                resultOnSingleTap = new GetWebServiceResult("http://tempuri.org/IMRHE_MYID/BlockParcels", "BlockParcels", "BufferedParcels", requestNo, selectedParcelID, MainActivity.remarks);
                                                                resultOnSingleTap.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

                                                                parcelfoundfromList = true;
                                                            }
                                                        }
                                                    // Nothing in the list matched: unless the id equals
                                                    // the held parcel, ignoring quotes, the
                                                    // reserved-parcel dialog is shown. With several
                                                    // features under the tap, the check uses the last
                                                    // one's id.
                                                    if (!parcelfoundfromList) {
                                                        if(!selectedParcelID.equals(current_parcelID.replaceAll("'", ""))) {
                                                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog);
                                                            builder.setMessage(getResources().getString(R.string.reserved))
                                                                    .setCancelable(false)
                                                                    .setPositiveButton(getResources().getString(R.string.agree), new DialogInterface.OnClickListener() {
                                                                        public void onClick(final DialogInterface dialog, int id) {
                                                                            dialog.dismiss();
                                                                        }
                                                                    });
                                                            final AlertDialog alert = builder.create();
                                                            alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                            alert.show();

                                                            // Each dialog message is laid out right to left in
                                                            // the regular font, 800 pixels wide at 12sp;
                                                            // findViewById returns the message view only after
                                                            // show().
                                                            TextView textView_e = alert.findViewById(android.R.id.message);
                                                            textView_e.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
                                                            textView_e.setTypeface(fontRegular);
                                                            ViewGroup.LayoutParams params = textView_e.getLayoutParams();
                                                            params.width = 800; //Width of my textview
                                                            textView_e.setLayoutParams(params);
                                                            textView_e.setTextSize(12);
                                                        }
                                                    }
                                               }

                                                } catch (InterruptedException | IllegalArgumentException | ExecutionException | NullPointerException e ) {

                                                }
                                            }
                                        });
                                    }
                                }
                                // Returning true consumes the tap whenever the handler ran past
                                // the unblock check, even when connectivity or the parcel list
                                // stopped the query.
                                return true;
                            }
                        });

                        /**
                         * Update the north arrow and the qibla direction when drawing completes
                         */
                        mMapView.addDrawStatusChangedListener(new DrawStatusChangedListener() {
                            @Override
                            public void drawStatusChanged(DrawStatusChangedEvent drawStatusChangedEvent) {
                                DrawStatus drawStatus = drawStatusChangedEvent.getDrawStatus();
                                if (drawStatus == DrawStatus.COMPLETED) {
                                    // orientationChanged skips one completed draw and then
                                    // re-arms; nothing in this class sets it to true.
                                    if (orientationChanged) {
                                        orientationChanged = false;
                                        return;

                                    } else {
                                        rotation = mMapView.getMapRotation();
                                        northArrow.setRotation((float) -rotation);
                                        //Get the extent for the updated map view

                                        Viewpoint currentViewPoint;
                                        // The center of the current viewpoint, in the map's
                                        // spatial reference, is sent as the dltmX and dltmY
                                        // service parameters.
                                        currentViewPoint = mMapView.getCurrentViewpoint(Viewpoint.Type.CENTER_AND_SCALE);
                                        Point centerPoint = currentViewPoint.getTargetGeometry().getExtent().getCenter();

                                        //Get the updated X coordinate
                                        Point_X = String.valueOf(centerPoint.getX());  //double to string
                                        //Get the updated Y coordinate
                                        Point_Y = String.valueOf(centerPoint.getY());

                                        // The arrow is reset to zero while the new bearing is
                                        // fetched.
                                        qibla_direction.setRotation(0.0f);
                                        mapData.clear();
                                        mapData.put("dltmX", Point_X);
                                        mapData.put("dltmY", Point_Y);
                                        mapData.put("remarks", MainActivity.remarks);
                                        mapData.put("token", MainActivity.time_out_token);
                                        // Makes the refresh task's onPreExecute skip the wait
                                        // dialog, because this request fires on every redraw; the
                                        // task clears the flag once a bearing is parsed.
                                        bln_get_qibla = true;

                                        // The serial executor runs this one at a time, in order
                                        // with the refresh and unblock tasks, and the field that
                                        // keeps it is the same one the refresh uses.
                                        result_getavailabelPIDForRefresh = new GetWebServiceResultForRefreshParcel("http://tempuri.org/IMRHE_MYID/GetQiblaDirectionDLTM", "GetQiblaDirectionDLTM", "get_qibla_angle", "", "", MainActivity.remarks);
                                        result_getavailabelPIDForRefresh.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[0]);

                                        Log.d("drawStatusChanged", "spinner visible");

                                    }
                                }
                            }
                        });

                        // Without an Extent argument, setup stops here, leaving the spinner
                        // disabled and the bottom panel hidden.
                        if (_extent.isEmpty())
                            return;
                        // The extent text is "minX,minY,maxX,maxY"; for example "10,20,30,40"
                        // gives an envelope from (10,20) to (30,40) in the image layer's spatial
                        // reference.
                        String arr[] = _extent.split(",");
                        extentMinX = Double.parseDouble(arr[0]);
                        extentMinY = Double.parseDouble(arr[1]);
                        extentMaxX = Double.parseDouble(arr[2]);
                        extentMaxY = Double.parseDouble(arr[3]);

                        Envelope envelope_com = new Envelope(extentMinX, extentMinY,
                                extentMaxX, extentMaxY,
                                mapImageLayer.getSpatialReference());
                        mMapView.setViewpointGeometryAsync(envelope_com.getExtent());

                        // Filling the spinner installs the selection listener, and its first
                        // callback loads the first community.
                        communityList.setEnabled(true);
                        addCommunityItemsOnSpinner();

                        mMapView.getMapRotation();
                        bottom_panel.setVisibility(View.VISIBLE);

                    } catch (Exception ex) {
                        reloadFragement();
                    }
                } else {

                    reloadFragement();
                }
            }
        });

        //set the map to the map view page
        map = new ArcGISMap();

        // a self-signed certificate is not trusted
        AuthenticationManager.setSelfSignedCertificateListener(new SelfSignedCertificateListener() {
            @Override
            public SelfSignedResponse checkServerTrusted(X509Certificate[] selfSignedChain, String endpoint) {
                return new SelfSignedResponse(false, false);
            }
        });
        // The image layer is the first operational layer, so the feature layers added in the load
        // callback draw above it.
        map.getOperationalLayers().add(mapImageLayer);

        // A freshly built layer reports NOT_LOADED, so this normally runs: setting the map on the
        // view starts loading, which ends in the done-loading callback above.
        if (mapImageLayer.getLoadStatus().toString().equals("NOT_LOADED")) {
            mMapView.setMap(map);
            mMapView.setAttributionTextVisible(false);
            // The overlays are created here but are only added to the view when parcels are drawn.
            graphicsOverlay = new GraphicsOverlay();

            graphicsOverlayForAvailableParcel = new GraphicsOverlay();
            graphicsOverlay_COMM = new GraphicsOverlay();
            graphicsOverlayForOtherParcel = new GraphicsOverlay();
        }

        btnNext.setOnClickListener(this);
        btnRefreshParcels.setOnClickListener(this);
        btnUnblockParcel.setOnClickListener(this);

        imageryLryImagery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.imageViewImagery) {
                    conectionAvailableCode = "";
                    checkInternet();
                    if (conectionAvailableCode.equals("200")) {

                        if (mapImageLayer.getSublayers().size() > 0) {

                            // The imagery view shows the imagery and transparent parcel sublayers
                            // and hides the plain parcel sublayer, then swaps which toggle icon is
                            // visible; the topo view does the reverse.
                            mapImageLayer.getSublayers().get(parcels_transparent_index).setVisible(true);
                            mapImageLayer.getSublayers().get(imagery_lyr_index).setVisible(true);
                            mapImageLayer.getSublayers().get(parcel_lyr_index).setVisible(false);
                        }
                        imageryLryImagery.setVisibility(View.INVISIBLE);
                        imageViewTopo.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        imageViewTopo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.imageViewTop) {
                    conectionAvailableCode = "";
                    checkInternet();
                    if (conectionAvailableCode.equals("200")) {

                        if (mapImageLayer.getSublayers().size() > 0) {
                            mapImageLayer.getSublayers().get(parcels_transparent_index).setVisible(false);
                            mapImageLayer.getSublayers().get(imagery_lyr_index).setVisible(false);
                            mapImageLayer.getSublayers().get(parcel_lyr_index).setVisible(true);
                        }
                        imageryLryImagery.setVisibility(View.VISIBLE);
                        imageViewTopo.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        btnLogout = view.findViewById(R.id.logout);
        btnLogout.setOnClickListener(this);

        // A second draw listener only toggles the map progress bar: shown while a draw is in
        // progress, hidden when it completes.
        mMapView.addDrawStatusChangedListener(new DrawStatusChangedListener() {
            @Override
            public void drawStatusChanged(DrawStatusChangedEvent drawStatusChangedEvent) {
                DrawStatus drawStatus_progress = drawStatusChangedEvent.getDrawStatus();
                if (drawStatus_progress == DrawStatus.IN_PROGRESS) {
                    progressBarMapLoad.setVisibility(View.VISIBLE);
                    Log.d("drawStatusChanged", "spinner visible");
                } else if (drawStatus_progress == DrawStatus.COMPLETED) {
                    progressBarMapLoad.setVisibility(View.INVISIBLE);
                }
            }
        });
        return view;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.homeButtonPressed = true;

    }

    /**
     * Asks the user to reload and, on agreement, rebuilds the license, credentials, image layer,
     * load callback and map much as onCreateView does. Once loaded it also shows the
     * choose-community message, but only two overlays are recreated, and there is no empty-Extent
     * check, so an empty Extent makes the extent parse throw and leads to another reload prompt.
     */
    private void reloadFragement() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog);
        builder.setMessage(getResources().getString(R.string.reload)).setCancelable(false).setPositiveButton(getResources().getString(R.string.agree),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        //Set the License
                        ArcGISRuntimeEnvironment.setLicense(MainActivity.mapLicenseKey);

                        //Set Credientials
                        String mapServiceUser = MainActivity.baseMapServiceUser;
                        String mapServicePassword = MainActivity.baseMapServicePassword;
                        creds = new UserCredential(mapServiceUser, mapServicePassword);

                        //Display MOBILER SERVICE MAP
                        mapImageLayer = new ArcGISMapImageLayer(MainActivity.mapServiceBaseURL + "MapServer");
                        mapImageLayer.getSublayers();

                        mapImageLayer.setCredential(creds);

                        /**
                         * Load the MAP layers
                         */
                        mapImageLayer.addDoneLoadingListener(new Runnable() {
                            @Override
                            public void run() {
                                if (mapImageLayer.getLoadStatus() == LoadStatus.LOADED) {
                                    try {

                                        // AlertDialog
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog);
                                        // The community prompt is shown before the layers are
                                        // wired, so it appears even if the wiring below then fails
                                        // and calls reloadFragement again.
                                        builder.setMessage(MainActivity.choosecommmsg).setCancelable(false).setPositiveButton(getResources().getString(R.string.agree),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(final DialogInterface dialog, int id) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                        final AlertDialog alert = builder.create();
                                        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        alert.show();
                                        TextView textView_e = alert.findViewById(android.R.id.message);
                                        textView_e.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
                                        textView_e.setTypeface(fontRegular);

                                        ViewGroup.LayoutParams params = textView_e.getLayoutParams();
                                        params.width = 800; //Width of my textview
                                        textView_e.setLayoutParams(params);
                                        textView_e.setTextSize(12);


                                        mapServiceInfo = mapImageLayer.getMapServiceInfo();
                                        Log.e("Map Info", ""+mapServiceInfo);
                                        for (int i = 0; i < mapServiceInfo.getLayerInfos().size(); i++) {

                                            // The layer-info scan matches the names exactly as in
                                            // onCreateView and overwrites the URLs and indexes
                                            // from the new service info.
                                            if (mapServiceInfo.getLayerInfos().get(i).getName().equals("Parcels_Dim")) {
                                                Parcel_Dim = MainActivity.mapServiceBaseURL + "/MapServer/" + i;
                                            }



                                            if (mapServiceInfo.getLayerInfos().get(i).getName().equals("Parcels")) {
                                                Parcels = MainActivity.mapServiceBaseURL + "/MapServer/" + i;
                                                parcel_lyr_index = i;
                                            }
                                            if (mapServiceInfo.getLayerInfos().get(i).getName().equals("Communities")) {
                                                Communities = MainActivity.mapServiceBaseURL + "/MapServer/" + i;
                                            }
                                            if (mapServiceInfo.getLayerInfos().get(i).getName().equals("Parcels_Transparent")) {
                                                parcels_transparent_index = i;
                                            }
                                            if (mapServiceInfo.getLayerInfos().get(i).getName().equals("Imagery")) {
                                                imagery_lyr_index = i;
                                            }
                                        }


                                        /**
                                         * Communities LAYER
                                         */
                                        serviceFeatureTableForCOMM = new ServiceFeatureTable(Communities);
                                        serviceFeatureTableForCOMM.setCredential(creds);
                                        fLayer_COMM = new FeatureLayer(serviceFeatureTableForCOMM);

                                        /**
                                         * Parcels LAYERS
                                         */
                                        ServiceFeatureTable serviceFeatureTableforParcelDim = new ServiceFeatureTable(Parcel_Dim);
                                        serviceFeatureTableforParcelDim.setCredential(creds);
                                        fLayer_Parcels_dim = new FeatureLayer(serviceFeatureTableforParcelDim);
                                        fLayer_Parcels_dim.setVisible(false);

                                        map.getOperationalLayers().add(fLayer_Parcels_dim);


                                        serviceFeatureTableforParcel = new ServiceFeatureTable(Parcels);
                                        serviceFeatureTableforParcel.setCredential(creds);
                                        fLayer_Parcels = new FeatureLayer(serviceFeatureTableforParcel);
                                        // The filter text here is wrapped in single quotes, unlike
                                        // the unquoted "1=1" in onCreateView.
                                        fLayer_Parcels.setDefinitionExpression("'1=1'");
                                        fLayer_Parcels.setOpacity(0.1f);

                                        map.getOperationalLayers().add(fLayer_Parcels);

                                        //Set the Legends here
                                        legendLayout.setVisibility(View.VISIBLE);
                                        txtAvailabel = view.findViewById(R.id.txtAvailable);
                                        txtAvailabel.setTypeface(fontBold);
                                        txtReserved = view.findViewById(R.id.txtReserved);
                                        txtReserved.setTypeface(fontBold);
                                        image_available = view.findViewById(R.id.available);
                                        image_reserved = view.findViewById(R.id.reserved);

                                        mMapView.setOnTouchListener(new DefaultMapViewOnTouchListener(getActivity(), mMapView) {
                                            @Override
                                            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {

                                                // While an unblock is pending, taps return false so
                                                // they are not consumed and no block starts.
                                                if(blnUnblockParcel){
                                                    return false;
                                                }

                                                conectionAvailableCode = "";
                                                checkInternet();
                                                if (conectionAvailableCode.equals("200") && ParcelsList != null) {

                                                        // get the point that was clicked and convert it to a point in map coordinates
                                                        final android.graphics.Point screenPoint = new android.graphics.Point(Math.round(motionEvent.getX()), Math.round(motionEvent.getY()));
                                                        Point mapPoint = mMapView.screenToLocation(screenPoint);
                                                        // create a selection tolerance
                                                        int tolerance = 10;
                                                        double mapTolerance = tolerance * mMapView.getUnitsPerDensityIndependentPixel();
                                                        Envelope envelope = new Envelope(mapPoint.getX() - mapTolerance, mapPoint.getY() - mapTolerance,
                                                                mapPoint.getX() + mapTolerance, mapPoint.getY() + mapTolerance, mMapView.getMap().getSpatialReference());

                                                        // create objects required to do a selection with a query
                                                        QueryParameters query = new QueryParameters();
                                                        query.setGeometry(mapPoint);
                                                        query.setSpatialRelationship(QueryParameters.SpatialRelationship.WITHIN);

                                                        if (setSelectParcelMode) {
                                                            parcel_status ="";
                                                            Owner_A.clear();
                                                            Owner_E.clear();
                                                            parcelIDList.clear();
                                                            parcelfoundfromList = false;


                                                            final ListenableFuture<FeatureQueryResult> future = serviceFeatureTableforParcel.queryFeaturesAsync(query, ServiceFeatureTable.QueryFeatureFields.LOAD_ALL);

                                                            future.addDoneListener(new Runnable() {
                                                                @Override
                                                                public void run() {

                                                                    try {
                                                                        FeatureQueryResult result = future.get();
                                                                        for (Feature feature : result) {
                                                                            current_parcelID="";
                                                                            identifiedFeatureForParce = feature.getGeometry();
                                                                            selectedArea = feature.getAttributes().get("ESERVICES.ALL_PARCELS.AREA_TOTAL").toString();
                                                                            // Here the id is kept unquoted, and quotes are added
                                                                            // only for the comparison with ParcelsList, so
                                                                            // selectedParcelID and current_parcelID hold bare
                                                                            // ids in this handler.
                                                                            current_parcelID= feature.getAttributes().get("ESERVICES.ALL_PARCELS.PARCEL_ID").toString();
                                                                            parcel_status = feature.getAttributes().get("MASKANI.VW_PARCELS_AVAILABLE_STATUS.STATUS").toString();
                                                                            for(int j=0; j<  ParcelsList.length ; j++) {

                                                                                // Matches an available, not-yet-held parcel, as in
                                                                                // the onCreateView handler: "'" + "12345" + "'" is
                                                                                // compared with each quoted list entry.
                                                                                if ( ("'" + current_parcelID + "'").equals(ParcelsList[j])&& !selectedParcelID.equals(current_parcelID)) {
                                                                                    for (int i = 0; i < graphicsOverlay.getGraphics().size(); i++) {
                                                                                        if (graphicsOverlay.getGraphics().size() > 0)
                                                                                            graphicsOverlay.getGraphics().remove(graphicForSelectedArea);
                                                                                    }
                                                                                    selectedParcelID = current_parcelID;
                                                                                    Double d_area = Double.valueOf(selectedArea);
                                                                                    str_area = "";
                                                                                    str_area = String.format(Locale.US, "%.2f", d_area);
                                                                                    MainActivity.total_area = d_area.toString();

                                                                                    mapData.clear();
                                                                                    mapData.put("iskanrequestno", _refNo.toString());
                                                                                    mapData.put("parcelid", selectedParcelID);
                                                                                    mapData.put("remarks", MainActivity.remarks);
                                                                                    mapData.put("token", MainActivity.time_out_token);
                                                                                    // The response tag makes a successful answer return
                                                                                    // "success", which outlines the tapped geometry and
                                                                                    // starts the countdown.
                                                                                    resultOnSingleTap = new GetWebServiceResult("http://tempuri.org/IMRHE_MYID/BlockParcels", "BlockParcels", "BufferedParcels", requestNo, selectedParcelID, MainActivity.remarks);
                                                                                    resultOnSingleTap.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

                                                                                    parcelfoundfromList = true;
                                                                                }
                                                                            }
                                                                          // A tapped parcel that is not in the available list
                                                                          // and not the held one shows the reserved dialog.
                                                                          if (!parcelfoundfromList) {
                                                                              if(!selectedParcelID.equals(current_parcelID)) {
                                                                                  AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog);
                                                                                  builder.setMessage(getResources().getString(R.string.reserved))
                                                                                          .setCancelable(false)
                                                                                          .setPositiveButton(getResources().getString(R.string.agree), new DialogInterface.OnClickListener() {
                                                                                              public void onClick(final DialogInterface dialog, int id) {
                                                                                                  dialog.dismiss();
                                                                                              }
                                                                                          });
                                                                                  final AlertDialog alert = builder.create();
                                                                                  alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                                                  alert.show();

                                                                                  TextView textView_e = alert.findViewById(android.R.id.message);
                                                                                  textView_e.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
                                                                                  textView_e.setTypeface(fontRegular);
                                                                                  ViewGroup.LayoutParams params = textView_e.getLayoutParams();
                                                                                  params.width = 800; //Width of my textview
                                                                                  textView_e.setLayoutParams(params);
                                                                                  textView_e.setTextSize(12);
                                                                              }
                                                                          }
                                                                      }

                                                                    } catch (InterruptedException | IllegalArgumentException | ExecutionException | NullPointerException e ) {

                                                                    }
                                                                }
                                                            });
                                                        }

                                                }
                                                return true;
                                            }
                                        });


                                        /**
                                         * Update the north arrow and the qibla direction when drawing completes
                                         */
                                        mMapView.addDrawStatusChangedListener(new DrawStatusChangedListener() {
                                            @Override
                                            public void drawStatusChanged(DrawStatusChangedEvent drawStatusChangedEvent) {
                                                DrawStatus drawStatus = drawStatusChangedEvent.getDrawStatus();
                                                // In this copy, an in-progress draw only logs; the
                                                // progress bar is handled by the listener added in
                                                // onCreateView, if it was registered.
                                                if (drawStatus == DrawStatus.IN_PROGRESS) {
                                                    Log.d("drawStatusChanged", "spinner visible");
                                                } else if (drawStatus == DrawStatus.COMPLETED) {
                                                    if (orientationChanged) {
                                                        orientationChanged = false;
                                                        return;

                                                    } else {
                                                        rotation = mMapView.getMapRotation();
                                                        northArrow.setRotation((float) -rotation);
                                                        //Get the extent for the updated map view

                                                        Viewpoint currentViewPoint;
                                                        currentViewPoint = mMapView.getCurrentViewpoint(Viewpoint.Type.CENTER_AND_SCALE);
                                                        Point centerPoint = currentViewPoint.getTargetGeometry().getExtent().getCenter();

                                                        //Get the updated X coordinate
                                                        Point_X = String.valueOf(centerPoint.getX());  //double to string
                                                        //Get the updated Y coordinate
                                                        Point_Y = String.valueOf(centerPoint.getY());

                                                        qibla_direction.setRotation(0.0f);
                                                        mapData.clear();
                                                        mapData.put("dltmX", Point_X);
                                                        mapData.put("dltmY", Point_Y);
                                                        mapData.put("remarks", MainActivity.remarks);
                                                        mapData.put("token", MainActivity.time_out_token);
                                                        bln_get_qibla = true;

                                                        result_getavailabelPIDForRefresh = new GetWebServiceResultForRefreshParcel("http://tempuri.org/IMRHE_MYID/GetQiblaDirectionDLTM", "GetQiblaDirectionDLTM", "get_qibla_angle", "", "", MainActivity.remarks);
                                                        result_getavailabelPIDForRefresh.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[0]);

                                                        Log.d("drawStatusChanged", "spinner visible");

                                                    }
                                                }
                                            }
                                        });

                                        // The extent must hold four comma-separated numbers; a
                                        // shorter text throws and reopens the reload prompt.
                                        String arr[] = _extent.split(",");
                                        extentMinX = Double.parseDouble(arr[0]);
                                        extentMinY = Double.parseDouble(arr[1]);
                                        extentMaxX = Double.parseDouble(arr[2]);
                                        extentMaxY = Double.parseDouble(arr[3]);

                                        Envelope envelope_com = new Envelope(extentMinX, extentMinY,
                                                extentMaxX, extentMaxY,
                                                mapImageLayer.getSpatialReference());
                                        mMapView.setViewpointGeometryAsync(envelope_com.getExtent());

                                        communityList.setEnabled(true);
                                        addCommunityItemsOnSpinner();

                                        mMapView.getMapRotation();
                                        bottom_panel.setVisibility(View.VISIBLE);
                                    } catch (Exception ex) {
                                        reloadFragement();
                                    }

                                } else {

                                    reloadFragement();
                                }
                            }
                        });
                        //set the map to the map view page
                        map = new ArcGISMap();
                        // a self-signed certificate is not trusted
                        AuthenticationManager.setSelfSignedCertificateListener(new SelfSignedCertificateListener() {
                            @Override
                            public SelfSignedResponse checkServerTrusted(X509Certificate[] selfSignedChain, String endpoint) {
                                return new SelfSignedResponse(false, false);
                            }
                        });
                        map.getOperationalLayers().add(mapImageLayer);

                        // As in onCreateView, setting the map on the view starts the load that
                        // fires the callback above.
                        if (mapImageLayer.getLoadStatus().toString().equals("NOT_LOADED")) {
                            mMapView.setMap(map);
                            mMapView.setAttributionTextVisible(false);
                            graphicsOverlay = new GraphicsOverlay();
                            graphicsOverlayForAvailableParcel = new GraphicsOverlay();
                        }
                        dialog.dismiss();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.show();

        TextView textView_e = alert.findViewById(android.R.id.message);
        textView_e.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
        textView_e.setTypeface(fontRegular);
        ViewGroup.LayoutParams params = textView_e.getLayoutParams();
        params.width = 800; //Width of my textview
        textView_e.setLayoutParams(params);
        textView_e.setTextSize(12);
    }


    /**
     * Adds the details fragment on top instead of replacing this one, so the map and its countdown
     * stay alive underneath; the back-stack entry lets Back return here, and
     * MainActivity.backToGISUtil records that.
     */
    private void openParcelDetails(Bundle bundle) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment parcelDetailsFragment = new ParcelDetailsFragment();
        parcelDetailsFragment.setArguments(bundle);
        ft.setCustomAnimations(R.animator.fragment_animation_no_fade_in, R.animator.fragment_animation_fade_out);
        ft.add(R.id.fragmentView, parcelDetailsFragment,"parcel");
        ft.addToBackStack(null);
        ft.commit();
        MainActivity.backToGISUtil = true;

    }


    /**
     * True from onCreateView until the first spinner callback.
     */
    private boolean isCommunitySelected = false;


    /**
     * Builds the spinner adapter from comunityName and installs CustomOnItemSelectedListener after
     * the adapter is set. The spinner then reports its position-0 selection to the listener, which
     * is what the first-selection branch handles. The earlier loop reads getCount before any
     * adapter is set, so list stays empty.
     */
    public void addCommunityItemsOnSpinner() {

        List<String> list = new ArrayList<String>();

        for (int i = 0; i < communityList.getCount(); i++) {
            list.add(comunityInput[i]);
        }

        ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, comunityName);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        communityList.setSelection(0, true);

        communityList.setAdapter(adapter);

        communityList.setOnItemSelectedListener(new CustomOnItemSelectedListener());
    }

    @Override
    public void onClick(View v) {
        // Clicks within 3000 ms of the last accepted click are dropped: if one was accepted at
        // 10,000 ms, a click at 12,500 is ignored and one at 13,100 is handled. Only accepted
        // clicks move mLastClickTime.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 3000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        pressedOnClick(v);
    }

    /**
     * Releases the held parcel: taps are blocked, community zoom is cleared so the refresh does
     * not jump, and the red outline is removed. UnblockParcel is then sent on the serial executor
     * with only the request number, which is how the service identifies the held parcel. Its
     * "parcel_unblock" or "unblock_failed" result resets the UI and reloads parcels.
     */
    public void resetPracels() {
        blnUnblockParcel=true;
        comunityExtentSelected =false;
        mapData.clear();
        if (graphicsOverlay != null && graphicForSelectedArea != null) {
            graphicsOverlay.getGraphics().remove(graphicForSelectedArea);
            graphicForSelectedArea=null;
        }

        mapData.put("iskanrequestno", _refNo.toString());
        mapData.put("remarks", MainActivity.remarks) ;
        mapData.put("token", MainActivity.time_out_token );
        unblockParcel = new GetWebServiceResultForRefreshParcel("http://tempuri.org/IMRHE_MYID/UnblockParcel", "UnblockParcel", "UnblockParcel", _refNo.toString(), "", MainActivity.remarks);
        unblockParcel.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[0]);

    }
    /**
     * On click actions based on the user click and WebService call
     *
     * @param v
     */
    private void pressedOnClick(View v) {

        conectionAvailableCode = "";
        checkInternet();

        if (conectionAvailableCode == "200") {

            switch (v.getId()) {

                case R.id.btnNextToConfirm:

                    // Next does nothing while the parcel layer is hidden. With no held parcel it
                    // shows the select-parcel dialog; otherwise it refreshes the list with
                    // blnNextClick set, and the draw that finds the held parcel opens the details
                    // screen, so navigation only happens after the server confirms the hold.
                    if (fLayer_Parcels.isVisible()) {
                        if (selectedParcelID.equals("")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog);

                            builder.setMessage(getResources().getString(R.string.selectParcel))
                                    .setCancelable(false)
                                    .setPositiveButton(getResources().getString(R.string.agree), new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                            final AlertDialog alert = builder.create();
                            alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            alert.show();

                            TextView textView_e = alert.findViewById(android.R.id.message);
                            textView_e.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
                            textView_e.setTypeface(fontRegular);
                            ViewGroup.LayoutParams params = textView_e.getLayoutParams();
                            params.width = 800; //Width of my textview
                            textView_e.setLayoutParams(params);
                            textView_e.setTextSize(12);

                        } else {
                            blnNextClick = true;
                            refreshParcels(comunityInputString.get(_selectedCommunity));
                        }
                    }

                    break;

                case R.id.btnRefresh:

                    // Refresh is skipped while the spinner shows its placeholder text, since there
                    // is no community number for that label.
                    if (!_selectedCommunity.equals(getResources().getString(R.string.selectCommunitySpinner))) {
                        blnRefresh = true;
                        refreshParcels(comunityInputString.get(_selectedCommunity));
                    }
                    break;

                case R.id.btnUnblockParcel:
                    resetPracels();
                    break;

                // Logout cancels both countdowns, removes the tagged fragments, starts
                // MainActivity again and finishes the current activity, so the user returns to the
                // start screen.
                case R.id.logout:
                    if (MainActivity.countDownTimerForReservationScreen != null)
                        MainActivity.countDownTimerForReservationScreen.cancel();
                    if (MainActivity.countDownTimerForMap != null)
                        MainActivity.countDownTimerForMap.cancel();
                    textViewTimer.setText("");
                    for (int i = 0; i < getFragmentManager().getBackStackEntryCount(); i++) {
                        if (getFragmentManager().findFragmentByTag("parcel") != null)
                            getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("parcel")).commit();
                        if (getFragmentManager().findFragmentByTag("condition") != null)
                            getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("condition")).commit();
                        if (getFragmentManager().findFragmentByTag("userdetails") != null)
                            getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("userdetails")).commit();
                        if (getFragmentManager().findFragmentByTag("home") != null)
                            getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("home")).commit();
                        if (getFragmentManager().findFragmentByTag("gisutil") != null)
                            getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("gisutil")).commit();

                    }
                    // clear stack
                    Intent main = new Intent(getActivity(), MainActivity.class);
                    startActivity(main);
                    getActivity().finish();
                    break;
            }
        }
    }

    /**
     * Apply definition expression to the Parcels Layer
     *
     * @param selectedCommunity
     */
    private void applyDefinitionExpression(String selectedCommunity) {
        fLayer_Parcels.setDefinitionExpression("ESERVICES.ALL_PARCELS.COMM_ID = '" + selectedCommunity + "'");
    }

    /**
     * An empty expression removes the filter, so every parcel shows until a new one is applied.
     */
    private void resetDefinitionExpression() {
        fLayer_Parcels.setDefinitionExpression("");
    }

    /**
     * Select parcel based on community selected
     *
     * @param selectedCommunity
     */
    public void selectCommunity(String selectedCommunity) {
        blnRefresh = false;
        blnDrawingStatus = true;
        textArea.setVisibility(View.INVISIBLE);
        if (graphicsOverlay != null) {
            mMapView.getGraphicsOverlays().clear();
        }

        resetDefinitionExpression();
        applyDefinitionExpression(selectedCommunity);
        mapData.clear();
        mapData.put("iskanrequestno", _refNo.toString());
        mapData.put("comm_num", selectedCommunity);
        mapData.put("remarks", MainActivity.remarks) ;
        mapData.put("username",  MainActivity.userName);
        mapData.put("token", MainActivity.time_out_token );

        GetWebServiceResult result = new GetWebServiceResult("http://tempuri.org/IMRHE_MYID/GetParcelsList", "GetParcelsList", "GetParcelsList", _refNo.toString(), selectedCommunity, MainActivity.remarks);
        result.execute(new String[0]);

    }



    /**
     * Draw the graphic for parcels for other community which are blocked.
     *
     * @param parcelIds
     */
    public void drawGraphicsForOtherBlockParcels(final String[] parcelIds) {


        serviceFeatureTableforParcel = new ServiceFeatureTable(Parcels);

        // Turns the array into an IN list: ["'11'", "'12'"] prints as "['11', '12']", and
        // stripping brackets and whitespace leaves "'11','12'", so the query becomes PARCEL_ID
        // IN('11','12').
        String items = Arrays.toString(parcelIds).replaceAll("\\[|\\]||\\s", "");
        final QueryParameters query = new QueryParameters();
        query.setWhereClause("ESERVICES.ALL_PARCELS.PARCEL_ID IN(" + items + ")");

        if (graphicsOverlayForOtherParcel != null) {
            graphicsOverlayForOtherParcel.getGraphics().remove(graphicForOtherParcel);
        }
        graphicsOverlayForOtherParcel = new GraphicsOverlay();
        graphicsOverlayForOtherParcelLable = new GraphicsOverlay();

        final ListenableFuture<FeatureQueryResult> queryResult = serviceFeatureTableforParcel.queryFeaturesAsync(query, ServiceFeatureTable.QueryFeatureFields.LOAD_ALL);

        // add done loading listener to fire when the selection returns
        queryResult.addDoneListener(new Runnable() {

            @Override
            public void run() {
                try {
                    // get the results of the query
                    FeatureQueryResult featureQueryResult = queryResult.get();

                    // create an Iterator
                    Iterator<Feature> iterator = featureQueryResult.iterator();
                    Feature feature;
                    int counter = 0;


                    // cycle through selections
                    while (iterator.hasNext()) {
                        feature = iterator.next();
                        counter++;
                        final String pid = feature.getAttributes().get("ESERVICES.ALL_PARCELS.PARCEL_ID").toString();

                        // An alpha of 75 out of 255 keeps the fill and outline mostly see-through,
                        // so the base map shows under held parcels.
                        final SimpleLineSymbol simpleLineSymbol = new SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, Color.argb(75, 88, 85, 85), 1);
                        final SimpleFillSymbol simpleFillSymbol = new SimpleFillSymbol(SimpleFillSymbol.Style.SOLID, Color.argb(75, 55, 55, 1), simpleLineSymbol);
                        graphicForOtherParcel = new Graphic(feature.getGeometry(), simpleFillSymbol);

                        TextSymbol textSymbol = new TextSymbol(10, pid, Color.BLACK, TextSymbol.HorizontalAlignment.CENTER, TextSymbol.VerticalAlignment.MIDDLE);

                        // The label sits at the center of the parcel's extent, which for an
                        // irregular parcel can fall outside its shape.
                        grahicsForOtherParcelLabel = new Graphic(feature.getGeometry().getExtent().getCenter(), textSymbol);



                        //add the graphic to the graphics overlay
                        if (graphicsOverlayForOtherParcel.getGraphics().size() > 0) {
                            graphicsOverlayForOtherParcel.getGraphics().add(graphicForOtherParcel);
                            graphicsOverlayForOtherParcelLable.getGraphics().add(grahicsForOtherParcelLabel);

                        } else {
                            graphicsOverlayForOtherParcel.getGraphics().add(graphicForOtherParcel);
                            graphicsOverlayForOtherParcelLable.getGraphics().add(grahicsForOtherParcelLabel);
                        }

                        Log.d(getResources().getString(R.string.app_name), "Selection #: " + counter + " Table name: " + feature.getFeatureTable().getTableName());

                    }
                    // The overlays are added only when at least one parcel came back; the labels
                    // show only between MainActivity.labelDisplayMinScale and
                    // labelDisplayMaxScale.
                    if (graphicsOverlayForOtherParcel.getGraphics().size() > 0) {
                        if (graphicsOverlayForOtherParcel != null) {
                            mMapView.getGraphicsOverlays().add(graphicsOverlayForOtherParcel);
                            mMapView.getGraphicsOverlays().add(graphicsOverlayForOtherParcelLable);
                            graphicsOverlayForOtherParcelLable.setMinScale(MainActivity.labelDisplayMinScale);
                            graphicsOverlayForOtherParcelLable.setMaxScale(MainActivity.labelDisplayMaxScale);

                        }
                    }
                    progressONParcelLoad.setVisibility(View.INVISIBLE);
                } catch (InterruptedException | ExecutionException | IllegalArgumentException e1) {
                    Log.e("", "Error in FeatureQueryResult: " + e1.getMessage());
                    refreshParcels(comunityInputString.get(_selectedCommunity));
                }
            }
        });
    }

    /**
     * Draw graphics for available parcels for the selected community
     *
     * @param parcelIds
     */
    public void drawGraphicForAvaiableParcels(final String[] parcelIds) {

        serviceFeatureTableforParcel = new ServiceFeatureTable(Parcels);


        String items = Arrays.toString(parcelIds).replaceAll("\\[|\\]||\\s", "");
        final QueryParameters query = new QueryParameters();
        query.setWhereClause("ESERVICES.ALL_PARCELS.PARCEL_ID IN(" + items + ")");


        // Only the label overlay is created here; callers replace
        // graphicsOverlayForAvailableParcel just before calling.
        graphicsOverlayForAvailableParcelLabel = new GraphicsOverlay();
        final ListenableFuture<FeatureQueryResult> queryResult = serviceFeatureTableforParcel.queryFeaturesAsync(query, ServiceFeatureTable.QueryFeatureFields.LOAD_ALL);

        // add done loading listener to fire when the selection returns
        queryResult.addDoneListener(new Runnable() {
            @Override
            public void run() {
                try {
                    // get the results of the query
                    FeatureQueryResult featureQueryResult = queryResult.get();

                    synchronized (this) {
                        // create an Iterator
                        Iterator<Feature> iterator = featureQueryResult.iterator();
                        Feature feature;


                        // cycle through selections
                        while (iterator.hasNext()) {
                            feature = iterator.next();

                            final String pid = feature.getAttributes().get("ESERVICES.ALL_PARCELS.PARCEL_ID").toString();
                            final String a_area = feature.getAttributes().get("ESERVICES.ALL_PARCELS.AREA_TOTAL").toString();


                            final String pidstr = "'" + pid + "'";
                            final SimpleLineSymbol simpleLineSymbol = new SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, Color.argb(75, 88, 85, 85), 1);
                            final SimpleFillSymbol simpleFillSymbol = new SimpleFillSymbol(SimpleFillSymbol.Style.SOLID, Color.argb(75, 255, 255, 1), simpleLineSymbol);
                            graphicForParcel = new Graphic(feature.getGeometry(), simpleFillSymbol);
                            // The quoted id stored here lets later code find this parcel's graphic
                            // by comparing it with BlockedParcel or with "'" + selectedParcelID +
                            // "'".
                            graphicForParcel.getAttributes().put("PARCEL_ID", pidstr);
                            Double parcelArea = Double.valueOf(a_area);
                            str_area = "";
                            // The area is formatted once per feature, so after the loop str_area
                            // holds the last feature's area, not necessarily the held one's.
                            str_area = String.format(Locale.US, "%.2f", parcelArea);
                            graphicForParcel.getAttributes().put("total_area", str_area);
                            String temp_pid = pidstr.replaceAll("'", "");

                            TextSymbol textSymbol = new TextSymbol(10, temp_pid, Color.BLACK, TextSymbol.HorizontalAlignment.CENTER, TextSymbol.VerticalAlignment.MIDDLE);

                            grahicsForParcelLabel = new Graphic(feature.getGeometry().getExtent().getCenter(), textSymbol);

                            //add the graphic to the graphics overlay
                            if (graphicsOverlayForAvailableParcel.getGraphics().size() > 0) {
                                graphicsOverlayForAvailableParcel.getGraphics().add(graphicForParcel);
                                graphicsOverlayForAvailableParcelLabel.getGraphics().add(grahicsForParcelLabel);

                            } else {
                                graphicsOverlayForAvailableParcel.getGraphics().add(graphicForParcel);
                                graphicsOverlayForAvailableParcelLabel.getGraphics().add(grahicsForParcelLabel);
                            }


                                // The service reports the hold as a quoted id, so "'12345'"
                                // matches a feature whose PARCEL_ID is 12345.
                                if(BlockedParcel.equals(pidstr))
                                {
                                    selectedParcelID = pidstr.replaceAll("'", "");
                                    current_parcelID=selectedParcelID;
                                    checkForBlockedParcel = true;
                                    // After a refresh that found the hold changed or untimed, the
                                    // countdown restarts when no Next is pending. Nothing in this
                                    // class sets the timer view's activated state, so an existing
                                    // timer is always cancelled and restarted.
                                    if(blnRefreshBlockParcelAvaiable){
                                      if (!blnNextClick) {

                                          if (MainActivity.countDownTimerForMap == null) {
                                              textViewTimer.setVisibility(View.VISIBLE);
                                              setAlert = true;
                                              startTimer(MainActivity.timertime, MainActivity.alertBeforeTimer);
                                          } else if (!textViewTimer.isActivated()) {

                                              MainActivity.countDownTimerForMap.cancel();
                                              textViewTimer.setVisibility(View.VISIBLE);
                                              setAlert = true;
                                              startTimer(MainActivity.timertime, MainActivity.alertBeforeTimer);
                                          }
                                          blnRefreshBlockParcelAvaiable = false;
                                      }

                                  }
                                    // Only the first community selection sets this flag:
                                    // BlockParcels is sent again synchronously for the held
                                    // parcel. On "_success" the countdown starts; otherwise a
                                    // generic error toast is shown and the drawing stops before
                                    // any overlay is added, with the flag left set, so the next
                                    // draw tries again.
                                    if (isCustomBlockisRequired) {
                                        mapData.clear();
                                        mapData.put("iskanrequestno", _refNo.toString());
                                        mapData.put("parcelid", selectedParcelID);
                                        mapData.put("remarks", MainActivity.remarks) ;
                                        mapData.put("token", MainActivity.time_out_token );
                                        String blockResponse = callBlockParcels("BlockParcels", mapData);

                                        if ("_success".equals(blockResponse)) {
                                            textViewTimer.setVisibility(View.VISIBLE);
                                            setAlert = true;
                                            startTimer(MainActivity.timertime, MainActivity.alertBeforeTimer);

                                        }else{
                                            toastMsg(MainActivity.genericErrorMessage);
                                            return;
                                        }
                                        isCustomBlockisRequired = false;
                                    }
                                    //Create the polygon for the parcel

                                    final SimpleLineSymbol simpleLineSymbolForSelected = new SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, Color.RED, 2);
                                    graphicForSelectedArea = new Graphic(feature.getGeometry(), simpleLineSymbolForSelected);
                                    graphicsOverlay = new GraphicsOverlay();
                                    graphicsOverlay.getGraphics().add(graphicForSelectedArea);
                                    // A refresh-triggered draw keeps the current view and only
                                    // consumes blnRefresh; a draw after a spinner choice zooms to
                                    // the held parcel.
                                    if (blnRefresh) {
                                        blnRefresh = false;
                                    }else if(comunityExtentSelected) {
                                        mMapView.setViewpointGeometryAsync(graphicForSelectedArea.getGeometry());
                                    }


                                    mMapView.getGraphicsOverlays().add(graphicsOverlay);
                                    btnUnblockParcel.setVisibility(View.VISIBLE);

                                    // A pending Next opens the details screen with the remaining
                                    // countdown and alert times, so that screen continues the same
                                    // timer; blnNextClick is cleared so later draws do not
                                    // navigate again.
                                    if (blnNextClick) {
                                        try {
                                            Bundle pinfo = new Bundle();
                                            pinfo.putString("MOBILE_NO", _mobileNo);
                                            pinfo.putString("NAME", _name);
                                            pinfo.putString("EDI", _eid);
                                            pinfo.putString("ParcelID", selectedParcelID);
                                            pinfo.putString("REFERENCE_NO", _refNo);
                                            pinfo.putString("PARCEL_STATUS", "");
                                            pinfo.putLong("TIMER_TIME", millis_timer_time);
                                            pinfo.putLong("ALERT_TIMER_TIME", alertTimerTime);
                                            openParcelDetails(pinfo);
                                            blnNextClick = false;
                                        } catch (Exception ex) {
                                        }
                                    }
                                }

                        }

                        // Available parcels and labels are added to the view only when at least
                        // one was drawn.
                        if (graphicsOverlayForAvailableParcel.getGraphics().size() > 0) {
                            if (graphicsOverlayForAvailableParcel != null) {
                                mMapView.getGraphicsOverlays().add(graphicsOverlayForAvailableParcel);
                                mMapView.getGraphicsOverlays().add(graphicsOverlayForAvailableParcelLabel);
                                graphicsOverlayForAvailableParcelLabel.setMinScale(MainActivity.labelDisplayMinScale);
                                graphicsOverlayForAvailableParcelLabel.setMaxScale(MainActivity.labelDisplayMaxScale);
                            }
                        }

                        // checkForBlockedParcel stays true across draws once a hold was seen, and
                        // only the unblock results clear it.
                        if (checkForBlockedParcel) {
                            // The service reported no hold in this community while a parcel is
                            // still held, so the hold is treated as being in another community: a
                            // pending Next still opens details with that id, and the drawing then
                            // stops.
                            if (blnBlockParcelIsInOtherCommunity) { //if block parcel is in the other community
                                blnBlockParcelIsInOtherCommunity = false;
                                    if (blnNextClick) {
                                        try {
                                            Bundle pinfo = new Bundle();
                                            selectedParcelID = selectedParcelID.replaceAll("'", "");
                                            pinfo.putString("MOBILE_NO", _mobileNo);
                                            pinfo.putString("NAME", _name);
                                            pinfo.putString("EDI", _eid);
                                            pinfo.putString("ParcelID", selectedParcelID);
                                            pinfo.putString("REFERENCE_NO", _refNo);
                                            pinfo.putString("PARCEL_STATUS", "");
                                            pinfo.putLong("TIMER_TIME", millis_timer_time);
                                            pinfo.putLong("ALERT_TIMER_TIME", alertTimerTime);
                                            openParcelDetails(pinfo);
                                            blnNextClick = false;
                                            progressONParcelLoad.setVisibility(View.INVISIBLE);
                                            return;
                                        } catch (Exception ex) {
                                        }
                                    }
                                    progressONParcelLoad.setVisibility(View.INVISIBLE);
                                    return;
                            } else{
                                // No hold is reported at all, so every trace of the previous
                                // selection is cleared and the countdown is cancelled.
                                if (BlockedParcel.equals("")) {
                                    blnNextClick=false;
                                    btnUnblockParcel.setVisibility(View.GONE);
                                    fLayer_Parcels_dim.setDefinitionExpression("");
                                    fLayer_Parcels_dim.setVisible(false);
                                    selectedParcelID = "";
                                    current_parcelID = "";
                                    textViewTimer.setText("");
                                    textViewTimer.setVisibility(View.INVISIBLE);
                                    textViewTimerText.setVisibility(View.INVISIBLE);
                                    MainActivity.countDownTimerForMap.cancel();
                                    textArea.setText("");
                                    textArea.setVisibility(View.INVISIBLE);
                                    progressONParcelLoad.setVisibility(View.INVISIBLE);
                                    return;
                                }

                               else {

                                    progressONParcelLoad.setVisibility(View.INVISIBLE);
                                    if(!textArea.getText().toString().equals(""))
                                        textArea.setVisibility(View.VISIBLE);
                                    // The dimension layer is filtered to the held parcel; the area
                                    // text uses the localized label followed by a fixed unit
                                    // suffix.
                                    fLayer_Parcels_dim.setDefinitionExpression("");
                                    fLayer_Parcels_dim.setDefinitionExpression("PARCEL_ID = '" + selectedParcelID + "'");
                                    fLayer_Parcels_dim.setVisible(true);
                                    if(!str_area.isEmpty()){
                                        MainActivity.total_area=str_area;
                                    }
                                    textArea.setText(getResources().getString(R.string.p_area)+":" + str_area + "متر مربع");
                        }
                                // Hide the graphic of the blocked parcel and show its area
                                for (int j = 0; j < graphicsOverlayForAvailableParcel.getGraphics().size(); j++) {
                                    if (graphicsOverlayForAvailableParcel.getGraphics().get(j).getAttributes().get("PARCEL_ID").toString().equals(BlockedParcel)) {
                                        graphicsOverlayForAvailableParcel.getGraphics().get(j).setVisible(false);
                                        String str_Old_Area = graphicsOverlayForAvailableParcel.getGraphics().get(j).getAttributes().get("total_area").toString();
                                        textArea.setText(getResources().getString(R.string.p_area)+":" + str_Old_Area + "متر مربع");
                                        textArea.setVisibility(View.VISIBLE);
                                        progressONParcelLoad.setVisibility(View.INVISIBLE);
                                    }
                                }

                            }
                        }else{
                            // With no hold seen, any leftover selection id is dropped.
                            selectedParcelID = "";
                        }
                        // The unblock cycle ends once the next draw completes, so map taps are
                        // accepted again.
                        if(blnUnblockParcel == true){
                            blnUnblockParcel = false;
                        }
                        progressONParcelLoad.setVisibility(View.INVISIBLE);
                        blnDrawingStatus = false;
                    }

                } catch (InterruptedException | IllegalArgumentException | ExecutionException | NullPointerException e1) {
                    Log.e("", "Error in FeatureQueryResult: " + e1.getMessage());

                }
            }
        });
    }



    /**
     * Shows a long custom toast built from R.layout.custom_toast with the bold font; getView()
     * must be non-null, so it only works while the fragment's view exists.
     */
    public void toastMsg(String message) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, getView().findViewById(R.id.custom_toast_container));
        TextView text = layout.findViewById(R.id.text);
        text.setText(message);
        text.setTypeface(fontBold);
        toast = new Toast(getActivity().getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Same as toastMsg but with a caller-given duration; any failure, for example a tick arriving
     * after the fragment is detached, is ignored.
     */
    public void toastMsgForAlert(String message, int duration) {

        try {

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View layout = inflater.inflate(R.layout.custom_toast, getView().findViewById(R.id.custom_toast_container));
            TextView text = layout.findViewById(R.id.text);
            text.setText(message);

            text.setTypeface(fontBold);
            toast = new Toast(getActivity().getApplicationContext());
            toast.setDuration(duration);
            toast.setView(layout);
            toast.show();
        } catch (Exception ex) {
        }

    }


    /**
     * First asks ConnectivityManager for an active connected network, then opens an HTTPS
     * connection to an external web page and sets the code to "200" only on an HTTP 200 reply.
     * Every other outcome toasts MainActivity.noInternetMessage and leaves the code as it was. The
     * keyboard is hidden in every branch, and the call blocks until the connection attempt ends.
     */
    public String checkInternet() {
        ConnectivityManager conMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            try {
                URL url = new URL("https://www.google.com");
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                urlc.setRequestProperty("User-Agent", "test");
                urlc.setRequestProperty("Connection", "close");
                urlc.connect();

                if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    conectionAvailableCode = "200";
                    MainActivity.hideKeyboard(getActivity());

                } else {
                    toastMsg(MainActivity.noInternetMessage);
                    MainActivity.hideKeyboard(getActivity());

                }
            } catch (IOException e) {
                toastMsg(MainActivity.noInternetMessage);
                MainActivity.hideKeyboard(getActivity());

            }
        } else {
            toastMsg(MainActivity.noInternetMessage);
            MainActivity.hideKeyboard(getActivity());

        }

        return conectionAvailableCode;
    }

    /**
     * Reloads the current community: clears the view's overlays, filters the parcel layer, and
     * requests GetParcelsList through the refresh task on the serial executor. That task shows a
     * wait dialog unless a qibla request has bln_get_qibla set, and it never re-blocks, because
     * the custom-block flag is cleared first.
     */
    public void refreshParcels(String comunityNum) {
        isCustomBlockisRequired = false;
        if (graphicsOverlay != null) {
            mMapView.getGraphicsOverlays().clear();
        }
        resetDefinitionExpression();
        applyDefinitionExpression(comunityNum);

        //Create Query parameters, and set core attribute fields and where clause
        QueryParameters queryCOMM = new QueryParameters();
        queryCOMM.setWhereClause("COMM_NUM = '" + comunityNum + "'");
        mapData.clear();
        mapData.put("iskanrequestno", _refNo.toString());
        mapData.put("comm_num", comunityNum);
        mapData.put("remarks", MainActivity.remarks) ;
        mapData.put("username", MainActivity.userName );
        mapData.put("token", MainActivity.time_out_token );
        result_getavailabelPIDForRefresh = new GetWebServiceResultForRefreshParcel("http://tempuri.org/IMRHE_MYID/GetParcelsList", "GetParcelsList", "GetParcelsList", _refNo.toString(), comunityNum, MainActivity.remarks);
        result_getavailabelPIDForRefresh.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[0]);
    }

    /**
     * Start the timer for the blocked parcel
     */
    public void startTimer(int milliSeconds, int alertBeforeMillis) {


        textViewTimerText.setVisibility(View.VISIBLE);

        MainActivity.countDownTimerForMap = new CountDownTimer(milliSeconds, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The first tick below the threshold while setAlert is true vibrates, toasts and
                // records alertTimerTime; every other tick resets alertTimerTime to
                // MainActivity.alertBeforeTimer.
                if (millisUntilFinished < alertBeforeMillis && setAlert) {
                    setAlert = false;
                    _vibrator.vibrate(1000);
                    toastMsgForAlert(MainActivity.alertBeforeTimerMsg, MainActivity.timeralertmsgduration);
                    alertTimerTime = millisUntilFinished;
                } else {
                    alertTimerTime = MainActivity.alertBeforeTimer;
                }
                millis_timer_time = millisUntilFinished;

                // Shows minutes and seconds within the hour: 125,000 ms gives 2 minutes minus 0
                // for hours, and 125 seconds minus 120, so "02:05".
                String remainingTimeText = String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(
                                TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

                if (millisUntilFinished < alertBeforeMillis) {
                    textViewTimer.setTextColor(getResources().getColor(R.color.red));
                    textViewTimerText.setTextColor(getResources().getColor(R.color.red));
                } else {
                    textViewTimer.setTextColor(Color.BLACK);
                    textViewTimerText.setTextColor(Color.BLACK);
                }
                textViewTimer.setText(remainingTimeText);

            }

            @Override
            public void onFinish() {
                textViewTimer.setText("");
                textViewTimer.setVisibility(View.GONE);
                textViewTimerText.setVisibility(View.GONE);
                if(responseFail){
                    conectionAvailableCode = "";
                    checkInternet();
                    refreshParcels(comunityInputString.get(_selectedCommunity));
                    blnRefreshBlockParcelAvaiable =true;
                    responseFail =false;
                    return;
                }

                if(MainActivity.blncounterFormReservationScreenToMap){
                    maplayout.setVisibility(View.VISIBLE);
                    MainActivity.backToGISUtil = false;
                    MainActivity.blncounterFormReservationScreenToMap =false;
                }

                mapData.clear();
                mapData.put("iskanrequestno", _refNo.toString());
                mapData.put("remarks",MainActivity.remarks);
                mapData.put("token",MainActivity.time_out_token );
                conectionAvailableCode = "";
                checkInternet();
                if (conectionAvailableCode.equals("200")) {
                    unblockParcel = new GetWebServiceResultForRefreshParcel("http://tempuri.org/IMRHE_MYID/UnblockParcel", "UnblockParcel", "UnblockParcel", _refNo.toString(), "", MainActivity.remarks);
                    unblockParcel.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[0]);
                } else {
                    MainActivity.blnInternetNotAvailableUnblockParcel = true;
                    if (MainActivity.countDownTimerForReservationScreen != null)
                        MainActivity.countDownTimerForReservationScreen.cancel();
                    if (MainActivity.countDownTimerForMap != null)
                        MainActivity.countDownTimerForMap.cancel();
                    textViewTimer.setText("");
                    for (int i = 0; i < getFragmentManager().getBackStackEntryCount(); i++) {
                        if (getFragmentManager().findFragmentByTag("parcel") != null)
                            getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("parcel")).commit();
                        if (getFragmentManager().findFragmentByTag("condition") != null)
                            getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("condition")).commit();
                        if (getFragmentManager().findFragmentByTag("userdetails") != null)
                            getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("userdetails")).commit();
                        if (getFragmentManager().findFragmentByTag("home") != null)
                            getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("home")).commit();
                        if (getFragmentManager().findFragmentByTag("gisutil") != null)
                            getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("gisutil")).commit();

                    }
                    // clear stack
                    Intent main = new Intent(getActivity(), MainActivity.class);
                    startActivity(main);
                    getActivity().finish();
                }
            }
        };
        MainActivity.countDownTimerForMap.start();
    }


    /**
     * On every selection it checks connectivity, marks that the community extent should be zoomed
     * to, and forces the spinner header back to comunityName[0] in white. Exceptions inside, such
     * as a missing next item, are swallowed.
     */
    public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            conectionAvailableCode = "";
            checkInternet();
            comunityExtentSelected=true;

            spinnerText = (TextView) communityList.getChildAt(0);
            spinnerText.setTextColor(Color.WHITE);
            spinnerText.setTypeface(fontRegular);
            spinnerText.setText(comunityName[0]);
            try {
                if (conectionAvailableCode.equals("200")) {

               if (isCommunitySelected) {

                        // With more than two community entries, a message asks the user to choose
                        // a community.
                        if (comunityInput.length > 2) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog);
                            builder.setMessage(MainActivity.choosecommmsg)
                                    .setCancelable(false)
                                    .setPositiveButton(getResources().getString(R.string.agree), new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                            final AlertDialog alert = builder.create();
                            alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            alert.show();

                            TextView textView_e = alert.findViewById(android.R.id.message);
                            textView_e.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
                            textView_e.setTypeface(fontRegular);
                            ViewGroup.LayoutParams params = textView_e.getLayoutParams();
                            params.width = 800; //Width of my textview
                            textView_e.setLayoutParams(params);
                            textView_e.setTextSize(12);
                        }

                        // The first callback reports position 0 and loads the item after it, index
                        // 1, as the starting community, with a re-block requested. Later callbacks
                        // load the chosen item unless it is the placeholder text.
                        isCommunitySelected = false;
                        isCustomBlockisRequired = true;
                        selectCommunity(comunityInputString.get(parent.getItemAtPosition(pos + 1).toString()).toString());
                        _selectedCommunity = parent.getItemAtPosition(pos + 1).toString();
                        spinnerText.setText(comunityName[0]);
                    } else {
                        if (!parent.getItemAtPosition(pos).toString().equals(getResources().getString(R.string.selectCommunitySpinner))) {
                            selectCommunity(comunityInputString.get(parent.getItemAtPosition(pos).toString()).toString());
                            _selectedCommunity = parent.getItemAtPosition(pos).toString();
                            spinnerText.setText(comunityName[0]);

                        }
                        spinnerText.setTextColor(Color.WHITE);
                        spinnerText.setTypeface(fontRegular);
                        spinnerText.setText(comunityName[0]);


                    }
                }
            } catch (Exception ex) {

            }

        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }

    }

    /**
     * Web services
     */
    public class GetWebServiceResult extends AsyncTask<String, String, String> {

        String iskanrequestno, parcelid, remarks, responseString;
        String SOAP_ACTION = "", METHOD = "", NAMESPACE = "http://tempuri.org/", URL = MainActivity.URL;
        private String resp, _response;
        Map<String, String> mapData = new LinkedHashMap<String, String>(GISUtilFragemnt.this.mapData); // this call's parameters, filled just before it is created
        String decodedString = ""; // this call's decoded answer; the static field is shared by calls that run at the same time

        public GetWebServiceResult(String soapAction, String METHOD, String responseString, String
                iskanrequestno, String parcelid, String remarks) {
            this.SOAP_ACTION = soapAction;
            this.METHOD = METHOD;
            this.iskanrequestno = iskanrequestno;
            this.parcelid = parcelid;
            this.remarks = remarks;
            this.responseString = responseString;
        }

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            // Shows the map-layer and parcel-loading spinners on the UI thread before the request
            // starts.
            progressBarMapLyrLoad.setVisibility(View.VISIBLE);
            progressONParcelLoad.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... argurl) {

            SoapObject Request = new SoapObject(NAMESPACE, this.METHOD);

            for (Map.Entry<String, String> entry : mapData.entrySet()) {
                // Each property is logged as key=value, with the token value masked.
                System.out.println(entry.getKey() + "=" + ("token".equals(entry.getKey()) ? "***" : entry.getValue()));

                PropertyInfo pi = new PropertyInfo();
                pi.setName(entry.getKey());
                pi.setValue(entry.getValue());
                pi.setType(String.class);
                Request.addProperty(pi);
            }

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            soapEnvelope.setOutputSoapObject(Request);
            // Registers Base64 marshalling for byte-array values in the envelope.
            new MarshalBase64().register(soapEnvelope);

            soapEnvelope.dotNet = true;

            try {
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 60000);
                androidHttpTransport.call(SOAP_ACTION, soapEnvelope);

                Log.d("", "HTTP Request: \n" + androidHttpTransport.requestDump);
                Log.d("", "HTTP Response: \n" + androidHttpTransport.responseDump);

                // The answer is one string primitive holding Base64 JSON; this class's own
                // decodeBase64 fills the task's decodedString field, not the static one.
                SoapPrimitive soapResponse = (SoapPrimitive) soapEnvelope.getResponse();
                String response = String.valueOf(soapResponse);
                decodeBase64(response);


                String jsonResponse = decodedString;
                Log.d("JSON", jsonResponse);

                JSONObject jsonObject = new JSONObject(jsonResponse);
                // A time_out of "true" wins over everything else and leads to the token-expiry
                // dialog with the service message.
                if (jsonObject.get("time_out").toString().equals("true")) {

                    resp = "time_out_true";
                    _response = jsonObject.get("message").toString();


                } else if(jsonObject.get("is_success").toString().equals("true")){

                    JSONObject jsonObjectLevel2;
                    try {
                        if (jsonObject.get("is_success").equals("true")) {

                            // The list answer replaces ParcelsList, BlockedParcel, the other-held
                            // list, the available list and the extent in one pass, before
                            // onPostExecute draws them.
                            if (this.responseString.equals("GetParcelsList")) {
                                jsonObjectLevel2 = (JSONObject) jsonObject.get("service_response");

                                String availableParcels = jsonObjectLevel2.get("AvailableParcelsForComm").toString();
                                ParcelsList = null;
                                ParcelsList = availableParcels.split(",");

                                // An empty hold while a parcel is still selected flags that the
                                // hold belongs to another community.
                                if (jsonObjectLevel2.get("BlockedParcel").toString().length() < 1) {
                                    if(selectedParcelID.length()> 0) {
                                        blnBlockParcelIsInOtherCommunity = true;
                                    }
                                    BlockedParcel = jsonObjectLevel2.get("BlockedParcel").toString();
                                } else {
                                    BlockedParcel = jsonObjectLevel2.get("BlockedParcel").toString();
                                }

                                // An empty other-held text gives an empty array, so nothing is
                                // drawn for it.
                                if (jsonObjectLevel2.get("OtherBlockedParcelsForComm").equals("")) {
                                    OtherBlockedParcelsList = new String[0];
                                } else {
                                    OtherBlockedParcelsForComm = jsonObjectLevel2.get("OtherBlockedParcelsForComm").toString();
                                    OtherBlockedParcelsList = OtherBlockedParcelsForComm.split(",");
                                }
                                AvailableParcelsForComm = jsonObjectLevel2.get("AvailableParcelsForComm").toString();
                                AvailableParcelsForCommList = AvailableParcelsForComm.split(",");

                                ParcelsListExtent = jsonObjectLevel2.get("Extent").toString();
                                resp = "GetParcelsList";

                            } else if (this.responseString.equals("UnblockParcel")) {
                                // UnblockParcel answers become "parcel_unblock"; any other tag,
                                // including the BufferedParcels used by taps, becomes "success".
                                resp = "parcel_unblock";
                            } else {
                                resp = "success";
                            }
                        }


                    } catch (JSONException j) {

                        Log.e("", "");
                    }

                } else {
                    Log.e("WebService_Response", "fail");
                    resp = jsonObject.get("message").toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
                resp = MainActivity.genericErrorMessage;
            }
            return resp;
        }

        protected void onProgressUpdate(String... progress) {

        }

        private String decodeBase64(String response) {
            byte[] decodedBytes = Base64.decode(response, Base64.DEFAULT);
            try {
                decodedString = new String(decodedBytes, "UTF-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();

            }
            return decodedString;
        }


        /**
         * Runs on the UI thread and dispatches on the result word; exceptions are only printed,
         * and the spinners are hidden at the end in both the matched and the toasted cases.
         */
        protected void onPostExecute(String result) {
            try {
                if (result.equals("time_out_true")) {

                  GISUtilFragemnt.this.alertDialogForTokenExpire(_response);
                } else if (result.equals("success")) {
                    // A confirmed block: the area text and dimension filter are shown, and the
                    // tapped geometry is outlined in red and zoomed to unless a community zoom is
                    // pending. The parcel's yellow fill is hidden, and the countdown restarts with
                    // its alert armed.
                    synchronized (this) {
                        fLayer_Parcels_dim.setDefinitionExpression("");
                        textArea.setVisibility(View.VISIBLE);
                        textArea.setText(getResources().getString(R.string.p_area)+":"  + str_area + "متر مربع");
                        fLayer_Parcels_dim.setDefinitionExpression("PARCEL_ID = '" + selectedParcelID + "'");
                        fLayer_Parcels_dim.setVisible(true);

                        SimpleLineSymbol simpleLineSymbolForSelected = new SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, Color.RED, 2);
                        graphicForSelectedArea = new Graphic(identifiedFeatureForParce, simpleLineSymbolForSelected);

                        if (graphicsOverlay.getGraphics().size() > 0) {
                            graphicsOverlay.getGraphics().add(graphicForSelectedArea);
                            mMapView.getGraphicsOverlays().add(graphicsOverlay);
                            if(!comunityExtentSelected) {
                                mMapView.setViewpointGeometryAsync(graphicForSelectedArea.getGeometry());
                            }
                        } else {
                            graphicsOverlay = new GraphicsOverlay();
                            graphicsOverlay.getGraphics().add(graphicForSelectedArea);
                            mMapView.getGraphicsOverlays().add(graphicsOverlay);
                            if(!comunityExtentSelected) {
                                mMapView.setViewpointGeometryAsync(graphicForSelectedArea.getGeometry());
                            }
                        }

                        fLayer_Parcels_dim.setDefinitionExpression("PARCEL_ID = '" + selectedParcelID + "'");
                        fLayer_Parcels_dim.setVisible(true);


                        int matchCount = 0;

                        //hide the selected parcel's graphic and count how many graphics match it

                        for (int i = 0; i < graphicsOverlayForAvailableParcel.getGraphics().size(); i++) {
                            if (graphicsOverlayForAvailableParcel.getGraphics().get(i).getAttributes().get("PARCEL_ID").toString().equals("'" + selectedParcelID + "'")) {
                                graphicsOverlayForAvailableParcel.getGraphics().get(i).setVisible(false);
                                matchCount++;
                                btnUnblockParcel.setVisibility(View.VISIBLE);
                                resultOnSingleTap = null;


                            } else {
                                graphicsOverlayForAvailableParcel.getGraphics().get(i).setVisible(true);
                            }
                        }

                        // Exactly one graphic should carry the held id; with none, for example
                        // after the overlay was rebuilt, or with duplicates, the list is refreshed
                        // so the graphics match the server.
                        if (matchCount == 0 || matchCount> 1)
                            refreshParcels(comunityInputString.get(_selectedCommunity));

                        textViewTimer.setVisibility(View.VISIBLE);
                        if (MainActivity.countDownTimerForMap != null)
                            MainActivity.countDownTimerForMap.cancel();
                        setAlert = true;
                        startTimer(MainActivity.timertime, MainActivity.alertBeforeTimer);
                    }

                } else if (result.equals("parcel_unblock")) {
                    btnUnblockParcel.setVisibility(View.GONE);
                    textArea.setText("");
                    textArea.setVisibility(View.INVISIBLE);
                    textViewTimer.setVisibility(View.INVISIBLE);
                    textViewTimerText.setVisibility(View.GONE);
                    fLayer_Parcels_dim.setVisible(false);
                    MainActivity.countDownTimerForMap.cancel();
                    selectedParcelID= "";
                    current_parcelID ="";
                    checkForBlockedParcel =false;
                    selectCommunity(comunityInputString.get(_selectedCommunity));

                } else if (result.equals("GetParcelsList")) {

                    progressONParcelLoad.setVisibility(View.VISIBLE);

                    graphicsOverlayForAvailableParcel = new GraphicsOverlay();
                    indexForBlockPID = 0;
                    // The view zooms to the community extent only when nothing is held; when a
                    // parcel is held, drawing zooms to it instead.
                    if(BlockedParcel.isEmpty()){
                        if(!ParcelsListExtent.isEmpty() ) {
                            String arr[] = ParcelsListExtent.split(",");
                            extentMinX = Double.parseDouble(arr[0]);
                            extentMinY = Double.parseDouble(arr[1]);
                            extentMaxX = Double.parseDouble(arr[2]);
                            extentMaxY = Double.parseDouble(arr[3]);

                            Envelope envelope_com = new Envelope(extentMinX, extentMinY,
                                    extentMaxX, extentMaxY,
                                    fLayer_Parcels.getSpatialReference());
                            mMapView.setViewpointGeometryAsync(envelope_com.getExtent());
                        }
                    }

                    drawGraphicForAvaiableParcels(AvailableParcelsForCommList);

                    // draw the other blocked parcels
                    if (OtherBlockedParcelsList != null && OtherBlockedParcelsList.length > 0) {
                        drawGraphicsForOtherBlockParcels(OtherBlockedParcelsList);
                    }

                    // Resets the spinner selection to position 0, where the header text is kept.
                    communityList.setSelection(0);

                    progressONParcelLoad.setVisibility(View.INVISIBLE);
                    progressBarMapLyrLoad.setVisibility(View.INVISIBLE);

                } else {
                    toastMsg(result);
                }
                progressONParcelLoad.setVisibility(View.INVISIBLE);
                progressBarMapLyrLoad.setVisibility(View.INVISIBLE);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Block Parcels
     *
     * @param METHOD
     * @param _mapData
     * @return "_success" when the parcel was blocked, otherwise null
     */

    private String callBlockParcels(String METHOD, Map<String, String> _mapData) {
        String resp = null;
        SoapObject Request = new SoapObject(MainActivity.NAMESPACE, METHOD);

        for (Map.Entry<String, String> entry : _mapData.entrySet()) {
            System.out.println(entry.getKey() + "=" + ("token".equals(entry.getKey()) ? "***" : entry.getValue()));

            PropertyInfo pi = new PropertyInfo();
            pi.setName(entry.getKey());
            pi.setValue(entry.getValue());
            pi.setType(String.class);
            Request.addProperty(pi);
        }

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        soapEnvelope.setOutputSoapObject(Request);
        new MarshalBase64().register(soapEnvelope);

        soapEnvelope.dotNet = true;

        try {
            HttpTransportSE androidHttpTransport = new HttpTransportSE(MainActivity.URL, 60000);
            androidHttpTransport.call("http://tempuri.org/IMRHE_MYID/BlockParcels", soapEnvelope);

            Log.d("", "HTTP Request: \n" + androidHttpTransport.requestDump);
            Log.d("", "HTTP Response: \n" + androidHttpTransport.responseDump);

            SoapPrimitive response = (SoapPrimitive) soapEnvelope.getResponse();
            String jsonResponseStr = String.valueOf(response);
            // This uses the outer decodeBase64, which writes the static decodedString shared by
            // all instances.
            decodeBase64(jsonResponseStr);


            String jsonResponse = decodedString;
            Log.d("JSON", jsonResponse);

            JSONObject jsonObject = new JSONObject(jsonResponse);
            if (jsonObject.get("time_out").toString().equals("true")) {
                alertDialogForTokenExpire(jsonObject.get("message").toString());
            } else if (jsonObject.get("is_success").toString().equals("true") && jsonObject.get("is_success").equals("true")) {
                resp = "_success";
            }
        } catch (Exception e) {
            return resp;
        }
        return resp;
    }

    /**
     * Decodes Base64 text as UTF-8 into the static field and returns it; if UTF-8 were unsupported
     * the field would keep its previous value.
     */
    private String decodeBase64(String response) {
        byte[] decodedBytes = Base64.decode(response, Base64.DEFAULT);
        try {
            decodedString = new String(decodedBytes, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }
        return decodedString;
    }


    //Listener when orientation  is changed
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationChangedCounter++;
            if (orientationChangedCounter == 1) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        graphicsOverlayForAvailableParcel = new GraphicsOverlay();
                        graphicsOverlayForOtherParcel = new GraphicsOverlay();
                        mMapView.getGraphicsOverlays().clear();
                        selectCommunity(comunityInputString.get(_selectedCommunity));
                    }
                }, 2000);

            }


        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientationChangedCounter++;
            if (orientationChangedCounter == 1) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        graphicsOverlayForAvailableParcel = new GraphicsOverlay();
                        graphicsOverlayForOtherParcel = new GraphicsOverlay();
                        mMapView.getGraphicsOverlays().clear();
                        selectCommunity(comunityInputString.get(_selectedCommunity));
                    }
                }, 2000);

            }
        }
    }

    /**
     * Shows the session-expired message once per fragment instance and stops the map countdown.
     * Agreeing removes the tagged fragments and restarts MainActivity, so the user must start
     * over.
     */
    public void alertDialogForTokenExpire(String alertMsg) {

        if (!blnCheckAlert) {
            blnCheckAlert = true;
            if (MainActivity.countDownTimerForMap != null)
                MainActivity.countDownTimerForMap.cancel();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog);
            builder.setMessage(alertMsg)
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.agree), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // clear stack
                            for (int i = 0; i < getFragmentManager().getBackStackEntryCount(); i++) {
                                if (getFragmentManager().findFragmentByTag("parcel") != null)
                                    getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("parcel")).commit();
                                if (getFragmentManager().findFragmentByTag("condition") != null)
                                    getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("condition")).commit();
                                if (getFragmentManager().findFragmentByTag("userdetails") != null)
                                    getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("userdetails")).commit();
                                if (getFragmentManager().findFragmentByTag("home") != null)
                                    getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("home")).commit();
                                if (getFragmentManager().findFragmentByTag("gisutil") != null)
                                    getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("gisutil")).commit();

                            }
                            Intent main = new Intent(getActivity(), MainActivity.class);
                            startActivity(main);
                            getActivity().finish();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alert.show();

            TextView textView = alert.findViewById(android.R.id.message);
            textView.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
            textView.setTypeface(MainActivity.fontRegular);
            ViewGroup.LayoutParams params = textView.getLayoutParams();
            params.width = 800; //Width of my textview
            textView.setLayoutParams(params);
            textView.setTextSize(10);
        }
    }

    /**
     * Same SOAP exchange as GetWebServiceResult, used for refresh, unblock and qibla requests. It
     * shows a wait dialog, adjusts the countdown state while parsing a parcel list, and after
     * every result may zoom to the community extent or, after a resume, back to the held parcel.
     */
    public class GetWebServiceResultForRefreshParcel extends AsyncTask<String, String, String> {

        String iskanrequestno, parcelid, remarks, responseString;
        String SOAP_ACTION = "", METHOD = "", NAMESPACE = "http://tempuri.org/", URL = MainActivity.URL;
        private String resp, _response;
        Map<String, String> mapData = new LinkedHashMap<String, String>(GISUtilFragemnt.this.mapData); // this call's parameters, filled just before it is created
        String decodedString = ""; // this call's decoded answer; the static field is shared by calls that run at the same time

        public GetWebServiceResultForRefreshParcel(String soapAction, String METHOD, String responseString, String
                iskanrequestno, String parcelid, String remarks) {
            this.SOAP_ACTION = soapAction;
            this.METHOD = METHOD;
            this.iskanrequestno = iskanrequestno;
            this.parcelid = parcelid;
            this.remarks = remarks;
            this.responseString = responseString;
        }

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            // Qibla requests fire after every redraw, so bln_get_qibla suppresses the dialog for
            // them; the flag is read when the task starts. On a failed qibla answer it stays true,
            // and refresh and unblock tasks then skip the dialog too until a bearing is parsed.
            if (!bln_get_qibla) {
                progressBarForRefreshAndUnblock = new ProgressDialog(getActivity());
                fontBold = Typeface.createFromAsset(getActivity().getAssets(), "font/Dubai-Bold.ttf");
                progressBarForRefreshAndUnblock.setMessage(getActivity().getResources().getString(R.string.pleasewait));
                progressBarForRefreshAndUnblock.setIndeterminate(true);
                progressBarForRefreshAndUnblock.setProgressStyle(R.style.AppCompatAlertDialogStyle);
                progressBarForRefreshAndUnblock.setCancelable(false);
                progressBarForRefreshAndUnblock.setCanceledOnTouchOutside(false);
                progressBarForRefreshAndUnblock.show();
            }
        }

        @Override
        protected String doInBackground(String... argurl) {

            SoapObject Request = new SoapObject(NAMESPACE, this.METHOD);

            for (Map.Entry<String, String> entry : mapData.entrySet()) {
                System.out.println(entry.getKey() + "=" + ("token".equals(entry.getKey()) ? "***" : entry.getValue()));

                PropertyInfo pi = new PropertyInfo();
                pi.setName(entry.getKey());
                pi.setValue(entry.getValue());
                pi.setType(String.class);
                Request.addProperty(pi);
            }

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            soapEnvelope.setOutputSoapObject(Request);
            new MarshalBase64().register(soapEnvelope);

            soapEnvelope.dotNet = true;

            try {
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 60000);
                androidHttpTransport.call(SOAP_ACTION, soapEnvelope);

                Log.d("", "HTTP Request: \n" + androidHttpTransport.requestDump);
                Log.d("", "HTTP Response: \n" + androidHttpTransport.responseDump);
                SoapPrimitive response = (SoapPrimitive) soapEnvelope.getResponse();
                String jsonResponseStr = String.valueOf(response);
                // Decodes into this task's own field, so concurrent tasks cannot overwrite each
                // other's answer.
                decodedString = new String(Base64.decode(jsonResponseStr, Base64.DEFAULT), "UTF-8");

                String jsonResponse = decodedString;
                Log.d("JSON", jsonResponse);

                JSONObject jsonObject = new JSONObject(jsonResponse);

                if (jsonObject.get("time_out").toString().equals("true")) {
                    _response = jsonObject.get("message").toString();
                    resp = "time_out_true";

                 }
                else if (jsonObject.get("is_success").toString().equals("true")) {

                    JSONObject jsonObjectLevel2;
                    try {
                        if (jsonObject.get("is_success").equals("true")) {
                            if (this.responseString.equals("GetParcelsList")) {

                                jsonObjectLevel2 = (JSONObject) jsonObject.get("service_response");

                                String availableParcels = jsonObjectLevel2.get("AvailableParcelsForComm").toString();

                                ParcelsList =null;
                                ParcelsList = availableParcels.split(",");

                                if (jsonObjectLevel2.get("BlockedParcel").toString().length() < 1) {
                                    if(selectedParcelID.length()> 0) {
                                        blnBlockParcelIsInOtherCommunity = true;
                                    }
                                    BlockedParcel = jsonObjectLevel2.get("BlockedParcel").toString();
                                } else {
                                    BlockedParcel = jsonObjectLevel2.get("BlockedParcel").toString();

                                }

                                // Compares the local selection with the reported hold: "12345"
                                // becomes "'12345'". If they differ and nothing is held while a
                                // timer exists, the timer is cancelled once the local selection is
                                // also empty. Otherwise, when a different parcel is held or no
                                // timer exists, blnRefreshBlockParcelAvaiable asks the draw to
                                // restart the countdown.
                                String quotedSelectedParcelID = "'"+selectedParcelID+"'" ;
                                if(!quotedSelectedParcelID.equals(BlockedParcel)) {
                                    if(BlockedParcel.length()<1 && MainActivity.countDownTimerForMap!= null) {
                                        if(selectedParcelID.length()<1) {
                                            MainActivity.countDownTimerForMap.cancel();
                                        }
                                    }else {
                                        blnRefreshBlockParcelAvaiable = true;
                                    }
                                }

                                // An empty other-held text gives an empty array, so
                                // drawGraphicsForOtherBlockParcels is skipped.
                                OtherBlockedParcelsForComm = jsonObjectLevel2.get("OtherBlockedParcelsForComm").toString();
                                if(OtherBlockedParcelsForComm.length()>0) {
                                    OtherBlockedParcelsList = OtherBlockedParcelsForComm.split(",");
                                }else{
                                    OtherBlockedParcelsList=new  String[0];
                                }
                                AvailableParcelsForComm = jsonObjectLevel2.get("AvailableParcelsForComm").toString();
                                AvailableParcelsForCommList = AvailableParcelsForComm.split(",");

                                ParcelsListExtent = jsonObjectLevel2.get("Extent").toString();
                                resp = "_GetParcelsList";

                            } else if (this.responseString.equals("get_qibla_angle")) {
                                // The bearing sits at
                                // service_response.QiblaAngle.decTrueQiblaBearing; reading it
                                // clears bln_get_qibla so later refreshes show their wait dialog
                                // again.
                                jsonObjectLevel2 = (JSONObject) jsonObject.get("service_response");
                                jsonObjectLevel2 = (JSONObject) jsonObjectLevel2.get("QiblaAngle");
                                qibla_angle = jsonObjectLevel2.get("decTrueQiblaBearing").toString();

                                resp = "qibla_success";
                                bln_get_qibla = false;
                            } else if (this.responseString.equals("UnblockParcel")) {
                                resp = "parcel_unblock";
                            }
                        }

                    } catch (JSONException j) {
                        Log.e("", "");
                    }

                } else {

                    Log.e("WebService_Response", "fail");
                    resp = jsonObject.get("message").toString();
                    // A failed unblock returns "unblock_failed" instead of the message, so the UI
                    // drops the local hold and reloads rather than only toasting.
                    if (this.responseString.equals("UnblockParcel")) {
                        resp ="unblock_failed";
                    }

                }
            } catch (Exception e) {
                // Failures return the generic message, which is toasted, and the wait dialog is
                // dismissed here as well.
                e.printStackTrace();
                resp = MainActivity.genericErrorMessage;

                if(progressBarForRefreshAndUnblock!=null)
                    progressBarForRefreshAndUnblock.dismiss();
            }
            return resp;
        }

        protected void onProgressUpdate(String... progress) {

        }

        protected void onPostExecute(String result) {
            try {
                if (result.equals("time_out_true")) {

                    GISUtilFragemnt.this.alertDialogForTokenExpire(_response);
                }  else if (result.equals("qibla_success")) {

                    if (qibla_angle != null) {

                        // The arrow is turned by the bearing minus the map rotation: a bearing of
                        // 258.5 with a map rotation of 30 gives 228.5.
                        qibla_direction.setVisibility(View.VISIBLE);
                        qibla_direction.setRotation(Float.parseFloat(qibla_angle));
                        qibla_direction.setRotation(Float.parseFloat(qibla_angle) - (float) rotation);

                    }
                 } else if (result.equals("_GetParcelsList")) {

                    // The list answer redraws both parcel groups; unlike the other task, the
                    // extent zoom is left to the checks after this branch.
                    progressONParcelLoad.setVisibility(View.VISIBLE);


                    graphicsOverlayForAvailableParcel = new GraphicsOverlay();
                    indexForBlockPID=0;
                    drawGraphicForAvaiableParcels(AvailableParcelsForCommList);

                    Log.d("available_parcel_list", ":" + AvailableParcelsForCommList);
                    Log.d("others_block_parcel", ":" + OtherBlockedParcelsList);
                    // draw the other blocked parcels
                    if (OtherBlockedParcelsList != null && OtherBlockedParcelsList.length > 0) {
                        drawGraphicsForOtherBlockParcels(OtherBlockedParcelsList);
                    }

                    communityList.setSelection(0);

                } else if (result.equals("parcel_unblock")) {
                    btnUnblockParcel.setVisibility(View.GONE);
                    textViewTimer.setVisibility(View.INVISIBLE);
                    textViewTimerText.setVisibility(View.GONE);
                    fLayer_Parcels_dim.setVisible(false);
                    textArea.setText("");
                    textArea.setVisibility(View.INVISIBLE);
                    checkForBlockedParcel =false;
                    MainActivity.countDownTimerForMap.cancel();
                    selectedParcelID= "";
                    current_parcelID ="";
                    selectCommunity(comunityInputString.get(_selectedCommunity));
                } else if (result.equals("unblock_failed")){

                    btnUnblockParcel.setVisibility(View.GONE);
                    textViewTimer.setVisibility(View.INVISIBLE);
                    textViewTimerText.setVisibility(View.GONE);
                    fLayer_Parcels_dim.setVisible(false);

                    if(progressBarForRefreshAndUnblock != null)
                        progressBarForRefreshAndUnblock.dismiss();
                    textArea.setVisibility(View.INVISIBLE);
                    MainActivity.countDownTimerForMap.cancel();
                    selectedParcelID= "";
                    current_parcelID ="";
                    refreshParcels(comunityInputString.get(_selectedCommunity));

                }else {
                    toastMsg(result);
                }

                // After any result, including a qibla answer, a pending community zoom runs once
                // when an extent is known and no unblock is under way, and then the flag is
                // cleared.
                if(!ParcelsListExtent.isEmpty() && !blnUnblockParcel && comunityExtentSelected ) {
                    comunityExtentSelected = false;
                    String arr[] = ParcelsListExtent.split(",");

                    comunityExtentSelected = false;
                    extentMinX = Double.parseDouble(arr[0]);
                    extentMinY = Double.parseDouble(arr[1]);
                    extentMaxX = Double.parseDouble(arr[2]);
                    extentMaxY = Double.parseDouble(arr[3]);

                    Envelope envelope_com = new Envelope(extentMinX, extentMinY,
                            extentMaxX, extentMaxY,
                            fLayer_Parcels.getSpatialReference());
                    mMapView.setViewpointGeometryAsync(envelope_com.getExtent());
                }


                //Set the extent if Screen is Paused
                if(MainActivity.homeButtonPressed == true){
                    MainActivity.homeButtonPressed=false;
                    if(graphicForSelectedArea!= null){
                        mMapView.setViewpointGeometryAsync(graphicForSelectedArea.getGeometry());
                    }else if(!ParcelsListExtent.isEmpty()){
                        String arr[] = ParcelsListExtent.split(",");

                        comunityExtentSelected = false;
                        extentMinX = Double.parseDouble(arr[0]);
                        extentMinY = Double.parseDouble(arr[1]);
                        extentMaxX = Double.parseDouble(arr[2]);
                        extentMaxY = Double.parseDouble(arr[3]);

                        Envelope envelope_com = new Envelope(extentMinX, extentMinY,
                                extentMaxX, extentMaxY,
                                fLayer_Parcels.getSpatialReference());
                        mMapView.setViewpointGeometryAsync(envelope_com.getExtent());
                    }
                }

                // The task reference is dropped and the wait dialog closed whatever the result
                // was.
                result_getavailabelPIDForRefresh = null;
                if(progressBarForRefreshAndUnblock!=null)
                    progressBarForRefreshAndUnblock.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
