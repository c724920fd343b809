/*
 * Shows one advertisement found by the title passed in the "slide_judul" intent extra. The first
 * matching row of tabel_iklan fills the title, content, link and image views, and the content is
 * also shown as justified HTML in a WebView. Tapping the detail view opens the stored link with
 * ACTION_VIEW. The database helper is opened in onCreate and closed in onDestroy, while the
 * DataSyncHelper's open() is called on create, resume, pause and back press.
 */
package lpi.myboss.DaimajiaSlider;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.R;

public class AdsSlider extends AppCompatActivity
{
  TextView titleView,contentView,linkView;
  TextView detailView;
  DatabaseHelper dbHelper;
  SQLiteDatabase database;
  Cursor cursor;
  ImageView imageView;
  WebView webView;
  String title,link;

  private DataSyncHelper adHelper;
	
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
	
	FirebaseAnalytics.getInstance(this);
	
    setContentView(R.layout.ads_main);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);


    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(false);
    actionBar.setTitle(null);

    View vv = getLayoutInflater().inflate(R.layout.action_back,null);
    actionBar.setCustomView(vv);
    actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
    actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));

    dbHelper   = new DatabaseHelper(this);
    adHelper   = new DataSyncHelper(this);
    adHelper.open();
    database   =dbHelper.getReadableDatabase();

    // If the extra is missing this is null, and String.valueOf turns it into the literal text
    // "null" for the query below.
    title   = getIntent().getStringExtra("slide_judul"/*Identifier key bundle*/);

    titleView   =(TextView) findViewById(R.id.adsJudul);
    contentView =(TextView) findViewById(R.id.adsIsi);
    linkView    =(TextView) findViewById(R.id.adsLink);
    imageView   =(ImageView)findViewById(R.id.adsGambar);
    detailView   =(TextView) findViewById(R.id.tvDetail);
	webView   =(WebView) findViewById(R.id.webview);

	// A colour of 0 is fully transparent, so the layout's background shows behind the HTML.
	webView.setBackgroundColor(0);
    loadAdvertisement();
    detailView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // link is only set when a row was found, so with no match a tap does nothing.
        if (link == null) return;
        Intent intent=new Intent(Intent.ACTION_VIEW);
        intent.setData(
          Uri.parse(link));
        startActivity(intent);
      }
    });

  }

  private void loadAdvertisement() {
    cursor=database.rawQuery("SELECT * FROM tabel_iklan WHERE judul = ?",new String[]{String.valueOf(title)});
    if(cursor.getCount()>0){
      cursor.moveToPosition(0);
      // Columns are read by position, so the table's column order must be title, content, link,
      // image name.
      String judul  =cursor.getString(0);
      String isi    =cursor.getString(1);
      link     =cursor.getString(2);
      String gambar =cursor.getString(3);

      // The image column holds a drawable name, not an id; getIdentifier returns 0 when no
      // drawable has that name.
      int imageResource = getResources().getIdentifier(gambar, "drawable",this.getPackageName());
      titleView.setText(judul);
      contentView.setText(isi);
      linkView.setText(link);
      imageView.setImageResource(imageResource);

	// isi is placed unchanged inside the body, so any markup it holds is rendered as HTML.
	webView.loadDataWithBaseURL(null, String.format("<html><body style=\"text-align:justify\">%s</body></Html>", isi),"text/html","utf-8", null);

	   /*Jika datanya tidak ada*/
    }else{
      // Shown when no row has the requested title; the views keep their layout defaults.
      Toast.makeText(this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
    }
    cursor.close();
  }
  
  public void Back(View view){
	  // Only the view with id btn_back triggers back navigation.
	  if(view.getId()==R.id.btn_back) onBackPressed();
  }
  
  @Override
  public void onBackPressed(){
	  adHelper.open();
	  finish();
	  super.onBackPressed();
  }

  @Override
  protected void onPause() {
	adHelper.open();
	super.onPause();
  }

  @Override
  protected void onRestart() {
	super.onRestart();
  }

  @Override
  protected void onResume() {
	adHelper.open();
	super.onResume();
  }

  @Override
  protected void onDestroy() {
	dbHelper.close();
	super.onDestroy();
  }
}
