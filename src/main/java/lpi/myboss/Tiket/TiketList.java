/*
 * Shows a list of transfer options read from the local SQLite table tabel_transfer, under a
 * profile header of photo, name, phone and balance, with a navigation drawer that leads to other
 * screens. onCreate sets up the toolbar and drawer, opens the shared readable database, binds the
 * views, then calls loadListFromDB and load_profile; both queries go through the `database` field,
 * so it must be set first. Tapping a list row reads that row's displayed kode and starts one of
 * three transfer screens. Drawer selections first read the "home_internal" JSON file; the top-up
 * and transfer entries then check the CUSTOMER status_upgrade value in it before opening their
 * screen.
 */
package lpi.myboss.Tiket;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;

import binder.CursorImageBinder2;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.AgentList.AgentMaps;
import lpi.myboss.Dompet.TopUpVa.TopupVirtualAccount;
import lpi.myboss.Login.LoginActivity;
import lpi.myboss.MainActivity;
import lpi.myboss.Notif.Notifications;
import lpi.myboss.PriceList.PriceList;
import lpi.myboss.R;
import lpi.myboss.Reward.RewardPointMutasi;
import lpi.myboss.Riwayat.Solrilin.DaftarOrder;
import lpi.myboss.Riwayat.RiwayatCheckStatus;
import lpi.myboss.Riwayat.RiwayatTPMutasi;
import lpi.myboss.Riwayat.RiwayatTPMutasiRekap;
import lpi.myboss.Riwayat.RiwayatTPTransaksi;
import lpi.myboss.Setting.DokumenKesepahaman.DokumenKesepahaman;
import lpi.myboss.Setting.DokumenUpdate;
import lpi.myboss.Setting.Setting;
import lpi.myboss.Setting.UserAccount.UserAccount;
import lpi.myboss.Setting.UserAccount.UserAccountUpdate;
import lpi.myboss.Support.Support;
import lpi.myboss.Transfer.CashToCash.TransferActivity;
import lpi.myboss.Transfer.CashToTransfer.CashToTransferActivity;
import lpi.myboss.Transfer.MerchantToMerchant.TransferDirectActivity;
import lpi.myboss.Transfer.TransferMenu;

import org.json.JSONObject;

import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;

import maintenance.MaintenanceChecker;

import app.solrilin.api.CircleTransform;

public class TiketList extends AppCompatActivity implements
		NavigationView.OnNavigationItemSelectedListener {
	/**
	 * Assigned in onCreate and used by the drawer item handler and the options menu, so neither
	 * may run before onCreate.
	 */
	DrawerLayout drawerLayout;
	/**
	 * Parallel to menuIcons: index i of this array pairs with index i of the icon array, and both
	 * hold five entries.
	 */
	String[] menuTitles = new String[] { "Saya",
			"Favorit",
			"Riwayat", "Pengaturan", "Hubungi Kami" };
	int[] menuIcons = new int[] { R.mipmap.ic_saya,
			R.mipmap.ic_favorite, R.mipmap.ic_riwayat,
			R.mipmap.ic_pengaturan, R.mipmap.ic_hubungi };
	ListView listView;
	/**
	 * databaseCursor backs the list adapter, so it stays open while the list shows it; cursorFoto
	 * and cursorSaldo are closed in load_profile's finally blocks.
	 */
	Cursor databaseCursor, cursorFoto, cursorSaldo;
	/**
	 * Set from databaseHelper.getReadableDatabase() in onCreate before any query runs.
	 */
	SQLiteDatabase database;
	MerchantHelper sessionStore;
	DatabaseHelper databaseHelper;
	private DataSyncHelper sync;
	TextView tittle;
	private Button btnBeli;
	TextView nameView, phoneView, balanceView;
	private ImageView ivCashBack;
	private EditText amountView;
	ImageView imageView_ppc;
	TextView hrg_d, textView9;
	/**
	 * saldo stays null when tabel_setting has no 'saldo' row, and load_profile then stops before
	 * formatting the balance.
	 */
	String saldo, name, phone,
			pin, nama_toko, alamat_toko;
	GridView gridView;
	Button buyButton;

	/**
	 * Makes a transparent ARGB_8888 bitmap the size of the source, fills an oval inscribed in its
	 * bounds, then draws the source with SRC_IN so only pixels inside the oval keep their color. A
	 * square source gives a circle; a 200x100 source gives a 200x100 ellipse. The source is
	 * recycled, so callers must pass a bitmap they no longer need.
	 */
	private Bitmap makeCircle( Bitmap source) {

		Bitmap circle = Bitmap.createBitmap(source.getWidth(),
				source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(circle);

		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
		RectF rectf = new RectF(rect);

		paint.setAntiAlias(true);
		// Clears to fully transparent, so the corners outside the oval stay transparent in the
		// result.
		canvas.drawARGB(0, 0, 0, 0);
		// With SRC_IN only this oval's alpha matters; its color is replaced by the source pixels,
		// so any opaque color gives the same mask.
		paint.setColor(Color.RED);
		canvas.drawOval(rectf, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, rect, rect, paint);

		// Frees the source pixels; every caller here passes a freshly decoded bitmap that it does
		// not touch again.
		source.recycle();

		return circle;
	}
	TextView amountText;

	/**
	 * Fills the list with every row of tabel_transfer, mapping the kode, nama, info and icon
	 * columns onto the four views of tagihan_item. With zero rows the adapter is not attached and
	 * the data_kosong text is shown instead. Any exception is only printed, which leaves the list
	 * empty.
	 */
	private void loadListFromDB() {

		try {
			// Get rows using rawQuery
			databaseCursor = database.rawQuery(
					"SELECT rowid as _id, kode, nama, " +
							"info, icon FROM tabel_transfer ORDER BY kode ASC",
					null
			);

			SimpleCursorAdapter cursorAdapter = new SimpleCursorAdapter(
					this,
					R.layout.tagihan_item,
					databaseCursor,
					new String[] { "kode","nama", "info","icon" },
					new int[] {R.id.tv_kode, R.id.tv_tagihan ,R.id.tv_info, R.id.imV }
			);
			// The binder is installed before the adapter is attached, so it applies to every row
			// the list draws.
			cursorAdapter.setViewBinder(new CursorImageBinder2(this));
			// The count is the number of cursor rows, which decides between the empty message and
			// the list.
			int count = cursorAdapter.getCount();
			if (count == 0) {
				tittle.setVisibility(View.VISIBLE);
				tittle.setText("Tidak ada data transaksi");

			} else {
				listView.setAdapter(cursorAdapter);

				tittle.setVisibility(View.INVISIBLE);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the "msst" session value through MerchantHelper, then opens LoginActivity and
	 * finishes this screen. "logout" shows nothing extra and "session" shows a toast; any other
	 * value still goes to login without a toast.
	 */
	private void SessionTimeout(String param) {
		Log.d("TPLOGS", "MainActivity.resetSession sLogs " + MerchantHelper.resetSessionData(TiketList.this, "msst", "null"));
		if (param.equals("logout")) {
		} else if (param.equals("session")) {
			Toast.makeText(TiketList.this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT)
					.show();
		}
		startActivity(new Intent(TiketList.this, LoginActivity.class));
		finish();
	}

	/**
	 * Loads the profile header in three steps: photo, then balance, then the name and phone texts.
	 * Each of the two queries has its own try, so a failure in the photo step does not stop the
	 * balance step.
	 */
	private void load_profile() {

		Log.d("SID", "RUN");
		try {

			cursorFoto = database.rawQuery(
					"SELECT * FROM tabel_setting WHERE kode ='foto_profil'",
					null);
			// When there are no rows, moveToFirst returns false and the getCount check below takes
			// the default-image branch.
			cursorFoto.moveToFirst();
			if (cursorFoto.getCount() > 0) {
				// SELECT * is read by position, so index 7 is the image blob only while
				// tabel_setting keeps its current column order.
				if (!cursorFoto.isNull(7)) {
					Log.d("SID", "c_foto is not Null");
					byte[] image = cursorFoto.getBlob(7);
					Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);

					// The stored photo is shown first. The Picasso call below may replace it later
					// from a remote URL.
					imageView_ppc.setImageBitmap(makeCircle(bitmap));
					try {
						String fotoProfil =  MerchantHelper.getMerchantData(TiketList.this, "fp");

						Log.d("USERACCOUNT","FOTO "+ fotoProfil);
						// The remote photo is loaded only when the "fp" value contains
						// "sampleshop" or "bersama". Picasso loads it asynchronously, shows
						// image_ppc meanwhile, and then replaces the local bitmap.
						if (fotoProfil.contains("sampleshop") || fotoProfil.contains("bersama")){
							Picasso.get().load( MerchantHelper.replaceBaseUrl(TiketList.this,fotoProfil))
									.transform(new CircleTransform())
									.placeholder(R.drawable.image_ppc)
									.into(imageView_ppc);
						}else{
							Log.d("USERACCOUNT","FOTO NOT LOAD "+ fotoProfil);
						}
					}catch (Exception e){
						Log.d("USERACCOUNT","FOTO MainActivity ERR");
					}

				}else{
					Log.d("SID", "c_foto isNull");
					// When no photo blob is stored, the bundled image_pp drawable is used, cut to
					// the same oval shape.
					Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
							R.drawable.image_pp);
					imageView_ppc.setImageBitmap(makeCircle(bitmap));
				}
			} else {
				Log.d("SID", "c_foto<0");
				Bitmap bitmap = BitmapFactory.decodeResource(this
						.getResources(), R.drawable.image_pp);
				imageView_ppc.setImageBitmap(makeCircle(bitmap));
			}
		} catch (Exception e) {
			Log.d("SID", e.getMessage());
			Log.e("Error", e.getMessage());
			e.printStackTrace();
		} finally {
			// Runs even after an exception, so the photo cursor never outlives this method.
			if (cursorFoto != null) cursorFoto.close();
		}

		try {
			cursorSaldo = database.rawQuery(
					"SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
			cursorSaldo.moveToFirst();
			if (cursorSaldo.getCount() > 0) {
				Log.d("SID", "saldo>0");
				// The balance text is read from column 1 of the 'saldo' row.
				saldo = cursorSaldo.getString(1);

			}
		} catch (Exception e) {
			Log.e("Error", e.getMessage());
			e.printStackTrace();
		} finally {
			if (cursorSaldo != null) cursorSaldo.close();
		}

		// These values come from MerchantHelper rather than tabel_setting; only name and phone are
		// displayed here.
		name =  MerchantHelper.getDatabaseString(TiketList.this, "nama");
		phone =  MerchantHelper.getDatabaseString(TiketList.this, "hp");
		pin =  MerchantHelper.getDatabaseString(TiketList.this, "pin");
		nama_toko = MerchantHelper.getDatabaseString(TiketList.this, "nama_toko");

		alamat_toko =  MerchantHelper.getDatabaseString(TiketList.this, "alamat_toko");
		nameView.setText(name);
		phoneView.setText(phone);
		// With no balance row the method returns before touching balanceView, leaving its layout
		// text.
		if (saldo == null) return;
		// A non-numeric balance throws NumberFormatException here. It is not caught in this
		// method, so it reaches onCreate.
		double saldo_int = Double.parseDouble(saldo);
		// The US number instance groups thousands with commas and uses '.' for decimals. For
		// example, "1500000" becomes "Rp. 1,500,000" and "1234.5" becomes "Rp. 1,234.5".
		DecimalFormat formatRp = (DecimalFormat) NumberFormat
				.getNumberInstance(Locale.US);
		String formatted = "Rp. " + formatRp.format(saldo_int);
		balanceView.setText(formatted);
	}

	/**
	 * Acts only when the clicked view is btn_home: it opens MainActivity and finishes this screen.
	 * Clicks from any other view do nothing.
	 */
	public void Home(View view) {
		int get_id = view.getId();

		switch (get_id){
			case R.id.btn_home:

				Intent iMain = new Intent(TiketList.this, MainActivity.class);
				startActivity(iMain);
				finish();

				break;
		}

	}

	@Override
	public boolean onNavigationItemSelected( MenuItem menuItem) {
		// Records whether the top-up or transfer branch left a dialog open, so the activity is not
		// finished underneath it.
		boolean dialogShown = false;
		int itemId = menuItem.getItemId();
		// Handle navigation view item clicks here.

		JSONObject response;
		response = new JSONObject();

		try {
			// If reading the file fails, an alert is shown, but the branches below still run with
			// the empty JSONObject created above.
			response =  JsonFileUtil.readJsonFile(TiketList.this, "home_internal");

		}catch (Exception e){
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setCancelable(false);
			alertDialog.setTitle("Data Tidak ditemukan, silahkan Refresh atau Login kembali.");
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			alertDialog.show();
		}

		// Branches that call finish() replace this screen; those that do not leave it on the back
		// stack under the new screen.
		if (itemId == R.id.nav_home) {
			Intent iHome = new Intent(TiketList.this, MainActivity.class);
			startActivity(iHome);
			drawerLayout.closeDrawer( GravityCompat.START);
			finish();

		} else if (itemId == R.id.nav_profile) {
			Intent iProfile = new Intent(this, UserAccount.class);
			startActivity(iProfile);
			drawerLayout.closeDrawer( GravityCompat.START);
			finish();

		}else if (itemId == R.id.nav_notif) {
			Intent iNotif = new Intent(this, Notifications.class);
			startActivity(iNotif);
			drawerLayout.closeDrawer( GravityCompat.START);
			finish();

		}else if (itemId == R.id.nav_doc) {
			Intent iDokumenUpdate = new Intent(TiketList.this, DokumenUpdate.class);
			startActivity(iDokumenUpdate);
			drawerLayout.closeDrawer( GravityCompat.START);

		}else if (itemId == R.id.nav_ksp) {
			Intent iPerjanjian = new Intent(TiketList.this, DokumenKesepahaman.class);
			startActivity(iPerjanjian);
			drawerLayout.closeDrawer( GravityCompat.START);

		} else if (itemId == R.id.nav_favorite) {

		} else if (itemId == R.id.nav_pengaturan) {
			Intent iSetting = new Intent(TiketList.this, Setting.class);
			startActivity(iSetting);
			drawerLayout.closeDrawer( GravityCompat.START);
			finish();

		} else if (itemId == R.id.nav_topup) {

			try{
				// Decision order: "approved" opens top-up; "proses" shows a waiting dialog;
				// "reject" shows a dialog offering the upgrade form; any other value also opens
				// top-up. Any exception while reading the value falls to the catch, which opens
				// top-up as well.
				if(JsonFileUtil.findDetailArray(TiketList.this, response, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")){
					Intent iTU = new Intent(TiketList.this, TopupVirtualAccount.class);
					iTU.putExtra("jenis_data", "manual_topup");
					startActivity(iTU);
				}else{
					if(JsonFileUtil.findDetailArray(TiketList.this, response, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")){

						AlertDialog alertDialog = new AlertDialog.Builder(this).create();
						alertDialog.setCancelable(false);
						alertDialog.setTitle("Layanan Tidak Aktif");
						try{
							// Shows the server's pesan_upgrade text when present and falls back to
							// the fixed waiting message otherwise.
							alertDialog.setMessage(JsonFileUtil.findDetailArray(TiketList.this, response, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
						}catch(Exception e){
							alertDialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
						}
						alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						alertDialog.show();
						dialogShown = true;

					}else{
						if(!JsonFileUtil.findDetailArray(TiketList.this, response, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")){
							Intent iTU = new Intent(TiketList.this, TopupVirtualAccount.class);
							iTU.putExtra("jenis_data", "manual_topup");
							startActivity(iTU);
						}else{
							AlertDialog alertDialog = new AlertDialog.Builder(this).create();
							alertDialog.setCancelable(false);
							alertDialog.setTitle("Layanan Tidak Aktif");
							try{
								alertDialog.setMessage(JsonFileUtil.findDetailArray(TiketList.this, response, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
							}catch(Exception e){
								alertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
							}
							// "Ya" opens UserAccountUpdate with the extras for an upgrade request;
							// "Tidak" only dismisses.
							alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											Intent i = new Intent(TiketList.this, UserAccountUpdate.class);
											i.putExtra("tipe", "0");
											i.putExtra("title", "Pengajuan Upgrade");
											i.putExtra("description", "-");
											i.putExtra("req_data", "0");
											startActivity(i);

										}
									});
							alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							alertDialog.show();
							dialogShown = true;

						}
					}
				}
			}catch(Exception e){
				Intent iTU = new Intent(TiketList.this, TopupVirtualAccount.class);
				iTU.putExtra("jenis_data", "manual_topup");
				startActivity(iTU);
			}

			drawerLayout.closeDrawer( GravityCompat.START);
			// The screen is finished only when no dialog is open, because finishing would take the
			// dialog down with it.
			if (!dialogShown) finish();

		} else if (itemId == R.id.nav_transfer) {
			try{
				// Follows the same rules as the top-up branch but opens TransferMenu. Here
				// "reject" is tested directly, and every other non-approved, non-proses value goes
				// to TransferMenu, which gives the same outcome.
				if(JsonFileUtil.findDetailArray(TiketList.this, response, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")){
					Intent iTransfer = new Intent(TiketList.this, TransferMenu.class);
					startActivity(iTransfer);
				}else{
					if(JsonFileUtil.findDetailArray(TiketList.this, response, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")){

						AlertDialog alertDialog = new AlertDialog.Builder(this).create();
						alertDialog.setCancelable(false);
						alertDialog.setTitle("Layanan Tidak Aktif");
						try{
							alertDialog.setMessage(JsonFileUtil.findDetailArray(TiketList.this, response, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
						}catch(Exception e){
							alertDialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
						}
						alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						alertDialog.show();
						dialogShown = true;

					}else{
						if(JsonFileUtil.findDetailArray(TiketList.this, response, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")){
							AlertDialog alertDialog = new AlertDialog.Builder(this).create();
							alertDialog.setCancelable(false);
							alertDialog.setTitle("Layanan Tidak Aktif");
							try{
								alertDialog.setMessage(JsonFileUtil.findDetailArray(TiketList.this, response, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
							}catch(Exception e){
								alertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
							}
							alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									Intent i = new Intent(TiketList.this, UserAccountUpdate.class);
									i.putExtra("tipe", "0");
									i.putExtra("title", "Pengajuan Upgrade");
									i.putExtra("description", "-");
									i.putExtra("req_data", "0");
									startActivity(i);

								}
							});
							alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							alertDialog.show();
							dialogShown = true;
						}else{
							Intent iTransfer = new Intent(TiketList.this, TransferMenu.class);
							startActivity(iTransfer);
						}
					}
				}
			}catch(Exception e){
				Intent iTransfer = new Intent(TiketList.this, TransferMenu.class);
				startActivity(iTransfer);
			}

			drawerLayout.closeDrawer( GravityCompat.START);
			if (!dialogShown) finish();

		}else if (itemId == R.id.nav_transaksi) {
			Intent iTiketL = new Intent(TiketList.this, RiwayatTPTransaksi.class);
			startActivity(iTiketL);
			drawerLayout.closeDrawer( GravityCompat.START);
			finish();

		} else if (itemId == R.id.nav_mutasi) {
			Intent iMutasi = new Intent(TiketList.this, RiwayatTPMutasi.class);
			startActivity(iMutasi);
			drawerLayout.closeDrawer( GravityCompat.START);
			finish();

		}else if (itemId == R.id.nav_mutasi_rekap) {
			Intent iMutasi = new Intent(TiketList.this, RiwayatTPMutasiRekap.class);
			startActivity(iMutasi);
			drawerLayout.closeDrawer( GravityCompat.START);

		}else if (itemId == R.id.nav_mutasi_point) {
				Intent iMutasiAgen = new Intent(TiketList.this, RewardPointMutasi.class);
				iMutasiAgen.putExtra("tipe", "POINT DISPLAY");
				iMutasiAgen.putExtra("data_point", "point_dsp");

				startActivity(iMutasiAgen);
				drawerLayout.closeDrawer( GravityCompat.START);

		} else if (itemId == R.id.nav_pricelist) {
			Intent iPricelist = new Intent(TiketList.this, PriceList.class);
			startActivity(iPricelist);
			drawerLayout.closeDrawer( GravityCompat.START);

		} else if (itemId == R.id.nav_deptrans) {

		} else if (itemId == R.id.nav_solrilin_transaksi) {
			Intent iSolrilin = new Intent(TiketList.this, PurchaseActivity.class);
			iSolrilin.putExtra("purchase_view", "purchase_transaction");
			startActivity(iSolrilin);
			// The solrilin branches close every drawer with closeDrawers(). The others act only on
			// the start edge.
			drawerLayout.closeDrawers();
		} else if (itemId == R.id.nav_solrilin_delivery) {
			Intent iDelivery = new Intent(TiketList.this, PurchaseActivity.class);
			iDelivery.putExtra("purchase_view", "purchase_delivery");
			startActivity(iDelivery);
			drawerLayout.closeDrawers();
		} else if (itemId == R.id.nav_solrilin_confirm_chat) {
			Intent iChat = new Intent(TiketList.this, PurchaseActivity.class);
			iChat.putExtra("purchase_view", "purchase_confirm");
			startActivity(iChat);
			drawerLayout.closeDrawers();
		} else if (itemId == R.id.nav_pesanan) {
			startActivity(new Intent(TiketList.this, DaftarOrder.class));
			drawerLayout.closeDrawer(GravityCompat.START);
		} else if (itemId == R.id.nav_solrilin_admin) {
			Intent iPriceListSolrilin = new Intent(TiketList.this,
					PurchaseActivity.class);
			iPriceListSolrilin.putExtra("purchase_view", "purchase_admin");
			startActivity(iPriceListSolrilin);
			drawerLayout.closeDrawers();

		} else if (itemId == R.id.nav_check) {
			Intent iCheck = new Intent(TiketList.this, RiwayatCheckStatus.class);
			startActivity(iCheck);
			drawerLayout.closeDrawer( GravityCompat.START);

		} else if (itemId == R.id.nav_agent) {
			Intent iAgent = new Intent(TiketList.this, AgentMaps.class);
			startActivity(iAgent);
			drawerLayout.closeDrawer( GravityCompat.START);
			finish();

		} else if (itemId == R.id.nav_faq) {
			Intent iFAQ = new Intent(TiketList.this, Support.class);
			startActivity(iFAQ);
			drawerLayout.closeDrawer( GravityCompat.START);

		} else if (itemId == R.id.logout) {
			// Asks for confirmation first. "Ya" calls SessionTimeout("logout"), which opens login
			// without a toast; "Tidak" leaves the user on this screen.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setMessage("Apakah anda yakin logout dari aplikasi?");
			builder.setPositiveButton("Ya",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SessionTimeout("logout");
						}
					});

			builder.setNegativeButton("Tidak",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.show();
			drawerLayout.closeDrawer( GravityCompat.START);
		}

		((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer( GravityCompat.START);
		// Returning true marks the item as handled, so the navigation view shows it as selected.
		return true;
	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if ( drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trs_main);
		MaintenanceChecker maintenanceChecker =new MaintenanceChecker(TiketList.this);
		maintenanceChecker.checkMaintenance();

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawerLayout, toolbar, R.string.navigation_drawer_open,
				R.string.navigation_drawer_close);
		// The toggle listens to the drawer to animate the toolbar icon; syncState then matches
		// that icon to the drawer's current open or closed state.
		drawerLayout.setDrawerListener(toggle);
		toggle.syncState();

		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView
				.setNavigationItemSelectedListener(this);
		ActionBar uiActionBar = getSupportActionBar();
		uiActionBar.setDisplayShowTitleEnabled(false);
		uiActionBar.setCustomView(getLayoutInflater().inflate(
				R.layout.my_action_bar,
				null));
		// Only DISPLAY_SHOW_CUSTOM is set, so the inflated my_action_bar view takes the place of
		// the title.
		uiActionBar.setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM);
		uiActionBar.setBackgroundDrawable((getResources()
				.getDrawable(R.drawable.actionbar_background)));

		sessionStore = new MerchantHelper(TiketList.this);
		databaseHelper = new DatabaseHelper(TiketList.this);
		sync = new DataSyncHelper(TiketList.this);
		// The sync helper is opened here and kept in a field for the life of the activity.
		sync.open();

		database = databaseHelper.getReadableDatabase();
		// Get Reference to Variables
		nameView = (TextView) findViewById(R.id.textView2);
		phoneView = (TextView) findViewById(R.id.textView3);
		balanceView = (TextView) findViewById(R.id.textView4);
		imageView_ppc = (ImageView) findViewById(R.id.imageView_round);
		amountView = (EditText) findViewById(R.id.editText3);
		ivCashBack = (ImageView) findViewById(R.id.imageView6);
		btnBeli = (Button)findViewById(R.id.imageView5);
		gridView = (GridView) findViewById(R.id.gridDenom);
		textView9 = (TextView) findViewById(R.id.textView9);
		hrg_d = (TextView) findViewById(R.id.hrg_d);
		buyButton = (Button) findViewById(R.id.btnBeli);
		amountText = (TextView) findViewById(R.id.textView11);
		tittle = (TextView) findViewById(R.id.data_kosong);
		// list view
		listView = (ListView) findViewById(android.R.id.list);
		loadListFromDB();

		listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView<?> parent,  View view,
									 int position, long id) {
				// The choice comes from the row's displayed kode text, not from its position.
				// Codes 1, 2 and 3 open the three transfer screens; other numbers do nothing, and
				// non-numeric text throws NumberFormatException.
				TextView code = view.findViewById(R.id.tv_kode);
				int convertCode  = Integer.parseInt(code.getText().toString());
				Intent intent;
				switch (convertCode){
					case 1:
						intent = new Intent(TiketList.this, TransferActivity.class);
						startActivity(intent);
						break;
					case 2:
						intent = new Intent(TiketList.this, TransferDirectActivity.class);
						startActivity(intent);
						break;
					case 3:
						intent = new Intent(TiketList.this, CashToTransferActivity.class);
						startActivity(intent);
						break;
					default:
						break;

				}

			}
		});

		// Called last, after all header views have been found.
		load_profile();
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu) {
		// Returns true without inflating a menu, so the options menu has no items of its own.
		return true;
	}
	@Override
	public boolean onOptionsItemSelected( MenuItem item) {
		int itemId = item.getItemId();

		// action_settings opens the start drawer; other items go to the default handling.
		if (itemId == R.id.action_settings) {
			drawerLayout.openDrawer(GravityCompat.START);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Only the superclass runs here, so the list and profile are not reloaded when the user
	 * returns to this screen.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

	}

	/**
	 * Only calls through to the superclass; the header values stay as they were set in onCreate.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
}
