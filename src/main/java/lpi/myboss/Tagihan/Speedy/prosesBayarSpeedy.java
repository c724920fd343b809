/*
 * Pays a bill that an earlier inquiry step looked up, and keeps two local history rows in step
 * with the server's answer. On a fresh launch with a network, saveInitialTransaction stores
 * pending rows under a new trace code and starts PaymentSubmitTask, which posts an XML request and
 * copies the XML reply into the activity's response fields. Its onPostExecute branches on that
 * reply: an empty reply offers a manual status check through StatusCheckTask, and an ordinary
 * reply goes through handlePaymentResult to a delayed StatusRecheckTask. saveTransaction writes
 * the resulting status back to both rows, then either opens the receipt screen, stores the new
 * balance and finishes, or shows a notice. The tasks share state only through fields, which their
 * background threads fill and the UI-thread callbacks read afterwards.
 */
package lpi.myboss.Tagihan.Speedy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.Login.LoginActivity;
import lpi.myboss.R;

import app.util2.MerchantHelper;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Holds every request and response value as a field, because the tasks write them in
 * doInBackground and the callbacks and saveTransaction read them later on the UI thread. The shown
 * flow starts the tasks one after another, and a later reply overwrites a response field only when
 * it carries that tag.
 */
public class prosesBayarSpeedy extends Activity {
	//Layout
	Dialog progressDialog;

	//Database
	DatabaseHelper dbHelper;
	/**
	 * Every insert, update and delete here goes through this database; getReadableDatabase hands
	 * back the same writable database unless it can only be opened read-only.
	 */
	SQLiteDatabase database;
	/**
	 * Opened in onCreate and closed in onDestroy, so its lifetime matches the activity's.
	 */
	private DataSyncHelper syncHelper;

	//Intent
	String traceCode, transactionTimeExtra, accName, infoCode, tarifDaya, responseInfo, price, transactionTime, transactionStatusText, statusCode, transactionTraceCode, pin, dateTime, printFlag, nowTime, statusText;
	/**
	 * Request values, mostly copied from intent extras in onCreate. paymentMethod starts as saldo
	 * but is replaced by whatever the extra holds, and generatedTraceCode is created in
	 * saveInitialTransaction to tie the local rows to the server request.
	 */
	String providerName, paymentMethod = "saldo", generatedTraceCode, nominal, inquiryCode, inquiryExpired, adminFee, adminFeeOriginal, billingPeriod, ref1, ref2, ref3, productCode, accNumber1, accNumber2, accNumber3, contactNumber, billNominal, billAdminFee, billDate, totalPayment, shopName, shopAddress, balance;
	String phoneNumber, nominalText;

	//Preference
	String initialStatus, initialResponseCode;
	/**
	 * Created in onCreate; supplies the current date-time, the IMEI sent as imei, and the JSON
	 * error dialogs.
	 */
	MerchantHelper settingsHelper;
	/**
	 * The transactionstatus of the latest parsed reply; onPostExecute compares it with 890, 900
	 * and 203 to pick a branch, and the status tasks keep it equal to statusCode.
	 */
	String responseStatusCode;
	/**
	 * Values parsed from the server reply. Each keeps its earlier value, null at first, when a
	 * reply lacks the tag, and several of them are written into tabel_riwayat_tagihan by
	 * saveTransaction.
	 */
	String responseAccNumber1, responseAccNumber2, responseAccNumber3, responseContactNumber, responseNominal, responseTraceCode, responseTransactionTime, responseReferenceCode, responseInquiryCode, responseAdditionalData, responseAdminFee, responseBillingPeriod, responseRef1, responseRef2, responseRef3, responseCode, responseStatus, responseTime, responsePulsa;
	/**
	 * Raw text of the last status reply; it is reset to empty before each status request, so an
	 * empty value in onPostExecute means no answer arrived.
	 */
	String responseCekStatus;
	/**
	 * Row ids returned by SQLiteDatabase.insert in saveInitialTransaction, or -1 when an insert
	 * failed; saveTransaction updates the rows by these ids.
	 */
	long riwayatTagihanId, riwayatId;
	String riwayatIdText, riwayatTagihanIdText;
	/**
	 * Flags that start as 01 and are switched to 02. retryFlag becomes 02 on the timeout, 890 and
	 * 900 branches, and in saveTransaction it stops a 002 status from opening the receipt or
	 * finishing. statusRetryFlag is set by StatusCheckTask, and failureFlag is set by the failure
	 * branches of saveTransaction.
	 */
	String retryFlag = "01", statusRetryFlag = "01", failureFlag = "01";
	/**
	 * Location values from the intent, sent as gpslat, gpslong and mocklocation in the payment
	 * request.
	 */
	String latitude, longitude, mockLocation, responseInfoLpi;
	String snId;

	//Log
	String logTag ="BAYAR_SPEEDY";

	int timeoutMs = 60000;

	/**
	 * Both endpoints are resolved once, when the activity object is constructed. The payment
	 * request goes to prabayarUrl, and both status tasks post to cekStatusUrl.
	 */
	final String prabayarUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.pamPayUrl);
	final String cekStatusUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.trxMutationUrl);

	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Gets the analytics instance so it is set up for this activity; the returned object is
		// not kept.
		FirebaseAnalytics.getInstance(this);
		//Database
		dbHelper = new DatabaseHelper(this);
		syncHelper = new DataSyncHelper(this);
		syncHelper.open();
		database = dbHelper.getReadableDatabase();

		//Preference
		settingsHelper = new MerchantHelper(this);
		// Captured once per launch and written unchanged to the datetime column of both history
		// rows, first at insert and again at update.
		dateTime = settingsHelper.currentDateTime();

		//Intent
		printFlag = getIntent().getStringExtra("print");
		traceCode = getIntent().getStringExtra("tracecode");
		transactionTimeExtra = getIntent().getStringExtra("transactiontime");
		inquiryCode = getIntent().getStringExtra("inquirycode");
		inquiryExpired = getIntent().getStringExtra("inquiryexpired");
		nominal = getIntent().getStringExtra("nominal");
		adminFee = getIntent().getStringExtra("adminfee");
		adminFeeOriginal = getIntent().getStringExtra("adminfeeori");
		accName = getIntent().getStringExtra("accname");
		billingPeriod = getIntent().getStringExtra("billingperiod");
		ref1 = getIntent().getStringExtra("ref1");
		ref2 = getIntent().getStringExtra("ref2");
		ref3 = getIntent().getStringExtra("ref3");
		productCode = getIntent().getStringExtra("productcode");
		accNumber1 = getIntent().getStringExtra("accnumber1");
		accNumber2  		= getIntent().getStringExtra("accnumber2");
		accNumber3 	= getIntent().getStringExtra("accnumber3");
		contactNumber 	= getIntent().getStringExtra("contactnumber");
		billDate = getIntent().getStringExtra("inquiry_tanggal_tagihan");
		shopName = getIntent().getStringExtra("inquiry_nama_toko");
		shopAddress = getIntent().getStringExtra("inquiry_alamat_toko");
		pin = getIntent().getStringExtra("pin");
		billNominal = getIntent().getStringExtra("inquiry_nominal");
		billAdminFee = getIntent().getStringExtra("inquiry_adminfee");
		totalPayment = getIntent().getStringExtra("inquiry_total_bayar");
		printFlag = getIntent().getStringExtra("print");
		providerName = getIntent().getStringExtra("provider_name");

		// A missing metode_transaksi extra yields null and replaces the saldo default; the catch
		// restores saldo only if reading the extra throws.
		try {
			paymentMethod = getIntent().getStringExtra("metode_transaksi");
		} catch(Exception ne){
			paymentMethod = "saldo";
		}

		// Same pattern for location: the fallbacks 0, 0 and 2 apply only when reading throws, not
		// when the extras are absent.
		try {
			latitude = getIntent().getStringExtra("lat");
			longitude = getIntent().getStringExtra("long");
			mockLocation = getIntent().getStringExtra("mocklocation");
		} catch(Exception ne){
			latitude = "0";
			longitude = "0";
			mockLocation = "2";
		}

		//Initiation
		if (savedInstanceState == null) {
			// Only a fresh launch starts the payment. When the activity is recreated with saved
			// state it finishes at once, so the same payment is not inserted and posted a second
			// time.
			checkNetworkAndSave();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the sync helper opened in onCreate before the activity goes away.
		syncHelper.close();
		super.onDestroy();
	}

	/**
	 * Sends the payment request off the UI thread and leaves the parsed reply in fields.
	 * onPreExecute shows a blocking loading dialog that stays up until onPostExecute dismisses it,
	 * or, on the normal path, until the later StatusRecheckTask does.
	 */
	private class PaymentSubmitTask extends AsyncTask<String, String, String>{
		/**
		 * Returns nothing useful; the outcome reaches onPostExecute only through responsePulsa and
		 * the response fields.
		 */
		@Override
		protected String doInBackground( String... params) {
			// Reset first, so an empty string after the task means the exchange failed or returned
			// nothing; onPostExecute treats that as a timeout.
			responsePulsa = "";

			// Merchant credentials read by key: idm is sent as custno and userid, pn as custpin
			// and userpin, and tn goes in the key header rather than the body.
			String custNo = MerchantHelper.getMerchantData(prosesBayarSpeedy.this,"idm");
			String custPin = MerchantHelper.getMerchantData(prosesBayarSpeedy.this,"pn");
			String custKey = MerchantHelper.getMerchantData(prosesBayarSpeedy.this,"tn");

			try {

				// pasti-pembayaran marks this request as a payment; both status tasks send
				// pasti-cek-status instead.
				String transactionCode = "pasti-pembayaran";

				String urlPulsa = prabayarUrl; 

				String custNoHp = MerchantHelper.getMerchantData(prosesBayarSpeedy.this,"nh");
				String custIMEI = MerchantHelper.getMerchantData(prosesBayarSpeedy.this,"imei");
				// A fresh id from MerchantHelper.getUniqueId for each request, sent as guid.
				String globalId = MerchantHelper.getUniqueId(prosesBayarSpeedy.this, "-");
				// Read from the field declared next to saveInitialTransaction and sent as
				// versionkey.
				String versionKey = prosesBayarSpeedy.this.versionKey;
				String userid = custNo;
				String userpin = custPin;
				String signature = "SIGNATURE_PLACEHOLDER";
				String referenceCode = "REFERENCE_CODE_PLACEHOLDER";
				String imeiKey = settingsHelper.getImei();
				// Builds the request by plain string concatenation, so values are inserted as they
				// are and a null field becomes the text null. generatedTraceCode goes in tracekey
				// and paymentMethod in applicable, and the amounts come straight from the intent
				// extras.
				String requestMsg = "<transaction>"
						+"<transactioncode>"+transactionCode+"</transactioncode>"
						+"<custno>"+custNo+"</custno>"
						+"<custnohp>"+custNoHp+"</custnohp>"
						+"<custimei>"+custIMEI+"</custimei>"
						+"<guid>"+globalId+"</guid>"
						+"<custpin>"+custPin+"</custpin>"
						+"<versionkey>"+versionKey+"</versionkey>"
						+"<imei>"+imeiKey+"</imei>"
						+"<tracekey>"+generatedTraceCode+"</tracekey>"
						+"<userid>"+userid+"</userid>"
						+"<userpin>"+userpin+"</userpin>"
						+"<signature>"+signature+"</signature>"
						+"<referencecode>"+referenceCode+"</referencecode>"
						+"<productcode>"+productCode+"</productcode>"
						+"<applicable>"+paymentMethod+"</applicable>"
						+"<accnumber1>"+accNumber1+"</accnumber1>"
						+"<accnumber2>"+accNumber2+"</accnumber2>"
						+"<accnumber3>"+accNumber3+"</accnumber3>"
						+"<contactnumber>"+contactNumber+"</contactnumber>"
						+"<nominal>"+nominal+"</nominal>"
						+"<adminfee>"+adminFee+"</adminfee>"
						+"<adminfeejatis>"+adminFeeOriginal +"</adminfeejatis>"
						+"<ref1>"+ref1+"</ref1>"
						+"<ref2>"+ref2+"</ref2>"
						+"<ref3>"+ref3+"</ref3>"
						+"<inquirycode>"+inquiryCode+"</inquirycode>"
						+"<gpslat>"+latitude+"</gpslat>"
						+"<gpslong>"+longitude+"</gpslong>"
						+"<mocklocation>"+mockLocation+"</mocklocation>"
						+"</transaction>";

				StringBuilder sb=null;

				// Declared outside the try so the finally block can disconnect whichever
				// connection type was opened, even after a failure.
				HttpURLConnection activeConn = null;
				try {
					// send it over to Server
					URL url = new URL(urlPulsa);

					sb = new StringBuilder();
					// The branch depends on whether the URL text contains https anywhere. Both
					// branches set the same options and differ only in the connection class.
					if(urlPulsa.contains("https")) {
						HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
						activeConn = urlConnection;
						// The read timeout is 180 × 1000 = 180000 ms, three minutes, and
						// connecting may take at most 10000 ms. A read that runs past three
						// minutes ends in an IOException and an empty reply.
						urlConnection.setReadTimeout(Integer.parseInt("180") * 1000);
						urlConnection.setConnectTimeout(10000); // miliseconds
						urlConnection.setRequestMethod("POST");
						urlConnection.setRequestProperty("Content-Type", "application/xml");
						urlConnection.setRequestProperty("charset", "utf-8");
						urlConnection.setRequestProperty("Content-Length", String.valueOf(requestMsg.length()));
						urlConnection.setRequestProperty("x-toko-pintar-key",custKey);
						urlConnection.setUseCaches(false);
						urlConnection.setDoInput(true);
						urlConnection.setDoOutput(true);

						//for write output
						OutputStream out_stream = new BufferedOutputStream(urlConnection.getOutputStream());

						// Closing the writer completes the request body before the response stream
						// is read.
						PrintWriter out = new PrintWriter(out_stream);
						out.write(requestMsg);
						out.flush();
						out.close();

						// Reads the reply line by line and joins the lines with no separator, so
						// the XML ends up as one string without line breaks.
						BufferedReader in_stream = new BufferedReader(
								new InputStreamReader(urlConnection.getInputStream()));
						String inputLine;
						while ((inputLine = in_stream.readLine()) != null)
							sb.append(inputLine);
						in_stream.close();
					}else{
						HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
						activeConn = urlConnection;
						urlConnection.setReadTimeout(Integer.parseInt("180") * 1000);
						urlConnection.setConnectTimeout(10000); // miliseconds
						urlConnection.setRequestMethod("POST");
						urlConnection.setRequestProperty("Content-Type", "application/xml");
						urlConnection.setRequestProperty("charset", "utf-8");
						urlConnection.setRequestProperty("Content-Length", String.valueOf(requestMsg.length()));
						urlConnection.setRequestProperty("x-toko-pintar-key",custKey);
						urlConnection.setUseCaches(false);
						urlConnection.setDoInput(true);
						urlConnection.setDoOutput(true);

						//for write output
						OutputStream out_stream = new BufferedOutputStream(urlConnection.getOutputStream());

						PrintWriter out = new PrintWriter(out_stream);
						out.write(requestMsg);
						out.flush();
						out.close();

						BufferedReader in_stream = new BufferedReader(
								new InputStreamReader(urlConnection.getInputStream()));
						String inputLine;
						while ((inputLine = in_stream.readLine()) != null)
							sb.append(inputLine);
						in_stream.close();
					}
					// Set only after the whole exchange succeeds; on an IOException it stays
					// empty.
					responsePulsa = sb.toString();

				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (activeConn != null) {
						activeConn.disconnect();
					}
				}

				// A reply containing the JSON error fragment is left unparsed and handled in
				// onPostExecute; any other reply is parsed as XML.
				if(responsePulsa.contains("{\"status\":\"ERR\"")){
					Log.d("PLS_TRACE", "RES Prabayar JSON nih " + responsePulsa);
				}
				else {
					try {
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						DocumentBuilder builder = factory.newDocumentBuilder();
						InputSource src = new InputSource();
						src.setCharacterStream(new StringReader(responsePulsa));

						Document doc = builder.parse(src);
						// Visits each transaction-status element. getElementsByTagName searches
						// all descendants, and when there are several such elements, a later one
						// overwrites fields set by an earlier one.
						NodeList plnAccounts = doc.getElementsByTagName("transaction-status");
						for (int i = 0; i < plnAccounts.getLength(); i++) {
							Element plnAccount = (Element)plnAccounts.item(i);

							// Each lookup takes only the first matching descendant and skips the
							// field when the tag is absent, leaving its previous value in place.
							NodeList items0 = plnAccount.getElementsByTagName("tracecode");
							if (items0.getLength() > 0) {
								Element item0 = (Element)items0.item(0);
								responseTraceCode = getElementText(item0);
							}

							NodeList items1 = plnAccount.getElementsByTagName("transactionstatus");
							if (items1.getLength() > 0) {
								Element item1 = (Element)items1.item(0);
								responseStatusCode = getElementText(item1);
								// statusCode is updated together with responseStatusCode, so
								// saveTransaction later works with the server's status.
								statusCode = responseStatusCode;
							}

							NodeList items1a = plnAccount.getElementsByTagName("transactiontime");
							if (items1a.getLength() > 0) {
								Element item1a = (Element)items1a.item(0);
								responseTransactionTime = getElementText(item1a);
							}

							NodeList items1b = plnAccount.getElementsByTagName("inquirycode");
							if (items1b.getLength() > 0) {
								Element item1b = (Element)items1b.item(0);
								responseInquiryCode = getElementText(item1b);
							}

							NodeList items1c = plnAccount.getElementsByTagName("responsecode");
							if (items1c.getLength() > 0) {
								Element item1c = (Element)items1c.item(0);
								responseCode = getElementText(item1c);
							}

							NodeList items1d = plnAccount.getElementsByTagName("referencecode");
							if (items1d.getLength() > 0) {
								Element item1d = (Element)items1d.item(0);
								responseReferenceCode = getElementText(item1d);
							}

							NodeList items1e = plnAccount.getElementsByTagName("responsestatus");
							if (items1e.getLength() > 0) {
								Element item1e = (Element)items1e.item(0);
								responseStatus = getElementText(item1e);
							}

							NodeList items1f = plnAccount.getElementsByTagName("responsetime");
							if (items1f.getLength() > 0) {
								Element item1f = (Element)items1f.item(0);
								responseTime = getElementText(item1f);
							}

							NodeList items1g = plnAccount.getElementsByTagName("accnumber1");
							if (items1g.getLength() > 0) {
								Element item1g = (Element)items1g.item(0);
								responseAccNumber1 = getElementText(item1g);
							}

							NodeList items1h = plnAccount.getElementsByTagName("accnumber2");
							if (items1h.getLength() > 0) {
								Element item1h = (Element)items1h.item(0);
								responseAccNumber2 = getElementText(item1h);
							}

							NodeList items1i = plnAccount.getElementsByTagName("accnumber3");
							if (items1i.getLength() > 0) {
								Element item1i = (Element)items1i.item(0);
								responseAccNumber3 = getElementText(item1i);
							}

							NodeList items1j = plnAccount.getElementsByTagName("contactnumber");
							if (items1j.getLength() > 0) {
								Element item1j = (Element)items1j.item(0);
								responseContactNumber = getElementText(item1j);
							}

							// balance is what updateBalanceAndFinish later stores and shows; when
							// the tag is missing, the earlier value stays.
							NodeList items3g = plnAccount.getElementsByTagName("balance");
							if (items3g.getLength() > 0) {
								Element item3g = (Element)items3g.item(0);
								balance = getElementText(item3g);
							}

							NodeList items1k = plnAccount.getElementsByTagName("nominal");
							if (items1k.getLength() > 0) {
								Element item1k = (Element)items1k.item(0);
								responseNominal = getElementText(item1k);
							}

							NodeList items4 = plnAccount.getElementsByTagName("adminfee");
							if (items4.getLength() > 0) {
								Element item4 = (Element)items4.item(0);
								responseAdminFee = getElementText(item4);
							}

							NodeList items5 = plnAccount.getElementsByTagName("billingperiod");
							if (items5.getLength() > 0) {
								Element item5 = (Element)items5.item(0);
								responseBillingPeriod = getElementText(item5);
							}

							NodeList items6 = plnAccount.getElementsByTagName("ref1");
							if (items6.getLength() > 0) {
								Element item6 = (Element)items6.item(0);
								responseRef1 = getElementText(item6);
							}
							NodeList items7 = plnAccount.getElementsByTagName("ref2");
							if (items7.getLength() > 0) {
								Element item7 = (Element)items7.item(0);
								responseRef2 = getElementText(item7);
							}
							NodeList items8 = plnAccount.getElementsByTagName("ref3");
							if (items8.getLength() > 0) {
								Element item8 = (Element)items8.item(0);
								responseRef3 = getElementText(item8);
							}
							NodeList items9 = plnAccount.getElementsByTagName("Info");
							if (items9.getLength() > 0) {
								Element item9 = (Element)items9.item(0);
								responseInfo = getElementText(item9);
							}

							NodeList items10 = plnAccount.getElementsByTagName("additionaldata");
							if (items10.getLength() > 0) {
								Element item10 = (Element)items10.item(0);
								responseAdditionalData = getElementText(item10);
							}

							NodeList items11 = plnAccount.getElementsByTagName("infolpi");
							if (items11.getLength() > 0) {
								Element item11 = (Element)items11.item(0);
								responseInfoLpi = getElementText(item11);
							}
						}
					} catch (Exception e) {
						// A parse failure, such as a non-XML reply, is only printed, and the
						// fields keep their earlier values; onPostExecute still runs.
						e.printStackTrace();
					}
				}

			}catch(Exception e){ }

			// Anything else thrown while building or sending the request is swallowed above, and
			// responsePulsa stays empty unless the exchange finished.
			return null; 
		}

		/**
		 * Runs on the UI thread before doInBackground. Back presses and outside taps cannot cancel
		 * the dialog, so the user waits for the reply.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			View myView = LayoutInflater.from(prosesBayarSpeedy.this).inflate(R.layout.pls_loading, null);

			progressDialog = new Dialog(prosesBayarSpeedy.this, R.style.ThemeCustomDialog2);
			progressDialog.setContentView(myView);
			ImageView loadingImage = (ImageView)myView.findViewById(R.id.siapboss);
			loadingImage.setImageResource(R.drawable.siapboss_lp);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		/**
		 * Branch order matters: the JSON error check comes first, then an empty reply, then status
		 * codes 890 and 900, and whatever is left is treated as a normal reply.
		 */
		@Override
		protected void onPostExecute( String result) {
			Log.d(logTag, "Done onPostExecute Prabayar");

			if (responsePulsa.contains("{\"status\":\"ERR\"")) {
				progressDialog.dismiss();
				// A bracket in the reply selects the array form of the error dialog; both helper
				// calls receive finish as their first argument.
				if (responsePulsa.contains("[")) {
					settingsHelper.showJsonErrorArray("finish",responsePulsa);
				} else {
					settingsHelper.showJsonMessage("finish",responsePulsa);
				}
			} else if ((responsePulsa.equals(""))||(responsePulsa == null)){
				// An empty reply is treated as a timeout. The transaction is saved as 002 with
				// retryFlag 02, so saveTransaction leaves the rows pending and refreshes the
				// balance instead of finishing, and the user can then ask for a status check.
				Log.d(logTag, "response_pulsa == null");
				Toast.makeText(prosesBayarSpeedy.this, "TIME OUT!", Toast.LENGTH_LONG).show();
				// Setting the time to nowTime makes saveTransaction use the local start time
				// instead of parsing a server time.
				responseTransactionTime = nowTime;
				statusCode = "002";
				retryFlag = "02";

				// With statusCode 002 and retryFlag 02, saveTransaction neither prints nor
				// finishes. Without the print flag it shows the sent toast, and in both cases it
				// ends with refreshBalance.
				saveTransaction("SUKSES");	
				progressDialog.dismiss();

				AlertDialog alertDialog4 = new AlertDialog.Builder(prosesBayarSpeedy.this).create();
				alertDialog4.setTitle("Koneksi Terputus");
				alertDialog4.setMessage ("Koneksi bermasalah, Apakah anda ingin cek transaksi?");
				// Yes starts StatusCheckTask, which looks the payment up by generatedTraceCode.
				alertDialog4.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new StatusCheckTask().execute();
						dialog.dismiss();
					}
				});
				// No leaves the pending rows as they are and closes the screen.
				alertDialog4.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Toast.makeText(prosesBayarSpeedy.this, "Silahkan cek transaksi anda di riwayat transaksi dan mutasi", Toast.LENGTH_LONG).show();
						prosesBayarSpeedy.this.finish();
					}
				});

				alertDialog4.show();
			}else if (("890".equals(responseStatusCode)))  {
				Log.d(logTag, "response_pulsa != null");
				Toast.makeText(prosesBayarSpeedy.this, "Update Aplikasi!", Toast.LENGTH_LONG).show();
				progressDialog.dismiss();

				// statusCode is overwritten before saving, so the rows get 890 and, through the
				// mapping in saveTransaction, GAGAL.
				statusCode = "890";
				retryFlag = "02";
				// saveTransaction runs before this dialog is built, and its failure branch shows
				// its own INFO dialog, so both dialogs end up on screen.
				saveTransaction("GAGAL");

				AlertDialog alertDialog5 = new AlertDialog.Builder(prosesBayarSpeedy.this).create();
				alertDialog5.setTitle("Update Aplikasi!");
				alertDialog5.setMessage ("Transaksi anda gagal. Silahkan update aplikasi sebelum melakukan transaksi");
				alertDialog5.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						String appName = getPackageName();
						Log.d("PCN", appName);
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
						} catch (ActivityNotFoundException anfe) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
						}
						finish();
					}
				});
				alertDialog5.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Toast.makeText(prosesBayarSpeedy.this, "Transaksi anda gagal silahkan update aplikasi secara manual pada menu Saya", Toast.LENGTH_LONG).show();
						finish();
					}
				});

				alertDialog5.show();
			} else if ("900".equals(responseStatusCode))  {
				// Status 900 is saved as failed, and the only way out is logging in again.
				Log.d(logTag, "response_pulsa != null");
				progressDialog.dismiss();

				statusCode = "900";
				retryFlag = "02";
				saveTransaction("GAGAL");

				AlertDialog alertDialog5 = new AlertDialog.Builder(prosesBayarSpeedy.this).create();
				alertDialog5.setTitle("Device Berbeda!");
				alertDialog5.setMessage ("Anda telah mengganti device untuk akun ini, silahkan login di device yg terdaftar.");
				alertDialog5.setButton(AlertDialog.BUTTON_POSITIVE, "Log out", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent i = new Intent(prosesBayarSpeedy.this, LoginActivity.class);
						prosesBayarSpeedy.this.startActivity(i);
						finish();
					}
				});

				// The dialog cannot be cancelled, so Log out is the only exit from it.
				alertDialog5.setCancelable(false);
				alertDialog5.show();
			} 
			else {
				Log.d(logTag, "response_pulsa != null");
				// A normal reply goes to handlePaymentResult, which either settles status 203 at
				// once or schedules the follow-up status check.
				handlePaymentResult();
				Log.d(logTag, "TLP_BILL_HSL "+balance+" -"+responseTraceCode + " -"+responseStatusCode+" -"+responseTransactionTime+" -"+responseInquiryCode+" -"+responseCode+"-"+responseReferenceCode+"-"+responseStatus+"-"+responseTime+"-"+responseAccNumber1+"-"+responseAccNumber2+"-"+responseAccNumber3+"-"+responseContactNumber+"-"+responseNominal+"-"+responseAdminFee+"-"+responseBillingPeriod+
						"-"+responseRef1+"-"+responseRef2+"-"+responseRef3+"-"+responseInfo+"-"+responseAdditionalData+"-");

			}

		}//onPostExecute()

	}

	/**
	 * Wraps the platform connectivity check with the context it is given.
	 */
	public class NetworkChecker{

		private Context context;

		public NetworkChecker(Context context){

			this.context = context;
		}

		public boolean isConnected(){

			ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo netInfo = conMan.getActiveNetworkInfo();
			// No active network gives null, which counts as offline; otherwise the network must
			// report itself connected.
			return netInfo != null && netInfo.isConnected();

		}

	}

	/**
	 * Asks MerchantHelper for the current balance. When the callback reports OK, the balance is
	 * stored in tabel_setting and shown through TagihanSpeedy.
	 */
	private void refreshBalance(){

		// This local helper shadows the settingsHelper field for this call.
		MerchantHelper settingsHelper = new MerchantHelper(this);
		settingsHelper.refreshBalance(new MerchantHelper.ResultCallback() {

			@Override
			public void onResult(String response, String frsData) {
				try {

					Log.d("REFSALDO", "Status " + response);
					if (response.equals("OK")) {
						Log.d("REFSALDO", "FRS "+frsData);

						// frsData must be numeric text. For example, 1500000 is shown as Rp.
						// 1,500,000 because the US number format groups by commas; a non-numeric
						// value throws and is logged by the catch.
						double _doubleSalInq = Double.parseDouble(frsData);
						DecimalFormat _decimalSaldo = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
						String _formattedSaldo = "Rp. " + _decimalSaldo.format(_doubleSalInq);

						// The raw number, not the formatted text, goes into the saldo row.
						database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='saldo'", new Object[]{frsData});
						TagihanSpeedy.setSaldo(_formattedSaldo);
					} else {
						Log.d("REFSALDO", "NULL FRS " + frsData);
					}
				} catch (Exception e) {
					Log.e("REFSALDO", e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * Rewrites the two rows from saveInitialTransaction with the values now in statusCode and the
	 * response fields. printFlag, statusCode and retryFlag then decide how the screen ends:
	 * receipt, balance update and finish, or a notice followed by a balance refresh.
	 */
	private void saveTransaction( String status){
		Log.d(logTag, "saveTransaksi - UPDATE");
		String id1 = riwayatIdText;
		String id2 = riwayatTagihanIdText;
		// With no server time, or with the local start time placed there by the timeout branch,
		// the stored time is nowTime, already in dd.MM.yy HH:mm.
		if((responseTransactionTime == null)||(responseTransactionTime.equals(""))||(responseTransactionTime.equals(nowTime))){
			transactionTime = nowTime;
			Log.d(logTag, "saveTransaksi - " + transactionTime);
		} else {
			// Otherwise the server time is parsed and reformatted. For example, 240315123045 reads
			// as year 24, March 15, 12:30, with the last two digits taken as milliseconds, and is
			// stored as 15.03.24 12:30.
			DateFormat inputFormat 		= new SimpleDateFormat("yyMMddHHmmSS");
			Date date = null;
			try{
				date = inputFormat.parse((responseTransactionTime != null && !responseTransactionTime.isEmpty()) ? responseTransactionTime : responseTime);
			} catch (Exception ex){
				ex.printStackTrace();
			}
			DateFormat outputFormat 	= new SimpleDateFormat("dd.MM.yy HH:mm");
			transactionTime = outputFormat.format(date);
			Log.d(logTag, "saveTransaksi - " + transactionTime);
		}

		// map the status code to the stored status texts
		if (statusCode.equals("000")){
			// 000 becomes SUKSES. 001, 002 and 003 become PENDING with the text terkirim. Any
			// other code, including 890, 900 and an empty string, becomes GAGAL.
			statusText = "SUKSES";
			transactionStatusText = statusText;
		}else if ((statusCode.equals("001"))||(statusCode.equals("002"))||(statusCode.equals("003"))){
			statusText = "PENDING";

			transactionStatusText = "terkirim";
		}
		else{
			statusText = "GAGAL";
			transactionStatusText = statusText;
		}

		// Both rows are updated by the rowids kept from saveInitialTransaction.
		if (!id1.equals("") || id1 != null && !id2.equals("") || id2 != null) {

			/** Update daftar transaksi */
			Log.d(logTag, "saveTransaksi - id1 : "+id1+"&&accnumber : "+phoneNumber+"&&nominal : "+nominalText+"&&transactiontime : "+transactionTime+"&&transactionstatus : "+statusCode+"&&status : "+statusText+"&&info : "+snId+"&&detail_transaksi : pulsa&&datetime : "+dateTime+"&&tracecode : "+generatedTraceCode);
			Log.d(logTag, "saveTransaksi - id2 : "+id2+"&&nohp : "+phoneNumber+"&&nominal : "+nominalText+"&&harga : "+price+"&&wkt_transaksi : "+transactionTime
					+"&&wkt_sukses : "+ " "
					+"&&tracecode_transaksi : "+transactionTraceCode + " atau " + generatedTraceCode
					+"&&statuscode : "+statusCode+"&&snid : "+snId+"&&datetime : "+dateTime+"&&tracecode : "+generatedTraceCode);

			ContentValues riwayat =  new ContentValues();
			riwayat.put("accnumber",accNumber1);
			// Writes the same Rp.-prefixed total that the insert wrote, so the history list keeps
			// showing the payment total.
			riwayat.put("nominal", "Rp. " + totalPayment);
			riwayat.put("transactiontime",transactionTime);
			riwayat.put("transactionstatus",statusCode);
			riwayat.put("status",statusText);
			riwayat.put("display_product", providerName);
			riwayat.put("info", billDate);
			riwayat.put("detail_transaksi", "tagihan");
			riwayat.put("datetime", dateTime);
			// The update is made by rowid. This method is reached only from the tasks, which start
			// only when both inserts succeeded, so the ids point at the pending rows.
			database.update("tabel_riwayat",riwayat,"rowid="+riwayatId,null);

			/** Update tabel_riwayat_tagihan */

			ContentValues riwayatTagihan =  new ContentValues();
			// Response values replace the dash placeholders written at insert. The amounts,
			// accounts and billing period still come from the intent, and responsetime and
			// tanggal_transaksi both take the formatted transactionTime.
			riwayatTagihan.put("inquirycode",responseInquiryCode);
			riwayatTagihan.put("responsecode",statusCode);
			riwayatTagihan.put("referencecode", responseReferenceCode);
			riwayatTagihan.put("responsestatus", responseStatus);
			riwayatTagihan.put("responsetime", transactionTime);
			riwayatTagihan.put("accnumber1",accNumber1);
			riwayatTagihan.put("accnumber2",accNumber2);
			riwayatTagihan.put("accnumber3",accNumber3);
			riwayatTagihan.put("contactnumber",responseContactNumber);
			riwayatTagihan.put("nominal", billNominal);
			riwayatTagihan.put("adminfee", billAdminFee);
			riwayatTagihan.put("billingperiod", billDate);		
			riwayatTagihan.put("ref1", responseRef1);
			riwayatTagihan.put("ref2", responseRef2);
			riwayatTagihan.put("ref3", responseRef3);
			riwayatTagihan.put("info", responseInfo);
			riwayatTagihan.put("additionaldata", responseAdditionalData);
			riwayatTagihan.put("tanggal_transaksi", transactionTime);
			riwayatTagihan.put("total_bayar", totalPayment);
			riwayatTagihan.put("accname", accName);						
			riwayatTagihan.put("status",statusText);
			riwayatTagihan.put("display_product", providerName);
			riwayatTagihan.put("datetime", dateTime);			

			database.update("tabel_riwayat_tagihan",riwayatTagihan,"rowid="+riwayatTagihanId,null);

		}

		Log.d(logTag, "saveTransaksi - statuscode : "+statusCode);
		// With printing requested (a print extra of 1), statuses 000 to 003 open the receipt
		// screen, except 002 when retryFlag is 02.
		if (printFlag.equals("1")){
			if(statusCode.equals("000")){	
				openPrintScreen();
				Log.d(logTag, "saveTransaksi - SIMPAN 000");
				return;
			}
			else if(statusCode.equals("001")){	
				openPrintScreen();
				Log.d(logTag, "saveTransaksi - SIMPAN 001"); 
				return;
			}
			else if(statusCode.equals("002")){	
				// on a retry the balance is only refreshed
				if(!retryFlag.equals("02")){
					openPrintScreen();
					Log.d(logTag, "saveTransaksi - SIMPAN 002");
					return;
				}
			}
			else if(statusCode.equals("003")){	
				openPrintScreen();
				Log.d(logTag, "saveTransaksi - SIMPAN 003");
				return;
			}   		
			else{ 
				Log.d(logTag, "saveTransaksi - SIMPAN GAGAL Transaksi"); 
				failureFlag = "02";
				refreshBalance();
				AlertDialog alertDialog2 = new AlertDialog.Builder(prosesBayarSpeedy.this).create();
				alertDialog2.setTitle("INFO");
				alertDialog2.setMessage ("Silahkan Cek Mutasi Anda");
				alertDialog2.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					} 
				});


				alertDialog2.show();
				return;
			}
		}

		else {
			// Without printing, 000 and 001 store the returned balance and finish at once, as does
			// 003 below.
			if((statusCode.equals("000"))||(statusCode.equals("001"))){
				updateBalanceAndFinish();
				return;
			}
			else if(statusCode.equals("002")){
				// A 002 without the retry flag is handled like success. With retryFlag 02 the
				// screen stays open so the timeout dialog can ask about a status check.
				if(!retryFlag.equals("02")){
					updateBalanceAndFinish();
					Log.d(logTag, "saveTransaksi - SIMPAN 002");
					return;
				}

				// infoCode is compared by calling equals on the literal, so a null value still
				// shows the toast.
				if(!"890".equals(infoCode)){
					Toast.makeText(prosesBayarSpeedy.this, "Transaksi terkirim", Toast.LENGTH_LONG).show();
				}

			}
			else if (statusCode.equals("003")) {
				updateBalanceAndFinish();
				return;
			}

			else{

				// Failures show a notice. With no return here, execution also reaches the balance
				// refresh below.
				failureFlag = "02";
				AlertDialog alertDialog2 = new AlertDialog.Builder(prosesBayarSpeedy.this).create();
				alertDialog2.setTitle("INFO");
				alertDialog2.setMessage ("Silahkan Cek Mutasi Anda");
				alertDialog2.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					} 
				});

				alertDialog2.show();
			}
		}

		// Reached only by paths without a return: a 002 with retryFlag 02, and, without printing,
		// a failure.
		refreshBalance();

	}
	
	/**
	 * Guards the payment: with no connection nothing is stored, and the activity closes after a
	 * short toast.
	 */
	private void checkNetworkAndSave(){
		NetworkChecker networkChecker = new NetworkChecker(this);
		boolean isConnected = networkChecker.isConnected();
		if(isConnected){
			Log.d(logTag, "Simpan Transaksi");
			saveInitialTransaction();
		}else{
			Toast.makeText(prosesBayarSpeedy.this, "No Internet!", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	/**
	 * Sent as versionkey in the payment request; the status requests do not include it.
	 */
	String versionKey = "3.0.250219.0";

	/**
	 * Creates the trace code and the two pending history rows before anything is sent, so an
	 * interrupted payment still leaves a PENDING entry. The payment task starts only when both
	 * inserts succeed.
	 */
	private void saveInitialTransaction(){
		// The trace code is a random UUID with its dashes removed, 32 hex characters, followed by
		// the merchant's idm value; each launch makes a new one.
		generatedTraceCode = UUID.randomUUID().toString().replaceAll("-", "") + MerchantHelper.getMerchantData(prosesBayarSpeedy.this,"idm");
		// 002 and PENDING match what saveTransaction maps 002 to, so the rows look pending until a
		// reply is saved.
		initialResponseCode = "002";
		initialStatus = "PENDING";
		Log.d(logTag, "PLS_TRACE " + generatedTraceCode);
		// nowTime uses the device clock and locale; for example, 15 March 2024 at 12:30 becomes
		// 15.03.24 12:30. saveTransaction also uses it to spot the timeout branch.
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.getDefault());
		Date now = new Date();
		nowTime = sdf.format(now);

		//Save Transaksi

		ContentValues riwayat =  new ContentValues();
		riwayat.put("tracecode",generatedTraceCode);
		riwayat.put("accnumber",accNumber1);
		riwayat.put("nominal", "Rp. " + totalPayment);
		riwayat.put("transactiontime",nowTime);
		riwayat.put("transactionstatus",initialResponseCode);
		riwayat.put("status",initialStatus);
		riwayat.put("display_product", providerName);
		riwayat.put("info", billDate);
		riwayat.put("detail_transaksi", "tagihan");
		riwayat.put("datetime", dateTime);

		// insert returns the new rowid, or -1 on failure.
		riwayatId = database.insert("tabel_riwayat",null,riwayat);
		Log.d(logTag, "ID RIWAYAT "+String.valueOf(riwayatId));

		//Save Inquiry Data

		ContentValues riwayatTagihan =  new ContentValues();
		riwayatTagihan.put("tracecode",generatedTraceCode);
		// value akan terupdate setelah dapat response transaksi
		riwayatTagihan.put("inquirycode","-");
		riwayatTagihan.put("responsecode",initialResponseCode);
		riwayatTagihan.put("referencecode", "-");
		riwayatTagihan.put("responsestatus", "-");
		riwayatTagihan.put("responsetime", "-");
		riwayatTagihan.put("accnumber1",accNumber1);
		riwayatTagihan.put("accnumber2",accNumber2);
		riwayatTagihan.put("accnumber3",accNumber3);
		riwayatTagihan.put("contactnumber", "-");
		riwayatTagihan.put("nominal", billNominal);
		riwayatTagihan.put("adminfee", billAdminFee);
		riwayatTagihan.put("billingperiod", billDate);		
		riwayatTagihan.put("ref1", ref1);
		riwayatTagihan.put("ref2", ref2);
		riwayatTagihan.put("ref3", ref3);
		riwayatTagihan.put("info", "-");
		riwayatTagihan.put("additionaldata", "-");
		riwayatTagihan.put("tanggal_transaksi", nowTime);
		riwayatTagihan.put("total_bayar", totalPayment);
		riwayatTagihan.put("accname", accName);						
		riwayatTagihan.put("status",initialStatus);
		riwayatTagihan.put("display_product", providerName);
		riwayatTagihan.put("datetime", dateTime);

		riwayatTagihanId = database.insert("tabel_riwayat_tagihan",null,riwayatTagihan);
		Log.d(logTag, "ID RIWAYAT "+String.valueOf(riwayatTagihanId));

		// The ids are compared as text below, so a failed insert shows up as the string -1.
		riwayatIdText = String.valueOf(riwayatId);
		riwayatTagihanIdText = String.valueOf(riwayatTagihanId);

		// The payment goes out only when both inserts succeeded; otherwise no request is sent.
		if(!(riwayatIdText.equals("-1") || riwayatTagihanIdText.equals("-1"))){
			new PaymentSubmitTask().execute();
			Log.d(logTag, "MyAsyncTask().execute()");
		}
		else {
			if(riwayatIdText.equals("") && (riwayatIdText == null || riwayatTagihanIdText.equals("")) && riwayatTagihanIdText == null){
				if(!riwayatIdText.equals("") || riwayatIdText != null){
					database.delete("tabel_riwayat", "tracecode=?", new String[]{generatedTraceCode});
				}
				else if(!riwayatTagihanIdText.equals("") || riwayatTagihanIdText != null){
					database.delete("tabel_riwayat_tagihan", "tracecode=?", new String[]{generatedTraceCode});
				}
			}
			else {
				// Deletes by trace code from both tables, which removes whichever row was
				// inserted; a table without the row is left unchanged.
				database.delete("tabel_riwayat", "tracecode=?", new String[]{generatedTraceCode});
				database.delete("tabel_riwayat_tagihan", "tracecode=?", new String[]{generatedTraceCode});
			}
			// The user is told to try again, and the screen closes without contacting the server.
			Toast.makeText(prosesBayarSpeedy.this, "Transaksi GAGAL dilakukan, silahkan coba kembali", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * Settles statusCode from the reply, handles 203 at once, and schedules a second status query
	 * for any other code.
	 */
	private void handlePaymentResult(){
		// Parsing already copies transactionstatus into statusCode, so these cases matter when the
		// tag was absent. With no status in the reply, responseStatusCode stays null and
		// statusCode falls back to 002.
		if((responseStatusCode != null) && (statusCode != null) && (statusCode.equals(""))){
			statusCode = responseStatusCode;
		}
		else if((responseStatusCode != null) && (statusCode == null)){
			statusCode = responseStatusCode;
		} 
		else if(responseStatusCode == null){
			statusCode = "002";
		}
		Log.d(logTag, "MULAI");

		// 203 marks both rows GAGAL with code 203 by trace code, closes the loading dialog and
		// finishes, without calling saveTransaction.
		if ("203".equals(responseStatusCode)) {
			Toast.makeText(prosesBayarSpeedy.this, "Saldo Anda tidak mencukupi untuk melakukan transaksi", Toast.LENGTH_LONG).show();
			
			try{
				// Four separate updates run in order; if one throws, the catch logs it and the
				// updates before it stay applied.
				database.execSQL("UPDATE tabel_riwayat SET status = 'GAGAL' WHERE  tracecode = ?", new Object[]{generatedTraceCode});
				database.execSQL("UPDATE tabel_riwayat SET transactionstatus = '203' WHERE  tracecode = ?", new Object[]{generatedTraceCode});
				database.execSQL("UPDATE tabel_riwayat_tagihan SET status = 'GAGAL' WHERE  tracecode = ?", new Object[]{generatedTraceCode});
				database.execSQL("UPDATE tabel_riwayat_tagihan SET responsecode = '203' WHERE  tracecode = ?", new Object[]{generatedTraceCode});
				Log.d("UPDATE203", "UPDATE tabel_riwayat & tabel_riwayat_tagihan SUKSES");
			} catch(Exception ex){
				ex.printStackTrace();
				Log.d("UPDATE203", "UPDATE tabel_riwayat & tabel_riwayat_tagihan GAGAL");
			}

			progressDialog.dismiss();

			finish();

		}

		else {
			// The Handler is created on the UI thread, so after 15000 ms, 15 seconds, the runnable
			// runs there and starts a new thread that executes StatusRecheckTask. The loading
			// dialog from PaymentSubmitTask stays up during the wait.
			new Handler().postDelayed(new Runnable() {
				public void run() {	

					new Thread(new Runnable() {
						public void run() {
							new StatusRecheckTask().execute();
						}
					}).start();

				}
			}, 15000);
		}
	}

	/**
	 * Returns the data of the element's first child when that child is character data, and an
	 * empty string otherwise. For example, <nominal>50000</nominal> gives 50000 and <nominal/>
	 * gives the empty string; only the first child is read, so text split across several child
	 * nodes is cut to its first piece.
	 */
	public static String getElementText(Element e) {
		Node child = e.getFirstChild();
		if (child instanceof CharacterData) {
			CharacterData cd = (CharacterData) child;
			return cd.getData();
		}
		return "";
	}

	/**
	 * Status query the user starts from a Koneksi Terputus dialog. It shows its own loading dialog
	 * and, when an answer arrives, saves the looked-up status through saveTransaction.
	 */
	private class StatusCheckTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Reset so that an empty value in onPostExecute means no reply arrived.
			responseCekStatus = "";

			String custNo = MerchantHelper.getMerchantData(prosesBayarSpeedy.this,"idm");
			String custPin = MerchantHelper.getMerchantData(prosesBayarSpeedy.this,"pn");
			String custKey = MerchantHelper.getMerchantData(prosesBayarSpeedy.this,"tn");

			try {
				Log.d("PLS_TRACE", "cekTransaksi TRY");

				String transactionCode = "pasti-cek-status";

				String urlEntryCek = cekStatusUrl;
				String custNoHp = MerchantHelper.getMerchantData(prosesBayarSpeedy.this,"nh");
				String custIMEI = MerchantHelper.getMerchantData(prosesBayarSpeedy.this,"imei");
				String globalId = MerchantHelper.getUniqueId(prosesBayarSpeedy.this, "-");
				String userid = custNo;
				String userpin = custPin;
				String signature = "SIGNATURE_PLACEHOLDER";
				String referenceCode = "REFERENCE_CODE_PLACEHOLDER";
				String productType = "Tagihan"; 
				// Names the payment by generatedTraceCode, the code this screen created, and fixes
				// producttype to Tagihan; versionkey and the payment fields are not sent.
				String request_msg = "<transaction>"
						+"<transactioncode>"+transactionCode+"</transactioncode>"
						+"<custno>"+custNo+"</custno>"
						+"<custnohp>"+custNoHp+"</custnohp>"
						+"<custimei>"+custIMEI+"</custimei>"
						+"<guid>"+globalId+"</guid>"
						+"<custpin>"+custPin+"</custpin>"
						+"<tracecode>"+generatedTraceCode+"</tracecode>"
						+"<userid>"+userid+"</userid>"
						+"<userpin>"+userpin+"</userpin>"
						+"<signature>"+signature+"</signature>"
						+"<referencecode>"+referenceCode+"</referencecode>"
						+"<producttype>"+productType+"</producttype>"	    
						+"</transaction>";	

				StringBuilder sb=null;

				HttpURLConnection activeConn = null;
				try {
					// send it over to Server
					URL url = new URL(urlEntryCek);
					sb = new StringBuilder();

					// Same transport as the payment request: https in the URL text selects
					// HttpsURLConnection, reads time out after 180000 ms, and connecting times out
					// after 10000 ms.
					if(urlEntryCek.contains("https")) {
						HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
						activeConn = urlConnection;
						urlConnection.setReadTimeout(Integer.parseInt("180") * 1000);
						urlConnection.setConnectTimeout(10000); // miliseconds
						urlConnection.setRequestMethod("POST");
						urlConnection.setRequestProperty("Content-Type", "application/xml");
						urlConnection.setRequestProperty("charset", "utf-8");
						urlConnection.setRequestProperty("Content-Length", String.valueOf(request_msg.length()));
						urlConnection.setRequestProperty("x-toko-pintar-key", custKey);
						urlConnection.setUseCaches(false);
						urlConnection.setDoInput(true);
						urlConnection.setDoOutput(true);

						//for write output
						OutputStream out_stream = new BufferedOutputStream(urlConnection.getOutputStream());

						PrintWriter out = new PrintWriter(out_stream);
						out.write(request_msg);
						out.flush();
						out.close();

						BufferedReader in_stream = new BufferedReader(
								new InputStreamReader(urlConnection.getInputStream()));
						String inputLine;
						while ((inputLine = in_stream.readLine()) != null)
							sb.append(inputLine);
						in_stream.close();
					}else{
						// send it over to Server
						HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
						activeConn = urlConnection;
						urlConnection.setReadTimeout(Integer.parseInt("180") * 1000);
						urlConnection.setConnectTimeout(10000); // miliseconds
						urlConnection.setRequestMethod("POST");
						urlConnection.setRequestProperty("Content-Type", "application/xml");
						urlConnection.setRequestProperty("charset", "utf-8");
						urlConnection.setRequestProperty("Content-Length", String.valueOf(request_msg.length()));
						urlConnection.setRequestProperty("x-toko-pintar-key", custKey);
						urlConnection.setUseCaches(false);
						urlConnection.setDoInput(true);
						urlConnection.setDoOutput(true);

						//for write output
						OutputStream out_stream = new BufferedOutputStream(urlConnection.getOutputStream());

						PrintWriter out = new PrintWriter(out_stream);
						out.write(request_msg);
						out.flush();
						out.close();

						BufferedReader in_stream = new BufferedReader(
								new InputStreamReader(urlConnection.getInputStream()));
						String inputLine;
						while ((inputLine = in_stream.readLine()) != null)
							sb.append(inputLine);
						in_stream.close();
					}

					// Stays empty when an IOException occurs.
					responseCekStatus = sb.toString();

				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (activeConn != null) {
						activeConn.disconnect();
					}
				}

				// Parsed without a JSON error check. An empty or non-XML reply makes parse throw,
				// the exception is printed, and every field keeps its previous value.
				try {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					InputSource src = new InputSource();
					src.setCharacterStream(new StringReader(responseCekStatus));

					Document doc = builder.parse(src);
					NodeList nl = doc.getElementsByTagName("transaction-status");

					for (int i = 0; i < nl.getLength(); i++) {
						Element acc = (Element) nl.item(i);
						NodeList items = acc.getElementsByTagName("tracecode");
						if (items.getLength() > 0) {
							Element item = (Element) items.item(0);
							responseTraceCode = getElementText(item);
						}

						NodeList items0a = acc.getElementsByTagName("transactionstatus");
						if (items0a.getLength() > 0) {
							Element item0a = (Element) items0a.item(0);
							// Here statusCode is set first and responseStatusCode copies it, so
							// the looked-up status is what saveTransaction stores.
							statusCode = getElementText(item0a);
							responseStatusCode = statusCode;
						}
						NodeList items0b = acc.getElementsByTagName("transactiontime");
						if (items0b.getLength() > 0) {
							Element item0b = (Element) items0b.item(0);
							responseTransactionTime = getElementText(item0b);
						}

						NodeList items1 = acc.getElementsByTagName("inquirycode");
						if (items1.getLength() > 0) {
							Element item1 = (Element) items1.item(0);
							responseInquiryCode = getElementText(item1);
						}

						NodeList items1a = acc.getElementsByTagName("responsecode");
						if (items1a.getLength() > 0) {
							Element item1a = (Element) items1a.item(0);
							responseCode = getElementText(item1a);
						}

						NodeList items1b = acc.getElementsByTagName("referencecode");
						if (items1b.getLength() > 0) {
							Element item1b = (Element) items1b.item(0);
							responseReferenceCode = getElementText(item1b);
						}

						NodeList items2 = acc.getElementsByTagName("responsestatus");
						if (items2.getLength() > 0) {
							Element item2 = (Element) items2.item(0);
							responseStatus = getElementText(item2);
						}

						NodeList items2a = acc.getElementsByTagName("responsetime");
						if (items2a.getLength() > 0) {
							Element item2a = (Element) items2a.item(0);
							responseTime = getElementText(item2a);
						}

						NodeList items2b = acc.getElementsByTagName("accnumber1");
						if (items2b.getLength() > 0) {
							Element item2b = (Element) items2b.item(0);
							responseAccNumber1 = getElementText(item2b);
						}

						NodeList items2c = acc.getElementsByTagName("accnumber2");
						if (items2c.getLength() > 0) {
							Element item2c = (Element) items2c.item(0);
							responseAccNumber2 = getElementText(item2c);
						}

						NodeList items2d = acc.getElementsByTagName("accnumber3");
						if (items2d.getLength() > 0) {
							Element item2d = (Element) items2d.item(0);
							responseAccNumber3 = getElementText(item2d);
						}

						NodeList items2e = acc.getElementsByTagName("contactnumber");
						if (items2e.getLength() > 0) {
							Element item2e = (Element) items2e.item(0);
							responseContactNumber = getElementText(item2e);
						}

						NodeList items3g = acc.getElementsByTagName("balance");
						if (items3g.getLength() > 0) {
							Element item3g = (Element) items3g.item(0);
							balance = getElementText(item3g);
						}

						NodeList items2f = acc.getElementsByTagName("nominal");
						if (items2f.getLength() > 0) {
							Element item2f = (Element) items2f.item(0);
							responseNominal = getElementText(item2f);
						}

						NodeList items2g = acc.getElementsByTagName("adminfee");
						if (items2g.getLength() > 0) {
							Element item2g = (Element) items2g.item(0);
							responseAdminFee = getElementText(item2g);
						}
						NodeList items2h = acc.getElementsByTagName("billingperiod");
						if (items2h.getLength() > 0) {
							Element item2h = (Element) items2h.item(0);
							responseBillingPeriod = getElementText(item2h);
						}

						NodeList items2i = acc.getElementsByTagName("ref1");
						if (items2i.getLength() > 0) {
							Element item2i = (Element) items2i.item(0);
							responseRef1 = getElementText(item2i);
						}

						NodeList items2j = acc.getElementsByTagName("ref2");
						if (items2j.getLength() > 0) {
							Element item2j = (Element) items2j.item(0);
							responseRef2 = getElementText(item2j);
						}

						NodeList items2k = acc.getElementsByTagName("ref3");
						if (items2k.getLength() > 0) {
							Element item2k = (Element) items2k.item(0);
							responseRef3 = getElementText(item2k);
						}

						NodeList items2l = acc.getElementsByTagName("Info");
						if (items2l.getLength() > 0) {
							Element item2l = (Element) items2l.item(0);
							responseInfo = getElementText(item2l);
						}

						NodeList items2m = acc.getElementsByTagName("additionaldata");
						if (items2m.getLength() > 0) {
							Element item2m = (Element) items2m.item(0);
							responseAdditionalData = getElementText(item2m);
						}

						NodeList items2n = acc.getElementsByTagName("infolpi");
						if (items2n.getLength() > 0) {
							Element item2n = (Element) items2n.item(0);
							responseInfoLpi = getElementText(item2n);
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}


			} catch (Exception e) { }
			return null; 
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			View myView = LayoutInflater.from(prosesBayarSpeedy.this).inflate(R.layout.start_loading, null);

			// Replaces the progressDialog field with a new dialog; each branch that offers this
			// check has already dismissed the earlier one.
			progressDialog = new Dialog(prosesBayarSpeedy.this, R.style.ThemeCustomDialog2);
			progressDialog.setContentView(myView);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected void onPostExecute( String result) {
			Log.d("PLS_TRACE","cekTransaksi done");
			// A non-empty reply is acted on: code 889 closes the screen with a connection toast,
			// and any other code is saved. An empty reply ends the screen with a timeout toast.
			if ((!responseCekStatus.equals("")) && (responseCekStatus != null)) {
				
				// 889 ends the screen without updating the history rows, so they keep their last
				// saved status.
				if(statusCode.equals("889")){
					Toast.makeText(prosesBayarSpeedy.this, "Transaksi anda gagal, cek koneksi anda", Toast.LENGTH_LONG).show();
					progressDialog.dismiss();
					finish();
				} else{
					// Set to 02 before saving, to mark that this save follows a manual status
					// check.
					statusRetryFlag = "02";
					// statusCode now holds the looked-up status. When the check came from the
					// payment timeout branch, retryFlag is still 02, so a 002 result again skips
					// the receipt and finishing.
					saveTransaction("STATUS");
					progressDialog.dismiss();
				}
				
				Log.d("PLS_TRACE", "cekTransaksi-response prabayar cek " + responseCekStatus);
				Log.d("PLS_TRACE","cekTransaksi-cek status pasti" + statusCode);
			} else {
				Log.d("PLS_TRACE","cekTransaksi-response_status_pulsa transaksi tdk ada");
				// No reply: the rows stay as last saved, and the screen closes.
				Toast.makeText(prosesBayarSpeedy.this, "TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();
				progressDialog.dismiss();

				finish();
			}

		}//onPostExecute()

	}

	/**
	 * Opens the receipt activity with the shop, bill and status values, then either updates the
	 * balance and finishes or refreshes the balance, depending on statusCode.
	 */
	private void openPrintScreen(){
		Intent print = new Intent(this,printPembayaranSpeedy.class);

		print.putExtra("nama_toko", shopName);
		print.putExtra("alamat_toko", shopAddress);
		print.putExtra("status_transaksi",statusText);
		print.putExtra("inquiry_transactionstatus", statusCode);
		print.putExtra("inquiry_transactiontime", responseTransactionTime);
		print.putExtra("inquiry_expired",inquiryExpired);
		print.putExtra("listrik_pasca_nominal",billNominal);
		print.putExtra("listrik_pasca_adminfee",billAdminFee);
		print.putExtra("new_total_bayar",totalPayment);

		print.putExtra("listrik_pasca_accname", accName);
		print.putExtra("listrik_pasca_billingperiod",billDate);
		print.putExtra("listrik_pasca_accnumber1", accNumber1);
		print.putExtra("provider_name", providerName);

		print.putExtra("tarif_daya", tarifDaya);		

		// Started for a result with request code 100, before the balance step below, which
		// finishes this activity for statuses 000 to 003.
		startActivityForResult(print, 100);

		// saveTransaction calls this only for codes 000 to 003, so in the shown flow this ends in
		// updateBalanceAndFinish.
		if (statusCode.equals("000") || statusCode.equals("001") || statusCode.equals("002") || statusCode.equals("003")){

			updateBalanceAndFinish();
		}
		else
			refreshBalance();

	}

	/**
	 * Stores the balance from the latest reply, then finishes. A missing or empty balance skips
	 * the storing, and the activity finishes either way.
	 */
	public void updateBalanceAndFinish(){

		if(balance != null && !balance.equals("")){
			// balance must be numeric text. For example, 250000 is shown as Rp. 250,000 with US
			// grouping, while the raw 250000 goes into tabel_setting and the preferences.
			double _doubleSalin = Double.parseDouble(balance);
			DecimalFormat _decimalSaldo = (DecimalFormat)NumberFormat.getNumberInstance(Locale.US);
			String _formattedSaldo = _decimalSaldo.format(_doubleSalin);
			Log.d("New deposito", balance);
			TagihanSpeedy.setSaldo("Rp. " + _formattedSaldo);

			// Writes the same saldo row that refreshBalance writes.
			database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='saldo'", new Object[]{balance});

			// commit writes the preference synchronously, so it is saved before finish runs.
			SharedPreferences.Editor editor = getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE).edit();
			editor.putString("balance",balance);
			editor.commit();

		} 
		// Finishes even when no balance was stored.
		finish();
	}
	// Status Check just in case
	private class StatusRecheckTask extends AsyncTask<String, String, String> {

		/**
		 * Automatic status query, run 15 seconds after a normal payment reply. It asks by the
		 * trace code the payment reply returned, and its result is saved through saveTransaction.
		 */
		@Override
		protected String doInBackground(String... params) {
			// Reset so that an empty value means no reply, as in StatusCheckTask.
			responseCekStatus = "";

			String custNo = MerchantHelper.getMerchantData(prosesBayarSpeedy.this,"idm");
			String custPin = MerchantHelper.getMerchantData(prosesBayarSpeedy.this,"pn");
			String custKey = MerchantHelper.getMerchantData(prosesBayarSpeedy.this,"tn");

			try {

				String transactionCode = "pasti-cek-status";

				String urlEntryCek = cekStatusUrl;
				String custNoHp = MerchantHelper.getMerchantData(prosesBayarSpeedy.this,"nh");
				String custIMEI = MerchantHelper.getMerchantData(prosesBayarSpeedy.this,"imei");
				String globalId = MerchantHelper.getUniqueId(prosesBayarSpeedy.this, "-");
				String userid = custNo;
				String userpin = custPin;
				String signature = "SIGNATURE_PLACEHOLDER";
				String referenceCode = "REFERENCE_CODE_PLACEHOLDER";
				String productType = "Tagihan"; 
				// Unlike StatusCheckTask, this sends responseTraceCode; if the payment reply had
				// no tracecode, the text null is sent.
				String request_msg = "<transaction>"
						+"<transactioncode>"+transactionCode+"</transactioncode>"
						+"<custno>"+custNo+"</custno>"
						+"<custnohp>"+custNoHp+"</custnohp>"
						+"<custimei>"+custIMEI+"</custimei>"
						+"<guid>"+globalId+"</guid>"
						+"<custpin>"+custPin+"</custpin>"
						+"<tracecode>"+responseTraceCode+"</tracecode>"
						+"<userid>"+userid+"</userid>"
						+"<userpin>"+userpin+"</userpin>"
						+"<signature>"+signature+"</signature>"
						+"<referencecode>"+referenceCode+"</referencecode>"
						+"<producttype>"+productType+"</producttype>"	    
						+"</transaction>";	

				StringBuilder sb=null;

				HttpURLConnection activeConn = null;
				try {
					// send it over to Server
					URL url = new URL(urlEntryCek);
					sb = new StringBuilder();

					if(urlEntryCek.contains("https")) {
						HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
						activeConn = urlConnection;
						urlConnection.setReadTimeout(Integer.parseInt("180") * 1000);
						urlConnection.setConnectTimeout(10000); // miliseconds
						urlConnection.setRequestMethod("POST");
						urlConnection.setRequestProperty("Content-Type", "application/xml");
						urlConnection.setRequestProperty("charset", "utf-8");
						urlConnection.setRequestProperty("Content-Length", String.valueOf(request_msg.length()));
						urlConnection.setRequestProperty("x-toko-pintar-key", custKey);
						urlConnection.setUseCaches(false);
						urlConnection.setDoInput(true);
						urlConnection.setDoOutput(true);

						//for write output
						OutputStream out_stream = new BufferedOutputStream(urlConnection.getOutputStream());

						PrintWriter out = new PrintWriter(out_stream);
						out.write(request_msg);
						out.flush();
						out.close();

						BufferedReader in_stream = new BufferedReader(
								new InputStreamReader(urlConnection.getInputStream()));
						String inputLine;
						while ((inputLine = in_stream.readLine()) != null)
							sb.append(inputLine);
						in_stream.close();
					}else{
						// send it over to Server
						HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
						activeConn = urlConnection;
						urlConnection.setReadTimeout(Integer.parseInt("180") * 1000);
						urlConnection.setConnectTimeout(10000); // miliseconds
						urlConnection.setRequestMethod("POST");
						urlConnection.setRequestProperty("Content-Type", "application/xml");
						urlConnection.setRequestProperty("charset", "utf-8");
						urlConnection.setRequestProperty("Content-Length", String.valueOf(request_msg.length()));
						urlConnection.setRequestProperty("x-toko-pintar-key", custKey);
						urlConnection.setUseCaches(false);
						urlConnection.setDoInput(true);
						urlConnection.setDoOutput(true);

						//for write output
						OutputStream out_stream = new BufferedOutputStream(urlConnection.getOutputStream());

						PrintWriter out = new PrintWriter(out_stream);
						out.write(request_msg);
						out.flush();
						out.close();

						BufferedReader in_stream = new BufferedReader(
								new InputStreamReader(urlConnection.getInputStream()));
						String inputLine;
						while ((inputLine = in_stream.readLine()) != null)
							sb.append(inputLine);
						in_stream.close();
					}

					responseCekStatus = sb.toString();

				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (activeConn != null) {
						activeConn.disconnect();
					}
				}

				// Parsing mirrors the other tasks: fields change only for tags present, and
				// statusCode is set directly from transactionstatus.
				try {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					InputSource src = new InputSource();
					src.setCharacterStream(new StringReader(responseCekStatus));

					Document doc = builder.parse(src);
					NodeList nl = doc.getElementsByTagName("transaction-status");

					for (int i = 0; i < nl.getLength(); i++) {
						Element acc = (Element) nl.item(i);
						NodeList items = acc.getElementsByTagName("tracecode");
						if (items.getLength() > 0) {
							Element item = (Element) items.item(0);
							responseTraceCode = getElementText(item);
						}

						NodeList items0a = acc.getElementsByTagName("transactionstatus");
						if (items0a.getLength() > 0) {
							Element item0a = (Element) items0a.item(0);
							statusCode = getElementText(item0a);
							responseStatusCode = statusCode;
						}
						NodeList items0b = acc.getElementsByTagName("transactiontime");
						if (items0b.getLength() > 0) {
							Element item0b = (Element) items0b.item(0);
							responseTransactionTime = getElementText(item0b);
						}

						NodeList items1 = acc.getElementsByTagName("inquirycode");
						if (items1.getLength() > 0) {
							Element item1 = (Element) items1.item(0);
							responseInquiryCode = getElementText(item1);
						}

						NodeList items1a = acc.getElementsByTagName("responsecode");
						if (items1a.getLength() > 0) {
							Element item1a = (Element) items1a.item(0);
							responseCode = getElementText(item1a);
						}

						NodeList items1b = acc.getElementsByTagName("referencecode");
						if (items1b.getLength() > 0) {
							Element item1b = (Element) items1b.item(0);
							responseReferenceCode = getElementText(item1b);
						}

						NodeList items2 = acc.getElementsByTagName("responsestatus");
						if (items2.getLength() > 0) {
							Element item2 = (Element) items2.item(0);
							responseStatus = getElementText(item2);
						}

						NodeList items2a = acc.getElementsByTagName("responsetime");
						if (items2a.getLength() > 0) {
							Element item2a = (Element) items2a.item(0);
							responseTime = getElementText(item2a);
						}

						NodeList items2b = acc.getElementsByTagName("accnumber1");
						if (items2b.getLength() > 0) {
							Element item2b = (Element) items2b.item(0);
							responseAccNumber1 = getElementText(item2b);
						}

						NodeList items2c = acc.getElementsByTagName("accnumber2");
						if (items2c.getLength() > 0) {
							Element item2c = (Element) items2c.item(0);
							responseAccNumber2 = getElementText(item2c);
						}

						NodeList items2d = acc.getElementsByTagName("accnumber3");
						if (items2d.getLength() > 0) {
							Element item2d = (Element) items2d.item(0);
							responseAccNumber3 = getElementText(item2d);
						}

						NodeList items2e = acc.getElementsByTagName("contactnumber");
						if (items2e.getLength() > 0) {
							Element item2e = (Element) items2e.item(0);
							responseContactNumber = getElementText(item2e);
						}

						NodeList items3g = acc.getElementsByTagName("balance");
						if (items3g.getLength() > 0) {
							Element item3g = (Element) items3g.item(0);
							balance = getElementText(item3g);
						}

						NodeList items2f = acc.getElementsByTagName("nominal");
						if (items2f.getLength() > 0) {
							Element item2f = (Element) items2f.item(0);
							responseNominal = getElementText(item2f);
						}

						NodeList items2g = acc.getElementsByTagName("adminfee");
						if (items2g.getLength() > 0) {
							Element item2g = (Element) items2g.item(0);
							responseAdminFee = getElementText(item2g);
						}
						NodeList items2h = acc.getElementsByTagName("billingperiod");
						if (items2h.getLength() > 0) {
							Element item2h = (Element) items2h.item(0);
							responseBillingPeriod = getElementText(item2h);
						}

						NodeList items2i = acc.getElementsByTagName("ref1");
						if (items2i.getLength() > 0) {
							Element item2i = (Element) items2i.item(0);
							responseRef1 = getElementText(item2i);
						}

						NodeList items2j = acc.getElementsByTagName("ref2");
						if (items2j.getLength() > 0) {
							Element item2j = (Element) items2j.item(0);
							responseRef2 = getElementText(item2j);
						}

						NodeList items2k = acc.getElementsByTagName("ref3");
						if (items2k.getLength() > 0) {
							Element item2k = (Element) items2k.item(0);
							responseRef3 = getElementText(item2k);
						}

						NodeList items2l = acc.getElementsByTagName("Info");
						if (items2l.getLength() > 0) {
							Element item2l = (Element) items2l.item(0);
							responseInfo = getElementText(item2l);
						}

						NodeList items2m = acc.getElementsByTagName("additionaldata");
						if (items2m.getLength() > 0) {
							Element item2m = (Element) items2m.item(0);
							responseAdditionalData = getElementText(item2m);
						}

						NodeList items2n = acc.getElementsByTagName("infolpi");
						if (items2n.getLength() > 0) {
							Element item2n = (Element) items2n.item(0);
							responseInfoLpi = getElementText(item2n);
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}


			} catch (Exception e) { }
			return null; 
		}

		/**
		 * No dialog is created here, so progressDialog still refers to the payment dialog that has
		 * been showing since PaymentSubmitTask began.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute( String result) {
			Log.d("PLS_TRACE", "S2 TANPA Print");
			// An answer is saved, which may open the receipt or finish. No answer offers the same
			// manual check as the payment timeout branch.
			if ((!responseCekStatus.equals("")) && (responseCekStatus != null)) {
				Log.d("PLS_TRACE", "Status 2 response_status_pulsa ada");
				Log.d("PLS_TRACE", "Status 2 response prabayar cek " + responseCekStatus);
				Log.d("PLS_TRACE", "Status 2 cek status pasti" + statusCode);

				Log.d("PLS_TRACE", "Status 2 CEK END " + statusCode);
				saveTransaction("TIMEOUT");
				// Dismisses the payment dialog, which has stayed open through the 15-second wait.
				progressDialog.dismiss();
				Log.d("PRINT_PLS", "CEK END " + statusCode);

			} else {
				Log.d("PLS_TRACE", "Status 2 response_status_pulsa tdk ada");
				Toast.makeText(prosesBayarSpeedy.this, "TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();
				progressDialog.dismiss();

				// Offers StatusCheckTask, which looks the payment up by generatedTraceCode rather
				// than the returned trace code.
				AlertDialog alertDialog4 = new AlertDialog.Builder(prosesBayarSpeedy.this).create();
				alertDialog4.setTitle("Koneksi Terputus");
				alertDialog4.setMessage ("Koneksi bermasalah, Apakah anda ingin cek transaksi?");
				alertDialog4.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new StatusCheckTask().execute();
						dialog.dismiss();
					}
				});
				alertDialog4.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Toast.makeText(prosesBayarSpeedy.this, "Silahkan cek transaksi anda di riwayat transaksi dan mutasi", Toast.LENGTH_LONG).show();
						finish();
					}
				});

				alertDialog4.show();	

			}

		}//onPostExecute()

	}

}
