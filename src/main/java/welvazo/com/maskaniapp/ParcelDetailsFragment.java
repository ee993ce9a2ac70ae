/*
 * Shows one reserved parcel's applicant and parcel details, fills the rest from a SOAP call, and
 * offers confirm, cancel, change, PDF download, address edit, feedback and logout actions.
 * onCreateView reads the fragment arguments, picks which buttons are visible from PARCEL_STATUS,
 * fills MainActivity.hashMapValue and starts ParcelDetailsLoadData; its onPostExecute fills area,
 * community, status and the map image, or leaves the screen when the load fails. Cancel and change
 * both go through sendOTP, which opens SendOtpFragment, and its verifyOTP reads _response_string
 * to decide whether a verified code cancels the request or starts the parcel change. Views, fonts
 * and flags are static so the static nested dialog can read them, and every request clears and
 * refills the shared parameter map first. When TIMER_TIME is positive, a reservation countdown
 * runs and, once it finishes, ReloadParcels removes the fragment tagged "parcel".
 */
package welvazo.com.maskaniapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welvazo.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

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
 * Only logout, downloadPDF, confirmParcel, happyMeter and editaddressemail are routed through this
 * class's onClick, so only those get the three-second debounce and the reachability check; cancel,
 * change and what_next have their own anonymous listeners that skip both.
 */
public class ParcelDetailsFragment extends Fragment implements View.OnClickListener {

	/**
	 * Within this class only editDeliverAddress is written, and it is set to true just before the
	 * delivery address dialog is shown.
	 */
	public static boolean blnHappinessMeter = false, editDeliverAddress = false,blnEditSiteAddress = false,blndownloadPDF=false,_changedeliveraddress=false;
	private ImageView btnLogout;
	private Toast toast;
	/**
	 * _response_string names the pending OTP flow, "VerifyOTP_Cancel" or "VerifyOTP_Change", and
	 * is passed as ref to verifyOTP; _PARCEL_STATUS is null whenever
	 * GetWebServiceResult.parcelReserved is set; _screenSize is the "width,height" pair sent as
	 * mapPngSize.
	 */
	public static String _response_string,_PARCEL_STATUS,_screenSize;
	/**
	 * Static so the static SendOtpFragment can read it when a verified change records it as
	 * MainActivity._OLDPID.
	 */
	private static String _ParcelID;
	/**
	 * Loaded in onCreateView and reused by SendOtpFragment, so the dialog expects this fragment to
	 * have built its view first.
	 */
	public static Typeface fontLight, fontBold, fontRegular;
	public static TextView textViewTimer,subheaderParcelDetails;
	private String resp;
	/**
	 * Static so SendOtpFragment can read the request number, mobile, parcel ID, name and Emirates
	 * ID; each holds the view from the most recent onCreateView.
	 */
	public static TextView ref_no, what_next, a_name, eid, mobile_no, pid, p_area, p_status, comm_name,labelForConfirmation;
	public static Button editParcel, cancelReq, confirmParcel, editAddress, btnHappynessMeter,downloadPDF;
	public static LinearLayout linaerlayout_parcealStatus,bottom_navigation;
	private ProgressDialog progressBar;
	private GISUtilFragemnt gisMapFragment;
	/**
	 * elapsedRealtime of the last accepted click; ignored clicks do not move it, so the
	 * three-second window is counted from the last click that went through.
	 */
	private long mLastClickTime = 0;
	private BottomNavigationView bottomNavigationView;
	private Menu menu;
	/**
	 * conectionAvailableCode is set to "200" by checkInternet only when the reachability request
	 * answers 200, and otherwise stays as the caller reset it. decodedString is written by both
	 * decodeBase64 methods, the load task's one included, and read right after each decode.
	 */
	private String decodedString,conectionAvailableCode = "",_whatNext,_referenceNo="",_pracelID="";
	public static boolean istablet;
	/**
	 * Set by verifyOTP: true when the last parsed OTP response reported time_out; the OTP dialog's
	 * buttons read it straight after verifyOTP returns.
	 */
	private static boolean blnsessionWhileExpierForOTP;
	Spanned Text;
	/**
	 * Reservation length in milliseconds, taken from TIMER_TIME; _alert_time is the remaining time
	 * below which the timer text turns red.
	 */
	long timer_time;
	private long _alert_time;
	public static ImageView map_snapshot;
	/**
	 * width and height hold the display size in pixels as strings for sizing the map image;
	 * reponseWebservice records "success" or "fail" for the last parsed response.
	 */
	private String width, height,reponseWebservice,timeOutMessage;
	public static ProgressBar progressBarParcelDetailsPage;
	/**
	 * True from a configuration change until getImage restarts the load, and while true
	 * checkInternet does not show its no-internet toast.
	 */
	private boolean bln_ORIENTATION;
	public static Point p;

	/**
	 * Keeps its own GISUtilFragemnt instance; the map layout touched elsewhere in this class is
	 * the static GISUtilFragemnt.maplayout, not this instance.
	 */
	public ParcelDetailsFragment() {
		super();
		this.gisMapFragment = new GISUtilFragemnt();
	}

	/**
	 * Requires arguments carrying REFERENCE_NO, EDI, MOBILE_NO, NAME, ParcelID, PARCEL_STATUS and
	 * optionally TIMER_TIME, ALERT_TIMER_TIME and whatNext; getArguments() returning null would
	 * throw here. The view is returned before the details load finishes, so area, community,
	 * status and map stay blank until onPostExecute.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.parcelstatus, container, false);

		ref_no = rootView.findViewById(R.id.reqNumb);
		ref_no.setText("");
		a_name = rootView.findViewById(R.id.a_name);
		a_name.setText("");
		eid = rootView.findViewById(R.id.eid);
		eid.setText("");
		mobile_no = rootView.findViewById(R.id.mobile_no);
		mobile_no.setText("");
		pid = rootView.findViewById(R.id.pid_no);
		pid.setText("");
		p_area = rootView.findViewById(R.id.p_area);
		p_area.setText("");
		p_status = rootView.findViewById(R.id.p_status);
		p_status.setText("");
		comm_name = rootView.findViewById(R.id.p_community);
		p_status.setText("");
		labelForConfirmation = rootView.findViewById(R.id.labelForConfirmation);
		labelForConfirmation.setText(MainActivity.ConfirmMsg);

		progressBarParcelDetailsPage=rootView.findViewById(R.id.progressBarParcelDetailsPage);

        subheaderParcelDetails=rootView.findViewById(R.id.subheaderParcelDetails);
		what_next = rootView.findViewById(R.id.what_next);

		final TextView parcelStatusHeader=rootView.findViewById(R.id.parcelStatusHeader);
		TextView lblRequestNumber=rootView.findViewById(R.id.txtRequestNumber);
		TextView lblName_a=rootView.findViewById(R.id.txtName_a);
		TextView lblEmirateID=rootView.findViewById(R.id.txtEmiratesID);
		TextView lblMobileNumber=rootView.findViewById(R.id.txtMobileNumber);
		TextView lblParcelID=rootView.findViewById(R.id.txtParcelID);
		TextView lblParcelArea=rootView.findViewById(R.id.txtParcelArea);
		TextView lblParcelCommunity=rootView.findViewById(R.id.txtParcelcommunity);
		TextView lblParcelStatus=rootView.findViewById(R.id.txtParcelStatus);
		textViewTimer=rootView.findViewById(R.id.textViewTimer);

		// Font assets are reloaded on every view creation and overwrite the static fields shared
		// with the OTP dialog.
		fontLight = Typeface.createFromAsset(getActivity().getAssets(), "font/Dubai-Light.ttf");
		fontBold = Typeface.createFromAsset(getActivity().getAssets(), "font/Dubai-Bold.ttf");
		fontRegular = Typeface.createFromAsset(getActivity().getAssets(), "font/Dubai-Regular.ttf");
		parcelStatusHeader.setTypeface(fontRegular);
		linaerlayout_parcealStatus=rootView.findViewById(R.id.linaerlayout_parcealStatus);
		subheaderParcelDetails.setTypeface(fontBold);
		lblRequestNumber.setTypeface(fontRegular);
        lblName_a.setTypeface(fontRegular);
        lblEmirateID.setTypeface(fontRegular);
        lblMobileNumber.setTypeface(fontRegular);
        lblParcelID.setTypeface(fontRegular);
        lblParcelArea.setTypeface(fontRegular);
        lblParcelStatus.setTypeface(fontRegular);
		lblParcelCommunity.setTypeface(fontRegular);

		what_next.setTypeface(fontRegular);
		ref_no.setTypeface(fontRegular);
		a_name.setTypeface(fontRegular);
		eid.setTypeface(fontRegular);
		mobile_no.setTypeface(fontRegular);
		pid.setTypeface(fontRegular);
		p_area.setTypeface(fontRegular);
		p_status.setTypeface(fontRegular);
		comm_name.setTypeface(fontRegular);

		p_status.setVerticalScrollBarEnabled(true);
		downloadPDF=rootView.findViewById(R.id.downloadPDF);
		cancelReq = rootView.findViewById(R.id.cancelRequest);
		editParcel = rootView.findViewById(R.id.editParcel);
		confirmParcel = rootView.findViewById(R.id.confirmParcel);
		editAddress = rootView.findViewById(R.id.editaddressemail);
		bottom_navigation=rootView.findViewById(R.id.bottom_navigation);
		btnHappynessMeter = rootView.findViewById(R.id.happyMeter);
		confirmParcel.setTypeface(fontLight);
		map_snapshot = rootView.findViewById(R.id.imageMap);

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		int height = dm.heightPixels;
		int width = dm.widthPixels;
		int _width,_height;

		// The requested map size depends on orientation and screen shape. For example, landscape
		// 2220x1080 gives 1110,270; portrait 1080x2220 is tall and narrow, so it gives 2220/4=555
		// and 1080/4=270; portrait 720x1280 takes the last branch and gives 1280/3=426 and
		// 720/4=180.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			_width=width/2;
			_height=height/4;
		}else if(height>1800 && width<1400){
			_width=height/4;
			_height=width/4;
		}else {
			_width=height/3;
			_height=width/4;
		}
		// When coming back over the GIS map, its static layout is hidden beneath this screen;
		// every failure path that pops this fragment makes it visible again.
		if(MainActivity.backToGISUtil){
			GISUtilFragemnt.maplayout.setVisibility(View.INVISIBLE);
		}
		_screenSize=_width+","+_height;

		String referenceNo = getArguments().getString("REFERENCE_NO");
		String EDI = getArguments().getString("EDI");
		String MOBILE_NO 	 = getArguments().getString("MOBILE_NO");
		String NAME = getArguments().getString("NAME");
		// The countdown starts only for a positive TIMER_TIME; both long values are cast to int,
		// as startTimer takes ints.
		if(getArguments().getLong("TIMER_TIME")>0) {
			timer_time = getArguments().getLong("TIMER_TIME");
			_alert_time = getArguments().getLong("ALERT_TIMER_TIME");

			textViewTimer.setVisibility(View.VISIBLE);
			startTimer((int) timer_time, (int) _alert_time);
		}
		_ParcelID= getArguments().getString("ParcelID");
		istablet=ParcelDetailsFragment.isTablet(getActivity());
		// A reserved parcel skips both status branches below, so the confirm button and its label
		// stay visible.
		if(GetWebServiceResult.parcelReserved){
			_PARCEL_STATUS = null;
		}else{
			_PARCEL_STATUS = getArguments().getString("PARCEL_STATUS");
		}
		what_next.setVisibility(View.GONE);
		subheaderParcelDetails.setVisibility(View.VISIBLE);
		if(_PARCEL_STATUS != null){
			// Statuses "10" and "12" mean the request is final: confirm, cancel and change are all
			// hidden and only the next-steps link and bottom actions remain. Status "2" below
			// hides only confirm, keeping cancel and change available.
			if(_PARCEL_STATUS.equals("10") || _PARCEL_STATUS.equals("12")){
				confirmParcel.setVisibility(View.GONE);
				labelForConfirmation.setVisibility(View.GONE);
				bottom_navigation.setVisibility(View.VISIBLE);
				cancelReq.setClickable(false);
				cancelReq.setVisibility(View.GONE);
				editParcel.setClickable(false);
				editParcel.setVisibility(View.GONE);
				subheaderParcelDetails.setText(" تم تقديم طلبك، ويمكنك تحميل الملف");
				what_next.setVisibility(View.VISIBLE);
				subheaderParcelDetails.setVisibility(View.VISIBLE);
				// The next-steps URL is stored globally so the what_next listener can open it; the
				// link is only made visible in the branches that set it.
				MainActivity.WhatNext_AfterConfirm = getArguments().getString("whatNext");
			}
			if(_PARCEL_STATUS.equals("2")){
				confirmParcel.setVisibility(View.GONE);
				labelForConfirmation.setVisibility(View.GONE);
				bottom_navigation.setVisibility(View.VISIBLE);
				subheaderParcelDetails.setText("تم تقديم طلبك يمكنك استبدال الأرض أو إلغاء الطلب");
				subheaderParcelDetails.setVisibility(View.VISIBLE);
				what_next.setVisibility(View.VISIBLE);
				MainActivity.WhatNext_AfterConfirm = getArguments().getString("whatNext");
			}
		}
		what_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks that an external activity is being opened before the ACTION_VIEW intent
				// starts the browser or another handler for the URL.
				MainActivity.blnExternalIntent =true;
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.WhatNext_AfterConfirm));
				startActivity(i);
			}
		});
		ref_no.setText(referenceNo);
		a_name.setText(NAME);
		eid.setText(EDI);
		mobile_no.setText(MOBILE_NO);
		pid.setText(_ParcelID);

		// hashMapValue is a shared static map. Every request clears and refills it, and
		// ParcelDetailsLoadData takes a copy of it when it is created, so a later refill does not
		// change a load that has started.
		MainActivity.hashMapValue.clear();
		MainActivity.hashMapValue.put("iskanrequestno",referenceNo);
		MainActivity.hashMapValue.put("parcelid",_ParcelID);
		MainActivity.hashMapValue.put("mapPngSize",_screenSize);
		MainActivity.hashMapValue.put("remarks", MainActivity.remarks);
		MainActivity.hashMapValue.put("username", MainActivity.userName);
		MainActivity.hashMapValue.put("token", MainActivity.time_out_token);
		// Runs the details load asynchronously; on a configuration change, getImage refills the
		// same keys with a new size and starts another load.
		getParcelResult("http://tempuri.org/IMRHE_MYID/GeneratePdfForDeviceMYID","GeneratePdfForDeviceMYID");

		btnLogout = rootView.findViewById(R.id.logout);
		btnLogout.setOnClickListener(this);
		editAddress.setOnClickListener(this);
		downloadPDF.setOnClickListener(this);
		
		// Cancel flow: confirm with a dialog, send an OTP, and only after the code is verified in
		// SendOtpFragment is CancelParcelMYID called.
		cancelReq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				conectionAvailableCode = "";
				final AlertDialog.Builder alert = new AlertDialog.Builder(v.getContext(), android.R.style.Theme_Material_Light_Dialog);
				View customView = LayoutInflater.from(getActivity()).inflate(R.layout.my_dialog_title,null);
				 TextView cancelTitle=customView.findViewById(R.id.cancelTitleDialog);
				cancelTitle.setTypeface(fontBold);
				alert.setCustomTitle(View.inflate(getActivity(), R.layout.my_dialog_title, null));
				alert.setMessage(getResources().getString(R.string.subtitleForCancelDialog));
				alert.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int whichButton) {
						// Cleared first so that, with no network, a previous flow's value is not
						// left behind for a later OTP verification.
						_response_string = "";
						NetworkInfo networkInfo = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
						if (networkInfo != null && networkInfo.isConnected()) {
							MainActivity.hashMapValue.clear();
							MainActivity.hashMapValue.put("iskanrequestno", ref_no.getText().toString());
							MainActivity.hashMapValue.put("mobileno",mobile_no.getText().toString());
							MainActivity.hashMapValue.put("remarks", MainActivity.remarks);
							MainActivity.hashMapValue.put("token", MainActivity.time_out_token);
							// sendOTP runs synchronously and only schedules the dialog to be
							// shown, so _response_string below is set before the user can press
							// verify.
							sendOTP("http://tempuri.org/IMRHE_MYID/SendOTP","SendOTP",MainActivity.hashMapValue,"");
							_response_string="VerifyOTP_Cancel";
						}else{
							toastMsg(MainActivity.noInternetMessage);
						}
					}
				});
				alert.setNegativeButton(getResources().getString(R.string.NO), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.cancel();
					}
				});

				final AlertDialog alertDialog = alert.create();
				alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				alertDialog.show();
				// The message view only exists after show(), so it must be looked up here; its
				// width is then fixed at 800 pixels and the text made right-to-left.
				final TextView textView = alertDialog.findViewById(android.R.id.message);
				textView.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
				textView.setTypeface(fontRegular);
				final ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
				layoutParams.width = 800;
				textView.setLayoutParams(layoutParams);
				textView.setTextSize(12);
			}
		});

		// Change flow: same as cancel, but after the active-network check it also makes a
		// reachability request on the click thread, and a verified code starts the parcel change
		// instead.
		editParcel.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				final AlertDialog.Builder alert = new AlertDialog.Builder(v.getContext(), android.R.style.Theme_Material_Light_Dialog);
				View customView = LayoutInflater.from(getActivity()).inflate(R.layout.my_dialog_title_changeparcel,null);
				TextView changeTitle=customView.findViewById(R.id.changeTitleDialog);
				changeTitle.setTypeface(fontBold);
				alert.setCustomTitle(View.inflate(getActivity(), R.layout.my_dialog_title_changeparcel, null));
				alert.setMessage(getResources().getString(R.string.subtitleForChangeParcel));
				alert.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int whichButton) {
						NetworkInfo networkInfo = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
						boolean internetAvailable = false;
						if (networkInfo != null && networkInfo.isConnected()) {
							// reachability check against a public host
							try {
								HttpURLConnection urlServer = (HttpURLConnection) (new URL("https://www.google.com").openConnection());
								urlServer.setRequestProperty("User-Agent", "test");
								urlServer.setRequestProperty("Connection", "close");
								urlServer.connect();
								// Only an HTTP 200 answer counts as online; any other code or an
								// IOException shows the same no-internet toast as having no active
								// network.
								if (urlServer.getResponseCode() == HttpURLConnection.HTTP_OK) {
									internetAvailable = true;
								} else {
									internetAvailable = false;
								}
							} catch (IOException e) {
								internetAvailable = false;
							}
							if (internetAvailable == true) {
							_response_string="";
								MainActivity.hashMapValue.clear();
								MainActivity.hashMapValue.put("iskanrequestno", ref_no.getText().toString());
								MainActivity.hashMapValue.put("mobileno",mobile_no.getText().toString());
							MainActivity.hashMapValue.put("remarks", MainActivity.remarks);
							MainActivity.hashMapValue.put("token", MainActivity.time_out_token);
								sendOTP("http://tempuri.org/IMRHE_MYID/SendOTP","SendOTP",MainActivity.hashMapValue,"");
							 _response_string="VerifyOTP_Change";
						}else{
							toastMsg(MainActivity.noInternetMessage);
						}
					 }else{
						toastMsg(MainActivity.noInternetMessage);
					}
					}
				});
				alert.setNegativeButton(getResources().getString(R.string.NO), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.cancel();
					}
				});
				final AlertDialog alertDialog = alert.create();
				alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				alertDialog.show();
				final TextView textView = alertDialog.findViewById(android.R.id.message);
				textView.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
				textView.setTypeface(fontRegular);
				final ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
				layoutParams.width = 800;
				textView.setLayoutParams(layoutParams);
				textView.setTextSize(12);
			}
		});

		confirmParcel.setOnClickListener(this);
		btnHappynessMeter.setOnClickListener(this);
		return rootView;
	}

	/**
	 * Sends every map entry, in map order, as a string property of the SOAP method and blocks the
	 * calling thread for up to 60 seconds. The Base64 reply is decoded to UTF-8 JSON: time_out
	 * "true" shows the expiry dialog, is_success "true" opens the OTP dialog, anything else shows
	 * errorSendingOTP. Any exception, such as a network failure, a non-primitive reply or a
	 * missing JSON key, also ends in the errorSendingOTP toast.
	 */
	private void sendOTP(String soapAction, String method, Map<String, String> params,String ref){
		SoapObject request = new SoapObject(MainActivity.NAMESPACE, method);
		for (Map.Entry<String, String> pair : params.entrySet()) {
			System.out.println(pair.getKey());
			PropertyInfo propertyInfo = new PropertyInfo();
			propertyInfo.setName(pair.getKey());
			propertyInfo.setValue(pair.getValue());
			propertyInfo.setType(String.class);
			request.addProperty(propertyInfo);
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		// Registering MarshalBase64 lets byte-array values be written as Base64, and dotNet
		// switches the envelope to the encoding style .NET services expect.
		new MarshalBase64().register(envelope);
		envelope.dotNet = true;
		try {
			HttpTransportSE httpTransportSE = new HttpTransportSE(MainActivity.URL, 60000);
			httpTransportSE.call(soapAction, envelope);
			SoapPrimitive pr = (SoapPrimitive) envelope.getResponse();
			// decodeBase64 stores its result in decodedString, which the next line reads.
			decodeBase64(String.valueOf(pr));
			String response = decodedString.toString();
			JSONObject obj = new JSONObject(response);
			if (obj.get("time_out").toString().equals("true")) {
				timeOutMessage = obj.get("message").toString();
				alertDialogForTokenExpire(timeOutMessage);
			} else {
				if (obj.get("is_success").toString().equals("true")) {
					reponseWebservice = "success";
					try {
						if (obj.get("is_success").equals("true")) {
							JSONObject service_response = (JSONObject) obj.get("service_response");
								// init must come before show, as the dialog restarts MainActivity
								// through that static context when a session expires.
								SendOtpFragment.init(getActivity());
								DialogFragment sendOta = new SendOtpFragment();
								sendOta.show(getFragmentManager(), "SendOtpFragment");
						}
					} catch (JSONException e) {
						Log.e("", "");
						reponseWebservice = "fail";
					}
				} else {
					reponseWebservice = "fail";
					Log.e("WebService_Response", "fail");
					toastMsg(MainActivity.errorSendingOTP);
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
			toastMsg(MainActivity.errorSendingOTP);
		}
	}

	/**
	 * Each call creates a new task, and the task copies MainActivity.hashMapValue when it is
	 * constructed, so callers must fill the map before calling.
	 */
	private void getParcelResult(String soapAction, String method) {
		new ParcelDetailsLoadData(soapAction, method).execute();
	}

	/**
	 * Base64.decode throws IllegalArgumentException on malformed input, which reaches the caller's
	 * catch; the decoded text is both stored in decodedString and returned.
	 */
	private String decodeBase64(String coded){
		byte[] valueDecoded = Base64.decode(coded, Base64.DEFAULT);
		try {
			decodedString = new String(valueDecoded, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return decodedString;
	}

	/**
	 * Sends hashMapValue, as it stood when the load was created, as string parameters of METHOD.
	 * It yields the decoded JSON, or null on any failure.
	 */
	public class ParcelDetailsLoadData extends AsyncTask<JSONObject, String, JSONObject> {
		/**
		 * _soap_action is the SOAPAction header value and METHOD the SOAP method name placed in
		 * the request body.
		 */
		String _soap_action, METHOD;
		Map<String, String> hashMapValue = new LinkedHashMap<String, String>(MainActivity.hashMapValue); // this load's parameters, filled just before it is created
		ProgressDialog progressBar; // this load's own wait dialog, as a turn of the device starts another load

		public ParcelDetailsLoadData(String soapAction, String method) {
			this._soap_action = soapAction;
			this.METHOD = method;
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			JSONObject response = null;
			try {
				SoapObject request = new SoapObject(MainActivity.NAMESPACE, METHOD);
				for (Map.Entry<String, String> pair : hashMapValue.entrySet()) {
					System.out.println(pair.getKey());
					PropertyInfo propertyInfo = new PropertyInfo();
					propertyInfo.setName(pair.getKey());
					propertyInfo.setValue(pair.getValue());
					propertyInfo.setType(String.class);
					request.addProperty(propertyInfo);
				}
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.setOutputSoapObject(request);
				new MarshalBase64().register(envelope);
				envelope.dotNet = true;
				HttpTransportSE httpTransportSE = new HttpTransportSE(MainActivity.URL, 60000);
				httpTransportSE.call(_soap_action, envelope);
				SoapPrimitive pr = (SoapPrimitive) envelope.getResponse();
				// This task's decodeBase64 writes the enclosing fragment's decodedString, which is
				// then read on the same worker thread.
				decodeBase64(String.valueOf(pr));
				response = new JSONObject(decodedString.toString());
			} catch (final Exception e) {
				e.printStackTrace();
				response = null;
			}
			return response;
		}
	
		protected void onProgressUpdate(String... progress) {
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			try {
				if(response == null ){

					if (MainActivity.countDownTimerForReservationScreen != null)
						MainActivity.countDownTimerForReservationScreen.cancel();
					toastMsg(MainActivity.genericErrorMessage);
					// The removal loop runs once per back stack entry, so with an empty back stack
					// nothing is removed here and only popBackStackImmediate below acts.
					for (int i = 0; i < getFragmentManager().getBackStackEntryCount(); ++i) {
						if(getFragmentManager().findFragmentByTag("parcel")!=null){
							getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("parcel")).commit();
						}
					}
					progressBar.dismiss();
					MainActivity.blncounterFormReservationScreenToMap = false;
					if (GISUtilFragemnt.maplayout != null)
						GISUtilFragemnt.maplayout.setVisibility(View.VISIBLE);
					MainActivity.backToGISUtil = false;
					getFragmentManager().popBackStackImmediate();

				}else {
					// time_out is not exclusive with the checks below: after the expiry dialog is
					// shown, a reply whose is_success is not "true" still runs the failure path
					// and pops this screen.
					if (response.get("time_out").toString().equals("true")) {
						if(MainActivity.countDownTimerForMap != null){
							MainActivity.countDownTimerForMap.cancel();
						}
						if(MainActivity.countDownTimerForReservationScreen != null){
							MainActivity.countDownTimerForReservationScreen.cancel();
						}


						alertDialogForTokenExpire(response.get("message").toString());
					}
					if (response.get("is_success").toString().equals("true")) {
						reponseWebservice = "success";
						try {
							if (response.get("is_success").equals("true")) {
								JSONObject service_response = (JSONObject) response.get("service_response");
								// Only the first DownloadDetails entry is used; with an empty
								// array no view is filled and the drawable check further down
								// decides whether to leave.
								JSONArray serviceresponseArr = (JSONArray) service_response.get("DownloadDetails");
								if (serviceresponseArr.length() > 0) {
									JSONObject responseOBJ = (JSONObject) serviceresponseArr.get(0);

									String MAPPNGURI = responseOBJ.get("MAPPNGURI").toString();
									String PARCEL_AREA = responseOBJ.get("PARCEL_AREA").toString();
									String REFERENCE_NO = responseOBJ.get("REFERENCE_NO").toString();
									// These values are discarded, but JSONObject.get throws
									// JSONException for a missing key, so NAME_A, MOBILE_NO and
									// EMIRATES_ID must be present or the inner catch sends the
									// user home.
									responseOBJ.get("NAME_A").toString();
									responseOBJ.get("MOBILE_NO").toString();
									responseOBJ.get("EMIRATES_ID").toString();
									String PARCEL_ID = responseOBJ.get("PARCEL_ID").toString();
									String PID_STATUS = responseOBJ.get("PID_STATUS").toString();
									String COMM_A = responseOBJ.get("COMM_A").toString();
									// Stored globally; "0" hides and disables both change and
									// cancel and replaces the subheader text with the
									// final-request message.
									MainActivity.allow_change =responseOBJ.get("ALLOW_CHANGE").toString();

									if(MainActivity.allow_change.equals("0")) {
										editParcel.setVisibility(View.GONE);
										cancelReq.setVisibility(View.GONE);
										editParcel.setEnabled(false);
										editParcel.setClickable(false);
										cancelReq.setClickable(false);
										cancelReq.setEnabled(false);
										subheaderParcelDetails.setText(" تم تقديم طلبك، ويمكنك تحميل الملف");
									}
									_referenceNo =REFERENCE_NO;
									_pracelID =PARCEL_ID;
									p_area.setText(PARCEL_AREA);
									// The first number is kept without its thousands commas, for
									// example "1,250.5 m2" becomes "1250.5". The result is sent as
									// area or newpidarea when confirming.
									MainActivity.total_area = PARCEL_AREA.replaceAll(",", "").replaceAll("^[^0-9\\.]*([0-9\\.]*).*$", "$1");
									comm_name.setText(COMM_A);
									// On phones the remaining buttons are shrunk to their content
									// only once change is hidden; on tablets all five buttons are
									// always sized to content.
									if (!istablet) {
										if (editParcel.getVisibility() == View.GONE) {
											btnHappynessMeter.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
											editAddress.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
											downloadPDF.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
										}
									}else{
											btnHappynessMeter.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
											editAddress.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
											downloadPDF.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
											cancelReq.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
											editParcel.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
									}
									// A non-empty status also reveals the status row; an empty one
									// shows "--" and leaves the row's visibility unchanged.
									if (!PID_STATUS.isEmpty()) {
										linaerlayout_parcealStatus.setVisibility(View.VISIBLE);
										p_status.setText(PID_STATUS);
									}else{
										p_status.setText("--");
									}
									// The map PNG is fetched synchronously in onPostExecute.
									// decodeStream returns null for undecodable data, which leaves
									// the drawable empty for the check below. An IOException lands
									// in the outer catch, which skips that check and only dismisses
									// the wait dialog.
									final URL url = new URL(MAPPNGURI);
									final URLConnection ucon = url.openConnection();
									final InputStream instr = ucon.getInputStream();
									Bitmap img = BitmapFactory.decodeStream(instr);
									map_snapshot.setImageBitmap(img);
									DisplayMetrics displayMetrics = new DisplayMetrics();
									getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
									width = String.valueOf(displayMetrics.widthPixels);
									height = String.valueOf(displayMetrics.heightPixels);
									// Landscape limits the map by the short side. For example,
									// 2220x1080 gives maxWidth 1080/4=270 and maxHeight
									// 2220/3=740; portrait allows the full screen size.
									if (Integer.parseInt(width) > Integer.parseInt(height)) {
										int maxWidth = Integer.parseInt(height) / 4;
										int maxHeight = Integer.parseInt(width) / 3;
										map_snapshot.setMaxWidth(maxWidth);
										map_snapshot.setMaxHeight(maxHeight);
										map_snapshot.setScaleType(ImageView.ScaleType.CENTER_CROP);
									} else {
										map_snapshot.setMaxWidth(Integer.parseInt(width));
										map_snapshot.setMaxHeight(Integer.parseInt(height));
										map_snapshot.setScaleType(ImageView.ScaleType.CENTER_CROP);
									}
								}
							}
						} catch (JSONException e) {
							// Falls through afterwards to the drawable check and the dismiss of
							// the wait dialog, as only the inner try is left.
							Log.e("", "");
							reponseWebservice = "fail";
							for (int i = 0; i < getFragmentManager().getBackStackEntryCount(); ++i) {
								if(getFragmentManager().findFragmentByTag("parcel")!=null){
									getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("parcel")).commit();
								}
								if(getFragmentManager().findFragmentByTag("condition")!=null){
									getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("condition")).commit();
								}  if(getFragmentManager().findFragmentByTag("userdetails")!=null){
									getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("userdetails")).commit();
								}  if(getFragmentManager().findFragmentByTag("home")!=null){
									getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("home")).commit();
								}
							}
							// A null name with POP_BACK_STACK_INCLUSIVE pops every back stack
							// entry before HomeFragment is added as a new one.
							getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
							FragmentTransaction ft = getFragmentManager().beginTransaction();
							ft.add(R.id.fragmentView, new HomeFragment(), "home");
							ft.addToBackStack(null);
							ft.commit();
						}
					} else {
						// Flags the failure for the GIS screen, and the map timer's onFinish is
						// called directly so its finish logic runs now before the timer is
						// cancelled.
						GISUtilFragemnt.responseFail = true;
						if (MainActivity.countDownTimerForReservationScreen != null)
							MainActivity.countDownTimerForReservationScreen.cancel();
						if (MainActivity.countDownTimerForMap != null) {
							MainActivity.countDownTimerForMap.onFinish();
							MainActivity.countDownTimerForMap.cancel();
						}
						toastMsg(MainActivity.genericErrorMessage);
						for (int i = 0; i < getFragmentManager().getBackStackEntryCount(); ++i) {
							if(getFragmentManager().findFragmentByTag("parcel")!=null){
								getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("parcel")).commit();
							}
						}
						progressBar.dismiss();
						MainActivity.blncounterFormReservationScreenToMap = false;
						if (GISUtilFragemnt.maplayout != null)
							GISUtilFragemnt.maplayout.setVisibility(View.VISIBLE);
						MainActivity.backToGISUtil = false;
						getFragmentManager().popBackStackImmediate();
						// Returns because the dialog is already dismissed and the drawable check
						// should not run on this path.
						return;
					}

					// No drawable means the map image did not decode, or was never fetched because
					// the details array was empty, and the whole flow restarts at HomeFragment.
					if(map_snapshot.getDrawable() == null){
						Toast.makeText(getActivity(),getResources().getString(R.string.errormsg), Toast.LENGTH_LONG).show();
						for (int i = 0; i < getFragmentManager().getBackStackEntryCount(); ++i) {
							if(getFragmentManager().findFragmentByTag("parcel")!=null){
								getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("parcel")).commit();
							}
							if(getFragmentManager().findFragmentByTag("condition")!=null){
								getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("condition")).commit();
							}  if(getFragmentManager().findFragmentByTag("userdetails")!=null){
								getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("userdetails")).commit();
							}  if(getFragmentManager().findFragmentByTag("home")!=null){
								getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("home")).commit();
							}
						}
						getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
						FragmentTransaction ft = getFragmentManager().beginTransaction();
						ft.add(R.id.fragmentView, new HomeFragment(), "home");
						ft.addToBackStack(null);
						ft.commit();
					}
					progressBar.dismiss();
				}
								
            } catch (JSONException e) {
            	e.printStackTrace();
            	progressBar.dismiss();
            }catch (Exception e){
            	e.printStackTrace();
            	progressBar.dismiss();
            }
		}

		private String decodeBase64(String coded){
			byte[] valueDecoded = Base64.decode(coded, Base64.DEFAULT);
			try {
				decodedString = new String(valueDecoded, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return decodedString;
		}

		@Override
		protected void onPreExecute() {
			progressBar = new ProgressDialog(getActivity());
			progressBar = new ProgressDialog(getActivity());
			fontBold = Typeface.createFromAsset(getActivity().getAssets(), "font/Dubai-Bold.ttf");
			progressBar.setMessage(getActivity().getResources().getString(R.string.pleasewait));
			progressBar.setIndeterminate(true);
			progressBar.setProgressStyle(R.style.AppCompatAlertDialogStyle);
			progressBar.setCancelable(false);
			progressBar.setCanceledOnTouchOutside(false);
			progressBar.show();
		}
	}
	/**
	 * For example, a click at 10000 ms is accepted, one at 12500 ms is ignored (2500 < 3000) and
	 * one at 13000 ms is accepted.
	 */
	@Override
	public void onClick(View v) {
		if (SystemClock.elapsedRealtime() - mLastClickTime < 3000) {
			return;
		}
		mLastClickTime = SystemClock.elapsedRealtime();
		pressedOnClick(v);
	}
	
	/**
	 * The reachability check runs synchronously on the main thread before any action; when it
	 * fails, checkInternet has already shown the toast and no button does anything.
	 */
	private void pressedOnClick(View v) {
		conectionAvailableCode="";
		checkInternet();
		// The field is reset just above, so only a "200" written by this checkInternet call lets
		// the action run.
		if (conectionAvailableCode == "200") {
			switch (v.getId()) {
				case R.id.logout:
					// Logout stops the reservation and map timers, clears every tagged screen and
					// the whole back stack, then adds InitTabHome under the tag "InitHome".
					if (MainActivity.countDownTimerForReservationScreen != null) {
						MainActivity.countDownTimerForReservationScreen.cancel();
						MainActivity.countDownTimerForMap.cancel();
					}
					for (int i = 0; i < getActivity().getSupportFragmentManager().getBackStackEntryCount(); ++i) {
						if(getActivity().getSupportFragmentManager().findFragmentByTag("parcel")!=null){
							getActivity().getSupportFragmentManager().beginTransaction().remove(getActivity().getSupportFragmentManager().findFragmentByTag("parcel")).commit();
						}
						if(getActivity().getSupportFragmentManager().findFragmentByTag("condition")!=null){
							getActivity().getSupportFragmentManager().beginTransaction().remove(getActivity().getSupportFragmentManager().findFragmentByTag("condition")).commit();
						}  if(getActivity().getSupportFragmentManager().findFragmentByTag("userdetails")!=null){
							getActivity().getSupportFragmentManager().beginTransaction().remove(getActivity().getSupportFragmentManager().findFragmentByTag("userdetails")).commit();
						}  if(getActivity().getSupportFragmentManager().findFragmentByTag("home")!=null){
							getActivity().getSupportFragmentManager().beginTransaction().remove(getActivity().getSupportFragmentManager().findFragmentByTag("home")).commit();
						}
					}
					getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
					ft.add(R.id.fragmentView, new InitTabHome(), "InitHome");
					ft.addToBackStack(null);
					ft.commit();
					break;
			case R.id.downloadPDF:
				// The shared map is refilled with the PDF request parameters just before the
				// GetWebServiceResult task is created and run.
				MainActivity.hashMapValue.clear();
				MainActivity.hashMapValue.put("iskanrequestno",ref_no.getText().toString());
				MainActivity.hashMapValue.put("parcelid",pid.getText().toString());
				MainActivity.hashMapValue.put("remarks", MainActivity.remarks);
				MainActivity.hashMapValue.put("username", MainActivity.userName);
				MainActivity.hashMapValue.put("token", MainActivity.time_out_token);
				GetWebServiceResult getWebServiceResult = new GetWebServiceResult(getFragmentManager(), getActivity(), "http://tempuri.org/IMRHE_MYID/DownloadRequestDetailsMYID", "DownloadRequestDetailsMYID", "DownloadPDF", ref_no.getText().toString(),pid.getText().toString(), MainActivity.remarks, "", "", "");
				getWebServiceResult.execute();
				break;
				case R.id.confirmParcel:
					MainActivity.hashMapValue.clear();
					// An empty _OLDPID means a first reservation and calls
					// ConfirmReserveParcelMYID; otherwise a verified change has stored the old
					// parcel and ChangeParcelMYID swaps it for this one.
					if (MainActivity._OLDPID.equals("")) {
						MainActivity.hashMapValue.put("iskanrequestno", ref_no.getText().toString());
						MainActivity.hashMapValue.put("parcelid", pid.getText().toString());
						String area_without_acres = p_area.getText().toString();
						area_without_acres = area_without_acres.substring(0, Math.max(0, area_without_acres.length() - 9));
						// The area sent is MainActivity.total_area, set from the last successful
						// details load, so confirming before that load finishes sends the previous
						// value.
						MainActivity.hashMapValue.put("area", MainActivity.total_area);
						MainActivity.hashMapValue.put("remarks", MainActivity.remarks);
						MainActivity.hashMapValue.put("username", MainActivity.userName);
						MainActivity.hashMapValue.put("token", MainActivity.time_out_token);
						GetWebServiceResult getWebServiceResult1 = new GetWebServiceResult(getFragmentManager(), getActivity(), "http://tempuri.org/IMRHE_MYID/ConfirmReserveParcelMYID", "ConfirmReserveParcelMYID", "ConfirmReserveparcel", "", "", MainActivity.remarks, "", "", "");
						getWebServiceResult1.execute();
					} else {
						MainActivity.hashMapValue.put("oldpid", MainActivity._OLDPID);
						MainActivity.hashMapValue.put("newpid",pid.getText().toString());
						String area_without_acres1 = p_area.getText().toString();
						area_without_acres1 = area_without_acres1.substring(0, Math.max(0, area_without_acres1.length() - 9));
						MainActivity.hashMapValue.put("newpidarea", MainActivity.total_area);
						MainActivity.hashMapValue.put("iskanrequestno",ref_no.getText().toString());
						MainActivity.hashMapValue.put("remarks", MainActivity.remarks);
						MainActivity.hashMapValue.put("username", MainActivity.userName);
						MainActivity.hashMapValue.put("token", MainActivity.time_out_token);
						//else part will work if "change" clicked
					MainActivity.countDownTimerForReservationScreen.cancel();
					MainActivity.countDownTimerForMap.cancel();
					textViewTimer.setText("");
					textViewTimer.setVisibility(View.GONE);
						GetWebServiceResult getWebServiceResult1 = new GetWebServiceResult(getFragmentManager(), getActivity(), "http://tempuri.org/IMRHE_MYID/ChangeParcelMYID", "ChangeParcelMYID", "ChangeParcel", "", "", MainActivity.remarks, "", "", "");
						getWebServiceResult1.execute();
					}
					break;
				case R.id.happyMeter:
					DialogFragment happyMeterDialog = new HappyMeterFragment();
					happyMeterDialog.show(getFragmentManager(), "HappyMeterFragment");
					break;
				case R.id.editaddressemail:
					// The flag is set before the dialog is created and shown.
					editDeliverAddress=true;
					DialogFragment deliveryAddress = new SitePlanAddressDetails();
					deliveryAddress.show(getFragmentManager(), "sitePlanAddressDetails");
					break;
			}
		}
	}

	/**
	 * Inflates the shared toast layout and needs this fragment's view and activity, so it must not
	 * be called before onCreateView or after detach.
	 */
	public void toastMsg(String msg){
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast, getView().findViewById(R.id.custom_toast_container));
		// set a message
		TextView text = layout.findViewById(R.id.text);
		text.setTypeface(fontBold);
		text.setText(msg);
		// Toast...
		toast = new Toast(getActivity().getApplicationContext());
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	@Override
	public void onConfigurationChanged(final Configuration _newConfig) {
		super.onConfigurationChanged(_newConfig);
		// Set before getImage so a failing reachability check shows the retry dialog without also
		// showing the no-internet toast.
		bln_ORIENTATION = true;
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		int height = dm.heightPixels;
		int width = dm.widthPixels;
		progressBarParcelDetailsPage.setVisibility(View.VISIBLE);
		if (_newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			map_snapshot.setImageDrawable(null);
			_screenSize =width/2+","+height/4;
			getImage(_screenSize);
			progressBarParcelDetailsPage.setVisibility(View.INVISIBLE);
		} else {
			map_snapshot.setImageDrawable(null);
			_screenSize =height/3+","+width/4;
			getImage(_screenSize);
			progressBarParcelDetailsPage.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Modal OTP entry dialog that reads the outer class's static views, fonts and flags; it can
	 * resend the code, verify it, and on success start the pending cancel or change flow.
	 */
	public static class SendOtpFragment extends DialogFragment {
		/**
		 * Set by init before the dialog is shown and used on session expiry to start MainActivity.
		 */
		private static Context context;
		private EditText editTextOTP;
		private Button btnEnterOTP, btnResendOTP;
		public static EditText editTextEmail;
		private  String timeOutMessage;
		private String decodedString;
		private ImageView imageViewClose;

		public static void init(Context context) {
			SendOtpFragment.context = context;
		}

		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.otp_screen, container, false);
			getDialog().setCancelable(false);
			getDialog().setCanceledOnTouchOutside(false);
			TextView textViewOTPTitle = rootView.findViewById(R.id.textViewOTPTitle);
			textViewOTPTitle.setTypeface(fontBold);


			TextView textViewEnterOTP = rootView.findViewById(R.id.textViewEnterOTP);
			textViewEnterOTP.setTypeface(fontRegular);

			this.editTextOTP = rootView.findViewById(R.id.edit_otp);

			// When set, the OTP length setting must be an integer string, as parseInt throws
			// otherwise; the filter caps how many characters can be typed.
			if(MainActivity.otpNumberOfDigits != null){
				editTextOTP.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.parseInt(MainActivity.otpNumberOfDigits))});
			}

			this.editTextOTP.setTypeface(fontBold);
			this.btnEnterOTP = rootView.findViewById(R.id.verfiyOtp);
			this.btnEnterOTP.setTypeface(fontRegular);
			btnResendOTP = rootView.findViewById(R.id.resendOtp);
			btnResendOTP.setTypeface(fontRegular);
			imageViewClose = rootView.findViewById(R.id.imageViewClose);


			btnResendOTP.setEnabled(false);
			// The interval is parsed as a double and truncated to whole seconds, so "30.5" gives a
			// 30000 ms countdown with one-second ticks.
			int resendOTPInterval = (int) Double.parseDouble(MainActivity.resendOTPInterval);
			CountDownTimer timer = new CountDownTimer(resendOTPInterval*1000*1,1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					// Shows the remaining time as mm:ss on the resend button while it stays
					// disabled.
					String time = new SimpleDateFormat("mm:ss").format(new Date(millisUntilFinished));
					btnResendOTP.setText(time);
				}

				@Override
				public void onFinish() {
					// Resend becomes available only once the countdown reaches zero.
					btnResendOTP.setEnabled(true);
					btnResendOTP.setText("إعادة إرسال رمز التفعيل ");
				}
			}.start();




			imageViewClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closing only dismisses; _response_string is left as it was.
					getDialog().dismiss();

				}
			});
			this.btnResendOTP.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The resend countdown restarts before the request is sent, so the button
					// stays disabled even when the resend fails.
					btnResendOTP.setEnabled(false);
					int resendOTPInterval = (int) Double.parseDouble(MainActivity.resendOTPInterval);
					CountDownTimer timer = new CountDownTimer(resendOTPInterval*1000*1,1000) {

						@Override
						public void onTick(long millisUntilFinished) {
							String time = new SimpleDateFormat("mm:ss").format(new Date(millisUntilFinished));
							btnResendOTP.setText(time);
						}

						@Override
						public void onFinish() {
							btnResendOTP.setEnabled(true);
							btnResendOTP.setText("إعادة إرسال رمز التفعيل ");
						}
					}.start();
					NetworkInfo networkInfo = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
					if (networkInfo != null && networkInfo.isConnected()) {
						MainActivity.hashMapValue.clear();
						MainActivity.hashMapValue.put("iskanrequestno", ref_no.getText().toString());
						MainActivity.hashMapValue.put("mobileno", mobile_no.getText().toString());
						MainActivity.hashMapValue.put("remarks", MainActivity.remarks);
						MainActivity.hashMapValue.put("token", MainActivity.time_out_token);
						// Calls the SendOTP method with ref "ReSendOTP", which on success does
						// nothing further and on failure picks the resend error messages.
						verifyOTP("http://tempuri.org/IMRHE_MYID/SendOTP", "SendOTP", MainActivity.hashMapValue, "ReSendOTP");
						// verifyOTP has just dismissed this dialog and stored the server message
						// when the session expired; agreeing restarts MainActivity and finishes
						// the current activity.
						if(blnsessionWhileExpierForOTP){
							final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog);
							alert.setMessage(timeOutMessage).setCancelable(false)
									.setPositiveButton(getResources().getString(R.string.agree), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(final DialogInterface dialog, final int id) {
											dialog.dismiss();
											Intent intent = new  Intent(context.getApplicationContext(), MainActivity.class);
											context.startActivity(intent);
											MainActivity.activity.finish();
										}
									});
							//Creating dialog box

							final AlertDialog alertDialog = alert.create();
							alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							alertDialog.show();
							// Fixing the message font size and allignment

							final TextView textView = alertDialog.findViewById(android.R.id.message);
							textView.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
							textView.setTypeface(MainActivity.fontRegular);
							final ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
							layoutParams.width = 800;
							textView.setLayoutParams(layoutParams);
							textView.setTextSize(10);
						}

					} else {

						Toast.makeText(getActivity(), getResources().getString(R.string.checkInternetConnection), Toast.LENGTH_LONG).show();
					}
				}
			});
			// Sends the typed code for the current request; _response_string tells verifyOTP what
			// to do after a successful check.
			this.btnEnterOTP.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NetworkInfo networkInfo = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
					if (networkInfo != null && networkInfo.isConnected()) {
						MainActivity.hashMapValue.clear();
						MainActivity.hashMapValue.put("iskanrequestno", ref_no.getText().toString());
						MainActivity.hashMapValue.put("verificationcode",editTextOTP.getText().toString());
						MainActivity.hashMapValue.put("remarks", MainActivity.remarks);
						MainActivity.hashMapValue.put("token", MainActivity.time_out_token);
						verifyOTP("http://tempuri.org/IMRHE_MYID/VerifyOTP", "VerifyOTP",MainActivity.hashMapValue,_response_string);
						if(blnsessionWhileExpierForOTP){
							final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog);
							alert.setMessage(timeOutMessage).setCancelable(false)
									.setPositiveButton(getResources().getString(R.string.agree), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(final DialogInterface dialog, final int id) {
											dialog.dismiss();
											Intent intent = new  Intent(context.getApplicationContext(), MainActivity.class);
											context.startActivity(intent);
											MainActivity.activity.finish();
										}
									});
							//Creating dialog box

							final AlertDialog alertDialog = alert.create();
							alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							alertDialog.show();
							// Fixing the message font size and allignment

							final TextView textView = alertDialog.findViewById(android.R.id.message);
							textView.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
							textView.setTypeface(MainActivity.fontRegular);
							final ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
							layoutParams.width = 800;
							textView.setLayoutParams(layoutParams);
							textView.setTextSize(10);
						}

					} else {
						Toast.makeText(getActivity(), getResources().getString(R.string.checkInternetConnection), Toast.LENGTH_LONG).show();
					}
				}
			});
			return rootView;
		}

		/**
		 * Blocks the calling thread for up to 60 seconds. On a successful reply, ref chooses the
		 * follow-up: "ReSendOTP" does nothing, "VerifyOTP_Cancel" calls CancelParcelMYID,
		 * "VerifyOTP_Change" records the old parcel and opens the community selection via
		 * UserDetails. A failed reply shows the server message and any exception shows an error
		 * chosen by ref.
		 */
		private void verifyOTP(String soapAction, String method, Map<String, String> params, String ref) {
			SoapObject request = new SoapObject(MainActivity.NAMESPACE, method);
			for (Map.Entry<String, String> pair : params.entrySet()) {
				System.out.println(pair.getKey());
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName(pair.getKey());
				propertyInfo.setValue(pair.getValue());
				propertyInfo.setType(String.class);
				request.addProperty(propertyInfo);
			}
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			new MarshalBase64().register(envelope);
			envelope.dotNet = true;
			try {
				HttpTransportSE httpTransportSE = new HttpTransportSE(MainActivity.URL, 60000);
				httpTransportSE.call(soapAction, envelope);
				SoapPrimitive pr = (SoapPrimitive) envelope.getResponse();
				decodeBase64verifyOTP(String.valueOf(pr));
				String response = decodedString.toString();
				JSONObject obj = new JSONObject(response);
				// Reset only after a reply has been parsed, so if the call throws before this line
				// the flag keeps its value from the previous call.
				blnsessionWhileExpierForOTP = false;
				if (obj.get("time_out").toString().equals("true")) {
					// On expiry the dialog is dismissed here, and the caller shows the message
					// stored in timeOutMessage.
					getDialog().dismiss();
					timeOutMessage = obj.get("message").toString();
					blnsessionWhileExpierForOTP = true;
				} else {
					if (obj.get("is_success").toString().equals("true")) {
						try {
							if (obj.get("is_success").equals("true")) {

								if (ref.equals("ReSendOTP")) {
									// Clearing ref makes the cancel and change branches below skip
									// a successful resend.
									ref = "";
								}
								if (ref.equals("VerifyOTP_Cancel")) {
									JSONObject service_response = (JSONObject) obj.get("service_response");
									MainActivity.hashMapValue.clear();
									MainActivity.hashMapValue.put("pid", pid.getText().toString());
									MainActivity.hashMapValue.put("iskanrequestno", ref_no.getText().toString());
									MainActivity.hashMapValue.put("remarks", MainActivity.remarks);
									MainActivity.hashMapValue.put("username", MainActivity.userName);
									MainActivity.hashMapValue.put("token", MainActivity.time_out_token);
									GetWebServiceResult getWebServiceResult = new GetWebServiceResult(getFragmentManager(), getActivity(), "http://tempuri.org/IMRHE_MYID/CancelParcelMYID", "CancelParcelMYID", "CancelParcel", ref_no.getText().toString(), pid.getText().toString(), MainActivity.remarks, "", "", "");
									getWebServiceResult.execute();
									getDialog().dismiss();
									ref = "";
								}
								if (ref.equals("VerifyOTP_Change")) {
									getDialog().dismiss();
									// Once set, the next confirm press takes the change branch,
									// sending this parcel as oldpid.
									MainActivity._OLDPID = "";
									MainActivity._OLDPID = _ParcelID;
									if (!GISUtilFragemnt.selectedParcelID.equals("")) {
										GISUtilFragemnt.selectedParcelID = "";
									}
									// The old GIS screen is removed so the community flow started
									// below shows a fresh map.
									if (getFragmentManager().findFragmentByTag("gisutil") != null) {
										getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("gisutil")).commit();
									}
									// Cleared so the change cannot be triggered again by a later
									// verify.
									_response_string="";
									MainActivity.hashMapValue.clear();
									MainActivity.hashMapValue.clear();
									MainActivity.hashMapValue.put("iskanrequestno", ref_no.getText().toString());
									MainActivity.hashMapValue.put("username", MainActivity.userName);
									MainActivity.hashMapValue.put("eid", eid.getText().toString());
									MainActivity.hashMapValue.put("mobileno", mobile_no.getText().toString());
									MainActivity.hashMapValue.put("remarks", MainActivity.remarks);
									MainActivity.hashMapValue.put("token", MainActivity.time_out_token);
									GetWebServiceResult getWebServiceResult = new GetWebServiceResult(getFragmentManager(), getActivity(), "http://tempuri.org/IMRHE_MYID/UserDetails", "UserDetails", "Communities", ref_no.getText().toString(), "", MainActivity.remarks, a_name.getText().toString(), mobile_no.getText().toString(), eid.getText().toString());
									getWebServiceResult.execute();
								}
							}
						} catch (JSONException e) {
							// Reached when is_success is "true" but service_response is missing or
							// not an object in the cancel branch; the message depends on whether
							// this was a resend.
							if (ref.equals("ReSendOTP")) {
								toastMsgTostOTP(getResources().getString(R.string.Unable_to_send_OTP));
							} else {
								toastMsgTostOTP(getResources().getString(R.string.OTP_is_not_valid));
							}
						}
					} else {
						if (ref.equals("ReSendOTP")) {
							toastMsgTostOTP(obj.get("message").toString());
						} else {
							toastMsgTostOTP(obj.get("message").toString());
						}
					}
				}
			} catch (final Exception e) {
				// Any exception, including a network failure, malformed reply or missing key, ends
				// here with the resend or verify error message.
				if (ref.equals("ReSendOTP")) {
					toastMsgTostOTP(getResources().getString(R.string.Unable_to_send_OTP));
				} else {
					toastMsgTostOTP(getResources().getString(R.string.OTP_is_not_valid));
				}

			}
		}

		private String decodeBase64verifyOTP(String coded) {
			byte[] valueDecoded = Base64.decode(coded, Base64.DEFAULT);
			try {
				decodedString = new String(valueDecoded, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return decodedString;
		}

		@Override
		public Dialog onCreateDialog(final Bundle savedInstanceState) {
			// Back press is swallowed, so together with the non-cancelable settings the dialog
			// only closes through the close icon, a successful flow or session expiry.
			return new Dialog(getActivity(), getTheme()) {
				@Override
				public void onBackPressed() {
				}
			};
		}

		/**
		 * Same custom toast as the outer toastMsg, but using this dialog's own view, so it must be
		 * called while the dialog is showing.
		 */
		public void toastMsgTostOTP(String msg) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View layout = inflater.inflate(R.layout.custom_toast, getView().findViewById(R.id.custom_toast_container));
			// set a message
			TextView text = layout.findViewById(R.id.text);
			text.setTypeface(fontBold);
			text.setText(msg);
			// Toast...
			Toast toast = new Toast(getActivity().getApplicationContext());
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(layout);
			toast.show();
		}
	}

	/**
	 * Re-reads the arguments, refills the text fields and, if the reachability check passes,
	 * starts a new details load with the given map size. bln_ORIENTATION is cleared only when the
	 * load starts; otherwise a retry dialog is shown.
	 */
	private void getImage(String _screenSize){
		String referenceNo = getArguments().getString("REFERENCE_NO");
		String EDI = getArguments().getString("EDI");
		String MOBILE_NO =getArguments().getString("MOBILE_NO");
		String NAME = getArguments().getString("NAME");
		_ParcelID= getArguments().getString("ParcelID");
		ref_no.setText(referenceNo);
		a_name.setText(NAME);
		eid.setText(EDI);
		mobile_no.setText(MOBILE_NO);
		pid.setText(_ParcelID);
		conectionAvailableCode="";
		checkInternet();
		if (conectionAvailableCode == "200") {
			MainActivity.hashMapValue.clear();
		MainActivity.hashMapValue.put("iskanrequestno",referenceNo);
		MainActivity.hashMapValue.put("parcelid",_ParcelID);
		MainActivity.hashMapValue.put("mapPngSize",_screenSize);
		MainActivity.hashMapValue.put("remarks", MainActivity.remarks);
		MainActivity.hashMapValue.put("username",MainActivity.userName);
		MainActivity.hashMapValue.put("token", MainActivity.time_out_token);
			getParcelResult("http://tempuri.org/IMRHE_MYID/GeneratePdfForDeviceMYID","GeneratePdfForDeviceMYID");
			bln_ORIENTATION=false;
		}else {
			internetNotAvailableErrorDialog();
		}
	}

	/**
	 * Non-cancelable dialog whose only button calls getImage again with the stored _screenSize, so
	 * it repeats until the check passes.
	 */
	private void internetNotAvailableErrorDialog(){
		final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog);
		alert.setMessage(getResources().getString(R.string.checkInternetConnection)).setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.agree), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						getImage(_screenSize);
					}
				});
		//Creating dialog box

		final AlertDialog alertDialog = alert.create();
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.show();
		// Fixing the message font size and allignment

		final TextView textView = alertDialog.findViewById(android.R.id.message);
		textView.setTypeface(fontRegular);
		final ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
		layoutParams.width = 800;
		textView.setLayoutParams(layoutParams);
		textView.setTextSize(12);
	}

	/**
	 * Screen size classes LARGE and XLARGE count as tablets; SMALL, NORMAL and UNDEFINED do not.
	 */
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Online means both an active connected network and an HTTP 200 answer from the reachability
	 * request, made on the caller's thread. On any other outcome the code stays as the caller left
	 * it and a toast is shown unless a configuration change is pending; the keyboard is hidden in
	 * every case.
	 */
	public String checkInternet() {
	NetworkInfo networkInfo = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			// reachability check against a public host
			try {
				HttpURLConnection urlServer = (HttpURLConnection) (new URL("https://www.google.com").openConnection());
				urlServer.setRequestProperty("User-Agent", "test");
				urlServer.setRequestProperty("Connection", "close");
				urlServer.connect();
				if (urlServer.getResponseCode() == HttpURLConnection.HTTP_OK) {
					conectionAvailableCode="200";
					MainActivity.hideKeyboard(getActivity());
				} else {
					if(!bln_ORIENTATION){
						toastMsg(MainActivity.noInternetMessage);
					}
					MainActivity.hideKeyboard(getActivity());
				}
			} catch (IOException e) {
				if(!bln_ORIENTATION){
					toastMsg(MainActivity.noInternetMessage);
				}
				MainActivity.hideKeyboard(getActivity());
			}
		} else {
			if(!bln_ORIENTATION){
				toastMsg(MainActivity.noInternetMessage);
			}
			MainActivity.hideKeyboard(getActivity());
		}
		return conectionAvailableCode;
	}

	/**
	 * Stored in MainActivity so other screens and the failure paths here can cancel it. Each tick
	 * marks that the reservation screen has a running counter, turns the text red below alert_time
	 * and disables confirm in the last two seconds. Exceptions inside a tick, such as getResources
	 * on a detached fragment, are caught so the timer keeps running.
	 */
	private void startTimer(int startTime,int alert_time) {
		MainActivity.countDownTimerForReservationScreen = new CountDownTimer(startTime, 1000) {

			public void onTick(long millisUntilFinished) {
				try {
				MainActivity.blncounterFormReservationScreenToMap = true;
				if(millisUntilFinished < alert_time ){
					textViewTimer.setTextColor(getResources().getColor(R.color.red));
				}else{
					textViewTimer.setTextColor(Color.BLACK);
				}
				// Minutes are taken modulo the hour. For example, 125000 ms gives 2 minutes and
				// 125 - 120 = 5 seconds, shown as "02:05".
				String time = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
				textViewTimer.setText(getResources().getString(R.string.timer_text)+":"+time);
					if(millisUntilFinished < 2000){
						confirmParcel.setEnabled(false);
					}
				}catch (Exception e){
					e.printStackTrace();
				}


			}

			public void onFinish() {
				// When the time runs out, the reservation screen is torn down through
				// ReloadParcels.
				new ReloadParcels().execute();

			}

		}.start();
	}

	/**
	 * Does no background work beyond setting the block-parcels flag and always returns "success";
	 * the removal of the screen happens in onPostExecute on the main thread.
	 */
	public class ReloadParcels extends AsyncTask<String, String, String> {

		protected void onPreExecute() {
		}

		protected String doInBackground(String... params) {
			MainActivity.blnTimerCallForBlockParcels = true;
			return "success";
		}

		protected void onPostExecute(String status) {
			try {
				// A null fragment manager means this fragment is already detached, and then
				// nothing is removed.
				if (getFragmentManager() != null && status.equals("success")) {
					MainActivity.blncounterFormReservationScreenToMap = false;
					for (int i = 0; i < getFragmentManager().getBackStackEntryCount(); ++i) {
						if (getFragmentManager().findFragmentByTag("parcel") != null) {
							getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("parcel")).commit();
						}
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stops both timers and shows a non-cancelable message. Agreeing removes every tagged screen,
	 * including the GIS map, then starts MainActivity and finishes the current activity, so the
	 * user starts again from the first screen.
	 */
	public void alertDialogForTokenExpire(String msg) {
		MainActivity.blnInternetNotAvailableUnblockParcel = false;

		if(MainActivity.countDownTimerForMap != null){
			MainActivity.countDownTimerForMap.cancel();
		}
		if(MainActivity.countDownTimerForReservationScreen != null){
			MainActivity.countDownTimerForReservationScreen.cancel();
		}
		final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog);
		alert.setMessage(msg).setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.agree), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.dismiss();
						for (int i = 0; i < getFragmentManager().getBackStackEntryCount(); ++i) {
							if(getFragmentManager().findFragmentByTag("parcel")!=null){
								getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("parcel")).commit();
							}
							if(getFragmentManager().findFragmentByTag("condition")!=null){
								getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("condition")).commit();
							}  if(getFragmentManager().findFragmentByTag("userdetails")!=null){
								getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("userdetails")).commit();
							}  if(getFragmentManager().findFragmentByTag("home")!=null){
								getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("home")).commit();
							}
							if(getFragmentManager().findFragmentByTag("gisutil")!=null){
								getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("gisutil")).commit();
							}
						}
						Intent intent = new  Intent(getActivity(), MainActivity.class);
						startActivity(intent);
						getActivity().finish();
					}
				});
		//Creating dialog box

		final AlertDialog alertDialog = alert.create();
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.show();
		// Fixing the message font size and allignment

		final TextView textView = alertDialog.findViewById(android.R.id.message);
		textView.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
		textView.setTypeface(MainActivity.fontRegular);
		final ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
		layoutParams.width = 800;
		textView.setLayoutParams(layoutParams);
		textView.setTextSize(10);
	}
}
