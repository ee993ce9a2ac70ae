/*
 * Hosts the home screen where a signed-in user enters a request number and submits it for
 * validation against a SOAP web service. A submit click first checks connectivity. For the MYID
 * login path it also fetches an OAuth-style access token over a form POST. It then fills the
 * shared mapData and starts GetWebServiceResultUpdateInServer, which sends those entries as SOAP
 * properties, Base64-decodes the reply and parses it as JSON. On success that task hands off to
 * GetWebServiceResult for the ValidateApplicant call. On a time-out reply,
 * alertDialogForTokenExpire resets the fragment back stack to InitTabHome, and the logout button
 * does the same reset.
 */
package welvazo.com.maskaniapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welvazo.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class HomeFragment extends Fragment implements View.OnClickListener{

    /**
     * resp and access_token receive the token parsed in GetDataFromWebservice, which starts
     * access_token as empty and sets both only after a successful POST; requestRefNumb is
     * refreshed from the input box on every accepted click.
     */
    private  String resp,requestRefNumb,access_token="";
    private ImageButton infoLandAllocation;
    /**
     * Both typefaces are loaded in onCreateView, so toastMsg and the other styling calls must run
     * only after the view has been created.
     */
    Typeface fontBold,fontRegular;
    private Button btnSubmit;
    public EditText reqNumb;
    private Button btnClear;
    /**
     * Created in onPreExecute and dismissed in onPostExecute of the update task, so only one
     * request's dialog is tracked at a time.
     */
    ProgressDialog progressBar;
    private HomeFragment mDrawerToggle;

    private ImageView btnLogout;
    /**
     * Holds "200" only after checkInternet gets an HTTP OK; callers clear it to "" first because
     * checkInternet never resets it on failure.
     */
    String conectionAvailableCode="";
    /**
     * decodedString is written by decodeBase64 and read back by doInBackground; the flag, when
     * true, makes the next failed checkInternet skip its toast once and then clears itself.
     */
    String decodedString;  boolean checkinternetfor_async;


    /**
     * LinkedHashMap keeps insertion order, so the SOAP properties go out as access_token, remarks,
     * iskanrequestno, token in the order submit puts them in.
     */
    Map<String, String> mapData = new LinkedHashMap<String, String>();
    private LinearLayout home_page;
    /**
     * Elapsed-realtime stamp of the last accepted click, used by onClick to drop repeats inside
     * 3000 ms.
     */
    private long mLastClickTime = 0;

    /**
     * Builds the home layout, wires the toolbar menu, applies fonts, limits the request number
     * length and registers the click handlers.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.home,container,false);

        setHasOptionsMenu(true);
        Toolbar toolbar = v.findViewById(R.id.toolbarHome);
        btnLogout =v.findViewById(R.id.logout);
        home_page=v.findViewById(R.id.home_page);
        toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.menuicon)); //Setting the icon of overflow menu(3 dots)
        // Menu actions run only when checkInternet returns "200"; otherwise checkInternet has
        // already shown the no-internet toast and nothing opens.
        toolbar.setOnMenuItemClickListener( new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Cleared first because checkInternet leaves a previous "200" in place when the
                // new check fails.
                conectionAvailableCode = "";
                conectionAvailableCode = checkInternet();

                if(conectionAvailableCode.equals("200")){

                    if (item.getItemId() == R.id.contact) {

                        ContactusFragment contactus = new ContactusFragment();
                        contactus.show(getFragmentManager(), "ContactusFragment");
                    }
                    if (item.getItemId() == R.id.about_maskani) {

                        AboutMaskaniFragment AboutMskani = new AboutMaskaniFragment();
                        AboutMskani.show(getFragmentManager(), "AboutMaskaniFragment");
                    }
                    if (item.getItemId() == R.id.about) {

                        AboutusFragment aboutusFragment = new AboutusFragment();
                        aboutusFragment.show(getFragmentManager(), "AboutusFragment");
                    }
                    if (item.getItemId() == R.id.help) {


                        String helpUrl = MainActivity.helpURL.replaceFirst("^https", "http");

                        Bundle args = new Bundle();
                        args.putString("pdf",helpUrl);
                        Intent intent = new Intent(Intent.ACTION_QUICK_VIEW, Uri.parse(helpUrl));
                        startActivity(intent);
                    }
                    if (item.getItemId() == R.id.disclaimer) {

                        DisclaimerFragment disclaimer = new DisclaimerFragment();
                        disclaimer.show(getFragmentManager(), "DisclaimerFragment");
                    }
                    if (item.getItemId() == R.id.faq) {

                        String URL_FAQ = MainActivity.faqURL;
                        // The FAQ link is opened only when the URL is set and non-empty; otherwise
                        // the item does nothing.
                        if (URL_FAQ != null && !URL_FAQ.equals("")) {


                            URL_FAQ = URL_FAQ.replaceFirst("^https", "http");

                            Bundle args = new Bundle();
                            args.putString("pdf", URL_FAQ);
                            Intent intent = new Intent(Intent.ACTION_QUICK_VIEW, Uri.parse(URL_FAQ));
                            startActivity(intent);

                        }
                    }
                    if (item.getItemId() == R.id.policy) {

                        PolicyFragment policy = new PolicyFragment();
                        policy.show(getFragmentManager(), "PolicyFragment");

                    }

                }
                // Returns false whether or not an item matched, so the click is reported as not
                // consumed.
                return false;
            }
        });

        // The menu items are inflated only on API 21 or later, so on older devices the toolbar
        // shows no menu actions.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            toolbar.inflateMenu(R.menu.setting_menu); //Inflating the menu into the Toolbar
        }

        TextView homePageTitle = v. findViewById(R.id.homePageTitle);
        TextView enterRequestNoTitle = v. findViewById(R.id.enterRequestNoTitle);

        TextView pleasetypeLabel =v. findViewById(R.id.homePageHeader);



       final TextView labelForReservationRefYr = v. findViewById(R.id.labelForReservationRefYr);
        reqNumb=v. findViewById(R.id.reqNumb);

        btnSubmit = v. findViewById(R.id.submit);


        fontBold = Typeface.createFromAsset(getActivity().getAssets(), "font/Dubai-Bold.ttf");
        fontRegular = Typeface.createFromAsset(getActivity().getAssets(), "font/Dubai-Regular.ttf");


        infoLandAllocation =v. findViewById(R.id.information);


        homePageTitle.setTypeface(fontBold);
        enterRequestNoTitle.setTypeface(fontBold);
        pleasetypeLabel.setTypeface(fontRegular);
       labelForReservationRefYr.setTypeface(fontBold);

        // The year label keeps its layout text when no release years were loaded.
        if(MainActivity.releaseYears!= null){
            labelForReservationRefYr.setText(MainActivity.releaseYears);
        }
        // Without a configured maximum digit count the input and submit button are disabled and
        // the general error message is shown instead.
        if(MainActivity.requestNumberMaxDigits== null){
            reqNumb.setEnabled(false);
            btnSubmit.setEnabled(false);
            TextView txtError=v. findViewById(R.id.txtError);
            txtError.setTypeface(fontBold);
            txtError.setText(getResources().getString(R.string.errormsg));

        }else{
            // The maximum is parsed as an integer, so a value of "8" limits input to 8 characters;
            // a non-numeric value makes parseInt throw here.
            reqNumb.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.parseInt(MainActivity.requestNumberMaxDigits))});
            reqNumb.setTypeface(fontBold);
            btnSubmit.setTypeface(fontBold);
        }

        // The clear icon starts hidden and is shown by the text watcher on any edit, including
        // edits that leave the box empty; tapping it clears the text and hides it again.
        ImageView crossbuttonReqno = v. findViewById(R.id.crossbuttonReqno);
        crossbuttonReqno.setVisibility(View.GONE);
        crossbuttonReqno.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                reqNumb.setText("");
                crossbuttonReqno.setVisibility(View.GONE);
            }

        });

        reqNumb.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }
            //-------------------------------------------------------------------
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            //-------------------------------------------------------------------
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                crossbuttonReqno.setVisibility(View.VISIBLE);
            }
        });


        //On Click Events
        btnLogout.setOnClickListener(this);
        // All three buttons share this fragment's onClick, which applies the 3000 ms guard before
        // dispatching by view id.
        btnSubmit.setOnClickListener(this);
        infoLandAllocation.setOnClickListener(this);


        return v;
    }

    /**
     * Shows a plain dialog with the menu_list layout and a fixed title; it keeps no reference to
     * the dialog.
     */
    public void popUpWindow()
    {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.menu_list);
        dialog.setTitle("Client Details");
        dialog.show();
    }


    /**
     * Only delegates to the superclass; the menu items are inflated directly into the toolbar in
     * onCreateView.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }
    /**
     * Shows a short custom toast with the bold font; it needs getView() and fontBold, so it works
     * only after onCreateView has run.
     */
    public void toastMsg(String message){
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, getView().findViewById(R.id.custom_toast_container));
        TextView text = layout.findViewById(R.id.text);
        text.setText(message);
        text.setTypeface(fontBold);
        // The toast is built on the application context with the inflated custom layout as its
        // view.
        Toast toast = new Toast(getActivity().getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Checks for an active connected network and then confirms reachability with one HTTP request,
     * returning the shared code field that holds "200" only on an OK response.
     */
    public String checkInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            try {
                // A fixed public HTTPS page is used as the reachability probe; any status other
                // than 200, including redirects, counts as offline.
                URL url = new URL("https://www.google.com");
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                urlc.setRequestProperty("User-Agent", "test");
                urlc.setRequestProperty("Connection", "close");
                urlc.connect();


                if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    conectionAvailableCode = "200";
                    MainActivity.hideKeyboard(getActivity());
                } else {
                    // When the submit path has set the flag, this failure suppresses the toast
                    // once and clears the flag; otherwise the no-internet message is shown.
                    if (checkinternetfor_async) {
                        checkinternetfor_async = false;
                    } else {
                        toastMsg(MainActivity.noInternetMessage);
                    }
                    MainActivity.hideKeyboard(getActivity());
                }


            } catch (IOException e) {
                if (checkinternetfor_async) {
                    checkinternetfor_async = false;
                } else {
                    toastMsg(MainActivity.noInternetMessage);
                }
                MainActivity.hideKeyboard(getActivity());
            }

        } else {
            // Same handling when there is no active or connected network at all, so every failure
            // path hides the keyboard.
            if (checkinternetfor_async) {
                checkinternetfor_async = false;
            } else {
                toastMsg(MainActivity.noInternetMessage);
            }
            MainActivity.hideKeyboard(getActivity());

        }
        // After a failure this returns whatever the field held before the call, which is why
        // callers clear it first.
        return conectionAvailableCode;
    }

    /**
     * Posts a form-encoded token request built from the login constants and the given credentials,
     * and stores the token from a 200 JSON reply in access_token and resp.
     */
    public void GetDataFromWebservice(String user_name, String password) {
        HttpURLConnection httpcon;
        URL url = null;

        //Connect to the website
        try {
            // Each value goes through formValue, so reserved characters are escaped; for example
            // "a b&c" is sent as "a+b%26c".
            String body = "grant_type=" + formValue(MainActivity.myIDGrantType)
                    + "&username=" + formValue(user_name)
                    + "&password=" + formValue(password)
                    + "&scope=" + formValue(MainActivity.myIDScope)
                    + "&client_id=" + formValue(MainActivity.myIDClientID)
                    + "&client_secret=" + formValue(MainActivity.myIDClientSecret);
            // Any IOException, from a bad URL through the write or read, is only logged, so
            // access_token keeps its earlier value.
            url = new URL(MainActivity.myIDURL);

            httpcon = (HttpURLConnection) url.openConnection();
            httpcon.setRequestMethod("POST");

            httpcon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");

            httpcon.setDoInput(true);
            httpcon.setDoOutput(true);

            OutputStream os = httpcon.getOutputStream();
            // The body is written and the stream closed before getResponseCode, which sends the
            // request and waits for the status.
            os.write(body.getBytes("UTF-8"));
            os.flush();
            os.close();

            //Get the response from the server

            int responseCode = httpcon.getResponseCode();

            Log.i("Response_Log", "POST Response Code :: " + responseCode);

            // A non-200 status only logs, leaving access_token and resp unchanged.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(httpcon.getInputStream()));

                String inputLine;
                StringBuffer response = new StringBuffer();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }

                JSONObject jsonDataObject = null;

                // Cleared before parsing, so a reply that is not valid JSON or lacks access_token
                // leaves it empty rather than holding an older token.
                access_token = "";

                jsonDataObject = new JSONObject(response.toString());
                // get throws JSONException when the key is missing, which is caught below and only
                // logged.
                access_token = jsonDataObject.get("access_token").toString();

                resp = access_token;


                in.close();
            } else {
                Log.i("Response_Log", "POST request did not work.");
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * String.valueOf turns a null value into the text "null", so a missing setting is sent as that
     * literal word rather than failing.
     */
    private static String formValue(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    /**
     * Drops any click that arrives within 3000 ms of the last accepted one: with a click accepted
     * at 10000 ms, a click at 12500 ms is ignored and one at 13100 ms goes through.
     */
    @Override
    public void onClick(View v) {

        // mis-clicking prevention, using threshold of 3000 ms
        if (SystemClock.elapsedRealtime() - mLastClickTime < 3000) {
            return;
        }
        // The stamp is updated only for accepted clicks, so ignored clicks do not extend the
        // window.
        mLastClickTime = SystemClock.elapsedRealtime();
        pressedOnClick(v);

    }

    /**
     * Dispatches by view id to the letter dialog, logout or submit, reading the current request
     * number first.
     */
    private void pressedOnClick(View v){
        requestRefNumb = reqNumb.getText().toString();
        switch(v.getId()) {

            case R.id.information:
                MBHRLetterFragement copyAuthLetter = new MBHRLetterFragement();
                copyAuthLetter.show(getFragmentManager(), "Dialog Fragment");
                break;

            case R.id.logout:


                // Cleared first because checkInternet only sets the field on success.
                conectionAvailableCode = "";
                conectionAvailableCode = checkInternet();

                if (conectionAvailableCode == "200") {

                    //Clear the back stack and show InitTabHome
                    for (int i = 0; i < getActivity().getSupportFragmentManager().getBackStackEntryCount(); ++i) {


                        // Each pass removes any of the four tagged fragments still present,
                        // repeated once per back stack entry before the whole stack is popped.
                        if (getActivity().getSupportFragmentManager().findFragmentByTag("parcel") != null) {
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .remove(getActivity().getSupportFragmentManager().findFragmentByTag("parcel")).commit();
                        }
                        if (getActivity().getSupportFragmentManager().findFragmentByTag("condition") != null) {
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .remove(getActivity().getSupportFragmentManager().findFragmentByTag("condition")).commit();
                        }

                        if (getActivity().getSupportFragmentManager().findFragmentByTag("userdetails") != null) {
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .remove(getActivity().getSupportFragmentManager().findFragmentByTag("userdetails")).commit();
                        }

                        if (getActivity().getSupportFragmentManager().findFragmentByTag("home") != null) {
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .remove(getActivity().getSupportFragmentManager().findFragmentByTag("home")).commit();
                        }

                    }
                    // Pops every entry including the first, then adds InitTabHome tagged
                    // "InitHome" as a new back stack entry.
                    getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.add(R.id.fragmentView, new InitTabHome(), "InitHome");
                    fragmentTransaction.addToBackStack(null);

                    fragmentTransaction.commit();
                }

                break;
            case R.id.submit:

                // An empty request number only focuses the box and shows a prompt; no network call
                // is made.
                if(TextUtils.isEmpty(requestRefNumb)){
                    reqNumb.requestFocus();
                    toastMsg(getResources().getString(R.string.enterReqNumber));
                }

                else{

                    // Set before the connectivity check in the task so one failed check returns
                    // silently, since doInBackground reports that failure through resp instead of
                    // a toast.
                    checkinternetfor_async = true;

                    // On the MYID path a fresh token is fetched first, because access_token below
                    // is read right after this call.
                    if(MainActivity.loginWith== "LoginMYID") {

                        GetDataFromWebservice(MainActivity.userName, MainActivity.passWord);
                    }


                    // mapData is shared with the task and must be fully refilled before execute,
                    // since doInBackground turns every entry into a SOAP property.
                    mapData.clear();

                    String filenumberPara = reqNumb.getText().toString();
                    String RadioPara = MainActivity.loginWith;
                    String serviceMethod = "";
                    // The SOAP action is chosen from the login mode, and the mode string is also
                    // the SOAP method name passed as serviceName.
                    if(MainActivity.loginWith== "LoginMYID") {
                        serviceMethod = "http://tempuri.org/IMRHE_MYID/LoginMYID";
                    }else{
                        serviceMethod = "http://tempuri.org/IMRHE_MYID/LoginBELMETRA";
                    }
                    String serviceName = MainActivity.loginWith;
                    // On the MYID path the token just fetched by GetDataFromWebservice is sent;
                    // otherwise the token held by MainActivity is used.
                    String access_token_maskani = (MainActivity.loginWith== "LoginMYID") ? access_token :  MainActivity.access_token;

                    mapData.put("access_token", access_token_maskani);
                    mapData.put("remarks", MainActivity.remarks);
                    mapData.put("iskanrequestno", filenumberPara);
                    mapData.put("token", MainActivity.time_out_token);
                    // The request properties come from mapData, not from these constructor
                    // arguments.
                    new GetWebServiceResultUpdateInServer(serviceMethod, serviceName, RadioPara, filenumberPara,access_token,MainActivity.remarks).execute();


                    // Keeps the soft keyboard hidden while the progress dialog is showing.
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    MainActivity.hideKeyboard(getActivity());



                }



                break;

        }
    }



    /**
     * Runs the login-mode SOAP call in the background and maps the decoded JSON reply to a result
     * string: "time_out_isTrue", "success" or a message to show.
     */
    public class GetWebServiceResultUpdateInServer extends AsyncTask<String, String, String> {

        /**
         * SOAP_ACTION and METHOD are set from the constructor, so the same task class serves both
         * login modes.
         */
        String SOAP_ACTION = "";
        String METHOD = "";
        String NAMESPACE = "http://tempuri.org/";
        /**
         * This resp shadows the fragment's resp; timeOutMessage is filled only when the reply
         * reports a time-out.
         */
        private String resp,timeOutMessage;
        String  iskanrequestno,access_token,remarks,loginWith;


        public GetWebServiceResultUpdateInServer(String serviceMethod, String serviceName,String radioVal, String requestNumber,String access_tokenPara , String Remarks ) {
            this.SOAP_ACTION = serviceMethod;
            this.METHOD = serviceName;
            this.iskanrequestno = requestNumber;
            this.access_token = access_tokenPara;
            this.remarks = Remarks;
            this.loginWith = radioVal;

        }
        @Override
        protected void onPreExecute() {
            // The progress dialog cannot be dismissed by touching outside it and stays until
            // onPostExecute.
            progressBar = new ProgressDialog(getActivity());
            progressBar.setMessage(getResources().getString(R.string.pleasewait));
            progressBar.setIndeterminate(true);
            progressBar.setCanceledOnTouchOutside(false);
            progressBar.show();
        }
        /**
         * Builds the request from mapData, checks connectivity, makes the call, and decodes and
         * classifies the reply; any exception becomes the general error message.
         */
        protected String doInBackground(String... params) {

            SoapObject request = new SoapObject(NAMESPACE, METHOD);

            // Each map entry becomes a String-typed property in insertion order.
            for (Map.Entry<String, String> entry : mapData.entrySet()) {
                System.out.println(entry.getKey());

                PropertyInfo pi = new PropertyInfo();

                pi.setName(entry.getKey());
                pi.setValue(entry.getValue());
                pi.setType(String.class);

                request.addProperty(pi);
            }

            try {

                // Cleared first because checkInternet only sets the field on success.
                conectionAvailableCode = "";
                conectionAvailableCode = checkInternet();

                // If the check fails, no call is made and the no-internet message is returned for
                // onPostExecute to toast.
                if (conectionAvailableCode == "200") {

                    // SOAP 1.1 with the .NET flag set and Base64 marshalling registered on the
                    // envelope.
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.setOutputSoapObject(request);
                    (new MarshalBase64()).register(envelope);

                    envelope.dotNet = true;

                    // The transport timeout is 60000 ms, so a silent server fails after 60 seconds
                    // with an exception caught below.
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(MainActivity.URL, 60000);
                    androidHttpTransport.call(SOAP_ACTION, envelope);
                    Log.d("", "HTTP Response: \n" + androidHttpTransport.responseDump);

                    // The cast assumes a primitive reply; any other response type throws and is
                    // reported as the general error.
                    SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
                    String responseText = String.valueOf(result);
                    // The return value is not used; the decoded text is read back through the
                    // shared decodedString field.
                    decodeBase64(responseText);

                    responseText = decodedString.toString();

                    Log.d("JSON", responseText);

                    // The decoded text must be a JSON object with time_out, and then is_success or
                    // message; a missing key throws and yields the general error.
                    JSONObject jsonDataObject = new JSONObject(responseText);

                    // The time-out check runs first, so a reply that reports both time_out and
                    // is_success as "true" is treated as a time-out.
                    if (jsonDataObject.get("time_out").toString().equals("true")) {
                        resp = "time_out_isTrue";
                        timeOutMessage = jsonDataObject.get("message").toString();

                    } else if (jsonDataObject.get("is_success").toString().equals("true")) {

                        JSONObject serviceResponse = null;
                        try {
                            // resp becomes "success" only inside this check, after UserName from
                            // service_response is stored in MainActivity.userName.
                            if (jsonDataObject.get("is_success").equals("true")) {
                                serviceResponse = (JSONObject) jsonDataObject.get("service_response");
                                MainActivity.userName =  serviceResponse.get("UserName").toString();


                                resp = "success";

                            }
                        } catch (JSONException e) {
                            Log.e("", "");
                        }
                    } else {
                        Log.e("WebService_Response", "fail");
                        // A failed reply returns the server's message, which onPostExecute shows
                        // as a toast.
                        resp = jsonDataObject.get("message").toString();

                    }
                } else {

                    resp = MainActivity.noInternetMessage;

                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure in the call, decoding or parsing ends here with the general error
                // text.
                resp = getResources().getString(R.string.errormsg);
            }

            return resp;
        }

        protected void onProgressUpdate(String... values) {
        }

        /**
         * Dismisses the progress dialog, then shows the time-out dialog, starts the
         * ValidateApplicant step, or toasts the result text.
         */
        protected void onPostExecute(String result) {
            progressBar.dismiss();

            try {

                if (result.equals("time_out_isTrue")) {
                    alertDialogForTokenExpire(timeOutMessage);

                } else  if (result.equals("success")) {

                    // The shared MainActivity map is cleared and refilled with this request's
                    // number, remarks, user name and time-out token.
                    MainActivity.hashMapValue.clear();
                    String filenumberPara = reqNumb.getText().toString();
                    MainActivity.hashMapValue.put("iskanrequestno",filenumberPara);
                    MainActivity.hashMapValue.put("remarks",remarks);
                    MainActivity.hashMapValue.put("username",MainActivity.userName);
                    MainActivity.hashMapValue.put("token",MainActivity.time_out_token);

                    // Chains the ValidateApplicant SOAP call with the entered request number and
                    // remarks.
                    new GetWebServiceResult(getFragmentManager(), getActivity(),
                            "http://tempuri.org/IMRHE_MYID/ValidateApplicant", "ValidateApplicant", "ApplicantDetails", filenumberPara, "", remarks, "","","").execute();

                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    MainActivity.hideKeyboard(getActivity());

                }
                else {
                    toastMsg(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Decodes Base64 input to UTF-8 text and stores it in decodedString as well as returning
         * it.
         */
        private String decodeBase64(String input){
            // Malformed Base64 makes decode throw IllegalArgumentException, which is not caught
            // here and reaches the catch in doInBackground.
            byte[] decodeValue = Base64.decode(input, Base64.DEFAULT);

            try {
                decodedString = new String(decodeValue, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            finally {
                // Returning inside finally hands back decodedString after either branch.
                return decodedString;
            }



        }

    }

    /**
     * Switches the home background to the landscape or portrait image to match the new
     * orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            home_page.setBackgroundResource(R.mipmap.backgroundland);
        } else {
            home_page.setBackgroundResource(R.mipmap.background);
        }

    }



    /**
     * Shows a non-cancelable dialog with the server's time-out message; confirming it clears the
     * tagged fragments and the back stack and adds InitTabHome.
     */
    public void alertDialogForTokenExpire(String message) {
        // Clears this MainActivity flag before the dialog appears.
        MainActivity.blnInternetNotAvailableUnblockParcel = false;
        // setCancelable(false) means the agree button is the only way out of the dialog.
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog);
        alertDialog.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.agree), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Uses the same reset sequence as logout: remove the four tagged
                        // fragments, pop the whole stack, then add InitTabHome as "InitHome".
                        dialog.dismiss();

                        //Clear the back stack and show InitTabHome
                        for (int i = 0; i < getActivity().getSupportFragmentManager().getBackStackEntryCount(); ++i) {


                            if (getActivity().getSupportFragmentManager().findFragmentByTag("parcel") != null) {
                                getActivity().getSupportFragmentManager().beginTransaction()
                                        .remove(getActivity().getSupportFragmentManager().findFragmentByTag("parcel")).commit();
                            }
                            if (getActivity().getSupportFragmentManager().findFragmentByTag("condition") != null) {
                                getActivity().getSupportFragmentManager().beginTransaction()
                                        .remove(getActivity().getSupportFragmentManager().findFragmentByTag("condition")).commit();
                            }

                            if (getActivity().getSupportFragmentManager().findFragmentByTag("userdetails") != null) {
                                getActivity().getSupportFragmentManager().beginTransaction()
                                        .remove(getActivity().getSupportFragmentManager().findFragmentByTag("userdetails")).commit();
                            }

                            if (getActivity().getSupportFragmentManager().findFragmentByTag("home") != null) {
                                getActivity().getSupportFragmentManager().beginTransaction()
                                        .remove(getActivity().getSupportFragmentManager().findFragmentByTag("home")).commit();
                            }

                        }
                        getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.add(R.id.fragmentView, new InitTabHome(), "InitHome");
                        fragmentTransaction.addToBackStack(null);

                        fragmentTransaction.commit();

                    }
                });
        AlertDialog dialog = alertDialog.create();
        // The title feature is removed before show, because window features must be requested
        // before the dialog's content is created.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.show();
        // The message view exists only after show(), which is why the styling comes after it.
        TextView messageView = dialog.findViewById(android.R.id.message);
        messageView.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);//Right to left if the text contains any right-to-left character
        messageView.setTypeface(MainActivity.fontRegular);//To set the font style for the alert dialog message
        ViewGroup.LayoutParams params = messageView.getLayoutParams();
        // The width is set in raw pixels, so 800 covers a different share of the screen on
        // different screen densities.
        params.width = 800;
        messageView.setLayoutParams(params);
        // The single-argument setTextSize uses scaled pixels, so this is 10sp.
        messageView.setTextSize(10);

    }


}
