/*
 * Fills a grid with one cell per reward point type from parallel string arrays indexed by
 * position, with the count taken from the title array. Each cell shows a title, a formatted point
 * and an optional icon. It also writes the id, exchange flag, mutation flag and data-point value
 * into its text views, which the listeners read back at tap time. The option menu opens only when
 * the mutation flag is "true", and from it the user can open RewardPointMutasi or call redeemPoint
 * on the hosting Reward activity. The QR button posts the merchant number to the QR time endpoint;
 * on an OK reply it opens DialogBarcode with an encrypted payload built from that reply.
 */
package app.reward2;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import app.util2.MerchantHelper;
import lpi.myboss.Fungsi.DialogBarcode;
import lpi.myboss.R;
import lpi.myboss.Reward.Reward;
import lpi.myboss.Reward.RewardPointMutasi;

import org.json.JSONException;
import org.json.JSONObject;

public class PointGridAdapter extends BaseAdapter {
    Context context;
    String[] dataIdDetailPoint;
    String[] dataShowQR;
    String[] dataIcon;
    String[] dataMutasi;
    String[] dataPoint;
    String[] dataPoint2;
    String[] dataTitle;
    String[] dataTukarPoint;
    /**
     * Holds the most recently opened popup. All cells of this adapter share this field, so opening
     * a menu in one cell replaces the reference to the previous popup.
     */
    private PopupMenu popup;
    /**
     * Static and created lazily by the first QR tap, then reused by every PointGridAdapter
     * instance.
     */
    private static RequestQueue sharedRequestQueue;

    /**
     * Static, so each constructor overwrites it, and getView relies on one having been set before
     * it runs.
     */
    private static LayoutInflater inflater;

    public class GridItemHolder {
        TextView textMutasiData;
        TextView textPoint;
        TextView textTitle;
        TextView txtDataPoint;
        TextView txtIdDetailPoint;
        TextView txitTukarPpint;
        ImageView gridImage;
        ImageView imgOption;
        Button btnQR;

        public GridItemHolder() {
        }
    }

    public PointGridAdapter(Context context, String[] showQR, String[] idDetailPoint, String[] tukarPoint, String[] icon, String[] title, String[] point, String[] mutasi, String[] dataPoint) {
        this.dataShowQR = showQR;
        this.dataIdDetailPoint = idDetailPoint;
        this.dataTukarPoint = tukarPoint;
        this.dataIcon = icon;
        this.dataTitle = title;
        this.dataPoint = point;
        this.dataMutasi = mutasi;
        this.dataPoint2 = dataPoint;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // Requests the QR time data and shows the encrypted QR content for the given detail point
    private void bacaQR(String idDetailPoint) {
        if (sharedRequestQueue == null) {
            // Built from the application context, so the static queue does not keep an activity
            // alive.
            sharedRequestQueue = Volley.newRequestQueue(this.context.getApplicationContext());
        }
        RequestQueue requestQueue = sharedRequestQueue;
        HashMap params = new HashMap();
        // The request body is a JSON object holding the merchant's stored "idm" value as custNo,
        // plus a fixed app version string.
        params.put("custNo", MerchantHelper.getMerchantData(this.context, "idm"));
        params.put("appVersion", "3.0.250219.0");
        String url = MerchantHelper.replaceBaseUrl(this.context, MerchantHelper.qrCodeTimeUrl);
        JSONObject requestBody = new JSONObject(params);
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String loggedNumber;
                try {
                    // A status other than "OK", a missing key or a failed JSON read all end with
                    // the same toast and no dialog.
                    if (!response.getString("status").equals("OK")) {
                        Toast.makeText(PointGridAdapter.this.context, "QR Tidak Dapat Ditampilkan", Toast.LENGTH_LONG).show();
                        return;
                    }
                    String message = response.getString("message");
                    // The message must be at least two characters long. When it starts with "62",
                    // only the logged copy swaps that prefix for "0": for example, "62812|t1|t2"
                    // is logged as "0812|t1|t2". The unmodified message is what gets split into
                    // fields below.
                    String withoutPrefix = message.substring(2, message.length());
                    if (message.substring(0, 2).equals("62")) {
                        loggedNumber = "0" + withoutPrefix;
                    } else {
                        loggedNumber = message;
                    }
                    Log.d("SHOWQR", "no_hp_time " + loggedNumber);
                    // The message must split on "|" into at least three fields. The first field is
                    // only logged, and the second and third go into the QR payload. With fewer
                    // fields, nextToken throws NoSuchElementException, which propagates out of
                    // onResponse because only JSONException is caught.
                    StringTokenizer stringTokenizer = new StringTokenizer(message, "|");
                    String firstToken = stringTokenizer.nextToken();
                    String secondToken = stringTokenizer.nextToken();
                    String thirdToken = stringTokenizer.nextToken();
                    Log.d("SHOWQR", "data_no_hp " + firstToken);
                    Log.d("POINTDETAIL", " data_id_detail_point GRID  " + idDetailPoint);
                    Intent intent = new Intent(PointGridAdapter.this.context, DialogBarcode.class);
                    // The plaintext is idm|idDetailPoint|second|third: for merchant M1, detail 12
                    // and the reply "62812|t1|t2", it is "M1|12|t1|t2". It is encrypted with a
                    // fixed key and sent as "data_text", along with show_text "no" and an empty
                    // text extra.
                    intent.putExtra("data_text", MerchantHelper.encryptWithKey(MerchantHelper.getMerchantData(PointGridAdapter.this.context, "idm") + "|" + idDetailPoint + "|" + secondToken + "|" + thirdToken, "<QR_KEY>"));
                    intent.putExtra("show_text", "no");
                    intent.putExtra("text", "");
                    PointGridAdapter.this.context.startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(PointGridAdapter.this.context, "QR Tidak Dapat Ditampilkan", Toast.LENGTH_LONG).show();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("error nih ya ", "UserAccount " + volleyError.toString());
                Toast.makeText(PointGridAdapter.this.context, "QR Tidak Dapat Ditampilkan", Toast.LENGTH_LONG).show();
            }
        };
        // Caching is disabled below so each tap fetches fresh time
        // data.
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, requestBody, successListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                // Volley asks for the headers when it sends the request, so the stored "tn"
                // merchant value is read at that moment rather than when the request is built.
                HashMap headers = new HashMap();
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(PointGridAdapter.this.context, "tn"));
                return headers;
            }
        };
        request.setShouldCache(false);
        requestQueue.add(request);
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
        View itemView;
        // Each call inflates a fresh cell with its own holder and ignores the recycled view, so
        // each cell's listeners always read that cell's own views.
        GridItemHolder gridItemHolder = new GridItemHolder();
        LayoutInflater layoutInflater = inflater;
        View inflate = layoutInflater.inflate(R.layout.point_gridview_item_tipe, (ViewGroup) null);
        gridItemHolder.txtIdDetailPoint = (TextView) inflate.findViewById(R.id.gridview_id_detail_point);
        gridItemHolder.txitTukarPpint = (TextView) inflate.findViewById(R.id.gridview_tukar_point);
        gridItemHolder.textTitle = (TextView) inflate.findViewById(R.id.gridview_title);
        gridItemHolder.textPoint = (TextView) inflate.findViewById(R.id.gridview_point);
        gridItemHolder.gridImage = (ImageView) inflate.findViewById(R.id.gridview_icon);
        gridItemHolder.textMutasiData = (TextView) inflate.findViewById(R.id.gridview_mutasi_data);
        gridItemHolder.txtDataPoint = (TextView) inflate.findViewById(R.id.gridview_data_point);
        gridItemHolder.imgOption = (ImageView) inflate.findViewById(R.id.icon_menu);
        gridItemHolder.btnQR = (Button) inflate.findViewById(R.id.btn_qr);
        // The id and exchange flag are written into the cell's text views so the menu listener can
        // read them back when the user taps.
        gridItemHolder.txtIdDetailPoint.setText(this.dataIdDetailPoint[position]);
        gridItemHolder.txitTukarPpint.setText(this.dataTukarPoint[position]);
        gridItemHolder.textTitle.setText(this.dataTitle[position]);
        gridItemHolder.textPoint.setText(MerchantHelper.formatRupiah(this.dataPoint[position]));
        // The icon is loaded only when it is present and is not "NULL" or "null". Both branches
        // return the same freshly inflated cell.
        if (this.dataIcon[position] == null || this.dataIcon[position].equals("NULL") || this.dataIcon[position].equals("null")) {
            itemView = inflate;
            Log.d("DATANIH", String.valueOf(this.dataIcon[position]));
        } else {
            itemView = inflate;
            Picasso.get().load(MerchantHelper.replaceBaseUrl(this.context, this.dataIcon[position])).into(gridItemHolder.gridImage);
        }
        gridItemHolder.textMutasiData.setText(this.dataMutasi[position]);
        gridItemHolder.txtDataPoint.setText(this.dataPoint2[position]);
        // Using "true".equals keeps a null show-QR entry from throwing. Any value other than
        // exactly "true" hides the QR button.
        if ("true".equals(this.dataShowQR[position])) {
            gridItemHolder.btnQR.setVisibility(View.VISIBLE);
        } else {
            gridItemHolder.btnQR.setVisibility(View.GONE);
        }
        gridItemHolder.imgOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on the option icon do nothing unless the mutation flag text is exactly
                // "true". Because the check inside reads the same text, the mutation entry is
                // always visible whenever the menu opens.
                if (gridItemHolder.textMutasiData.getText().toString().equals("true")) {
                    PointGridAdapter pointGridAdapter = PointGridAdapter.this;
                    pointGridAdapter.popup = new PopupMenu(pointGridAdapter.context, view);
                    PointGridAdapter.this.popup.getMenuInflater().inflate(R.menu.menu_item_point, PointGridAdapter.this.popup.getMenu());
                    MenuItem findItem = PointGridAdapter.this.popup.getMenu().findItem(R.id.menu_mutasi);
                    if (gridItemHolder.textMutasiData.getText().toString().equals("true")) {
                        findItem.setVisible(true);
                    } else {
                        findItem.setVisible(false);
                    }
                    MenuItem redeemItem = PointGridAdapter.this.popup.getMenu().findItem(R.id.menu_redeem);
                    // The redeem entry appears only when the exchange flag text is exactly "true".
                    if (gridItemHolder.txitTukarPpint.getText().toString().equals("true")) {
                        redeemItem.setVisible(true);
                    } else {
                        redeemItem.setVisible(false);
                    }
                    PointGridAdapter.this.popup.show();
                    PopupMenu popupMenu = PointGridAdapter.this.popup;
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            int itemId = menuItem.getItemId();
                            // A mutation tap opens RewardPointMutasi with the cell's title and
                            // data-point text. A redeem tap calls redeemPoint on the context,
                            // which must be a Reward activity, passing the data point, detail id
                            // and title in that order.
                            if (itemId != R.id.menu_mutasi) {
                                if (itemId == R.id.menu_redeem) {
                                    if (gridItemHolder.textMutasiData.getText().toString().equals("true")) {
                                        ((Reward) PointGridAdapter.this.context).redeemPoint(gridItemHolder.txtDataPoint.getText().toString(), gridItemHolder.txtIdDetailPoint.getText().toString(), gridItemHolder.textTitle.getText().toString());
                                    } else {
                                        Toast.makeText(PointGridAdapter.this.context, "Point tidak dapat ditukar", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                Intent intent = new Intent(PointGridAdapter.this.context, RewardPointMutasi.class);
                                intent.putExtra("tipe", gridItemHolder.textTitle.getText().toString());
                                intent.putExtra("data_point", gridItemHolder.txtDataPoint.getText().toString());
                                PointGridAdapter.this.context.startActivity(intent);
                            }
                            return false;
                        }
                    });
                }
            }
        });
        gridItemHolder.btnQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PointGridAdapter pointGridAdapter = PointGridAdapter.this;
                // The id is read from the adapter's array at tap time, using the position captured
                // at bind, rather than from the cell's text view.
                pointGridAdapter.bacaQR(pointGridAdapter.dataIdDetailPoint[position]);
            }
        });
        return itemView;
    }
}
