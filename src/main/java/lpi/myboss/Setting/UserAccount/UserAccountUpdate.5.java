package lpi.myboss.Setting.UserAccount;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

import location.LocationCallbacks;
import lpi.myboss.R;
import app.util2.MerchantHelper;

public class UserAccountUpdate extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationCallbacks
{
	String pin;
	EditText locationInput;
	String birthDateNew;
	String password;
	String ktpNo;
	String address;
	String jenisKelamin;
	String npwpNo;
	String shopRegion;
	String emailValue;
	String email;
	EditText postalCodeField;
	String birthPlaceStored;
	String npwpAddress;
	String birthDate2;
	String npwpAddress2;
	String ktpNumber;
	String gender;
	Dialog progressDialog;
	String postalCode;
	String addressValue;
	EditText nameField;
	TextInputLayout nameLayout;
	EditText birthPlaceField;
	TextInputLayout birthPlaceLayout;
	EditText birthDateInput2;
	TextInputLayout birthDateInputLayout;
	EditText genderField;
	TextInputLayout genderLayout;
	MerchantHelper helper;
	String userData;
	EditText etPhoneInput;
	String genderCode;
	SQLiteDatabase db;
	TextInputLayout ktpInputLayout;
	String custLatitude;
	EditText npwpField;
	String ktpOtp;
	String custLongitude;
	TextInputLayout npwpLayout;
	AlertDialog.Builder alertBuilder;
	EditText phoneField;
	LayoutInflater layoutInflater;
	private LatLng currentLatLng;
	EditText npwpAddressField;
	View dialogView;
	TextInputLayout npwpAddressLayout;
	EditText emailField;
	String customerName;
	String birthPlaceInput2;
	EditText addressField;
	String birthDateInput3;
	LinearLayout containerLayout;
	TextInputLayout addressLayout2;
	String genderInput2;
	String ktpInput;
	String npwpInput;
	EditText addressInput2;
	String addressInput3;
	TextView labelText;
	TextInputLayout addressLayout3;
	String birthDateKtp;
	String birthDateKtpNew;
	String genderValue;
	EditText etShopPhone;
	String birthDateData;
	String gender3;
	String userLevel;
	String customerPhone;
	String customerName2;
	String userName;
	String address2;
	String phoneRaw;
	String birthPlace;
	String namaInputKey = "input_nama";
	String nomorNpwpKey = "input_nomor_npwp";
	String npwpInvalidMessage = "input_nomor_npwp tidak valid";
	String nameErrorKey = "input_nama";
	String errorText;
	String registrationType;
	String userType;
	boolean showData;

	private void sendKtpProfileUpdate()
	{

		Log.d("UPDATEUSER", "dataUserUpdateProfileKtp()");

		// the placeholder text means no NPWP number was saved
		String custNoNpwp;
		if (npwpInput.equals("Belum Menyimpan")) {
			custNoNpwp = null;
		} else {
			custNoNpwp = npwpInput;
		}
		Log.d("UPDATEPROFILE", "custNo " + MerchantHelper.getMerchantData(this, "idm") + " custName " + customerName + " custBirthPlace " + birthPlaceInput2 + " custBirthDateRaw " + birthDateInput3 + " custBirthDateData " + birthDateData + " custJenisKelamin " + genderValue + " custNoKtp " + ktpInput + " custNoNpwpRaw " + npwpInput + " custAlamatNpwp " + npwpAddress + " custNoNpwp " + custNoNpwp + " custNoHpRaw " + phoneRaw + " custNoHpData " + customerPhone+ " custAddress " + addressInput3);
		showProgressBar2();

		RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
		Map<String, String> params = new HashMap<>();
		params.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
		params.put("custName", customerName);
		params.put("custBirthPlace", birthPlaceInput2);
		params.put("custBirthDate", birthDateData);
		params.put("custJenisKelamin", genderValue);
		params.put("custNoKtp", ktpInput);
		params.put("custNoNpwp", custNoNpwp);
		params.put("custAlamatNpwp", npwpAddress);
		params.put("custNoHp", customerPhone);
		params.put("custAddress", addressInput3);

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, MerchantHelper.profileUpdateV2ExecuteUrl, new JSONObject(params),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The progress dialog is dismissed before parsing, so a JSONException or
						// an unknown status still closes it.
						dismissProgressDialog();
						try {
							String status = response.getString("status");
							if (status.equals("OK")) {
								String message = response.getString("message");
								// The exact message text decides what saveLocal stores. This
								// message stores only "nama_pengguna"; any other OK message stores
								// "all".
								if (message.equals("SUKSES UPDATE DATA PROFIL")) {
									saveLocal("user", "nama_pengguna");
									showData = true;
									helper.showDialog("Pengguna", message);
								} else {
									saveLocal("user", "all");
									showData = true;
									helper.showDialog("Pengguna", message);
								}

							} else if (status.equals("ERR")) {
								String message = response.getString("message");
								helper.showDialog("Pengguna", message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error)
			{
				dismissProgressDialog();
				Log.d("UPDATEKTP", "error nih " + error.toString());
				helper.showDialog("Pengguna", "Update Gagal");

			}
		}) {

			@Override
			public Map<String, String> getHeaders()
			{
				Map<String, String> headers = new HashMap<>();
				// Every request carries the merchant value "tn" in this header.
				headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(UserAccountUpdate.this, "tn"));
				return headers;
			}
		};
		// Turns off Volley's response cache so a repeated submit reaches the server instead of
		// getting a stored reply.
		jsonObjReq.setShouldCache(false);
		queue.add(jsonObjReq);
	}
	/**
	 * Same request as sendKtpProfileUpdate plus custOTPKTP. It sends npwpInput as typed, omits
	 * custAlamatNpwp, and on "OK" always saves "all".
	 */
	private void sendKtpOtpUpdate()
	{

		Log.d("UPDATEUSER", "dataUserUpdateProfileKtpOtp()");
		showProgressBar2();

		RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
		Map<String, String> params = new HashMap<>();
		params.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
		params.put("custName", customerName);
		params.put("custBirthPlace", birthPlaceInput2);
		params.put("custBirthDate", birthDateData);
		params.put("custJenisKelamin", genderValue);
		params.put("custNoKtp", ktpInput);
		params.put("custNoNpwp", npwpInput);
		params.put("custNoHp", customerPhone);
		params.put("custAddress", addressInput3);
		params.put("custOTPKTP", ktpOtp);

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, MerchantHelper.profileUpdateV2ExecuteUrl, new JSONObject(params),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						dismissProgressDialog();
						try {
							String status = response.getString("status");
							if (status.equals("OK")) {
								saveLocal("user", "all");
								showData = true;
								String message = response.getString("message");
								helper.showDialog("Pengguna", message);

							} else if (status.equals("ERR")) {
								String message = response.getString("message");
								helper.showDialog("Pengguna", message);
							}
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error)
			{
				dismissProgressDialog();
				Log.d("UPDATEKTP", "error nih " + error.toString());
				helper.showDialog("Pengguna", "Update Gagal");

			}
		}) {

			@Override
			public Map<String, String> getHeaders()
			{
				Map<String, String> headers = new HashMap<>();
				headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(UserAccountUpdate.this, "tn"));
				return headers;
			}
		};
		jsonObjReq.setShouldCache(false);
		queue.add(jsonObjReq);
	}

	/**
	 * Only the first empty required field gets an error, checked in the order name, birth place,
	 * birth date, gender, KTP, then address. NPWP and NPWP address may be empty.
	 */
	private void checkInputData() {

		Log.d("UPDATEUSER", "dataUsercheckDataKtp()");

		customerName = nameField.getText().toString();
		birthPlaceInput2 = birthPlaceField.getText().toString();
		birthDateInput3 = birthDateInput2.getText().toString();
		genderInput2 = genderField.getText().toString();
		// The KTP number is read from etPhoneInput, the field loadUserData fills with ktpNumber.
		ktpInput = etPhoneInput.getText().toString();
		npwpInput = npwpField.getText().toString();
		npwpAddress = npwpAddressField.getText().toString();
		addressInput3 = addressField.getText().toString();

		// These copies are made before validation, so they hold the input even when a field fails.
		customerName2 = customerName;
		address2 = addressInput3;
		birthPlace = birthPlaceInput2;
		birthDateNew = birthDateInput3;
		ktpNo = ktpInput;
		npwpNo = npwpInput;
		npwpAddress2 = npwpAddress;

		Log.d("DATAUPDATESQL", "s_input_nama " + customerName);
		Log.d("DATAUPDATESQL", "s_tempat_lahir " + birthPlaceInput2);
		Log.d("DATAUPDATESQL", "s_tanggal_lahir " + birthDateInput3);
		Log.d("DATAUPDATESQL", "s_jenis_kelamin " + genderInput2);
		Log.d("DATAUPDATESQL", "s_input_nomor_ktp " + ktpInput);
		Log.d("DATAUPDATESQL", "s_input_nomor_npwp " + npwpInput);
		Log.d("DATAUPDATESQL", "s_alamat_rumah " + addressInput3);

		if (customerName.equals("")) {
			nameLayout.setHelperText(null);
			nameLayout.setErrorEnabled(true);
			nameLayout.setError(errorText);
		} else if (birthPlaceInput2.equals("")) {
			birthPlaceLayout.setHelperText(null);
			birthPlaceLayout.setErrorEnabled(true);
			birthPlaceLayout.setError(errorText);
		} else if (birthDateInput3.equals("")) {
			birthDateInputLayout.setHelperText(null);
			birthDateInputLayout.setErrorEnabled(true);
			birthDateInputLayout.setError(errorText);
		} else if (genderInput2.equals("")) {
			genderLayout.setHelperText(null);
			genderLayout.setErrorEnabled(true);
			genderLayout.setError(errorText);
		} else if (ktpInput.equals("")) {
			ktpInputLayout.setHelperText(null);
			ktpInputLayout.setErrorEnabled(true);
			ktpInputLayout.setError(errorText);
		} else if (addressInput3.equals("")) {
			addressLayout2.setHelperText(null);
			addressLayout2.setErrorEnabled(true);
			addressLayout2.setError(errorText);
		}else {
			checkUserNewData();
		}
	}

	private void validateBirthDateAndGender() {

		Log.d("UPDATEUSER", "dataUsernextProsesCheckNewData()");

		// dd/MM/yyyy shortened to dd/MM/yy for comparison with the KTP date
		birthDateKtpNew = birthDateInput3.substring(0, 6)+birthDateInput3.substring(8, 10);

		Log.d("TGLL", "data_tgl_lahir_ktp " + birthDateKtp + " data_tgl_lahir_ktp_new " + birthDateKtpNew);

		String date = birthDateInput3.substring(0, 2);
		String month = birthDateInput3.substring(3, 5);
		String year = birthDateInput3.substring(6, 10);

		int d = Integer.parseInt(date);
		int m = Integer.parseInt(month);

		// The server expects year-month-day, so "31/12/1990" becomes "1990-12-31". It is set
		// before the range check and stays set when that check fails.
		birthDateData = year + "-" + month + "-" + date;

		// Rejects a day above 31 or a month above 12. Non-digit parts have already thrown
		// NumberFormatException at parseInt.
		if (d > 31 || m > 12)
		{
			//Invalid Date

			helper.showDialog("Pengguna","Tanggal lahir tidak valid. Contoh Format : 31/12/1990 (TANGGAL/BULAN/TAHUN)");
		}
		else if (birthDateKtp.equals(birthDateKtpNew))
		{
			//Valid Date
			if (genderInput2.equals("Laki - Laki"))
			{
				// If jenisKelamin is neither "Laki - Laki" nor "Perempuan", no dialog is shown and
				// no request is sent.
				if (jenisKelamin.equals("Laki - Laki"))
				{
					// This one-letter code is what goes out as custJenisKelamin.
					genderValue = "L";
					gender3 = "L";
					UserAccountUpdate.this.sendKtpProfileUpdate();

				}
				else if (jenisKelamin.equals("Perempuan"))
				{
					helper.showDialog("Pengguna","Data yang Anda masukkan tidak sesuai");
				}
			}
			else if (genderInput2.equals("Perempuan"))
			{
				if (jenisKelamin.equals("Perempuan"))
				{
					genderValue = "P";
					gender3 = "P";
					UserAccountUpdate.this.sendKtpProfileUpdate();
				}
				else if (jenisKelamin.equals("Laki - Laki"))
				{
					helper.showDialog("Pengguna","Data yang Anda masukkan tidak sesuai");
				}
			}
			else
			{
				helper.showDialog("Pengguna","Pilih Jenis Kelamin");
			}
		}
		else
		{
			helper.showDialog("Pengguna","Data yang Anda masukkan tidak sesuai");
		}
	}

	private void showClosePasswordDialog() {

		alertBuilder = new AlertDialog.Builder(this);
		layoutInflater = getLayoutInflater();
		dialogView = layoutInflater.inflate(R.layout.alert_dialog_input_text_password, null);
		alertBuilder.setView(dialogView);
		alertBuilder.setCancelable(true);
		alertBuilder.setIcon(R.mipmap.ic_launcher);
		alertBuilder.setTitle("Konfirmasi Penutupan Akun");

		TextView infoText = (TextView) dialogView.findViewById(R.id.txt_info);
		final EditText passwordInput = (EditText) dialogView.findViewById(R.id.txt_keterangan);

		infoText.setText("Silahkan konfirmasi dengan masukan kata sandi Anda");
		passwordInput.setHint("Kata Sandi");

		alertBuilder.setPositiveButton("Kirim", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String enteredPass = passwordInput.getText().toString();
				// The entered text goes to submitUpdate as typed, including an empty string.
				UserAccountUpdate.this.submitUpdate(enteredPass);
				dialog.dismiss();

			}
		});

		alertBuilder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});

		alertBuilder.show();
	}

	private void loadUserData() {

		userLevel = MerchantHelper.databaseString(this,"level");
		userName = MerchantHelper.databaseString(this, "nama");
		phoneRaw = MerchantHelper.databaseString(this, "hp");
		int lastHp = 0;
		if (phoneRaw != null) lastHp = phoneRaw.length();
		// the leading digit of the phone number is replaced by the 62 country code
		String afterHp = phoneRaw != null ? phoneRaw.substring(1, lastHp) : "0";
		String checkPrefix = phoneRaw;
		if (checkPrefix != null) checkPrefix.substring(0, 1);
		customerPhone = "62" + afterHp;
		pin = MerchantHelper.databaseString(this,"pin");
		password = MerchantHelper.databaseString(this,"password");
		address = MerchantHelper.databaseString(this, "alamat");
		shopRegion = MerchantHelper.databaseString(this,"nama_toko");
		emailValue = MerchantHelper.databaseString(this,"alamat_toko");
		MerchantHelper.encryptString(this,emailValue);
		email = MerchantHelper.databaseString(this,"email");
		registrationType = MerchantHelper.getMerchantData(this,"type_daftar");
		custLatitude = MerchantHelper.getMerchantData(this,"cust_lat");
		custLongitude = MerchantHelper.getMerchantData(this,"cust_long");
		birthPlaceStored = MerchantHelper.databaseString(this,"cust_birth_place");
		birthDate2 = MerchantHelper.databaseString(this,"cust_birth_date");
		ktpNumber = MerchantHelper.databaseString(this,"cust_no_ktp");
		gender = MerchantHelper.databaseString(this,"cust_gender");
		postalCode = MerchantHelper.databaseString(this, "cust_postal_code");
		addressValue = MerchantHelper.databaseString(this,"cust_no_npwp");
		npwpAddress = MerchantHelper.databaseString(this, "cust_no_alamat_npwp");

		// If parsing fails, the location falls back to 0.0, 0.0. The retry after requestLocation
		// rereads custLatitude and custLongitude.
		try
		{
			currentLatLng = new LatLng(Double.parseDouble(custLatitude), Double.parseDouble(custLongitude));
		}
		catch (Exception l)
		{

			currentLatLng = new LatLng(0.0, 0.0);

			try
			{
				requestLocation();
				currentLatLng = new LatLng(Double.parseDouble(custLatitude), Double.parseDouble(custLongitude));

			}
			catch (Exception f)
			{

				currentLatLng = new LatLng(0.0, 0.0);
			}

		}
		Log.d("USERUPDATE", userLevel + " " +userName + " " + phoneRaw + " *** *** " + address + " " + shopRegion+ " " + emailValue + " " + email + " " + birthPlaceStored + " " + birthDate2 + " " + ktpNumber + " " + gender + " " + postalCode + " " + addressValue);
		// Stored values of "null" or "Invalid date" count as absent and leave the field unchanged.
		// A real null throws here, except for npwpAddress and the location, which sit inside try
		// blocks.
		if (!userName.equals("null") && !userName.equals("Invalid date")) nameField.setText(userName);
		if (!birthPlaceStored.equals("null") && !birthPlaceStored.equals("Invalid date")) birthPlaceField.setText(birthPlaceStored);
		if (!birthDate2.equals("null") && !birthDate2.equals("Invalid date")) birthDateInput2.setText(birthDate2);
		if (!gender.equals("null") && !gender.equals("Invalid date"))
		{
			genderCode = gender;
			// Stored codes "L" and "P" map to the labels the validation compares. Any other code
			// clears the field while genderCode keeps the raw value.
			if (gender.equals("L")) {
			genderField.setText("Laki - Laki");
		} else if (gender.equals("P")) {
			genderField.setText("Perempuan");
		} else {
			genderField.setText(null);
		}
		}
		if (!ktpNumber.equals("null") && !ktpNumber.equals("Invalid date")) etPhoneInput.setText(ktpNumber);
		if (!addressValue.equals("null") && !addressValue.equals("Invalid date")) npwpField.setText(addressValue);
		try {
			if (!npwpAddress.equals("null") && !npwpAddress.equals("Invalid date")) {
				npwpAddressField.setText(npwpAddress);
			}
		} catch (Exception e) {
			Log.d("ERR", e.toString());
		}
		if (!address.equals("null") && !address.equals("Invalid date")) addressField.setText(address);
		if (!shopRegion.equals("null") && !shopRegion.equals("Invalid date"))
		{
			addressInput2.setText(shopRegion);
			// Once a shop region is loaded, it can no longer be edited by typing.
			addressInput2.setFocusable(false);
		}
		if (!emailValue.equals("null") && !emailValue.equals("Invalid date")) etShopPhone.setText(emailValue);
		try
		{
			if (!custLongitude.equals("null"))
			{
				// A null custLongitude throws at the equals above and is caught below, which only
				// logs.
				if (custLongitude != null && custLongitude.length() > 1 )
				{
					if (!custLongitude.equals("Invalid date"))
					{
						String customerLocation = custLatitude + "," + custLongitude;
						locationInput.setText(customerLocation);
					}
				}
			}
		}
		catch (Exception f)
		{
			Log.d("DATATOKO", "LOCATION NULL "  + f.toString());
		}

		if (!postalCode.equals("null") && !postalCode.equals("Invalid date")) postalCodeField.setText(postalCode);

		// The phone field shows the stored number, not the 62 form sent to the server.
		phoneField.setText(phoneRaw);
		emailField.setText(email);
	}
}
