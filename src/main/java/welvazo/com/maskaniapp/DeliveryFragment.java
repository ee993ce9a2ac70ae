/*
 * Presents a non-cancellable delivery dialog with two tabs: a radio group of delivery centres at
 * index 0 and an email field at index 1. On creation it puts remarks and token into the shared
 * MainActivity.hashMapValue and starts GetWebServiceResult for SitePlanDeliveries. The share
 * button runs a network probe, then sets a method id and branch id from the current tab and calls
 * getResultFromWebservice. That method refills the shared map with the parcel's reference and id,
 * starts the DeliveryOptions call and dismisses the dialog. Several views are held in static
 * fields, so each new instance overwrites them.
 */
package welvazo.com.maskaniapp;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.welvazo.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class DeliveryFragment extends DialogFragment {

    Typeface fontBold, fontRegular;
    /**
     * Static, so each onCreateView overwrites it and any code reaching it through the class sees
     * the group of the most recently created dialog.
     */
    public static RadioGroup dmCenteListRadioBtnGrp;
    public static RadioButton radioButton;
    private String deliverybranchid, deliverymethodid;
    public static EditText editTextEmail;
    public static TabHost tabs;
    private TabHost.TabSpec emailTab, dmCenterTab;
    private Button btnShareByMail;
    /**
     * View id of the checked radio button, updated on every check change; getCheckedRadioButtonId
     * gives -1 when the group is cleared.
     */
    private int selectedId;
    /**
     * Empty means no successful probe; checkInternet resets it at the start of every call.
     */
    private String conectionAvailableCode = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.popup_layout, container, false);
        editTextEmail = view.findViewById(R.id.editTextEmail);
        TextView deliverTitle = view.findViewById(R.id.deliverTitle);
        TextView txtEmail = view.findViewById(R.id.txtEmail);

        fontBold = Typeface.createFromAsset(getActivity().getAssets(), "font/Dubai-Bold.ttf");
        fontRegular = Typeface.createFromAsset(getActivity().getAssets(), "font/Dubai-Regular.ttf");
        deliverTitle.setTypeface(fontBold);
        txtEmail.setTypeface(fontRegular);
        editTextEmail.setTypeface(fontBold);

        // setCancelable(false), no cancel on outside touch and the empty onBackPressed in
        // onCreateDialog together leave closing to getResultFromWebservice, which holds the only
        // dismiss call in this class.
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        // FLAG_FULLSCREEN hides the status bar while the dialog window is shown.
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //hashmap for passing parameters to webservice
        MainActivity.hashMapValue.put("remarks", MainActivity.remarks);
        // Together with the remarks entry above, these are put without clearing the map, so
        // entries left in it by earlier calls stay alongside them.
        MainActivity.hashMapValue.put("token", MainActivity.time_out_token);

        //service to get data for delivery options
        new GetWebServiceResult(getFragmentManager(), getActivity(),
                "http://tempuri.org/IMRHE_MYID/SitePlanDeliveries", "SitePlanDeliveries",
                "DeliveryBranch", "", "", MainActivity.remarks, "",
                "", "").execute();

        btnShareByMail = view.findViewById(R.id.btnSharebyMail);
        btnShareByMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same two-stage probe as checkInternet, inlined: the active network must be
                // connected and the HTTPS request must return 200 before any delivery request is
                // built.
                ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    try {
                        HttpURLConnection urlc = (HttpURLConnection) (new URL("https://www.google.com").openConnection());
                        urlc.setRequestProperty("User-Agent", "test");
                        urlc.setRequestProperty("Connection", "close");
                        urlc.connect();
                        if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            // Tab 0 is the delivery-centre tab because dmCenterTab is added before
                            // emailTab below; tab 1 is email.
                            if (tabs.getCurrentTab() == 0) {
                                int checkradio = dmCenteListRadioBtnGrp.getCheckedRadioButtonId();
                                // With no centre checked (NO_ID, -1), nothing is sent and no
                                // message is shown.
                                if (checkradio != View.NO_ID) {
                                    deliverymethodid = "2";
                                    // A selectedId of 0 takes entry 0 of
                                    // GetWebServiceResult.deliveryCenter, and any other value
                                    // takes entry 1; that entry's string form is the key looked up
                                    // in deliveryCenter1 to get the branch id.
                                    if (selectedId == 0) {
                                        deliverybranchid = GetWebServiceResult.deliveryCenter1.get(GetWebServiceResult.deliveryCenter.get(0).toString());
                                    } else {
                                        deliverybranchid = GetWebServiceResult.deliveryCenter1.get(GetWebServiceResult.deliveryCenter.get(1).toString());
                                    }

                                    getResultFromWebservice();
                                }
                            } else if (tabs.getCurrentTab() == 1) {
                                //check if edittextview is empty or value is invalid the error message is displayed
                                EmailValidator emailValidator = EmailValidator.getInstance();
                                // The trimmed text must pass EmailValidator first; on failure the
                                // error is set on the field and the click ends without hiding the
                                // keyboard.
                                if (!emailValidator.validate(editTextEmail.getText().toString().trim())) {
                                    editTextEmail.setError("Invalid email address");
                                    return;
                                }
                                if (editTextEmail.getText().toString().equals("")) {
                                    toastMsg(getResources().getString(R.string.enter_email));
                                } else {
                                    //sharebyMail
                                    deliverymethodid = "1";
                                    // Email delivery uses method "1" with branch "1", while the
                                    // centre route above uses method "2" with a looked-up branch.
                                    deliverybranchid = "1";
                                    getResultFromWebservice();
                                }
                            }
                            MainActivity.hideKeyboard(getActivity());
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.checkInternetConnection),
                                    Toast.LENGTH_LONG).show();
                            MainActivity.hideKeyboard(getActivity());
                        }
                    } catch (IOException e) {
                        // On an IOException only the toast is shown; the keyboard is left as it
                        // is.
                        toastMsg(MainActivity.noInternetMessage);
                    }
                } else {
                    toastMsg(MainActivity.noInternetMessage);
                    MainActivity.hideKeyboard(getActivity());
                }
            }
        });

        tabs = view.findViewById(R.id.tabHost);
        // Switching tabs clears both inputs, so a centre picked on one tab or an address typed on
        // the other never carries over; clearCheck also fires the checked-change listener, which
        // sets selectedId to -1.
        tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            public void onTabChanged(String tabId) {
                dmCenteListRadioBtnGrp.clearCheck();
                editTextEmail.setText("");
            }
        });
        // setup() must run before any tab is added, because this TabHost is inflated from a layout
        // rather than hosted by a TabActivity.
        tabs.setup();

        emailTab = tabs.newTabSpec("one");
        emailTab.setContent(R.id.shareEmail);
        emailTab.setIndicator(getResources().getString(R.string.emailOption));

        dmCenterTab = tabs.newTabSpec("two");
        dmCenterTab.setIndicator(getResources().getString(R.string.dm_service_center));
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // The group is looked up before the addTab calls below, because adding the first tab
        // selects it and runs the tab-change listener, which calls clearCheck on this field.
        dmCenteListRadioBtnGrp = view.findViewById(R.id.dmcenterList);
        dmCenteListRadioBtnGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                selectedId = dmCenteListRadioBtnGrp.getCheckedRadioButtonId();
                Log.i("ID", String.valueOf(selectedId));

            }
        });

        dmCenterTab.setContent(R.id.shareDMCenter);
        // Insertion order fixes the indices: dmCenterTab becomes 0 and emailTab 1, which is what
        // the share button's getCurrentTab checks rely on.
        tabs.addTab(dmCenterTab);
        tabs.addTab(emailTab);

        return view;
    }

    private void getResultFromWebservice() {
        // Reads the reference and parcel id from static views on ParcelDetailsFragment, so that
        // fragment's view must have been created before a delivery is requested.
        String iskanrequestno = ParcelDetailsFragment.ref_no.getText().toString();
        String parcelid = ParcelDetailsFragment.pid.getText().toString();

        // Cleared first, so the map holds only the seven keys put below, unlike onCreateView,
        // which adds to whatever is already there.
        MainActivity.hashMapValue.clear();
        MainActivity.hashMapValue.put("iskanrequestno", iskanrequestno);
        MainActivity.hashMapValue.put("parcelid", parcelid);
        MainActivity.hashMapValue.put("deliverymethodid", deliverymethodid);
        MainActivity.hashMapValue.put("deliverybranchid", deliverybranchid);
        // On the centre route this field is empty, because it is cleared on every tab change,
        // including the initial selection when the first tab is added.
        MainActivity.hashMapValue.put("emailid", editTextEmail.getText().toString());
        MainActivity.hashMapValue.put("remarks", MainActivity.remarks);
        MainActivity.hashMapValue.put("token", MainActivity.time_out_token);

        //to get result from deliverOptions service
        new GetWebServiceResult(getFragmentManager(), getActivity(),
                "http://tempuri.org/IMRHE_MYID/DeliveryOptions", "DeliveryOptions",
                "DeliveryOptions", iskanrequestno, parcelid, MainActivity.remarks,
                "", "", "").execute();
        // The dialog closes as soon as the task is started, without waiting for its result.
        getDialog().dismiss();
    }


    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogTheme) {
            // Empty body, so the Back key does nothing while this dialog is shown.
            public void onBackPressed() {
            }

        };
        return dialog;
    }

    //check internet connection
    public String checkInternet() {
        // Cleared at the start so a failed probe returns empty even after an earlier success.
        conectionAvailableCode = "";
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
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

    /**
     * Uses fontBold, set in onCreateView, and getView(), so it works only once the view exists.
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
}
