/*
 * Shows the page at MainActivity.aboutusURL in a WebView inside a themed dialog fragment, with
 * JavaScript enabled and the content scaled to the screen width. An SSL error raises an alert
 * whose only button cancels the load, and the back key dismisses the dialog. checkInternet first
 * asks the ConnectivityManager for an active network and then tries a request to a public site,
 * reporting failure through toastMsg, which shows a long custom-styled toast. Both helpers need
 * the fragment attached to an activity, and the toast also needs the fragment's view to exist.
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.welvazo.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class AboutusFragment extends DialogFragment {

  /**
   * Holds "200" once any check has succeeded and stays empty until then; checkInternet returns it.
   */
  private String conectionAvailableCode = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.aboutus, container, false);
        WebView mWebView = view.findViewById(R.id.webview);

        Typeface type = Typeface.createFromAsset(getActivity().getAssets(),"font/Dubai-Regular.ttf");
        TextView aboutusHeader = view.findViewById(R.id.aboutusHeader);
        aboutusHeader.setTypeface(type);
        mWebView.getSettings().setJavaScriptEnabled(true);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Overview mode together with a wide viewport makes the page lay out at its own width and
        // then zoom out to fit the screen.
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                Log.d("CHECK", "onReceivedSslError");
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.sslError);
                    // No back or outside dismissal: the Cancel button, which calls
                    // handler.cancel(), is the only way to close the alert, and the page is not
                    // loaded.
                    builder.setCancelable(false);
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


        mWebView.loadUrl(MainActivity.aboutusURL);

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.CustomDialogTheme) {
            @Override
            public void onBackPressed() {
                getDialog().dismiss();
            }
        };
    }

  public String checkInternet() {
        final ConnectivityManager connectivityManager =
            (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

      NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
      // getActiveNetworkInfo gives null when there is no default network, so both null and a
      // not-connected network go straight to the failure toast.
      if (networkInfo != null && networkInfo.isConnected()) {
        HttpURLConnection urlc = null;
        try {
          // A network can be connected without reaching the internet, so a real request decides;
          // only status 200 counts, and any other status or an IOException such as an unknown host
          // shows the no-internet message.
          urlc = (HttpURLConnection) new URL("https://www.google.com").openConnection();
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

  public void toastMsg(String msg) {
    LayoutInflater inflater = getActivity().getLayoutInflater();
    // getView() must be non-null here, so toastMsg only works after onCreateView has returned a
    // view.
    View layout = inflater.inflate(R.layout.custom_toast, getView().findViewById(R.id.custom_toast_container));
    TextView text = layout.findViewById(R.id.text);
    Typeface type = Typeface.createFromAsset(getActivity().getAssets(),"font/Dubai-Bold.ttf");
    text.setText(msg);
    text.setTypeface(type);
    Toast toast = new Toast(getActivity().getApplicationContext());
    toast.setDuration(Toast.LENGTH_LONG);
    toast.setView(layout);
    toast.show();
  }
}
