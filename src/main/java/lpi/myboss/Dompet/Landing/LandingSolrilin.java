/*
 * Shows a customer's wholesaler credit screen: a summary with the credit limit, the amount drawn,
 * the remaining limit and the weekly due day, and below it a list of due or outstanding
 * transactions, framed by a navigation drawer and a header with the customer's photo, name, phone
 * and balance. loadProfile fills the header from local tabel_setting rows and MerchantHelper
 * values; it runs on create and again on every restart. loadDetail posts a request keyed by the
 * "grosirno" intent extra, then fills the summary views and the shared detailList inside the reply
 * callbacks; it runs on create, on swipe-to-refresh and on resume once an adapter exists. Tapping
 * a row copies that row's texts into an intent for the detail screen. Drawer items open other
 * screens, and top-up and transfer first check the customer's upgrade status in a stored JSON
 * file.
 */
package lpi.myboss.Dompet.Landing;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.solrilin.api.CircleTransform;
import app.network.TpRequest;
import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;

import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lending.list.DueItem;
import lending.list.DueListAdapter;

import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.AgentList.AgentMaps;
import lpi.myboss.Dompet.Landing.LandingAdapter.LandingSolrilinDetail;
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
import lpi.myboss.Transfer.TransferMenu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LandingSolrilin extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener {
	
	/**
	 * Readable database from DatabaseHelper, opened in onCreate before loadProfile first runs;
	 * loadProfile queries the photo and balance rows through it.
	 */
	android.database.sqlite.SQLiteDatabase database;
	MerchantHelper appHelper;

	RelativeLayout infoLandingLayout,infoLandingNullLayout,viewPlafonLayout,viewDetilPencairanLayout;
	/**
	 * Set once in onCreate from the launching intent and read by every loadDetail call, so
	 * refreshes always target the same wholesaler.
	 */
	String solrilinNo;
	
	TextView hariJatuhTempoText,tanggalJatuhTempoLabelText,tanggalJatuhTempoText;
	TextView plafonHeaderText,detilCairHeaderText,limitHeaderText,dendaText,biayaAdminText,dicairkanText,
	totalPencairanText,plafonText,totalTagihanText,sisaPlafonText,sisaTagihanLandingText,totalBayarLandingText,
	namaSolrilinText,limitLabelText,sisaLimitLabelText,dendaLabelText;

	View dendaLineView;
	Button cgLandingButton;

	/**
	 * Owned by this activity and handed to each new DueListAdapter; loadDetail and onResume clear
	 * it in place and notify the adapter so old rows vanish before the reply appends new ones.
	 */
	List<DueItem> detailList = new ArrayList<DueItem>();
	
	ListView dataListView;

	/**
	 * Stays null until a successful reply with at least one detail entry creates it; onResume and
	 * loadDetail use that null state to decide whether there are rows to clear.
	 */
	DueListAdapter detailAdapter;

	SwipeRefreshLayout swipeRefreshLayout;

	int refreshIntervalMs = 60000; //60 detik
	
	DatabaseHelper dbHelper;

	/**
	 * Sent as the versionkey field of each detail request.
	 */
	String appVersion = "3.0.250219.0";

	private DataSyncHelper settingHelper;

	DrawerLayout drawerLayout;

	String dataItemId,dataItemName;

	/**
	 * Raw balance text from column 1 of the 'saldo' row; it is kept between loadProfile calls, so
	 * a later call that finds no row shows the previous value again.
	 */
	String saldoValue;
	/**
	 * Both cursors are opened and closed inside loadProfile; the fields hold them only for the
	 * length of that call.
	 */
	Cursor profileCursor;
	Cursor saldoCursor;

	/**
	 * Refreshed from MerchantHelper on every loadProfile; name and phone are shown in the header,
	 * while the pin is read alongside and not displayed.
	 */
	String customerName;
	String customerPhone;
	String customerPin;

	TextView namaText2;
	TextView noHpText;
	TextView saldoText2;

	ImageView profileImageView;

	/**
	 * Returns a copy of the bitmap cut to an oval that fills its whole rectangle, so a square
	 * input becomes a circle and a 200x100 input becomes an ellipse 200 wide and 100 tall. The
	 * input bitmap is recycled at the end, so callers must not draw it afterwards; both callers
	 * pass a freshly decoded bitmap.
	 */
	private Bitmap makeCircleBitmap(Bitmap bitmap) {
		Bitmap webBitmap = bitmap;
		int w = webBitmap.getWidth();
		int h = webBitmap.getHeight();


		Bitmap outputB = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(outputB);

		Paint p = new Paint();
		Rect rect = new Rect(0, 0, w, h);
		RectF rectF = new RectF(rect);

		p.setAntiAlias(true);
		// Starts from fully transparent pixels so the corners outside the oval stay see-through.
		c.drawARGB(0, 0, 0, 0);

		// The colour only marks which pixels the oval covers; SRC_IN later replaces it with the
		// source image, so red never shows.
		p.setColor(Color.RED);


		c.drawOval(rectF, p);

		// With SRC_IN the source is kept only where the destination already has pixels, which here
		// means inside the oval.
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		c.drawBitmap(webBitmap, rect, rect, p);
		// Frees the input's pixel memory right away; the returned bitmap is a separate object and
		// stays valid.
		webBitmap.recycle();
		return outputB;
	}

	Boolean isEnabled = true,isVisible = true;
	
	String logTag = "LANDINGGROSIR";
	
	/**
	 * Views must all be looked up before loadProfile and loadDetail write into them, and the row
	 * click listener is attached before any reply can fill the list. The summary block starts
	 * hidden and appears only when a reply carries master data.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.landinggrosir_main);

		appHelper = new MerchantHelper(this);

		Toolbar toolbar =  findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		drawerLayout =  findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawerLayout.setDrawerListener(toggle);
		toggle.syncState();

		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);


		final ActionBar ab = getSupportActionBar();
		ab.setDisplayShowTitleEnabled(false);
		ab.setCustomView(getLayoutInflater().inflate(R.layout.my_action_bar, null));
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));

		dbHelper = new DatabaseHelper(this);
		settingHelper = new DataSyncHelper(this);

		settingHelper.open();
		// Must be set before loadProfile runs below, since loadProfile queries this database.
		database = dbHelper.getReadableDatabase();

		dataItemId = getIntent().getStringExtra("data_item_id");
		dataItemName = getIntent().getStringExtra("data_item_name");
		// This extra becomes solrilinNo, the value each loadDetail request sends as grosirno.
		solrilinNo = getIntent().getStringExtra("grosirno");


		profileImageView = (ImageView) findViewById(R.id.foto_profil);
		namaText2 = (TextView) findViewById(R.id.nama);
		noHpText = (TextView) findViewById(R.id.no_hp);
		saldoText2 = (TextView) findViewById(R.id.saldo);

		// Find TextView control
		infoLandingLayout = findViewById(R.id.info_landing_layout);
		infoLandingNullLayout = findViewById(R.id.info_landing_null);
		limitHeaderText = findViewById(R.id.textView6);
		plafonHeaderText = findViewById(R.id.tv_plafon_header);
		limitLabelText = findViewById(R.id.textView1321);
		sisaLimitLabelText = findViewById(R.id.textView131);
		detilCairHeaderText = findViewById(R.id.tv_detil_cair_header);
		viewPlafonLayout = findViewById(R.id.view_plafon);
		viewDetilPencairanLayout = findViewById(R.id.view_detil_pencairan);
		// Hidden until loadDetail's reply contains at least one master entry; an empty master
		// array leaves it hidden.
		infoLandingLayout.setVisibility(View.GONE);
		
		namaSolrilinText = (TextView) findViewById(R.id.tv_solrilin);
		plafonText = (TextView) findViewById(R.id.tv_plafon);
		dicairkanText = (TextView) findViewById(R.id.tv_dicairkan);
		sisaPlafonText = (TextView) findViewById(R.id.tv_sisa_plafon);
		totalPencairanText = (TextView) findViewById(R.id.tv_total_pencairan);
		biayaAdminText = (TextView) findViewById(R.id.tv_biaya_admin);
		dendaLabelText = (TextView) findViewById(R.id.textView710);
		dendaText = (TextView) findViewById(R.id.tv_denda);
		dendaLineView = (View) findViewById(R.id.line_denda);

		totalTagihanText = (TextView) findViewById(R.id.tv_total_tagihan);
		totalBayarLandingText = (TextView) findViewById(R.id.tv_total_bayar_landing);
		sisaTagihanLandingText = (TextView) findViewById(R.id.tv_sisa_tagihan_landing);

		hariJatuhTempoText = (TextView) findViewById(R.id.tv_harijatuhtempo);
		tanggalJatuhTempoLabelText = (TextView) findViewById(R.id.textViewtanggaljatuhtempo);
		tanggalJatuhTempoText = (TextView) findViewById(R.id.tv_tanggaljatuhtempo);
		cgLandingButton = (Button) findViewById(R.id.btn_cg_landing);

		// Fills the header before the first network request, so name, phone and photo show while
		// credit data is still loading.
		loadProfile();

		cgLandingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Toast.makeText(LandingSolrilin.this, "Under Development", Toast.LENGTH_SHORT).show();
			}
		});

		swipeRefreshLayout =  findViewById(R.id.sw_refresh);
		dataListView = (ListView) findViewById(R.id.lv_data);

		// Values come from the tapped row's TextViews rather than from detailList, so the detail
		// screen receives whatever text the adapter put into each view; a row layout lacking one
		// of these ids would make findViewById return null and getText throw.
		dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { //Logika disini ini dari pencet item list mau ngapain
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				TextView jatuhTempoTV =  view.findViewById(R.id.item_jatuhtempo);
				String tanggalJatuhTempo = jatuhTempoTV.getText().toString();

				TextView totalCairTV =  view.findViewById(R.id.item_cair);
				String totalCair = totalCairTV.getText().toString();

				TextView biayaAdminTV =  view.findViewById(R.id.item_admin);
				String biayaAdmin = biayaAdminTV.getText().toString();

				TextView totalBayarTV =  view.findViewById(R.id.item_total_bayar);
				String totalBayar = totalBayarTV.getText().toString();

				TextView pinaltiTV =  view.findViewById(R.id.item_pinalti);
				String pinaltiNo = pinaltiTV.getText().toString();

				TextView arrPencairan =  view.findViewById(R.id.arr_pencairan);
				String arrPencairannoStr = arrPencairan.getText().toString();

				TextView noTransLending =  view.findViewById(R.id.item_no_trans_lending);
				String noTransLendingStr = noTransLending.getText().toString();

				Intent ndetail = new Intent(LandingSolrilin.this,LandingSolrilinDetail.class);
				ndetail.putExtra("data_item_jatuhtempo",tanggalJatuhTempo);
				ndetail.putExtra("data_item_cair",totalCair);
				ndetail.putExtra("data_item_admin",biayaAdmin);
				ndetail.putExtra("data_item_total_bayar",totalBayar);
				ndetail.putExtra("data_item_pinalti",pinaltiNo);
				ndetail.putExtra("data_item_arr_pencairan",arrPencairannoStr);
				ndetail.putExtra("data_item_no_trans_lending",noTransLendingStr);
				// Started with request code 100; onActivityResult only passes the result to the
				// superclass, and the list refresh on return comes from onResume instead.
				startActivityForResult(ndetail, 100);
			}

		});

		// First request; the swipe listener below starts every later manual refresh.
		loadDetail();

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadDetail();
			}
		});
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);;
	}

	/**
	 * Right after onCreate the adapter is normally still null because the first request has not
	 * replied, so no second request starts; later resumes, such as returning from the detail
	 * screen, clear the rows and reload.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (detailAdapter != null) {
			Log.d(logTag,"adapter != null data resume");
				detailList.clear();
			detailAdapter.notifyDataSetChanged();
				loadDetail();
			}else {
			Log.d(logTag,"adapter == null data resume");
			}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Only action_settings is handled here, by opening the drawer from the start edge; every other
	 * item goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_settings) {
			drawerLayout.openDrawer(GravityCompat.START);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Reloads the header when this screen comes back from being stopped, so photo, name and
	 * balance stored while it was hidden are shown.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		loadProfile();
	}

	/**
	 * Click handler taking the clicked view; only btn_home acts, opening MainActivity and
	 * finishing this screen so back does not return here.
	 */
	public void Home(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.btn_home:
				intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finish();
				break;
			default:
		}
	}

	@Override
	public void onBackPressed() {
		// Looked up again instead of using the field; both refer to the same drawer_layout view.
		DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
		if(drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Routes each drawer item to its screen. Branches that call finish replace this screen, the
	 * others open on top of it. Every path ends by closing the drawer and returning true, which
	 * marks the item as handled.
	 */
	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		Intent intent;
		JSONObject homeData = new JSONObject();

		try {
			// If reading the stored file fails, a dialog is shown but execution continues with the
			// empty object made above; any exception it later causes in the top-up or transfer
			// checks lands in their catch, which opens the screen directly.
			homeData = JsonFileUtil.readJsonFile(this, "home_internal");
		} catch (Exception e) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setCancelable(false);
			alertDialog.setTitle("Tidak dapat menemukan data yang dicari, silahkan Refresh atau Login kembali.");
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			alertDialog.show();
		}

		int id = item.getItemId();
		if (id == R.id.nav_home) {
			Intent homeIntent = new Intent(this, MainActivity.class);
			startActivity(homeIntent);
			drawerLayout.closeDrawer(GravityCompat.START);
			finish();
		} else if (id == R.id.nav_profile) {
			intent = new Intent(LandingSolrilin.this, UserAccount.class);
			startActivity(intent);
			drawerLayout.closeDrawer(GravityCompat.START);
			finish();
		} else if (id == R.id.nav_notif) {
			intent = new Intent(LandingSolrilin.this, Notifications.class);
			startActivity(intent);
			drawerLayout.closeDrawer(GravityCompat.START);
			finish();
		}
		else if (id == R.id.nav_doc) {
			intent = new Intent(LandingSolrilin.this, DokumenUpdate.class);
			startActivity(intent);
			drawerLayout.closeDrawer(GravityCompat.START);
		}
		else if (id == R.id.nav_ksp) {
			intent = new Intent(LandingSolrilin.this, DokumenKesepahaman.class);
			startActivity(intent);
			drawerLayout.closeDrawer(GravityCompat.START);
		}
		else if (id == R.id.nav_favorite) {

		} else if (id == R.id.nav_pengaturan) {
			intent = new Intent(LandingSolrilin.this, Setting.class);
			startActivity(intent);
			drawerLayout.closeDrawer(GravityCompat.START);
			finish();
		} else if (id == R.id.nav_topup) {
			try {
				if (JsonFileUtil.findDetailArray(this, homeData, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
					intent = new Intent(LandingSolrilin.this, TopupVirtualAccount.class);
					intent.putExtra("jenis_data", "manual_topup");
					startActivity(intent);
					finish();
				} else {
					if(JsonFileUtil.findDetailArray(this, homeData, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")){
						AlertDialog alertDialog = new AlertDialog.Builder(this).create();
						alertDialog.setCancelable(false);
						alertDialog.setTitle("Layanan Tidak Aktif");

						try {
							// The server's pesan_upgrade text is preferred; the fixed message is
							// used only when reading it throws.
							alertDialog.setMessage(JsonFileUtil.findDetailArray(this, homeData, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
						} catch (Exception e) {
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
					} else {
						if(JsonFileUtil.findDetailArray(this, homeData, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")){
							AlertDialog alertDialog = new AlertDialog.Builder(this).create();
							alertDialog.setCancelable(false);
							alertDialog.setTitle("Layanan Tidak Aktif");

							try {
								alertDialog.setMessage(JsonFileUtil.findDetailArray(this, homeData, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
							} catch (Exception e) {
								alertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
							}

							alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											// Opens the upgrade form with fixed extras; this
											// activity is not finished, so back returns to it.
											Intent upgradeIntent = new Intent(LandingSolrilin.this, UserAccountUpdate.class);
											upgradeIntent.putExtra("tipe", "0");
											upgradeIntent.putExtra("title", "Pengajuan Upgrade");
											upgradeIntent.putExtra("description", "-");
											upgradeIntent.putExtra("req_data", "0");
											startActivity(upgradeIntent);
										}
									});

							alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
							alertDialog.show();
						} else {
							intent = new Intent(LandingSolrilin.this, TopupVirtualAccount.class);
							intent.putExtra("jenis_data", "manual_topup");
							startActivity(intent);
							finish();
						}
					}
				}
			} catch (Exception e) {
				// Any failure while reading the status opens the top-up screen rather than
				// blocking the user.
				intent = new Intent(LandingSolrilin.this, TopupVirtualAccount.class);
				intent.putExtra("jenis_data", "manual_topup");
				startActivity(intent);
				finish();
			}
			drawerLayout.closeDrawer(GravityCompat.START);
		} else if (id == R.id.nav_transfer) {
			try {
				if (JsonFileUtil.findDetailArray(this, homeData, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
					intent = new Intent(LandingSolrilin.this, TransferMenu.class);
					startActivity(intent);
					finish();
				} else {
					if(JsonFileUtil.findDetailArray(this, homeData, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")){
						AlertDialog alertDialog = new AlertDialog.Builder(this).create();
						alertDialog.setCancelable(false);
						alertDialog.setTitle("Layanan Tidak Aktif");


						try {
							alertDialog.setMessage(JsonFileUtil.findDetailArray(this, homeData, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
						} catch (Exception e) {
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
					} else {
						if(JsonFileUtil.findDetailArray(this, homeData, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")){
							AlertDialog alertDialog = new AlertDialog.Builder(this).create();
							alertDialog.setCancelable(false);
							alertDialog.setTitle("Layanan Tidak Aktif");


							try {
								alertDialog.setMessage(JsonFileUtil.findDetailArray(this, homeData, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
							} catch (Exception e) {
								alertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
							}


							alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											Intent upgradeIntent = new Intent(LandingSolrilin.this, UserAccountUpdate.class);
											upgradeIntent.putExtra("tipe", "0");
											upgradeIntent.putExtra("title", "Pengajuan Upgrade");
											upgradeIntent.putExtra("description", "-");
											upgradeIntent.putExtra("req_data", "0");
											startActivity(upgradeIntent);

										}
									});

							alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
							alertDialog.show();
						} else {
							intent = new Intent(LandingSolrilin.this, TransferMenu.class);
							startActivity(intent);
							finish();
						}
					}
				}
			} catch (Exception e) {
				intent = new Intent(LandingSolrilin.this, TransferMenu.class);
				startActivity(intent);
				finish();
			}

			drawerLayout.closeDrawer(GravityCompat.START);
		} else if (id == R.id.nav_transaksi) {
			intent = new Intent(LandingSolrilin.this, RiwayatTPTransaksi.class);
			startActivity(intent);
			drawerLayout.closeDrawer(GravityCompat.START);
			finish();
		} else if (id == R.id.nav_mutasi) {
			intent = new Intent(LandingSolrilin.this, RiwayatTPMutasi.class);
			startActivity(intent);
			drawerLayout.closeDrawer(GravityCompat.START);
			finish();
		} else if (id == R.id.nav_mutasi_point) {
			intent = new Intent(LandingSolrilin.this, RewardPointMutasi.class);
			intent.putExtra("tipe", "POINT DISPLAY");
			intent.putExtra("data_point", "point_dsp");
			startActivity(intent);
			drawerLayout.closeDrawer(GravityCompat.START);
		} else if (id == R.id.nav_mutasi_rekap) {
			intent = new Intent(LandingSolrilin.this, RiwayatTPMutasiRekap.class);
			startActivity(intent);
			drawerLayout.closeDrawer(GravityCompat.START);
		} else if (id == R.id.nav_pricelist) {
			intent = new Intent(this, PriceList.class);
			startActivity(intent);
			drawerLayout.closeDrawer(GravityCompat.START);
		} else if (id == R.id.nav_deptrans) {

		} else if (id == R.id.nav_solrilin_transaksi) {
			// These four items open the same PurchaseActivity and differ only in the
			// "purchase_view" extra; closeDrawers closes every open drawer rather than just the
			// start one.
			intent = new Intent(LandingSolrilin.this, PurchaseActivity.class);
			intent.putExtra("purchase_view", "purchase_transaction");
			startActivity(intent);
			drawerLayout.closeDrawers();
		} else if (id == R.id.nav_solrilin_delivery) {
			intent = new Intent(LandingSolrilin.this, PurchaseActivity.class);
			intent.putExtra("purchase_view", "purchase_delivery");
			startActivity(intent);
			drawerLayout.closeDrawers();
		} else if (id == R.id.nav_solrilin_confirm_chat) {
			intent = new Intent(LandingSolrilin.this, PurchaseActivity.class);
			intent.putExtra("purchase_view", "purchase_confirm");
			startActivity(intent);
			drawerLayout.closeDrawers();
		} else if (id == R.id.nav_pesanan) {
			startActivity(new Intent(LandingSolrilin.this, DaftarOrder.class));
			drawerLayout.closeDrawer(GravityCompat.START);
		} else if (id == R.id.nav_solrilin_admin) {
			intent = new Intent(LandingSolrilin.this, PurchaseActivity.class);
			intent.putExtra("purchase_view", "purchase_admin");
			startActivity(intent);
			drawerLayout.closeDrawers();
		} else if (id == R.id.nav_check) {
			intent = new Intent(LandingSolrilin.this, RiwayatCheckStatus.class);
			startActivity(intent);
			drawerLayout.closeDrawer(GravityCompat.START);
		} else if (id == R.id.nav_agent) {
			intent = new Intent(LandingSolrilin.this, AgentMaps.class);
			startActivity(intent);
			drawerLayout.closeDrawer(GravityCompat.START);
			finish();
		} else if (id == R.id.nav_faq) {

			intent = new Intent(LandingSolrilin.this, Support.class);
			startActivity(intent);
			drawerLayout.closeDrawer(GravityCompat.START);

		} else if (id == R.id.logout) {
			
			// The dialog can be dismissed by tapping outside; only "Ya" clears the session and
			// leaves the app.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setCancelable(true);
			alertDialog.setMessage("Apakah anda yakin logout dari aplikasi?");
			
			alertDialog.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					logoutUser("logout");
				}
			});
			
			alertDialog.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
			alertDialog.show();
			drawerLayout.closeDrawer(GravityCompat.START);
		}

		// Runs for every item, including those whose branch does nothing, so the drawer always
		// ends closed.
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	/**
	 * Resets the "msst" session value first, then opens LoginActivity with NEW_TASK and CLEAR_TASK
	 * so every activity in the task is removed and back cannot reach a logged-in screen. The
	 * "session" type adds an expiry toast; "logout" and any other value log out silently.
	 */
	private void logoutUser(String type) {

		MerchantHelper.resetSessionData(this, "msst", "null");
		if (type.equals("logout")) {

		} else if (type.equals("session")) {
			Toast.makeText(this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();
		}
		startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		finish();

	}

	/**
	 * Fills the header. The photo comes from column 7 of the 'foto_profil' row of tabel_setting
	 * and falls back to the bundled image_pp when there is no row or the blob is null. Failures in
	 * the photo part are caught and logged, and the balance part still runs.
	 */
	private void loadProfile() {
		Log.d("SID", "RUN");
		try {
			profileCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='foto_profil'", null);
			// moveToFirst on an empty result simply returns false, and the count check below keeps
			// the blob from being read in that case.
			profileCursor.moveToFirst();

			if (profileCursor.getCount() > 0) {

				// Index 7 relies on the column order of tabel_setting, because the query uses
				// SELECT *.
				if (!profileCursor.isNull(7)) {
					Log.d("SID", "c_foto is not Null");
					byte[] bytes = profileCursor.getBlob(7);
					Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					profileImageView.setImageBitmap(makeCircleBitmap(bitmap));

					try {
						String imageUrl =  MerchantHelper.getMerchantData(this,"fp");
						Log.d("USERACCOUNT","FOTO "+imageUrl);
						// Picasso loads asynchronously and shows placeholder image_ppc at once, so
						// the local bitmap set just above is replaced by the placeholder until the
						// download finishes; URLs without either marker keep the local image.
						if(imageUrl.contains("tokopintar") || imageUrl.contains("bersama")){
							Picasso.get().load( MerchantHelper.replaceBaseUrl(this,imageUrl))
									.transform(new CircleTransform())
									.placeholder(R.drawable.image_ppc)
									.into(profileImageView);
						}else {
							Log.d("USERACCOUNT","FOTO NOT LOAD "+imageUrl);
						}
					} catch (Exception e) {
						Log.d("USERACCOUNT","FOTO MainActivity ERR");
					}

				} else {
					Log.d("SID", "c_foto isNull");
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.image_pp);
					profileImageView.setImageBitmap(makeCircleBitmap(bitmap));
				}

			} else {
				Log.d("SID", "c_foto<0");

				// jika tidak ada maka pakai foto default
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.image_pp);

				profileImageView.setImageBitmap(makeCircleBitmap(bitmap));



			}
			profileCursor.close();

		} catch (Exception e) {
			Log.d("SID",e.getMessage());
			Log.e("Error", e.getMessage());
			e.printStackTrace();
		}
		try {
			// The balance is taken from column 1 of the 'saldo' row, again by position.
			saldoCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
			saldoCursor.moveToFirst();
			if (saldoCursor.getCount() > 0) {
				Log.d("SID","saldo>0");
				saldoValue = saldoCursor.getString(1);

			}
			saldoCursor.close();

		} catch (Exception e) {
			Log.e("Error", e.getMessage());
			e.printStackTrace();
		}



		customerName = MerchantHelper.getDatabaseString(this, "nama");
		customerPhone = MerchantHelper.getDatabaseString(this, "hp");
		customerPin = MerchantHelper.getDatabaseString(this, "pin");


		namaText2.setText(customerName);
		noHpText.setText(customerPhone);

		// Without a balance value the saldo view keeps whatever text it had.
		if (saldoValue == null) return;
		double balance = Double.parseDouble(saldoValue);
		// US grouping uses commas and a dot for decimals, at most three decimals: "1500000"
		// becomes "Rp. 1,500,000" and "2500.75" becomes "Rp. 2,500.75".
		DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);

		String formattedBalance = "Rp. " + formatter.format(balance);
		saldoText2.setText(formattedBalance);
	}

	/**
	 * Requests the wholesaler credit summary and its due list for solrilinNo and fills the views
	 * from the reply. It is used on create, on swipe and on resume.
	 */
	private void loadDetail() {

		// Shows the swipe spinner on every call, not only on swipes; both reply callbacks turn it
		// off.
		try {
			swipeRefreshLayout.setRefreshing(true);
		} catch (Exception e) {
		}

		// Old rows are cleared before the request because the success path appends to detailList;
		// without this a refresh would show each entry twice.
		if (detailAdapter != null) {
			Log.d(logTag,"adapter != null getDataDetail");
			detailList.clear();
			detailAdapter.notifyDataSetChanged();
		}else {
			Log.d(logTag,"adapter == null getDataDetail");
		}

		showProgress();
		
		// Request body: the transaction code, the customer's stored identity values from
		// MerchantHelper, a unique id and this class's version key.
		HashMap<String, String> postData = new HashMap<String, String>();
		postData.put("transactioncode", "cek-list-customer-solrilin-detail");
		postData.put("custno", MerchantHelper.getMerchantData(this,"idm"));
		postData.put("custnohp", MerchantHelper.getMerchantData(this,"nh"));
		postData.put("custimei", MerchantHelper.getMerchantData(this,"imei"));
		postData.put("guid", MerchantHelper.getUniqueId(this, "-"));
		postData.put("custpin", MerchantHelper.getMerchantData(this,"pn"));
		postData.put("versionkey", appVersion);

		// solrilinNo comes straight from the "grosirno" intent extra and is sent unchanged on every
		// refresh.
		postData.put("grosirno", solrilinNo);


		// Posted to solrilinCustomerDetailUrl with the stored "tn" value; views and detailList are
		// updated only inside the callbacks below.
		TpRequest.send(this, MerchantHelper.solrilinCustomerDetailUrl, postData,
				MerchantHelper.getMerchantData(this, "tn"), "NULL", new TpRequest.TpResponseCallback() {

					@Override
					public void onSuccess(JSONObject response) {
						try {
							swipeRefreshLayout.setRefreshing(false);
						} catch (Exception e) {
						}
						hideProgress();

						try {
							String status_val = response.getString("status");
							// An "OK" reply must carry a message object with both "master" and
							// "detail" arrays; if either is missing, JSONException reaches the
							// outer catch and a generic "Error" toast is shown.
							if (status_val.equals("OK")) {
								JSONObject obj_message = response.getJSONObject("message");


								JSONArray master_array = obj_message.getJSONArray("master");
								// Every master entry writes the same summary views, so with
								// several entries the last readable one is what stays on screen.
								if (master_array.length() != 0) {
									for (int i = 0; i < master_array.length(); i++) {
										try {
											JSONObject obj_master = master_array.getJSONObject(i);

											String cust_no = obj_master.getString("cust_no");
											String kode_plafon = obj_master.getString("kode_plafon");
											String data_plafon = obj_master.getString("plafon");
											String data_hr_jttmp = obj_master.getString("hr_jttmp");
											String data_lending_source = obj_master.getString("lending_source");
											String data_solrilin_no = obj_master.getString("solrilin_no");
											String data_total_cair = obj_master.getString("total_cair");
											String data_biaya_admin = obj_master.getString("biaya_admin");
											String data_total_bayar = obj_master.getString("total_bayar");
											String data_solrilin_name = obj_master.getString("wholesaler_name");
											String data_alamat_solrilin = obj_master.getString("address");
											String data_img_solrilin_url = obj_master.getString("profile_img_url");
											String data_tp_cust_no = obj_master.getString("tp_cust_no");

											// Server nulls arrive as the text "null"; plafon and
											// total_cair become "0" so the subtraction and rupiah
											// formatting receive numbers.
											if (data_total_cair == null || data_total_cair.equals("null")) {
												data_total_cair = "0";
											}
											if (data_plafon == null || data_plafon.equals("null")) {
												data_plafon = "0";
											}
											if (data_biaya_admin == null || data_biaya_admin.equals("null")) {
											}
											if (data_total_bayar == null || data_total_bayar.equals("null")) {
											}

											// Remaining limit comes from calculateValue with the
											// "-" operator, applied to plafon and total_cair.
											String int_limit_sisa = MerchantHelper.calculateValue(data_plafon, "-", data_total_cair);

											infoLandingLayout.setVisibility(View.VISIBLE);
											infoLandingNullLayout.setVisibility(View.GONE);

											namaSolrilinText.setText(data_solrilin_name);
											plafonHeaderText.setText("Limit Kredit Tersedia");
											limitLabelText.setText("Limit Kredit Tersedia");
											plafonText.setText(MerchantHelper.formatRupiah(data_plafon));
											dicairkanText.setText(MerchantHelper.formatRupiah(data_total_cair));
											sisaLimitLabelText.setText("Sisa Limit Kredit Tersedia");
											sisaPlafonText.setText(MerchantHelper.formatRupiah(int_limit_sisa));

											String defaultStr ="Transaksi";
											// Maps hr_jttmp 1 to 7 onto the Indonesian names Senin
											// to Minggu, so "3" shows "Rabu"; "0", "8", text that
											// is not a whole number, or a padded value like " 3"
											// all show "-".
											switch (parseDay(data_hr_jttmp)) {
												case 1:
													defaultStr = "Senin";
													break;
												case 2:
													defaultStr = "Selasa";
													break;
												case 3:
													defaultStr = "Rabu";
													break;
												case 4:
													defaultStr = "Kamis";
													break;
												case 5:
													defaultStr = "Jumat";
													break;
												case 6:
													defaultStr = "Sabtu";
													break;
												case 7:
													defaultStr = "Minggu";
													break;
												default:
													defaultStr = "-";
													break;
											}
											hariJatuhTempoText.setText(defaultStr);


											// Only the visibility of the due-date label and field
											// is set here; their text is not changed by this
											// reply.
											tanggalJatuhTempoLabelText.setVisibility(View.VISIBLE);
											tanggalJatuhTempoText.setVisibility(View.VISIBLE);

										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
								JSONArray detail_array = obj_message.getJSONArray("detail");
								if (detail_array.length() != 0) {
									for (int i = 0; i < detail_array.length(); i++) {
										try {
											JSONObject obj_detail = detail_array.getJSONObject(i);
											Log.d("DATACONTOH","obj_detail "+obj_detail);
											// Each detail entry needs a "trans" object and a
											// "pencairan" array; an entry missing either is
											// skipped by the inner catch and the others are still
											// added.
											JSONObject obj_trans = obj_detail.getJSONObject("trans");
											JSONArray arrPencairan = obj_detail.getJSONArray("pencairan");

											String no_trans_lending = obj_trans.getString("no_trans_lending");
											String cust_no = obj_trans.getString("cust_no");
											String kode_plafon = obj_trans.getString("kode_plafon");
											String data_plafon = obj_trans.getString("plafon");
											String data_total_cair = obj_trans.getString("total_cair");
											String data_biaya_admin = obj_trans.getString("biaya_admin");
											String data_total_bayar = obj_trans.getString("total_bayar");
											String data_lending_source = obj_trans.getString("status_bayar");
											String data_tanggal_jttmp = obj_trans.getString("tanggal_jttmp");
											String data_tanggal_trans = obj_trans.getString("tanggal_trans");
											String data_waktu_trans = obj_trans.getString("waktu_trans");
											String data_lending_src = obj_trans.getString("lending_source");
											String data_pinalti = obj_trans.getString("pinalti");

											// The pencairan array travels as its JSON text on the
											// item, for example an empty array becomes "[]".
											String data_arrpencairan = String.valueOf(arrPencairan);
											String defaultStr ="";
											Log.d("DATACONTOH","ARRAY "+data_arrpencairan);


											// The five amount fields accept both "null" and "NULL"
											// as missing and become "0".
											if (data_plafon == null || data_plafon.equals("null") || data_plafon.equals("NULL")) {
												data_plafon = "0";
											}
											if (data_total_cair == null || data_total_cair.equals("null") || data_total_cair.equals("NULL")) {
												data_total_cair = "0";
											}
											if (data_biaya_admin == null || data_biaya_admin.equals("null") || data_biaya_admin.equals("NULL")) {
												data_biaya_admin = "0";
											}
											if (data_total_bayar == null || data_total_bayar.equals("null") || data_total_bayar.equals("NULL")) {
												data_total_bayar = "0";
											}
											if (data_pinalti == null || data_pinalti.equals("null") || data_pinalti.equals("NULL")) {
												data_pinalti = "0";
											}

											// without a lending number the entry is still an outstanding transaction
											if (no_trans_lending == null || no_trans_lending.equals("null") || no_trans_lending.equals("NULL")
													|| no_trans_lending.equals("OUTSTANDING")) {
											    defaultStr ="Transaksi";
											    data_tanggal_jttmp = "OUTSTANDING";
											}else {
												defaultStr ="Jatuh Tempo";
											}

											// setDueDate receives the label ("Transaksi" or "Jatuh
											// Tempo"), setCategory receives the formatted due
											// date, and setPaymentStatus receives status_bayar.
											DueItem item = new DueItem();
											item.setTransNo(no_trans_lending);
											item.setCustNo(cust_no);
											item.setPlafonCode(kode_plafon);
											item.setPlafon(data_plafon);
											item.setDisbursed(data_total_cair);
											item.setAdmin(data_biaya_admin);
											item.setTotalPaid(data_total_bayar);
											item.setPaymentStatus(data_lending_source);
											item.setDueDate(defaultStr);
											item.setCategory(MerchantHelper.formatDate(data_tanggal_jttmp));
											item.setTransDate(MerchantHelper.formatDate(data_tanggal_trans));
											item.setTransTime(data_waktu_trans);
											item.setLendingSource(data_lending_src);
											item.setPenalty(data_pinalti);
											item.setDisbursement(data_arrpencairan);
											detailList.add(item);

										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									// A fresh adapter over the same detailList is set after every
									// non-empty reply, replacing the previous one on the list
									// view.
									detailAdapter = new DueListAdapter(LandingSolrilin.this, detailList);
									dataListView.setAdapter(detailAdapter);
								} else {

									// An empty detail array clears any rows left on screen and
									// keeps the current adapter.
									if (detailAdapter != null) {
										detailList.clear();
										detailAdapter.notifyDataSetChanged();
									}else {
										Log.d(logTag,"adapter == null");
									}

								}
							} else if (status_val.equals("ERR")) {

								String message = response.getString("message");
								// A message containing "[" is parsed as a JSON array of errors and
								// shown through the helper. If that parse fails, the outer catch
								// prints the stack trace and shows a generic error toast.
								if (message.contains("[")) {
									JSONArray err_message = new JSONArray(message);
									new MerchantHelper(LandingSolrilin.this).showErrorArray(err_message);
								} else {
									Toast.makeText(LandingSolrilin.this, message, Toast.LENGTH_LONG).show();
								}

							} else {
								//ERROR
								Toast.makeText(LandingSolrilin.this, "Error", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(LandingSolrilin.this, "Error", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onError(JSONObject response) {
						// Stops the spinner before anything else, so a failed request does not
						// leave it turning.
						try {
							swipeRefreshLayout.setRefreshing(false);
						} catch (Exception e) {
						}

						// Logged in full before parsing so replies with an unexpected shape can
						// still be inspected.
						String responseStr = response.toString();
						Log.d(logTag, "errorData saldo " + responseStr);
						hideProgress();

						try {
							String status_val = response.getString("status");
							if (status_val.equals("ERR")) {
								String message = response.getString("message");
								if (message.contains("[")) {
									JSONArray err_message = new JSONArray(message);
									new MerchantHelper(LandingSolrilin.this).showErrorArray(err_message);
								} else {
									Toast.makeText(LandingSolrilin.this,
											message, Toast.LENGTH_LONG).show();
								}
							} else {
								//ERROR
								Toast.makeText(LandingSolrilin.this, "Error", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// optString does not throw, so a reply without a "status" field still
							// gets a toast with whatever its message field holds.
							Toast.makeText(getApplicationContext(), response.optString("message"), Toast.LENGTH_SHORT).show();
						}
					}
				}

		);
	}

	private void showProgress() {


	}

	private void hideProgress() {


	}

	/**
	 * Returns -1 for anything Integer.parseInt rejects, including null, blank text and padded
	 * digits, which loadDetail turns into "-".
	 */
	private int parseDay(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
	
	/**
	 * A field initializer, so it is evaluated when the activity object is constructed, before
	 * onCreate runs.
	 */
	final String appKey = MerchantHelper.replaceBaseUrl(this, MerchantHelper.rekeningMobileUrl);
}
