/*
 * Reads the bill's fields from the intent extras, turns the status code into a word, shows both,
 * and offers two actions on those same values. Share builds one plain text and hands it to
 * MerchantHelper. Print builds an intent for printCopyStrukTagihanMutasi: first every name in
 * PRINT_EXTRAS is set to "NULL", then the names this screen can fill are overwritten, so those two
 * steps must stay in that order. rawTime supplies the compact timestamp the print screen reads.
 */
package lpi.myboss.Riwayat.Mutasi.Pulsa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import app.util2.MerchantHelper;
import lpi.myboss.R;
import lpi.myboss.Riwayat.Transaksi.Tagihan.printCopyStrukTagihanMutasi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Detail of a postpaid bill payment from the balance mutations (RiwayatTPMutasi,
 * RiwayatTPMutasiRekapDetil, RiwayatTransaksi): the bill as the row carried it, shared as text or
 * reprinted as a "(COPY)" receipt through printCopyStrukTagihanMutasi.
 */
public class MutasiTagihanDetail extends Activity {
    /** Every extra printCopyStrukTagihanMutasi reads; those this screen has no value for are sent as "NULL". */
    private static final String[] PRINT_EXTRAS = {"nama_toko", "alamat_toko", "status_transaksi",
            "inquiry_transactionstatus", "inquiry_transactiontime", "inquiry_transactiontime_raw",
            "listrik_pasca_nominal", "listrik_pasca_adminfee", "new_total_bayar", "listrik_pasca_accname",
            "listrik_pasca_billingperiod", "listrik_pasca_accnumber1", "nama_provider", "nama_product",
            "tarif_daya", "noresi", "ispinalty", "pinalty", "nomorsambungan", "biller", "issurabaya", "receipt",
            "kodetarif", "jatuhtempo", "standmeter", "retribusi", "isdetailharga", "periodeym1", "hargatagihan1",
            "periodeym2", "hargatagihan2", "periodeym3", "hargatagihan3", "periodeym4", "hargatagihan4",
            "periodeym5", "hargatagihan5", "periodeym6", "hargatagihan6", "accalamat", "namapam", "pemakaian",
            "materai", "paytagnonair", "beban", "periodepgn", "volumepakaipgn", "ajreff", "jmltagihan",
            "biayaadminpgn", "totalbayarpgn", "namaoperator", "namabiller", "reference_telco"};

    /**
     * A missing extra becomes "" rather than null, so the later equals, replace and string joins
     * never meet null and an absent field shows as empty text.
     */
    private String extra(String name) {
        String value = getIntent().getStringExtra(name);
        return value == null ? "" : value;
    }

    /**
     * The transaction's time as yyMMddHHmmss, which the print screen reads: from the shown
     * "dd/MM/yyyy HH:mm", or the day of a shown range "dd/MM/yyyy - dd/MM/yyyy".
     */
    private String rawTime() {
        // The full date-time form is tried first. When that throws ParseException, "dd/MM/yyyy"
        // parses just the leading day, since parse(String) need not consume the whole text. For a
        // range, that gives the first day with hour, minute and second all 00.
        for (String shown : new String[]{"dd/MM/yyyy HH:mm", "dd/MM/yyyy"}) {
            try {
                return new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(new SimpleDateFormat(shown, Locale.US).parse(extra("s_tanggal")));
            } catch (ParseException e) {
                // not this form
            }
        }
        // When neither form parses, the shown text is passed through unchanged, so the print
        // screen then receives a value that is not in yyMMddHHmmss.
        return extra("s_tanggal");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.riwayat_detail_tagihan);
        String statusCode = extra("s_statuscode");
        // "000" gives SUKSES, "001", "002" and "003" give PENDING, and any other code, including
        // an empty one from a missing extra, gives GAGAL.
        final String status = statusCode.equals("000") ? "SUKSES"
                : (statusCode.equals("001") || statusCode.equals("002") || statusCode.equals("003")) ? "PENDING" : "GAGAL";
        // Every "-" is removed, so an amount shown as a debit reads as positive: "-25.000" becomes
        // "25.000". The same value feeds the screen, the shared text and the print extra
        // "new_total_bayar".
        final String total = extra("s_total_bayar").replace("-", "");
        ((TextView) findViewById(R.id.tv_tanggal)).setText(extra("s_tanggal"));
        ((TextView) findViewById(R.id.tv_accnumber1)).setText(extra("s_accnumber1"));
        ((TextView) findViewById(R.id.textViewIdTransaksi)).setText(extra("nomor_transaksi"));
        ((TextView) findViewById(R.id.tv_nama_pelanggan)).setText(extra("s_nama_pelanggan"));
        ((TextView) findViewById(R.id.tv_periode_pelanggan)).setText(extra("s_periode_tagihan"));
        ((TextView) findViewById(R.id.tv_tagihan_pelanggan)).setText(extra("s_tagihan_pelanggan"));
        ((TextView) findViewById(R.id.tv_admin_pelanggan)).setText(extra("s_admin_pelanggan"));
        ((TextView) findViewById(R.id.tv_total_bayar)).setText(total);
        ((TextView) findViewById(R.id.tv_status)).setText(status);

        // Built once and captured by the share listener below.
        final MerchantHelper helper = new MerchantHelper(this);
        ((Button) findViewById(R.id.share)).setOnClickListener(v -> helper.shareText(
                extra("display_product") + "\nTanggal : " + extra("s_tanggal")
                        + "\nNo. Pelanggan : " + extra("s_accnumber1")
                        + "\nNama : " + extra("s_nama_pelanggan")
                        + "\nPeriode : " + extra("s_periode_tagihan")
                        + "\nTagihan : " + extra("s_tagihan_pelanggan")
                        + "\nAdmin : " + extra("s_admin_pelanggan")
                        + "\nTotal Bayar : " + total
                        + "\nStatus : " + status));
        ((Button) findViewById(R.id.print)).setOnClickListener(v -> {
            // This intent is built anew on each tap, so it always carries the current extras.
            Intent print = new Intent(this, printCopyStrukTagihanMutasi.class);
            // Fills every key the print screen reads with "NULL" first, so none arrives missing;
            // the puts after this loop overwrite the ones this screen has values for.
            for (String name : PRINT_EXTRAS) {
                print.putExtra(name, "NULL");
            }
            // Shop name and address come from the local merchant database, not from the intent
            // that opened this screen.
            print.putExtra("nama_toko", MerchantHelper.getDatabaseString(this, "nama_toko"));
            print.putExtra("alamat_toko", MerchantHelper.getDatabaseString(this, "alamat_toko"));
            print.putExtra("status_transaksi", status);
            // The raw code goes along with the word chosen from it above, so the print screen gets
            // both.
            print.putExtra("inquiry_transactionstatus", statusCode);
            print.putExtra("inquiry_transactiontime", extra("s_tanggal"));
            print.putExtra("inquiry_transactiontime_raw", rawTime());
            // The bill fields go out under the listrik_pasca_* keys whatever the product is.
            print.putExtra("listrik_pasca_nominal", extra("s_tagihan_pelanggan"));
            print.putExtra("listrik_pasca_adminfee", extra("s_admin_pelanggan"));
            print.putExtra("new_total_bayar", total);
            print.putExtra("listrik_pasca_accname", extra("s_nama_pelanggan"));
            print.putExtra("listrik_pasca_billingperiod", extra("s_periode_tagihan"));
            print.putExtra("listrik_pasca_accnumber1", extra("s_accnumber1"));
            print.putExtra("nama_provider", extra("nama_provider"));
            print.putExtra("nama_product", extra("display_product"));
            print.putExtra("tarif_daya", extra("tarif_daya"));
            startActivity(print);
        });
    }
}
