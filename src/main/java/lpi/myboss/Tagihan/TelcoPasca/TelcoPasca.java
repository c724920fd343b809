/*
 * Shows the postpaid telecom billers stored in the local SQLite table as a tappable list, with the
 * user's name, phone, photo and balance in a header, and opens a biller-specific screen for the
 * row tapped. onCreate binds the views, opens the database handle kept in db that every loader
 * reads from, then fills the header, the biller detail and the list. onResume and onRestart reload
 * from the same tables. The navigation drawer sends the user to other screens, and for transfer
 * and top-up it first checks the upgrade status in a cached JSON file. onDestroy closes both
 * database helpers.
 */
package lpi.myboss.Tagihan.TelcoPasca;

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
import lpi.myboss.Tagihan.TelcoPasca.Halo.TagihanHalo;
import lpi.myboss.Tagihan.TelcoPasca.Matrix.TagihanMatrix;
import lpi.myboss.Tagihan.TelcoPasca.ThreePasca.TagihanThreePasca;
import lpi.myboss.Tagihan.TelcoPasca.Xplor.TagihanXplor;
import lpi.myboss.Transfer.TransferMenu;

import app.solrilin.api.CircleTransform;

import org.json.JSONObject;

import app.util2.MerchantHelper;

public class TelcoPasca extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
{
   /**
    * Draws an opaque oval filling the whole bitmap onto a transparent ARGB_8888 canvas, then draws
    * the source with SRC_IN so only source pixels inside the oval remain. The oval follows the
    * bitmap bounds, so a 200x100 source gives a 200x100 ellipse and only square input gives a
    * circle.
    */
   private Bitmap toCircle(Bitmap source){
      int width = source.getWidth();
      int height = source.getHeight();

      Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(output);

      // The colour only acts as an opaque mask: SRC_IN keeps the source's colour wherever the
      // destination has alpha, so no red ever shows.
      final int color = Color.RED;
      final Paint paint = new Paint();
      final Rect rect = new Rect(0, 0, width, height);
      final RectF rectF = new RectF(rect);

      paint.setAntiAlias(true);
      // Clearing to fully transparent is what leaves the corners outside the oval see-through
      // after SRC_IN.
      canvas.drawARGB(0, 0, 0, 0);
      paint.setColor(color);
      canvas.drawOval(rectF, paint);

      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
      canvas.drawBitmap(source, rect, rect, paint);

      // The source is recycled here, so callers must not draw it again; loadProfile decodes a
      // fresh bitmap for every call.
      source.recycle();

      return output;
   }

   TextView namaText, hpText, saldoText, emptyText;
   ImageView profileImage, tagihanIcon, addButton;
   TextView tagihanText, infoText, infoTitleText;
   Button beliButton;

   MerchantHelper session;
   private DataSyncHelper localDb;
   /**
    * Filled by loadProfile; saldo keeps the raw balance string from tabel_setting column 1 between
    * calls.
    */
   String nama, hp, pin, namaToko, alamatToko, saldo;

   /**
    * namaTagihan and infoTagihan are set by loadTagihanDetail, and nomorPelanggan by
    * selectCustomer.
    */
   String namaTagihan, infoTagihan, nomorPelanggan;

   private Button actionButton;
   private ImageView backButton;
   private EditText searchInput;
   ListView tagihanList;
   TextView denomText, hargaText;

   DatabaseHelper dbHelper;
   SQLiteDatabase db;
   /**
    * Each cursor except tagihanCursor is closed in the method that opened it; tagihanCursor stays
    * open because the list adapter keeps reading rows from it.
    */
   Cursor namaCursor, kodeCursor, iconCursor, saldoCursor, profileCursor, tagihanCursor;

   //DRAWER
   DrawerLayout drawer;
   /**
    * Parallel arrays: the title at index i goes with the icon at index i.
    */
   String[] menuTitles = {"Saya", "Favorit", "Riwayat", "Pengaturan","Hubungi Kami"};
   int[] menuIcons = {R.mipmap.ic_saya, R.mipmap.ic_favorite, R.mipmap.ic_riwayat, R.mipmap.ic_pengaturan, R.mipmap.ic_hubungi};

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.telcopasca_main);

      androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);

      //set drawer
      drawer = findViewById(R.id.drawer_layout);
      // The toggle links the toolbar's drawer icon to the drawer. syncState makes the icon match
      // the drawer's current open or closed state.
      ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
      drawer.setDrawerListener(toggle);
      toggle.syncState();
      NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
      navigationView.setNavigationItemSelectedListener(this);

      // With DISPLAY_SHOW_CUSTOM as the only display flag, the inflated custom view replaces the
      // title and the other default action bar content.
      ActionBar ab = getSupportActionBar();
      ab.setDisplayShowTitleEnabled(false);
      ab.setCustomView(getLayoutInflater().inflate(R.layout.my_action_bar, null));
      ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

      ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));

      // localDb is opened here and closed in onDestroy. db is the read-only handle shared by all
      // three loaders, so it has to be assigned before they run.
      session = new MerchantHelper(this);
      dbHelper = new DatabaseHelper(this);
      localDb = new DataSyncHelper(this);
      localDb.open();
      db = dbHelper.getReadableDatabase();
      namaText = findViewById(R.id.textView2);
      hpText = findViewById(R.id.textView3);
      saldoText = findViewById(R.id.textView4);
      profileImage = findViewById(R.id.imageView_round);
      tagihanIcon = findViewById(R.id.imV);
      tagihanText = findViewById(R.id.tv_tagihan);
      infoText = findViewById(R.id.tv_info);
      addButton = findViewById(R.id.btn_tambah);
      emptyText = findViewById(R.id.data_kosong);
      searchInput = findViewById(R.id.editText3);
      backButton = findViewById(R.id.imageView6);
      actionButton = findViewById(R.id.imageView5);
      gridDenom = findViewById(R.id.gridDenom);
      denomText = findViewById(R.id.textView9);
      hargaText = findViewById(R.id.hrg_d);
      beliButton = findViewById(R.id.btnBeli);
      infoTitleText = findViewById(R.id.textView11);
      tagihanList = findViewById(android.R.id.list);

      // The loaders write into the views found above, so they must run after the findViewById
      // calls.
      loadProfile();
      loadTagihanDetail();
      loadTagihanList();

      tagihanList.setOnItemClickListener(new AdapterView.OnItemClickListener()
                                          {
                                             @Override
                                             public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                                             {
                                                selectCustomer(position);
                                             }
                                          }
      );

      // select pasca
      tagihanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The code is the kode column that the adapter bound into tv_kode. parseInt throws if
            // that text is not an integer.
            TextView myTextView = view.findViewById(R.id.tv_kode);
            String currentString = myTextView.getText().toString();
            Intent i = null;

            int kode = Integer.parseInt(currentString);
            Log.d("TESTING", currentString);
            // Codes 61 to 64 each map to one biller screen. Any other code returns early, so i is
            // never null when it reaches startActivity.
            switch (kode)
            {
               case 61:
                  i = new Intent(TelcoPasca.this, TagihanHalo.class);
                  break;
               case 62:
                  i = new Intent(TelcoPasca.this, TagihanXplor.class);
                  break;
               case 63:
                  i = new Intent(TelcoPasca.this, TagihanMatrix.class);
                  break;
               case 64:
                  i = new Intent(TelcoPasca.this, TagihanThreePasca.class);
                  break;
               default:
                  return;
            }

            startActivity(i);

         }
      });

   }

   /**
    * Returns true without inflating a menu resource, so this activity adds no items of its own to
    * the options menu.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // Only action_settings is handled here, and it opens the drawer from the start edge. Every
      // other item goes to the superclass.
      int id = item.getItemId();

      //noinspection SimplifiableIfStatement
      if (id == R.id.action_settings) {
         drawer.openDrawer(GravityCompat.START);
         return true;
      }

      return super.onOptionsItemSelected(item);
   }

   /**
    * Public and taking a single View, which is the signature a layout onClick handler needs. It
    * acts only when the clicked view is btn_home, replacing this screen with MainActivity.
    */
   public void Home(View view)
   {
      int id = view.getId();
      if(id==R.id.btn_home)
      {
         startActivity(new Intent(this, MainActivity.class));
         finish();
      }
   }

   /**
    * Keeps the previous cursor until the new query has rows. An empty result closes the new
    * cursor, shows the empty message and restores the old cursor, so an adapter already on the
    * list never points at a closed cursor. Any exception is printed and the list is left as it
    * was.
    */
   private void loadTagihanList() {
      try {
         // List tagihan
         Cursor oldCursor = tagihanCursor;
         // rowid is aliased to _id because CursorAdapter needs a column of that name. The LIKE
         // filter selects rows whose icon name contains telcopasca_, and they are sorted by kode.
         tagihanCursor = db.rawQuery("SELECT rowid as _id, kode, nama, info, icon FROM tabel_tagihan_path WHERE icon LIKE '%telcopasca_%' ORDER BY kode ASC", null);

         // Gunakan SimpleCursorAdapter untuk daftar tagihan
         SimpleCursorAdapter adapter = new SimpleCursorAdapter(
                 this,
                 R.layout.tagihan_item,
                 tagihanCursor,
                 new String[]{"kode", "nama", "info", "icon"},
                 new int[]{R.id.tv_kode, R.id.tv_tagihan, R.id.tv_info, R.id.imV}
         );
         // The view binder gets the first chance to bind each of the four mapped columns. Where it
         // returns false, SimpleCursorAdapter falls back to its default text or image binding.
         adapter.setViewBinder(new binder.CursorImageBinder2(this));


         // The adapter count is the cursor's row count.
         if (adapter.getCount() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("Tidak ada data transaksi");
            tagihanCursor.close();
            // On the first call oldCursor is null, so tagihanCursor goes back to null here.
            tagihanCursor = oldCursor;
         } else {


            // set adapter ke list tagihan
            tagihanList.setAdapter(adapter);
            // The old cursor is closed only after the new adapter is attached, so the list never
            // reads a closed cursor.
            if (oldCursor != null) oldCursor.close();
            emptyText.setVisibility(View.INVISIBLE);
         }
      } catch (Exception t) {
         t.printStackTrace();
      }
   }


   /**
    * Runs the same kode '6' query three times and reads columns 1, 2 and 3 of the first row as
    * name, info and icon resource name. The indices depend on the table's column order under
    * SELECT *. A missing row shows one toast per query, three in all, and leaves namaTagihan and
    * infoTagihan at their earlier values, which are null on the first load.
    */
   private void loadTagihanDetail()
   {
      // set nama tagihan
      kodeCursor = db.rawQuery("SELECT * FROM tabel_tagihan_path WHERE kode ='6'",null);
      if(kodeCursor.getCount()>0) {
         kodeCursor.moveToPosition(0);
         namaTagihan = kodeCursor.getString(1);
      }
      else
      {
         Toast.makeText(TelcoPasca.this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
      }
      kodeCursor.close();

      // info TAGIHAN
      namaCursor = db.rawQuery("SELECT * FROM tabel_tagihan_path WHERE kode ='6'",null);
      if(namaCursor.getCount()>0) {
         namaCursor.moveToPosition(0);
         infoTagihan = namaCursor.getString(2);
      }
      else
      {
         Toast.makeText(TelcoPasca.this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
      }
      namaCursor.close();

      // icon tagihan
      iconCursor = db.rawQuery("SELECT * FROM tabel_tagihan_path WHERE kode ='6'",null);
      if(iconCursor.getCount()>0) {
         iconCursor.moveToPosition(0);
         String iconTagihan = iconCursor.getString(3);

         // getIdentifier returns 0 when no drawable with that name exists in this package.
         int dEmoney = getResources().getIdentifier(iconTagihan,"drawable",getPackageName());
         tagihanIcon.setImageResource(dEmoney);
      }
      else
      {
         Toast.makeText(TelcoPasca.this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
      }
      iconCursor.close();

      // set ke TextView
      tagihanText.setText(namaTagihan);
      infoText.setText(infoTagihan);

   }


   /**
    * Reads the cached home_internal JSON first. If that throws, a notice dialog is shown and
    * mResult stays an empty object. The status lookups below then run against it, and when a
    * lookup throws, their catch blocks open the target screen directly.
    */
   @Override
   public boolean onNavigationItemSelected(MenuItem item)
   {
      // Set when a status dialog is shown. The activity is then kept alive behind the dialog
      // instead of being finished.
      boolean dialogShown = false;
      Intent contentIntent;

      JSONObject mResult = new JSONObject();
      try{
         mResult = app.util2.JsonFileUtil.readJsonFile(this, "home_internal");
      } catch (Exception e){
         final AlertDialog dialog = new AlertDialog.Builder(this).create();
         dialog.setCancelable(false);
         dialog.setTitle("Tidak dapat menemukan data yang dicari, silahkan Refresh atau Login kembali.");

         dialog.setButton(dialog.BUTTON_NEGATIVE,"OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss();
            }
         });
         dialog.show();
      }

      int id = item.getItemId();
      if (id == R.id.nav_home) {
         contentIntent = new Intent(this, MainActivity.class);
         startActivity(contentIntent);
         drawer.closeDrawer(GravityCompat.START);
         finish();
      } else if (id == R.id.nav_transfer) {
         try {
            // Takes status_upgrade from the first CUSTOMER entry, ignoring case. approved opens
            // TransferMenu, proses shows a waiting dialog and reject offers the upgrade form. Any
            // other value, or any exception during the lookup, opens TransferMenu as well.
            if(app.util2.JsonFileUtil.findDetailArray(this, mResult,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")){
               contentIntent = new Intent(this, TransferMenu.class);
               startActivity(contentIntent);
            }else if (app.util2.JsonFileUtil.findDetailArray(this, mResult,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")){
               final AlertDialog dialog = new AlertDialog.Builder(this).create();
               dialog.setCancelable(false);
               dialog.setTitle("Layanan Tidak Aktif");
               try {
                  // Uses the server's pesan_upgrade text when it is present, otherwise the fixed
                  // message in the catch below.
                  dialog.setMessage(app.util2.JsonFileUtil.findDetailArray(this, mResult,"CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
               } catch (Exception x){
                  dialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
               }
               dialog.setButton(dialog.BUTTON_NEGATIVE,"OKE", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                     dialog.dismiss();
                  }
               });
               dialog.show();
               dialogShown = true;

            }else if (app.util2.JsonFileUtil.findDetailArray(this, mResult,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")){
               final AlertDialog dialog = new AlertDialog.Builder(this).create();
               dialog.setCancelable(false);
               dialog.setTitle("Layanan Tidak Aktif");
               try {
                  dialog.setMessage(app.util2.JsonFileUtil.findDetailArray(this, mResult,"CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
               } catch (Exception x){
                  dialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
               }
               dialog.setButton(dialog.BUTTON_POSITIVE,"Ya", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                     dialog.dismiss();
                     // UserAccountUpdate receives tipe "0", a title, description "-" and req_data
                     // "0" as string extras.
                     Intent i = new Intent(TelcoPasca.this, UserAccountUpdate.class);
                     i.putExtra("tipe", "0");
                     i.putExtra("title", "Pengajuan Upgrade");
                     i.putExtra("description", "-");
                     i.putExtra("req_data", "0");
                     startActivity(i);
                  }
               });
               dialog.setButton(dialog.BUTTON_NEGATIVE,"Tidak", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                     dialog.dismiss();
                  }
               });
               dialog.show();
               dialogShown = true;
            }else {
               contentIntent = new Intent(this, TransferMenu.class);
               startActivity(contentIntent);
            }
         } catch (Exception e){
            contentIntent = new Intent(this, TransferMenu.class);
            startActivity(contentIntent);
         }
         drawer.closeDrawer(GravityCompat.START);
         if (!dialogShown) finish();
      } else if (id == R.id.nav_mutasi) {
         contentIntent = new Intent(this, RiwayatTPMutasi.class);
         startActivity(contentIntent);
         drawer.closeDrawer(GravityCompat.START);
         finish();
      } else if (id == R.id.nav_mutasi_rekap) {
         contentIntent = new Intent(this, RiwayatTPMutasiRekap.class);
         startActivity(contentIntent);
         drawer.closeDrawer(GravityCompat.START);
      } else if (id == R.id.nav_mutasi_point) {
         contentIntent = new Intent(this, RewardPointMutasi.class);
         contentIntent.putExtra("tipe", "POINT DISPLAY");
         contentIntent.putExtra("data_point", "point_dsp");
         startActivity(contentIntent);
         drawer.closeDrawer(GravityCompat.START);
      } else if (id == R.id.nav_transaksi) {
         contentIntent = new Intent(this, RiwayatTPTransaksi.class);
         startActivity(contentIntent);
         drawer.closeDrawer(GravityCompat.START);
         finish();
      } else if (id == R.id.nav_pricelist) {
         contentIntent = new Intent(this, PriceList.class);
         startActivity(contentIntent);
         drawer.closeDrawer(GravityCompat.START);
      } else if (id == R.id.nav_deptrans) {
         // tidak ada aksi
      } else if (id == R.id.nav_profile) {
         contentIntent = new Intent(this, UserAccount.class);
         startActivity(contentIntent);
         drawer.closeDrawer(GravityCompat.START);
         finish();
      } else if (id == R.id.nav_doc) { //Kontrak Update
         contentIntent = new Intent(this, DokumenUpdate.class);
         startActivity(contentIntent);
         drawer.closeDrawer(GravityCompat.START);
      } else if (id == R.id.nav_ksp) { // Kesepahaman dan Kerjasama
         contentIntent = new Intent(this, DokumenKesepahaman.class);
         startActivity(contentIntent);
         drawer.closeDrawer(GravityCompat.START);
      } else if (id == R.id.nav_notif) {
         contentIntent = new Intent(this, Notifications.class);
         startActivity(contentIntent);
         drawer.closeDrawer(GravityCompat.START);
         finish();
      } else if (id == R.id.nav_pengaturan) {
         contentIntent = new Intent(this, Setting.class);
         startActivity(contentIntent);
         drawer.closeDrawer(GravityCompat.START);
         finish();
      } else if (id == R.id.nav_check) {
         contentIntent = new Intent(this, RiwayatCheckStatus.class);
         startActivity(contentIntent);
         drawer.closeDrawer(GravityCompat.START);
      } else if (id == R.id.nav_topup) {
         try {
            // The same status gate as transfer, but every route that opens TopupVirtualAccount
            // passes jenis_data manual_topup.
            if(app.util2.JsonFileUtil.findDetailArray(this, mResult,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")){
               contentIntent = new Intent(this, TopupVirtualAccount.class);
               contentIntent.putExtra("jenis_data", "manual_topup");
               startActivity(contentIntent);
            }else if (app.util2.JsonFileUtil.findDetailArray(this, mResult,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")){
               final AlertDialog dialog = new AlertDialog.Builder(this).create();
               dialog.setCancelable(false);
               dialog.setTitle("Layanan Tidak Aktif");
               try {
                  dialog.setMessage(app.util2.JsonFileUtil.findDetailArray(this, mResult,"CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
               } catch (Exception x){
                  dialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
               }
               dialog.setButton(dialog.BUTTON_NEGATIVE,"OKE", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                     dialog.dismiss();
                  }
               });
               dialog.show();
               dialogShown = true;

            }else if (app.util2.JsonFileUtil.findDetailArray(this, mResult,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")){
               final AlertDialog dialog = new AlertDialog.Builder(this).create();
               dialog.setCancelable(false);
               dialog.setTitle("Layanan Tidak Aktif");
               try {
                  dialog.setMessage(app.util2.JsonFileUtil.findDetailArray(this, mResult,"CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
               } catch (Exception x){
                  dialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
               }
               dialog.setButton(dialog.BUTTON_POSITIVE,"Ya", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                     dialog.dismiss();
                     Intent i = new Intent(TelcoPasca.this, UserAccountUpdate.class);
                     i.putExtra("tipe", "0");
                     i.putExtra("title", "Pengajuan Upgrade");
                     i.putExtra("description", "-");
                     i.putExtra("req_data", "0");
                     startActivity(i);
                  }
               });
               dialog.setButton(dialog.BUTTON_NEGATIVE,"Tidak", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                     dialog.dismiss();
                  }
               });
               dialog.show();
               dialogShown = true;
            }else {
               contentIntent = new Intent(this, TopupVirtualAccount.class);
               contentIntent.putExtra("jenis_data", "manual_topup");
               startActivity(contentIntent);
            }
         } catch (Exception e){
            contentIntent = new Intent(this, TopupVirtualAccount.class);
            contentIntent.putExtra("jenis_data", "manual_topup");
            startActivity(contentIntent);
         }
         drawer.closeDrawer(GravityCompat.START);
         if (!dialogShown) finish();
      } else if (id == R.id.nav_agent) {
         contentIntent = new Intent(this, AgentMaps.class);
         startActivity(contentIntent);
         drawer.closeDrawer(GravityCompat.START);
         finish();
      } else if (id == R.id.nav_faq) {
         contentIntent = new Intent(this, Support.class);
         startActivity(contentIntent);
         drawer.closeDrawer(GravityCompat.START);
      } else if (id == R.id.logout) {
         // The drawer closes right away, while the logout itself only happens if the user confirms
         // with Ya.
         AlertDialog.Builder builder =  new AlertDialog.Builder(TelcoPasca.this);
         builder.setCancelable(true);
         builder.setMessage("Apakah anda yakin logout dari aplikasi?");
         builder.setPositiveButton("Ya",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               resetSession("logout");
            }
         });
         builder.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss();
            }
         });
         builder.show();
         drawer.closeDrawer(GravityCompat.START);
      } else if (id == R.id.nav_solrilin_transaksi) {
         // One PurchaseActivity serves four drawer items; the purchase_view extra chooses which
         // view it shows.
         contentIntent = new Intent(this, PurchaseActivity.class);
         contentIntent.putExtra("purchase_view", "purchase_transaction");
         startActivity(contentIntent);
         drawer.closeDrawers();
      } else if (id == R.id.nav_solrilin_delivery) {
         contentIntent = new Intent(this, PurchaseActivity.class);
         contentIntent.putExtra("purchase_view", "purchase_delivery");
         startActivity(contentIntent);
         drawer.closeDrawers();
      } else if (id == R.id.nav_solrilin_confirm_chat) {
         contentIntent = new Intent(this, PurchaseActivity.class);
         contentIntent.putExtra("purchase_view", "purchase_confirm");
         startActivity(contentIntent);
         drawer.closeDrawers();
      } else if (id == R.id.nav_solrilin_admin) {
         contentIntent = new Intent(this, PurchaseActivity.class);
         contentIntent.putExtra("purchase_view", "purchase_admin");
         startActivity(contentIntent);
         drawer.closeDrawers();
      } else if (id == R.id.nav_pesanan) {
         contentIntent = new Intent(this, DaftarOrder.class);
         startActivity(contentIntent);
         drawer.closeDrawer(GravityCompat.START);
      }
      // Whichever item was chosen, the drawer is closed once more here. Returning true marks the
      // item as selected.
      DrawerLayout drawer = findViewById(R.id.drawer_layout);
      drawer.closeDrawer(GravityCompat.START);
      return true;
   }

   /**
    * When the drawer is open, Back only closes it; otherwise the default back behaviour runs.
    */
   @Override
   public void onBackPressed() {
      DrawerLayout drawer = findViewById(R.id.drawer_layout);
      if (drawer.isDrawerOpen(GravityCompat.START)){
         drawer.closeDrawer(GravityCompat.START);
      }else{
         super.onBackPressed();
      }
   }

   private void resetSession(String tipe){
      // The session reset happens inside the log argument, so it runs every time this line runs,
      // whatever the log level.
      Log.d("TPLOGS", "MainActivity.resetSession sLogs "+MerchantHelper.resetSessionData(this, "msst","null"));

      // Only the session type shows the expiry toast; logout and every other type go straight to
      // login.
      if(!tipe.equals("logout")){
         if(tipe.equals("session")){
            Toast.makeText(this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();
         }
      }

      // For every type this ends by opening LoginActivity and finishing this screen.
      startActivity(new Intent(this, LoginActivity.class));
      finish();
   }

   /**
    * Loads the photo from the foto_profil row, column 7 blob, and shows it circled; a null blob or
    * a missing row uses the image_pp drawable instead. The balance is read separately, then the
    * name and phone come from MerchantHelper. Each cursor block catches its own exceptions, so a
    * failure in the photo block does not stop the balance from loading.
    */
   private void loadProfile(){
      Log.d("SID","RUN");
      try
      {
         profileCursor = db.rawQuery("SELECT * FROM tabel_setting WHERE kode ='foto_profil'",null);
         profileCursor.moveToFirst();
         if(profileCursor.getCount()>0)
         {
            if(!profileCursor.isNull(7))
            {
               Log.d("SID","c_foto is not Null");
               byte[] isheroesImage = profileCursor.getBlob(7);
               // decodeByteArray returns null for bytes it cannot decode; toCircle would then
               // throw, and the outer catch logs it.
               Bitmap isheroes = BitmapFactory.decodeByteArray(isheroesImage, 0, isheroesImage.length);
               profileImage.setImageBitmap(toCircle(isheroes));
               try
               {
                  String thisFotoMode = MerchantHelper.getMerchantData(this, "fp");
                  Log.d("USERACCOUNT","FOTO "+thisFotoMode);
                  // A remote photo is loaded only when the stored fp value contains tokopintar or
                  // bersama; any other value keeps the local blob image.
                  if(thisFotoMode.contains("tokopintar") || thisFotoMode.contains("bersama"))
                  {
                     // Picasso swaps in the image_ppc placeholder at once, then shows the
                     // downloaded image circled by CircleTransform when it arrives, covering the
                     // bitmap set just above.
                     Picasso.get()
                             .load(MerchantHelper.replaceBaseUrl(this, thisFotoMode))
                             .transform(new CircleTransform())
                             .placeholder(R.drawable.image_ppc)
                             .into(profileImage);
                  }
                  else
                  {
                     Log.d("USERACCOUNT","FOTO NOT LOAD "+thisFotoMode);
                  }

               }
               catch (Exception e){
                  Log.d("USERACCOUNT","FOTO MainActivity ERR");
               }
            }
            else
            {
               Log.d("SID","c_foto isNull");
               Bitmap isheroes = BitmapFactory.decodeResource(TelcoPasca.this.getResources(), R.drawable.image_pp);
               profileImage.setImageBitmap(toCircle(isheroes));
            }
         }
         else
         {
            Log.d("SID","c_foto<0");
            Bitmap isheroes = BitmapFactory.decodeResource(TelcoPasca.this.getResources(), R.drawable.image_pp);
            profileImage.setImageBitmap(toCircle(isheroes));
         }

      }
      catch (Exception nk)
      {
         Log.d("SID",nk.getMessage());
         Log.e("Error",nk.getMessage());
         nk.printStackTrace();
      }
      finally
      {
         if (profileCursor != null) profileCursor.close();
      }

      try
      {
         // Takes the balance as text from column 1. The field is not cleared first, so a later
         // call with no saldo row keeps the previous balance.
         saldoCursor = db.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'",null);
         saldoCursor.moveToFirst();
         if(saldoCursor.getCount()>0)
         {
            Log.d("SID","saldo>0");
            saldo = saldoCursor.getString(1);
         }
      }
      catch (Exception nk)
      {
         Log.e("Error",nk.getMessage());
         nk.printStackTrace();
      }
      finally
      {
         if (saldoCursor != null) saldoCursor.close();
      }

      nama = MerchantHelper.getDatabaseString(this,"nama");
      hp = MerchantHelper.getDatabaseString(this,"hp");
      pin = MerchantHelper.getDatabaseString(this,"pin");
      namaToko = MerchantHelper.getDatabaseString(this,"nama_toko");
      alamatToko = MerchantHelper.getDatabaseString(this,"alamat_toko");

      namaText.setText(nama);
      hpText.setText(hp);

      // With no balance ever loaded, the balance text is left untouched. Otherwise US grouping is
      // applied: "150000" parses to 150000.0 and shows as "Rp. 150,000", and "1234.5" shows as
      // "Rp. 1,234.5".
      if (saldo == null) return;
      double result = Double.parseDouble(saldo);
      DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
      String saldo_res = "Rp. " + formatter.format(result);
      saldoText.setText(saldo_res);

   }

   /**
    * Moves the cursor to the tapped row and reads no_cust, removing every hyphen and space
    * whichever appears first. For example "0812-3456 789" becomes "08123456 789" and then
    * "08123456789". If the cursor has no rows, nomorPelanggan keeps its previous value.
    */
   private void selectCustomer(int position){
      if(tagihanCursor.moveToFirst()){
         tagihanCursor.moveToPosition(position);

         nomorPelanggan = tagihanCursor.getString(tagihanCursor.getColumnIndex("no_cust"));
         if(nomorPelanggan.contains("-")){
            nomorPelanggan = nomorPelanggan.replaceAll("-","");
            if(nomorPelanggan.contains(" ")){
               nomorPelanggan = nomorPelanggan.replaceAll(" ","");
            }
         }else if(nomorPelanggan.contains(" ")){
            nomorPelanggan = nomorPelanggan.replaceAll(" ","");
            if(nomorPelanggan.contains("-")){
               nomorPelanggan = nomorPelanggan.replaceAll("-","");
            }
         }
      }

        // The number is set as this activity's result and is also passed to a new instance of this
        // same class, started for result with request code 99.
        Intent replyIntent = new Intent(TelcoPasca.this, TelcoPasca.class);
        replyIntent.putExtra("nomor_pelanggan", nomorPelanggan);
        setResult(RESULT_OK, replyIntent);
        startActivityForResult(replyIntent, 99);
   }

   GridView gridDenom;

   /**
    * onResume follows onRestart in the lifecycle, so returning to this screen runs loadTagihanList
    * from both methods.
    */
   @Override
   protected void onRestart() {
      super.onRestart();
      loadTagihanList();
   }

   @Override
   protected void onResume() {
      // Also runs right after onCreate, so the first display loads the list and profile again
      // after the loads in onCreate.
      super.onResume();
      loadTagihanList();
      loadProfile();
   }

   @Override
   protected void onDestroy() {
      // Closes the helper opened in onCreate and the helper behind db. Both happen before
      // super.onDestroy, while the fields are still set.
      localDb.close();
      dbHelper.close();
      super.onDestroy();
   }
}
