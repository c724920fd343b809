/*
 * Fills a grid with one cell per point type from parallel string arrays indexed by position:
 * title, point, optional icon, a mutation flag and a data-point value. The cell count comes from
 * the title array, so every other array must be at least as long. When the mutation flag text is
 * exactly "true", the cell shows two buttons. One opens RewardPointMutasi for that type; the other
 * asks the hosting RewardPointDetil screen to show its redeem dialog.
 */
package app.reward2;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import app.util2.MerchantHelper;
import lpi.myboss.R;
import lpi.myboss.Reward.RewardPointDetil;
import lpi.myboss.Reward.RewardPointMutasi;

public class PointDetailGridAdapter extends BaseAdapter {
    Context context;
    String[] dataIcon;
    String[] dataMutasi;
    String[] dataPoint;
    String[] dataPoint2;
    String[] dataTitle;

    /**
     * Static, so it holds the inflater from the most recently built adapter. The constructor sets
     * it, and getView relies on that having happened first.
     */
    private static LayoutInflater inflater;

    public class DetailItemHolder {
        Button btnMenu;
        Button btnRedeem;
        TextView textMutasiData;
        TextView textPoint;
        TextView textTitle;
        TextView txtDataPoint;
        ImageView gridImage;

        public DetailItemHolder() {
        }
    }

    public PointDetailGridAdapter(Context context, String[] icon, String[] title, String[] point, String[] mutasi, String[] dataPoint) {
        this.dataIcon = icon;
        this.dataTitle = title;
        this.dataPoint = point;
        this.dataMutasi = mutasi;
        this.dataPoint2 = dataPoint;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.dataTitle.length;
    }

    @Override
    public Object getItem(int position) {
        return Integer.valueOf(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Every call inflates a new cell and creates a new holder, ignoring the recycled view
        // argument. The holder's fields therefore stay tied to this one cell, which its click
        // listeners rely on.
        DetailItemHolder detailItemHolder = new DetailItemHolder();
        View inflate = inflater.inflate(R.layout.point_gridview_detil_item_tipe, (ViewGroup) null);
        detailItemHolder.textTitle = (TextView) inflate.findViewById(R.id.gridview_title);
        detailItemHolder.textPoint = (TextView) inflate.findViewById(R.id.gridview_point);
        detailItemHolder.gridImage = (ImageView) inflate.findViewById(R.id.gridview_icon);
        detailItemHolder.textMutasiData = (TextView) inflate.findViewById(R.id.gridview_mutasi_data);
        detailItemHolder.txtDataPoint = (TextView) inflate.findViewById(R.id.gridview_data_point);
        detailItemHolder.btnMenu = (Button) inflate.findViewById(R.id.btn_mutasi);
        detailItemHolder.btnRedeem = (Button) inflate.findViewById(R.id.btn_redeem);
        detailItemHolder.textTitle.setText(this.dataTitle[position]);
        detailItemHolder.textPoint.setText(MerchantHelper.formatRupiah(this.dataPoint[position]));
        // An icon is loaded only when the value is present and is not the text "NULL" or "null".
        // Otherwise the image view keeps its layout default and the value is only logged.
        if (this.dataIcon[position] == null || this.dataIcon[position].equals("NULL") || this.dataIcon[position].equals("null")) {
            Log.d("DATANIH", String.valueOf(this.dataIcon[position]));
        } else {
            Picasso picasso = Picasso.get();
            Context context = this.context;
            picasso.load(MerchantHelper.replaceBaseUrl(context, this.dataIcon[position])).into(detailItemHolder.gridImage);
        }
        detailItemHolder.textMutasiData.setText(this.dataMutasi[position]);
        detailItemHolder.txtDataPoint.setText(this.dataPoint2[position]);
        // Visibility is decided by reading the mutation flag back from the text view with a
        // case-sensitive comparison. A value such as "True" or " true" therefore hides both
        // buttons.
        if (detailItemHolder.textMutasiData.getText().toString().equals("true")) {
            detailItemHolder.btnMenu.setVisibility(View.VISIBLE);
        } else {
            detailItemHolder.btnMenu.setVisibility(View.GONE);
        }
        if (detailItemHolder.textMutasiData.getText().toString().equals("true")) {
            detailItemHolder.btnRedeem.setVisibility(View.VISIBLE);
        } else {
            detailItemHolder.btnRedeem.setVisibility(View.GONE);
        }
        detailItemHolder.btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is checked again at tap time. The type title and data-point text are
                // read from this cell's own views and sent as the intent extras "tipe" and
                // "data_point".
                if (detailItemHolder.textMutasiData.getText().toString().equals("true")) {
                    Intent intent = new Intent(PointDetailGridAdapter.this.context, RewardPointMutasi.class);
                    intent.putExtra("tipe", detailItemHolder.textTitle.getText().toString());
                    intent.putExtra("data_point", detailItemHolder.txtDataPoint.getText().toString());
                    PointDetailGridAdapter.this.context.startActivity(intent);
                }
            }
        });
        // The redeem tap casts the context to RewardPointDetil. This adapter must therefore be
        // built with that activity as its context, or the tap throws ClassCastException.
        detailItemHolder.btnRedeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((RewardPointDetil) PointDetailGridAdapter.this.context).showRedeemDialog();
            }
        });
        return inflate;
    }
}
