/*
 * Shows a stored transaction receipt from Intent extras and offers share, print, QR and info
 * actions. onCreate runs the maintenance check, copies the receipt, user, shop and product extras
 * into fields, and fills in defaults for the QR dialog type and the transaction number. It then
 * fills the views and registers four click listeners that read those fields. Share builds a text
 * message whose layout depends on the product type, print forwards the receipt fields to
 * DialogPrint with request code 100, the QR button picks a barcode activity by qrDialogType, and
 * info shows an encoded form of the transaction number and date.
 */
package lpi.myboss.Riwayat;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util2.MerchantHelper;

import lpi.myboss.Fungsi.DialogBarcode;
import lpi.myboss.Fungsi.DialogBarcodeTimeLocation;
import lpi.myboss.PrinterBluetooth.DialogPrint;
import lpi.myboss.R;

import maintenance.MaintenanceChecker;

public class MutasiTransaksiDetail extends AppCompatActivity {
    String strukName;
    String strukContent;
    String strukFooter;
    String date;
    String userName;
    String userPhone;
    String shopName;
    String shopAddress;
    String productType;
    String productName;
    String traceCode;
    String serialNumber;
    String qrEnabled;
    String qrData;
    /**
     * Default kept when the "nomor_transaksi" extra is absent; it then shows in the info barcode
     * text.
     */
    String transactionNumber = "KOSONG";
    MerchantHelper merchantHelper;
    TextView infoTextView;
    TextView detailTextView;
    TextView infoFirstTextView;
    TextView infoSecondTextView;
    Button infoButton;
    Button shareButton;
    Button printButton;
    Button qrCodeButton;
    /**
     * Default of "0" means the plain barcode dialog is used.
     */
    String qrDialogType = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.mutasi_transaksi_detail);

        MaintenanceChecker maintenanceChecker = new MaintenanceChecker(this);
        // Runs before any extras are read or views are filled.
        maintenanceChecker.checkMaintenance();

        merchantHelper = new MerchantHelper(this);

        strukName  = getIntent().getStringExtra("nama_struk");
        strukContent  = getIntent().getStringExtra("isi_struk");
        strukFooter  = getIntent().getStringExtra("footer");
        date  = getIntent().getStringExtra("tanggal");

        userName  = getIntent().getStringExtra("user_name");
        userPhone  = getIntent().getStringExtra("user_phone");
        shopName  = getIntent().getStringExtra("shop_name");
        shopAddress  = getIntent().getStringExtra("shop_address");
        productType  = getIntent().getStringExtra("trx_type_product");
        traceCode  = getIntent().getStringExtra("trx_tracecode");
        productName  = getIntent().getStringExtra("trx_display_product");
        serialNumber  = getIntent().getStringExtra("trx_serial_number");

        try{
            qrEnabled  = getIntent().getStringExtra("qrcode");
            qrData  = getIntent().getStringExtra("qrcode_data");
        }
        catch (Exception i){
            Log.d("MTD", "no qr");
        }

        try{
            qrDialogType  = getIntent().getStringExtra("qrcode_dialog");
            // getStringExtra returns null for a missing extra, so the value is reset to "0" so
            // that the equals calls in the QR listener have a value to compare.
            if(qrDialogType == null){
                qrDialogType = "0";
            }
        }
        catch (Exception i){
            qrDialogType = "0";
        }

        try{
            transactionNumber  = getIntent().getStringExtra("nomor_transaksi");
            // Same null-to-default rule as qrDialogType, so the info button always has a number to
            // encode.
            if(transactionNumber == null){
                transactionNumber = "KOSONG";
            }
        }
        catch (Exception k){
            transactionNumber = "KOSONG";
        }

        infoTextView= (TextView) findViewById(R.id.tv_info_transaksi);
        detailTextView= (TextView) findViewById(R.id.tv_detail_transaksi);
        infoFirstTextView= (TextView) findViewById(R.id.tv_info_transaksi_first);
        infoSecondTextView= (TextView) findViewById(R.id.tv_info_transaksi_second);
        infoButton = (Button) findViewById(R.id.info);
        shareButton= (Button) findViewById(R.id.share);
        printButton = (Button) findViewById(R.id.print);
        qrCodeButton = (Button) findViewById(R.id.btnQrCode);

        // The QR button is visible only when the "qrcode" extra is exactly "yes"; otherwise it is
        // GONE, so the QR listener can only run in the "yes" case.
        if(qrEnabled.equals("yes")){
            Log.d("MSG_IMG" , qrData);
            qrCodeButton.setVisibility(View.VISIBLE);
        }
        else{
            qrCodeButton.setVisibility(View.GONE);
        }

        // The same color is multiplied onto the background of each of the three action buttons.
        shareButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY );
        printButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY );
        qrCodeButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY );


        infoTextView.setText(productName);

        String displayedStruk = strukContent;
        // replaceAll takes a regex, here three spaces followed by a colon, which is collapsed to a
        // bare colon for display only, e.g. "Harga   : 5000" becomes "Harga: 5000"; share and
        // print still use the unchanged strukContent.
        displayedStruk = displayedStruk.replaceAll("   :", ":");

        detailTextView.setText(displayedStruk);

        shareButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                String msgStr = "";

                // Only the "pulsa_listrik" type gets the fixed token heading and the footer. Every
                // other type uses productName as its heading and leaves out strukFooter.
                if(productType.equals("pulsa_listrik")){
                    msgStr = "Elektronik Struk " + shopName + "\n";
                    msgStr += "Transaksi Token Listrik" + " (" + date + ")" + "\n\n";

                    msgStr += strukContent + "\n";
                    msgStr += strukFooter;
                }
                else{
                    msgStr = "Elektronik Struk " + shopName + "\n";
                    msgStr += productName + " (" + date + ")" + "\n\n";
                    msgStr += strukContent ;
                }

                merchantHelper.shareText(msgStr);


            }});

        printButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                // The receipt fields are passed to DialogPrint under the same extra keys this
                // activity receives them with.
                Intent a = new Intent(MutasiTransaksiDetail.this, DialogPrint.class);
                a.putExtra("tanggal", date);
                a.putExtra("user_name", userName);
                a.putExtra("user_phone", userPhone);
                a.putExtra("shop_name", shopName);
                a.putExtra("shop_address", shopAddress);
                a.putExtra("nama_struk", strukName);
                a.putExtra("isi_struk", strukContent);
                a.putExtra("footer", strukFooter);
                startActivityForResult(a, 100);
            }});

        qrCodeButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {

                Intent a;
                // qrDialogType is "0" when the extra is missing. "1" opens the time-and-location
                // dialog, and every other value opens the plain barcode dialog.
                if(qrDialogType.equals("0")){
                    a = new Intent(MutasiTransaksiDetail.this, DialogBarcode.class);
                }
                else if(qrDialogType.equals("1")){
                    a = new Intent(MutasiTransaksiDetail.this, DialogBarcodeTimeLocation.class);
                }
                else{
                    a = new Intent(MutasiTransaksiDetail.this, DialogBarcode.class);
                }
                // Every branch sends qrData with show_text "no" and empty text.
                a.putExtra("data_text", qrData);
                a.putExtra("show_text", "no");
                a.putExtra("text", "");
                startActivity(a);
            }});

        infoButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {

                Intent a = new Intent(MutasiTransaksiDetail.this, DialogBarcode.class);
                // The barcode encodes encryptPhoneKeyed of the number and date joined by a bare
                // "|", with "2" as the second argument. The readable text uses " | " with spaces,
                // so with the default it shows "KOSONG | " followed by the date.
                a.putExtra("data_text", merchantHelper.encryptPhoneKeyed(transactionNumber + "|" + date, "2"));
                a.putExtra("show_text", "yes");
                a.putExtra("text", transactionNumber + " | " + date);
                startActivity(a);
            }});
    }
}
