/*
 * Hosts the app's fragments, loads its startup settings and handles idle logout. On each start,
 * until settings are loaded, OpenConnectionTask runs in the background: checkInternet probes the
 * network, getConstant fetches Base64-encoded JSON from a SOAP service into the public static
 * fields, and the InitTabHome fragment is added. Fragments and this activity share the static
 * flags, countdown timers and progress dialog, which onBackPressed and onResume read to choose how
 * back navigation or a long pause unwinds the tagged fragments. Idle handling has two paths: a
 * Timer armed in onPause and checked in onResume, and LogOutTimerUtil, whose callback doLogout
 * restarts the activity. Deep-link intents reaching a running instance are passed to
 * BelmeTraController.
 */
package welvazo.com.maskaniapp;

import ae.belvatro.libraryuaepass.BelmeTraController;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welvazo.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sessiontimeout.LogOutTimerUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MainActivity extends AppCompatActivity implements LogOutTimerUtil.LogOutListener {

    /**
     * Written by decodeBase64 and read by getConstant straight after the call, so the decoded JSON
     * passes through this field rather than through the return value.
     */
    String decodedString = "";
    /**
     * Status string that OpenConnectionTask returns. It is empty on success,
     * "internet_not_availabel" when set by checkInternet, and "webservice_error" when set by
     * getConstant. onPostExecute matches these exact spellings.
     */
    private String resp = "";
    /**
     * Set to true only when INITIAL_PARAMS has at least one key. Until then onStart starts
     * OpenConnectionTask again on every start. It is an instance field, so a new instance, such as
     * the one doLogout starts, loads again.
     */
    boolean intialLoad = false;
    /**
     * Holds "200" only after a probe got HTTP 200. checkInternet never clears it, so each caller
     * sets it to "" before probing.
     */
    private String conectionAvailableCode = "";
    /**
     * Set by LogOutTimerTask on the Timer's own thread and read and cleared in onResume on the
     * main thread.
     */
    public boolean logout_session = false;
    private Timer timer;

    /**
     * The static fields from here to resendOTPInterval are mostly filled by getConstant from
     * INITIAL_PARAMS. Until a load succeeds they keep their defaults: null, 0, or the initial
     * values written here.
     */
    public static String aboutMaskaniURL;
    public static String aboutusURL, contactusURL, disclaimerURL, helpURL, privacyURL, conditionsHTMLURL;
    public static String quicktutorialURL, faqURL;

    public static Map<String, String> hashMapValue = new LinkedHashMap<String, String>();
    public static String WhatNext_AfterConfirm;
    public static String mobileOperatorMaxDigits;
    public static String errorSendingOTP;
    public static String genericErrorMessage;
    public static String myIDClientID;
    public static String myIDClientSecret;
    public static String myIDForgotPasswordURL;
    public static String myIDGrantType;
    public static String myIDRegisterAccountURL;
    public static String myIDScope;
    public static String otpNumberOfDigits;
    public static String emiratesIDMaxDigits;
    public static String mobileNumberMaxDigits;
    /**
     * Used as the delay in milliseconds for the Timer in onPause. For example, 300000 means a
     * pause of five minutes. Its default of 0 makes the task run right away.
     */
    public static int appidletime;
    public static String noInternetMessage;
    public static String releaseYears;
    public static String myIDURL;
    public static String eidInputFormat;
    public static String requestNumberMaxDigits;
    public static String signingScope;
    public static String happinessMeteSERVICE_PROVIDER;
    public static String happinessMeterServiceProviderSecret;
    public static String happinessMeterURL;
    public static String happinessMeterClientID;
    public static String ConfirmMsg="";
    public static String email, passWord, userName;
    public static int qibla;
    public static String remarks;

    public static String belmetraRegisterAccURL;
    public static String belmeTraPlayStoreURL;
    public static String uaePassuthenticationfailed;
    public static String clientId;
    public static String clientSecret;
    public static String redirectUrl;
    public static String responseType;
    public static String scope;
    public static String acrValuesMobile;
    public static String acrValuesWeb;
    public static String belmeTraLocale;
    public static String belmeTraPackageId;

    public static CookieManager cookieManager;

    public static String access_token, blockTimerText;
    public static String parcelid;
    /**
     * SOAP endpoint and namespace that getConstant uses for its request and action.
     */
    public static String URL = "https://www.maskani.ae/MRHEWebServiceV3/MRHE_MYID.svc/basic";
    public static String NAMESPACE = "http://tempuri.org/";
    /**
     * Flags read by onBackPressed: backToLogin true stops it from popping or adding fragments.
     * blnExternalIntent is cleared in onStart.
     */
    public static boolean blnChangeParcelSuccess, blnExternalIntent, backToLogin;
    public static String _OLDPID = "";
    public static String allow_change = "false";
    public static String time_out_token;
    public static String mapLicenseKey;
    public static String baseMapServiceProtected;
    public static String baseMapServiceUser;
    public static String baseMapServicePassword;
    public static String mapServiceBaseURL;
    public static String deliveryBranchID;
    public static String deliveryNote;
    public static double labelDisplayMinScale;
    public static double labelDisplayMaxScale;
    public static String resendOTPInterval;

    /**
     * Parsed with Integer.parseInt in getConstant. A value that is not an integer fails the whole
     * load, with "webservice_error".
     */
    public static int timertime;
    /**
     * When true, the next back press only cancels countDownTimerForReservationScreen and clears
     * this flag. That timer must then be non-null, because that branch does not check it.
     */
    public static boolean blnTimerCallForBlockParcels = false;
    /**
     * Both may be null. onBackPressed and onResume check for null before they cancel, except in
     * the branch noted above.
     */
    public static CountDownTimer countDownTimerForMap, countDownTimerForReservationScreen;
    public static String choosecommmsg;
    /**
     * Static, so only the dialog of the latest OpenConnectionTask is kept here. onPostExecute and
     * onBackPressed dismiss it.
     */
    public static ProgressDialog progressBar;
    public static String wrongOTPMessage;
    /**
     * While true, each checkInternet call first shows the retry dialog. It is cleared only after a
     * probe returns HTTP 200 in doInBackground.
     */
    public static boolean blnInternetNotAvailableUnblockParcel;
    /**
     * True when a back press should go back to the map view in GISUtilFragemnt rather than prompt
     * to exit or rebuild home. It is cleared after that return and after an idle reset.
     */
    public static boolean backToGISUtil = false;

    public static String alertBeforeTimerMsg;
    public static int alertBeforeTimer;
    public static int alertVibrationDuration;

    public static int timeralertmsgduration;
    public static boolean agreealertforConfirm;


    public static FirebaseAnalytics firebaseAnalytics;

    /**
     * Loaded from the app's assets at the start of each doInBackground run and applied to the
     * message text of every dialog built here.
     */
    public static Typeface fontRegular;
    public  static String total_area = "";

    /**
     * Set from DISPLAYMYID with Boolean.valueOf, so any text other than a case-insensitive "true"
     * makes it false.
     */
    public static Boolean isVisibleMyID = true;

    public static String deliverymethodid = "1";
    public static Boolean homeButtonPressed = false;


    public static String loginWith = "BelmeTra";
    public static int defaultTab = 1;

    public static boolean blncounterFormReservationScreenToMap = false;
    /**
     * Static reference to the most recently created instance, set in onCreate.
     */
    public static Activity activity = null;


    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated layout picks
        // it up.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Bundle bundle = new Bundle();
        bundle.putString("Initial", "Main Activity");

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // A boolean resource picks the orientation, so resource qualifiers can lock some device
        // configurations to portrait and leave others free.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        cookieManager = CookieManager.getInstance();
        // Assumes the theme supplies an action bar. getSupportActionBar returns null otherwise,
        // and this call would throw.
        getSupportActionBar().hide();
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            // The thread policy permits all operations, so StrictMode reports nothing for blocking
            // disk or network work on the main thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The window draws its own system bar backgrounds, and the translucent status flag is
            // cleared so the status bar is not overlaid on content.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Stores the device's Android release string in a static field that other screens can
        // read.
        remarks = Build.VERSION.RELEASE;

        activity = this;

    }

    //Internet Connection Fail error

    private void internetNotAvailableErrorDialog() {
        // Shown by onPostExecute when the probe fails. The dialog cannot be cancelled, and its
        // only button ends the whole process.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, android.R.style.Theme_Material_Light_Dialog);
        builder.setMessage(getResources().getString(R.string.checkInternetConnection)).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.agree), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
        AlertDialog errorDialog = builder.create();
        // The title feature must be requested before show(), because the window is built when the
        // dialog is first shown.
        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        errorDialog.show();

        // The message view exists only after show() creates the dialog's content, so styling is
        // applied after showing. The width of 800 is in pixels, not dp.
        TextView errorText = errorDialog.findViewById(android.R.id.message);
        errorText.setTypeface(fontRegular);
        ViewGroup.LayoutParams params = errorText.getLayoutParams();
        params.width = 800;
        errorText.setLayoutParams(params);
        errorText.setTextSize(12);
    }

    private void internetNotAvailableErrorDialogForUnblock() {
        // Same styled dialog as above, but its button starts OpenConnectionTask again. That
        // repeats the probe and the settings load instead of ending the process.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, android.R.style.Theme_Material_Light_Dialog);
        builder.setMessage(getResources().getString(R.string.checkInternetConnection)).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.agree), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        new OpenConnectionTask().execute();
                    }
                });
        AlertDialog errorDialog = builder.create();
        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        errorDialog.show();

        TextView errorText = errorDialog.findViewById(android.R.id.message);
        errorText.setTypeface(fontRegular);
        ViewGroup.LayoutParams params = errorText.getLayoutParams();
        params.width = 800;
        errorText.setLayoutParams(params);
        errorText.setTextSize(12);

    }

    /**
     * Runs the startup sequence. onPreExecute shows a progress dialog on the UI thread,
     * doInBackground probes and loads on a worker thread, and onPostExecute turns resp into a
     * toast or the fatal dialog.
     */
    private class OpenConnectionTask extends
            AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each run replaces the shared dialog, and onPostExecute dismisses the one stored
            // here.
            progressBar = new ProgressDialog(MainActivity.this);
            progressBar.setMessage(getResources().getString(R.string.pleasewait));
            progressBar.setIndeterminate(true);
            progressBar.setCanceledOnTouchOutside(false);
            progressBar.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // Cleared first so a failure from an earlier run is not reported again.
                resp = "";
                fontRegular = Typeface.createFromAsset(getAssets(), "font/Dubai-Regular.ttf");
                // Cleared because checkInternet only sets the code on success. A stale "200" would
                // otherwise let getConstant run without a working network.
                conectionAvailableCode = "";
                checkInternet();

                // Settings load only after a successful probe. Otherwise resp already holds
                // "internet_not_availabel", and onPostExecute shows the error dialog.
                if (conectionAvailableCode.equals("200")) {
                    getConstant();
                    // Cleared once the probe has passed, whatever getConstant returned, so later
                    // probes stop showing the retry dialog.
                    blnInternetNotAvailableUnblockParcel=false;
                }

                FragmentManager fragmentManager = getSupportFragmentManager();
                // The tag check keeps repeated runs, such as a retry or each onStart before a
                // load, from stacking more InitTabHome instances. The fragment is added even when
                // the probe failed.
                if(getSupportFragmentManager().findFragmentByTag("InitHome")==null){
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(R.id.fragmentView, new InitTabHome(),"InitHome");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }

                hideKeyboard(MainActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // An empty result, meaning success, matches neither check, so only the progress dialog
            // is dismissed.
            if (result.equals("webservice_error")) {
                toastMsg(getResources().getString(R.string.errormsg));
            }

            if (result.equals("internet_not_availabel")) {
                internetNotAvailableErrorDialog();
            }
            progressBar.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // A press while the reservation countdown runs only stops it and does not navigate. The
        // next press takes the normal path.
        if (blnTimerCallForBlockParcels) {
            countDownTimerForReservationScreen.cancel();
            blnTimerCallForBlockParcels = false;
        } else {
            if (countDownTimerForReservationScreen != null) {
                countDownTimerForReservationScreen.cancel();
            }
            if (progressBar != null) {
                progressBar.dismiss();
            }
            // A count of 1 means only the first entry remains, such as InitTabHome or the
            // HomeFragment rebuilt below, so back offers to exit instead of leaving a blank
            // container.
            int cnt = getSupportFragmentManager().getBackStackEntryCount();


            if (cnt == 1) {

                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MainActivity.this, android.R.style.Theme_Material_Light_Dialog);
                builder.setCancelable(false);
                builder.setMessage(getResources().getString(R.string.exitApplication));
                builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Yes sends the user to the launcher, finishes this activity and
                                // ends the process. The next launch starts fresh and loads
                                // settings again.
                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                intent.addCategory(Intent.CATEGORY_HOME);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                MainActivity.this.finish();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }
                );
                // The empty listener only lets No close the dialog and stay in the app.
                builder.setNegativeButton(getResources().getString(R.string.NO), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                android.app.AlertDialog alertdialog = builder.create();
                alertdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertdialog.show();
                TextView messageText = alertdialog.findViewById(android.R.id.message);
                messageText.setTypeface(fontRegular);
                ViewGroup.LayoutParams params = messageText.getLayoutParams();
                params.width = 800;
                messageText.setLayoutParams(params);
                messageText.setTextSize(12);

            } else if (backToGISUtil==false && (getSupportFragmentManager().findFragmentByTag("gisutil") != null)) {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MainActivity.this, android.R.style.Theme_Material_Light_Dialog);
                builder.setCancelable(false);
                builder.setMessage(getResources().getString(R.string.exitApplication));
                builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                intent.addCategory(Intent.CATEGORY_HOME);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                MainActivity.this.finish();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }
                );
                builder.setNegativeButton(getResources().getString(R.string.NO), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                android.app.AlertDialog alertdialog = builder.create();
                alertdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertdialog.show();
                TextView messageText = alertdialog.findViewById(android.R.id.message);
                messageText.setTypeface(fontRegular);
                ViewGroup.LayoutParams params = messageText.getLayoutParams();
                params.width = 800;
                messageText.setLayoutParams(params);
                messageText.setTextSize(12);

            } else {
                // Removes the condition, userdetails and home fragments if present. The checks
                // repeat once per back-stack entry, so nothing is removed when the stack is empty.
                for (int count = 0; count < getSupportFragmentManager().getBackStackEntryCount(); count++) {
                    if (getSupportFragmentManager().findFragmentByTag("condition") != null) {
                        getSupportFragmentManager().beginTransaction()
                                .remove(getSupportFragmentManager().findFragmentByTag("condition")).commit();

                    }
                    if (getSupportFragmentManager().findFragmentByTag("userdetails") != null) {
                        getSupportFragmentManager().beginTransaction()
                                .remove(getSupportFragmentManager().findFragmentByTag("userdetails")).commit();

                    }
                    if (getSupportFragmentManager().findFragmentByTag("home") != null) {
                        getSupportFragmentManager().beginTransaction()
                                .remove(getSupportFragmentManager().findFragmentByTag("home")).commit();

                    }
                }

                // When backToLogin is true, the press ends after the removals above, with no pop
                // and no new fragment.
                if (backToLogin == false) {
                    if (backToGISUtil) {
                        blncounterFormReservationScreenToMap=false;
                        // Reaches into GISUtilFragemnt's static layout to show the map again
                        // before the top entry is popped. It clears both flags so the next press
                        // takes the normal path.
                        GISUtilFragemnt.maplayout.setVisibility(View.VISIBLE);
                        backToGISUtil = false;
                        getSupportFragmentManager().popBackStackImmediate();
                    } else {
                        // Clears the whole back stack, then adds a fresh HomeFragment tagged
                        // "home" with one new entry. Once both run, the count is 1, so the next
                        // press reaches the exit prompt.
                        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.add(R.id.fragmentView, new HomeFragment(), "home");
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    }
                }

            }
        }
    }

    /**
     * The context must be an Activity, because the cast throws otherwise. With no focused view
     * there is no window token to use, so it returns without doing anything.
     */
    public static void hideKeyboard(Context c) {
        InputMethodManager inputManager = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = ((Activity) c).getCurrentFocus();
        if (v == null)
            return;

        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Only sets logout_session, because this runs on the Timer's thread. The fragment reset that
     * needs the UI waits for onResume.
     */
    private class LogOutTimerTask extends TimerTask {

        @Override
        public void run() {
            logout_session = true;
        }
    }

    /**
     * Sends a SOAP 1.1 GetInitialParameters request with no arguments. The response primitive is
     * Base64-decoded into JSON, and service_response.INITIAL_PARAMS is copied into the static
     * fields. Every failure path, including a timeout, bad Base64 or a number that does not parse,
     * sets resp to "webservice_error".
     */
    private void getConstant() {
        try {
            SoapObject request = new SoapObject(NAMESPACE, "GetInitialParameters");
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            new MarshalBase64().register(envelope);
            // dotNet makes ksoap2 use .NET-style serialization. MarshalBase64 lets the envelope
            // handle base64 values.
            envelope.dotNet = true;

            // The transport timeout is 60000 ms, so a slow service can hold the progress dialog
            // for up to a minute.
            HttpTransportSE httpTransportSE = new HttpTransportSE(URL, 60000);
            String soapAction = "http://tempuri.org/IMRHE_MYID/GetInitialParameters";
            httpTransportSE.call(soapAction, envelope);
            // decodeBase64 stores its result in decodedString. Base64 input that is not valid
            // throws here and ends up in the outer catch.
            decodeBase64(String.valueOf((SoapPrimitive) envelope.getResponse()));
            JSONObject jsonObject = new JSONObject(decodedString);
            if (jsonObject.get("is_success").toString().equals("true")) {
                try {
                    if (jsonObject.get("is_success").equals("true")) {
                        JSONObject ParseJSON = (JSONObject) ((JSONObject) jsonObject.get("service_response")).get("INITIAL_PARAMS");
                        // An empty INITIAL_PARAMS assigns nothing and leaves intialLoad false and
                        // resp empty. The user sees no error, and the next onStart tries again.
                        if (ParseJSON.length() > 0) {

                            // Set before any field is read. If a later key is missing, get()
                            // throws JSONException after the earlier fields are assigned, and the
                            // load still counts as done.
                            intialLoad = true;
                            errorSendingOTP = ParseJSON.get("errorSendingOTP").toString();

                            genericErrorMessage = ParseJSON.get("genericErrorMessage").toString();

                            myIDClientID = ParseJSON.get("myIDClientID").toString();

                            myIDClientSecret = ParseJSON.get("myIDClientSecret").toString();

                            myIDForgotPasswordURL = ParseJSON.get("myIDForgotPasswordURL").toString();

                            myIDGrantType = ParseJSON.get("myIDGrantType").toString();

                            myIDRegisterAccountURL = ParseJSON.get("myIDRegisterAccountURL").toString();

                            myIDScope = ParseJSON.get("myIDScope").toString();

                            otpNumberOfDigits = ParseJSON.get("otpNumberOfDigits").toString();


                            // Integer.parseInt throws NumberFormatException, not JSONException, so
                            // this failure and the other numeric parses below skip the inner catch
                            // and reach the outer one.
                            appidletime = Integer.parseInt(ParseJSON.get("appidletimeForAndroid").toString());

                            noInternetMessage = ParseJSON.get("noInternetMessage").toString();

                            myIDURL = ParseJSON.get("myIDURL").toString();

                            deliveryBranchID = ParseJSON.get("deliveryBranchID").toString();

                            deliveryNote = ParseJSON.get("deliveryNote").toString();

                            isVisibleMyID = Boolean.valueOf(ParseJSON.get("DISPLAYMYID").toString());

                            belmetraRegisterAccURL = ParseJSON.get("BelmeTra_registrationurl").toString();
                            belmeTraPlayStoreURL = ParseJSON.get("BelmeTra_playstore").toString();
                            uaePassuthenticationfailed = ParseJSON.get("BelmeTra_authenticationfailed").toString();

                            clientId = ParseJSON.get("BELMETRA_client_id").toString();
                            clientSecret = ParseJSON.get("BelmeTra_AccessTokenPassword").toString();
                            redirectUrl = ParseJSON.get("BELMETRA_redirect_uri").toString();
                            responseType = ParseJSON.get("BELMETRA_response_type").toString();
                            scope = ParseJSON.get("BELMETRA_scope").toString();
                            acrValuesMobile = ParseJSON.get("BELMETRA_acr_values").toString();
                            acrValuesWeb = ParseJSON.get("BelmeTra_acr_values_web").toString();
                            belmeTraLocale = ParseJSON.get("BELMETRA_ui_locales").toString();

                            requestNumberMaxDigits = ParseJSON.get("requestNumberMaxDigits").toString();
                            releaseYears = ParseJSON.get("releaseYears").toString();
                            mobileOperatorMaxDigits = ParseJSON.get("mobileOperatorMaxDigits").toString();
                            emiratesIDMaxDigits = ParseJSON.get("emiratesIDMaxDigits").toString();
                            mobileNumberMaxDigits = ParseJSON.get("mobileNumberMaxDigits").toString();
                            resendOTPInterval = ParseJSON.get("resendOTPInterval").toString();
                            ConfirmMsg = ParseJSON.get("ConfirmMsg").toString();
                            time_out_token = ParseJSON.get("time_out_token").toString();
                            aboutMaskaniURL = ParseJSON.get("aboutMaskaniURL").toString();
                            aboutusURL = ParseJSON.get("aboutusURL").toString();
                            contactusURL = ParseJSON.get("contactusURL").toString();
                            disclaimerURL = ParseJSON.get("disclaimerURL").toString();
                            privacyURL = ParseJSON.get("privacyURL").toString();
                            helpURL = ParseJSON.get("helpURL").toString();
                            faqURL = ParseJSON.get("faqURL").toString();
                            conditionsHTMLURL = ParseJSON.get("conditionsHTMLURL").toString();
                            happinessMeterURL = ParseJSON.get("happinessMeterURL").toString();
                            mapLicenseKey = ParseJSON.get("mapLicenseKey").toString();
                            mapServiceBaseURL = ParseJSON.get("mapServiceBaseURL").toString();
                            baseMapServiceUser = ParseJSON.get("baseMapServiceUser").toString();
                            baseMapServicePassword = ParseJSON.get("baseMapServicePassword").toString();
                            // Both label scales must parse as doubles for the load to finish. A
                            // value such as "1e5" is accepted.
                            labelDisplayMinScale = Double.parseDouble(ParseJSON.get("labelDisplayMinScale").toString());
                            labelDisplayMaxScale = Double.parseDouble(ParseJSON.get("labelDisplayMaxScale").toString());
                            timertime = Integer.parseInt(ParseJSON.get("timertime").toString());
                            alertBeforeTimer = Integer.parseInt(ParseJSON.get("alertBeforeTimer").toString());
                            alertBeforeTimerMsg = ParseJSON.get("alertBeforeTimerMsg").toString();
                            timeralertmsgduration = Integer.parseInt(ParseJSON.get("timeralertmsgduration").toString());
                            choosecommmsg = ParseJSON.get("choosecommmsg").toString();

                            // The session timer starts only after every value above is assigned. A
                            // load that throws earlier never reaches this call, though
                            // onUserInteraction still calls startLogoutTimer on every touch.
                            LogOutTimerUtil.startLogoutTimer(this, this);
                        }
                    }
                } catch (JSONException e) {
                    Log.e("", "");
                    resp = "webservice_error";
                }
            } else {
                // A service reply whose is_success text is not "true" counts as a service error.
                // It does not count as a connectivity failure.
                Log.e("WebService_Response", "fail");
                resp = "webservice_error";
            }
        } catch (Exception e) {
            e.printStackTrace();
            resp = "webservice_error";
        }

    }

    /**
     * Decodes with Base64.DEFAULT and reads the bytes as UTF-8. If that charset were missing,
     * decodedString would keep its earlier value.
     */
    private String decodeBase64(String coded) {
        byte[] valueDecoded = Base64.decode(coded, Base64.DEFAULT);
        try {
            decodedString = new String(valueDecoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decodedString;
    }

    public void toastMsg(String msg) {
        LayoutInflater inflater = getLayoutInflater();
        // Inflates the custom toast layout for a long-duration toast that carries the given
        // message.
        View toastMsgLayout = inflater.inflate(R.layout.custom_toast, findViewById(R.id.custom_toast_container));
        TextView toastMsgDetail = toastMsgLayout.findViewById(R.id.text);
        toastMsgDetail.setText(msg);
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastMsgLayout);
        toast.show();
    }

    /**
     * Probes in two steps. First it checks the platform's active network, then it makes a real
     * HTTP request to a fixed host. Only a 200 reply sets "200". For example, a 204 or 302 reply
     * sets resp to "internet_not_availabel", just as having no network does.
     */
    public String checkInternet() {
        if(blnInternetNotAvailableUnblockParcel==true){
            // The start calls this from a background thread, so the dialog is shown on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    internetNotAvailableErrorDialogForUnblock();
                }
            });
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is missing or not connected fails at once, without a request.
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            hideKeyboard(MainActivity.this);
            resp = "internet_not_availabel";
        } else {
            try {
                HttpURLConnection openConnection = (HttpURLConnection)
                        new URL("https://www.google.com").openConnection();
                // Closing after the request keeps the probe from leaving a pooled connection
                // behind.
                openConnection.setRequestProperty("User-Agent", "test");
                openConnection.setRequestProperty("Connection", "close");
                openConnection.connect();
                // getResponseCode blocks until the server replies or the socket fails. An
                // IOException from DNS, TLS or a dropped connection is also treated as offline.
                if (openConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    conectionAvailableCode = "200";
                    hideKeyboard(MainActivity.this);
                } else {
                    hideKeyboard(MainActivity.this);
                    resp = "internet_not_availabel";
                }
            } catch (IOException e) {
                resp = "internet_not_availabel";
                hideKeyboard(MainActivity.this);
            }
        }
        // Returns the field rather than a local value. With no success in this call, it is
        // whatever the caller reset it to.
        return conectionAvailableCode;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause creates a new Timer, which onResume cancels, so only a pause of appidletime
        // or longer sets logout_session.
        timer = new Timer();
        Log.i("Main", "Invoking logout timer");
        LogOutTimerTask logoutTimeTask = new LogOutTimerTask();
        // Each pause creates its own Timer thread, and the field points only to the newest one.
        // onResume cancels that one.
        timer.schedule(logoutTimeTask, appidletime);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag means the app stayed paused for at least appidletime. The flag is cleared
        // first, then the countdowns are stopped, the tagged screens are removed and InitTabHome
        // is shown again. After a shorter pause only the pause's timer is cancelled.
        if (logout_session) {
            logout_session = false;
            // With no pause Timer stored, the flag is cleared and nothing else happens.
            if (timer != null) {

                if (countDownTimerForMap != null) {
                    countDownTimerForMap.cancel();
                }
                if (countDownTimerForReservationScreen != null) {
                    countDownTimerForReservationScreen.cancel();
                }
                timer.cancel();

                try {
                    // Removes the five tagged screens, checking once per back-stack entry.
                    // InitTabHome is then added with its own entry, and it is not checked for by
                    // tag.
                    for (int count = 0; count < getSupportFragmentManager().getBackStackEntryCount(); count++) {
                        if (getSupportFragmentManager().findFragmentByTag("parcel") != null) {
                            getSupportFragmentManager().beginTransaction()
                                    .remove(getSupportFragmentManager().findFragmentByTag("parcel")).commit();

                        }
                        if (getSupportFragmentManager().findFragmentByTag("condition") != null) {
                            getSupportFragmentManager().beginTransaction()
                                    .remove(getSupportFragmentManager().findFragmentByTag("condition")).commit();

                        }
                        if (getSupportFragmentManager().findFragmentByTag("userdetails") != null) {
                            getSupportFragmentManager().beginTransaction()
                                    .remove(getSupportFragmentManager().findFragmentByTag("userdetails")).commit();

                        }
                        if (getSupportFragmentManager().findFragmentByTag("home") != null) {
                            getSupportFragmentManager().beginTransaction()
                                    .remove(getSupportFragmentManager().findFragmentByTag("home")).commit();

                        }
                        if (getSupportFragmentManager().findFragmentByTag("gisutil") != null) {
                            getSupportFragmentManager().beginTransaction()
                                    .remove(getSupportFragmentManager().findFragmentByTag("gisutil")).commit();

                        }
                    }

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(R.id.fragmentView, new InitTabHome(),"InitHome");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                } catch (Exception e) {
                    Log.e("LogoutSession", e.getMessage().toString());
                }

                Log.i("Main", "cancel timer");
                // The Timer was cancelled above. Clearing the field leaves the next onPause to
                // create a new one.
                timer = null;
                // Cleared so a later back press does not try to return to the map fragment that
                // was just removed.
                backToGISUtil = false;
            }
        } else if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        blnExternalIntent = false;
        // Settings load on every start until one succeeds. For example, a failed load followed by
        // leaving and returning to the app tries again without any action from the user.
        if (!intialLoad) {
            new OpenConnectionTask().execute();
        } else {
            blnExternalIntent = false;
        }


        Log.e("ON_START", "OnStart () &&& Starting timer");
    }

    // User Interaction Stuff
    @Override
    public void onUserInteraction() {
        // Each touch or key event restarts the LogOutTimerUtil countdown, so doLogout only follows
        // a stretch with no input.
        super.onUserInteraction();
        //user is interactiving with the screen
        LogOutTimerUtil.startLogoutTimer(this, this);

        Log.e("ON_USER_INTERACTION", "User interacting with screen");
    }

    /**
     * LogOutTimerUtil calls this when its countdown ends. It probes first and continues only when
     * the probe got HTTP 200. Otherwise nothing changes except resp, and the retry dialog may
     * appear.
     */
    @Override
    public void doLogout() {
        // check internet
        conectionAvailableCode = "";
        checkInternet();
        if (conectionAvailableCode == "200") {

            // Removes the same five tagged screens as the idle reset in onResume.
            for (int count = 0; count < getSupportFragmentManager().getBackStackEntryCount(); count++) {
                if (getSupportFragmentManager().findFragmentByTag("parcel") != null) {
                    getSupportFragmentManager().beginTransaction()
                            .remove(getSupportFragmentManager().findFragmentByTag("parcel")).commit();

                }
                if (getSupportFragmentManager().findFragmentByTag("condition") != null) {
                    getSupportFragmentManager().beginTransaction()
                            .remove(getSupportFragmentManager().findFragmentByTag("condition")).commit();

                }
                if (getSupportFragmentManager().findFragmentByTag("userdetails") != null) {
                    getSupportFragmentManager().beginTransaction()
                            .remove(getSupportFragmentManager().findFragmentByTag("userdetails")).commit();

                }
                if (getSupportFragmentManager().findFragmentByTag("home") != null) {
                    getSupportFragmentManager().beginTransaction()
                            .remove(getSupportFragmentManager().findFragmentByTag("home")).commit();

                }
                if (getSupportFragmentManager().findFragmentByTag("gisutil") != null) {
                    getSupportFragmentManager().beginTransaction()
                            .remove(getSupportFragmentManager().findFragmentByTag("gisutil")).commit();

                }
            }
            // Starts a new MainActivity and finishes this one. The new instance has intialLoad
            // false, so its onStart fetches the settings again.
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleIntent is called only from here, so it sees intents delivered to a running
        // instance. The intent that first creates the activity is not passed on.
        handleIntent(intent);
    }

    // Hands the UAE PASS callback back to the SDK
    private void handleIntent(Intent in) {
        // Both the intent and its data URI must be present before the scheme is read.
        if (in != null && in.getData() != null) {
            // Compares the URI scheme to a fixed string, with the literal on the left so a null
            // scheme gives false. Only a match passes the full data string to BelmeTraController.
            if ("\u0645\u0633\u0643\u0646\u064a".equals(in.getData().getScheme())) {
                BelmeTraController.INSTANCE.resume(in.getDataString());
            }
        }

    }

}
