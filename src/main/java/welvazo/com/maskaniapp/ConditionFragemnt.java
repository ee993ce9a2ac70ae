/*
 * Shows the terms page in a web view and lets the user accept or decline. Accept is debounced to
 * one press every three seconds. After that a live network probe runs, and on HTTP 200 the string
 * arguments this fragment received are copied into a new bundle and the screen is replaced by
 * GISUtilFragemnt under the tag "gisutil". Decline removes the fragments tagged parcel, gisutil,
 * condition and userdetails, empties the back stack and adds HomeFragment. The field
 * conectionAvailableCode carries the probe result from checkInternet to pressedOnClick.
 */
package welvazo.com.maskaniapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welvazo.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Acts as its own click listener only for the accept button; decline gets a separate anonymous
 * listener that has no debounce.
 */
public class ConditionFragemnt extends Fragment implements View.OnClickListener {

    private LinearLayout condition_page;
    /**
     * Loaded in onCreateView and used by toastMsg, so toasts can only be shown after the view has
     * been created.
     */
    private Typeface fontBold;
    private ImageButton btnAccept, btnDecline;
    /**
     * Time of the last accepted press on the SystemClock.elapsedRealtime scale; it starts at zero,
     * so the first press passes once the device has been up more than three seconds.
     */
    private long mLastClickTime = 0;
    private WebView webView;
    /**
     * Holds "200" after a successful probe; pressedOnClick clears it before each probe because
     * checkInternet itself never resets it.
     */
    private String conectionAvailableCode;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.condition, container, false);
        fontBold = Typeface.createFromAsset(getActivity().getAssets(), "font/Dubai-Bold.ttf");
        btnAccept = layout.findViewById(R.id.agree);
        btnDecline = layout.findViewById(R.id.decline);
        TextView txtConditionText = layout.findViewById(R.id.txtConditionText);
        TextView txtConditionText1 = layout.findViewById(R.id.txtConditionText1);
        condition_page = layout.findViewById(R.id.condition_page);
        webView = layout.findViewById(R.id.webViewCondition);
        // Any SSL error opens a dialog whose two buttons both call handler.cancel(), so a page
        // with a certificate error is not loaded whichever button is chosen.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                Log.d("CHECK", "onReceivedSslError");
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.sslError);
                builder.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }

        });
        webView.loadUrl(MainActivity.conditionsHTMLURL);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "font/Dubai-Regular.ttf");
        txtConditionText.setTypeface(font);
        txtConditionText1.setTypeface(font);
        btnAccept.setOnClickListener(this);
        btnDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs once per back stack entry, and each pass removes whichever of the four
                // tagged fragments are still found, each in its own committed transaction. With an
                // empty back stack the body never runs and only the pop and the add below take
                // effect.
                for (int i = 0; i < getFragmentManager().getBackStackEntryCount(); i++) {
                    if (getFragmentManager().findFragmentByTag("parcel") != null) {
                        getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("parcel")).commit();
                    }
                    if (getFragmentManager().findFragmentByTag("gisutil") != null) {
                        getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("gisutil")).commit();
                    }
                    if (getFragmentManager().findFragmentByTag("condition") != null) {
                        getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("condition")).commit();
                    }
                    if (getFragmentManager().findFragmentByTag("userdetails") != null) {
                        getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("userdetails")).commit();
                    }
                }
                // Passing null with POP_BACK_STACK_INCLUSIVE pops every entry, so HomeFragment is
                // added onto an empty stack and becomes its only entry.
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.add(R.id.fragmentView, new HomeFragment(), "home");
                ft.addToBackStack(null);
                ft.commit();
            }
        });
        return layout;
    }

    /**
     * Inflates the custom toast layout using the fragment's view as lookup root, so getView() must
     * be non-null; the text uses the bold font loaded in onCreateView.
     */
    public void toastMsg(String message) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.custom_toast, getView().findViewById(R.id.custom_toast_container));
        TextView text = dialogLayout.findViewById(R.id.text);
        text.setText(message);
        text.setTypeface(fontBold);
        Toast toast = new Toast(getActivity().getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(dialogLayout);
        toast.show();
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape gets the backgroundland image; portrait and any other orientation value fall
        // through to the default background.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            condition_page.setBackgroundResource(R.mipmap.backgroundland);
        } else {
            condition_page.setBackgroundResource(R.mipmap.background);
        }
    }

    @Override
    public void onClick(View view) {
        // Debounce: a press within 3000 ms of the last accepted one is dropped. Example: accepted
        // at 10000 ms, a press at 12500 gives 2500 < 3000 and returns; a press at 13000 gives
        // 3000, passes and becomes the new mLastClickTime.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 3000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        pressedOnClick(view);
    }

    //check internet connection
    public String checkInternet() {
        // Two-stage check: the connectivity service must report a connected active network, then a
        // request to a fixed HTTPS address must answer 200. The call blocks until the connection
        // completes or fails. Any other response code, an IOException or no network shows the
        // no-internet toast and leaves the field unchanged; every path hides the keyboard and
        // returns the field.
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            try {
                HttpURLConnection urlc = (HttpURLConnection) (new URL("https://www.google.com").openConnection());
                urlc.setRequestProperty("User-Agent", "test");
                // Asks the server not to keep the connection open after this single probe.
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

    private void pressedOnClick(View v) {
        try {
            // Reset first, so that a "200" left by an earlier successful probe cannot let this
            // press through after a failed one.
            conectionAvailableCode = "";
            checkInternet();
            if (conectionAvailableCode.equals("200")) {
                // Only the accept button is wired to this listener; any other id does nothing.
                if (v.getId() == R.id.agree) {
                    // Each value is read from this fragment's arguments by key and put back under
                    // the same key, so a missing key forwards null.
                    String reference_no = getArguments().getString("REFERENCE_NO");
                    String eid = getArguments().getString("EDI");
                    String mobile_no = getArguments().getString("MOBILE_NO");
                    String name = getArguments().getString("NAME");
                    String extent = getArguments().getString("Extent");
                    String communityNumbers = getArguments().getString("COMM_NUM");
                    String communityArabicNames = getArguments().getString("COMMUNITY_A");

                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    Bundle args = new Bundle();
                    args.putString("EDI", eid);
                    args.putString("MOBILE_NO", mobile_no);
                    args.putString("NAME", name);
                    args.putString("REFERENCE_NO", reference_no);
                    // String.valueOf turns a missing value into the text "null" for these two
                    // keys, while the other keys forward null as is.
                    args.putString("COMM_NUM", String.valueOf(communityNumbers));
                    args.putString("COMMUNITY_A", String.valueOf(communityArabicNames));
                    args.putString("Extent", extent);
                    GISUtilFragemnt gisUtilFragment = new GISUtilFragemnt();
                    gisUtilFragment.setArguments(args);
                    // replace swaps out whatever is in fragmentView, and the "gisutil" tag is what
                    // the decline handler searches for; addToBackStack lets Back return to this
                    // page.
                    fragmentTransaction.replace(R.id.fragmentView, gisUtilFragment, "gisutil");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }
        } catch (Exception e) {
        }
    }
}
