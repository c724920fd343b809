/*
 * Renders one reward or mission entry in a RecyclerView list in one of two states, and routes taps
 * to the screen for that entry. The caller picks bindClosed or bindOpen for each item. Each bind
 * toggles which of the two sibling layouts is visible, loads the icon and copies the same thirteen
 * strings into a set of text views. bindClosed gives its layout a tap that only shows an
 * information dialog. bindOpen gives its layout a tap that branches on menu_mapping, and sometimes
 * item_name, to start a different activity.
 */
package app.mission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import image.ImageLoader;
import lpi.myboss.Fungsi.QRScanner;
import lpi.myboss.Fungsi.QRScannerVision;
import lpi.myboss.Opr.Pks.Dsp.PksDsp;
import lpi.myboss.OprCb.OprMisiSales;
import lpi.myboss.R;
import lpi.myboss.Reward.RewardDetail;

import app.util2.MerchantHelper;

public class RewardItemHolder extends RecyclerView.ViewHolder {

    /**
     * The root view is kept so each bind can look up its child views again. The context is used
     * for image loading, dialogs, preferences and starting activities.
     */
    private View itemView;
    private Context context;

    public RewardItemHolder(View itemView, Context context) {
        super(itemView);
        this.itemView = itemView;
        this.context = context;
    }

    /**
     * Shows the closed layout for an entry. It fills the closed views and the open-layout views
     * with the same data, and attaches a tap handler that only opens a dialog.
     */
    public void bindClosed(final String img_ads,
                           final String item_name,
                           final String item_detil,
                           final String id_program,
                           final String product,
                           final String description,
                           final String syarat_ketentuan,
                           final String img_banner,
                           final String img_icon,
                           final String trx_id,
                           final String misi_tipe,
                           final String menu_mapping,
                           final String dsp_status) {

        RelativeLayout OPEN = (RelativeLayout) itemView.findViewById(R.id.layout_open);
        RelativeLayout CLOSE = (RelativeLayout) itemView.findViewById(R.id.layout_close);
        // Both visibilities are set explicitly because a recycled holder may last have been bound
        // through bindOpen.
        OPEN.setVisibility(View.GONE);
        CLOSE.setVisibility(View.VISIBLE);

        // The open-layout views are filled here too, even though that layout is hidden, so they
        // also carry this item's data.
        ImageView img_icon_open = (ImageView) itemView.findViewById(R.id.img_icon);
        TextView item_name_open = (TextView) itemView.findViewById(R.id.item_name);
        TextView item_detil_open = (TextView) itemView.findViewById(R.id.item_detil);

        ImageView img_icon_close = (ImageView) itemView.findViewById(R.id.img_icon_close);
        TextView item_name_close = (TextView) itemView.findViewById(R.id.item_name_close);
        TextView item_detil_close = (TextView) itemView.findViewById(R.id.item_detil_close);

        TextView txt_id_program = (TextView) itemView.findViewById(R.id.id_program);
        TextView txt_product = (TextView) itemView.findViewById(R.id.product);
        TextView txt_description = (TextView) itemView.findViewById(R.id.description);
        TextView txt_syarat_ketentuan = (TextView) itemView.findViewById(R.id.syarat_ketentuan);
        TextView txt_img_banner = (TextView) itemView.findViewById(R.id.txt_img_banner);
        TextView txt_img_icon = (TextView) itemView.findViewById(R.id.txt_img_icon);
        TextView txt_id_trx_mst = (TextView) itemView.findViewById(R.id.id_trx_mst);
        TextView txt_misi_tipe = (TextView) itemView.findViewById(R.id.misi_tipe);
        TextView txt_menu_mapping = (TextView) itemView.findViewById(R.id.menu_mapping);
        TextView txt_dsp_status = (TextView) itemView.findViewById(R.id.dsp_status);

        // The old drawable is cleared first so a recycled row does not keep the previous item's
        // icon when the load is skipped or throws.
        img_icon_close.setImageDrawable(null);
        try {
            // Only values longer than four characters are loaded. A null img_ads throws inside the
            // try and is swallowed, which leaves the image view empty.
            if (img_ads.length() > 4) {
                // The closed icon loads the URL after MerchantHelper.replaceBaseUrl has rewritten
                // it.
                ImageLoader.with(context).load(MerchantHelper.replaceBaseUrl(context, img_ads)).thumbnail(0.5f).into(img_icon_close);
            }
        }catch (Exception ignored){}

        item_name_close.setText(item_name);
        item_detil_close.setText(item_detil);

        // The open-layout icon is loaded from img_ads exactly as passed, with the same length
        // check and with failures swallowed.
        try {
            if (img_ads.length() > 4) {
                ImageLoader.with(context).load(img_ads)
                        .thumbnail(0.5f)
                        .into(img_icon_open);
            }
        }catch (Exception ignored){}
        item_name_open.setText(item_name);
        item_detil_open.setText(item_detil);
        // These views receive the raw strings in the same order as in bindOpen, one view per
        // parameter.
        txt_id_program.setText(id_program);
        txt_product.setText(product);
        txt_description.setText(description);
        txt_syarat_ketentuan.setText(syarat_ketentuan);
        txt_img_banner.setText(img_banner);
        txt_img_icon.setText(img_icon);
        txt_id_trx_mst.setText(trx_id);
        txt_misi_tipe.setText(misi_tipe);
        txt_menu_mapping.setText(menu_mapping);
        txt_dsp_status.setText(dsp_status);


        // A tap on a closed entry starts nothing; it only shows a dialog saying a photo was
        // already uploaded this week.
        CLOSE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setTitle("Informasi");
                alertDialog.setMessage("Anda telah melakukan upload foto pada minggu ini, silahkan cek riwayat upload foto untuk informasi detil");
                // The dialog has a single positive button, and it only dismisses the dialog.
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                        "YA",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
            }
        });
    }

    /**
     * Shows the open layout for an entry. Unlike bindClosed, it touches only the open-layout
     * views, so the closed views keep whatever an earlier bind wrote into them.
     */
    public void bindOpen(final String img_ads,
                         final String item_name,
                         final String item_detil,
                         final String id_program,
                         final String product,
                         final String description,
                         final String syarat_ketentuan,
                         final String img_banner,
                         final String img_icon,
                         final String trx_id,
                         final String misi_tipe,
                         final String menu_mapping,
                         final String dsp_status) {

        RelativeLayout OPEN = (RelativeLayout) itemView.findViewById(R.id.layout_open);
        RelativeLayout CLOSE = (RelativeLayout) itemView.findViewById(R.id.layout_close);
        OPEN.setVisibility(View.VISIBLE);
        CLOSE.setVisibility(View.GONE);

        ImageView img_icon_open = (ImageView) itemView.findViewById(R.id.img_icon);
        TextView item_name_open = (TextView) itemView.findViewById(R.id.item_name);
        TextView item_detil_open = (TextView) itemView.findViewById(R.id.item_detil);

        TextView txt_id_program = (TextView) itemView.findViewById(R.id.id_program);
        TextView txt_product = (TextView) itemView.findViewById(R.id.product);
        TextView txt_description = (TextView) itemView.findViewById(R.id.description);
        TextView txt_syarat_ketentuan = (TextView) itemView.findViewById(R.id.syarat_ketentuan);
        TextView txt_img_banner = (TextView) itemView.findViewById(R.id.txt_img_banner);
        TextView txt_img_icon = (TextView) itemView.findViewById(R.id.txt_img_icon);
        TextView txt_id_trx_mst = (TextView) itemView.findViewById(R.id.id_trx_mst);
        TextView txt_misi_tipe = (TextView) itemView.findViewById(R.id.misi_tipe);
        TextView txt_menu_mapping = (TextView) itemView.findViewById(R.id.menu_mapping);
        TextView txt_dsp_status = (TextView) itemView.findViewById(R.id.dsp_status);

        // This clears the icon for the same recycling reason as in bindClosed. Here the URL goes
        // through replaceBaseUrl before loading.
        img_icon_open.setImageDrawable(null);
        try {
            if (img_ads.length() > 4) {
                ImageLoader.with(context).load(MerchantHelper.replaceBaseUrl(context, img_ads))
                        .thumbnail(0.5f)
                        .into(img_icon_open);
            }
        }catch (Exception ignored){}
        item_name_open.setText(item_name);
        item_detil_open.setText(item_detil);
        txt_id_program.setText(id_program);
        txt_product.setText(product);
        txt_description.setText(description);
        txt_syarat_ketentuan.setText(syarat_ketentuan);
        txt_img_banner.setText(img_banner);
        txt_img_icon.setText(img_icon);
        txt_id_trx_mst.setText(trx_id);
        txt_misi_tipe.setText(misi_tipe);
        txt_menu_mapping.setText(menu_mapping);
        txt_dsp_status.setText(dsp_status);

        // Opens the screen that matches the item's menu mapping
        OPEN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The branches are tested in order and the first match wins. For example, an item
                // named "Test Upload Photo" whose mapping is "opr_3wh" opens the photo-display
                // branch, not the test branch.
                Intent mIntent;

                if (menu_mapping.equals("opr_cp")) {
                    // Both log lines read the merchant "sales" value only to log it; it does not
                    // affect which screen opens.
                    Log.d("POINTMISI","1 s_id_program.equals = MISI_SALES  s_user_status_sales "+ MerchantHelper.getMerchantData(context,"sales"));
                    try {
                            Log.d("POINTMISI","2 s_id_program.equals = MISI_SALES  s_user_status_sales "+ MerchantHelper.getMerchantData(context,"sales"));
                            // A failure while building or starting the intent is caught and
                            // logged, and no screen opens.
                            mIntent = new Intent(context, OprMisiSales.class);
                            mIntent.putExtra("desc", "STANDARD");
                            context.startActivity(mIntent);
                    } catch (Exception n) {
                        Log.d("SALESMAN", "4 ERROR NULL STRING s_id_program.equals = MISI_SALES "+n.toString());
                    }
                }else if (menu_mapping.equals("opr_3wh") || menu_mapping.equals("misi_foto_display") || menu_mapping.equals("misi_foto_display_old")){
                    // Three mappings share the RewardDetail screen. The "menu_mapping" extra tells
                    // it which one matched, while "reward" is always "misi_foto_display".
                    mIntent = new Intent(context, RewardDetail.class);
                    mIntent.putExtra("menu_mapping",menu_mapping);
                    mIntent.putExtra("item_name",item_name);
                    mIntent.putExtra("item_detil",item_detil);
                    mIntent.putExtra("img_banner",img_banner);
                    // img_ads is not forwarded. The extra is the literal four-character text
                    // "null", and cust_no_ref is the fixed value "-".
                    mIntent.putExtra("img_ads", "null");
                    mIntent.putExtra("syarat_ketentuan",syarat_ketentuan);
                    mIntent.putExtra("id_program",id_program);
                    mIntent.putExtra("id_trx_mst",trx_id);
                    mIntent.putExtra("cust_no_ref", "-");
                    mIntent.putExtra("reward","misi_foto_display");
                    context.startActivity(mIntent);

                }
                else if (item_name.equals("Test Upload Photo")){
                    // This branch is reached only when menu_mapping matched none of the earlier
                    // mappings. Only the "reward" extra is sent.
                    mIntent = new Intent(context, RewardDetail.class);
                    mIntent.putExtra("reward","testuploadphoto");
                    context.startActivity(mIntent);
                }
                else if (menu_mapping.equals("opr_pks")) {
                    try {
                        // The "cekPks" flag in the default preferences is reset to false before
                        // PksDsp opens. apply() queues the write without waiting for it.
                        SharedPreferences mIdentitas = PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor mEditor = mIdentitas.edit();
                        mEditor.putBoolean("cekPks", false);
                        mEditor.apply();

                        mIntent = new Intent(context, PksDsp.class);
                        mIntent.putExtra("desc", "STANDARD");
                        context.startActivity(mIntent);
                    } catch (Exception n) {
                        Log.d("SALESMAN", "4 ERROR NULL STRING s_id_program.equals = MISI_SALES "+n.toString());
                    }
                }
                else if (menu_mapping.equals("opr_doc_update")) {
                    try {
                        // A missing key defaults to Scanner_01.
                        SharedPreferences pref = context.getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
                        String  s_nama_scanner = pref.getString("namaScanner", "Scanner_01");
                        Log.d("SCANNER", "pilihScanner nama_scanner "+s_nama_scanner);

                        // Only "Scanner_02" selects QRScannerVision; every other value, including
                        // the default, opens QRScanner. Both screens receive req_from
                        // "opr_doc_update".
                        if (s_nama_scanner.equals("Scanner_01")) {
                            mIntent = new Intent(context, QRScanner.class);
                            mIntent.putExtra("req_from", "opr_doc_update");
                            context.startActivity(mIntent);
                        } else if (s_nama_scanner.equals("Scanner_02")) {
                            mIntent = new Intent(context, QRScannerVision.class);
                            mIntent.putExtra("req_from", "opr_doc_update");
                            context.startActivity(mIntent);
                        } else {
                            mIntent = new Intent(context, QRScanner.class);
                            mIntent.putExtra("req_from", "opr_doc_update");
                            context.startActivity(mIntent);
                        }
                    } catch (Exception n) {
                        // If reading the preference or starting the activity throws, only a fixed
                        // message is logged and nothing opens.
                        Log.d("SCANNER", "pilihScanner error");
                    }

                }
                else {
                    // A mapping with no matching branch only shows a long toast and starts
                    // nothing.
                    Toast.makeText(context, "Data Tidak Terdefinisi",Toast.LENGTH_LONG).show();
                }
            }
        });


    }
}
