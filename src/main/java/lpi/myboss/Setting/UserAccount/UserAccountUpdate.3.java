package lpi.myboss.Setting.UserAccount;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;
import location.LocationCallbacks;
import lpi.myboss.Fungsi.InsertOtp;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.MerchantHelper;

public class UserAccountUpdate extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationCallbacks {

	private static final int REQ_SIGN_IN_LOGIN_VIA_PASSWORD = 101;
	private static final int REQ_SIGN_IN_LOGIN_VIA_PIN = 102;

	String pin;
	EditText locationInput;
	String password;
	TextInputLayout addressLayout;
	String emailValue;
	String shopName;
	EditText postalCodeField;
	String shopAddress;
	LinearLayout layoutUpgrade;
	EditText etOldPassword;
	TextInputLayout oldPasswordInputLayout;
	String shopName2;
	EditText etNewPassword;
	String addressToko2;
	TextInputLayout newPasswordInputLayout;
	String storeCodeInput;
	EditText etRepeatPassword;
	String storeAddressInput;
	TextInputLayout repeatPasswordInputLayout;
	EditText etOldPin;
	EditText etNewPin;
	EditText etRepeatPin;
	TextInputLayout oldTrxPinInputLayout;
	TextInputLayout newTrxPinInputLayout;
	TextInputLayout repeatTrxPinInputLayout;
	TextInputLayout nameInputLayout;
	String oldPasswordInput;
	String newPasswordInput;
	String passwordValue;
	EditText emailField;
	String birthDateValue;
	TextInputLayout emailLayout;
	MerchantHelper helper;
	String pinInput;
	String googleToken;
	EditText phoneField;
	String googleEmail;
	SQLiteDatabase database;
	TextInputLayout birthDateInputLayout;
	Location lastLocation;
	Button buttonUpgrade;
	private LatLng currentLatLng;
	String lastMessage;
	EditText nameField;
	String keyLatValue;
	CheckBox confirmCheckBox;
	LinearLayout container;
	TextInputLayout phoneLayout;
	private GoogleSignInClient googleSignInClient;
	GoogleApiClient apiClient3;
	EditText addressInput2;
	TextInputLayout addressLayout3;
	EditText etShopPhone;
	TextInputLayout shopAddressLayout;
	String customerPhone;
	String nameFieldKey = "input_nama";
	String nameErrorMessage = "input_nama tidak valid";
	String keyNamaOwner = "input_nama";
	String nameErrorHint = "input_nama tidak valid";
	String nameErrorText = "input_nama tidak valid";
	String errorText;
	int locationAttempts;
	String logTag3;
	String genderValue2;
	String errorMessage;
	int retryCount;
	String requestData;

	private void checkUpgradeStatus() {
		Log.d("UPGRADE_ACCOUNT", "checkDataPengajuanUpgrade run ");
		showProgressBar2();
		final String url = MerchantHelper.replaceBaseUrl(this,
				MerchantHelper.baseUrlAws + "/api/v1/customer/checkstatus/account");
		RequestQueue RQForCurl = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<>();
		params.put("custNoHP", MerchantHelper.getMerchantData(this, "nh"));
		params.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
		params.put("reqData", requestData);


		JsonObjectRequest jsonObjectPostRequest = new JsonObjectRequest(Request
				.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					dismissProgressDialog();
				} catch (Exception ignored) {
				}
				if (response.toString().contains("status_code")) {
					try {
						String status_code = response.getString("status_code");
						String description = response.getString("description");
						switch (status_code) {
							case "00":
								//cek status_pengajuan
								JSONObject data = response.getJSONObject("data");
								String status_pengajuan = data.getString("status_pengajuan");
								if (status_pengajuan.equals("OTP")) {
									//panggil InsertOtp.class (pakai startActivityForResult)
									Intent intent = new Intent(UserAccountUpdate.this, InsertOtp.class);
									intent.putExtra("kode_otp", "otp_upgrade");
									intent.putExtra("pesan_otp", "Otp akan dikirimkan melalui WhatsApp ke nomor Anda yang " +
											"terdaftar");
									intent.putExtra("requestCode", "9012");
									startActivityForResult(intent, 9012);
								} else if (status_pengajuan.equals("UPGRADE_OPEN")) {
									//tombol akun dibuka
									layoutUpgrade.setVisibility(View.VISIBLE);
									buttonUpgrade.setVisibility(View.VISIBLE);
								} else {
									//tombol akun ditutup, tampilkan dialog description, saat OK ditekan finish()
									layoutUpgrade.setVisibility(View.GONE);
									buttonUpgrade.setVisibility(View.GONE);
									try {
										AlertDialog builder = new AlertDialog.Builder(UserAccountUpdate.this).create();
										builder.setTitle("Pengajuan Upgrade");
										builder.setMessage(description);
										builder.setCancelable(false);
										builder.setButton(AlertDialog.BUTTON_POSITIVE, "OK", (dialog, which) -> {
											finish();
											dialog.dismiss();
										});
										builder.show();
									} catch (Exception e) {
										Log.d("DIALOG", "NULL Data");
									}
								}
								break;
							case "01":
								try {
									layoutUpgrade.setVisibility(View.GONE);
									buttonUpgrade.setVisibility(View.GONE);
									helper.showAlertDialog("Pengajuan Upgrade", description);
								} catch (Exception ignored) {
								}
								Log.d("UPGRADE_ACCOUNT", "DATA KOSONG");
								break;
							case "05":
								layoutUpgrade.setVisibility(View.GONE);
								buttonUpgrade.setVisibility(View.GONE);
								processLocalUpdate(description);
								break;
							default:
								try {
									String message = response.getString("message");
									layoutUpgrade.setVisibility(View.GONE);
									buttonUpgrade.setVisibility(View.GONE);
									helper.showAlertDialog("Pengajuan Upgrade", message);
								} catch (Exception ignored) {
								}
								Log.d("UPGRADE_ACCOUNT", "DATA KOSONG");
								break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						String message = response.getString("message");
						layoutUpgrade.setVisibility(View.GONE);
						buttonUpgrade.setVisibility(View.GONE);
						helper.showAlertDialog("Pengajuan Upgrade", message);
					} catch (Exception ignored) {
					}

				}
			}
		},
				new Response
						.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							dismissProgressDialog();
						} catch (Exception ignored) {
						}
						Log.d("UPGRADE_ACCOUNT", "error " + error.toString());
						if (error.networkResponse == null) {
							if (error.getClass().equals(TimeoutError.class)) {
								try {
									Toast.makeText(UserAccountUpdate.this, "Koneksi Terputus", Toast.LENGTH_SHORT)
											.show();
								} catch (Exception ignored) {
								}
							} else if (error.getClass().equals(NoConnectionError.class)) {
								try {
									Toast.makeText(UserAccountUpdate.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT)
											.show();
								} catch (Exception ignored) {
								}
							}
						}
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> params = new HashMap<>();
				params.put("x-toko-pintar-key", MerchantHelper.getMerchantData(UserAccountUpdate.this, "tn"));
				return params;
			}
		};
		jsonObjectPostRequest.setShouldCache(false);
		RQForCurl.add(jsonObjectPostRequest);
	}


	private void updatePassword() {
		Log.d("UPDATEUSER", "dataPasswordUserUpdate()");
		Log.d(logTag3, "UPDATE PASSWORD custNo " + MerchantHelper
				.getMerchantData(this, "idm") + " custNoHp " + customerPhone + " " + "custGmail " +
				googleEmail);
		Log.d(logTag3, "UPDATE PASSWORD dataPasswordUserUpdate");

		showProgressBar2();
		RequestQueue RQForCurl = Volley.newRequestQueue(this
				.getApplicationContext());
		Map<String, String> params = new HashMap<>();
		params.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
		params.put("custNoHp", customerPhone);
		params.put("custPassword", passwordValue);
		params.put("custPin", "");
		params.put("custGmail", googleEmail);
		params.put("custGtoken", googleToken);
		params.put("reffApp", "BERSAMA");

		JsonObjectRequest jsonObjectPostRequest = new JsonObjectRequest(Request
				.Method.POST, MerchantHelper.profileUpdateV2PinUrl, new JSONObject(params), new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {

									dismissProgressDialog();
									try {
										String status = response.getString("status");
										if (status.equals("OK")) {
											saveLocal("pass", "all");
											String message = response.getString("message");
											helper.showInfoDialog("Kata Sandi", message);
											etOldPassword.setText("");
											etNewPassword.setText("");
											etRepeatPassword.setText("");
										} else if (status.equals("ERR")) {
											String message = response.getString("message");
											helper.showInfoDialog("Kata Sandi", message);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							},
				new Response
						.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissProgressDialog();
						Log.d(logTag3, "UPDATE PASSWORD error nih " + error.toString());
						helper.showInfoDialog( "Kata Sandi", "Update Gagal");
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> params = new HashMap<>();
				params.put("x-toko-pintar-key", MerchantHelper.getMerchantData(UserAccountUpdate.this, "tn"));
				return params;
			}
		};
		jsonObjectPostRequest.setShouldCache(false);
		RQForCurl.add(jsonObjectPostRequest);
	}

	private void checkPasswordInput() {
		Log.d("UPDATEUSER", "dataPasswordcheckData()");

		oldPasswordInput = etOldPassword.getText().toString();
		newPasswordInput = etNewPassword.getText().toString();
		passwordValue = etRepeatPassword.getText().toString();

		oldPasswordInputLayout.setHelperText(null);
		oldPasswordInputLayout.setErrorEnabled(false);
		newPasswordInputLayout.setHelperText(null);
		newPasswordInputLayout.setErrorEnabled(false);
		repeatPasswordInputLayout.setHelperText(null);
		repeatPasswordInputLayout.setErrorEnabled(false);

		//validation oldpassword input
		if (oldPasswordInput.equals("")) {
			oldPasswordInputLayout.setHelperText(null);
			oldPasswordInputLayout.setErrorEnabled(true);
			oldPasswordInputLayout.setError(errorText);
		} else if (newPasswordInput.equals("")) {
			newPasswordInputLayout.setHelperText(null);
			newPasswordInputLayout.setErrorEnabled(true);
			newPasswordInputLayout.setError(errorText);
		} else if (passwordValue.equals("")) {
			repeatPasswordInputLayout.setHelperText(null);
			repeatPasswordInputLayout.setErrorEnabled(true);
			repeatPasswordInputLayout.setError(errorText);
		} else if (!newPasswordInput.equals(passwordValue)) {
			repeatPasswordInputLayout.setHelperText(null);
			repeatPasswordInputLayout.setErrorEnabled(true);
			repeatPasswordInputLayout.setError("Password tidak sama");

			newPasswordInputLayout.setHelperText(null);
			newPasswordInputLayout.setErrorEnabled(true);
			newPasswordInputLayout.setError("Password tidak sama");

		} else {
			// check password
			if (oldPasswordInput.equals(password)) {
				// once the Google API call completes, ask for Google sign-in again
				z3.a_2.f.a(apiClient3).d(new ResultCallback<Status>() {
					@Override
					public void onResult(Status result) {
						Intent signInIntent = googleSignInClient.getSignInIntent();
						startActivityForResult(signInIntent, REQ_SIGN_IN_LOGIN_VIA_PASSWORD);

					}
				});
			} else {

				oldPasswordInputLayout.setHelperText(null);
				oldPasswordInputLayout.setErrorEnabled(true);
				oldPasswordInputLayout.setError("Password tidak valid");
			}

		}

	}

	private void updatePin() {
		Log.d("UPDATEUSER", "dataPinUserUpdate()");
		Log.d(logTag3, "UPDATE PIN dataPinUserUpdate()");

		showProgressBar2();

		RequestQueue RQForCurl = Volley.newRequestQueue(this
				.getApplicationContext());
		Map<String, String> params = new HashMap<>();
		params.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
		params.put("custNoHp", customerPhone);
		params.put("custPassword", null);
		params.put("custPin", pinInput);
		params.put("custGmail", googleEmail);
		params.put("custGtoken", googleToken);
		params.put("reffApp", "BERSAMA");

		JsonObjectRequest jsonObjectPostRequest = new JsonObjectRequest(Request
				.Method.POST, MerchantHelper.profileUpdateV2PinUrl, new JSONObject(params), new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									dismissProgressDialog();
									try {
										String status = response.getString("status");

										if (status.equals("OK")) {
											saveLocal("pin", "all");
											String message = response.getString("message");
											helper.showInfoDialog("Pin Transaksi", message);
										} else if (status.equals("ERR")) {
											String message = response.getString("message");
											helper.showInfoDialog("Pin Transaksi", message);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							},
				new Response
						.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissProgressDialog();
						Log.d(logTag3, "UPDATE PIN error nih " + error.toString());
						helper.showInfoDialog("Pin Transaksi", "Update Gagal");
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> params = new HashMap<>();
				params.put("x-toko-pintar-key", MerchantHelper.getMerchantData(UserAccountUpdate.this, "tn"));
				return params;
			}
		};
		jsonObjectPostRequest.setShouldCache(false);
		RQForCurl.add(jsonObjectPostRequest);
	}

	private void checkPinInput() {
		Log.d("UPDATEUSER", "dataPincheckData()");
		//get string from layouts
		birthDateValue = etOldPin.getText().toString();
		genderValue2 = etNewPin.getText().toString();
		pinInput = etRepeatPin.getText().toString();

		oldTrxPinInputLayout.setHelperText(null);
		oldTrxPinInputLayout.setErrorEnabled(false);
		newTrxPinInputLayout.setHelperText(null);
		newTrxPinInputLayout.setErrorEnabled(false);
		repeatTrxPinInputLayout.setHelperText(null);
		repeatTrxPinInputLayout.setErrorEnabled(false);

		//validation old pin input
		if (birthDateValue.equals("")) {
			oldTrxPinInputLayout.setHelperText(null);
			oldTrxPinInputLayout.setErrorEnabled(true);
			oldTrxPinInputLayout.setError(errorText);
		} else if (genderValue2.equals("")) {
			newTrxPinInputLayout.setHelperText(null);
			newTrxPinInputLayout.setErrorEnabled(true);
			newTrxPinInputLayout.setError(errorText);
		} else if (pinInput.equals("")) {
			repeatTrxPinInputLayout.setHelperText(null);
			repeatTrxPinInputLayout.setErrorEnabled(true);
			repeatTrxPinInputLayout.setError(errorText);
		} else if (!genderValue2.equals(pinInput)) {

			repeatTrxPinInputLayout.setHelperText(null);
			repeatTrxPinInputLayout.setErrorEnabled(true);
			repeatTrxPinInputLayout.setError("Password tidak sama");

			newTrxPinInputLayout.setHelperText(null);
			newTrxPinInputLayout.setErrorEnabled(true);
			newTrxPinInputLayout.setError("Password tidak sama");
		} else {

			if (birthDateValue.equals(pin)) {
				// once the Google API call completes, ask for Google sign-in again
				z3.a_2.f.a(apiClient3).d(new ResultCallback<Status>() {
					@Override
					public void onResult(Status result) {
						Intent signInIntent = googleSignInClient.getSignInIntent();
						startActivityForResult(signInIntent, REQ_SIGN_IN_LOGIN_VIA_PIN);

					}
				});
			} else {
				oldTrxPinInputLayout.setHelperText(null);
				oldTrxPinInputLayout.setErrorEnabled(true);
				oldTrxPinInputLayout.setError("Pin tidak valid");
			}
		}
	}

	private void checkShopInput() {
		Log.d("UPDATEUSER", "dataTokoCheckData()");

		shopName2 = addressInput2.getText().toString();
		addressToko2 = etShopPhone.getText().toString();
		storeCodeInput = locationInput.getText().toString();
		storeAddressInput = postalCodeField.getText().toString();

		shopName = shopName2;
		shopAddress = addressToko2;

		//validation shopName input
		if (shopName.equals("")) {
			addressLayout3.setHelperText(null);
			addressLayout3.setErrorEnabled(true);
			addressLayout3.setError(errorText);
		} else if (shopAddress.equals("")) {
			shopAddressLayout.setHelperText(null);
			shopAddressLayout.setErrorEnabled(true);
			shopAddressLayout.setError(errorText);
		} else if (storeAddressInput.equals("")) {
			postalCodeFieldLayoutError();
		} else {

			if (storeCodeInput.equals("")) {
				if (locationAttempts == 3) {
					updateShop();
				} else {
					addressLayout.setHelperText(null);
					addressLayout.setErrorEnabled(true);
					addressLayout.setError(errorText);
					showMapsPrompt();
				}
			} else if (storeCodeInput.length() > 1) {
				updateShop();
			} else if (locationAttempts == 3) {
				updateShop();
			} else {
				addressLayout.setHelperText(null);
				addressLayout.setErrorEnabled(true);
				addressLayout.setError(errorText);
				showMapsPrompt();
			}

		}

	}

	private void updateShop() {
		Log.d("UPDATEUSER", "dataTokoUpdate()");
		new ShopUpdateTask().execute(new String[0]);
	}
}
