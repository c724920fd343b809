/*
 * Shows a list of shops fetched by POST from one of three server endpoints, chosen by the tokoType
 * argument, and lets the user narrow it by visit status, by a date range (call-plan list only) and
 * by one typed parameter. First display, swipe, date pick and filter submit all use the same
 * tokoType switch to call loadTokoList, loadAllRouteList or loadGpRouteList. Each of those clears
 * the shared tokoList, sends the current filter fields and rebuilds the adapter from the response.
 * handleTokoSelect, which gets one row's fields, and the scan path through onActivityResult and
 * submitScanCallPlan both end either in an out-of-route confirmation that starts a reason activity
 * or in a questions request whose answer replaces this screen with QuestionFragment. The filter
 * fields, scanData and statusKunjungan are instance state: listeners write them and later requests
 * read them, so a value set by one tap goes out with whichever load runs next.
 */
package app.sales.transaction;

import com.leavjenn.smoothdaterangepicker.date.SmoothDateRangePickerFragment;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.leavjenn.smoothdaterangepicker.date.SmoothDateRangePickerFragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import app.util2.MerchantHelper;
import app.sales.Toko;
import app.sales.TokoAdapter;

import lpi.myboss.OprCb.DialogPertanyaan;
import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the views bound in onCreateView and the filter state the load methods read. Every request
 * it sends goes through the one lazily created Volley queue.
 */
public class StoreVisitFragment extends Fragment {
	/**
	 * Argument key under which the caller passes the list type, read into tokoType by
	 * onCreateView. The code reacts to "CALLPLAN", "ALL_RUTE" and "GP_RUTE"; any other string
	 * falls through to the call-plan endpoint.
	 */
	public static String TOKO_DATA_KEY = "key_data_toko";
	RecyclerView tokoRecycler;
	TextView infoText;
	EditText dateInput;
	RadioButton allRadio;
	RadioButton processRadio;RadioButton doneRadio;
	/**
	 * A single list instance that each load clears and refills, and that each new TokoAdapter is
	 * built over.
	 */
	List<Toko> tokoList = new ArrayList<Toko>();
	TokoAdapter tokoAdapter = null;
	/**
	 * Starts as the "Pilih Tanggal" placeholder, the same text loadTokoList treats as no range
	 * chosen. setDefaultDateRange and the date picker replace it with "dd/MM/yyyy - dd/MM/yyyy".
	 */
	String dateRange = "Pilih Tanggal";
	/**
	 * Selects the endpoint and which filter widgets show. It stays "CALLPLAN" when the arguments
	 * can't be read.
	 */
	String tokoType = "CALLPLAN";
	View rootView;
	SwipeRefreshLayout swipeRefresh;
	/**
	 * Set from the last row of a questions response and handed to QuestionFragment. Each such
	 * response resets it to null first.
	 */
	String statusKunjungan;
	/**
	 * One of "SEMUA", "PROSES" or "SELESAI", set by the radio buttons and sent as Status by all
	 * three list requests.
	 */
	String filterStatus;
	CardView filterCard;
	RadioGroup filterGroup;
	Spinner paramSpinner;
	EditText paramInput;
	Button submitButton;
	TextView statusView;
	/**
	 * At most one of these three holds text at a time. applyFilter fills the one that matches the
	 * spinner choice and blanks the others, and a swipe refresh blanks all three.
	 */
	String filterCustNo = "";
	String filterNoHp = "";
	String filterNamaToko = "";
	/**
	 * yyyy-MM-dd copies of the two ends of the date field, written by loadTokoList. They keep
	 * their previous values when parsing fails.
	 */
	String startDate;
	String endDate;
	MerchantHelper dialogHelper;
	/**
	 * Request code that onActivityResult must see before it treats the returned data as a scan.
	 */
	int scanRequestCode = 1021;
	/**
	 * Decoded scan text stored by onActivityResult and sent by submitScanCallPlan. It is then
	 * passed on as DataScan to the questions request and as data_scan to the reason screen.
	 */
	String scanData;
	private RequestQueue requestQueue;

	/**
	 * Builds the queue on first use from the application context, so it holds no reference to the
	 * activity. After onDestroy nulls it, the next call builds a new one.
	 */
	private RequestQueue getRequestQueue(){
		if (requestQueue == null){
			requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
		}
		return requestQueue;
	}

	/**
	 * Stops the queue so queued requests are no longer dispatched once the fragment is destroyed.
	 * Nulling it stops getRequestQueue from handing out the stopped queue.
	 */
	@Override
	public void onDestroy() {
		if (requestQueue != null) {
			requestQueue.stop();
			requestQueue = null;
		}
		super.onDestroy();
	}

	/**
	 * Reloads only while tokoRecycler is still null. Once onCreateView has bound it, resuming
	 * leaves the list as it is, and the first load comes from setDefaultDateRange instead. Any
	 * exception from the load is swallowed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (tokoRecycler==null){
			try {
				if (dateRange!=null){
					
					if (tokoType.equals("CALLPLAN")){
							loadTokoList();
						}else if(tokoType.equals("ALL_RUTE")){
							loadAllRouteList();
						}else if(tokoType.equals("GP_RUTE")){
							loadGpRouteList();
						}else{
							loadTokoList();
						}

				}

			}catch(Exception e){
				
			}
		}
	}

	/**
	 * Set in onAttach and used to build URLs, read merchant data and create layout managers,
	 * including inside response callbacks.
	 */
	private Context context;
	/**
	 * Captured in onCreateView. The question-list callbacks use it for preferences and fragment
	 * transactions instead of calling getActivity when the response arrives.
	 */
	private FragmentActivity hostActivity;
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context=context;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.oprcb_sales_misi_list_toko_fragment, container, false);
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Kunjungan");
		hostActivity = getActivity();
		dialogHelper = new MerchantHelper(getActivity());
		// The back-stack depth is only logged.
		int stack_count = hostActivity.getSupportFragmentManager().getBackStackEntryCount();
		Log.d("ADD_PRESS", stack_count +" OprMisiSalesListTokoFragment" );
		// With no arguments the call throws and the catch only prints it, so tokoType stays
		// "CALLPLAN" and the title stays "Kunjungan".
		try {
			tokoType = getArguments().getString(TOKO_DATA_KEY);	
			
			 // ALL_RUTE and GP_RUTE get their own titles; CALLPLAN and any other value use "Daftar
			 // Kunjungan".
			 if(tokoType.equals("ALL_RUTE")){
					((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Daftar Kunjungan Semua Rute");
			 }else if (tokoType.equals("GP_RUTE")){
					((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Daftar Toko Di Solrilin");
			 }else{
					((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Daftar Kunjungan");
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		tokoRecycler = (RecyclerView)rootView.findViewById(R.id.toko_recycler);
		infoText = (TextView)rootView.findViewById(R.id.tv_info);
		
		filterCard = (CardView)rootView.findViewById(R.id.view_filter);
		dateInput = (EditText)rootView.findViewById(R.id.editTextTanggal);
		allRadio = (RadioButton)rootView.findViewById(R.id.cbSemua);
		processRadio = (RadioButton)rootView.findViewById(R.id.cbProses);
		doneRadio = (RadioButton)rootView.findViewById(R.id.cbSelesai);
		
		paramSpinner = (Spinner)rootView.findViewById(R.id.spinner_params);
		paramInput = (EditText)rootView.findViewById(R.id.editTextParams);
		submitButton = (Button)rootView.findViewById(R.id.btn_submit_params);
		statusView = (TextView)rootView.findViewById(R.id.view_status);
		filterGroup = (RadioGroup)rootView.findViewById(R.id.radioGroup1);
		// Every branch shows the filter card. GP_RUTE also hides the status label and the radio
		// group, so its requests keep sending filterStatus as "SEMUA".
		try {
			if (tokoType.equals("CALLPLAN")){
				filterCard.setVisibility(View.VISIBLE);
			}else if(tokoType.equals("ALL_RUTE")){
				filterCard.setVisibility(View.VISIBLE);
			}else if(tokoType.equals("GP_RUTE")){
				filterCard.setVisibility(View.VISIBLE);
				statusView.setVisibility(View.GONE);
				filterGroup.setVisibility(View.GONE);
			}else{
				filterCard.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			Log.d("EXP", "E" );
		}
		
		// Checks "Semua" and sets the matching filterStatus, so the first load sends a value that
		// agrees with the radio group.
		allRadio.setChecked(true);
		filterStatus = "SEMUA";
		// The three radio listeners only record the choice. Nothing reloads until a swipe, a date
		// pick or the submit button.
		allRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.d("FILTER", "SEMUA");
				filterStatus = "SEMUA";
			}
		});
		
		processRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.d("FILTER", "PROSES");
				filterStatus = "PROSES";
			}
		});
		
		doneRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.d("FILTER", "SELESAI");
				filterStatus = "SELESAI";
			}
		});
		
		// Tapping the date field opens the range picker, and confirming a range reloads the list
		// at once.
		dateInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.d("FILTER", "editTextTanggal");
				showDatePicker();
			}
		});
		
		// Copies the spinner choice and the typed text into the filter fields, then reloads.
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				applyFilter();	
			}
		});
		
		// Changing the parameter type clears the typed text and sets the hint to the choice. The
		// filter fields stay unchanged until submit, and unknown items fall back to the "Pilih
		// Parameter" hint.
		paramSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				String selectedItem = paramSpinner.getSelectedItem().toString();
				if(selectedItem.equals("Pilih Parameter")){
					paramInput.setText(null);
					paramInput.setHint("Pilih Parameter");
				}else if(selectedItem.equals("MID Toko")){
					paramInput.setText(null);
					paramInput.setHint("MID Toko");
				}else if(selectedItem.equals("No Hp Toko")){
					paramInput.setText(null);
					paramInput.setHint("No Hp Toko");
				}else if(selectedItem.equals("Nama Toko")){
					paramInput.setText(null);
					paramInput.setHint("Nama Toko");
				}else{
					paramInput.setText(null);
					paramInput.setHint("Pilih Parameter");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		// Bound before setDefaultDateRange so the first load it starts can show the refresh
		// spinner.
		swipeRefresh = (SwipeRefreshLayout)rootView.findViewById(R.id.sw_refresh);
		
		// Fills the date field with the current Monday-to-Sunday week and starts the first load,
		// whatever tokoType is.
		setDefaultDateRange();
		
		// A swipe drops the text filters but keeps filterStatus and the date range, then reloads
		// through the usual switch. The spinner and typed text are left as they are, so the screen
		// can still show a parameter that is no longer sent.
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {

				filterCustNo = "";
				filterNoHp = "";
				filterNamaToko = "";

				if (tokoType.equals("CALLPLAN")){
					loadTokoList();
				}else if(tokoType.equals("ALL_RUTE")){
					loadAllRouteList();
				}else if(tokoType.equals("GP_RUTE")){
					loadGpRouteList();
				}else{
					loadTokoList();
				}
			}
		});
		return rootView;
	}
	
	/**
	 * Builds the week range from two separate Calendar instances and writes it into both dateRange
	 * and the date field, then starts the load for tokoType. loadTokoList later reads the range
	 * back from the field text, not from dateRange.
	 */
	private void setDefaultDateRange(){
		new SimpleDateFormat("dd/MM/yyyy").format(new Date());

		// Monday of the current week; on a Sunday the Monday six days earlier
		Calendar mCalendar = Calendar.getInstance();
	    int week = mCalendar.get(Calendar.DAY_OF_WEEK);

	    if (week==Calendar.MONDAY){}else{
	    	// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so this offset works out to 2 -
	    	// week and steps back to Monday. Wednesday (4) gives -2, Saturday (7) gives -5, and
	    	// Sunday (1) steps back 6 days instead.
	    	mCalendar.add(Calendar.DAY_OF_MONTH, week == Calendar.SUNDAY ? -6 : 7 - week + 2 - 7);
	    }
	    
	    Date monday = mCalendar.getTime();

		// The same dd/MM/yyyy pattern the picker produces and loadTokoList parses, so a default
		// range and a picked range are handled alike.
		DateFormat formatCurrent = new SimpleDateFormat("dd/MM/yyyy");
	    String formattedMonday = null;
	    try {
	    	formattedMonday = formatCurrent.format(monday);
	    	System.out.println( formattedMonday);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	    
	    // Sunday that ends the current week
	    Calendar mCalendar1 = Calendar.getInstance();
	    int week1 = mCalendar1.get(Calendar.DAY_OF_WEEK);

	    if (week1==Calendar.SUNDAY){}else{
	    	// This offset works out to 8 - week1 and steps forward to Sunday. Monday (2) gives +6,
	    	// Wednesday (4) gives +4, Saturday (7) gives +1. On a Sunday the start is the Monday
	    	// six days back and the end is today.
	    	mCalendar1.add(Calendar.DAY_OF_MONTH, 7 - week1 + 1);
	    }
	    
	    Date sunday = mCalendar1.getTime();
	    
	    DateFormat formatCurrent1 = new SimpleDateFormat("dd/MM/yyyy");
	    String formattedSunday = null;
	    try {
	    	formattedSunday = formatCurrent1.format(sunday);
	    	System.out.println( formattedSunday);
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
	    // The " - " separator is what loadTokoList's tokenizer splits on.
	    dateRange = formattedMonday + " - " + formattedSunday;
		dateInput.setText(dateRange);
		Log.d("GETDATA", "Get Tanggal " + dateRange);

		// dateRange was just built from two formatted dates, so here it differs from the
		// placeholder and the load branch runs.
		if (dateRange.equals("Pilih Tanggal")){
			Log.d("GETDATA", "Pilih Tanggal");
		}else{
			if(tokoType.equals("CALLPLAN")){
				loadTokoList();
			}else if(tokoType.equals("ALL_RUTE")){
				loadAllRouteList();
			}else if(tokoType.equals("GP_RUTE")){
				loadGpRouteList();
			}else{
				loadTokoList();
			}
		}

	}

	/**
	 * Opens a range picker whose callback rebuilds dateRange in the same dd/MM/yyyy form and
	 * reloads through the tokoType switch. Picking a range therefore also reloads the route lists,
	 * though their requests carry no dates.
	 */
	private void showDatePicker(){
		SmoothDateRangePickerFragment dpd_a =SmoothDateRangePickerFragment.newInstance(new SmoothDateRangePickerFragment.OnDateRangeSetListener() {
			@Override
			public void onDateRangeSet(SmoothDateRangePickerFragment view, int startYear, int monthOfStartYear, int dayOfMonthStart, int endYear, int monthOfEndYear, int dayOfMonthEnd) {
				// Month values are shifted by one, and each day and month is padded to two digits:
				// day 5 with month value 0 gives "05/01".
				String shari = dayOfMonthStart < 10 ? "0"+dayOfMonthStart :  dayOfMonthStart+"";
				String sstart1 =(monthOfStartYear + 1) < 10 ? "0"+(monthOfStartYear + 1) : (monthOfStartYear + 1)+"";
				String shariend = dayOfMonthEnd < 10 ? "0"+dayOfMonthEnd :  dayOfMonthEnd+"";
				String sendd1 =(monthOfEndYear + 1) < 10 ? "0"+(monthOfEndYear + 1) : (monthOfEndYear + 1)+"";

				dateRange = shari +"/"+sstart1+"/"+startYear+" - "+shariend+"/"+sendd1+"/"+endYear;
				dateInput.setText(dateRange);

				if(tokoType.equals("CALLPLAN")){
					loadTokoList();
				}else if(tokoType.equals("ALL_RUTE")){
					loadAllRouteList();
				}else if(tokoType.equals("GP_RUTE")){
					loadGpRouteList();
				}else{
					loadTokoList();
				}

			}
		});
		// Shown through the activity's framework FragmentManager, not getSupportFragmentManager.
		dpd_a.show(getActivity().getFragmentManager(), "Pilih Tanggal");
	}

	/**
	 * Loads the call-plan list. If the field still shows the placeholder it only shows a prompt.
	 * Otherwise it converts the field's two dates to yyyy-MM-dd, clears the current rows and posts
	 * the range with filterStatus and the three text filters; the response handler rebuilds the
	 * adapter from the rows returned.
	 */
	private void loadTokoList(){
		Log.d("GETDATA", "getDataMisi "+dateInput.getText().toString());
		
		// Reads the field text, not dateRange. Both places that write dateRange also write the
		// field with the same string.
		if(dateInput.getText().toString().equals("Pilih Tanggal")){
			infoText.setVisibility(View.VISIBLE);
			tokoRecycler.setVisibility(View.GONE);
			infoText.setText("Silahkan Pilih Tanggal");
		}else{
			String builUrl = MerchantHelper.baseUrlAws + "/api/v1/opr/cb/kunjungan/daftar/toko";
			String url = MerchantHelper.replaceBaseUrl(context, builUrl);

			// StringTokenizer treats each character of " - " as a separate delimiter. So
			// "dd/MM/yyyy - dd/MM/yyyy" splits into two tokens at the spaces and the hyphen, with
			// the slashes kept inside each date. A hyphen inside a date would split it further.
			final StringTokenizer sTokenizer = new StringTokenizer(dateInput.getText().toString(), " - ");
			String firstTabPeriod = sTokenizer.nextToken();
			String secondTabPeriod = sTokenizer.nextToken();
			// Reorders day/month/year to year-month-day for the server: day 05, month 01 and year
			// Y come out as Y-01-05.
			DateFormat formatCurrent = new SimpleDateFormat("dd/MM/yyyy");
			DateFormat formatTarget = new SimpleDateFormat("yyyy-MM-dd");
			// A parse failure is swallowed and the request is still sent. startDate and endDate
			// then keep their earlier values, or stay null on the first load.
			try {
				Date date1 = formatCurrent.parse(firstTabPeriod);
				Date date2 = formatCurrent.parse(secondTabPeriod);

				startDate = formatTarget.format(date1);
				endDate = formatTarget.format(date2);

			} catch (ParseException e) {
			}

			// Clears the rows before the request so old entries vanish while it loads. The
			// response appends to this same list.
			if(tokoRecycler!=null){
				tokoList.clear();
				if (tokoAdapter!=null) tokoAdapter.notifyDataSetChanged();
			}
			// Any exception from the spinner call is swallowed so the request is still built and
			// sent.
			try {
				swipeRefresh.setRefreshing(true);
			} catch (Exception e) {}

			// TanggalAwal and TanggalAkhir are the range parsed from the field above, in yyyy-MM-dd.
			RequestQueue queue = getRequestQueue();
			// CustNo is the merchant data stored under "idm". The filter keys carry the optional
			// typed parameter, as empty strings when unused.
			Map<String, String> jsonParams = new HashMap<>();
			jsonParams.put("CustNo", MerchantHelper.getMerchantData(context, "idm"));
			jsonParams.put("TanggalAwal", startDate);
			jsonParams.put("TanggalAkhir", endDate);
			jsonParams.put("Status", filterStatus);

			jsonParams.put("filterCustNo", filterCustNo);
			jsonParams.put("filterNoHp", filterNoHp);
			jsonParams.put("filterNamaToko", filterNamaToko);

			Request<JSONObject> strReq = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(jsonParams),
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							// The spinner stops first, whatever parsing then does.
							try {
								swipeRefresh.setRefreshing(false);
							} catch (Exception e) {}

							try {
								// "status" picks the branch: "OK" shows the list, "ERR" shows the
								// server message, and anything else reveals the info text as it
								// was. A missing status or message throws a JSONException that is
								// only printed, leaving the spinner stopped and the views
								// unchanged.
								String s_status = response.getString("status");
								if (s_status.equals("OK")){
									infoText.setVisibility(View.GONE);
									tokoRecycler.setVisibility(View.VISIBLE);
									JSONArray  dataArray = response.getJSONArray("message");
									int object_message =dataArray.length();
									// An empty result keeps the recycler visible over the already
									// cleared list, with no new adapter, so the screen shows no
									// rows and no message.
									if (object_message==0) {
										if(tokoRecycler!=null){
											tokoList.clear();
										}
									}else {
										// Each row has its own try, so a row missing a required
										// key is skipped and the remaining rows still load.
										for (int i=0; i<dataArray.length(); i++){
											try {
												JSONObject msg = dataArray.getJSONObject(i);
												String no_doc=msg.getString("no_doc");
												String cust_no=msg.getString("cust_no");
												String nomor_hp=msg.getString("nomor_hp");
												String nama_toko=msg.getString("nama_toko");
												String nama_pemilik=msg.getString("nama_pemilik");
												String alamat_toko=msg.getString("alamat_toko");
												String foto_profile=msg.getString("foto_profile");
												String latitude=msg.getString("latitude");
												String longitude=msg.getString("longitude");
												String status=msg.getString("status");
												String waktu=msg.getString("waktu");
												String kategori=msg.getString("kategori");
												String nama_kategori=msg.getString("nama_kategori");
												String tipe_kategori=msg.getString("tipe_kategori");
												// These five keys are optional and default to "0"
												// when absent, unlike the fields above, which are
												// required.
												String s_status_trx_go = "0";
												try {
													s_status_trx_go = msg.getString("status_trx_go");
												} catch (Exception e) {}
												Log.d("STTRX", "s_status_trx_go "+s_status_trx_go);
												String s_status_trx_ppob = "0";
												try {
													s_status_trx_ppob = msg.getString("status_trx_ppob");
												} catch (Exception e) {}
												Log.d("STTRX", "s_status_trx_ppob "+s_status_trx_ppob);
												String s_total_tagihan = "0";
												try {
													s_total_tagihan = msg.getString("total_tagihan");
												} catch (Exception e) {}

												String s_status_trx_go_lama = "0";
												try {
													s_status_trx_go_lama = msg.getString("status_trx_go_lama");
												} catch (Exception e) {}
												Log.d("STTRX", "s_status_trx_go_lama "+s_status_trx_go_lama);
												String s_status_trx_ppob_lama = "0";
												try {
													s_status_trx_ppob_lama = msg.getString("status_trx_ppob_lama");
												} catch (Exception e) {}
												Log.d("STTRX", "s_status_trx_ppob_lama "+s_status_trx_ppob_lama);
												// The Toko setter names don't match the JSON keys;
												// the trailing comments give the key stored through
												// each one. Whatever reads Toko has to follow the
												// same pairing.
												Toko toko = new Toko();
												toko.setId(no_doc);//no_doc
												toko.setDetail(cust_no);//cust_no
												toko.setCode(nomor_hp);//nomor_hp
												toko.setNominal(nama_toko);//nama_toko
												toko.setProductCode(nama_pemilik);//nama_pemilik
												toko.setAmount(alamat_toko);//alamat_toko
												toko.setProductName(foto_profile);//foto_profile
												toko.setNote(latitude);//latitude
												toko.setTimestamp(longitude);//longitude
												toko.setStatus(status);//status
												toko.setTotal(waktu);//waktu

												toko.setKategoriCode(kategori);//kategori
												toko.setKategoriName(nama_kategori);//nama_kategori
												toko.setTipeKategori(tipe_kategori);//tipe_kategori

												toko.setStatusTrxGo(s_status_trx_go);
												toko.setStatusTrxPpob(s_status_trx_ppob);
												toko.setTotalTagihan(s_total_tagihan);
												// The two "_lama" statuses go into the waktu and
												// extra slots, while the JSON waktu key was stored
												// through setTotal.
												toko.setWaktu(s_status_trx_go_lama);
												toko.setExtra(s_status_trx_ppob_lama);
												tokoList.add(toko);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
										Log.d("MISIKUNJUNGAN" ,"load data selesai");
										// A new layout manager and a new adapter over tokoList are
										// installed on every non-empty response.
										tokoRecycler.setLayoutManager(new LinearLayoutManager(context));
										tokoAdapter = new TokoAdapter(StoreVisitFragment.this, tokoList);
										tokoRecycler.setAdapter(tokoAdapter);
									}


								}else if(s_status.equals("ERR")){
									// On "ERR" the server's "message" replaces the info text. If
									// that key is missing, the views are still switched but the
									// old text stays.
									try {
										infoText.setVisibility(View.VISIBLE);
										tokoRecycler.setVisibility(View.GONE);
										String message=response.getString("message");
										infoText.setText(message);
									} catch (Exception e) {}
									Log.d("LISTTOKO", "DATA KOSONG");
								}else{
									// Any other status reveals infoText with whatever text it last
									// held.
									infoText.setVisibility(View.VISIBLE);
									tokoRecycler.setVisibility(View.GONE);
									Log.d("LISTTOKO", "DATA KOSONG");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
				// Together the conditions match only a NoConnectionError with no network response.
				// Timeouts and HTTP errors only stop the spinner and log, leaving the cleared list
				// on screen.
				@Override
				public void onErrorResponse(VolleyError error) {
					try {
						swipeRefresh.setRefreshing(false);
					} catch (Exception e) {}
					Log.d("error nih ", error.toString());
					if (error.networkResponse == null && !error.getClass().equals(TimeoutError.class)
							&& error.getClass().equals(NoConnectionError.class)) {
						infoText.setVisibility(View.VISIBLE);
						tokoRecycler.setVisibility(View.GONE);
						infoText.setText("Cek Koneksi Anda");
					}
				}
			}) {
				// Adds no headers beyond Volley's defaults.
				@Override
				public Map<String, String> getHeaders() {
					HashMap<String, String> headers = new HashMap<String, String>();
					return headers;
				}
			};

			// Responses are neither stored in nor served from Volley's cache, so each reload goes
			// to the server.
			strReq.setShouldCache(false);
			queue.add(strReq);
		}
		
	}

	/**
	 * Same flow as loadTokoList against the /all endpoint, without the placeholder check or the
	 * date fields. The range shown in the date field has no effect on this list, and the response
	 * handling matches loadTokoList.
	 */
	private void loadAllRouteList(){
		try {
			swipeRefresh.setRefreshing(true);
		} catch (Exception e) {}

		String builUrl = MerchantHelper.baseUrlAws + "/api/v1/opr/cb/kunjungan/daftar/toko/all";
		String url = MerchantHelper.replaceBaseUrl(context, builUrl);

		if(tokoRecycler!=null){
			tokoList.clear();
			if (tokoAdapter!=null) tokoAdapter.notifyDataSetChanged();
		}
		RequestQueue queue = getRequestQueue();
		// The body has no TanggalAwal or TanggalAkhir; only CustNo, Status and the three text
		// filters are sent.
		Map<String, String> jsonParams = new HashMap<>();
		jsonParams.put("CustNo", MerchantHelper.getMerchantData(context, "idm"));
		jsonParams.put("Status", filterStatus);

		jsonParams.put("filterCustNo", filterCustNo);
		jsonParams.put("filterNoHp", filterNoHp);
		jsonParams.put("filterNamaToko", filterNamaToko);

		Request<JSONObject> strReq = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(jsonParams),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							swipeRefresh.setRefreshing(false);
						} catch (Exception e) {}

						try {
							String s_status = response.getString("status");
							if (s_status.equals("OK")){
								infoText.setVisibility(View.GONE);
								tokoRecycler.setVisibility(View.VISIBLE);
								JSONArray  dataArray = response.getJSONArray("message");
								int object_message =dataArray.length();
								// Empty arrays and rows missing a required key are handled as in
								// loadTokoList.
								if (object_message==0) {
									if(tokoRecycler!=null){
										tokoList.clear();
									}
								}else {
									for (int i=0; i<dataArray.length(); i++){
										try {
											JSONObject msg = dataArray.getJSONObject(i);
											String no_doc=msg.getString("no_doc");
											String cust_no=msg.getString("cust_no");
											String nomor_hp=msg.getString("nomor_hp");
											String nama_toko=msg.getString("nama_toko");
											String nama_pemilik=msg.getString("nama_pemilik");
											String alamat_toko=msg.getString("alamat_toko");
											String foto_profile=msg.getString("foto_profile");
											String latitude=msg.getString("latitude");
											String longitude=msg.getString("longitude");
											String status=msg.getString("status");
											String waktu=msg.getString("waktu");
											String kategori=msg.getString("kategori");
											String nama_kategori=msg.getString("nama_kategori");
											String tipe_kategori=msg.getString("tipe_kategori");
											String s_status_trx_go = "0";
											try {
												s_status_trx_go = msg.getString("status_trx_go");
											} catch (Exception e) {}
											Log.d("STTRX", "s_status_trx_go "+s_status_trx_go);
											String s_status_trx_ppob = "0";
											try {
												s_status_trx_ppob = msg.getString("status_trx_ppob");
											} catch (Exception e) {}
											Log.d("STTRX", "s_status_trx_ppob "+s_status_trx_ppob);
											String s_total_tagihan = "0";
											try {
												s_total_tagihan = msg.getString("total_tagihan");
											} catch (Exception e) {}

											String s_status_trx_go_lama = "0";
											try {
												s_status_trx_go_lama = msg.getString("status_trx_go_lama");
											} catch (Exception e) {}
											Log.d("STTRX", "s_status_trx_go_lama "+s_status_trx_go_lama);
											String s_status_trx_ppob_lama = "0";
											try {
												s_status_trx_ppob_lama = msg.getString("status_trx_ppob_lama");
											} catch (Exception e) {}
											Log.d("STTRX", "s_status_trx_ppob_lama "+s_status_trx_ppob_lama);
											Toko toko = new Toko();
											toko.setId(no_doc);//no_doc
											toko.setDetail(cust_no);//cust_no
											toko.setCode(nomor_hp);//nomor_hp
											toko.setNominal(nama_toko);//nama_toko
											toko.setProductCode(nama_pemilik);//nama_pemilik
											toko.setAmount(alamat_toko);//alamat_toko
											toko.setProductName(foto_profile);//foto_profile
											toko.setNote(latitude);//latitude
											toko.setTimestamp(longitude);//longitude
											toko.setStatus(status);//status
											toko.setTotal(waktu);//waktu

											toko.setKategoriCode(kategori);//kategori
											toko.setKategoriName(nama_kategori);//nama_kategori
											toko.setTipeKategori(tipe_kategori);//tipe_kategori

											toko.setStatusTrxGo(s_status_trx_go);
											toko.setStatusTrxPpob(s_status_trx_ppob);
											toko.setTotalTagihan(s_total_tagihan);
											toko.setWaktu(s_status_trx_go_lama);
											toko.setExtra(s_status_trx_ppob_lama);
											tokoList.add(toko);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									Log.d("MISIKUNJUNGAN" ,"load data selesai");
									tokoRecycler.setLayoutManager(new LinearLayoutManager(context));
									tokoAdapter = new TokoAdapter(StoreVisitFragment.this, tokoList);
									tokoRecycler.setAdapter(tokoAdapter);
								}


							}else if(s_status.equals("ERR")){
								try {
									infoText.setVisibility(View.VISIBLE);
									tokoRecycler.setVisibility(View.GONE);
									String message=response.getString("message");
									infoText.setText(message);
								} catch (Exception e) {}
								Log.d("LISTTOKO", "DATA KOSONG");
							}else{
								infoText.setVisibility(View.VISIBLE);
								tokoRecycler.setVisibility(View.GONE);
								Log.d("LISTTOKO", "DATA KOSONG");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				try {
					swipeRefresh.setRefreshing(false);
				} catch (Exception e) {}
				Log.d("error nih ", error.toString());
				if (error.networkResponse == null && !error.getClass().equals(TimeoutError.class)
						&& error.getClass().equals(NoConnectionError.class)) {
					infoText.setVisibility(View.VISIBLE);
					tokoRecycler.setVisibility(View.GONE);
					infoText.setText("Cek Koneksi Anda");
				}
			}
		}) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				return headers;
			}
		};

		strReq.setShouldCache(false);
		queue.add(strReq);
	}

	/**
	 * GP_RUTE variant that posts to the /gp endpoint. onCreateView hides the status radios for
	 * this type, so Status stays at the "SEMUA" set there.
	 */
	private void loadGpRouteList(){
		try {
			swipeRefresh.setRefreshing(true);
		} catch (Exception e) {}

		String builUrl = MerchantHelper.baseUrlAws + "/api/v1/opr/cb/kunjungan/daftar/toko/gp";
		String url = MerchantHelper.replaceBaseUrl(context, builUrl);

		if(tokoRecycler!=null){
			tokoList.clear();
			if (tokoAdapter!=null) tokoAdapter.notifyDataSetChanged();
		}
		RequestQueue queue = getRequestQueue();
		Map<String, String> jsonParams = new HashMap<>();
		// Same body keys as loadAllRouteList; only the URL differs.
		jsonParams.put("CustNo", MerchantHelper.getMerchantData(context, "idm"));
		jsonParams.put("Status", filterStatus);

		jsonParams.put("filterCustNo", filterCustNo);
		jsonParams.put("filterNoHp", filterNoHp);
		jsonParams.put("filterNamaToko", filterNamaToko);

		Request<JSONObject> strReq = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(jsonParams),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							swipeRefresh.setRefreshing(false);
						} catch (Exception e) {}

						try {
							String s_status = response.getString("status");
							if (s_status.equals("OK")){
								infoText.setVisibility(View.GONE);
								tokoRecycler.setVisibility(View.VISIBLE);
								JSONArray  dataArray = response.getJSONArray("message");
								int object_message =dataArray.length();
								if (object_message==0) {
									if(tokoRecycler!=null){
										tokoList.clear();
									}
								}else {
									for (int i=0; i<dataArray.length(); i++){
										try {
											JSONObject msg = dataArray.getJSONObject(i);
											String no_doc=msg.getString("no_doc");
											String cust_no=msg.getString("cust_no");
											String nomor_hp=msg.getString("nomor_hp");
											String nama_toko=msg.getString("nama_toko");
											String nama_pemilik=msg.getString("nama_pemilik");
											String alamat_toko=msg.getString("alamat_toko");
											String foto_profile=msg.getString("foto_profile");
											String latitude=msg.getString("latitude");
											String longitude=msg.getString("longitude");
											String status=msg.getString("status");
											String waktu=msg.getString("waktu");
											String kategori=msg.getString("kategori");
											String nama_kategori=msg.getString("nama_kategori");
											String tipe_kategori=msg.getString("tipe_kategori");
											String s_status_trx_go = "0";
											try {
												s_status_trx_go = msg.getString("status_trx_go");
											} catch (Exception e) {}
											Log.d("STTRX", "s_status_trx_go "+s_status_trx_go);
											String s_status_trx_ppob = "0";
											try {
												s_status_trx_ppob = msg.getString("status_trx_ppob");
											} catch (Exception e) {}
											Log.d("STTRX", "s_status_trx_ppob "+s_status_trx_ppob);
											String s_total_tagihan = "0";
											try {
												s_total_tagihan = msg.getString("total_tagihan");
											} catch (Exception e) {}

											String s_status_trx_go_lama = "0";
											try {
												s_status_trx_go_lama = msg.getString("status_trx_go_lama");
											} catch (Exception e) {}
											Log.d("STTRX", "s_status_trx_go_lama "+s_status_trx_go_lama);
											String s_status_trx_ppob_lama = "0";
											try {
												s_status_trx_ppob_lama = msg.getString("status_trx_ppob_lama");
											} catch (Exception e) {}
											Log.d("STTRX", "s_status_trx_ppob_lama "+s_status_trx_ppob_lama);
											Toko toko = new Toko();
											toko.setId(no_doc);//no_doc
											toko.setDetail(cust_no);//cust_no
											toko.setCode(nomor_hp);//nomor_hp
											toko.setNominal(nama_toko);//nama_toko
											toko.setProductCode(nama_pemilik);//nama_pemilik
											toko.setAmount(alamat_toko);//alamat_toko
											toko.setProductName(foto_profile);//foto_profile
											toko.setNote(latitude);//latitude
											toko.setTimestamp(longitude);//longitude
											toko.setStatus(status);//status
											toko.setTotal(waktu);//waktu

											toko.setKategoriCode(kategori);//kategori
											toko.setKategoriName(nama_kategori);//nama_kategori
											toko.setTipeKategori(tipe_kategori);//tipe_kategori

											toko.setStatusTrxGo(s_status_trx_go);
											toko.setStatusTrxPpob(s_status_trx_ppob);
											toko.setTotalTagihan(s_total_tagihan);
											toko.setWaktu(s_status_trx_go_lama);
											toko.setExtra(s_status_trx_ppob_lama);
											tokoList.add(toko);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									Log.d("MISIKUNJUNGAN" ,"load data selesai");
									tokoRecycler.setLayoutManager(new LinearLayoutManager(context));
									tokoAdapter = new TokoAdapter(StoreVisitFragment.this, tokoList);
									tokoRecycler.setAdapter(tokoAdapter);
								}


							}else if(s_status.equals("ERR")){
								try {
									infoText.setVisibility(View.VISIBLE);
									tokoRecycler.setVisibility(View.GONE);
									String message=response.getString("message");
									infoText.setText(message);
								} catch (Exception e) {}
								Log.d("LISTTOKO", "DATA KOSONG");
							}else{
								infoText.setVisibility(View.VISIBLE);
								tokoRecycler.setVisibility(View.GONE);
								Log.d("LISTTOKO", "DATA KOSONG");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				try {
					swipeRefresh.setRefreshing(false);
				} catch (Exception e) {}
				Log.d("error nih ", error.toString());
				if (error.networkResponse == null && !error.getClass().equals(TimeoutError.class)
						&& error.getClass().equals(NoConnectionError.class)) {
					infoText.setVisibility(View.VISIBLE);
					tokoRecycler.setVisibility(View.GONE);
					infoText.setText("Cek Koneksi Anda");
				}
			}
		}) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				return headers;
			}
		};

		strReq.setShouldCache(false);
		queue.add(strReq);
	}

	/**
	 * Handles a scan result when the request code matches. resultCode isn't checked; only a
	 * non-null Intent is required. The token is decoded by MerchantHelper.decryptPhoneNumber with
	 * "2". Any slash, or a length of 8 or less, shows a rejection dialog numbered [1] to [4]. Only
	 * a slash-free string longer than 8 characters is stored in scanData and submitted.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == scanRequestCode){
			if (data != null) {
				String token = data.getStringExtra("token");
				Log.d("MISIFOTO", "token "+token);
				MerchantHelper bantuan = new MerchantHelper(getActivity());
				String data_string = bantuan.decryptPhoneNumber(token, "2");
				Log.d("MISIFOTO","In Activity MerchantProfile Decrypt Result : "+data_string+" <=== Hasil dekripsi no hp dgn penyisipan angka");
				if (data_string.contains("/")){
					Log.d("MISIFOTO", "data_string.contains(\"/\")");
					String a_data = data_string;
					// Counts slashes as the length lost when they are removed: "a/b/c" has 5
					// characters and "abc" has 3, giving 2 and the [1] branch. Dividing by 1
					// leaves the count unchanged.
					int count_data = (a_data.length() - a_data.replaceAll("/", "").length())/1;
					if (count_data==2){
						String skipMSISDN =data_string;
						// The tokens are read and dropped. This branch and the next only log the
						// whole string before showing the rejection.
						StringTokenizer dodataCoba = new StringTokenizer(skipMSISDN, "/");
						if (dodataCoba.hasMoreTokens()) dodataCoba.nextToken();
						if (dodataCoba.hasMoreTokens()) dodataCoba.nextToken();
						if (dodataCoba.hasMoreTokens()) dodataCoba.nextToken();
						Log.d("MISIFOTO","NOMOR HP "+skipMSISDN);
						dialogHelper.showDialog("Informasi","Mohon maaf QR Code tidak terverifikasi [1]");
						Log.d("MISIFOTO","data_string count == 2");
					}else if(count_data==1){
						String skipMSISDN =data_string;
						StringTokenizer dodataCoba = new StringTokenizer(skipMSISDN, "/");
						if (dodataCoba.hasMoreTokens()) dodataCoba.nextToken();
						if (dodataCoba.hasMoreTokens()) dodataCoba.nextToken();
						Log.d("MISIFOTO","NOMOR HP "+skipMSISDN);
						dialogHelper.showDialog("Informasi","Mohon maaf QR Code tidak terverifikasi [2]");
						Log.d("MISIFOTO","data_string count == 1");
					}else {
						// Three or more slashes land here and get the [3] rejection.
						String skipMSISDN =data_string;
						Log.d("MISIFOTO","NOMOR HP "+skipMSISDN);
						dialogHelper.showDialog("Informasi","Mohon maaf QR Code tidak terverifikasi [3]");
						Log.d("MISIFOTO","data_string count == err");
					}
				}else {
					String huru = data_string;
					// Exactly 8 characters is still rejected; 9 or more goes on to submission.
					if (huru.length()<=8) {
						Log.d("MISIFOTO", "Lewati tidak lebih 8");
						dialogHelper.showDialog("Informasi","Mohon maaf QR Code tidak terverifikasi [4]");
					}else {
						Log.d("MISIFOTO","NOMOR HP "+huru);
						Log.d("MISIFOTO", "data_string not contains(\"/\")");
						try {
							// Stored before tokenizing, so scanData holds the whole decoded
							// string, including any "|"-separated parts, and the server receives
							// that whole string.
							scanData = huru;
							// Only the part before the first "|" is pulled out, and only for the
							// log. If the string is made only of "|" characters, nextToken throws,
							// the catch logs it and nothing is submitted.
							StringTokenizer dodataCoba = new StringTokenizer(huru, "|");
							String skipMSISDN =dodataCoba.nextToken();
							Log.d("MISIFOTO","NOMOR HP SAJA "+skipMSISDN);
							submitScanCallPlan();
						} catch (Exception e) {
							Log.d("MISIFOTO", "ERR SCAN Exception");
						}
					}
				}
			}
		}
    }

	/**
	 * Posts the scanned data with the merchant id and tokoType, then passes each returned row to
	 * handleVisitStatus, which chooses between the questions screen and the out-of-route prompt by
	 * status_scan. Unlike the list loads, every field here is required, so a row missing any of
	 * them, transaction statuses included, is skipped.
	 */
	private void submitScanCallPlan() {
		String builUrl = MerchantHelper.baseUrlAws + "/api/v1/opr/cb/kunjungan/callplan/scan";
		String url = MerchantHelper.replaceBaseUrl(context, builUrl);

		RequestQueue queue = getRequestQueue();

		Map<String, String> jsonParams = new HashMap<>();
		// The key spelling differs from the list requests: custNo, dataScan and tipe_data_toko.
		jsonParams.put("custNo", MerchantHelper.getMerchantData(context, "idm"));
		jsonParams.put("dataScan", scanData);
		jsonParams.put("tipe_data_toko", tokoType);

		Request<JSONObject> strReq = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(jsonParams),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// This request doesn't start the spinner; the call only ends a refresh
						// that is already running.
						try {
							swipeRefresh.setRefreshing(false);
						} catch (Exception e) {}

						try {
							String message;
							String s_status = response.getString("status");
							if (s_status.equals("OK")){
								JSONArray  dataArray = response.getJSONArray("message");

								int object_message =dataArray.length();

								// An empty array does nothing, with no dialog or message. If
								// several rows come back, each one reaches handleVisitStatus and
								// opens its own prompt or questions request.
								if (object_message!=0) {
									for (int i=0; i<dataArray.length(); i++){
										try {
											JSONObject msg = dataArray.getJSONObject(i);
											String no_doc=msg.getString("no_doc");
											String cust_no=msg.getString("cust_no");
											String nomor_hp=msg.getString("nomor_hp");
											String nama_toko=msg.getString("nama_toko");
											String nama_pemilik=msg.getString("nama_pemilik");
											String alamat_toko=msg.getString("alamat_toko");
											String foto_profile=msg.getString("foto_profile");
											String latitude=msg.getString("latitude");
											String longitude=msg.getString("longitude");
											String status=msg.getString("status");
											String waktu=msg.getString("waktu");
											String kategori=msg.getString("kategori");
											String nama_kategori=msg.getString("nama_kategori");
											String tipe_kategori=msg.getString("tipe_kategori");
											String status_scan=msg.getString("status_scan");

											String s_status_trx_go = msg.getString("status_trx_go");
											String s_status_trx_ppob = msg.getString("status_trx_ppob");
											String s_total_tagihan = msg.getString("total_tagihan");

											String s_status_trx_go_lama = msg.getString("status_trx_go_lama");
											String s_status_trx_ppob_lama = msg.getString("status_trx_ppob_lama");
											handleVisitStatus(scanData, no_doc, kategori, nama_kategori, cust_no, nama_toko, alamat_toko,
													foto_profile, status, nama_pemilik, nomor_hp, latitude, longitude, waktu, tipe_kategori, status_scan,
													s_status_trx_go, s_status_trx_ppob, s_total_tagihan, s_status_trx_go_lama, s_status_trx_ppob_lama);

										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							}else if(s_status.equals("ERR")){
								// On "ERR" the server message appears in an alert titled "Gagal";
								// any other status is only logged.
								try {
									message=response.getString("message");
									dialogHelper.showAlertDialog("Gagal",message);
								} catch (Exception e) {}
								Log.d("LISTTOKO", "DATA KOSONG");
							}else{
								Log.d("LISTTOKO", "DATA KOSONG");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				try {
					swipeRefresh.setRefreshing(false);
				} catch (Exception e) {}
				Log.d("error nih ", error.toString());
				// Unlike the list loads, failures show as toasts, one for a timeout and another
				// for a lost connection. This happens only when there is no network response and
				// the fragment is still attached; HTTP errors are only logged.
				if (error.networkResponse == null && getActivity() != null) {
					if(error.getClass().equals(TimeoutError.class)) {
						Toast.makeText(getActivity(), "Koneksi Terputus", Toast.LENGTH_SHORT).show();
					} else if(error.getClass().equals(NoConnectionError.class)) {
						Toast.makeText(getActivity(), "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				return headers;
			}
		};

		strReq.setShouldCache(false);
		queue.add(strReq);
	}

	/**
	 * Ends any running refresh, sets one filter field from the typed text according to the spinner
	 * choice (none for "Pilih Parameter" or unknown items) and reloads through the tokoType
	 * switch. The load then turns the spinner back on.
	 */
	private void applyFilter(){
		try {
			swipeRefresh.setRefreshing(false);
		} catch (Exception e) {}

		String selectedItem = paramSpinner.getSelectedItem().toString();
		// This choice also clears the typed text, as the spinner listener does for it.
		if(selectedItem.equals("Pilih Parameter")){
			paramInput.setText(null);
			paramInput.setHint("Pilih Parameter");
			filterCustNo = "";
			filterNoHp = "";
			filterNamaToko = "";
			if(tokoType.equals("CALLPLAN")){
				loadTokoList();
			}else if(tokoType.equals("ALL_RUTE")){
				loadAllRouteList();
			}else if(tokoType.equals("GP_RUTE")){
				loadGpRouteList();
			}else{
				loadTokoList();
			}
		}else if(selectedItem.equals("MID Toko")){
			// The typed text goes into filterCustNo, which is sent alongside the merchant's own
			// CustNo, not in its place.
			filterCustNo = paramInput.getText().toString();
			filterNoHp = "";
			filterNamaToko = "";
			if(tokoType.equals("CALLPLAN")){
				loadTokoList();
			}else if(tokoType.equals("ALL_RUTE")){
				loadAllRouteList();
			}else if(tokoType.equals("GP_RUTE")){
				loadGpRouteList();
			}else{
				loadTokoList();
			}
		}else if(selectedItem.equals("No Hp Toko")){
			filterCustNo = "";
			filterNoHp = paramInput.getText().toString();
			filterNamaToko = "";
			if(tokoType.equals("CALLPLAN")){
				loadTokoList();
			}else if(tokoType.equals("ALL_RUTE")){
				loadAllRouteList();
			}else if(tokoType.equals("GP_RUTE")){
				loadGpRouteList();
			}else{
				loadTokoList();
			}
		}else if(selectedItem.equals("Nama Toko")){
			filterCustNo = "";
			filterNoHp = "";
			filterNamaToko = paramInput.getText().toString();
			if(tokoType.equals("CALLPLAN")){
				loadTokoList();
			}else if(tokoType.equals("ALL_RUTE")){
				loadAllRouteList();
			}else if(tokoType.equals("GP_RUTE")){
				loadGpRouteList();
			}else{
				loadTokoList();
			}
		}else{
			// Unknown spinner items clear all three filters like "Pilih Parameter" does, but leave
			// the typed text in place.
			filterCustNo = "";
			filterNoHp = "";
			filterNamaToko = "";
			if(tokoType.equals("CALLPLAN")){
				loadTokoList();
			}else if(tokoType.equals("ALL_RUTE")){
				loadAllRouteList();
			}else if(tokoType.equals("GP_RUTE")){
				loadGpRouteList();
			}else{
				loadTokoList();
			}
		}
	}

	/**
	 * Branches on status_scan: "1" fetches the questions with the scan data attached, "2" asks
	 * whether to go on outside today's route, and any other value does nothing.
	 */
	private void handleVisitStatus(String scanData, final String no_doc, final String kategori, final String nama_kategori, final String cust_no, final String nama_toko, final String alamat_toko,
								   final String foto_profile, final String status, final String nama_pemilik, final String nomor_hp, final String latitude, final String longitude,
								   final String waktu, final String tipe_kategori, final String status_scan, final String s_status_trx_go, final String s_status_trx_ppob, final String s_total_tagihan,
								   final String s_status_trx_go_lama, final String s_status_trx_ppob_lama){
		if (status_scan.equals("1")) {
			openQuestionListScan(scanData, no_doc, kategori, nama_kategori, cust_no, nama_toko, alamat_toko,
					foto_profile, status, nama_pemilik, nomor_hp, latitude, longitude, waktu, tipe_kategori, status_scan,
					s_status_trx_go, s_status_trx_ppob, s_total_tagihan, s_status_trx_go_lama, s_status_trx_ppob_lama);
		}else if(status_scan.equals("2")){
			// Same prompt that handleTokoSelect shows for a "000000" row. With
			// setCancelable(false), back and outside taps don't close it, so one of the two
			// buttons has to be pressed.
			AlertDialog alertDialog21 = new AlertDialog.Builder(getActivity()).create();
			alertDialog21.setTitle("Kunjungan");
			alertDialog21.setMessage("Toko ini diluar rute Anda hari ini, apakah mau dilanjutkan?");
			alertDialog21.setCancelable(false);
			alertDialog21.setButton(DialogInterface.BUTTON_POSITIVE,"Ya", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					// Stores the shop under the "KunjunganLuarRute" preferences with the type
					// fixed to "LUAR_RUTE". commit writes synchronously, so the values are saved
					// before the reason activity starts.
					SharedPreferences dataSuper = getActivity().getSharedPreferences("KunjunganLuarRute", Context.MODE_PRIVATE);
					SharedPreferences.Editor data33Editor = dataSuper.edit();
					data33Editor.putString("custNoToko", cust_no );
					data33Editor.putString("kodeKategori", kategori );
					data33Editor.putString("tipeKategori", "LUAR_RUTE" );
					data33Editor.commit();

					// Uses the scanData parameter, which hides the field of the same name but
					// holds the value submitScanCallPlan passed in.
					openReasonDialogWithScan(scanData);
					dialog.dismiss();
				}
			});
			// "Tidak" only closes the dialog, and no preferences are written.
			alertDialog21.setButton(DialogInterface.BUTTON_NEGATIVE,"Tidak", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertDialog21.show();
		}
	}

	/**
	 * Public entry point that takes one row's fields. A no_doc of "000000" leads to the
	 * out-of-route prompt, whose "Ya" stores the shop in the KunjunganLuarRute preferences and
	 * opens the reason screen without scan data. Any other no_doc goes straight to the questions
	 * request.
	 */
	public void handleTokoSelect(final String no_doc, final String kategori, final String nama_kategori, final String cust_no, final String nama_toko, final String alamat_toko,
								 final String foto_profile, final String status, final String nama_pemilik, final String nomor_hp, final String latitude, final String longitude,
								 final String waktu, final String s_status_trx_go, final String s_status_trx_ppob, final String s_total_tagihan,
								 final String s_status_trx_go_lama, final String s_status_trx_ppob_lama){
		if (no_doc.equals("000000")){

			AlertDialog alertDialog21 = new AlertDialog.Builder(getActivity()).create();
			alertDialog21.setTitle("Kunjungan");
			alertDialog21.setMessage("Toko ini diluar rute Anda hari ini, apakah mau dilanjutkan?");
			alertDialog21.setCancelable(false);
			alertDialog21.setButton(DialogInterface.BUTTON_POSITIVE,"Ya", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					SharedPreferences dataSuper = getActivity().getSharedPreferences("KunjunganLuarRute", Context.MODE_PRIVATE);
					SharedPreferences.Editor data33Editor = dataSuper.edit();
					data33Editor.putString("custNoToko", cust_no );
					data33Editor.putString("kodeKategori", kategori );
					data33Editor.putString("tipeKategori", "LUAR_RUTE" );
					data33Editor.commit();

					openReasonDialog();
					dialog.dismiss();

				}
			});
			alertDialog21.setButton(DialogInterface.BUTTON_NEGATIVE,"Tidak", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertDialog21.show();

		}else {
			openQuestionList(no_doc, kategori, nama_kategori, cust_no, nama_toko, alamat_toko,
					foto_profile, status, nama_pemilik, nomor_hp, latitude, longitude,
					waktu, s_status_trx_go, s_status_trx_ppob, s_total_tagihan, s_status_trx_go_lama, s_status_trx_ppob_lama);
		}
	}

	/**
	 * Starts DialogPertanyaan with desc "alasan_luar_rute" and "-" in every other extra. Any
	 * exception while building or starting the intent is logged and swallowed, and the user sees
	 * nothing.
	 */
	private void openReasonDialog(){
		try {
			Intent i = new Intent(getActivity(), DialogPertanyaan.class);
			i.putExtra("desc","alasan_luar_rute");
			i.putExtra("idp","-");
			i.putExtra("antrian", "-");
			i.putExtra("akhir", "-");
			i.putExtra("idp_next", "-");
			// '-' here is a char literal, so it is stored as a char extra, while
			// openReasonDialogWithScan puts the String "-".
			i.putExtra("status", '-');
			startActivity(i);

		} catch (Exception e) {
			Log.d("RUTE_ALL", "getDataAlasan e "+e.toString());
		}
	}

	/**
	 * Same extras as openReasonDialog plus data_scan, which carries the scanned string on to the
	 * reason screen.
	 */
	private void openReasonDialogWithScan(String data_scan){
		try {
			Intent i = new Intent(getActivity(), DialogPertanyaan.class);
			i.putExtra("desc","alasan_luar_rute");
			i.putExtra("idp","-");
			i.putExtra("antrian", "-");
			i.putExtra("akhir", "-");
			i.putExtra("idp_next", "-");
			i.putExtra("status", "-");
			i.putExtra("data_scan", data_scan);
			startActivity(i);

		} catch (Exception e) {
			Log.d("RUTE_ALL", "getDataAlasan e "+e.toString());
		}
	}

	/**
	 * Same flow as openQuestionList with DataScan added to the request. The result fragment
	 * replaces this one under the tag "list_pertanyaan" with no back-stack entry.
	 */
	public void openQuestionListScan(final String data_scan, final String no_doc, final String kategori, final String nama_kategori, final String cust_no, final String nama_toko, final String alamat_toko,
								 final String foto_profile, final String status, final String nama_pemilik, final String nomor_hp, final String latitude, final String longitude,
								 final String waktu, final String tipeKategori, final String statusScan, final String s_status_trx_go, final String s_status_trx_ppob, final String s_total_tagihan,
									 final String s_status_trx_go_lama, final String s_status_trx_ppob_lama){
		// The bundle is filled now and finished inside the response callback, so it must be final
		// to be captured there.
		final Bundle data = new Bundle();//Use bundle to pass data
		data.putString(QuestionFragment.KEY_CUST_NO, cust_no );
		data.putString(QuestionFragment.KEY_NAMA_TOKO, nama_toko );
		data.putString(QuestionFragment.KEY_ALAMAT_TOKO, alamat_toko	 );
		data.putString(QuestionFragment.KEY_FOTO_PROFILE, foto_profile );
		data.putString(QuestionFragment.KEY_STATUS_TOKO, status );
		data.putString(QuestionFragment.KEY_NAMA_PEMILIK, nama_pemilik );
		data.putString(QuestionFragment.KEY_NOMOR_HP, nomor_hp );
		data.putString(QuestionFragment.KEY_LATITUDE, latitude );
		data.putString(QuestionFragment.KEY_LONGITUDE, longitude );
		data.putString(QuestionFragment.KEY_NO_DOC, no_doc );
		data.putString(QuestionFragment.KEY_NAMA_KATEGORI, nama_kategori );
		data.putString(QuestionFragment.KEY_WAKTU, waktu );
		data.putString(QuestionFragment.KEY_STATUS_TRX_GO, s_status_trx_go );
		data.putString(QuestionFragment.KEY_STATUS_TRX_PPOB, s_status_trx_ppob );
		data.putString(QuestionFragment.KEY_TOTAL_TAGIHAN, s_total_tagihan );
		data.putString(QuestionFragment.KEY_STATUS_TRX_GO_LAMA, s_status_trx_go_lama );
		data.putString(QuestionFragment.KEY_STATUS_TRX_PPOB_LAMA, s_status_trx_ppob_lama );

		String builUrl = MerchantHelper.baseUrlAws + "/api/v1/opr/cb/kunjungan/daftar/pertanyaan";
		String url = MerchantHelper.replaceBaseUrl(context, builUrl);

		RequestQueue queue = getRequestQueue();

		Map<String, String> jsonParams = new HashMap<>();
		jsonParams.put("CustNo", MerchantHelper.getMerchantData(context, "idm"));
		jsonParams.put("NoDoc", no_doc);
		jsonParams.put("KodeMst", kategori);
		jsonParams.put("DataScan", data_scan);
		Request<JSONObject> strReq = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(jsonParams),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							swipeRefresh.setRefreshing(false);
						} catch (Exception e) {}
						// The whole response is stored as text under KEY_RESPONSE before any
						// checks, so QuestionFragment receives the raw payload whatever
						// status_kunjungan turns out to be.
						data.putString(QuestionFragment.KEY_RESPONSE, response.toString() );
						statusKunjungan = null;
						try {
							String s_status = response.getString("status");
							// Any status other than "OK", or a missing status or message, returns
							// without navigating, and the user stays on the list with only a log
							// entry.
							if (s_status.equals("OK")){
								JSONArray  dataArray = response.getJSONArray("message");
								int object_message =dataArray.length();
								if (object_message!=0) {
									for (int i=0; i<dataArray.length(); i++){
										try {
											final JSONObject msg = dataArray.getJSONObject(i);
											// Only the last row's status_kunjungan is kept. With
											// an empty array, the field stays null.
											statusKunjungan=msg.getString("status_kunjungan");
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							}else{
								Log.d("LISTTOKO", "DATA KOSONG");
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							return;
						}

						// Resets the "DataMisi" answer and photo flags, with "KOSONG" as the photo
						// string, just before opening the questions, so the next screen starts
						// unanswered and with no photo. A failure here is logged and navigation
						// still goes ahead.
						try {
							SharedPreferences dataMisi = hostActivity.getSharedPreferences("DataMisi", Context.MODE_PRIVATE);
							SharedPreferences.Editor editDataMisi = dataMisi.edit();
							editDataMisi.putBoolean("statusJawab", false);
							editDataMisi.putBoolean("statusFoto", false);
							editDataMisi.putString("stringFoto", "KOSONG");
							editDataMisi.commit();
						} catch (Exception e) {
							Log.d("STATUSJWB", "ERR");
						}


						// This can be null when the array was empty or no row held
						// status_kunjungan.
						data.putString(QuestionFragment.KEY_STATUS_KUNJUNGAN, statusKunjungan );
						Fragment fragment = new QuestionFragment();
						fragment.setArguments(data);
						// commitAllowingStateLoss lets the replace run even when the response
						// arrives after the activity saved its state; the transaction can then be
						// lost on restore. With no back-stack entry, back doesn't undo this
						// replace.
						hostActivity.getSupportFragmentManager().beginTransaction()
								.replace(R.id.frameLayout, fragment, "list_pertanyaan")
								.commitAllowingStateLoss();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				try {
					swipeRefresh.setRefreshing(false);
				} catch (Exception e) {}
				Log.d("error nih ", error.toString());
				if (error.networkResponse == null && !error.getClass().equals(TimeoutError.class)
						&& error.getClass().equals(NoConnectionError.class) && getActivity() != null) {
					Toast.makeText(getActivity(), "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
				}
			}
		}) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				return headers;
			}
		};

		strReq.setShouldCache(false);
		queue.add(strReq);
	}

	/**
	 * Posts CustNo, NoDoc and KodeMst to fetch the questions for one row. On "OK" it opens
	 * QuestionFragment with the row's fields, the raw response and the last status_kunjungan. The
	 * spinner handling, preference reset and error handling match openQuestionListScan.
	 */
	public void openQuestionList(final String no_doc, final String kategori, final String nama_kategori, final String cust_no, final String nama_toko, final String alamat_toko,
								 final String foto_profile, final String status, final String nama_pemilik, final String nomor_hp, final String latitude, final String longitude,
								 final String waktu, final String s_status_trx_go, final String s_status_trx_ppob, final String s_total_tagihan,
								 final String s_status_trx_go_lama, final String s_status_trx_ppob_lama){
		final Bundle data = new Bundle();//Use bundle to pass data
		data.putString(QuestionFragment.KEY_CUST_NO, cust_no );
		data.putString(QuestionFragment.KEY_NAMA_TOKO, nama_toko );
		data.putString(QuestionFragment.KEY_ALAMAT_TOKO, alamat_toko	 );
		data.putString(QuestionFragment.KEY_FOTO_PROFILE, foto_profile );
		data.putString(QuestionFragment.KEY_STATUS_TOKO, status );
		data.putString(QuestionFragment.KEY_NAMA_PEMILIK, nama_pemilik );
		data.putString(QuestionFragment.KEY_NOMOR_HP, nomor_hp );
		data.putString(QuestionFragment.KEY_LATITUDE, latitude );
		data.putString(QuestionFragment.KEY_LONGITUDE, longitude );
		data.putString(QuestionFragment.KEY_NO_DOC, no_doc );
		data.putString(QuestionFragment.KEY_NAMA_KATEGORI, nama_kategori );
		data.putString(QuestionFragment.KEY_WAKTU, waktu );
		data.putString(QuestionFragment.KEY_STATUS_TRX_GO, s_status_trx_go );
		data.putString(QuestionFragment.KEY_STATUS_TRX_PPOB, s_status_trx_ppob );
		data.putString(QuestionFragment.KEY_TOTAL_TAGIHAN, s_total_tagihan );
		data.putString(QuestionFragment.KEY_STATUS_TRX_GO_LAMA, s_status_trx_go_lama );
		data.putString(QuestionFragment.KEY_STATUS_TRX_PPOB_LAMA, s_status_trx_ppob_lama );

		String builUrl = MerchantHelper.baseUrlAws + "/api/v1/opr/cb/kunjungan/daftar/pertanyaan";
		String url = MerchantHelper.replaceBaseUrl(context, builUrl);

		RequestQueue queue = getRequestQueue();

		// Same body as the scan variant, minus DataScan.
		Map<String, String> jsonParams = new HashMap<>();
		jsonParams.put("CustNo", MerchantHelper.getMerchantData(context, "idm"));
		jsonParams.put("NoDoc", no_doc);
		jsonParams.put("KodeMst", kategori);
		Request<JSONObject> strReq = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(jsonParams),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							swipeRefresh.setRefreshing(false);
						} catch (Exception e) {}
						data.putString(QuestionFragment.KEY_RESPONSE, response.toString() );
						statusKunjungan = null;
						try {
							String s_status = response.getString("status");
							if (s_status.equals("OK")){
								JSONArray  dataArray = response.getJSONArray("message");
								int object_message =dataArray.length();
								if (object_message!=0) {
									for (int i=0; i<dataArray.length(); i++){
										try {
											final JSONObject msg = dataArray.getJSONObject(i);
											statusKunjungan=msg.getString("status_kunjungan");
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							}else{
								Log.d("LISTTOKO", "DATA KOSONG");
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							return;
						}

						try {
							SharedPreferences dataMisi = hostActivity.getSharedPreferences("DataMisi", Context.MODE_PRIVATE);
							SharedPreferences.Editor editDataMisi = dataMisi.edit();
							editDataMisi.putBoolean("statusJawab", false);
							editDataMisi.putBoolean("statusFoto", false);
							editDataMisi.putString("stringFoto", "KOSONG");
							editDataMisi.commit();
						} catch (Exception e) {
							Log.d("STATUSJWB", "ERR");
						}


						data.putString(QuestionFragment.KEY_STATUS_KUNJUNGAN, statusKunjungan );
						Fragment fragment = new QuestionFragment();
						fragment.setArguments(data);
						// Unlike the scan variant, this adds the transaction to the back stack
						// without a tag, so back returns to the list.
						hostActivity.getSupportFragmentManager().beginTransaction()
								.replace(R.id.frameLayout, fragment)
								.addToBackStack(null)
								.commitAllowingStateLoss();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				try {
					swipeRefresh.setRefreshing(false);
				} catch (Exception e) {}
				Log.d("error nih ", error.toString());
				// Only a NoConnectionError with no network response, while the fragment is
				// attached, shows a toast. Timeouts and HTTP errors are only logged.
				if (error.networkResponse == null && !error.getClass().equals(TimeoutError.class)
						&& error.getClass().equals(NoConnectionError.class) && getActivity() != null) {
					Toast.makeText(getActivity(), "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
				}
			}
		}) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				return headers;
			}
		};

		strReq.setShouldCache(false);
		queue.add(strReq);
	}

}
