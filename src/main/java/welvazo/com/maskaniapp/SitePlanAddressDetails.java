/*
 * Lets the user choose where the site plan is delivered and sends that choice. onCreateView wires
 * up the views, stores listView and editTextEmail in static fields and starts a SitePlanDeliveries
 * request. The submit button checks the input, then getResultFromWebservice sends DeliveryOptions
 * and closes the dialog. Both requests take their parameters from the shared
 * MainActivity.hashMapValue, which each one clears and refills first. The second request also
 * reads the request and parcel numbers from ParcelDetailsFragment's static views, so that screen
 * must still hold them.
 */
package welvazo.com.maskaniapp;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvazo.R;

/**
 * The site plan's delivery address dialog: a delivery centre from the list, or an e-mail
 * address. GetWebServiceResult fills listView from SitePlanDeliveries and, when the address is
 * being edited, pre-selects the saved choice. The older DeliveryFragment lends it its network check,
 * toast and dialog.
 */
public class SitePlanAddressDetails extends DeliveryFragment {

    /**
     * Static so GetWebServiceResult can reach them from outside; each onCreateView replaces them,
     * so they point at the most recent dialog's views.
     */
    public static ListView listView;
    public static EditText editTextEmail;
    /**
     * Set on submit and read only by getResultFromWebservice.
     */
    private String deliverybranchid, deliverymethodid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.site_plan_address_details, container, false);
        listView = view.findViewById(R.id.deliveryCenterList);
        editTextEmail = view.findViewById(R.id.editTextEmail);
        TextView deliverTitle = view.findViewById(R.id.deliverTitle);
        TextView txtEmail = view.findViewById(R.id.txtEmail);
        Button btnSubmitAddress = view.findViewById(R.id.btnSubmitAddress);

        fontBold = Typeface.createFromAsset(getActivity().getAssets(), "font/Dubai-Bold.ttf");
        fontRegular = Typeface.createFromAsset(getActivity().getAssets(), "font/Dubai-Regular.ttf");
        deliverTitle.setTypeface(fontBold);
        txtEmail.setTypeface(fontRegular);
        editTextEmail.setTypeface(fontBold);
        btnSubmitAddress.setTypeface(fontBold);

        // Back and outside taps do not close this dialog; submit's getResultFromWebservice
        // dismisses it.
        setCancelable(false);

        // A centre chosen from the list replaces a typed e-mail address.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                editTextEmail.setText("");
            }
        });

        //hashmap for passing parameters to webservice
        MainActivity.hashMapValue.clear();
        // The map is shared across requests and is cleared first, so keys left by an earlier
        // request do not travel with this one.
        MainActivity.hashMapValue.put("remarks", MainActivity.remarks);
        MainActivity.hashMapValue.put("token", MainActivity.time_out_token);

        //service to get data for delivery options
        new GetWebServiceResult(getFragmentManager(), getActivity(),
                "http://tempuri.org/IMRHE_MYID/SitePlanDeliveries", "SitePlanDeliveries",
                "DeliveryBranch", "", "", MainActivity.remarks, "",
                "", "").execute();

        btnSubmitAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole submit is skipped unless checkInternet returns "200".
                if (checkInternet() == "200") {
                    String email = editTextEmail.getText().toString().trim();
                    int position = listView.getCheckedItemPosition();
                    if (!email.equals("")) {
                        //check if the address is invalid the error message is displayed
                        if (!EmailValidator.getInstance().validate(email)) {
                            editTextEmail.setError(getResources().getString(R.string.invalidEmail));
                            return;
                        }
                        //sharebyMail
                        deliverymethodid = MainActivity.deliverymethodid;
                        deliverybranchid = MainActivity.deliveryBranchID;
                        getResultFromWebservice();
                    } else if (position != ListView.INVALID_POSITION) {
                        // Centre delivery uses method "2" and the branch id at the same index in
                        // GetWebServiceResult.deliveryBranchID, so that list must line up with
                        // listView's rows.
                        deliverymethodid = "2";
                        deliverybranchid = GetWebServiceResult.deliveryBranchID.get(position);
                        getResultFromWebservice();
                    } else {
                        // With no address and no centre chosen, a message is shown and the dialog
                        // stays open.
                        toastMsg(getResources().getString(R.string.enter_email));
                    }
                }
            }
        });

        return view;
    }

    private void getResultFromWebservice() {
        String iskanrequestno = ParcelDetailsFragment.ref_no.getText().toString();
        String parcelid = ParcelDetailsFragment.pid.getText().toString();

        MainActivity.hashMapValue.clear();
        MainActivity.hashMapValue.put("iskanrequestno", iskanrequestno);
        MainActivity.hashMapValue.put("parcelid", parcelid);
        MainActivity.hashMapValue.put("deliverymethodid", deliverymethodid);
        MainActivity.hashMapValue.put("deliverybranchid", deliverybranchid);
        // emailid is sent for centre delivery too, as the box's current text, which a list click
        // has cleared to "".
        MainActivity.hashMapValue.put("emailid", editTextEmail.getText().toString());
        MainActivity.hashMapValue.put("remarks", MainActivity.remarks);
        MainActivity.hashMapValue.put("token", MainActivity.time_out_token);

        //to get result from deliverOptions service
        new GetWebServiceResult(getFragmentManager(), getActivity(),
                "http://tempuri.org/IMRHE_MYID/DeliveryOptions", "DeliveryOptions",
                "DeliveryOptions", iskanrequestno, parcelid, MainActivity.remarks,
                "", "", "").execute();
        // The dialog closes right after execute() is called, not after the request answers.
        getDialog().dismiss();
    }
}
