/*
 * Runs one prepaid pulsa or data purchase inside an Activity. A guard row blocks a repeat purchase
 * for the same number and product. A PENDING row is then written to two history tables, an XML
 * purchase request is posted, and the rows are settled from the reply or from a delayed
 * status-check request. Instance fields carry the Intent inputs, the parsed reply values and the
 * two row ids between background tasks and UI callbacks. Control runs onCreate,
 * insertTempTransaction, checkConnection, saveNewTransaction, TransactionTask, then
 * handleResponseStatus or saveTransaction, and ends in a receipt or a message plus a balance
 * update.
 */
package lpi.myboss.IsiPls.PulsaData;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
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
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.Fungsi.DialogMessageImage;
import lpi.myboss.IsiPls.ProductPulsa.TrxPulsa;
import lpi.myboss.Login.LoginActivity;
import lpi.myboss.R;
import lpi.myboss.Setting.Setting;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import app.util2.MerchantHelper;

/*
 * Proses pembelian pulsa / data: simpan transaksi pending, kirim transaksi ke server,
 * lalu cek status dan perbarui riwayat serta saldo.
 * */
public class prosesPulsaData extends Activity
{
	MerchantHelper helper;
	/**
	 * Shared state for the whole flow: onCreate fills the request inputs from the Intent, the
	 * background tasks fill the values parsed from the XML replies, and saveTransaction fills the
	 * settled values. statusCode starts null and is what saveTransaction and the receipt go by,
	 * while responseCodeStatus keeps the purchase reply's own transactionstatus.
	 */
	String storeName, storeAddress, responseTransactionTime, statusCode, phoneNumber, nominal, provider, productName, productCode, traceCode, transactionStatusCode, responseTraceCode, responseCodeStatus, transactionResponse, checkTraceCode, checkedTraceCode, checkTransactionTime, checkTransactionStatus, serialNumber, userId, checkReferenceCode, currentTime, formattedTransactionTime, price, balance, responseAccNumber, responseProductCode, responseSerialNumber, responsePrice, transactionReferenceCode, infoLpi, checkResponse,dateTime;
	/**
	 * Both endpoints are resolved once, when the instance is built, by passing the MerchantHelper
	 * path constants through replaceBaseUrl. checkUrl serves both status-check tasks and
	 * transactionUrl serves the purchase request.
	 */
	final String checkUrl = MerchantHelper.replaceBaseUrl(prosesPulsaData.this, MerchantHelper.trxMutationUrl);
	final String transactionUrl = MerchantHelper.replaceBaseUrl(prosesPulsaData.this, MerchantHelper.buyPulsaUrl);
	/**
	 * Sent as the transactioncode of the purchase request; the two status-check requests send
	 * their own fixed code instead.
	 */
	final String transactionCode = "pasti-prabayar";
	/**
	 * signature and referenceKey go unchanged into the signature and referencecode elements of
	 * every request body built in this class.
	 */
	final String signature = "YOUR_SIGNATURE";
	final String referenceKey = "YOUR_REFERENCE_CODE";
	/**
	 * Row ids returned by the inserts in saveNewTransaction. saveTransaction later updates exactly
	 * these rows with a rowid=<id> clause, so the settled result lands on the PENDING pair created
	 * for this purchase. insertTempTransaction also writes riwayatRowId first, but
	 * saveNewTransaction replaces that value before any update reads it.
	 */
	long riwayatRowId, pulsaRowIdLong;
	/**
	 * uuid comes from the Intent and forms the start of the trace code. transRowId and pulsaRowId
	 * are the two row ids as text, where "-1" marks a failed insert.
	 */
	String uuid,
			transRowId, pulsaRowId;

	DatabaseHelper dbHelper;
	SQLiteDatabase database;
	Dialog loadingDialog;
	int pendingCount,timeoutMillis = 1 * 60 * 1000;
	private DataSyncHelper sessionHelper;
	String versionKey = "3.0.250219.0";
	/**
	 * printStatus stays "01" unless the purchase reply is empty or ends in one of the failure
	 * codes handled in TransactionTask, where it becomes "02". For status "002" that value moves
	 * saveTransaction off the receipt or updateBalance path and onto refreshBalance plus a
	 * message.
	 */
	String printStatus = "01";
	/**
	 * checkStatus becomes "02" after CheckTransactionTask settles a row, and dialogStatus becomes
	 * "02" whenever saveTransaction shows the failure dialog.
	 */
	String checkStatus = "01";
	String dialogStatus = "01";
	String printMode;
	/**
	 * Last toast created, kept so showToast can tell whether one is still on screen.
	 */
	Toast toast = null;
	String pendingStatus, status, displayStatus;

	/*------------------------------------------------------------------------------------------------------------------

        Proses Upadte Harga

    ------------------------------------------------------------------------------------------------------------------*/
	private void updatePriceIfChanged()
	{
		// Compares the price in the purchase reply with the price passed in the Intent and
		// rewrites the stored product price when they differ; it is reached only from
		// updateBalance, after the balance is saved. Example: harga "10500" is formatted with US
		// grouping into "10,500" and prefixed to "Rp. 10,500"; if the Intent's modal value was
		// "Rp. 10,000", the row for productCode gets the new text. In print mode this runs after
		// openPrintStruk has started the receipt screen, and only a toast follows.
		if(printMode.equals("1"))
		{
			// A null or non-numeric harga makes parseDouble throw, and nothing in this method
			// catches it.
			double newHarga = Double.parseDouble(responsePrice);
			NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
			String newFormatted = ((DecimalFormat) formatter).format(newHarga);
			Log.d("PLS_TRACE","cek hrg - New Hrg" + responsePrice + "-" + newFormatted);
			String kanan = "Rp. ";
			newFormatted = kanan + newFormatted;

			if ((!price.equals("") || price != null) && !price.equals(newFormatted))
			{
				database.execSQL("UPDATE tabel_master_product SET harga=? WHERE kode_product =?", new Object[]{newFormatted, productCode});
				showToast("Update, Silahkan Synchronize manual pada menu Setting");
			}
			else
			{
				// The prices match, so the flow ends here and the Activity closes.
				finish();
			}
		}
		else
		{
			double newHarga = Double.parseDouble(responsePrice);
			NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
			String newFormatted = ((DecimalFormat) formatter).format(newHarga);
			Log.d("New Hrg", responsePrice+ "-"+ newFormatted);
			String kanan = "Rp. ";
			newFormatted = kanan + newFormatted;

			if ((!price.equals("") || price != null) && !price.equals(newFormatted))
			{
				database.execSQL("UPDATE tabel_master_product SET harga=? WHERE kode_product =?", new Object[]{newFormatted, productCode});
				AlertDialog alertDialog = new AlertDialog.Builder(prosesPulsaData.this).create();
				alertDialog.setTitle("Peringatan!");
				alertDialog.setMessage("Silahkan Synchronize Data");
				// Both buttons close this Activity; the positive one first opens Setting so the
				// user can synchronize the product list.
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Intent intent = new Intent(prosesPulsaData.this, Setting.class);
						startActivity(intent);
						finish();
					}
				});
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						showToast("Silahkan Synchronize manual pada menu Setting");
						dialog.dismiss();
						finish();
					}
				});
				alertDialog.show();
			}
			else
			{
				finish();
			}
		}
	}

	/*------------------------------------------------------------------------------------------------------------------
		Proses Cek Koneksi
	------------------------------------------------------------------------------------------------------------------*/
	private void checkConnection()
	{
		// Gate between the duplicate check and the purchase. With an active, connected network it
		// records the PENDING rows and starts the request through saveNewTransaction. Otherwise it
		// closes the Activity without writing history rows, and the temp row added just before
		// stays in place.
		Log.d("01TK_Koneksi", " Cek Koneksi");
		ConnectionChecker cc = new ConnectionChecker(this);
		Boolean connected = cc.isConnected();
		if (connected)
		{
			saveNewTransaction();
			Log.d("TEMP_TRANS","Data : saveTransaksiTraceKey();");
		}
		else
		{
			showToast("Cek Koneksi Internet Anda");
			finish();
		}
	}

	/*------------------------------------------------------------------------------------------------------------------
		Proses status dari response transaksi
	------------------------------------------------------------------------------------------------------------------*/
	private void handleResponseStatus()
	{
		// Runs after the purchase reply parsed to a transactionstatus that TransactionTask does
		// not handle itself, so responseCodeStatus is non-null on that path. statusCode is copied
		// from the reply only when nothing has set it yet. Because the field starts null, on a
		// fresh purchase it takes the reply's code, e.g. "001".
		if (responseCodeStatus != null)
		{
			if (statusCode == null)
			{
				statusCode = responseCodeStatus;
				Log.d("PLS_TRACE","CKCODESTATUS " + statusCode + "-" +responseCodeStatus);
			}
			else if (statusCode.equals(""))
			{
				statusCode = responseCodeStatus;
				Log.d("PLS_TRACE","CKCODESTATUS " + statusCode + "-" +responseCodeStatus);
			}
		}
		else
		{
			// An absent reply code is recorded as "002", one of the three codes later treated as
			// pending.
			statusCode = "002";
			Log.d("PLS_TRACE","CKCODESTATUS " + statusCode + "-" +responseCodeStatus);
		}

		// Keeps an earlier serial number if one exists; otherwise it takes the one from the
		// purchase reply, which may itself be null.
		if (serialNumber == null || serialNumber.equals(""))
		{
			serialNumber = responseSerialNumber;
		}

		Log.d("PLS_TRACE","MULAI Looping ");

		/*
		* Jika SALDO Tidak Cukup
		* */
		if (responseCodeStatus.equals("203"))
		{
			// Code 203 and, below, 892 are final. Both history rows are marked GAGAL with the code
			// stored, the loading dialog closes and the Activity finishes without calling
			// saveTransaction, so no balance update or receipt follows.
			showToast("Saldo Anda tidak mencukupi untuk melakukan transaksi");
			database.execSQL("UPDATE tabel_riwayat SET status = 'GAGAL' WHERE  tracecode = ?", new Object[]{traceCode});
			database.execSQL("UPDATE tabel_riwayat SET transactionstatus = '203' WHERE  tracecode = ?", new Object[]{traceCode});
			database.execSQL("UPDATE tabel_riwayat_pulsa SET status = 'GAGAL' WHERE  tracecode_transaksi = ?", new Object[]{traceCode});
			database.execSQL("UPDATE tabel_riwayat_pulsa SET statuscode = '203' WHERE  tracecode_transaksi = ?", new Object[]{traceCode});

			loadingDialog.dismiss();
			finish();
		}
		/*
		* Jika TRANSAKSI Double
		* */
		else if (responseCodeStatus.equals("892"))
		{
			showToast("Anda tidak dapat melakukan transaksi dengan nomor yang sama dan nominal sama.");
			database.execSQL("UPDATE tabel_riwayat SET status = 'GAGAL' WHERE  tracecode = ?", new Object[]{traceCode});
			database.execSQL("UPDATE tabel_riwayat SET transactionstatus = '892' WHERE  tracecode = ?", new Object[]{traceCode});
			database.execSQL("UPDATE tabel_riwayat_pulsa SET status = 'GAGAL' WHERE  tracecode_transaksi = ?", new Object[]{traceCode});
			database.execSQL("UPDATE tabel_riwayat_pulsa SET statuscode = '892' WHERE  tracecode_transaksi = ?", new Object[]{traceCode});

			loadingDialog.dismiss();
			finish();
		}
		else
		{
			// In print mode every other code waits 15 seconds and then asks the server for the
			// settled status, so the receipt is built from the check result. The purchase loading
			// dialog stays open until StatusCheckTask dismisses it.
			if(printMode.equals("1"))
			{
				Handler handler = new Handler();

				// postDelayed runs the Runnable after the delay on the thread whose Looper built
				// this Handler. That Runnable then starts a new thread that launches the check
				// task.
				handler.postDelayed(new Runnable()
				{
					public void run()
					{
						Thread thread = new Thread(new Runnable() {

							@Override
							public void run() {
								StatusCheckTask checkTransaction = new StatusCheckTask();
								checkTransaction.execute();
							}
						});

						thread.start();
					}
				}, 15000);

			}
			else
			{
				// Without printing, "000" is settled at once. "001", "002" and "003" wait 5
				// seconds for a status check, and any other code goes straight to saveTransaction,
				// whose mapping turns it into GAGAL.
				if (statusCode.equals("000"))
				{
					Log.d("PLS_TRACE","Simpan TIME 0 " + statusCode);

					saveTransaction("SUKSES");
					loadingDialog.dismiss();

					Log.d("PLS_TRACE","SUKSES");
				}
				else if (statusCode.equals("001"))
				{
					// This is the same delayed check with a 5 second wait. The three pending codes
					// share this shape, so each one re-reads statusCode from the server before the
					// row is saved.
					Handler handler = new Handler();

					handler.postDelayed(new Runnable()
					{
						public void run()
						{
							Thread thread = new Thread(new Runnable() {

								@Override
								public void run() {
									Log.d("PLS_TRACE","CEK TANPA PRINT 1X");
									StatusCheckTask checkTransaction = new StatusCheckTask();
									checkTransaction.execute();
									Log.d("PLS_TRACE",statusCode + "-" + responseCodeStatus);
									Log.d("PLS_TRACE","1");

								}
							});

							thread.start();
						}
					}, 5000);
				}
				else if (statusCode.equals("002"))
				{
					Handler handler = new Handler();

					handler.postDelayed(new Runnable()
					{
						public void run()
						{
							Thread thread = new Thread(new Runnable() {

								@Override
								public void run() {
									Log.d("PLS_TRACE","CEK TANPA PRINT 1X");
									StatusCheckTask checkTransaction = new StatusCheckTask();
									checkTransaction.execute();
									Log.d("PLS_TRACE",statusCode + "-" + responseCodeStatus);
									Log.d("PLS_TRACE","1");

								}
							});

							thread.start();
						}
					}, 5000);
				}
				else if (statusCode.equals("003"))
				{
					Handler handler = new Handler();

					handler.postDelayed(new Runnable()
					{
						public void run()
						{
							Thread thread = new Thread(new Runnable() {

								@Override
								public void run() {
									Log.d("PLS_TRACE","CEK TANPA PRINT 1X");
									StatusCheckTask checkTransaction = new StatusCheckTask();
									checkTransaction.execute();
									Log.d("PLS_TRACE",statusCode + "-" + responseCodeStatus);
									Log.d("PLS_TRACE","1");

								}
							});

							thread.start();
						}
					}, 5000);
				}
				else
				{
					Log.d("PLS_TRACE","GAGAL " + statusCode);

					// Codes outside the known set still go to saveTransaction, which records them
					// as GAGAL and shows the failure dialog.
					saveTransaction("SUKSES");
					loadingDialog.dismiss();
					Log.d("PLS_TRACE","SUKSES");
				}
			}
		}
	}

	/*------------------------------------------------------------------------------------------------------------------
		Proses Get Response dari parsing XML
	------------------------------------------------------------------------------------------------------------------*/
	public static String getElementText(Element element) {
		// Returns the text of the element's first child when that child is a text or CDATA node,
		// and "" otherwise. An empty element such as <serialnumber/> has no first child, so it
		// yields "". Text split across several child nodes returns only the first piece.
		Node node = element.getFirstChild();
		if (node instanceof CharacterData) {
			CharacterData characterData = (CharacterData) node;
			return characterData.getData();
		}
		return "";
	}

	/*------------------------------------------------------------------------------------------------------------------
		Insert Temporary Transaksi **/
	private void insertTempTransaction()
	{
		// Duplicate guard that runs once from onCreate. If tabel_temp_trans already has a row with
		// the same phone number and product code, the Activity closes before anything is sent.
		// Otherwise a new pair is recorded and the connection check starts the purchase.
		try
		{

			Cursor cursor = database.rawQuery("SELECT * FROM tabel_temp_trans WHERE nomor_pelanggan =? AND productcode = ?", new String[]{String.valueOf(phoneNumber), String.valueOf(productCode)});

			if (cursor.getCount() > 0)
			{
				cursor.moveToPosition(0);
				Log.d("TEMP_TRANS","Data : insertTrans Ada");
				Log.d("TEMP_TRANS","Data : hit block!!");
				cursor.close();
				// The same number and product are already recorded, so the Activity finishes
				// quietly, with only a log entry.
				finish();
			}
			else
			{
				cursor.close();
				/*
				* Tambah Temporary Transaksi*/
				ContentValues contentValues = new ContentValues();
				contentValues.put("nomor_pelanggan",phoneNumber);
				contentValues.put("productcode", productCode);
				contentValues.put("datetime", dateTime);

				// The returned row id stays in riwayatRowId only briefly; saveNewTransaction
				// overwrites it with the history row id before any update uses it.
				riwayatRowId = database.insert("tabel_temp_trans", null, contentValues);
				Log.d("TEMP_TRANS","Data : insertTrans Tambah");
				checkConnection();
				Log.d("TEMP_TRANS","Data : cekKoneksi(); call");
			}
		}
		catch (Exception e)
		{
			// Any database error, such as the table not existing, is only logged. The Activity
			// stays open and no request is sent.
			e.printStackTrace();
			Log.d("TEMP_TRANS","Data : Table doesn't exist : " + e.getMessage());
		}
	}

	/*------------------------------------------------------------------------------------------------------------------

        Buka Print Struk

    ------------------------------------------------------------------------------------------------------------------*/
	private void openPrintStruk()
	{
		// Hands all receipt fields to printStrukData and starts it for a result with request code
		// 100. The fields mix values from the purchase reply (prabayar_*) with values from the
		// status check (cek_*). The balance step runs right after starting that screen, without
		// waiting for its result: codes 000 to 003 use the balance from the purchase reply through
		// updateBalance, and any other code asks the server through refreshBalance.
		Log.d("PLS_TRACE","print - SELESAI");
		Intent intent = new Intent(prosesPulsaData.this, printStrukData.class);
		intent.putExtra("nama_toko", storeName);
		intent.putExtra("alamat_toko", storeAddress);
		intent.putExtra("prabayar_transactiontime", responseTransactionTime);
		intent.putExtra("cek_transactiontime", checkTransactionTime);
		intent.putExtra("provider", provider);
		intent.putExtra("nohp", phoneNumber);
		intent.putExtra("nominal", nominal);
		intent.putExtra("codeProduct", productCode);
		intent.putExtra("namaProduct", productName);
		intent.putExtra("cek_transactionstatus", checkTransactionStatus);
		intent.putExtra("cek_serialnumber", serialNumber);
		intent.putExtra("prabayar_tracecode", responseTraceCode);
		intent.putExtra("prabayar_transactionstatus", responseCodeStatus);
		intent.putExtra("cek_statuscode", statusCode);


		startActivityForResult(intent, 100);
		Log.d("PLS_TRACE","print " + storeName + "|" + storeAddress + "|" + responseTransactionTime + "|" + checkTransactionTime + "|" + provider + "|" + phoneNumber + "|" + nominal + "|" + productCode + "|" + productName + "|" + checkTransactionStatus + "|" + serialNumber + "|" + responseTraceCode + "|" + responseCodeStatus + "|" + statusCode);
		if (statusCode.equals("000") || statusCode.equals("001") || statusCode.equals("002") || statusCode.equals("003"))
		{
			updateBalance();
		}
		else
		{
			// Refresh Saldo
			refreshBalance();
		}

	}

	/*------------------------------------------------------------------------------------------------------------------

        Refresh Balance

    ------------------------------------------------------------------------------------------------------------------*/
	private void refreshBalance()
	{
		// Asks MerchantHelper for the current balance and handles the answer in a callback. Only a
		// result of "OK" stores the raw value in tabel_setting under kode 'saldo' and shows it on
		// TrxPulsa in formatted form; for example, "150000" becomes "Rp. 150,000".
		MerchantHelper refresh = new MerchantHelper(prosesPulsaData.this);
		refresh.refreshBalance(new MerchantHelper.ResultCallback() {
			@Override
			public void onResult(String result, String refreshBalance) {

				try
				{
					Log.d("REFSALDO", "Status " + result);
					if(result.equals("OK"))
					{
						Log.d("REFSALDO", "FRS " + refreshBalance);
						// A non-numeric balance throws here and is caught by the outer block, so
						// neither the table nor the screen changes.
						double newnewDeposito = Double.parseDouble(refreshBalance);
						NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
						String newFormatted = ((DecimalFormat) formatter).format(newnewDeposito);

						String kanan = "Rp. ";
						newFormatted = kanan + newFormatted;

						database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='saldo'", new Object[]{refreshBalance});
						try
						{
							// A failure to update TrxPulsa is caught on its own, so the balance
							// already stored just above stays saved.
							TrxPulsa.updateBalance(newFormatted);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

					}
					else
					{
						Log.d("REFSALDO", "NULL FRS " + refreshBalance);
					}
				}
				catch (Exception e)
				{
					Log.e("REFSALDO", e.getMessage(), e);
				}
			}
		});

	}

	/*------------------------------------------------------------------------------------------------------------------

        Update Transaksi pada tabel_riwayat dan tabel_riwayat_pulsa

    ------------------------------------------------------------------------------------------------------------------*/
	private void saveTransaction(String source)
	{
		// Settles the PENDING pair created by saveNewTransaction using the current statusCode,
		// then decides what the user sees. It is entered from several places: directly from
		// TransactionTask, from handleResponseStatus for final codes, and from StatusCheckTask or
		// CheckTransactionTask after a status check. So statusCode may come from either the
		// purchase reply or the check reply.
		Log.d("PLS_TRACE","saveTransaksi - UPDATE");
		Log.d("LOGWKT","saveTransaksi " +  responseTransactionTime);
		Log.d("LOGWKT","saveTransaksi " +  currentTime);
		// The history time comes from the server's transactiontime when present. Otherwise, or
		// when parsing fails, it uses the local time taken in saveNewTransaction, which is already
		// in the same dd.MM.yy HH:mm form.
		if (responseTransactionTime == null || responseTransactionTime.equals(""))
		{
			formattedTransactionTime = currentTime;
		}
		else
		{
			// The server value is read as two-digit year, month, day, hour and minute followed by
			// two more digits, then rewritten day-first. The groups yy MM dd HH mm become dd.MM.yy
			// HH:mm, and the trailing pair does not appear in the output.
			SimpleDateFormat originalFormat = new SimpleDateFormat("yyMMddHHmmSS");

			// Parse the original date and time string into a Date object
			try
			{
				Date originalDate = originalFormat.parse(responseTransactionTime);


				// Create a new SimpleDateFormat object to format the new date and time string
				SimpleDateFormat transactionTimeFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
				// Format the Date object into a new date and time string
				formattedTransactionTime = transactionTimeFormat.format(originalDate);
				Log.d("LOGWKT","OKE " +  formattedTransactionTime);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				formattedTransactionTime = currentTime;
				Log.d("LOGWKT","ERR " +  formattedTransactionTime);
			}
			Log.d("LOGWKT","RESULT " + formattedTransactionTime + " - " +currentTime);

			Log.d("LOGWKT","saveTransaksi - "+ formattedTransactionTime);
		}
		Log.d("PLS_TRACE","saveTransaksi - "+ formattedTransactionTime);

		// Status mapping: 1000 to 1004 show the session dialog with the infolpi text and count as
		// GAGAL. 000 is SUKSES. 001 to 003 are PENDING and are shown to the user as "terkirim".
		// Anything else is GAGAL.
		if (statusCode.equals("1000")  || statusCode.equals("1001")  || statusCode.equals("1002") || statusCode.equals("1003") || statusCode.equals("1004"))
		{
			MerchantHelper helper = new MerchantHelper(prosesPulsaData.this);
			helper.showSessionDialog(infoLpi);
			status = "GAGAL";
			displayStatus = "gagal";
		}
		else
		{

			if (statusCode.equals("000"))
			{
				status = "SUKSES";
				displayStatus = "SUKSES";
			}
			else
			{
				if(statusCode.equals("001") || statusCode.equals("002") || statusCode.equals("003"))
				{
					status = "PENDING";
					displayStatus = "terkirim";
				}
				else
				{
					status = "GAGAL";
					displayStatus = "GAGAL";
				}
			}
		}

		if (transRowId.equals("") && (transRowId == null || pulsaRowId.equals("")) && pulsaRowId == null)
		{
			showToast("Transaksi GAGAL UPDATE, silahkan cek Riwayat");
		}
		else
		{
			Log.d("PLS_TRACE", "saveTransaksi - id1 : " + transRowId + "&&accnumber : " + phoneNumber + "&&nominal : " + nominal + "&&transactiontime : " + formattedTransactionTime + "&&transactionstatus : " + statusCode + "&&status : " + status + "&&display_product : " + productName + "&&info : " + serialNumber + "&&detail_transaksi : " + "data" + "&&datetime : " + dateTime + "&&tracecode : " + traceCode);
			Log.d("PLS_TRACE", "saveTransaksi - id2 : " + pulsaRowId + "&&nohp : " + phoneNumber + "&&nominal : " + nominal + "&&harga : " + responsePrice + " atau " + price + "&&wkt_transaksi : " + formattedTransactionTime + "&&wkt_sukses : " + " " + "&&tracecode_transaksi : " + responseTraceCode + " atau " + traceCode + "&&statuscode : " + statusCode + "&&snid : " + serialNumber + "&&datetime : " + dateTime + "&&tracecode : " + traceCode);

			ContentValues contentValues = new ContentValues();
			contentValues.put("accnumber", phoneNumber);
			contentValues.put("nominal", nominal);
			contentValues.put("transactiontime", formattedTransactionTime);
			contentValues.put("transactionstatus", statusCode);
			contentValues.put("status", status);
			contentValues.put("display_product", productName);
			contentValues.put("info", serialNumber);
			contentValues.put("detail_transaksi", "data");
			contentValues.put("datetime", dateTime);

			// Both updates find their rows by the numeric row ids saved at insert time, not by
			// trace code. The pulsa row keeps the price from the Intent in harga and clears
			// wkt_sukses.
			database.update("tabel_riwayat", contentValues, "rowid=" + riwayatRowId, null);

			ContentValues values2 = new ContentValues();
			values2.put("nohp", phoneNumber);
			values2.put("nominal", nominal);
			values2.put("harga", price);
			values2.put("wkt_transaksi", formattedTransactionTime);
			values2.put("wkt_sukses", "");
			values2.put("tracecode_transaksi", traceCode);
			values2.put("status", status);
			values2.put("statuscode", statusCode);
			values2.put("snid", serialNumber);
			values2.put("datetime", dateTime);
			database.update("tabel_riwayat_pulsa", values2, "rowid=" + pulsaRowIdLong, null);

		}
		Log.d("PLS_TRACE", "saveTransaksi - statuscode : " + statusCode);

		// Print mode: success and pending codes open the receipt screen. The exception is 002 with
		// printStatus "02" (an empty purchase reply or a handled failure), which refreshes the
		// balance and shows a message instead. Other codes refresh the balance and show a failure
		// dialog that closes the Activity.
		if (printMode.equals("1"))
		{
			// QUEUE PRABAYAR
			if (statusCode.equals("000"))
			{
				openPrintStruk();
				Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 000");
			}
			else if (statusCode.equals("001"))
			{
				openPrintStruk();
				Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 001");
			}
			else if (statusCode.equals("002"))
			{
				if (printStatus.equals("01"))
				{
					openPrintStruk();
					Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 002");
				}
				else if (printStatus.equals("02"))
				{
					refreshBalance();
					showMessageImage("Transaksi Anda", displayStatus,"");
				}
				else
				{
					openPrintStruk();
					Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 002");
				}
			}
			else if (statusCode.equals("003"))
			{
				openPrintStruk();
				Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 003");
			}
			else
			{
				Log.d("PLS_TRACE", "saveTransaksi - SIMPAN GAGAL Transaksi");
				dialogStatus = "02";
				refreshBalance();

				final AlertDialog alertDialog = new AlertDialog.Builder(prosesPulsaData.this).create();

				alertDialog.setTitle("Transaksi Gagal");
				alertDialog.setMessage("Transaksi yang anda lakukan GAGAL, silahkan cek riwayat dan mutasi untuk informasi lengkap.");
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						finish();
					}
				});
				alertDialog.show();
			}
		}
		else
		{
			// QUEUE PRABAYAR
			if (statusCode.equals("000"))
			{
				// Without printing, success and pending codes update the balance from the purchase
				// reply and then open the result screen. updateBalance can itself close this
				// Activity or raise the price dialog.
				updateBalance();
				showMessageImage("Transaksi Anda", displayStatus,"");
			}
			else if (statusCode.equals("001"))
			{
				updateBalance();
				showMessageImage("Transaksi Anda", displayStatus,"");
			}
			else if  (statusCode.equals("002"))
			{
				if(printStatus.equals("01"))
				{
					updateBalance();
					showMessageImage("Transaksi Anda", displayStatus,"");
					Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 002");
				}
				else if(printStatus.equals("02"))
				{
					// With printStatus "02", the balance in the purchase reply is not used;
					// refreshBalance asks the server instead.
					showMessageImage("Transaksi Anda", displayStatus,"");
					refreshBalance();
				}
				else
				{
					updateBalance();
					showMessageImage("Transaksi Anda", displayStatus,"");
					Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 002");
				}
			}
			else if  (statusCode.equals("003"))
			{
				updateBalance();
				showMessageImage("Transaksi Anda", displayStatus,"");
			}
			else
			{
				// Failure dialog: OK closes the Activity, and refreshBalance is started right
				// after the dialog is shown.
				dialogStatus = "02";

				final AlertDialog alertDialog = new AlertDialog.Builder(prosesPulsaData.this).create();

				alertDialog.setTitle("Transaksi Gagal");
				alertDialog.setMessage("Transaksi yang anda lakukan GAGAL, silahkan cek riwayat dan mutasi untuk informasi lengkap.");
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						finish();
					}
				});
				alertDialog.show();
				refreshBalance();

			}
		}
	}

	/*------------------------------------------------------------------------------------------------------------------

        Simpan Transaksi Baru (PENDING) lalu kirim transaksi

    ------------------------------------------------------------------------------------------------------------------*/
	private void saveNewTransaction()
	{
		// Creates the PENDING record for this purchase and starts the request. The trace code is
		// the Intent's uuid followed by the merchant id, so the same uuid for the same merchant
		// gives the same code. That code is stored in both tables and sent as tracekey.
		Log.d("PLS_TRACE", "Simpan Transaksi");
		String idm = MerchantHelper.getMerchantData(prosesPulsaData.this, "idm");
		traceCode = uuid + idm;
		transactionStatusCode = "002";
		pendingStatus = "PENDING";

		Log.d("PLS_TRACE", "PLS_TRACE " + traceCode);

		// Local time in dd.MM.yy HH:mm. It fills the new rows and serves as the fallback time in
		// saveTransaction and in TransactionTask.
		currentTime = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.getDefault()).format(new Date());
		ContentValues contentValues = new ContentValues();
		contentValues.put("tracecode", traceCode);
		contentValues.put("accnumber", phoneNumber);
		contentValues.put("nominal", nominal);
		contentValues.put("transactiontime", currentTime);
		contentValues.put("transactionstatus", transactionStatusCode);
		contentValues.put("status", pendingStatus);
		contentValues.put("display_product", productName);
		// Info, price, success time and serial are single spaces until saveTransaction fills them.
		contentValues.put("info", " ");
		contentValues.put("detail_transaksi", "data");
		contentValues.put("datetime", dateTime);

		riwayatRowId = database.insert("tabel_riwayat", null, contentValues);

		ContentValues values2 = new ContentValues();
		values2.put("nohp", phoneNumber);
		values2.put("nominal", nominal);
		values2.put("harga", " ");
		values2.put("wkt_transaksi", currentTime);
		values2.put("wkt_sukses", " ");
		values2.put("tracecode_transaksi", traceCode);
		values2.put("status", pendingStatus);
		values2.put("statuscode", transactionStatusCode);
		values2.put("snid", " ");
		values2.put("datetime", dateTime);

		pulsaRowIdLong = database.insert("tabel_riwayat_pulsa", null, values2);
		transRowId = String.valueOf(riwayatRowId);
		pulsaRowId = String.valueOf(pulsaRowIdLong);

		// SQLiteDatabase.insert returns -1 when a row could not be written. If either insert
		// failed, rows carrying this trace code are deleted from the tables so no half-recorded
		// purchase is left, and no request is sent.
		if (transRowId.equals("-1") || pulsaRowId.equals("-1"))
		{
			if (transRowId.equals("") && (transRowId == null || pulsaRowId.equals("")) && pulsaRowId == null)
			{
				if (!transRowId.equals("") || transRowId != null)
				{
					database.delete("tabel_riwayat", "tracecode=?", new String[]{traceCode});
				}
				else if (!pulsaRowId.equals("") || pulsaRowId != null)
				{
					database.delete("tabel_riwayat_pulsa", "tracecode_transaksi=?", new String[]{traceCode});
				}
			}
			else
			{
				database.delete("tabel_riwayat", "tracecode=?", new String[]{traceCode});
				database.delete("tabel_riwayat_pulsa", "tracecode_transaksi=?", new String[]{traceCode});
			}
			showToast("Transaksi GAGAL dilakukan, silahkan coba kembali");
			finish();
		}
		else
		{
			// Both rows exist, so the purchase request is sent; every further step continues from
			// TransactionTask callbacks.
			TransactionTask transaction = new TransactionTask();
			transaction.execute();
			Log.d("TEMP_TRANS","Data : MyAsyncTask Call");
		}
	}

	private void showMessageImage(String title, String message, String detail)
	{
		// Opens DialogMessageImage with the given title, message and detail, no image or QR data,
		// and the provider code with product type pulsa. This Activity is not closed here.
		Intent intent = new Intent(prosesPulsaData.this, DialogMessageImage.class);
		intent.putExtra("title", title);
		intent.putExtra("message", message);
		intent.putExtra("detail", detail);
		intent.putExtra("image", "null");
		intent.putExtra("qrcode", "no");
		intent.putExtra("qrcode_data", "-");
		intent.putExtra("kode_provider", provider);
		intent.putExtra("jenisproduct", "pulsa");

		startActivity(intent);
	}

	/**
	 * Tampilkan toast, kecuali toast sebelumnya masih tampil
	 */
	private void showToast(String msg)
	{
		// Shows msg unless the previously created toast is still visible; in that case the old
		// toast is shown again and msg is dropped. When no toast exists yet, reading its view
		// throws and the catch creates a new one, so the first call always builds a fresh toast.
		try
		{
			if (toast.getView().isShown())
			{     // true if visible
				Log.d("TOAST", "SEDANG MUNCUL");
			}
			else
			{
				Log.d("TOAST", "SEDANG TIDAK MUNCUL");
				toast = Toast.makeText(prosesPulsaData.this, msg, Toast.LENGTH_SHORT);
			}
		}
		catch (Exception e)
		{
			Log.d("TOAST", "ERROR MUNCUL");
			toast = Toast.makeText(prosesPulsaData.this, msg, Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	/*------------------------------------------------------------------------------------------------------------------

        Connection Checker

    ------------------------------------------------------------------------------------------------------------------*/
	public class ConnectionChecker
	{

		/**
		 * Wraps a Context to query ConnectivityManager; checkConnection uses it once before the
		 * purchase.
		 */
		private Context context = null;

		public ConnectionChecker(Context con)
		{
			context = con;
		}

		public boolean isConnected()
		{
			// No active network gives null and counts as offline; a network that exists but is not
			// connected also returns false.
			ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
			return activeNetwork != null && activeNetwork.isConnected();
		}
	}

	/*------------------------------------------------------------------------------------------------------------------

        Update Balance

    ------------------------------------------------------------------------------------------------------------------*/
	public void updateBalance()
	{
		// Applies the balance returned in the purchase reply. It shows the value on TrxPulsa (for
		// example "250000" as "Rp. 250,000"), stores the raw string in tabel_setting and in the
		// MerchantInfo preferences, and then checks the product price. When the reply carried no
		// balance, it just closes the Activity and no price check happens.
		if (!(balance == null || balance.equals("")))
		{
			// A non-numeric balance throws here, before anything is stored.
			double newnewDeposito = Double.parseDouble(balance);
			NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
			String newFormatted = ((DecimalFormat) formatter).format(newnewDeposito);
			Log.d("New deposito", balance);

			String leftCurrency = "Rp. ";
			newFormatted = leftCurrency + newFormatted;
			try
            {
                TrxPulsa.updateBalance(newFormatted);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='saldo'", new Object[]{balance});

			SharedPreferences settings = getSharedPreferences("MerchantInfo", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("balance", balance);
			// commit writes synchronously, so the preference is saved before the price check,
			// which may finish the Activity.
			editor.commit();
			updatePriceIfChanged();
		}
		else
		{
			finish();
		}
	}

	/*------------------------------------------------------------------------------------------------------------------

        onCreate

    ------------------------------------------------------------------------------------------------------------------*/
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Reads the purchase inputs from the Intent and starts the flow at once; no layout of its
		// own is set, and the user only sees dialogs and other screens. "awal" becomes the nominal
		// and "modal" the expected price compared later in updatePriceIfChanged. A "print" value
		// of "1" selects the receipt path.
		super.onCreate(savedInstanceState);
		FirebaseAnalytics.getInstance(this);

		dbHelper = new DatabaseHelper(this);
		// The session helper is opened here and closed in onDestroy.
		sessionHelper = new DataSyncHelper(this);
		sessionHelper.open();

		database = dbHelper.getReadableDatabase();

		helper = new MerchantHelper(this);
		// Date-time stamp taken once and written into the datetime column of every row this
		// Activity inserts or updates.
		dateTime = helper.currentDateTime();

		printMode = getIntent().getStringExtra("print");
		phoneNumber = getIntent().getStringExtra("nohp");
		nominal = getIntent().getStringExtra("awal");
		price = getIntent().getStringExtra("modal");
		storeName = getIntent().getStringExtra("nama_toko");
		storeAddress = getIntent().getStringExtra("alamat_toko");
		provider = getIntent().getStringExtra("provider");
		productCode = getIntent().getStringExtra("codeProduct");
		productName = getIntent().getStringExtra("namaProduct");
		uuid = getIntent().getStringExtra("uuid");

		Log.d("UUID", "get UUID " + uuid);
		insertTempTransaction();
	}

	@Override
	protected void onDestroy() 
	{
		// Closes the helper opened in onCreate before the Activity is torn down.
		sessionHelper.close();
		super.onDestroy();
	}

	/*
	* Cek transaksi berdasarkan trace key */
	private class CheckTransactionTask extends AsyncTask<String, String, String>
	{
		/**
		 * Manual status check, started only when the user accepts the retry dialog after
		 * StatusCheckTask got no answer. It posts the same pasti-cek-status XML as StatusCheckTask
		 * but uses the locally built traceCode instead of the server's responseTraceCode. The
		 * reply overwrites the shared statusCode, serial number and check fields with whatever it
		 * contains.
		 */
		@Override
		protected String doInBackground(String... param)
		{
			// Reset first, so an IOException leaves an empty response, which onPostExecute reports
			// as a timeout.
			checkResponse = "";
			String idm = MerchantHelper.getMerchantData(prosesPulsaData.this, "idm");
			String pin = MerchantHelper.getMerchantData(prosesPulsaData.this, "pn");
			MerchantHelper.getMerchantData(prosesPulsaData.this, "tn");
			try
			{
				Log.d("PLS_TRACE","cekTransaksi TRY");

				String urlString = checkUrl;
				String myData = "";
				myData += "<transaction>";

				myData += "<transactioncode>pasti-cek-status</transactioncode>";


				myData += "<custno>" + MerchantHelper.getMerchantData(prosesPulsaData.this, "idm") + "</custno>";

				myData += "<custnohp>" + MerchantHelper.getMerchantData(prosesPulsaData.this, "nh") + "</custnohp>";

				myData += "<custimei>" + MerchantHelper.getMerchantData(prosesPulsaData.this, "imei") + "</custimei>";

				myData += "<guid>" + MerchantHelper.getUniqueId(prosesPulsaData.this, "-") + "</guid>";

				myData += "<custpin>" + MerchantHelper.getMerchantData(prosesPulsaData.this, "pn") + "</custpin>";


				myData += "<tracecode>" + traceCode + "</tracecode>";


				myData += "<userid>" + idm + "</userid>";

				myData += "<userpin>" + pin + "</userpin>";


				myData += "<signature>" + signature + "</signature>";

				myData += "<referencecode>" + referenceKey + "</referencecode>";

				myData += "<producttype>Pulsa</producttype>";

				myData += "</transaction>";
				// Reply lines are joined without separators, which the XML parser does not need.
				StringBuilder resultBuilder = new StringBuilder();
				HttpURLConnection activeConn = null;
				try
				{
					URL url = new URL(urlString);


					// Each read waits up to 180 seconds and connecting waits up to 10 seconds, all
					// on this worker thread.
					int timeoutSeconds = Integer.parseInt("180");
					// The scheme is chosen by a substring test on the URL; both branches send the
					// same headers and body.
					if (urlString.contains("https"))
					{
						HttpsURLConnection conn;
						conn = (HttpsURLConnection) url.openConnection();
						activeConn = conn;
						conn.setReadTimeout(timeoutSeconds * 1000);
						conn.setConnectTimeout(10000);
						conn.setRequestMethod("POST");
						conn.setRequestProperty("Content-Type", "application/xml");
						conn.setRequestProperty("charset", "utf-8");
						conn.setRequestProperty("Content-Length", String.valueOf(myData.length()));
						conn.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesPulsaData.this, "tn"));
						conn.setUseCaches(false);
						conn.setDoInput(true);
						conn.setDoOutput(true);

						// Closing the writer sends the body; reading the input stream then waits
						// for the server's reply.
						BufferedOutputStream wr = new BufferedOutputStream(conn.getOutputStream());
						PrintWriter out = new PrintWriter(wr);
						out.write(myData);
						out.flush();
						out.close();


						BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

						String line = null;
						while ((line = responseStreamReader.readLine()) != null)
						{
							resultBuilder.append(line);
						}
						responseStreamReader.close();
					}
					else
					{
						HttpURLConnection conn;
						conn = (HttpURLConnection) url.openConnection();
						activeConn = conn;
						conn.setReadTimeout(timeoutSeconds * 1000);
						conn.setConnectTimeout(10000);
						conn.setRequestMethod("POST");
						conn.setRequestProperty("Content-Type", "application/xml");
						conn.setRequestProperty("charset", "utf-8");
						conn.setRequestProperty("Content-Length", String.valueOf(myData.length()));
						conn.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesPulsaData.this, "tn"));
						conn.setUseCaches(false);
						conn.setDoInput(true);
						conn.setDoOutput(true);

						BufferedOutputStream wr = new BufferedOutputStream(conn.getOutputStream());
						PrintWriter out = new PrintWriter(wr);
						out.write(myData);
						out.flush();
						out.close();


						BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

						String line = null;
						while ((line = responseStreamReader.readLine()) != null)
						{
							resultBuilder.append(line);
						}
						responseStreamReader.close();
					}
					checkResponse = resultBuilder.toString();


				}
				catch (IOException e)
				{
					// On network failure checkResponse stays "". The parse below then fails and is
					// caught, leaving the shared fields as they were.
					e.printStackTrace();
				}
				finally
				{
					// Disconnect runs on success and on failure alike.
					if (activeConn != null)
					{
						activeConn.disconnect();
					}
				}
				try
				{

					DocumentBuilder dbBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

					InputSource src = new InputSource();
					src.setCharacterStream(new StringReader(checkResponse));

					Document doc = dbBuilder.parse(src);

					// Every transaction-status element is visited, and each tag found overwrites
					// its field, so with several elements the last one wins. A tag that is not
					// there leaves the earlier value.
					NodeList nodeList1 = doc.getElementsByTagName("transaction-status");


					for (int i = 0; i < nodeList1.getLength(); i++)
					{
						Element fstElmnt = (Element) nodeList1.item(i);


						NodeList nameList = fstElmnt.getElementsByTagName("tracecode");
						if (nameList.getLength() > 0)
						{
							Element nameElement = (Element) nameList.item(0);
							checkTraceCode = getElementText(nameElement);
							Log.d("PLS_TRACE","cekTransaksi-1 " + checkTraceCode);
						}


						NodeList traceList = fstElmnt.getElementsByTagName("checkedtracecode");
						if (traceList.getLength() > 0)
						{
							Element traceElement = (Element) traceList.item(0);
							checkedTraceCode = getElementText(traceElement);
							Log.d("PLS_TRACE","cekTransaksi-2 " + checkedTraceCode);
						}


						NodeList thpList = fstElmnt.getElementsByTagName("transactiontime");
						if (thpList.getLength() > 0)
						{
							Element thpElement = (Element) thpList.item(0);
							checkTransactionTime = getElementText(thpElement);
							Log.d("PLS_TRACE","cekTransaksi-3 " + checkTransactionTime);
						}

						NodeList transList = fstElmnt.getElementsByTagName("transactionstatus");
						if (transList.getLength() > 0)
						{
							Element transElement = (Element) transList.item(0);
							checkTransactionStatus = getElementText(transElement);
							Log.d("PLS_TRACE","cekTransaksi-4 " + checkTransactionStatus);
						}

						NodeList codeList = fstElmnt.getElementsByTagName("statuscode");
						if (codeList.getLength() > 0)
						{
							Element codeElement = (Element) codeList.item(0);
							// This overwrites the code the purchase reply set, so saveTransaction
							// settles the row with the checked result.
							statusCode = getElementText(codeElement);
							Log.d("PLS_TRACE","cekTransaksi-5 " + statusCode);
						}

						NodeList snList = fstElmnt.getElementsByTagName("serialnumber");
						if (snList.getLength() > 0)
						{
							Element serialnumber = (Element) snList.item(0);
							serialNumber = getElementText(serialnumber);
							Log.d("PLS_TRACE","cekTransaksi-6 " + serialNumber);
						}
						NodeList userIdList = fstElmnt.getElementsByTagName("userid");
						if (userIdList.getLength() > 0)
						{
							Element userIdElement = (Element) userIdList.item(0);
							userId = getElementText(userIdElement);
							Log.d("PLS_TRACE","cekTransaksi-7 " + userId);
						}

						NodeList refcodeList = fstElmnt.getElementsByTagName("referencecode");
						if (refcodeList.getLength() > 0)
						{
							Element refcodeElement = (Element) refcodeList.item(0);
							checkReferenceCode = getElementText(refcodeElement);
							Log.d("PLS_TRACE","cekTransaksi-8 " + checkReferenceCode);
						}
						NodeList infoList = fstElmnt.getElementsByTagName("infolpi");
						if (infoList.getLength() > 0)
						{
							Element infoElement = (Element) infoList.item(0);
							infoLpi = getElementText(infoElement);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
			catch (Exception e)
			{
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// Runs on the UI thread. Session codes 1000 to 1004 show the session dialog and close.
			// 889 closes with a connection toast. Any other code is saved through saveTransaction.
			// An empty reply closes with a timeout toast and leaves the row PENDING.
			Log.d("PLS_TRACE","cekTransaksi done");
			if (!checkResponse.equals("") && checkResponse != null)
			{
				if (statusCode.equals("1000") || statusCode.equals("1001") || statusCode.equals("1002") || statusCode.equals("1003") || statusCode.equals("1004"))
				{
					MerchantHelper helper = new MerchantHelper(prosesPulsaData.this);
					helper.showSessionDialog(infoLpi);
					loadingDialog.dismiss();
					finish();
				}
				else
				{
					if (statusCode.equals("889"))
					{
						showToast("Transaksi anda gagal, cek koneksi anda");
						loadingDialog.dismiss();
						finish();
					}
					else
					{
						checkStatus = "02";
						saveTransaction("STATUS");
						loadingDialog.dismiss();
					}
				}

				Log.d("PLS_TRACE","cekTransaksi-response prabayar cek " + checkResponse);
				Log.d("PLS_TRACE","cekTransaksi-cek status pasti" + statusCode);
			}
			else
			{
				Log.d("PLS_TRACE","cekTransaksi-response_status_pulsa transaksi tdk ada");
				showToast("TIME OUT!, cek koneksi dan riwayat mutasi");
				loadingDialog.dismiss();
				finish();
			}
		}

		@Override
		protected void onPreExecute()
		{
			// Shows a non-cancelable loading dialog and stores it in the shared loadingDialog
			// field, replacing the reference to any earlier dialog. Every exit path in
			// onPostExecute dismisses it.
			super.onPreExecute();

			LayoutInflater inflater = LayoutInflater.from(prosesPulsaData.this);
			View dialogView = inflater.inflate(R.layout.start_loading, null);

			loadingDialog = new Dialog(prosesPulsaData.this, R.style.ThemeCustomDialog2);
			loadingDialog.setContentView(dialogView);
			loadingDialog.setCancelable(false);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.show();
		}
	}

	/*------------------------------------------------------------------------------------------------------------------

        Kirim Transaksi Prabayar

    ------------------------------------------------------------------------------------------------------------------*/
	private class TransactionTask extends AsyncTask<String, String, String>
	{
		/**
		 * Sends the purchase itself. The body carries the merchant credentials from
		 * MerchantHelper, the app version key, the device IMEI, the trace code as tracekey, the
		 * product code and the phone number. The reply is either an XML transaction-status
		 * document or a JSON error object, told apart by a substring test.
		 */
		@Override
		protected String doInBackground(String... param)
		{
			// Starts empty, so a failed request reaches onPostExecute as an empty response, which
			// is treated as pending.
			transactionResponse = "";
			String idm = MerchantHelper.getMerchantData(prosesPulsaData.this, "idm");
			String pin = MerchantHelper.getMerchantData(prosesPulsaData.this, "pn");
			MerchantHelper.getMerchantData(prosesPulsaData.this, "tn");
			try
			{
				String urlString = transactionUrl;

				String myData = "";

				myData += "<transaction>";

				myData += "<transactioncode>" + transactionCode + "</transactioncode>";

				myData += "<custno>" + MerchantHelper.getMerchantData(prosesPulsaData.this, "idm") + "</custno>";

				myData += "<custnohp>" + MerchantHelper.getMerchantData(prosesPulsaData.this, "nh") + "</custnohp>";

				myData += "<custimei>" + MerchantHelper.getMerchantData(prosesPulsaData.this, "imei") + "</custimei>";

				myData += "<guid>" + MerchantHelper.getUniqueId(prosesPulsaData.this, "-") + "</guid>";

				myData += "<custpin>" + MerchantHelper.getMerchantData(prosesPulsaData.this, "pn") + "</custpin>";

				myData += "<versionkey>" + versionKey + "</versionkey>";

				// The IMEI is read at send time from the MerchantHelper instance made in onCreate,
				// separately from the stored custimei value.
				String new_imei = helper.getImei();

				myData += "<imei>" + new_imei + "</imei>";

				myData += "<tracekey>" + traceCode + "</tracekey>";


				myData += "<productcode>" + productCode + "</productcode>";

				myData += "<accnumber>" + phoneNumber + "</accnumber>";

				myData += "<userid>" + idm + "</userid>";
				myData += "<userpin>" + pin + "</userpin>";


				myData += "<signature>" + signature + "</signature>";

				myData += "<referencecode>" + referenceKey + "</referencecode>";


				myData += "</transaction>";
				StringBuilder resultBuilder = new StringBuilder();
				HttpURLConnection activeConn = null;
				try
				{

					URL url = new URL(urlString);
					int timeoutSeconds = Integer.parseInt("180");

					if (urlString.contains("https"))
					{
						HttpsURLConnection conn;
						conn = (HttpsURLConnection) url.openConnection();
						activeConn = conn;
						conn.setReadTimeout(timeoutSeconds * 1000);
						conn.setConnectTimeout(10000);
						conn.setRequestMethod("POST");
						conn.setRequestProperty("Content-Type", "application/xml");
						conn.setRequestProperty("charset", "utf-8");
						conn.setRequestProperty("Content-Length", String.valueOf(myData.length()));
						conn.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesPulsaData.this, "tn"));
						conn.setUseCaches(false);
						conn.setDoInput(true);
						conn.setDoOutput(true);

						BufferedOutputStream wr = new BufferedOutputStream(conn.getOutputStream());
						PrintWriter out = new PrintWriter(wr);
						out.write(myData);
						out.flush();
						out.close();


						BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

						String line = null;
						while ((line = responseStreamReader.readLine()) != null)
						{
							resultBuilder.append(line);
						}
						responseStreamReader.close();
					}
					else
					{
						HttpURLConnection conn;
						conn = (HttpURLConnection) url.openConnection();
						activeConn = conn;
						conn.setReadTimeout(timeoutSeconds * 1000);
						conn.setConnectTimeout(10000);
						conn.setRequestMethod("POST");
						conn.setRequestProperty("Content-Type", "application/xml");
						conn.setRequestProperty("charset", "utf-8");
						conn.setRequestProperty("Content-Length", String.valueOf(myData.length()));
						conn.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesPulsaData.this, "tn"));
						conn.setUseCaches(false);
						conn.setDoInput(true);
						conn.setDoOutput(true);

						BufferedOutputStream wr = new BufferedOutputStream(conn.getOutputStream());
						PrintWriter out = new PrintWriter(wr);
						out.write(myData);
						out.flush();
						out.close();


						BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

						String line = null;
						while ((line = responseStreamReader.readLine()) != null)
						{
							resultBuilder.append(line);
						}
						responseStreamReader.close();
					}
					transactionResponse = resultBuilder.toString();

				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				finally
				{
					if (activeConn != null)
					{
						activeConn.disconnect();
					}
				}
				// A JSON error body is not parsed as XML; it is left in transactionResponse for
				// onPostExecute to show.
				if (!transactionResponse.contains("{\"status\":\"ERR\""))
				{
					try
					{

						DocumentBuilder dbBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

						InputSource src = new InputSource();
						src.setCharacterStream(new StringReader(transactionResponse));

						Document doc = dbBuilder.parse(src);

						// Fields read here feed the rest of the flow: transactionstatus goes into
						// responseCodeStatus, harga into the price check, balance into
						// updateBalance and tracecode into the later status check.
						NodeList nodeList1 = doc.getElementsByTagName("transaction-status");


						for (int i = 0; i < nodeList1.getLength(); i++)
						{
							Element fstElmnt = (Element) nodeList1.item(i);
							NodeList nameList = fstElmnt.getElementsByTagName("tracecode");
							if (nameList.getLength() > 0)
							{
								Element nameElement = (Element) nameList.item(0);
								responseTraceCode = getElementText(nameElement);
								Log.d("PLS_TRACE_tracecode","1 " + responseTraceCode);
							}

							NodeList codeList = fstElmnt.getElementsByTagName("transactionstatus");
							if (codeList.getLength() > 0)
							{
								Element codeElement = (Element) codeList.item(0);
								responseCodeStatus = getElementText(codeElement);
								Log.d("PLS_TRACE_codestatus","2 " + responseCodeStatus);
							}
							NodeList timeaList = fstElmnt.getElementsByTagName("transactiontime");
							if (timeaList.getLength() > 0)
							{
								Element transactiontimeea = (Element) timeaList.item(0);
								responseTransactionTime = getElementText(transactiontimeea);
								Log.d("PLS_TRACE_time","3 " + responseTransactionTime);
							}
							NodeList snList = fstElmnt.getElementsByTagName("serialnumber");
							if (snList.getLength() > 0)
							{
								Element snElement = (Element) snList.item(0);
								responseSerialNumber = getElementText(snElement);
								Log.d("PLS_TRACE_sn","4 " + responseSerialNumber);
							}
							NodeList priceList = fstElmnt.getElementsByTagName("harga");
							if (priceList.getLength() > 0)
							{
								Element priceElement = (Element) priceList.item(0);
								responsePrice = getElementText(priceElement);
								Log.d("PLS_TRACE_harga","5 " + responsePrice);
							}
							NodeList balanceList = fstElmnt.getElementsByTagName("balance");
							if (balanceList.getLength() > 0)
							{
								Element timeElement = (Element) balanceList.item(0);
								balance = getElementText(timeElement);
								Log.d("PLS_TRACE_balance","6 " + balance);
							}

							NodeList pCodeList = fstElmnt.getElementsByTagName("productcode");
							if (pCodeList.getLength() > 0)
							{
								Element pCodeElement = (Element) pCodeList.item(0);
								responseProductCode = getElementText(pCodeElement);
								Log.d("PLS_TRACE_pcode","7 " + responseProductCode);
							}
							NodeList accList = fstElmnt.getElementsByTagName("accnumber");
							if (accList.getLength() > 0)
							{
								Element accElement = (Element) accList.item(0);
								responseAccNumber = getElementText(accElement);
								Log.d("PLS_TRACE_accnumber","8 " + responseAccNumber);
							}
							NodeList refList = fstElmnt.getElementsByTagName("referencecode");
							if (refList.getLength() > 0)
							{
								Element refElement = (Element) refList.item(0);
								transactionReferenceCode = getElementText(refElement);
								Log.d("PLS_TRACE_refcode","9 " + transactionReferenceCode);
							}

							NodeList infoList = fstElmnt.getElementsByTagName("infolpi");
							if (infoList.getLength() > 0)
							{
								Element infoElement = (Element) infoList.item(0);
								infoLpi = getElementText(infoElement);
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					Log.d("PLS_TRACE","RES Prabayar JSON nih " + transactionResponse);
				}

			}
			catch (Exception e)
			{
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// Chooses the next step from the purchase reply. JSON errors are shown through
			// MerchantHelper with "finish". An empty reply, or one without transactionstatus, is
			// saved as 002 with printStatus "02", which gives a PENDING row, a result message and
			// a server balance refresh. The listed codes are handled here, and all others go to
			// handleResponseStatus.
			Log.d("PLS_TRACE","Done onPostExecute Prabayar");

			if (transactionResponse.contains("{\"status\":\"ERR\""))
			{
				loadingDialog.dismiss();
				// A "[" in the body selects the array form of the JSON error message.
				if (transactionResponse.contains("["))
				{
					helper.showJsonErrorArray("finish", transactionResponse);
				}
				else
				{
					helper.showJsonMessage("finish", transactionResponse);
				}
			}
			else
			{
				if (transactionResponse.equals("") || transactionResponse == null || responseCodeStatus == null)
				{
					Log.d("PLS_TRACE","response_pulsa == null");
					// The local time stands in for the absent server time.
					responseTransactionTime = currentTime;
					statusCode = "002";
					printStatus = "02";
					saveTransaction("SUKSES");
					loadingDialog.dismiss();
				}
				else
				{
					Log.d("PLS_TRACE","response_pulsa != null");
					// Session codes 1000 to 1004 show the session dialog and then fall through to
					// the shared save below, which records the row as GAGAL.
					if (responseCodeStatus.equals("1000") || responseCodeStatus.equals("1001") || responseCodeStatus.equals("1002") || responseCodeStatus.equals("1003") || responseCodeStatus.equals("1004"))
					{
						MerchantHelper helper = new MerchantHelper(prosesPulsaData.this);
						helper.showSessionDialog(infoLpi);
						loadingDialog.dismiss();
						statusCode = responseCodeStatus;
					}
					else
					{
						// 890 saves the row as failed, then asks the user to update the app. Both
						// buttons close the Activity, and the early return skips the shared save
						// below.
						if (responseCodeStatus.equals("890"))
						{
							showToast("Update Aplikasi!");
							loadingDialog.dismiss();
							statusCode = "890";
							printStatus = "02";
							saveTransaction("GAGAL");

							final AlertDialog alertDialog = new AlertDialog.Builder(prosesPulsaData.this).create();

							alertDialog.setTitle("Update Aplikasi!");
							alertDialog.setMessage("Transaksi anda gagal. Silahkan update aplikasi sebelum melakukan transaksi");
							alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
                                    dialog.dismiss();
                                    String packageName = getPackageName();
                                    Log.d("PCN", packageName);

                                    try
                                    {
                                        // The store app is tried first; if no activity handles
                                        // that intent, the web store page opens instead.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                                    }
                                    catch (ActivityNotFoundException anfe)
                                    {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                                    }

                                    finish();

								}
							});
							alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
									showToast("Transaksi anda gagal silahkan update aplikasi secara manual pada menu Saya");
									finish();
								}
							});
							alertDialog.show();
							return;
						}
						else if (responseCodeStatus.equals("891"))
						{
							// 891 and 897 also set is_enabled to 'FALSE' for this product in
							// tabel_master_product. The row is then saved as failed through the
							// shared save below.
							showToast("Gagal, Product Kosong");

							/*
							*Update is_enable jika status pulsa adalah 891
							* */
							database.execSQL("UPDATE tabel_master_product SET is_enabled = 'FALSE' WHERE kode_product =?", new Object[]{productCode});
							loadingDialog.dismiss();
							statusCode = "891";
						}
						else if (responseCodeStatus.equals("897"))
						{
							showToast("Gagal, Product Kosong");

							/*
							 *Update is_enable jika status pulsa adalah 897
							 * */
							database.execSQL("UPDATE tabel_master_product SET is_enabled = 'FALSE' WHERE kode_product =?", new Object[]{productCode});
							loadingDialog.dismiss();
							statusCode = "897";
						}
						else if (responseCodeStatus.equals("896"))
						{
							// 896 is stored as 002, so saveTransaction records it as PENDING
							// rather than failed.
							showToast("Gagal");
							loadingDialog.dismiss();
							statusCode = "002";
						}
						else if (responseCodeStatus.equals("900"))
						{
							// 900 saves the row as failed and shows a non-cancelable dialog whose
							// only button goes to the login screen.
							loadingDialog.dismiss();
							statusCode = "900";
							printStatus = "02";
							saveTransaction("GAGAL");

							final AlertDialog alertDialog = new AlertDialog.Builder(prosesPulsaData.this).create();

							alertDialog.setTitle("Device Berbeda!");
							alertDialog.setMessage("Anda telah mengganti device untuk akun ini, silahkan login di device yg terdaftar.");
							alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Log out", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
									Intent logout = new Intent(prosesPulsaData.this, LoginActivity.class);
									startActivity(logout);
									finish();
								}
							});
							alertDialog.setCancelable(false);
							alertDialog.show();
							return;
						}
						else
						{
							// Every other code, including 000 to 003, 203 and 892, continues in
							// handleResponseStatus, which owns the loading dialog from here.
							handleResponseStatus();
							return;
						}


					}
					// Shared tail for 1000 to 1004, 891, 897 and 896. printStatus "02" keeps code
					// 002 on the refresh path, and the row is settled with the code set above.
					printStatus = "02";
					saveTransaction("GAGAL");
				}
			}

		}

		@Override
		protected void onPreExecute()
		{
			// The purchase loading dialog uses its own layout and image. It stays up through the
			// delayed status check whenever handleResponseStatus schedules one.
			super.onPreExecute();

			LayoutInflater inflater = LayoutInflater.from(prosesPulsaData.this);
			View dialogView = inflater.inflate(R.layout.pls_loading, null);

			loadingDialog = new Dialog(prosesPulsaData.this, R.style.ThemeCustomDialog2);
			loadingDialog.setContentView(dialogView);

			ImageView imageView = (ImageView) dialogView.findViewById(R.id.siapboss);
			imageView.setImageResource(R.drawable.siapboss_lp);


			loadingDialog.setCancelable(false);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.show();
		}
	}

	/*------------------------------------------------------------------------------------------------------------------

        Cek status transaksi berdasarkan trace code dari server

    ------------------------------------------------------------------------------------------------------------------*/
	private class StatusCheckTask extends AsyncTask<String, String, String>
	{
		/**
		 * Scheduled by handleResponseStatus, after a delay, to fetch the settled status of the
		 * purchase. It sends pasti-cek-status with the tracecode from the purchase reply, which is
		 * null if that reply had none. It parses the same fields as CheckTransactionTask into the
		 * shared state.
		 */
		@Override
		protected String doInBackground(String... param)
		{
			Log.d("PLS_TRACE","status 2 " + statusCode + "-" + responseCodeStatus);

			checkResponse = "";
			String idm = MerchantHelper.getMerchantData(prosesPulsaData.this, "idm");
			String pin = MerchantHelper.getMerchantData(prosesPulsaData.this, "pn");
			MerchantHelper.getMerchantData(prosesPulsaData.this, "tn");
			Log.d("PLS_TRACE", "Status 2 " + responseTraceCode + "-" +
					idm);
			try
			{
				String urlString = checkUrl;

				String myData = "";
				myData += "<transaction>";

				myData += "<transactioncode>pasti-cek-status</transactioncode>";

				myData += "<custno>" + MerchantHelper.getMerchantData(prosesPulsaData.this, "idm") + "</custno>";

				myData += "<custnohp>" + MerchantHelper.getMerchantData(prosesPulsaData.this, "nh") + "</custnohp>";

				myData += "<custimei>" + MerchantHelper.getMerchantData(prosesPulsaData.this, "imei") + "</custimei>";

				myData += "<guid>" + MerchantHelper.getUniqueId(prosesPulsaData.this, "-") + "</guid>";

				myData += "<custpin>" + MerchantHelper.getMerchantData(prosesPulsaData.this, "pn") + "</custpin>";


				myData += "<tracecode>" + responseTraceCode + "</tracecode>";

				myData += "<userid>" + idm + "</userid>";

				myData += "<userpin>" + pin + "</userpin>";

				myData += "<signature>" + signature + "</signature>";

				myData += "<referencecode>" + referenceKey + "</referencecode>";

				myData += "<producttype>Pulsa</producttype>";

				myData += "</transaction>";
				StringBuilder resultBuilder = new StringBuilder();
				HttpURLConnection activeConn = null;
				try
				{
					URL url = new URL(urlString);

					int timeoutSeconds = Integer.parseInt("180");
					if (urlString.contains("https"))
					{
						HttpsURLConnection conn;
						conn = (HttpsURLConnection) url.openConnection();
						activeConn = conn;
						conn.setReadTimeout(timeoutSeconds * 1000);
						conn.setConnectTimeout(10000);
						conn.setRequestMethod("POST");
						conn.setRequestProperty("Content-Type", "application/xml");
						conn.setRequestProperty("charset", "utf-8");
						conn.setRequestProperty("Content-Length", String.valueOf(myData.length()));
						conn.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesPulsaData.this, "tn"));
						conn.setUseCaches(false);
						conn.setDoInput(true);
						conn.setDoOutput(true);

						BufferedOutputStream wr = new BufferedOutputStream(conn.getOutputStream());
						PrintWriter out = new PrintWriter(wr);
						out.write(myData);
						out.flush();
						out.close();


						BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

						String line = null;
						while ((line = responseStreamReader.readLine()) != null)
						{
							resultBuilder.append(line);
						}
						responseStreamReader.close();
					}
					else
					{
						HttpURLConnection conn;
						conn = (HttpURLConnection) url.openConnection();
						activeConn = conn;
						conn.setReadTimeout(timeoutSeconds * 1000);
						conn.setConnectTimeout(10000);
						conn.setRequestMethod("POST");
						conn.setRequestProperty("Content-Type", "application/xml");
						conn.setRequestProperty("charset", "utf-8");
						conn.setRequestProperty("Content-Length", String.valueOf(myData.length()));
						conn.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesPulsaData.this, "tn"));
						conn.setUseCaches(false);
						conn.setDoInput(true);
						conn.setDoOutput(true);

						BufferedOutputStream wr = new BufferedOutputStream(conn.getOutputStream());
						PrintWriter out = new PrintWriter(wr);
						out.write(myData);
						out.flush();
						out.close();


						BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

						String line = null;
						while ((line = responseStreamReader.readLine()) != null)
						{
							resultBuilder.append(line);
						}
						responseStreamReader.close();
					}
					checkResponse = resultBuilder.toString();


				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				finally
				{
					if (activeConn != null)
					{
						activeConn.disconnect();
					}
				}
				try
				{

					DocumentBuilder dbBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

					InputSource src = new InputSource();
					src.setCharacterStream(new StringReader(checkResponse));

					Document doc = dbBuilder.parse(src);

					NodeList nodeList1 = doc.getElementsByTagName("transaction-status");


					for (int i = 0; i < nodeList1.getLength(); i++)
					{
						Element fstElmnt = (Element) nodeList1.item(i);


						NodeList nameList = fstElmnt.getElementsByTagName("tracecode");
						if (nameList.getLength() > 0)
						{
							Element nameElement = (Element) nameList.item(0);
							checkTraceCode = getElementText(nameElement);
							Log.d("PLS_TRACE","S21 " + checkTraceCode);
						}


						NodeList traceList = fstElmnt.getElementsByTagName("checkedtracecode");
						if (traceList.getLength() > 0)
						{
							Element traceElement = (Element) traceList.item(0);
							checkedTraceCode = getElementText(traceElement);
							Log.d("PLS_TRACE","S22 " + checkedTraceCode);
						}

						NodeList thpList = fstElmnt.getElementsByTagName("transactiontime");
						if (thpList.getLength() > 0)
						{
							Element thpElement = (Element) thpList.item(0);
							checkTransactionTime = getElementText(thpElement);
							Log.d("PLS_TRACE","S23 " + checkTransactionTime);
						}

						NodeList transList = fstElmnt.getElementsByTagName("transactionstatus");
						if (transList.getLength() > 0)
						{
							Element transElement = (Element) transList.item(0);
							checkTransactionStatus = getElementText(transElement);
							Log.d("PLS_TRACE","S24 " + checkTransactionStatus);
						}

						NodeList codeList = fstElmnt.getElementsByTagName("statuscode");
						if (codeList.getLength() > 0)
						{
							Element codeElement = (Element) codeList.item(0);
							// The server's statuscode replaces the one from the purchase reply. If
							// the tag is not there, statusCode keeps its earlier value and
							// saveTransaction uses that.
							statusCode = getElementText(codeElement);
							Log.d("PLS_TRACE","S25 " + statusCode);
						}

						NodeList snList = fstElmnt.getElementsByTagName("serialnumber");
						if (snList.getLength() > 0)
						{
							Element serialnumber = (Element) snList.item(0);
							serialNumber = getElementText(serialnumber);
							Log.d("PLS_TRACE","S26 " + serialNumber);
						}
						NodeList userIdList = fstElmnt.getElementsByTagName("userid");
						if (userIdList.getLength() > 0)
						{
							Element userIdElement = (Element) userIdList.item(0);
							userId = getElementText(userIdElement);
							Log.d("PLS_TRACE","S27 " + userId);
						}

						NodeList refcodeList = fstElmnt.getElementsByTagName("referencecode");
						if (refcodeList.getLength() > 0)
						{
							Element refcodeElement = (Element) refcodeList.item(0);
							checkReferenceCode = getElementText(refcodeElement);
							Log.d("PLS_TRACE","S28 " + checkReferenceCode);
						}
						NodeList infoList = fstElmnt.getElementsByTagName("infolpi");
						if (infoList.getLength() > 0)
						{
							Element infoElement = (Element) infoList.item(0);
							infoLpi = getElementText(infoElement);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
			catch (Exception e)
			{
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			Log.d("PLS_TRACE","S2 TANPA Print");
			// Any non-empty reply is saved through saveTransaction with the current statusCode,
			// and then the loading dialog still open from TransactionTask is dismissed. An empty
			// reply offers a manual retry: Ya starts CheckTransactionTask with its own loading
			// dialog, and Tidak closes the Activity with the row still PENDING.
			if (!checkResponse.equals("") && checkResponse != null)
			{

				Log.d("PLS_TRACE", "Status 2 response_status_pulsa ada");
				Log.d("PLS_TRACE", "Status 2 response prabayar cek " + checkResponse);
				Log.d("PLS_TRACE", "Status 2 cek status pasti" + statusCode);
				Log.d("PLS_TRACE", "Status 2 CEK END " + statusCode);
				Log.d("PLS_TRACE", "Status 2 " + String.valueOf(pendingCount));
				saveTransaction("TIMEOUT");
				loadingDialog.dismiss();
			}
			else
			{
				loadingDialog.dismiss();
				Log.d("PLS_TRACE", "Status 2 response_status_pulsa tdk ada");
				final AlertDialog alertDialog = new AlertDialog.Builder(prosesPulsaData.this).create();

				alertDialog.setTitle("Koneksi Terputus");
				alertDialog.setMessage("Koneksi bermasalah, Apakah anda ingin cek transaksi?");
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						new CheckTransactionTask().execute();

						dialog.dismiss();

					}
				});
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						showToast("Silahkan cek transaksi anda di riwayat transaksi dan mutasi");
						finish();
					}
				});
				alertDialog.show();
			}
		}

		@Override
		protected void onPreExecute()
		{
			// No dialog of its own; on the paths that schedule this task, the purchase loading
			// dialog is still showing while it runs.
			super.onPreExecute();
		}
	}
}
