/*
 * Shows a contact page inside a themed full dialog whose Back key dismisses it. onCreateView sets
 * the header font and loads MainActivity.contactusURL in a JavaScript-enabled web view. The class
 * also carries its own network probe and custom toast helper. checkInternet clears its result
 * before each probe and reports failure through toastMsg.
 */
package welvazo.com.maskaniapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.welvazo.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ContactusFragment extends DialogFragment {
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Overriding onBackPressed on the dialog makes Back dismiss the fragment's dialog
        // directly.
        Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogTheme) {
            public void onBackPressed() {
                getDialog().dismiss();
            }

        };
        return dialog;
    }

    /**
     * Empty means the last probe failed or none has run; checkInternet sets "200" only when the
     * probe gets an HTTP OK answer.
     */
    private String conectionAvailableCode = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.contactus, container, false);
        WebView myWebView = view.findViewById(R.id.webview);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        Typeface custom_font = Typeface.createFromAsset(getActivity().getAssets(), "font/Dubai-Regular.ttf");

        TextView contactusHeader = view.findViewById(R.id.contactusHeader);
        contactusHeader.setTypeface(custom_font);

        // Any SSL error opens a dialog whose two buttons both call handler.cancel(), so the page
        // is not loaded whichever button is chosen.
        myWebView.setWebViewClient(new WebViewClient() {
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
        myWebView.loadUrl(MainActivity.contactusURL);

        return view;
    }

    //check internet connection
    public String checkInternet() {
        // Cleared at the start so each call reports only its own probe; a failure after an earlier
        // success returns empty, not "200".
        conectionAvailableCode = "";
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A connected network must be reported before the HTTPS probe is tried; on any failure
        // toastMsg shows MainActivity.noInternetMessage, and every path hides the keyboard.
        if (networkInfo != null && networkInfo.isConnected()) {
            try {
                HttpURLConnection urlc = (HttpURLConnection) (new URL("https://www.google.com").openConnection());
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

    public void toastMsg(String message) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Needs getView() to be non-null, so it works only after onCreateView; the bold font is
        // loaded from assets on each call rather than kept in a field.
        View dialogLayout = inflater.inflate(R.layout.custom_toast, getView().findViewById(R.id.custom_toast_container));
        TextView text = dialogLayout.findViewById(R.id.text);
        Typeface fontBold = Typeface.createFromAsset(getActivity().getAssets(), "font/Dubai-Bold.ttf");
        text.setText(message);
        text.setTypeface(fontBold);
        Toast toast = new Toast(getActivity().getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(dialogLayout);
        toast.show();
    }


}
