/*
 * Binds each RewardPointItem to a card showing its banner, name and formatted total. It then
 * parses the item's detail string as a JSON array of point entries into parallel arrays, which
 * feed a PointGridAdapter inside the card. The parsed arrays, the two card buttons and the last
 * detail id live in shared fields that each bind overwrites, so click listeners capture what they
 * need as finals at bind time. The info button opens RewardPointDetil with the raw item data. The
 * QR button runs the same time request and encrypted QR flow as the grid cells, using the last
 * detail id of its own card.
 */
package app.reward2;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import app.util2.MerchantHelper;
import lpi.myboss.Fungsi.DialogBarcode;
import lpi.myboss.R;
import lpi.myboss.Reward.RewardPointDetil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardPointAdapter extends RecyclerView.Adapter<RewardPointAdapter.PointViewHolder> {
    private SimpleAdapter adapter;
    public Button btnInfo;
    public Button btnQR;
    private List<Map<String, Object>> dataList;
    /**
     * These field names do not match their contents. After a bind, dataPoint holds each entry's
     * tukar_point, dataTukarPoint its icon, dataPoint2 its point and dataData its data_point. The
     * positional PointGridAdapter call below depends on exactly this order.
     */
    String[] dataPoint;
    String[] dataTukarPoint;
    String[] dataTitle;
    String[] dataPoint2;
    String[] dataMutasi;
    String[] dataData;
    String[] dataIdDetailPoint;
    String[] dataShowQR;
    /**
     * Holds the id_detail_point of the last entry parsed in the most recent bind; a QR tap sets it
     * to its own card's id, and bacaQR sends this value.
     */
    String dataIDDetailPoint;
    /**
     * Static, so one queue serves all instances. It is built from the application context, so
     * holding it statically does not keep an activity alive.
     */
    private static RequestQueue queue;
    private Context context;
    private List<RewardPointItem> items;

    public class PointViewHolder extends RecyclerView.ViewHolder {
        public GridView gridView;
        public ImageView imageView;
        public TextView textJudul;
        public TextView textKategori;
        public TextView textLama;

        public PointViewHolder(View view) {
            super(view);
            this.imageView = (ImageView) view.findViewById(R.id.point_banner);
            this.textJudul = (TextView) view.findViewById(R.id.point_name);
            this.textKategori = (TextView) view.findViewById(R.id.point_text_total);
            this.textLama = (TextView) view.findViewById(R.id.point_total);
            this.gridView = (GridView) view.findViewById(R.id.gridView);
            // The buttons are shared by the adapter; each bind points them at its own holder's buttons
            RewardPointAdapter.this.btnInfo = (Button) view.findViewById(R.id.btn_info);
            RewardPointAdapter.this.btnQR = (Button) view.findViewById(R.id.btn_qr);
        }
    }

    public RewardPointAdapter(Context context, List<RewardPointItem> list) {
        this.context = context;
        this.items = list;
    }

    // Requests the QR time data and shows the encrypted QR content for the last read detail point
    private void bacaQR() {
        // The id is copied into a final local when the method runs. A later bind that changes the
        // shared field therefore cannot alter the payload of a request already sent.
        final String idDetailPoint = this.dataIDDetailPoint;
        // One RequestQueue is created on first use and reused.
        if (queue == null) {
            queue = Volley.newRequestQueue(this.context.getApplicationContext());
        }
        RequestQueue requestQueue = queue;
        HashMap params = new HashMap();
        params.put("custNo", MerchantHelper.getMerchantData(this.context, "idm"));
        params.put("appVersion", "3.0.250219.0");
        String url = MerchantHelper.replaceBaseUrl(this.context, MerchantHelper.qrCodeTimeUrl);
        JSONObject requestBody = new JSONObject(params);
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject obj) {
                String message;
                try {
                    if (obj.getString("status").equals("OK")) {
                        message = obj.getString("message");
                        // Reply handling matches the grid's QR flow. The message needs at least
                        // two characters and at least three "|"-separated fields; a "62" prefix is
                        // swapped for "0" only in the logged copy; and fields two and three go
                        // into the payload.
                        String withoutPrefix = message.substring(2, message.length());
                        String prefix = message.substring(0, 2);
                        String loggedNumber = message;
                        if (prefix.equals("62")) {
                            loggedNumber = "0" + withoutPrefix;
                        }
                        Log.d("SHOWQR", "no_hp_time " + loggedNumber);
                        StringTokenizer stringTokenizer = new StringTokenizer(message, "|");
                        String firstToken = stringTokenizer.nextToken();
                        String secondToken = stringTokenizer.nextToken();
                        String thirdToken = stringTokenizer.nextToken();
                        Log.d("SHOWQR", "data_no_hp " + firstToken);
                        Log.d("POINTDETAIL", " data_id_detail_point  " + idDetailPoint);
                        Intent intent = new Intent(RewardPointAdapter.this.context, DialogBarcode.class);
                        // With a null id, string concatenation puts the text "null" in that slot,
                        // giving for example "M1|null|t1|t2".
                        intent.putExtra("data_text", MerchantHelper.encryptWithKey(MerchantHelper.getMerchantData(RewardPointAdapter.this.context, "idm") + "|" + idDetailPoint + "|" + secondToken + "|" + thirdToken, "<QR_KEY>"));
                        intent.putExtra("show_text", "no");
                        intent.putExtra("text", "");
                        RewardPointAdapter.this.context.startActivity(intent);
                    } else {
                        // Any status other than "OK" only shows a toast.
                        Toast.makeText(RewardPointAdapter.this.context, "QR Tidak Dapat Ditampilkan", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(RewardPointAdapter.this.context, "QR Tidak Dapat Ditampilkan", Toast.LENGTH_LONG).show();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("error nih ya ", "UserAccount " + volleyError.toString());
                Toast.makeText(RewardPointAdapter.this.context, "QR Tidak Dapat Ditampilkan", Toast.LENGTH_LONG).show();
            }
        };
        // The header carries the stored "tn" merchant value.
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, requestBody, successListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap headers = new HashMap();
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(RewardPointAdapter.this.context, "tn"));
                return headers;
            }
        };
        // Turning caching off keeps Volley from answering a repeated tap from its cache.
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    @Override
    public void onBindViewHolder(PointViewHolder pointViewHolder, int position) {
        JSONObject detail;
        RewardPointItem rewardPointItem = this.items.get(position);
        // The shared button fields are re-pointed at this holder's views on every bind. Holders
        // are recycled, and the holder constructor only set the fields for whichever holder was
        // created last.
        this.btnInfo = (Button) pointViewHolder.itemView.findViewById(R.id.btn_info);
        this.btnQR = (Button) pointViewHolder.itemView.findViewById(R.id.btn_qr);
        this.dataList = new ArrayList();
        Picasso.get().load(MerchantHelper.replaceBaseUrl(this.context, rewardPointItem.getBanner())).into(pointViewHolder.imageView);
        pointViewHolder.textJudul.setText(rewardPointItem.getName());
        pointViewHolder.textKategori.setText(MerchantHelper.formatRupiah(rewardPointItem.getTotal()));
        // Cleared first so that a card with no entries, or whose entries all fail before the id is
        // read, ends with a null id rather than the previous card's id.
        this.dataIDDetailPoint = null;
        JSONArray details = new JSONArray();
        try {
            // detail must be a JSON array string. On a parse failure details stays empty, and the
            // arrays below are rebuilt empty.
            details = new JSONArray(rewardPointItem.getDetail());
            Log.d("DETAIL-DATA", rewardPointItem.getDetail());
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        if (details != null) {
            // Arrays are allocated fresh for each detail, so grid adapters from earlier
            // binds keep their own arrays.
            this.dataShowQR = new String[details.length()];
            this.dataIdDetailPoint = new String[details.length()];
            this.dataPoint = new String[details.length()];
            this.dataTukarPoint = new String[details.length()];
            this.dataTitle = new String[details.length()];
            this.dataPoint2 = new String[details.length()];
            this.dataMutasi = new String[details.length()];
            this.dataData = new String[details.length()];
            int index = 0;
            // Each entry fills slot index of every array. If an entry lacks show_qr,
            // id_detail_point, tukar_point, icon, title, point or mutasi_data, the read throws
            // before any slot is assigned. All of that entry's slots then stay null, although
            // dataIDDetailPoint may already hold its id, and the loop moves on to the next entry.
            while (index < details.length()) {
                try {
                    detail = details.getJSONObject(index);
                    String showQr = detail.getString("show_qr");
                    String idDetailPoint = detail.getString("id_detail_point");
                    Log.d("POINTDETAIL", " id_detail_point  " + idDetailPoint);
                    // For entries with ids "11" and then "12", this field ends as "12", which is
                    // the id the card's QR button sends.
                    this.dataIDDetailPoint = idDetailPoint;
                    String tukarPoint = detail.getString("tukar_point");
                    String icon = detail.getString("icon");
                    String title = detail.getString("title");
                    String point = detail.getString("point");
                    String mutasiData = detail.getString("mutasi_data");
                    // data_point is optional: if it is absent or cannot be read, the entry keeps
                    // "default".
                    String dataPointValue = "default";
                    try {
                        dataPointValue = detail.getString("data_point");
                    } catch (Exception ignored) {
                    }
                    Log.d("POINTDETAIL", index + " s_icon " + icon + " " + title + " " + point);
                    if (showQr.equals("true")) {
                        this.btnQR.setVisibility(View.GONE);
                    } else {
                        this.btnQR.setVisibility(View.GONE);
                    }
                    // A null value becomes the text "NULL". For the icon, PointGridAdapter treats
                    // "NULL" like a missing icon and skips loading it.
                    String idValue = idDetailPoint == null ? "NULL" : idDetailPoint;
                    String iconValue = icon == null ? "NULL" : icon;
                    String titleValue = title == null ? "NULL" : title;
                    String pointValue = point == null ? "NULL" : point;
                    String mutasiValue = mutasiData == null ? "NULL" : mutasiData;
                    String dataValue = dataPointValue == null ? "NULL" : dataPointValue;
                    this.dataShowQR[index] = showQr;
                    RewardPointAdapter.this.dataIdDetailPoint[index] = idValue;
                    RewardPointAdapter.this.dataPoint[index] = tukarPoint;
                    RewardPointAdapter.this.dataTukarPoint[index] = iconValue;
                    RewardPointAdapter.this.dataTitle[index] = titleValue;
                    RewardPointAdapter.this.dataPoint2[index] = pointValue;
                    RewardPointAdapter.this.dataMutasi[index] = mutasiValue;
                    RewardPointAdapter.this.dataData[index] = dataValue;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                index++;
            }
        }
        // Taken as a final here because the next card's bind clears and overwrites the shared
        // field before any tap can happen.
        final String cardIdDetailPoint = this.dataIDDetailPoint;
        try {
            // A new PointGridAdapter is built on every bind from that bind's arrays. If
            // construction or setAdapter throws, the grid falls back to the SimpleAdapter field,
            // or is cleared when that field is null.
            pointViewHolder.gridView.setAdapter(new PointGridAdapter(this.context, this.dataShowQR, this.dataIdDetailPoint, this.dataPoint, this.dataTukarPoint, this.dataTitle, this.dataPoint2, this.dataMutasi, this.dataData));
        } catch (Exception e) {
            SimpleAdapter simpleAdapter = this.adapter;
            if (simpleAdapter == null) {
                pointViewHolder.gridView.setAdapter(null);
            } else {
                pointViewHolder.gridView.setAdapter(simpleAdapter);
            }
        }
        // The listener captures this bind's item, and btnInfo was pointed at this holder's button
        // above.
        this.btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RewardPointAdapter.this.context, RewardPointDetil.class);
                intent.putExtra("point_banner", rewardPointItem.getBanner());
                intent.putExtra("point_name", rewardPointItem.getName());
                intent.putExtra("point_total", MerchantHelper.formatRupiah(rewardPointItem.getTotal()));
                intent.putExtra("point_detil", rewardPointItem.getDetail());
                RewardPointAdapter.this.context.startActivity(intent);
            }
        });
        this.btnQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restoring this card's own id before the call makes the QR request use this
                // card's last entry, even after other cards have been bound.
                RewardPointAdapter.this.dataIDDetailPoint = cardIdDetailPoint;
                RewardPointAdapter.this.bacaQR();
            }
        });
    }

    @Override
    public PointViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated against the parent without attaching, so RecyclerView applies the parent's
        // layout params and attaches the card itself.
        return new PointViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.reward_all_point_item_card, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
