/*
 * Shows a web page from MainActivity.aboutMaskaniURL inside a themed dialog fragment, with the
 * header set in a font from the app's assets. An SSL error during loading raises an alert whose
 * only button cancels the load. The dialog built in onCreateDialog closes on the back key.
 */
package welvazo.com.maskaniapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.welvazo.R;

public class AboutMaskaniFragment extends DialogFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_maskani, container, false);

        WebView mWebView = view.findViewById(R.id.webview);
        Typeface type = Typeface.createFromAsset(getActivity().getAssets(),"font/Dubai-Regular.ttf");
        TextView aboutMaskaniHeader = view.findViewById(R.id.aboutMaskaniHeader);
        aboutMaskaniHeader.setTypeface(type);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                Log.d("CHECK", "onReceivedSslError");
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.sslError);
                // The alert cannot be closed by back or an outside tap, so the Cancel button,
                // which calls handler.cancel() and stops the page from loading, is the only way
                // out.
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
        // The URL is read from MainActivity each time the view is created.
        mWebView.loadUrl(MainActivity.aboutMaskaniURL);
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.CustomDialogTheme) {
            @Override
            public void onBackPressed() {
               // getDialog() returns the dialog this fragment shows, which is this instance, so
               // back closes the fragment's dialog.
               getDialog().dismiss();
            }
        };
    }
}
