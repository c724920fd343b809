/*
 * Collects identity and home-address details and then shows a terms-and-conditions step with an
 * agreement checkbox. The screen opens on the data section, and the submit button swaps it for the
 * terms section. Province, city, district and subdistrict are picked by launching
 * GetGovernmentData with request code 1011 and the level to load. onActivityResult tells the level
 * from the result code, clears every field and id below it, and stores the chosen id and name.
 * Each picker refuses to open until the levels above it have text and passes their ids, so
 * selections must go province, city, district, then subdistrict.
 */
package lpi.myboss.Dompet.Landing;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import lpi.myboss.R;
import lpi.myboss.Register.GetGovernmentData;

import app.util2.MerchantHelper;

public class LandingSK extends AppCompatActivity {
    MerchantHelper api;
    ImageView banner;
    TextView title, detail;
    RelativeLayout skView;
    LinearLayout skData, skBtnData, skBtnView;
    Button submitButton, confirmButton;
    EditText masaBerlakuKtp, rtKtp, rwKtp, motherName, alamatTinggal, provinsiTinggal, kotaTinggal, kecamatanTinggal, kelurahanTinggal, kodePosTinggal, rtTinggal, rwTinggal;
    CheckBox confirmCheck;
    /**
     * Ids of the chosen address levels and the postal code. Each is null until picked and is reset
     * whenever a higher level changes. The pickers send them as parent ids.
     */
    String provId, kotaId, kecId, kelId, postalCode;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("LOKASI", requestCode+" "+resultCode+" "+data);

        // Only request 1011 is handled. A result code outside 1012 to 1015, such as a cancelled
        // picker, leaves every field unchanged.
        if (requestCode==1011){
            String name;
            // A new province clears city, district, subdistrict and postal code. After a full
            // address has been picked, this means no stale city or district id is sent alongside
            // the new province.
            if (resultCode == 1012) {
                provinsiTinggal.setText("");
                kotaTinggal.setText("");
                kecamatanTinggal.setText("");
                kelurahanTinggal.setText("");
                provId = null;
                kotaId = null;
                kecId = null;
                kelId = null;
                kodePosTinggal.setText("");
                postalCode = null;
                provId = data.getStringExtra("s_prov_id");
                name = data.getStringExtra("s_prov_name");
                // The field was just cleared, so appending leaves exactly the chosen name in it.
                provinsiTinggal.append(name);
            } else if (resultCode == 1013) {
                // A new city clears the district, subdistrict and postal code but keeps the province.
                kotaTinggal.setText("");
                kecamatanTinggal.setText("");
                kelurahanTinggal.setText("");
                kotaId = null;
                kecId = null;
                kelId = null;
                kodePosTinggal.setText("");
                postalCode = null;
                kotaId = data.getStringExtra("s_kota_id");
                name = data.getStringExtra("s_kota_name");
                kotaTinggal.append(name);
            } else if (resultCode == 1014) {
                // A new district clears only the subdistrict and postal code below it.
                kecamatanTinggal.setText("");
                kelurahanTinggal.setText("");
                kecId = null;
                kelId = null;
                kodePosTinggal.setText("");
                postalCode = null;
                kecId = data.getStringExtra("s_kec_id");
                name = data.getStringExtra("s_kec_name");
                kecamatanTinggal.append(name);
            } else if (resultCode == 1015) {
                kelurahanTinggal.setText("");
                kelId = null;
                kodePosTinggal.setText("");
                postalCode = null;
                kelId = data.getStringExtra("s_kel_id");
                name = data.getStringExtra("s_kel_name");
                postalCode = data.getStringExtra("s_postalcode");
                kodePosTinggal.append(postalCode);
                kelurahanTinggal.append(name);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.landing_sk_main);
        api = new MerchantHelper(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Syarat dan Ketentuan");
        setSupportActionBar(toolbar);

        skView = (RelativeLayout) findViewById(R.id.sk_view);
        skData = (LinearLayout) findViewById(R.id.sk_data);
        skBtnData = (LinearLayout) findViewById(R.id.sk_btn_data);
        skBtnView = (LinearLayout) findViewById(R.id.sk_btn_view);

        //first view
        skView.setVisibility(View.GONE);
        skBtnView.setVisibility(View.GONE);
        skData.setVisibility(View.VISIBLE);
        skBtnData.setVisibility(View.VISIBLE);

        masaBerlakuKtp = (EditText) findViewById(R.id.et_masa_berlaku_ktp);
        rtKtp = (EditText) findViewById(R.id.et_rt_ktp);
        rwKtp = (EditText) findViewById(R.id.et_rw_ktp);


        alamatTinggal = (EditText) findViewById(R.id.et_alamat_tinggal);
        provinsiTinggal = (EditText) findViewById(R.id.et_provinsi_tinggal);
        kotaTinggal = (EditText) findViewById(R.id.et_kota_tinggal);
        kecamatanTinggal = (EditText) findViewById(R.id.et_kecamatan_tinggal);
        kelurahanTinggal = (EditText) findViewById(R.id.et_kelurahan_tinggal);
        kodePosTinggal = (EditText) findViewById(R.id.et_kode_pos_tinggal);
        rtTinggal = (EditText) findViewById(R.id.et_rt_tinggal);
        rwTinggal = (EditText) findViewById(R.id.et_rw_tinggal);
        
        motherName = (EditText) findViewById(R.id.et_ibu);

        submitButton = (Button) findViewById(R.id.sk_btn_kirim_data);
        banner = (ImageView) findViewById(R.id.sk_banner);
        title = (TextView) findViewById(R.id.sk_title);
        detail = (TextView) findViewById(R.id.sk_detail);

        confirmCheck = (CheckBox) findViewById(R.id.sk_confirm);
        confirmButton = (Button) findViewById(R.id.sk_btn_confirm);
        title.setText("Limit Kredit Bank Mandiri");
        detail.setText("Syarat dan Ketentuan detail Limit Kredit Bank Mandiri");

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only swaps which sections are visible. None of the entered fields are read or
                // checked here.
                skView.setVisibility(View.VISIBLE);
                skBtnView.setVisibility(View.VISIBLE);
                skData.setVisibility(View.GONE);
                skBtnData.setVisibility(View.GONE);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the unchecked case is handled. A ticked box leads to no further action in
                // this listener.
                if (!confirmCheck.isChecked()) {
                    Toast.makeText(LandingSK.this, "Silahkan setuju syarat dan ketentuan", Toast.LENGTH_SHORT).show();
                }
            }
        });


        provinsiTinggal.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // The province is the top level, so every id extra is sent as "x".
                Intent i = new Intent(LandingSK.this, GetGovernmentData.class);
                i.putExtra("gov", "provinsi");
                i.putExtra("prov_id", "x");
                i.putExtra("kota_id", "x");
                i.putExtra("kec_id", "x");
                i.putExtra("kel_id", "x");
                i.putExtra("postalcode", "10010101");
                startActivityForResult(i, 1011);
            }
        });

        kotaTinggal.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // The check looks at the province text, not provId, and provId is then passed as
                // the parent id.
                if (provinsiTinggal.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(), "Pilih Provinsi", Toast.LENGTH_SHORT).show();
                } else {
                    Intent i = new Intent(LandingSK.this, GetGovernmentData.class);
                    i.putExtra("gov", "kabkota");
                    i.putExtra("prov_id", provId);
                    i.putExtra("kota_id", "x");
                    i.putExtra("kec_id", "x");
                    i.putExtra("kel_id", "x");
                    i.putExtra("postalcode", "10010101");
                    startActivityForResult(i, 1011);
                }
            }
        });

        kecamatanTinggal.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Reports the first empty level above the district, province before city.
                String provinsi = provinsiTinggal.getText().toString();
                String kota = kotaTinggal.getText().toString();
                if (provinsi.equals("")){
                    Toast.makeText(getApplicationContext(), "Pilih Provinsi", Toast.LENGTH_SHORT).show();
                } else if (kota.equals("")){
                    Toast.makeText(getApplicationContext(), "Pilih Kota", Toast.LENGTH_SHORT).show();
                } else {
                    Intent i = new Intent(LandingSK.this, GetGovernmentData.class);
                    i.putExtra("gov", "kecamatan");
                    i.putExtra("prov_id", provId);
                    i.putExtra("kota_id", kotaId);
                    i.putExtra("kec_id", "x");
                    i.putExtra("kel_id", "x");
                    i.putExtra("postalcode", "10010101");
                    startActivityForResult(i, 1011);
                }
            }
        });

        kelurahanTinggal.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Needs province, city and district text before it opens. It passes all three
                // parent ids and sends "x" only for the subdistrict id.
                String provinsi = provinsiTinggal.getText().toString();
                String kota = kotaTinggal.getText().toString();
                String kecamatan = kecamatanTinggal.getText().toString();
                if (provinsi.equals("")){
                    Toast.makeText(getApplicationContext(), "Pilih Provinsi", Toast.LENGTH_SHORT).show();
                } else if (kota.equals("")){
                    Toast.makeText(getApplicationContext(), "Pilih Kota", Toast.LENGTH_SHORT).show();
                } else if (kecamatan.equals("")) {
                    Toast.makeText(getApplicationContext(), "Pilih Kecamatan", Toast.LENGTH_SHORT).show();
                } else {
                    Intent i = new Intent(LandingSK.this, GetGovernmentData.class);
                    i.putExtra("gov", "kelurahan");
                    i.putExtra("prov_id", provId);
                    i.putExtra("kota_id", kotaId);
                    i.putExtra("kec_id", kecId);
                    i.putExtra("kel_id", "x");
                    i.putExtra("postalcode", "10010101");
                    startActivityForResult(i, 1011);
                }
            }
        });
    }
}
