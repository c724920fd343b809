/*
 * Collects the second registration step: password, PIN, name, birth place and date, national ID
 * (KTP) number, tax number, merchant address, gender, and an optional map location. The next
 * button runs parseNikKtp, which decodes the 16-character ID into birth day, month, year and a
 * gender label. It then calls validateForm, which checks the typed fields against each other and
 * against that decoded data, and shows at most one toast. On success, saveRegistrationData stores
 * the values in the "RegistrationData" preferences and opens RegisterSecondStepShopActivity. The
 * place picker returns its coordinates through onActivityResult, matched by requestCodePlace.
 */
package lpi.myboss.Register;

import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.location.places.Place;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import app.util2.MerchantHelper;

import lpi.myboss.R;

public class RegisterSecondStepActivity extends AppCompatActivity {
	private Button btnNext;
	private EditText inputPassword, inputNama, inputTempatLahir, inputTanggalLahir,
		inputNomorKtp, inputNomorNpwp, inputPinTrx, inputAlamatMerchant;
	ImageView placeRumah,placeToko;
	TextView latLocation, longLocation;
	String password,nama,tempatLahir,tanggalLahir,noKtp,noNpwp,pin,alamatMerchant;
	/**
	 * An input whose text is exactly "NULL" counts as empty in validateForm's completeness check.
	 */
	String defaultCode1 = "NULL";
	String defaultCode2 = "NULL";
	/**
	 * This starting value matches neither label that validateForm accepts. A checked gender box
	 * with this label makes validateForm return without any message.
	 */
	String jenisKelaminLabel="L/P";
	/**
	 * The "00" defaults are overwritten by parseNikKtp before validateForm reads them, because
	 * validateForm is only reached from there.
	 */
	String kodeProvinsi,kodeKabupaten,kodeKecamatan,tanggalLahirHari="00",
		tanggalLahirBulan="00",tanggalLahirTahun="00",nomorUrut,tanggalKtp;
	String kodeJenisKelamin="A",jenisKelamin,tanggalInput;
	final String prefValue=MerchantHelper.replaceBaseUrl(RegisterSecondStepActivity.this,MerchantHelper.registerUrl);
	CheckBox checkboxPerempuan, checkboxLakiLaki;
	MerchantHelper locationHelper;
	private DataSyncHelper setupHelper;
	DatabaseHelper dbHelper;
	SQLiteDatabase database;
	/**
	 * The same value is passed to startActivityForResult and tested in onActivityResult, so picker
	 * results can be told apart from other results.
	 */
	int requestCodePlace = 1124;

	/**
	 * Writes the values normalised by validateForm under fixed keys. commit writes synchronously,
	 * so the stored data is in place before the next activity starts. NPWP is saved even when
	 * empty, since it is not a required field.
	 */
	private void saveRegistrationData() {
		SharedPreferences merchantPreference = getSharedPreferences("RegistrationData", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = merchantPreference.edit();
		Intent intent = new Intent(RegisterSecondStepActivity.this,
			RegisterSecondStepShopActivity.class);
		editor.putString("password",password);
		editor.putString("pin", pin);
		editor.putString("noktp",noKtp);
		editor.putString("nonpwp",noNpwp);
		editor.putString("nama",nama);
		editor.putString("tempatlahir",tempatLahir);
		editor.putString("tanggallahir",tanggalLahir);
		editor.putString("jeniskelamin",jenisKelamin);
		editor.putString("alamatmerchant",alamatMerchant);
		editor.commit();
		startActivity(intent);
	}

	/**
	 * Decodes a 16-character ID by position: 0-2, 2-4 and 4-6 are area codes, 6-8 is the day, 8-10
	 * the month, 10-12 the year and 12-16 a sequence number. For example, "3201014508900001" gives
	 * day 45, which becomes day "05" with the label Perempuan, and tanggalKtp "05/08/90".
	 */
	private void parseNikKtp() {
		String nikKtpInput=inputNomorKtp.getText().toString();
		int length=nikKtpInput.length();
		// Any other length shows the invalid-format toast and skips validateForm entirely.
		if(length>=16 && length<=16){
			if(!nikKtpInput.equals("")){
				int jenisKelaminInt;
				kodeProvinsi=nikKtpInput.substring(0,2);
				kodeKabupaten=nikKtpInput.substring(2,4);
				kodeKecamatan=nikKtpInput.substring(4,6);
				// Only the day digits are parsed as a number here. The area code, month and year
				// parts are kept as text without any digit check.
				try {
					jenisKelaminInt=Integer.parseInt(nikKtpInput.substring(6, 8));
				} catch (NumberFormatException e) {
					Toast.makeText(getApplicationContext(),
						"Format no KTP tidak valid",Toast.LENGTH_LONG).show();
					return;
				}
				// a birth day above 39 marks a woman, whose day is stored plus 40
				if(jenisKelaminInt>39){
					jenisKelaminInt = jenisKelaminInt-40;
					tanggalLahirHari=String.valueOf(jenisKelaminInt);
					// Single-digit days are zero-padded, so a value of 5 becomes "05" and lines up
					// with the typed dd/MM format.
					if(tanggalLahirHari.length()==1) {
						tanggalLahirHari="0"+String.valueOf(jenisKelaminInt);
					}
					jenisKelaminLabel = "Perempuan";
				}
				else{
					tanggalLahirHari=String.valueOf(jenisKelaminInt);
					if(tanggalLahirHari.length()==1) {
						tanggalLahirHari="0"+String.valueOf(jenisKelaminInt);
					}
					jenisKelaminLabel = "Laki - Laki";
				}
				tanggalLahirBulan=nikKtpInput.substring(8,10);
				tanggalLahirTahun=nikKtpInput.substring(10,12);
				nomorUrut=nikKtpInput.substring(12,16);
				// Built in dd/MM/yy form so that validateForm can compare it directly with
				// tanggalInput.
				tanggalKtp=tanggalLahirHari+"/"+tanggalLahirBulan+"/"+tanggalLahirTahun;
				validateForm();
			}
		}else{
			Toast.makeText(getApplicationContext(),
				"Format no KTP tidak valid",Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Reads every field and replaces each line break with a space. It then runs the checks in a
	 * fixed order, and the first failing check picks the toast shown at the end. The gender checks
	 * come last, and only they can lead to saving.
	 */
	private void validateForm() {
		password=inputPassword.getText().toString()
			.replaceAll("(\r\n|\n\r|\r|\n)", " ");
		nama=inputNama.getText().toString()
			.replaceAll("(\r\n|\n\r|\r|\n)", " ");
		tempatLahir=inputTempatLahir.getText().toString()
			.replaceAll("(\r\n|\n\r|\r|\n)", " ");
		tanggalLahir=inputTanggalLahir.getText().toString()
			.replaceAll("(\r\n|\n\r|\r|\n)", " ");
		noKtp=inputNomorKtp.getText().toString()
			.replaceAll("(\r\n|\n\r|\r|\n)", " ");
		noNpwp=inputNomorNpwp.getText().toString()
			.replaceAll("(\r\n|\n\r|\r|\n)", " ");
		pin=inputPinTrx.getText().toString()
			.replaceAll("(\r\n|\n\r|\r|\n)", " ");
		alamatMerchant=inputAlamatMerchant.getText().toString()
			.replaceAll("(\r\n|\n\r|\r|\n)", " ");
		Toast toast;

		// NPWP is the one text field not required here.
		boolean fieldComplete = !password.equals("") && !nama.equals("")
			&& !tempatLahir.equals("")
			&& !tanggalLahir.equals("") && !noKtp.equals("") && !pin.equals("")
			&& !alamatMerchant.equals("") && !password.equals(defaultCode1) && !nama.equals(defaultCode1)
			&& !tempatLahir.equals(defaultCode1) && !tanggalLahir.equals(defaultCode1) && !noKtp.equals(
			defaultCode1) && !pin.equals(defaultCode1) && !alamatMerchant.equals(defaultCode1);
		if (fieldComplete) {
			// Rejects any length other than 16, and values made only of letters, dots, question
			// marks and spaces. Mixed values such as fifteen digits plus one letter pass this
			// check.
			if(noKtp.length()<16 || noKtp.length()>16 || noKtp.matches("[a-zA-Z.? ]*")){
				toast = Toast.makeText(getApplicationContext(),
					"Format no KTP tidak valid",Toast.LENGTH_LONG);
			}else {
				if (password.length() < 6) {
					toast=Toast.makeText(getApplicationContext(),"Password minimal 6 karakter",Toast.LENGTH_LONG);
				} else {
					if (pin.length() < 4 || pin.length() > 4) {
						toast=Toast.makeText(getApplicationContext(),"Pin hanya boleh terdiri maksimal 4 karakter",Toast.LENGTH_LONG);
					} else {
						// The typed birth date must be exactly 10 characters, for example
						// "05/08/1990".
						if (tanggalLahir.length() < 10
							|| tanggalLahir.length() > 10 || tanggalLahir.matches("[a-zA-Z.? ]*")) {
							toast=Toast.makeText(getApplicationContext(),"Format tanggal lahir tidak valid",Toast.LENGTH_LONG);
						} else {
							// Drops the century: "05/08/1990" gives "05/08/" + "90" = "05/08/90".
							tanggalInput = tanggalLahir.substring(0, 6) + tanggalLahir.substring(8, 10);
							String tanggalCek = tanggalLahir.substring(0, 2);
							String bulanCek = tanggalLahir.substring(3, 5);
							int dateCheck;
							int monthCheck;
							// A parse failure shows its own toast and returns at once, so the
							// shared toast.show at the end is never reached.
							try {
								dateCheck = Integer.parseInt(tanggalCek);
								monthCheck = Integer.parseInt(bulanCek);
							} catch (NumberFormatException e) {
								Toast.makeText(getApplicationContext(),"Format tanggal lahir tidak valid",Toast.LENGTH_LONG).show();
								return;
							}
							// Only upper bounds are checked: a day up to 31 and a month up to 12.
							if(dateCheck>31){
								toast=Toast.makeText(getApplicationContext(),"Tanggal lahir tidak valid",Toast.LENGTH_LONG);
							}else if(monthCheck>12){
								toast=Toast.makeText(getApplicationContext(),"Bulan lahir tidak valid",Toast.LENGTH_LONG);
							}else {
								// The typed date must equal the date decoded from the ID, so
								// "05/08/1990" matches the ID in the example above.
								if (tanggalKtp.equals(tanggalInput)) {
									// The checked box must agree with the label decoded from the
									// ID. On a match, the code saves and returns before the shared
									// toast, so no message appears.
									if (checkboxLakiLaki.isChecked()) {
										if(jenisKelaminLabel.equals("Laki - Laki")){
											kodeJenisKelamin = "L";
											jenisKelamin=kodeJenisKelamin;
											saveRegistrationData();
											return;
										}else if(jenisKelaminLabel.equals("Perempuan")){
											toast = Toast.makeText(getApplicationContext(),
												"Data yang Anda masukkan tidak sesuai", Toast.LENGTH_SHORT);
										}else{
											return;
										}
									} else if (checkboxPerempuan.isChecked()) {
										if(jenisKelaminLabel.equals("Perempuan")){
											kodeJenisKelamin = "P";
											jenisKelamin=kodeJenisKelamin;
											saveRegistrationData();
											return;
										}else if(jenisKelaminLabel.equals("Laki - Laki")){
											toast = Toast.makeText(getApplicationContext(),
												"Data yang Anda masukkan tidak sesuai", Toast.LENGTH_SHORT);
										}else{
											return;
										}
									} else {
										toast = Toast.makeText(getApplicationContext(),
											"Pilih Jenis Kelamin", Toast.LENGTH_SHORT);
									}
								} else {
									toast = Toast.makeText(getApplicationContext(),
										"Data yang Anda masukkan tidak sesuai", Toast.LENGTH_SHORT);
								}
							}

						}

					}
				}
			}
		}else{
			toast=Toast.makeText(getApplicationContext(),"Mohon lengkapi data keseluruhan.",Toast.LENGTH_LONG);
		}
		// Every branch that falls through to this line has assigned toast.
		toast.show();
	}

	/**
	 * When Play services is missing or needs repair, a dialog appears instead of the picker. Its
	 * OK button dismisses the dialog and opens the store page for Play services.
	 */
	private void openPlacePicker() {
		PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();

		try{
			startActivityForResult(builder.build(RegisterSecondStepActivity.this), requestCodePlace);
		}catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e){
			e.printStackTrace();
			AlertDialog alertDialog = new AlertDialog.Builder(RegisterSecondStepActivity.this).create();
			alertDialog.setTitle("Update");
			alertDialog.setMessage("Silahkan update Google Play Service untuk menggunakan fitur ini");
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,"OK",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms"));
					startActivity(intent);
				}
			});
			alertDialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a result for another request code, leaves the coordinate texts
		// unchanged.
		if (requestCode == requestCodePlace && resultCode == RESULT_OK) {
			Place place = PlacePicker.getPlace(this, data);
			latLocation.setText(String.valueOf(place.getLatLng().latitude));
			longLocation.setText(String.valueOf(place.getLatLng().longitude));
		}
	}

	/**
	 * Unchecks the opposite box, so that at most one gender box stays checked. Clicks from any
	 * other view id fall through and do nothing.
	 */
	public void onCheckboxClickedJK(View view) {
		switch (view.getId()) {
			case R.id.cBl:
				checkboxPerempuan.setChecked(false);
				break;
			case R.id.cBp:
				checkboxLakiLaki.setChecked(false);
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FirebaseAnalytics.getInstance(this);
		setContentView(R.layout.reg2_main);

		//init db helper
		dbHelper = new DatabaseHelper(this);
		// The sync helper is opened here, and the readable database it sits alongside is closed in
		// onDestroy.
		setupHelper = new DataSyncHelper(this);
		setupHelper.open();
		database = dbHelper.getReadableDatabase();

		btnNext = findViewById(R.id.btn_third_step);
		inputPassword = findViewById(R.id.txt_input_password);
		inputNama = findViewById(R.id.txt_input_nama);
		inputTempatLahir = findViewById(R.id.txt_input_tempat_lahir);
		inputTanggalLahir = findViewById(R.id.txt_input_tanggal_lahir);
		inputNomorKtp = findViewById(R.id.txt_input_nomor_ktp);
		inputNomorNpwp = findViewById(R.id.txt_input_nomor_npwp);
		inputPinTrx = findViewById(R.id.txt_input_pin_trx);
		inputAlamatMerchant = findViewById(R.id.txt_input_alamat_merchant);
		checkboxLakiLaki = findViewById(R.id.cBl);
		checkboxPerempuan = findViewById(R.id.cBp);
		placeRumah=findViewById(R.id.place_rumah);
		placeToko=(ImageView)findViewById(R.id.place_toko);
		latLocation=(TextView)findViewById(R.id.lat_location);
		longLocation=(TextView)findViewById(R.id.long_location);
		// Only placeRumah opens the picker in this method.
		placeRumah.setOnClickListener(new View.OnClickListener() {
									  	@Override
									  	public void onClick(View v) {
									  		openPlacePicker();
									  	}
									  });

		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle("Bersama Registrasi");
		setSupportActionBar(toolbar);
		locationHelper=new MerchantHelper(this);

		// Starts the parseNikKtp → validateForm → saveRegistrationData chain; each step runs only
		// if the previous one succeeds.
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parseNikKtp();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		// Closes the database obtained in onCreate before the superclass teardown.
		database.close();
		super.onDestroy();
	}
}
