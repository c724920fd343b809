/*
 * Fills one list row with a detail table parsed from a JSON array of objects. showPointDetail and
 * showTrxDetail each show their own title, layout and RecyclerView, hide the other pair and the
 * grid, parse the array into a set of seven parallel String fields, and attach a new adapter built
 * from those arrays. The point view feeds LkTableAdapter with LkRow rows and the transaction view
 * feeds TransactionTableAdapter with Detail rows. Each call rebuilds its table from its own input,
 * so arrays left from an earlier call matter only through the null check on the cust_no array.
 */
package app.sales;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TransactionDetailHolder extends RecyclerView.ViewHolder {
    private View view;
    private Context context;
    /**
     * These seven arrays are parallel, so index i in each comes from the same JSON element. They
     * are replaced when a non-empty array parses; otherwise pointCustNos is cleared.
     */
    private String[] pointCustNos, pointItems, pointJmlTrx, pointTotalTrx, pointValueTrx, pointValueData1, pointValueData2;

    /**
     * Transaction counterparts of the point arrays, filled by showTrxDetail under the same rules.
     */
    private String[] trxCustNos, trxItems, trxJmlTrx, trxTotalTrx, trxValueTrx, trxValueData1, trxValueData2;

    /**
     * ctx is used only to build the layout managers.
     */
    public TransactionDetailHolder(View itemView, Context ctx) {
        super(itemView);
        view = itemView;
        context = ctx;
    }

    /**
     * Builds one LkRow per index, taking the count from pointCustNos; the cust_no values
     * themselves are not passed on. The parameters shadow the fields of the same names. Example:
     * three parsed elements give three rows, from indices 0 to 2.
     */
    private List<LkRow> buildPointItems(String[] pointCustNos, String[] pointItems, String[] pointJmlTrx, String[] pointTotalTrx, String[] pointValueTrx, String[] pointValueData1, String[] pointValueData2){
        List<LkRow> items = new ArrayList<LkRow>();
        // nothing has been parsed yet
        if (pointCustNos == null) {
            return items;
        }
        for (int i=0;i<=pointCustNos.length-1;i++) {
            items.add(new LkRow(pointItems[i], pointJmlTrx[i], pointTotalTrx[i], pointValueTrx[i],pointValueData1[i],pointValueData2[i]));
        }
        return items;
    }


    /**
     * Like buildPointItems, but each Detail takes only item, jml_trx, total_trx and value_trx for
     * its index.
     */
    private List<Detail> buildTrxItems(String[] trxCustNos, String[] trxItems, String[] trxJmlTrx, String[] trxTotalTrx, String[] trxValueTrx, String[] trxValueData1, String[] trxValueData2){
        List<Detail> items = new ArrayList<Detail>();
        // nothing has been parsed yet
        if (trxCustNos == null) {
            return items;
        }
        for (int i=0;i<=trxCustNos.length-1;i++) {
            items.add(new Detail(trxItems[i], trxJmlTrx[i], trxTotalTrx[i], trxValueTrx[i]));
        }
        return items;
    }

    /**
     * Shows the point table: trans_name_v2 gets the title, point_detail_v2 and rv_list_item_2
     * become visible, and point_detail_v1, rv_list_item_1 and gridView1 are hidden.
     */
    public void showPointDetail(String  title, String subTitle, String result){
        LinearLayout layouTrans1 = (LinearLayout) view.findViewById(R.id.point_detail_v1);
        LinearLayout layouTrans2 = (LinearLayout) view.findViewById(R.id.point_detail_v2);
        TextView transName2 = (TextView) view.findViewById(R.id.trans_name_v2);
        GridView detailListGrid = (GridView) view.findViewById(R.id.gridView1);
        RecyclerView recyclerView1 = (RecyclerView) view.findViewById(R.id.rv_list_item_1);
        RecyclerView recyclerView2 = (RecyclerView) view.findViewById(R.id.rv_list_item_2);

        transName2.setText(title);
        layouTrans2.setVisibility(View.VISIBLE);
        recyclerView2.setVisibility(View.VISIBLE);
        detailListGrid.setVisibility(View.GONE);
        recyclerView1.setVisibility(View.GONE);
        layouTrans1.setVisibility(View.GONE);

        JSONArray jsonArray = null;

        try {
            // A string that is not a JSON array is logged and leaves jsonArray null.
            jsonArray = new JSONArray(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With unparsable or empty input, pointCustNos stays null, which gives an empty table.
        pointCustNos = null;
        if(jsonArray != null && jsonArray.length() != 0) {
            // New arrays are sized to the input, so indices line up across all seven.
            pointCustNos     = new String[jsonArray.length()];
            pointItems       = new String[jsonArray.length()];
            pointJmlTrx      = new String[jsonArray.length()];
            pointTotalTrx    = new String[jsonArray.length()];
            pointValueTrx    = new String[jsonArray.length()];
            pointValueData1  = new String[jsonArray.length()];
            pointValueData2  = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    // All seven keys are read into locals before any slot is written, so an
                    // element that is not an object or lacks a key leaves all seven slots at that
                    // index null rather than half filled, and the loop moves on.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String custNo    =  jsonObject.getString("cust_no");
                    String item       =  jsonObject.getString("item");
                    String jmlTrx    =  jsonObject.getString("jml_trx");
                    String totalTrx   =  jsonObject.getString("total_trx");
                    String valueTrx  =  jsonObject.getString("value_trx");
                    String dataTrx1  =  jsonObject.getString("value_data_1");
                    String dataTrx2  =  jsonObject.getString("value_data_2");

                    pointCustNos[i]       = custNo;
                    pointItems[i]         = item;
                    pointJmlTrx[i]        = jmlTrx;
                    pointTotalTrx[i]      = totalTrx;
                    pointValueTrx[i]      = valueTrx;
                    pointValueData1[i]    = dataTrx1;
                    pointValueData2[i]    = dataTrx2;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // A new adapter and layout manager are attached on every call, replacing whatever table
        // this row showed before.
        final LkTableAdapter adapter = new LkTableAdapter(buildPointItems(pointCustNos, pointItems, pointJmlTrx, pointTotalTrx, pointValueTrx, pointValueData1, pointValueData2));
        recyclerView2.setLayoutManager(new LinearLayoutManager(context));
        recyclerView2.setAdapter(adapter);
    }


    /**
     * Mirror of showPointDetail for the transaction table: trans_name_v1, point_detail_v1 and
     * rv_list_item_1 are shown, while point_detail_v2, rv_list_item_2 and the grid are hidden.
     */
    public void showTrxDetail(String title, String subtitle, String result){
        LinearLayout layouTrans1 = (LinearLayout) view.findViewById(R.id.point_detail_v1);
        LinearLayout layouTrans2 = (LinearLayout) view.findViewById(R.id.point_detail_v2);
        GridView detailListGrid = (GridView) view.findViewById(R.id.gridView1);
        RecyclerView recyclerView1 = (RecyclerView) view.findViewById(R.id.rv_list_item_1);
        RecyclerView recyclerView2 = (RecyclerView) view.findViewById(R.id.rv_list_item_2);

        TextView transName1 = (TextView) view.findViewById(R.id.trans_name_v1);
        transName1.setText(title);

        layouTrans1.setVisibility(View.VISIBLE);
        detailListGrid.setVisibility(View.GONE);
        recyclerView1.setVisibility(View.VISIBLE);
        layouTrans2.setVisibility(View.GONE);
        recyclerView2.setVisibility(View.GONE);

        JSONArray jsonArray = null;

        try {
            jsonArray = new JSONArray(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Empty or unparsable input gives an empty table, the same as for the point arrays.
        trxCustNos = null;
        if(jsonArray != null && jsonArray.length() != 0) {
            trxCustNos     = new String[jsonArray.length()];
            trxItems       = new String[jsonArray.length()];
            trxJmlTrx      = new String[jsonArray.length()];
            trxTotalTrx    = new String[jsonArray.length()];
            trxValueTrx    = new String[jsonArray.length()];
            trxValueData1  = new String[jsonArray.length()];
            trxValueData2  = new String[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    // As in the point loop, a bad element leaves every slot at i null and the rest
                    // of the array is still read.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String custNo    =  jsonObject.getString("cust_no");
                    String item       =  jsonObject.getString("item");
                    String jmlTrx    =  jsonObject.getString("jml_trx");
                    String totalTrx  =  jsonObject.getString("total_trx");
                    String valueTrx  =  jsonObject.getString("value_trx");
                    String dataTrx1  =  jsonObject.getString("value_data_1");
                    String dataTrx2  =  jsonObject.getString("value_data_2");

                    trxCustNos[i]       = custNo;
                    trxItems[i]         = item;
                    trxJmlTrx[i]        = jmlTrx;
                    trxTotalTrx[i]      = totalTrx;
                    trxValueTrx[i]      = valueTrx;
                    trxValueData1[i]    = dataTrx1;
                    trxValueData2[i]    = dataTrx2;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // TransactionTableAdapter adds a header row, so n parsed elements give n + 1 rows, and
        // empty or unparsable input still shows the header.
        final TransactionTableAdapter adapter = new TransactionTableAdapter(buildTrxItems(trxCustNos, trxItems, trxJmlTrx, trxTotalTrx, trxValueTrx, trxValueData1, trxValueData2));
        recyclerView1.setLayoutManager(new LinearLayoutManager(context));
        recyclerView1.setAdapter(adapter);
    }
}
