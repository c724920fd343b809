/*
 * Shows a list of BankItem entries, one row per item from the va_topup_bank_item layout. getView
 * copies every field of the item into its own TextView in the row. It loads the bank's logo with
 * Picasso from a URL rewritten by MerchantHelper.replaceBaseUrl, and falls back to the launcher
 * icon when the URL is too short. The list passed in is used directly rather than copied, so
 * changes to it show after notifyDataSetChanged.
 */
package app.bank2;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import app.util2.MerchantHelper;
import lpi.myboss.R;

public class BankAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<BankItem> items;
    private List<BankItem> originalItems;

    public BankAdapter(Activity activity, List<BankItem> items) {
        this.activity  = activity;
        this.items     = items;
        this.originalItems = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is fetched lazily on the first row and reused after that.
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused as it is; all its text views are overwritten below, so no text
        // from its earlier item remains.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.va_topup_bank_item, null);
        }

        // The row's views are looked up on every call rather than cached.
        TextView vName              = (TextView) convertView.findViewById(R.id.item_name);
        TextView vId                = (TextView) convertView.findViewById(R.id.item_id);
        TextView vEnable            = (TextView) convertView.findViewById(R.id.item_enable);
        TextView vTipeInput         = (TextView) convertView.findViewById(R.id.item_tipe_input);
        TextView vTipeInfo          = (TextView) convertView.findViewById(R.id.item_tipe_info);
        TextView vImageUrl          = (TextView) convertView.findViewById(R.id.item_image_url);
        TextView vRekeningNo        = (TextView) convertView.findViewById(R.id.item_rekening_no);
        TextView vRekeningNama      = (TextView) convertView.findViewById(R.id.item_rekening_nama);
        TextView vJenisTopup        = (TextView) convertView.findViewById(R.id.item_jenis_topup);
        ImageView imgBank           = (ImageView) convertView.findViewById(R.id.img_bank);

        BankItem item     = items.get(position);
        String name       = item.getName();
        String id         = item.getId();
        String imageUrl   = item.getImageUrl();
        String enable     = item.getEnable();
        String tipeInput  = item.getTipeInput();
        String tipeInfo   = item.getTipeInfo();
        String rekNo      = item.getRekeningNo();
        String rekNama    = item.getRekeningNama();
        String jenisTopup = item.getJenisTopup();

        vName.setText(name);
        vId.setText(id);
        vEnable.setText(enable);
        vTipeInput.setText(tipeInput);
        vTipeInfo.setText(tipeInfo);
        vImageUrl.setText(imageUrl);
        vRekeningNo.setText(rekNo);
        vRekeningNama.setText(rekNama);
        vJenisTopup.setText(jenisTopup);

        // URLs of five characters or fewer, including an empty string, show the launcher icon;
        // because length() is called here, imageUrl must not be null.
        if (imageUrl.length() > 5) {
            try {
                // A failure while building the request is printed, and the row is still returned
                // without a new image.
                Picasso.get().load(MerchantHelper.replaceBaseUrl(activity, imageUrl)).into(imgBank);
            } catch (Exception mE) { mE.printStackTrace(); }
        } else {
            imgBank.setImageResource(R.mipmap.ic_launcher);
        }
        return convertView;
    }
}
