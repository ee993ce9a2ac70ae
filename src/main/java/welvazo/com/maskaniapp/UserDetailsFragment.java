/*
 * Shows a registration form prefilled from the fragment arguments and submits it: a 15-character
 * EID, a mobile number split at a dash into area code and number, a name, and a reference number.
 * onCreateView fills and formats the fields, caps their lengths using limits held as strings on
 * MainActivity, and wires both buttons to onClick. onClick ignores taps that come too soon after
 * the last one, then pressedOnClick clears conectionAvailableCode and calls checkInternet, which
 * sets it to "200" only when a test request succeeds. The Next branch writes the form into the
 * shared MainActivity.hashMapValue and starts a GetWebServiceResult task. The logout branch
 * removes the tagged fragments, empties the back stack and adds InitTabHome.
 */
package welvazo.com.maskaniapp;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welvazo.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class UserDetailsFragment extends Fragment implements View.OnClickListener {
    /**
     * Bound in onCreateView only when the EID argument is non-empty; until then these views are
     * null.
     */
    private EditText userName, mobileNumber, name_a, countryCode, areaCode, eid;
    private LinearLayout register_page;
    private String user_name, emirateID, userMoibleNo, arabicName, area_code;
    private Switch agreeSwitch;
    /**
     * _eid holds the raw EID argument exactly as received, and _REFERENCE_NO is passed unchanged
     * both into the request map and to the web service task.
     */
    private String _eid, _REFERENCE_NO;
    Typeface fontRegular, fontBold;
    public String decodedString = "";
    /**
     * Shared result between checkInternet and pressedOnClick: it is "200" after a successful check
     * and otherwise keeps whatever value it held before.
     */
    private String conectionAvailableCode = "";
    private Button btnNxt;
    private ImageView btnLogout;
    private String dashedString = "";
    private FragmentManager fragmentManager;
    /**
     * Time of the last accepted click in elapsedRealtime milliseconds; zero means no click has
     * been accepted yet.
     */
    private long mLastClickTime = 0;


    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.register, container, false);
        _eid = getArguments().getString("EDI");
        // An empty EID returns the inflated layout unbound, with no fields filled and no listeners
        // set, so neither button responds.
        if (_eid.equals("")) {
        } else {
            // Needs at least 15 characters or substring throws; for example "123456789012345"
            // becomes "123-4567-8901234-5", and any characters after the 15th are dropped.
            dashedString = _eid.substring(0, 3) + "-" + _eid.substring(3, 7) + "-" + _eid.substring(7, 14) + "-" + _eid.substring(14, 15);

            String _mobileNo = getArguments().getString("MOBILE_NO");
            String _name = getArguments().getString("NAME");
            _REFERENCE_NO = getArguments().getString("REFERENCE_NO");


            String delims = "-";
            // The mobile argument must contain a dash: "50-1234567" gives ["50", "1234567"], and
            // index 1 is read below.
            String[] mobileNo = _mobileNo.split(delims);

            TextView txtUserDetailsTitle, txtUserName, txtEnterEid, txtEnterMobileNo, pageHeader, userdetailsCondition;

            txtUserDetailsTitle = view.findViewById(R.id.txtUserDetailsTitle);
            txtUserName = view.findViewById(R.id.txtUserName);
            txtEnterEid = view.findViewById(R.id.txtEnterEid);
            txtEnterMobileNo = view.findViewById(R.id.txtEnterMobileNo);
            pageHeader = view.findViewById(R.id.userdetailsPageHeader);
            userdetailsCondition = view.findViewById(R.id.userdetailsCondition);

            register_page = view.findViewById(R.id.register_page);

            countryCode = view.findViewById(R.id.countryCode);
            areaCode = view.findViewById(R.id.areaCode);
            areaCode.setText(mobileNo[0]);
            // The limit is stored as a String, so it must hold a plain integer or parseInt throws
            // NumberFormatException.
            int areaCodeMaxDigits = Integer.parseInt(MainActivity.mobileOperatorMaxDigits);
            areaCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(areaCodeMaxDigits)});
            userName = view.findViewById(R.id.userName);
            userName.setText(_name);
            eid = view.findViewById(R.id.eid);
            eid.setText(dashedString);
            int eidMaxDigits = Integer.parseInt(MainActivity.emiratesIDMaxDigits);
            // Three extra characters leave room for the dashes that the watcher inserts, so a
            // 15-digit limit allows 18 characters.
            eid.setFilters(new InputFilter[]{new InputFilter.LengthFilter(eidMaxDigits + 3)});
            mobileNumber = view.findViewById(R.id.mobileNo);
            mobileNumber.setText(mobileNo[1]);
            int mobileNoMaxDigits = Integer.parseInt(MainActivity.mobileNumberMaxDigits);
            mobileNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mobileNoMaxDigits)});
            //user entered arabic name text
            name_a = view.findViewById(R.id.userName);

            btnNxt = view.findViewById(R.id.btnNext);

            // fontBold is also used by toastMsg to style its message.
            fontRegular = Typeface.createFromAsset(getActivity().getAssets(), "font/Dubai-Regular.ttf");
            fontBold = Typeface.createFromAsset(getActivity().getAssets(), "font/Dubai-Bold.ttf");

            txtUserDetailsTitle.setTypeface(fontBold);
            txtEnterMobileNo.setTypeface(fontBold);
            txtUserName.setTypeface(fontBold);
            txtEnterEid.setTypeface(fontBold);
            txtEnterMobileNo.setTypeface(fontBold);
            pageHeader.setTypeface(fontRegular);
            pageHeader.setTypeface(fontRegular);
            name_a.setTypeface(fontBold);
            eid.setTypeface(fontBold);
            userName.setTypeface(fontBold);
            countryCode.setTypeface(fontBold);
            areaCode.setTypeface(fontBold);
            mobileNumber.setTypeface(fontBold);
            btnNxt.setTypeface(fontBold);

            userName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            //Insert a '-' after the 3rd, 8th and 16th character of the EID
            eid.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String str = s.toString();
                    // Lengths 3, 8 and 16 are where the dashes fall in "123-4567-8901234-5". A dash
                    // is added only when a character was typed, so a deleted dash stays deleted.
                    // setText re-enters this method with length 4, 9 or 17, which takes the else
                    // branch and moves the cursor to the end.
                    if (before == 0 && (s.length() == 3 || s.length() == 8 || s.length() == 16)) {
                        str += "-";
                        eid.setText(str);

                    } else {
                        // Keeps the cursor at the end after each edit, including the re-entry
                        // caused by setText.
                        eid.setSelection(s.length());

                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            areaCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            mobileNumber.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            btnLogout = view.findViewById(R.id.logout);
            btnNxt.setOnClickListener(this);

            btnLogout.setOnClickListener(this);

        }
        return view;
    }

    /**
     * Builds a long toast from the custom_toast layout, so it needs this fragment's view and
     * activity to exist when called.
     */
    public void toastMsg(String message) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, getView().findViewById(R.id.custom_toast_container));
        TextView text = layout.findViewById(R.id.text);
        text.setText(message);
        text.setTypeface(fontBold);

        Toast toast = new Toast(getActivity().getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * The check has two stages: the active network must report connected, and then a request to a
     * fixed public URL must answer HTTP 200. Only full success writes "200"; each failure path
     * shows the no-internet toast and leaves the field unchanged, so callers reset it first. Every
     * path hides the keyboard, and the method returns the field's current value.
     */
    public String checkInternet() {
        final ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            try {
                HttpURLConnection urlc = (HttpURLConnection) (new URL("https://www.google.com").openConnection());
                urlc.setRequestProperty("User-Agent", "test");
                urlc.setRequestProperty("Connection", "close");
                urlc.connect();
                // Any status other than 200 counts as offline, redirects included.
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


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            register_page.setBackgroundResource(R.mipmap.backgroundland);
        } else {
            register_page.setBackgroundResource(R.mipmap.background);
        }
    }

    @Override
    public void onClick(View v) {
        // Debounce: with the last accepted tap at 10,000 ms, a tap at 12,500 ms is ignored (gap
        // 2,500 < 3000) and one at 13,000 ms is accepted.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 3000) {
            return;
        }
        // The timestamp is updated before the work runs, so a slow request still blocks taps for
        // the next 3 seconds.
        mLastClickTime = SystemClock.elapsedRealtime();
        pressedOnClick(v);
    }

    private void pressedOnClick(View v) {
        // Reset so that a "200" left over from an earlier check cannot let this click through
        // after a failed check.
        conectionAvailableCode = "";
        checkInternet();
        // Both button branches are skipped entirely when the connectivity check fails.
        if (conectionAvailableCode == "200") {
            switch (v.getId()) {
                case R.id.btnNext:

                    // user_name is read here, but the map's username comes from
                    // MainActivity.userName.
                    user_name = userName.getText().toString();
                    if (eid.getText().toString().equals("")) {
                        emirateID = "";
                    } else {
                        String eidString = eid.getText().toString();
                        // The dashes are dropped wherever they are, so "123-4567-8901234-5"
                        // becomes "123456789012345" and a shortened EID is sent as typed.
                        emirateID = eidString.replace("-", "");
                        // These three are refreshed only when the EID is non-empty; the request
                        // below reads the views directly.
                        userMoibleNo = mobileNumber.getText().toString();
                        arabicName = name_a.getText().toString();
                        area_code = areaCode.getText().toString();
                    }

                    // The area code must be exactly 2 digits and the number exactly 7. This check
                    // also runs when the EID field is empty, which sends an empty EID.
                    if (areaCode.length() == 2 && mobileNumber.length() == 7) {
                        // Cleared first so keys from an earlier request do not travel with this
                        // one.
                        MainActivity.hashMapValue.clear();
                        MainActivity.hashMapValue.put("iskanrequestno", _REFERENCE_NO);
                        MainActivity.hashMapValue.put("username", MainActivity.userName);
                        MainActivity.hashMapValue.put("eid", emirateID);
                        // Area code and number are joined without a country code: "50" and
                        // "1234567" give "501234567".
                        MainActivity.hashMapValue.put("mobileno",areaCode.getText().toString()+mobileNumber.getText().toString());
                        MainActivity.hashMapValue.put("remarks", MainActivity.remarks);
                        MainActivity.hashMapValue.put("token", MainActivity.time_out_token);
                        // The task gets "971" ahead of the same digits, "971501234567" in the
                        // example, and the original _eid argument rather than the edited
                        // emirateID.
                        new GetWebServiceResult(
                                getFragmentManager(),
                                this.getActivity(),
                                "http://tempuri.org/IMRHE_MYID/UserDetails",
                                "UserDetails",
                                "GetDetails", _REFERENCE_NO, "",
                                MainActivity.remarks,
                                userName.getText().toString(), "971"+areaCode.getText().toString()+mobileNumber.getText().toString(),
                                _eid
                        ).execute();
                        MainActivity.hideKeyboard(getActivity());
                    } else {
                        // The two resource messages are joined with a fixed separator word in
                        // between.
                        toastMsg(getResources().getString(R.string.pleaseenterareacode) + " أو " + getResources().getString(R.string.entervalidmobileno));
                    }
                    break;
                case R.id.logout:
                    // Runs once per back-stack entry and removes each of the four tagged fragments
                    // that is still found by its tag.
                    for (int i = 0; i < getActivity().getSupportFragmentManager().getBackStackEntryCount(); i++) {
                        if (getActivity().getSupportFragmentManager().findFragmentByTag("parcel") != null) {
                            getActivity().getSupportFragmentManager().beginTransaction().remove(getActivity().getSupportFragmentManager()
                                    .findFragmentByTag("parcel")).commit();

                        }
                        if (getActivity().getSupportFragmentManager().findFragmentByTag("condition") != null) {
                            getActivity().getSupportFragmentManager().beginTransaction().remove(getActivity().getSupportFragmentManager()
                                    .findFragmentByTag("condition")).commit();

                        }
                        if (getActivity().getSupportFragmentManager().findFragmentByTag("userdetails") != null) {
                            getActivity().getSupportFragmentManager().beginTransaction().remove(getActivity().getSupportFragmentManager()
                                    .findFragmentByTag("userdetails")).commit();

                        }
                        if (getActivity().getSupportFragmentManager().findFragmentByTag("home") != null) {
                            getActivity().getSupportFragmentManager().beginTransaction().remove(getActivity().getSupportFragmentManager()
                                    .findFragmentByTag("home")).commit();

                        }
                    }
                    // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the back
                    // stack.
                    getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // Adds a fresh InitTabHome tagged "InitHome" and records the transaction on
                    // the back stack.
                    transaction.add(R.id.fragmentView, new InitTabHome(), "InitHome");
                    transaction.addToBackStack(null);
                    transaction.commit();

                    break;
            }
        }
    }
}
