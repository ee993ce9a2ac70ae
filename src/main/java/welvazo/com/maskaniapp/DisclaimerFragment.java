/*
 * Shows a web page in a dialog. onCreateView inflates web_dialog, sets the header() string in a
 * font loaded from assets, and loads url() in a WebView with JavaScript turned on. Subclasses
 * change only the page and the header, by overriding url() and header(); onCreateView calls each
 * of them once. On an SSL error, a non-cancelable alert appears whose only button cancels the
 * load. onCreateDialog supplies the themed dialog that holds this view.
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

/**
 * A dialog that shows the page at MainActivity.disclaimerURL (HomeFragment's menu), with a
 * header set in a font loaded from assets. PolicyFragment and HappyMeterFragment show their own
 * page and header the same way.
 */
public class DisclaimerFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_dialog, container, false);
        WebView mWebView = view.findViewById(R.id.webview);

        // getActivity() must be non-null here, and the font file is read from assets each time the
        // view is built.
        Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "font/Dubai-Regular.ttf");
        TextView header = view.findViewById(R.id.webDialogHeader);
        header.setText(header());
        header.setTypeface(type);

        mWebView.getSettings().setJavaScriptEnabled(true);
        // Only onReceivedSslError is overridden, so links inside the page keep WebViewClient's
        // default handling and load in this same WebView.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                Log.d("CHECK", "onReceivedSslError");
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.sslError);
                builder.setCancelable(false);
                // The alert has only a negative button and cannot be cancelled, so the page stays
                // blocked until the user presses it; the press cancels the request through the
                // handler, and proceed is never called.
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
        mWebView.loadUrl(url());
        return view;
    }

    /**
     * Read only when the view is created, so a URL changed later takes effect only on the next
     * onCreateView.
     */
    String url() {
        return MainActivity.disclaimerURL;
    }

    /**
     * Returns a string resource id, which setText resolves as a resource rather than showing the
     * number.
     */
    int header() {
        return R.string.disclaimerHeader;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back press dismisses this dialog directly.
        return new Dialog(getActivity(), R.style.CustomDialogTheme) {
            @Override
            public void onBackPressed() {
                getDialog().dismiss();
            }
        };
    }
}
