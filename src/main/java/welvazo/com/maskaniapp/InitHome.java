/*
 * Builds one login page from its "position" argument and handles its clicks. Position 0 gives the
 * MyID form and any other value gives the UAE PASS page. Every click first runs checkInternet and
 * continues only if that call set conectionAvailableCode to "200". A successful login writes the
 * credentials or the access token, plus loginWith, into MainActivity's static fields. showHome
 * then adds HomeFragment on top, and HomeFragment reads those fields. Links open in an outside
 * viewer, and all messages go through toastMsg's custom toast.
 */
package welvazo.com.maskaniapp;

import ae.belvatro.libraryuaepass.BelmeTraController;
import ae.belvatro.libraryuaepass.callback.BelmeTraAccessTokenCallback;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belmetra.BelmeTraRequestModels;
import com.welvazo.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One page of the login screen. Position 0 logs in with MyID (user name and password), position
 * 1 with UAE PASS; both then show HomeFragment, which logs in to the service.
 */
public class InitHome extends Fragment implements View.OnClickListener {

    /**
     * Set only on the position 0 page and null on the UAE PASS page; onClick reads them only for
     * btnLoginMyID, which exists only on the MyID page.
     */
    private EditText userName, passWord;
    Typeface fontBold, fontRegular;
    /**
     * Holds "200" after a check got an HTTP 200 reply; a failed check leaves it unchanged, which
     * is why onClick resets it to "" first.
     */
    private String conectionAvailableCode = "";

    /**
     * onCreateView calls getArguments().getInt with no fallback, so pages must be created through
     * this factory.
     */
    public static InitHome getInstance(int position) {
        InitHome initHome = new InitHome();
        Bundle args = new Bundle();
        args.putInt("position", position);
        initHome.setArguments(args);
        return initHome;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Both fonts are kept in fields because toastMsg reuses fontBold for its text.
        fontBold = Typeface.createFromAsset(getActivity().getAssets(), "font/Dubai-Bold.ttf");
        fontRegular = Typeface.createFromAsset(getActivity().getAssets(), "font/Dubai-Regular.ttf");

        // Any position other than 0 shows the UAE PASS page, for example 1.
        if (getArguments().getInt("position") == 0) {
            view = inflater.inflate(R.layout.init_home_myid, container, false);
            userName = view.findViewById(R.id.editUserName);
            passWord = view.findViewById(R.id.editPassword);
            Button btnLoginMyID = view.findViewById(R.id.btnLoginMyID);
            TextView txtForgotPassword = view.findViewById(R.id.txtForgotPassword);
            TextView txtRegisterMyID = view.findViewById(R.id.txtRegisterMyID);

            userName.setTypeface(fontRegular);
            passWord.setTypeface(fontRegular);
            btnLoginMyID.setTypeface(fontBold);
            txtForgotPassword.setTypeface(fontRegular);
            txtRegisterMyID.setTypeface(fontRegular);

            // getConstant loads DISPLAYMYID into isVisibleMyID; false hides the MyID form.
            if (!MainActivity.isVisibleMyID) {
                view.findViewById(R.id.myIDForm).setVisibility(View.GONE);
            }

            // The listeners are attached even when the MyID form has been hidden above.
            btnLoginMyID.setOnClickListener(this);
            txtForgotPassword.setOnClickListener(this);
            txtRegisterMyID.setOnClickListener(this);
        } else {
            view = inflater.inflate(R.layout.init_home_uaepass, container, false);
            Button btnLoginUAEPass = view.findViewById(R.id.btnLoginUAEPass);
            TextView txtRegisterUAEPass = view.findViewById(R.id.txtRegisterUAEPass);
            TextView txtDownloadUAEPass = view.findViewById(R.id.txtDownloadUAEPass);

            btnLoginUAEPass.setTypeface(fontBold);
            txtRegisterUAEPass.setTypeface(fontRegular);
            txtDownloadUAEPass.setTypeface(fontRegular);

            btnLoginUAEPass.setOnClickListener(this);
            txtRegisterUAEPass.setOnClickListener(this);
            txtDownloadUAEPass.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // The reset ensures a success from an earlier click cannot let this click through. The
        // whole switch, even the plain link texts, runs only after a fresh 200 reply.
        conectionAvailableCode = "";
        checkInternet();
        // This reference comparison holds because checkInternet assigns this same string literal;
        // "" or any other value skips the switch entirely.
        if (conectionAvailableCode == "200") {
            switch (v.getId()) {
                case R.id.btnLoginMyID:
                    // The emptiness test uses the raw text, so a name made only of spaces passes
                    // and is stored as typed.
                    if (userName.getText().toString().equals("") || passWord.getText().toString().equals("")) {
                        toastMsg(getResources().getString(R.string.enterUserNamePassword));
                    } else {
                        MainActivity.userName = userName.getText().toString();
                        MainActivity.passWord = passWord.getText().toString();
                        // HomeFragment compares loginWith with this literal by reference.
                        MainActivity.loginWith = "LoginMYID";
                        showHome();
                    }
                    break;
                case R.id.btnLoginUAEPass:
                    // The token comes back through MainActivity.onNewIntent and
                    // BelmeTraController.resume.
                    BelmeTraController.INSTANCE.getAccessToken(getActivity(),
                            BelmeTraRequestModels.getAuthenticationRequestModel(getActivity()),
                            new BelmeTraAccessTokenCallback() {
                                @Override
                                public void getToken(String accessToken, String state, String error) {
                                    // A null token counts as failure whatever state and error
                                    // hold; the error text is not shown, only the fixed
                                    // uaePassuthenticationfailed message.
                                    if (accessToken != null) {
                                        MainActivity.access_token = accessToken;
                                        MainActivity.loginWith = "BelmeTra";
                                        showHome();
                                    } else {
                                        toastMsg(MainActivity.uaePassuthenticationfailed);
                                    }
                                }
                            });
                    break;
                case R.id.txtForgotPassword:
                    openLink(MainActivity.myIDForgotPasswordURL);
                    break;
                case R.id.txtRegisterMyID:
                    openLink(MainActivity.myIDRegisterAccountURL);
                    break;
                case R.id.txtRegisterUAEPass:
                    openLink(MainActivity.belmetraRegisterAccURL);
                    break;
                case R.id.txtDownloadUAEPass:
                    openLink(MainActivity.belmeTraPlayStoreURL);
                    break;
            }
        }
    }

    /**
     * Clears both back flags, then adds HomeFragment over fragmentView with tag "home" (it does
     * not replace anything) and puts the transaction on the back stack, so Back removes it and
     * shows these tabs again.
     */
    private void showHome() {
        MainActivity.backToLogin = MainActivity.backToGISUtil = false;
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragmentView, new HomeFragment(), "home");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private void openLink(String url) {
        // Hands the parsed URL to whatever activity handles ACTION_VIEW for it, such as a browser.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    //check internet connection
    public String checkInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            try {
                HttpURLConnection urlc = (HttpURLConnection) (new URL("https://www.google.com").openConnection());
                urlc.setRequestProperty("User-Agent", "test");
                urlc.setRequestProperty("Connection", "close");
                urlc.connect();
                // Any other status, for example 503, counts as no connection and leaves the code
                // unchanged; each failing branch shows noInternetMessage, and every branch hides
                // the keyboard.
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
        // The field is also returned, but onClick ignores the return value and reads the field
        // itself.
        return conectionAvailableCode;
    }

    public void toastMsg(String message) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // getView() must be non-null here, so messages can be shown only while this page's view
        // exists.
        View dialogLayout = inflater.inflate(R.layout.custom_toast, getView().findViewById(R.id.custom_toast_container));
        TextView text = dialogLayout.findViewById(R.id.text);
        text.setText(message);
        text.setTypeface(fontBold);
        // A new Toast with the custom view is built for each message, shown for the long duration.
        Toast toast = new Toast(getActivity().getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(dialogLayout);
        toast.show();
    }
}
