/*
 * Fills one list row in one of two modes and opens a detail screen when the row is tapped. The
 * inflated view holds both an RSM and an ASM layout; bindRsm shows the first and hides the second,
 * and bindAsm does the reverse. Each bind sets both visibilities because a recycled view may still
 * be in the other mode. Both methods write the same shared detail TextViews, derive a title from
 * format, and attach a click listener to the visible layout that starts ElleDorDetil with every
 * value as a string extra. The modes differ only in the summarised name, their label ids and a
 * "true"/"false" flag.
 */
package elledor;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import lpi.myboss.R;
import lpi.myboss.Transfer.ElleDor.ElleDorDetil;

import app.util2.MerchantHelper;

/** @noinspection ALL*/
public class ElleDorViewHolder extends RecyclerView.ViewHolder{

    /**
     * The same view passed to the superclass constructor; every lookup in both bind methods
     * searches inside it.
     */
    private View itemView;
    /**
     * Taken from the inflated view in ElleDorAdapter; used only to build the Intent and start
     * ElleDorDetil.
     */
    private Context context;

    public ElleDorViewHolder(View itemView, Context context){
        super(itemView);
        this.itemView=itemView;
        this.context=context;
    }
    /**
     * Binds a DOWNLINER row; the ASM summary shows namaKreditur. format is compared with equals,
     * so a null format throws after the texts are already set and before the listener is replaced;
     * the adapter catches that exception.
     */
    public void bindAsm(final String noDoc, final String tanggal, final String waktu, final String custNoDebitur, final String namaDebitur, final String nohpDebitur, final String custNoKreditur, final String namaKreditur, final String nohpKreditur, final String nominal, final String status, final String tanggalHari, final String format, final String keterangan, final String statusData){
        RelativeLayout rsm = (RelativeLayout) itemView.findViewById(R.id.layout_rsm);
        RelativeLayout asm = (RelativeLayout) itemView.findViewById(R.id.layout_asm);

        // Both visibilities are set on every bind because the holder may last have shown the other
        // layout; GONE also removes the hidden layout from touch handling, so its earlier click
        // listener cannot fire.
        rsm.setVisibility(View.GONE);
        asm.setVisibility(View.VISIBLE);

        TextView tvNoDocAsm = (TextView) itemView.findViewById(R.id.tv_no_doc_asm);
        TextView namaAsm = (TextView) itemView.findViewById(R.id.nama_asm);
        TextView tanggalAsm = (TextView) itemView.findViewById(R.id.tanggal_asm);
        TextView nominalAsm = (TextView) itemView.findViewById(R.id.nominal_asm);

        TextView isi_noDoc = (TextView) itemView.findViewById(R.id.no_doc);
        TextView isi_tanggal = (TextView) itemView.findViewById(R.id.tanggal);
        TextView isi_waktu = (TextView) itemView.findViewById(R.id.waktu);
        TextView isi_custNoDebitur = (TextView) itemView.findViewById(R.id.cust_no_debitur);
        TextView isi_namaDebitur = (TextView) itemView.findViewById(R.id.nama_debitur);
        TextView isi_nohpDebitur = (TextView) itemView.findViewById(R.id.nohp_debitur);
        TextView isi_custNoKreditur = (TextView) itemView.findViewById(R.id.cust_no_kreditur);
        TextView isi_namaKreditur = (TextView) itemView.findViewById(R.id.nama_kreditur);
        TextView isi_nohpKreditur = (TextView) itemView.findViewById(R.id.nohp_kreditur);
        TextView isi_nominal = (TextView) itemView.findViewById(R.id.nominal);
        TextView isi_status = (TextView) itemView.findViewById(R.id.status);
        TextView isi_data_rsm = (TextView) itemView.findViewById(R.id.data_rsm);
        TextView isi_keterangan = (TextView) itemView.findViewById(R.id.keterangan);
        TextView isi_status_data = (TextView) itemView.findViewById(R.id.status_data);
        // The day-date and status labels use a separate id per layout (_asm here, _rsm in
        // bindRsm), unlike the shared detail fields above.
        TextView isi_tanggal_hari = (TextView) itemView.findViewById(R.id.text_tanggal_hari_asm);
        TextView isi_status_asm = (TextView) itemView.findViewById(R.id.text_status_asm);

        tvNoDocAsm.setText(noDoc);
        namaAsm.setText(namaKreditur);
        tanggalAsm.setText(tanggal);
        // Only the summary amount is formatted; the detail field and the extra keep the raw
        // nominal string.
        nominalAsm.setText(MerchantHelper.formatRupiah(nominal));

        isi_noDoc.setText(noDoc);
        isi_tanggal.setText(tanggal);
        isi_waktu.setText(waktu);
        isi_custNoDebitur.setText(custNoDebitur);
        isi_namaDebitur.setText(namaDebitur);
        isi_nohpDebitur.setText(nohpDebitur);
        isi_custNoKreditur.setText(custNoKreditur);
        isi_namaKreditur.setText(namaKreditur);
        isi_nohpKreditur.setText(nohpKreditur);
        isi_nominal.setText(nominal);
        isi_status.setText(status);
        // Marks the row as ASM; bindRsm writes "true", and the status_rsm extra carries the same
        // flag.
        isi_data_rsm.setText("false");
        isi_keterangan.setText(keterangan);
        isi_tanggal_hari.setText(tanggalHari);
        isi_status_asm.setText(status);
        isi_status_data.setText(statusData);

        // Picks the detail title from format, e.g. "2" gives "Oustanding Saldo"; any other value,
        // such as "4" or "", keeps "Bersama ..". The match is exact, including case and
        // whitespace.
        String data = "Bersama ..";
        if (format.equals("1"))
            data = "Request Saldo";
        else if (format.equals("2"))
            data = "Oustanding Saldo";
        else if (format.equals("3"))
            data = "History";

        // Copied into a final local because the anonymous listener can capture only effectively
        // final variables.
        final String dataTitle = data;
        // setOnClickListener replaces any listener from an earlier bind of this holder, so a tap
        // always sends the current row's values.
        asm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, ElleDorDetil.class);
                i.putExtra("format", format);
                i.putExtra("data_title", dataTitle);
                i.putExtra("no_doc", noDoc);
                i.putExtra("tanggal", tanggal);
                i.putExtra("waktu", waktu);
                i.putExtra("cust_no_debitur", custNoDebitur);
                i.putExtra("nama_debitur", namaDebitur);
                i.putExtra("nohp_debitur", nohpDebitur);
                i.putExtra("cust_no_kreditur", custNoKreditur);
                i.putExtra("nama_kreditur", namaKreditur);
                i.putExtra("nohp_kreditur", nohpKreditur);
                i.putExtra("nominal", nominal);
                i.putExtra("status", status);
                i.putExtra("keterangan", keterangan);
                i.putExtra("tanggal_hari", tanggalHari);
                // Both bind methods put the same keys and differ only in this flag; a key renamed
                // here must be renamed in bindRsm too.
                i.putExtra("status_rsm", "false");
                i.putExtra("status_data", statusData);
                context.startActivity(i);
            }
        });

    }

    /**
     * Binds an UPLINER row and mirrors bindAsm, except that it shows the RSM layout, summarises
     * namaDebitur, uses the _rsm label ids and sets the flag to "true".
     */
    public void bindRsm(final String noDoc, final String tanggal, final String waktu, final String custNoDebitur, final String namaDebitur, final String nohpDebitur, final String custNoKreditur, final String namaKreditur, final String nohpKreditur, final String nominal, final String status, final String tanggalHari, final String format, final String keterangan, final String statusData){
        RelativeLayout rsm = (RelativeLayout) itemView.findViewById(R.id.layout_rsm);
        RelativeLayout asm = (RelativeLayout) itemView.findViewById(R.id.layout_asm);

        rsm.setVisibility(View.VISIBLE);
        asm.setVisibility(View.GONE);

        TextView tvNoDocRsm = (TextView) itemView.findViewById(R.id.tv_no_doc_rsm);
        TextView namaRsm = (TextView) itemView.findViewById(R.id.nama_rsm);
        TextView tanggalRsm = (TextView) itemView.findViewById(R.id.tanggal_rsm);
        TextView nominalRsm = (TextView) itemView.findViewById(R.id.nominal_rsm);

        TextView isi_noDoc = (TextView) itemView.findViewById(R.id.no_doc);
        TextView isi_tanggal = (TextView) itemView.findViewById(R.id.tanggal);
        TextView isi_waktu = (TextView) itemView.findViewById(R.id.waktu);
        TextView isi_custNoDebitur = (TextView) itemView.findViewById(R.id.cust_no_debitur);
        TextView isi_namaDebitur = (TextView) itemView.findViewById(R.id.nama_debitur);
        TextView isi_nohpDebitur = (TextView) itemView.findViewById(R.id.nohp_debitur);
        TextView isi_custNoKreditur = (TextView) itemView.findViewById(R.id.cust_no_kreditur);
        TextView isi_namaKreditur = (TextView) itemView.findViewById(R.id.nama_kreditur);
        TextView isi_nohpKreditur = (TextView) itemView.findViewById(R.id.nohp_kreditur);
        TextView isi_nominal = (TextView) itemView.findViewById(R.id.nominal);
        TextView isi_status = (TextView) itemView.findViewById(R.id.status);
        TextView isi_data_rsm = (TextView) itemView.findViewById(R.id.data_rsm);
        TextView isi_keterangan = (TextView) itemView.findViewById(R.id.keterangan);
        TextView isi_status_data = (TextView) itemView.findViewById(R.id.status_data);
        TextView isi_tanggal_hari = (TextView) itemView.findViewById(R.id.text_tanggal_hari_rsm);
        TextView isi_status_rsm = (TextView) itemView.findViewById(R.id.text_status_rsm);

        tvNoDocRsm.setText(noDoc);
        namaRsm.setText(namaDebitur);
        tanggalRsm.setText(tanggal);
        nominalRsm.setText(MerchantHelper.formatRupiah(nominal));

        isi_noDoc.setText(noDoc);
        isi_tanggal.setText(tanggal);
        isi_waktu.setText(waktu);
        isi_custNoDebitur.setText(custNoDebitur);
        isi_namaDebitur.setText(namaDebitur);
        isi_nohpDebitur.setText(nohpDebitur);
        isi_custNoKreditur.setText(custNoKreditur);
        isi_namaKreditur.setText(namaKreditur);
        isi_nohpKreditur.setText(nohpKreditur);
        isi_nominal.setText(nominal);
        isi_status.setText(status);
        isi_data_rsm.setText("true");
        isi_keterangan.setText(keterangan);
        isi_tanggal_hari.setText(tanggalHari);
        isi_status_rsm.setText(status);
        isi_status_data.setText(statusData);

        // Same mapping as in bindAsm; any change to the titles must be made in both methods.
        String data = "Bersama ..";
        if (format.equals("1"))
            data = "Request Saldo";
        else if (format.equals("2"))
            data = "Oustanding Saldo";
        else if (format.equals("3"))
            data = "History";

        final String dataTitle = data;
        rsm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, ElleDorDetil.class);
                i.putExtra("format", format);
                i.putExtra("data_title", dataTitle);
                i.putExtra("no_doc", noDoc);
                i.putExtra("tanggal", tanggal);
                i.putExtra("waktu", waktu);
                i.putExtra("cust_no_debitur", custNoDebitur);
                i.putExtra("nama_debitur", namaDebitur);
                i.putExtra("nohp_debitur", nohpDebitur);
                i.putExtra("cust_no_kreditur", custNoKreditur);
                i.putExtra("nama_kreditur", namaKreditur);
                i.putExtra("nohp_kreditur", nohpKreditur);
                i.putExtra("nominal", nominal);
                i.putExtra("status", status);
                i.putExtra("keterangan", keterangan);
                i.putExtra("tanggal_hari", tanggalHari);
                // "true" here and "false" in bindAsm tell the detail screen which mode the tapped
                // row was in.
                i.putExtra("status_rsm", "true");
                i.putExtra("status_data", statusData);
                context.startActivity(i);
            }
        });

    }
}
