/*
 * Sends one SOAP request to the housing web service on a background thread and turns the
 * Base64-encoded JSON reply into navigation, dialogs and shared state on the UI thread. The
 * request parameters come from MainActivity.hashMapValue, which is copied when an instance is
 * constructed, so callers must fill that shared map first. doInBackground parses the reply in the
 * branch picked by _responseString and returns a short result tag. onPostExecute switches on that
 * tag, and some branches start follow-up calls: they refill the shared map, then call
 * getParcelResult synchronously or construct and execute a new instance. Static delivery-branch
 * lists and many static fields of ParcelDetailsFragment, SitePlanAddressDetails and MainActivity
 * are read and written here, so the order of these calls matters.
 */
package welvazo.com.maskaniapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spanned;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welvazo.R;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The three type arguments are the ignored execute parameters, the unused progress type, and the
 * result tag that doInBackground hands to onPostExecute.
 */
public class GetWebServiceResult extends AsyncTask<String, String, String> {

	/**
	 * _METHOD and _SOAP_ACTION name the remote operation. _responseString selects which parsing
	 * branch in doInBackground handles the reply. _MobileNo is only forwarded into fragment
	 * arguments by the Communities and GetDetails branches.
	 */
	String _SOAP_ACTION = "", _METHOD = "", _responseString, _MobileNo;
	FragmentManager fragmentManager;
	/**
	 * Set to "success" or "fail" as each parse step finishes; nothing in this class reads it to
	 * choose a path.
	 */
	private String reponseWebservice;
	private ProgressDialog progressBar;
	/**
	 * Text that toastMsg shows when the result tag is "fail". It holds the server's message, a
	 * JSONException's text, or the generic errormsg resource, depending on where parsing stopped.
	 */
	private String errorFromWebService = "";
	/**
	 * Key that every reply is checked for first; a value whose text is "true" means the session
	 * token expired.
	 */
	private static final String TAG_TIMES_UP_MSG = "time_out";
	String ParcelChangeStatus;
	/**
	 * Identifiers passed in by the caller. The Communities and GetDetails branches copy them into
	 * the next fragment's arguments instead of reading them from the reply.
	 */
	String _iskanrequestno, _parcelid, _remarks, _NameA, _EmiratesID;
	FragmentTransaction fragmentParcelTransaction;
	ParcelDetailsFragment pracelFragment;
	/**
	 * Output slot of decodeBase64. doInBackground and getParcelResult both read this field after
	 * the call rather than the method's return value, so each decode overwrites the previous
	 * reply.
	 */
	String decodedString = "";
	/**
	 * Filled from the first DownloadDetails entry in doInBackground.
	 */
	private String _pArea, _MAPPNGURI;
	private Context context;
	Spanned Text;
	Typeface fontBold;
	DeliveryFragment deliveryfragment;
	/**
	 * Delivery method descriptions and ids, kept in parallel lists. The DeliveryBranch branch
	 * appends to them without clearing, so they are per instance, unlike the static branch lists
	 * below.
	 */
	ArrayList<String> deliver_METHOD_DESC_AR = new ArrayList<String>();
	ArrayList<String> deliver_METHOD_ID = new ArrayList<String>();
	/**
	 * Parallel lists of community numbers and names. Index 0 of each holds the spinner prompt
	 * string, so community k sits at index k+1.
	 */
	private ArrayList<String> comunityInput = new ArrayList<String>();
	private ArrayList<String> comunityName = new ArrayList<String>();
	/**
	 * _UserEmail is set from a DeliveryOptions reply. REJECTED_MSG is shown as a toast for
	 * rejected applicants. When IS_REJ_REV_REF_NO is "true", a dialog showing REJ_REV_REF_NO_MSG
	 * must be agreed to before the user details screen opens.
	 */
	private String _UserEmail, REJECTED_MSG = "", IS_REJ_REV_REF_NO = "", REJ_REV_REF_NO_MSG = "";
	/**
	 * Built on the background thread in the ApplicantDetails branch and consumed on the UI thread
	 * when the result is ValidateApplicant.
	 */
	private Bundle arg_userdetails;
	/**
	 * timeOutMessage carries the server text for an expired session. _MethodBranchID is a delivery
	 * branch id, which onPostExecute treats as a 1-based list position.
	 */
	private String timeOutMessage, _MethodBranchID;
	public static boolean parcelReserved;
	/**
	 * Link to the most recent PDF returned by a DownloadPDF call.
	 */
	public static String pdf;
	/**
	 * Shared with SitePlanAddressDetails, whose list adapter is built over deliveryCenter.
	 * deliveryCenter1 maps each branch name to its id in reply order; if two branches share a
	 * name, the later id wins.
	 */
	public static ArrayList<String> deliveryBranchID = new ArrayList<String>();
	public static ArrayList<String> deliveryCenter = new ArrayList<String>();
	public static Map<String, String> deliveryCenter1 = new LinkedHashMap<String, String>();
	Menu menu;


	/**
	 * Stores the call description and nothing else. The request parameters were already copied
	 * from MainActivity.hashMapValue by the field initializer, which runs before this body.
	 */
	public GetWebServiceResult(FragmentManager fragmentManager, Context context, String SOAP_ACTION,
	       			   String METHOD, String responseString, String iskanrequestno, String parcelid, String remarks, String NameA, String MobileNo, String EmiratesID) {
		this.fragmentManager = fragmentManager;
		this._SOAP_ACTION = SOAP_ACTION;
		this._METHOD = METHOD;
		this._iskanrequestno = iskanrequestno;
		this._parcelid = parcelid;
		this._remarks = remarks;
		this._responseString = responseString;
		this._EmiratesID = EmiratesID;
		this._NameA = NameA;
		this._MobileNo = MobileNo;
		this.context = context;
	}
	/**
	 * The result tag returned by doInBackground. It stays null when no branch assigns it, and
	 * onPostExecute then only dismisses the progress dialog.
	 */
	private String resp;
	private Map<String, String> hashMapValue = new LinkedHashMap<String, String>(MainActivity.hashMapValue); // this call's parameters, filled just before it is created
	// Once Async Task is executed, Show Progress Dialog
	@Override
	protected void onPreExecute() {
		// The dialog can be dismissed neither by the user nor by an outside tap. onPostExecute
		// dismisses it on both its normal and exception paths. fontBold is loaded here because
		// toastMsg depends on it.
		progressBar = new ProgressDialog(context);
		fontBold = Typeface.createFromAsset(context.getAssets(), "font/Dubai-Bold.ttf");
		progressBar.setMessage(context.getResources().getString(R.string.pleasewait));
		progressBar.setIndeterminate(true);
		progressBar.setProgressStyle(R.style.AppCompatAlertDialogStyle);
		progressBar.setCancelable(false);
		progressBar.setCanceledOnTouchOutside(false);
		progressBar.show();
	}

	/**
	 * The params array is ignored; every input comes from the fields set by the constructor and
	 * the copied parameter map.
	 */
	@Override
	protected String doInBackground(String... params) {
		// Soap Name Space
		SoapObject request = new SoapObject(MainActivity.NAMESPACE, _METHOD);
		// LinkedHashMap keeps insertion order, so the SOAP parameters go out in the same order the
		// caller put them into the shared map. Each value is sent typed as a String.
		for (Map.Entry<String, String> entry : hashMapValue.entrySet()) {
			// Only the key is printed; values may hold the session token
			System.out.println(entry.getKey());
			// Pass the parameter Key and Value to Pass it to the request
			PropertyInfo property = new PropertyInfo();
			property.setName(entry.getKey());
			property.setValue(entry.getValue());
			property.setType(String.class);
			// Add properties into the request
			request.addProperty(property);
		}
		// Any failure in this block that the inner handlers do not catch, such as a network error,
		// a timeout, a non-primitive response or a missing time_out key, lands in the outer catch
		// and produces "fail" with the generic error text.
		try {
			// Initiate Soap Envelope using SOAP version
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			// Register a marshal mechanism used to process marshal-able data
			new MarshalBase64().register(envelope);
			// Switches kSOAP2 to the encoding style expected by .NET-hosted services.
			envelope.dotNet = true;
			// The second argument is the timeout in milliseconds, so a call waits 60 seconds at
			// most.
			HttpTransportSE androidHttpTransport = new HttpTransportSE(MainActivity.URL, 60000);
			// Call Web Service using SOAP Action
			androidHttpTransport.call(_SOAP_ACTION, envelope);
			Log.d("", "HTTP Request: \n" + androidHttpTransport.requestDump);
			Log.d("", "HTTP Response: \n" + androidHttpTransport.responseDump);
			// Get Response from web Services
			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
			// The service returns its JSON as one Base64 text value. The cast above throws if the
			// response is not a primitive, and that exception is handled by the outer catch.
			decodeBase64(String.valueOf(response));
			String JSON = decodedString;
			Log.d("JSON", JSON);
			final JSONObject obj = new JSONObject(JSON);

			// The expiry flag is tested before is_success, so an expired token never reaches the
			// parsing branches. Because obj.get throws when a key is absent, every reply needs a
			// time_out key.
			if(obj.get(TAG_TIMES_UP_MSG).toString().equals("true")){
				resp = "time_out_isTrue";
				timeOutMessage = obj.get("message").toString();
			}
			else if (obj.get("is_success").toString().equals("true")) {
				reponseWebservice = "success";

				try {
					if (obj.get("is_success").equals("true")) {
						if(_responseString.equals("LoginMYID")){

						}
						// Each applicant entry overwrites the shared fields, so the last entry
						// decides the outcome. A non-rejected entry with an empty parcel id and an
						// empty status leads to ValidateApplicant. A non-rejected entry that has a
						// parcel opens the parcel screen straight from here and leaves resp
						// unchanged. A rejected entry yields rejected_true.
						if (_responseString.equals("ApplicantDetails")) {
							JSONObject service_response = (JSONObject) obj.get("service_response");
							String WhatNext = service_response.get("WhatNext").toString();

							// Pass the Response Attribute into the Object using JSONArry
							JSONArray array = ((JSONArray) service_response.get("ApplicantDetails"));
							// Taking length using if condition
							if (array.length() > 0) {
								// Loop to iterate JSONArray
								for (int i = 0; i < array.length(); i++) {
									// Getting JSONObject from JSONArray
									JSONObject jsonObject = (JSONObject) array.get(i);
									// The flag is reset for every entry before it is read, so the
									// message below is fetched only for entries that actually
									// carry "true".
									IS_REJ_REV_REF_NO = "false";
									IS_REJ_REV_REF_NO = jsonObject.get("IS_REJ_REV_REF_NO").toString();
									// REJ_REV_REF_NO_MSG is read only when the flag is "true", so
									// other entries need not include it.
									if(IS_REJ_REV_REF_NO.equals("true")){
										REJ_REV_REF_NO_MSG = jsonObject.get("REJ_REV_REF_NO_MSG").toString();
									}
									if (jsonObject.get("IS_REJECTED").toString().equals("false")) {
										if (jsonObject.get("PARCEL_ID").toString().equals("")
												&& jsonObject.get("PARCEL_STATUS").toString().equals("")) {
											reponseWebservice = "success";
											String EDI = jsonObject.get("EMIRATES_ID").toString();
											String MOBILE_NO = jsonObject.get("MOBILE_NO").toString();
											String NAME = jsonObject.get("NAME_A").toString();
											// The Arabic name is preferred; the English name is
											// used only when the Arabic one is empty.
											if(NAME.equals("")){
												NAME = jsonObject.get("NAME_E").toString();
											}
											String REFERENCE_NO = jsonObject.get("REFERENCE_NO").toString();
											MainActivity.email = jsonObject.get("EMAIL").toString();
											arg_userdetails = new Bundle();
							                arg_userdetails.putString("EDI", EDI);
							                arg_userdetails.putString("MOBILE_NO", MOBILE_NO);
							                arg_userdetails.putString("NAME", NAME);
							                arg_userdetails.putString("REFERENCE_NO", REFERENCE_NO);

											resp = "ValidateApplicant";

										} else {
											reponseWebservice = "success";
											String EDI = jsonObject.get("EMIRATES_ID").toString();
											String MOBILE_NO = jsonObject.get("MOBILE_NO").toString();
											String NAME = jsonObject.get("NAME_A").toString();
											if(NAME.equals("")){
												NAME = jsonObject.get("NAME_E").toString();
											}
											String PARCEL_ID = jsonObject.get("PARCEL_ID").toString();
											String PARCEL_STATUS = jsonObject.get("PARCEL_STATUS").toString();
											String REFERENCE_NO = jsonObject.get("REFERENCE_NO").toString();
											MainActivity.email = jsonObject.get("EMAIL").toString();
											// MOBILE_NO is expected as two parts joined by a
											// hyphen. For example, "50-1234567" becomes
											// "971501234567". Without a hyphen, arr[1] throws, and
											// the generic Exception handler reports "fail".
											String arr[] = MOBILE_NO.split("-");
											String firstWord = arr[0];
											String secondWord = arr[1];
											String mobileNo = "971"+firstWord+secondWord;
											Bundle arguments = new Bundle();
											arguments.putString("EDI", EDI);
											arguments.putString("MOBILE_NO", mobileNo);
											arguments.putString("NAME", NAME);
											arguments.putString("ParcelID", PARCEL_ID);
											arguments.putString("PARCEL_STATUS", PARCEL_STATUS);
											arguments.putString("REFERENCE_NO", REFERENCE_NO);
											arguments.putString("whatNext", WhatNext);
											// Replaces whatever occupies fragmentView with the
											// parcel screen under the tag "parcel". Adding it to
											// the back stack lets Back return to the previous
											// screen.
											fragmentParcelTransaction = fragmentManager.beginTransaction();
											pracelFragment = new ParcelDetailsFragment();
											pracelFragment.setArguments(arguments);
											fragmentParcelTransaction.replace(R.id.fragmentView, pracelFragment, "parcel");

											//Add to the back stack and commit the transaction
											fragmentParcelTransaction.addToBackStack(null);
											fragmentParcelTransaction.commit();
										}
									} else {
										// The rejected case sets the tag immediately. Later
										// non-rejected entries in the same array can still
										// overwrite it.
										resp = "rejected_true";
										REJECTED_MSG = jsonObject.get("REJECTED_MSG").toString();
										String emaiId = jsonObject.get("EMAIL").toString();
										String emiratesId = jsonObject.get("EMIRATES_ID").toString();
									}
								}
							}
						}
						// This instance already copied the shared map at construction, so clearing
						// it here affects only later calls. The community lists are rebuilt from
						// scratch on each run.
						if (_responseString.equals("Communities")) {
							MainActivity.hashMapValue.clear();
							comunityInput.clear();
							comunityName.clear();
							JSONObject service_response = (JSONObject) obj.get("service_response");

							String MOBILE_NO = _MobileNo;
							String NAME = _NameA;
							String REFERENCE_NO = _iskanrequestno;
							String EDI = _EmiratesID;
							String extent = service_response.get("Extent").toString();

							// Pass the Response Attribute into the Object using JSONArry
							JSONArray array = ((JSONArray) service_response.get("Communities"));
							// Taking length using if condition
							if (array.length() > 0) {
								// The prompt goes in first so that index 0 of both lists is the
								// "select" entry. For example, two communities produce three items
								// in each list.
								comunityInput.add(context.getResources().getString(R.string.selectCommunitySpinner));
								comunityName.add(context.getResources().getString(R.string.selectCommunitySpinner));
								// Loop to iterate JSONArray
								for (int i = 0; i < array.length(); i++) {
									// Getting JSONObject from JSONArray
									JSONObject jsonObject = (JSONObject) array.get(i);
									String COMM_NUM  = jsonObject.get("COMM_NUM").toString();
									String COMMUNITY_A  = jsonObject.get("COMMUNITY_A").toString();
									comunityInput.add(COMM_NUM);
									comunityName.add(COMMUNITY_A);

								}

								Bundle arguments = new Bundle();
								arguments.putString("EDI", EDI);
								arguments.putString("MOBILE_NO", MOBILE_NO);
								arguments.putString("NAME", NAME);
								arguments.putString("REFERENCE_NO", REFERENCE_NO);
								// The lists are passed in their toString form, for example
								// "[prompt, 12, 15]", so the receiving fragment has to split that
								// bracketed, comma-separated text.
								arguments.putString("COMM_NUM", String.valueOf(comunityInput));
								arguments.putString("COMMUNITY_A", String.valueOf(comunityName));
								arguments.putString("Extent", extent);

								// This transaction is not added to the back stack, unlike the
								// GetDetails branch. An empty Communities array skips navigation
								// entirely and leaves resp null.
								FragmentTransaction fragmentTransaction  = fragmentManager.beginTransaction();
								GISUtilFragemnt gisutilfragment = new GISUtilFragemnt();
								gisutilfragment.setArguments(arguments);
								fragmentTransaction.replace(R.id.fragmentView, gisutilfragment, "gisutil");
								fragmentTransaction.setCustomAnimations(R.animator.fragment_animation_no_fade_in,
										R.animator.fragment_animation_fade_out);
								fragmentTransaction.commit();
							}
						}

						// Parses the reply exactly as the Communities branch does, but opens the
						// condition screen under the tag "condition", adds it to the back stack,
						// and logs an analytics event.
						if (_responseString.equals("GetDetails")) {
							MainActivity.hashMapValue.clear();
							comunityInput.clear();
							comunityName.clear();
							JSONObject service_response = (JSONObject) obj.get("service_response");

							String MOBILE_NO = _MobileNo;
							String NAME = _NameA;
							String REFERENCE_NO = _iskanrequestno;
							String EDI = _EmiratesID;
							String extent = service_response.get("Extent").toString();

							// Pass the Response Attribute into the Object using JSONArry
							JSONArray array = ((JSONArray) service_response.get("Communities"));
							// Taking length using if condition
							if (array.length() > 0) {
								comunityInput.add(context.getResources().getString(R.string.selectCommunitySpinner));
								comunityName.add(context.getResources().getString(R.string.selectCommunitySpinner));
								// Loop to iterate JSONArray
								for (int i = 0; i < array.length(); i++) {
									// Getting JSONObject from JSONArray
									JSONObject jsonObject = (JSONObject) array.get(i);
									String COMM_NUM  = jsonObject.get("COMM_NUM").toString();
									String COMMUNITY_A  = jsonObject.get("COMMUNITY_A").toString();
									comunityInput.add(COMM_NUM);
									comunityName.add(COMMUNITY_A);

								}
								Bundle arguments = new Bundle();
								arguments.putString("EDI", EDI);
								arguments.putString("MOBILE_NO", MOBILE_NO);
								arguments.putString("NAME", NAME);
								arguments.putString("REFERENCE_NO", REFERENCE_NO);
								arguments.putString("COMM_NUM", String.valueOf(comunityInput));
								arguments.putString("COMMUNITY_A", String.valueOf(comunityName));
								arguments.putString("Extent", extent);

								ConditionFragemnt conditionfragment;
								FragmentTransaction fragmentTransaction  = fragmentManager.beginTransaction();
								conditionfragment = new ConditionFragemnt();
								conditionfragment.setArguments(arguments);
								fragmentTransaction.replace(R.id.fragmentView, conditionfragment, "condition");
								fragmentTransaction.addToBackStack(null);
								fragmentTransaction.commit();
								Bundle bundle = new Bundle();
								MainActivity.firebaseAnalytics.logEvent("UserDetailsUpdated", bundle);
							}
						}

						// WhatNext is kept on MainActivity for later screens. The result tag makes
						// onPostExecute refresh the parcel details and reopen the address dialog.
						if (_responseString.equals("ChangeParcel")) {
							JSONObject service_response = (JSONObject) obj.get("service_response");
							MainActivity.WhatNext_AfterConfirm = service_response.get("WhatNext").toString();
							resp = "change_parcel_success";
						}


						// Reads only the first entry of the array stored under the same key as the
						// tag.
						if (_responseString.equals("DownloadDetails")) {
							MainActivity.hashMapValue.clear();
							JSONObject service_response = (JSONObject) obj.get("service_response");

							// Pass the Response Attribute into the Object using JSONArry
							JSONArray array = ((JSONArray) service_response.get(_responseString));
							// Taking length using if condition
							if (array.length() > 0) {
								// Only the first entry is read
								JSONObject jsonObject = (JSONObject) array.get(0);
								// Store the Response Attributes into the Variable
								String PDFURI = jsonObject.get("PDFURI").toString();
								String ALLOW_CHANGE = jsonObject.get("ALLOW_CHANGE").toString();
								String TOTALHOURS = jsonObject.get("TOTALHOURS").toString();
								String MAPURI = jsonObject.get("PDFURI").toString();
								String PID_STATUS = jsonObject.get("PID_STATUS").toString();
								// These two values are kept in fields. The other values go only
								// into a local bundle.
								_pArea = jsonObject.get("PARCEL_AREA").toString();
								_MAPPNGURI = jsonObject.get("MAPPNGURI").toString();

								Bundle arguments = new Bundle();
								arguments.putString("PDFURI", PDFURI);
								arguments.putString("ALLOW_CHANGE", ALLOW_CHANGE);
								arguments.putString("TOTALHOURS", TOTALHOURS);
								arguments.putString("PDFURI", MAPURI);
								arguments.putString("PARCEL_AREA", _pArea);
								arguments.putString("PID_STATUS", PID_STATUS);
								arguments.putString("MAPPNGURI", _MAPPNGURI);
							}
						}

						// Reads the same DownloadDetails array key as the branch above, but uses
						// only the PDF link from the first entry.
						if (_responseString.equals("DownloadPDF")) {
							JSONObject service_response = (JSONObject) obj.get("service_response");

							// Pass the Response Attribute into the Object using JSONArry
							JSONArray array = ((JSONArray) service_response.get("DownloadDetails"));
							// Taking length using if condition
							if (array.length() > 0) {
								// Only the first entry is read
								JSONObject jsonObject = (JSONObject) array.get(0);
								// Store the Response Attributes into the Variable
								pdf = jsonObject.get("PDFURI").toString();
								Bundle arguments = new Bundle();
				                arguments.putString("pdf", pdf);
								// This flag is set before the external viewer opens, so
								// MainActivity can tell that the app is being left on purpose.
								MainActivity.blnExternalIntent = true;

				                // If no app handles this action, startActivity throws. The inner
				                // Exception handler then reports "fail" with the generic message.
				                Intent myIntent = new Intent("android.intent.action.QUICK_VIEW", Uri.parse(pdf));
								context.startActivity(myIntent);
								ParcelDetailsFragment.blndownloadPDF = false;
							}
						}

						// No payload is needed; a successful reply alone triggers the cancel
						// confirmation dialog.
						if (_responseString.equals("CancelParcel")) {
							resp = "cancel_parcel_success";
						}

						// Both the branch array and the method array must be present, or get
						// throws. The values are cast to String, so a numeric JSON value would
						// throw a ClassCastException and the result would be "fail".
						if (_responseString.equals("DeliveryBranch")) {
							JSONObject service_response = (JSONObject) obj.get("service_response");
							// Pass the Response Attribute into the Object using JSONArry
							JSONArray array = ((JSONArray) service_response.get("DeliveryBranch"));
							JSONArray deliveryMethods = ((JSONArray) service_response.get("DeliveryMethod"));
							// Taking length using if condition
							if (array.length() > 0) {
								// The static lists are cleared only when the reply has branches,
								// so an empty array keeps the branches from the previous call.
								GetWebServiceResult.deliveryCenter.clear();
								GetWebServiceResult.deliveryBranchID.clear();
								GetWebServiceResult.deliveryCenter1.clear();
								// Loop to iterate JSONArray
								for (int i = 0; i < array.length(); i++) {
									// Getting JSONObject from JSONArray
									JSONObject jsonObject = (JSONObject) array.get(i);
									// Store the Response Attributes into the Variable
									String branchNameAR = (String) jsonObject.get("BRANCH_NAME_AR");
									String DellIvery_Branch_ID = (String) jsonObject.get("DELLIVERY_BRANCH_ID");
									GetWebServiceResult.deliveryCenter.add(branchNameAR);
									GetWebServiceResult.deliveryBranchID.add(DellIvery_Branch_ID);
									// Because the lists were cleared before the loop, get(i)
									// returns the name and id just appended for this entry.
									GetWebServiceResult.deliveryCenter1.put(GetWebServiceResult.deliveryCenter.get(i), GetWebServiceResult.deliveryBranchID.get(i));
								}

								// The methods are read only inside the non-empty branch check, so
								// an empty branch list also skips the delivery methods.
								for (int i = 0; i < deliveryMethods.length(); i++) {
									JSONObject jsonObject = (JSONObject) deliveryMethods.get(i);
									String DELIVERY_METHOD_DESC_AR =(String) jsonObject.get("DELIVERY_METHOD_DESC_AR");
									String DELIVERY_METHOD_ID =(String) jsonObject.get("DELIVERY_METHOD_ID");
									deliver_METHOD_DESC_AR.add(DELIVERY_METHOD_DESC_AR);
									deliver_METHOD_ID.add(DELIVERY_METHOD_ID);
								}
								resp = "get_delivery_branch";
							}

						}
						// WhatNext is stored even when the array is empty, but confirm_parcel is
						// returned only when at least one entry exists.
						if (_responseString.equals("ConfirmReserveparcel")) {
							JSONObject service_response = (JSONObject) obj.get("service_response");
							MainActivity.WhatNext_AfterConfirm = service_response.get("WhatNext").toString();
							// Pass the Response Attribute into the Object using JSONArry
							JSONArray array = ((JSONArray) service_response.get(_responseString));
							// Taking length using if condition
							if (array.length() > 0) {
								// Only the presence of an entry matters; its contents are not
								// read.
								JSONObject jsonObject = (JSONObject) array.get(0);
								resp = "confirm_parcel";
							}
						}

						if (_responseString.equals("GetDeliveryOptions")) {
							JSONObject service_response = (JSONObject) obj.get("service_response");

							// Pass the Response Attribute into the Object using JSONArry
							JSONArray array = ((JSONArray) service_response.get(_responseString));
							// Taking length using if condition
							if (array.length() > 0) {
								JSONObject jsonObject = (JSONObject) array.get(0);
							}
						}

						// This branch works in two modes, chosen by the static editDeliverAddress
						// flag. The get_delivery_branch follow-up starts this call while the flag
						// is true, and the change_parcel_success path sets it.
						if (_responseString.equals("DeliveryOptions")) {
							// The flag is cleared at once, so only the first DeliveryOptions reply
							// after it was set is treated as prefill data.
							if(ParcelDetailsFragment.editDeliverAddress == true){
								ParcelDetailsFragment.editDeliverAddress  = false;
								// The id is reset to an empty string. It gets a numeric value only
								// when the method id is "1", which is also the only case that
								// returns the prefill tag.
								_MethodBranchID = "";
								JSONObject service_response = (JSONObject) obj.get("service_response");

								// The first delivery option is read without a length check
								JSONObject jsonObject = (JSONObject) ((JSONArray) service_response.get(_responseString)).get(0);
								String deliveryMethodId = jsonObject.get("DELIVERY_METHOD_ID").toString();
								// Only method id "1" carries an email and a branch id, so only
								// that method returns the tag that makes onPostExecute preselect
								// the branch and fill in the email.
								if(deliveryMethodId.equals("1")){
									_UserEmail = jsonObject.get("EMAIL").toString();
									_MethodBranchID = jsonObject.get("DELLIVERY_BRANCH_ID").toString();
									// This literal is a result tag that onPostExecute matches
									// exactly, so both places must keep the same text.
									resp = "تغيير العنوان";
								}

							}
							else{
								// Re-parses the whole reply to reach message; a missing message
								// key turns this success into "fail".
								String message = new JSONObject(JSON).get("message").toString();
								resp = "addressupdatedsuccessfully";
							}

						}
					}
				} catch (JSONException e) {
					// A missing key or a wrong JSON type here shows the exception text itself to
					// the user in a toast.
					Log.e("", "");
					errorFromWebService = "";
					errorFromWebService = e.toString();
					resp = "fail";
				} catch (Exception e) {
					// Other errors, such as a cast failure, a hyphen-less phone number or a
					// missing viewer app, show the generic error resource instead.
					e.printStackTrace();
					errorFromWebService = "";
					resp = "fail";
					errorFromWebService = context.getResources().getString(R.string.errormsg);
				}
			} else {
				// The server reported failure, so its own message is shown. If message is absent,
				// getString throws and the outer catch substitutes the generic text.
				reponseWebservice = "fail";
				resp = "fail";
				errorFromWebService = "";
				errorFromWebService = obj.getString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
			errorFromWebService = "";
			resp = "fail";
			errorFromWebService = context.getResources().getString(R.string.errormsg);
		}

		// This may be null; see the note on resp.
		return resp;
	}

	@Override
	protected void onProgressUpdate(String... text) {

	}
	// Once Service Return Response
	@Override
	protected void onPostExecute(String result) {
		// Dismiss the progress dialog
		try {
			if (result != null) {
				if(result.equals("time_out_isTrue")){
					// The flag is set before the dialog appears, so the rest of the app knows a
					// return to login is under way while the dialog waits for the user.
					MainActivity.backToLogin = true;
					alertDialogForTokenExpire(timeOutMessage);
				}

				if(result.equals("rejected_true")){
					toastMsg(REJECTED_MSG);
				}

				if(result.equals("fail")){
					toastMsg(errorFromWebService);
				}
				// An analytics event is logged first. The user details screen then opens, directly
				// or only after the review-reference dialog is agreed to, using the bundle built
				// in doInBackground.
				if (result.equals("ValidateApplicant")) {
					Bundle bundle = new Bundle();
					MainActivity.firebaseAnalytics.logEvent("ApplicantValidate", bundle);
					if(IS_REJ_REV_REF_NO.equals("true")){
						AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog);
						builder.setCancelable(false);
						builder.setMessage(REJ_REV_REF_NO_MSG);
						builder.setPositiveButton(context.getResources().getString(R.string.agree),
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								UserDetailsFragment superMaskan = new UserDetailsFragment();
								FragmentTransaction superMaskanTransaction  = fragmentManager.beginTransaction();
								superMaskan.setArguments(arg_userdetails);
								superMaskanTransaction.replace(R.id.fragmentView, superMaskan, "userdetails");
								superMaskanTransaction.addToBackStack(null);
								superMaskanTransaction.commit();
								dialog.dismiss();
							}
						});
						AlertDialog alertDialogRef = builder.create();
						alertDialogRef.requestWindowFeature(Window.FEATURE_NO_TITLE);
						alertDialogRef.show();

						// The message view exists only after show(), which is why the styling
						// happens here. The dialog is forced to a right-to-left text direction, a
						// fixed width of 800 pixels and a 12 sp text size.
						TextView textViewRef = alertDialogRef.findViewById(android.R.id.message);
						textViewRef.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
						textViewRef.setTypeface(MainActivity.fontRegular);
						ViewGroup.LayoutParams params = textViewRef.getLayoutParams();
						params.width = 800;
						textViewRef.setLayoutParams(params);
						textViewRef.setTextSize(12);
					}
					else{
						UserDetailsFragment superMaskan = new UserDetailsFragment();
						FragmentTransaction superMaskanTransaction  = fragmentManager.beginTransaction();
						superMaskan.setArguments(arg_userdetails);
						superMaskanTransaction.replace(R.id.fragmentView, superMaskan, "userdetails");
						superMaskanTransaction.addToBackStack(null);
						superMaskanTransaction.commit();
					}
				}

				// Parcel confirmation stops both countdowns and hides the timer and the confirm
				// controls. It then opens the site-plan address dialog and refreshes the parcel
				// details synchronously.
				if (result.equals("confirm_parcel")) {
					MainActivity.countDownTimerForReservationScreen.cancel();
					MainActivity.countDownTimerForMap.cancel();
					ParcelDetailsFragment.textViewTimer.setText("");
					ParcelDetailsFragment.textViewTimer.setVisibility(View.GONE);
					Bundle bundle = new Bundle();
                    MainActivity.firebaseAnalytics.logEvent("ParcelReserved", bundle);
					ParcelDetailsFragment.confirmParcel.setVisibility(View.GONE);
					ParcelDetailsFragment.labelForConfirmation.setVisibility(View.GONE);
					ParcelDetailsFragment.bottom_navigation.setVisibility(View.VISIBLE);
					MainActivity.backToGISUtil = false;
					ParcelDetailsFragment.what_next.setVisibility(View.VISIBLE);
					MainActivity.agreealertforConfirm = true;

					DialogFragment sitePlanAddressDialog = new SitePlanAddressDetails();
	                sitePlanAddressDialog.show(fragmentManager, "sitePlanAddressDetails");

					// getParcelResult reads MainActivity.hashMapValue directly rather than this
					// instance's copy, so the map is cleared and refilled with exactly the six
					// keys that call sends.
					MainActivity.hashMapValue.clear();

					String ref_no = ParcelDetailsFragment.ref_no.getText().toString();
					String pid = ParcelDetailsFragment.pid.getText().toString();

					MainActivity.hashMapValue.put("iskanrequestno", ref_no);
					MainActivity.hashMapValue.put("parcelid", pid);
					MainActivity.hashMapValue.put("mapPngSize", ParcelDetailsFragment._screenSize);
					MainActivity.hashMapValue.put("remarks", MainActivity.remarks);
					MainActivity.hashMapValue.put("username", MainActivity.userName);
					MainActivity.hashMapValue.put("token", MainActivity.time_out_token);
					// This call blocks the UI thread for the whole request and the map image
					// download, and the progress dialog stays up until it returns.
					getParcelResult("http://tempuri.org/IMRHE_MYID/GeneratePdfForDeviceMYID",
							"GeneratePdfForDeviceMYID");
				}

				// Each of the two one-shot flags is reset before its dialog is built, so each
				// message appears once. If both flags are set, two dialogs are shown.
				if (result.equals("addressupdatedsuccessfully")) {
					if (MainActivity.agreealertforConfirm == true) {
						MainActivity.agreealertforConfirm = false;
						AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog);
						builder.setCancelable(false);
						builder.setMessage(context.getResources().getString(R.string.agreemsgafterconfirm));
						builder.setPositiveButton(context.getResources().getString(R.string.agree),
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
						AlertDialog alertDialogRef = builder.create();
						alertDialogRef.requestWindowFeature(Window.FEATURE_NO_TITLE);
						alertDialogRef.show();

						TextView textViewRef = alertDialogRef.findViewById(android.R.id.message);
						textViewRef.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
						textViewRef.setTypeface(MainActivity.fontRegular);
						ViewGroup.LayoutParams params = textViewRef.getLayoutParams();
						params.width = 800;
						textViewRef.setLayoutParams(params);
						textViewRef.setTextSize(12);
					}

					if (MainActivity.blnChangeParcelSuccess == true) {
						MainActivity.blnChangeParcelSuccess = false;
						AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog);
						builder.setCancelable(false);
						builder.setMessage(context.getResources().getString(R.string.change_parcel_alertmsg));
						builder.setPositiveButton(context.getResources().getString(R.string.agree),
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
						AlertDialog alertDialogRef = builder.create();
						alertDialogRef.requestWindowFeature(Window.FEATURE_NO_TITLE);
						alertDialogRef.show();

						TextView textViewRef = alertDialogRef.findViewById(android.R.id.message);
						textViewRef.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
						textViewRef.setTypeface(MainActivity.fontRegular);
						ViewGroup.LayoutParams params = textViewRef.getLayoutParams();
						params.width = 800;
						textViewRef.setLayoutParams(params);
						textViewRef.setTextSize(12);
					}

				}

				if (resp.equals("User Details")) {
				}

				if (resp.equals("Download Details")) {
				}

				// Entered only from the DeliveryOptions prefill case, and it clears the
				// site-address edit flag first.
				if (result.equals("تغيير العنوان")) {
					ParcelDetailsFragment.blnEditSiteAddress = false;
					if (_MethodBranchID != null) {
						// The branch id is converted to a 0-based list position; for example, id
						// "3" selects row 2. This assumes the dialog's list holds branches in id
						// order starting at 1. A non-numeric id throws, and the outer catch only
						// dismisses the progress dialog.
						int branchId=Integer.parseInt(_MethodBranchID);
						int branchPosition=branchId-1;
						SitePlanAddressDetails.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
						SitePlanAddressDetails.listView.setItemChecked(branchPosition, true);
						SitePlanAddressDetails.listView.setSelection(branchPosition);
						// performItemClick runs the list's click listener as though the user
						// tapped the row, so any selection logic in the dialog also runs.
						SitePlanAddressDetails.listView.performItemClick(SitePlanAddressDetails.listView, branchPosition, SitePlanAddressDetails.listView.getItemIdAtPosition(branchPosition));
					}
					if (_UserEmail != null) {
						SitePlanAddressDetails.editTextEmail.setText(_UserEmail);
					}
				}

				// Fills the address dialog's list from the static branch names loaded in
				// doInBackground.
				if (result.equals("get_delivery_branch")) {
					ArrayAdapter deliver_LocationAdapter = new ArrayAdapter<String>(context,
							 android.R.layout.simple_list_item_1, GetWebServiceResult.deliveryCenter);
					SitePlanAddressDetails.listView.setAdapter(deliver_LocationAdapter);

					if (ParcelDetailsFragment.editDeliverAddress == true) {
						MainActivity.hashMapValue.clear();
						String iskanrequestno = "";
						String pid = "";
						// A saved previous parcel id takes precedence over the one on screen, and
						// it is cleared after one use.
						if (MainActivity._OLDPID.equals("")) {
							pid = ParcelDetailsFragment.pid.getText().toString();
						} else {
							pid = MainActivity._OLDPID;
							MainActivity._OLDPID = "";
						}
						iskanrequestno = ParcelDetailsFragment.ref_no.getText().toString();

						MainActivity.hashMapValue.put("iskanrequestno", iskanrequestno);
						MainActivity.hashMapValue.put("parcelid", pid);
						MainActivity.hashMapValue.put("remarks", MainActivity.remarks);
						MainActivity.hashMapValue.put("token", MainActivity.time_out_token);
						// The new instance copies the shared map when it is constructed, so the
						// four parameters must already be in place, as they are by this point. Its
						// reply is handled by the DeliveryOptions branch while editDeliverAddress
						// is still true.
						GetWebServiceResult deliveryOptionsService = new GetWebServiceResult(fragmentManager, context,
								"http://tempuri.org/IMRHE_MYID/GetDeliveryOptions",
								"GetDeliveryOptions",
								"DeliveryOptions", "", "", MainActivity.remarks, "", "", "");
						deliveryOptionsService.execute();
					}
				}


				// The cancel confirmation logs an analytics event. On agree it removes every
				// tagged screen and adds a fresh home screen.
				if (result.equals("cancel_parcel_success")) {
					Bundle bundle = new Bundle();
                    MainActivity.firebaseAnalytics.logEvent("ParcelCanceled", bundle);
					AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog);
					builder.setCancelable(false);
					builder.setMessage(context.getResources().getString(R.string.agreemsgforcancel));
					builder.setPositiveButton(context.getResources().getString(R.string.agree),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							// This loop runs once per back stack entry, and each pass removes
							// whichever tagged fragments still exist. With an empty back stack,
							// nothing is removed before the home screen is added.
							for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
								if (fragmentManager.findFragmentByTag("parcel") != null)
								{
									fragmentManager.beginTransaction().remove(fragmentManager.findFragmentByTag("parcel")).commit();
								}
								if (fragmentManager.findFragmentByTag("gisutil") != null)
								{
									fragmentManager.beginTransaction().remove(fragmentManager.findFragmentByTag("gisutil")).commit();
								}
								if (fragmentManager.findFragmentByTag("condition") != null)
								{
									fragmentManager.beginTransaction().remove(fragmentManager.findFragmentByTag("condition")).commit();
								}
								if (fragmentManager.findFragmentByTag("userdetails") != null)
								{
									fragmentManager.beginTransaction().remove(fragmentManager.findFragmentByTag("userdetails")).commit();
								}
								if (fragmentManager.findFragmentByTag("home") != null)
								{
									fragmentManager.beginTransaction().remove(fragmentManager.findFragmentByTag("home")).commit();
								}
							}

							FragmentTransaction serviceTransaction = fragmentManager.beginTransaction();
							HomeFragment homeFragment = new HomeFragment();
							serviceTransaction.add(R.id.fragmentView, homeFragment, "home");
							//Add the transaction to the back stack so the user can navigate back
							serviceTransaction.addToBackStack(null);
							// Commit the transaction
							serviceTransaction.commit();
						}
					});
					AlertDialog alertDialogRef = builder.create();
					alertDialogRef.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alertDialogRef.show();

					TextView textViewRef = alertDialogRef.findViewById(android.R.id.message);
					textViewRef.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
					textViewRef.setTypeface(MainActivity.fontRegular);
					ViewGroup.LayoutParams params = textViewRef.getLayoutParams();
					params.width = 800;
					textViewRef.setLayoutParams(params);
					textViewRef.setTextSize(12);
				}

				// A parcel change refreshes the details the same way confirmation does, but leaves
				// the timers alone.
				if (result.equals("change_parcel_success")) {
					Bundle bundle = new Bundle();
                    MainActivity.firebaseAnalytics.logEvent("ParcelChanged", bundle);
					MainActivity.hashMapValue.clear();
					ParcelDetailsFragment.confirmParcel.setVisibility(View.GONE);
					ParcelDetailsFragment.labelForConfirmation.setVisibility(View.GONE);
					ParcelDetailsFragment.bottom_navigation.setVisibility(View.VISIBLE);
					MainActivity.backToGISUtil = false;
					ParcelDetailsFragment.what_next.setVisibility(View.VISIBLE);

					MainActivity.hashMapValue.clear();

					String ref_no = ParcelDetailsFragment.ref_no.getText().toString();
					String pid = ParcelDetailsFragment.pid.getText().toString();

					MainActivity.hashMapValue.put("iskanrequestno", ref_no);
					MainActivity.hashMapValue.put("parcelid", pid);
					MainActivity.hashMapValue.put("mapPngSize", ParcelDetailsFragment._screenSize);
					MainActivity.hashMapValue.put("remarks", MainActivity.remarks);
					MainActivity.hashMapValue.put("username", MainActivity.userName);
					MainActivity.hashMapValue.put("token", MainActivity.time_out_token);
					getParcelResult("http://tempuri.org/IMRHE_MYID/GeneratePdfForDeviceMYID",
							"GeneratePdfForDeviceMYID");
					// These flags are set after the synchronous refresh. The address dialog then
					// enters edit mode, and the later address update shows the change-parcel
					// message.
					ParcelDetailsFragment.editDeliverAddress = true;
					DialogFragment newFragment = new SitePlanAddressDetails();
					newFragment.show(fragmentManager, "sitePlanAddressDetails");
					MainActivity.blnChangeParcelSuccess = true;
				}
			}
			// Dismissed after every tag has been checked, including the null case, which skips all
			// branches.
			progressBar.dismiss();
		} catch (Exception e) {
			progressBar.dismiss();
		}
	}

	/**
	 * Decodes with the DEFAULT flag and interprets the bytes as UTF-8. An invalid Base64 input
	 * throws from decode before the try block, so the caller's handler receives it.
	 */
	private String decodeBase64(String coded){
     	byte[] valueDecoded = Base64.decode(coded, Base64.DEFAULT);
		try {
		    decodedString = new String(valueDecoded, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		    e.printStackTrace();
		}catch (Throwable t) {
		    // Keep the previous decodedString
		}
		// The same value is written to decodedString, which callers read instead of this return
		// value.
		return decodedString;
    }

	/**
	 * Shows a long-duration toast with the custom layout. The context must be an Activity, or the
	 * casts below throw.
	 */
	public void toastMsg(String Msg){
		LayoutInflater inflater = ((Activity)this.context).getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast, ((Activity)this.context).findViewById(R.id.custom_toast_container));

		// set a message
		TextView text = layout.findViewById(R.id.text);
		// fontBold is assigned in onPreExecute, so a toast shown before that runs would use a null
		// typeface.
		text.setTypeface(fontBold);
		text.setText(Msg);

		// Toast...
		Toast toast = new Toast(this.context.getApplicationContext());
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Performs a SOAP call synchronously on the calling thread; both callers are in onPostExecute.
	 * The parameters come from the shared MainActivity.hashMapValue as it stands at call time. The
	 * first DownloadDetails entry of the reply is written into ParcelDetailsFragment's static
	 * views, including a map image downloaded from the reply's link.
	 */
	private void getParcelResult(String SOAP_ACTION, String METHOD) {
		// Soap Name Space
		SoapObject request = new SoapObject(MainActivity.NAMESPACE, METHOD);
		for (Map.Entry<String, String> entry : MainActivity.hashMapValue.entrySet()) {
			// Only the key is printed; values may hold the session token
			System.out.println(entry.getKey());
			// Pass the parameter Key and Value to Pass it to the request
			PropertyInfo property = new PropertyInfo();
			property.setName(entry.getKey());
			property.setValue(entry.getValue());
			property.setType(String.class);
			// Add properties into the request
			request.addProperty(property);
		}
		// Initiate Soap Envelope using SOAP version
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		// Register a marshal mechanism used to process marshal-able data
		new MarshalBase64().register(envelope);
		envelope.dotNet = true;

		try {
			HttpTransportSE androidHttpTransport = new HttpTransportSE(MainActivity.URL, 60000);
			androidHttpTransport.call(SOAP_ACTION, envelope);
			Log.d("", "HTTP Request: \n" + androidHttpTransport.requestDump);
			Log.d("", "HTTP Response: \n" + androidHttpTransport.responseDump);

			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

			decodeBase64(String.valueOf(response));
			final JSONObject obj = new JSONObject(decodedString);

			// An expired session goes straight to the expiry dialog. Since this method returns
			// nothing, it cannot hand back a result tag the way doInBackground does.
			if(obj.get(TAG_TIMES_UP_MSG).toString().equals("true")){
				MainActivity.backToLogin = true;
				alertDialogForTokenExpire(obj.get("message").toString());
			}

			else if (obj.get("is_success").toString().equals("true")) {
				reponseWebservice = "success";
				try {
					// Only the first DownloadDetails entry is used, and an empty array leaves
					// every view untouched.
					if (obj.get("is_success").equals("true")) {

						JSONObject service_response;
						JSONArray array;
						JSONObject jsonObject;
						service_response = (JSONObject) obj
								.get("service_response");

						// Pass the Response Attribute into the Object using JSONArry
						array = ((JSONArray) service_response.get("DownloadDetails"));
						// Taking length using if condition
						if (array.length() > 0) {
							// Only the first entry is read
							jsonObject = (JSONObject) array.get(0);
							// Store the Response Attributes into the Variable
							String MAPPNGURI = jsonObject.get("MAPPNGURI")
									.toString();
							String PARCEL_AREA = jsonObject.get("PARCEL_AREA").toString();
							// These fields must be present even though their values are unused
							jsonObject.get("REFERENCE_NO").toString();
							jsonObject.get("NAME_A").toString();
							jsonObject.get("MOBILE_NO").toString();
							jsonObject.get("EMIRATES_ID").toString();
							jsonObject.get("PARCEL_ID").toString();
							String PID_STATUS = jsonObject.get("PID_STATUS").toString();
							String COMM_A = jsonObject.get("COMM_A").toString();
							// Stored on MainActivity so other screens can check it. The value "0"
							// hides and disables both the cancel and the change buttons and
							// replaces the subheader text.
							MainActivity.allow_change = jsonObject.get("ALLOW_CHANGE").toString();
							ParcelDetailsFragment.subheaderParcelDetails.setText(" تم تقديم طلبك يمكنك استبدال الأرض أو إلغاء الطلب");
							ParcelDetailsFragment.subheaderParcelDetails.setVisibility(View.VISIBLE);
							if(MainActivity.allow_change.equals("0")) {
								ParcelDetailsFragment.cancelReq.setVisibility(View.GONE);
								ParcelDetailsFragment.editParcel.setVisibility(View.GONE);
								ParcelDetailsFragment.editParcel.setClickable(false);
								ParcelDetailsFragment.cancelReq.setClickable(false);
								ParcelDetailsFragment.editParcel.setEnabled(false);
								ParcelDetailsFragment.cancelReq.setEnabled(false);
								ParcelDetailsFragment.subheaderParcelDetails.setText("");
								ParcelDetailsFragment.subheaderParcelDetails.setText(" تم تقديم طلبك، ويمكنك تحميل الملف");
							}

							// Each field is cleared before it is set, so no earlier value is left
							// behind.
							ParcelDetailsFragment.p_area.setText("");
							ParcelDetailsFragment.comm_name.setText("");
							ParcelDetailsFragment.p_status.setText("");

							ParcelDetailsFragment.linaerlayout_parcealStatus.setVisibility(View.VISIBLE);
							ParcelDetailsFragment.p_area.setText(PARCEL_AREA);
							// Keeps only digits and dots, so a value like "450.5 sqm" becomes
							// "450.5".
							MainActivity.total_area = PARCEL_AREA.replaceAll("[^0-9\\.]","");
							ParcelDetailsFragment.comm_name.setText(COMM_A);
							ParcelDetailsFragment.p_status.setText(PID_STATUS);

							// On tablets all five buttons shrink to wrap their content. On phones
							// only three do, and only when the change button is hidden.
							if (ParcelDetailsFragment.istablet == true) {
								ParcelDetailsFragment.btnHappynessMeter.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
								ParcelDetailsFragment.editAddress.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
								ParcelDetailsFragment.downloadPDF.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
								ParcelDetailsFragment.cancelReq.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
								ParcelDetailsFragment.editParcel.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
							} else {
								if(ParcelDetailsFragment.editParcel.getVisibility() == View.GONE){
									ParcelDetailsFragment.btnHappynessMeter.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
									ParcelDetailsFragment.editAddress.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
									ParcelDetailsFragment.downloadPDF.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
								}
							}

							// Downloads the map image on the calling thread. If the stream cannot
							// be decoded, decodeStream returns null and the image is left empty.
							URL newurl = new URL(MAPPNGURI);
							Bitmap bmp = BitmapFactory.decodeStream(newurl.openConnection().getInputStream());
							ParcelDetailsFragment.map_snapshot.setImageBitmap(null);
							ParcelDetailsFragment.map_snapshot.setImageBitmap(bmp);
							DisplayMetrics  metrics = new DisplayMetrics();
							((Activity)context).getWindowManager().getDefaultDisplay()
									.getMetrics(metrics);
							String screenWidth = String.valueOf(metrics.widthPixels);
							String screenHeight = String.valueOf(metrics.heightPixels);
							// In landscape the image is capped at a quarter of the height in width
							// and a third of the width in height. For example, 1920×1080 gives a
							// maximum width of 270 and a maximum height of 640, fitted and
							// centered. In portrait the caps are the full screen size, with
							// center-crop.
							if(Integer.parseInt(screenWidth) > Integer.parseInt(screenHeight)){
								ParcelDetailsFragment.map_snapshot.setMaxWidth((Integer.parseInt(screenHeight)/4));
								ParcelDetailsFragment.map_snapshot.setMaxHeight((Integer.parseInt(screenWidth)/3));
								ParcelDetailsFragment.map_snapshot.setScaleType(ImageView.ScaleType.FIT_CENTER);;
							}
							else
							{
								ParcelDetailsFragment.map_snapshot.setMaxWidth(Integer.parseInt(screenWidth));
								ParcelDetailsFragment.map_snapshot.setMaxHeight(Integer.parseInt(screenHeight));
								ParcelDetailsFragment.map_snapshot.setScaleType(ImageView.ScaleType.CENTER_CROP);
							}
						}

					}

				} catch (JSONException e) {
					// A reply missing any field read above resets navigation. Tagged screens are
					// removed, the whole back stack is popped, a fresh home screen is added, and
					// the generic message is shown.
					Log.e("", "");
					reponseWebservice = "fail";

					for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
						if (fragmentManager.findFragmentByTag("parcel") != null)
						{
							fragmentManager.beginTransaction().remove(fragmentManager.findFragmentByTag("parcel")).commit();
						}
						if (fragmentManager.findFragmentByTag("condition") != null)
						{
							fragmentManager.beginTransaction().remove(fragmentManager.findFragmentByTag("condition")).commit();
						}
						if (fragmentManager.findFragmentByTag("userdetails") != null)
						{
							fragmentManager.beginTransaction().remove(fragmentManager.findFragmentByTag("userdetails")).commit();
						}
						if (fragmentManager.findFragmentByTag("home") != null)
						{
							fragmentManager.beginTransaction().remove(fragmentManager.findFragmentByTag("home")).commit();
						}
					}

					// Passing null with the inclusive flag pops every back stack entry, so Back
					// cannot return to the removed screens.
					fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					FragmentTransaction serviceTransaction = fragmentManager.beginTransaction();
					HomeFragment homeFragment = new HomeFragment();
					serviceTransaction.add(R.id.fragmentView, homeFragment, "home");
					//Add the transaction to the back stack so the user can navigate back
					serviceTransaction.addToBackStack(null);
					// Commit the transaction
					serviceTransaction.commit();

					toastMsg(MainActivity.genericErrorMessage);
				}
			} else {
				// The server reported failure, but unlike doInBackground, the generic message is
				// shown rather than the server's own text.
				Log.e("WebService_Response", "fail");
				reponseWebservice = "fail";
				toastMsg(MainActivity.genericErrorMessage);
			}
		} catch (Exception e) {
			// Catches everything the inner block does not handle, including network errors, an
			// invalid image link and null static views, and reports each with the same generic
			// toast.
			e.printStackTrace();
			toastMsg(MainActivity.genericErrorMessage);
		}

	}

	/**
	 * Stops any running countdowns so that they cannot fire behind the dialog. It then shows a
	 * dialog that cannot be dismissed and whose only button restarts the app at MainActivity.
	 */
	public void alertDialogForTokenExpire(String message){
		if(MainActivity.countDownTimerForMap != null)
			MainActivity.countDownTimerForMap.cancel();
		if(MainActivity.countDownTimerForReservationScreen != null)
			MainActivity.countDownTimerForReservationScreen.cancel();
		// The context is cast to Activity when the button is pressed, so this must be called with
		// an Activity context.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog);

		// set dialog message
		alertDialogBuilder
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(context.getResources().getString(R.string.agree),new DialogInterface.OnClickListener() {
					// Removes the tagged screens once per back stack entry before restarting, so
					// the finished activity leaves none of them behind.
					public void onClick(DialogInterface dialog,int id) {
						// if this button is clicked, close
						// current activity

						for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
							if (fragmentManager.findFragmentByTag("parcel") != null)
							{
								fragmentManager.beginTransaction().remove(fragmentManager.findFragmentByTag("parcel")).commit();
							}
							if (fragmentManager.findFragmentByTag("condition") != null)
							{
								fragmentManager.beginTransaction().remove(fragmentManager.findFragmentByTag("condition")).commit();
							}
							if (fragmentManager.findFragmentByTag("userdetails") != null)
							{
								fragmentManager.beginTransaction().remove(fragmentManager.findFragmentByTag("userdetails")).commit();
							}
							if (fragmentManager.findFragmentByTag("home") != null)
							{
								fragmentManager.beginTransaction().remove(fragmentManager.findFragmentByTag("home")).commit();
							}
						}

						// The new MainActivity is started before the current one finishes, so the
						// user lands on a fresh entry screen.
						Intent restartIntent = new Intent(context, MainActivity.class);
						context.startActivity(restartIntent);
						((Activity)context).finish();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.show();

		TextView textViewRef = alertDialog.findViewById(android.R.id.message);
		textViewRef.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
		textViewRef.setTypeface(MainActivity.fontRegular);
		ViewGroup.LayoutParams params = textViewRef.getLayoutParams();
		params.width = 800;
		textViewRef.setLayoutParams(params);
		// The text here is 10 sp, smaller than the 12 sp used by the other dialogs in this class.
		textViewRef.setTextSize(10);
	}

}
