/*
 * Shows the transaction history stored on the device in a searchable list. Before showing it, asks
 * the server for fresh statuses of entries still marked 001, 002 or 003. onCreateView starts a
 * fixed chain: deleteOldHistory trims rows older than three days, then checkPendingTransactions
 * either loads the list or calls getPendingTrx, which copies the pending rows into parallel arrays
 * and starts StatusCheckTask. That task posts one XML status request per pending tracecode on a
 * worker thread and parses each reply into more arrays that share the same index. Its
 * onPostExecute hands the results to loopUpdate, which writes changed statuses back to
 * tabel_riwayat and its detail tables and reloads the list; typing in the search field filters by
 * account number, and tapping a row opens a detail screen chosen by the row's dtrans value.
 */
package app.riwayat;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.StringTokenizer;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jd.DatabaseHelper;
import jd.DataSyncHelper;

import lpi.myboss.MainActivity;
import lpi.myboss.R;
import lpi.myboss.Riwayat.Transaksi.C2C.RiwayatC2CDetail;
import lpi.myboss.Riwayat.Transaksi.M2M.RiwayatM2MDetail;
import lpi.myboss.Riwayat.Transaksi.Pulsa.RiwayatPlsDetail;
import lpi.myboss.Riwayat.Transaksi.Tagihan.RiwayatTagihanDetail;
import lpi.myboss.Riwayat.Transaksi.Tagihan.RiwayatTagihanDetailBpjs;
import lpi.myboss.Riwayat.Transaksi.TokenListrik.RiwayatTokenListrikDetail;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import app.util2.MerchantHelper;

/**
 * Fragment that holds the list views plus many parallel String arrays. Each array filled by
 * StatusCheckTask is sized to pendingStatuses.length, so index i in any of them refers to the
 * pending row stored at pendingTracecodes[i] and pendingTypes[i]. Those arrays are written on the
 * AsyncTask worker thread and read on the main thread by loopUpdate, which runs from onPostExecute
 * after doInBackground has returned.
 */
public class TransactionHistoryFragment extends Fragment {
    private View rootView;
    TextView emptyText;
    Cursor snidCursor;
    EditText searchField;
    ListView listView;
    Cursor transactionStatusCursor;
    Cursor historyCursor;
    /**
     * Type value taken from column 8 of each pending tabel_riwayat row. It decides which XML tags
     * StatusCheckTask reads for that index and which update branch loopUpdate takes; the branches
     * test "pulsa", "pulsa_listrik", "tagihan", "tagihan_bpjs" and "m2m".
     */
    String[] pendingTypes;
    protected ListAdapter listAdapter;
    String[] ref1s;
    String[] ref2s;
    String[] ref3s;
    String[] billingPeriods;
    String[] adminFees;
    String[] nominals;
    String[] balances;
    String[] contactNumbers;
    String[] tertiaryAccNumbers;
    String[] secondaryAccNumbers;
    String[] primaryAccNumbers;
    private DataSyncHelper localStore;
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    Cursor pendingCursor;
    Cursor statusCursor;
    String[] checkedTracecodes;
    MerchantHelper settings;
    private boolean isViewDetached = false;
    /**
     * Set once in onCreateView from settings.currentDateTime() and passed into SQLite's date() by
     * deleteOldHistory. If its text is in a form date() cannot read, date() yields NULL, no row
     * compares true against it, and nothing is deleted.
     */
    String todayDate;
    String[] responseTransactionTimes;
    String[] tracecodes;
    String[] rawResponses;
    String[] responseTracecodes;
    /**
     * Display label for the index being processed in loopUpdate. It is reassigned at the start of
     * every loop pass, so it never carries a label from one transaction into the next.
     */
    String localStatus;
    Cursor tagihanCursor;
    Cursor riwayatCursor;
    String infoLpi;
    String[] infos;
    String[] transactionTimes;
    String[] transactionStatuses;
    /**
     * Server status code per pending index. Bill types fill it from the "transactionstatus" tag
     * and pulsa types from the "statuscode" tag; it stays null for an index whose reply was never
     * parsed.
     */
    String[] statusCodes;
    /**
     * Serial value per pending index, read from the "serialnumber" tag for pulsa and pulsa_listrik
     * only; loopUpdate writes it into info and snid.
     */
    String[] serialNumbers;
    String[] userIds;
    String[] referenceCodes;
    String[] responseTimes;
    String[] responseCodes;
    String[] responseReferenceCodes;
    String[] responseStatuses;
    String[] inquiryCodes;
    /**
     * pendingStatuses and pendingTracecodes are the copy of pending rows taken by getPendingTrx.
     * pendingStatuses.length sets both the number of server requests and the size of every result
     * array.
     */
    String[] pendingStatuses;
    String[] pendingTracecodes;
    Dialog loadingDialog;
    /**
     * Loop counter of doInBackground, kept as a field. It indexes the tracecode sent in the
     * request and every result array written for that request.
     */
    int currentIndex;
    /**
     * Filled only for tagihan and tagihan_bpjs. The value "-" marks a missing value, and
     * loopUpdate builds an info text only when both this and subscriberSegments hold something
     * other than "-".
     */
    String[] powerConsumingCategories;
    String[] subscriberSegments;
    int timeoutMillis = 60000;
    /**
     * Overwritten with each transaction's raw reply just before that reply is parsed. After the
     * loop it holds the reply of the last index that reached the parse step, and onPostExecute
     * uses that value alone to choose between applying updates and showing the time-out toast.
     */
    String lastResponse;
    /**
     * Shows the blocking dialog and copies every row whose transactionstatus is 001, 002 or 003
     * into three parallel arrays, then starts StatusCheckTask. The arrays must be filled before
     * execute() because the task sizes all of its own arrays from pendingStatuses.length and reads
     * pendingTracecodes and pendingTypes by the same index.
     */
    private void getPendingTrx(){
        showLoading();

        String[] checkStatus = new String[]{"001","002","003"};//DALAM PROSES

        // Three codes give nCopies(3, "?") joined as "?,?,?", so the query ends in IN (?,?,?) and
        // each code is bound as its own argument. Adding a code to checkStatus lengthens the
        // placeholder list to match.
        int args = checkStatus.length;
        String placeholders = TextUtils.join(",",Collections.nCopies(args,"?"));
        String pendingTable = "SELECT * FROM tabel_riwayat WHERE transactionstatus IN ("+placeholders+")";

        pendingCursor = database.rawQuery(pendingTable,checkStatus);
        Log.d("RWT_TRACE","Looper, jumlah pending " + pendingCursor.getCount());

        // Sized to the cursor count so indexes 0 to count-1 follow the cursor's row order.
        pendingTracecodes = new String[pendingCursor.getCount()];
        pendingStatuses = new String[pendingCursor.getCount()];
        pendingTypes = new String[pendingCursor.getCount()];

        int nn = 0;
        while(pendingCursor.moveToNext()){
            // Reads columns by position from SELECT *: column 0 is used as the tracecode, column 4
            // as the stored status code that loopUpdate compares with the server's code, and
            // column 8 as the type. A change to the column order of tabel_riwayat shifts these
            // values.
            String getPendingTracecode = pendingCursor.getString(0);
            String getPendingCode = pendingCursor.getString(4);
            String getType = pendingCursor.getString(8);
            Log.d("RWT_TRACE","Looper, tabel_riwayat " + getPendingCode + "counter" + nn);

            // Stops writes past the array ends if the cursor yields more rows than the count taken
            // when the arrays were sized.
            if(nn < pendingStatuses.length){
                pendingTracecodes[nn] = getPendingTracecode;
                pendingStatuses[nn] = getPendingCode;
                pendingTypes[nn] = getType;
                nn++;
            }
        }

        // The task runs asynchronously, so this method returns at once with the dialog still
        // showing; the list is filled later by loopUpdate through onPostExecute.
        new StatusCheckTask().execute();
        Log.d("RWT_TRACE","Looper, cek status");
    }
    /**
     * Runs the same pending query only to count its rows. With at least one pending row it goes to
     * getPendingTrx, which queries again and contacts the server; with none it shows the stored
     * history directly, and no dialog or network call happens.
     */
    private void checkPendingTransactions() {
        String[] strings = new String[]{"001","002","003"};//DALAM PROSES

        int argCount = strings.length;
        String placeholders = TextUtils.join(",", Collections.nCopies(argCount, "?"));
        String getPendingTable = "SELECT * FROM tabel_riwayat WHERE transactionstatus IN ("+placeholders+")";

        pendingCursor = database.rawQuery(getPendingTable, strings);
        Log.d("RWT_TRACE","Looper, jumlah pending " + pendingCursor.getCount());

        if(pendingCursor.getCount() > 0){
            getPendingTrx();
        }else {
            loadDataRiwayat();
        }
    }
    /**
     * First step of the chain started by onCreateView. Deletes rows dated on or before the day
     * three days before todayDate from the summary table and three detail tables, then continues
     * with the pending check.
     */
    private void deleteOldHistory() {
        Log.d("TIMEDATE","date now - "+todayDate);

        // SQLite's date(todayDate, '-3 day') returns the calendar date three days earlier as
        // YYYY-MM-DD text, and each row whose datetime compares less than or equal to that text is
        // deleted.
        String query = "DELETE FROM tabel_riwayat WHERE datetime <= date('"+todayDate+"','-3 day')";
        String queryPulsa = "DELETE FROM tabel_riwayat_pulsa WHERE datetime <= date('"+todayDate+"','-3 day')";
        String delete2 = "DELETE FROM tabel_riwayat_tagihan WHERE datetime <= date('"+todayDate+"','-3 day')";
        String delete3 = "DELETE FROM tabel_riwayat_m2m WHERE datetime <= date('"+todayDate+"','-3 day')";

        // Each execSQL commits on its own. If one throws, the deletes before it stay applied and
        // checkPendingTransactions is not reached.
        database.execSQL(query);
        database.execSQL(queryPulsa);
        database.execSQL(delete2);
        database.execSQL(delete3);

        checkPendingTransactions();
    }
    /**
     * Returns the data of the element's first child when that child is a text or CDATA node. For
     * an empty element such as <nominal/> the first child is null, the instanceof test fails, and
     * "" is returned; a first child that is another element also gives "". Only the first child
     * node is read, so text split by a comment returns just the part before it.
     */
    public static String getCharacterDataFromElement(Element element) {
        Node currentNode = element.getFirstChild();
        if (currentNode instanceof CharacterData) {
            CharacterData characterData = (CharacterData) currentNode;
            return characterData.getData();
        }
        return "";
    }
    /**
     * Queries every summary row, newest rowid first, and binds the rows to riwayat_item. The rowid
     * is aliased to _id because SimpleCursorAdapter requires an _id column. The from and to arrays
     * pair by position, so the third name "nominal" fills R.id.tv_nominal. The statuscode,
     * tracecode and dtrans views carry values that the item click listener reads back from the
     * row.
     */
    private void loadDataRiwayat() {
        try{
            historyCursor = database.rawQuery(
                    "SELECT rowid as _id, tracecode, accnumber, nominal, transactiontime, transactionstatus, status, display_product, info, detail_transaksi FROM tabel_riwayat ORDER BY rowid DESC", null
            );
            listAdapter = new SimpleCursorAdapter(
                    getActivity(), R.layout.riwayat_item, historyCursor,
                    new String[]{"display_product", "accnumber", "nominal", "transactiontime", "status", "info", "transactionstatus", "tracecode", "detail_transaksi"},
                    new int[]{R.id.tv_display_product, R.id.tv_acc, R.id.tv_nominal, R.id.tv_wkt, R.id.tv_status, R.id.tv_info, R.id.statuscode, R.id.tracecode, R.id.dtrans}
            );
            // When there are no rows the adapter is not attached, so the ListView keeps whatever
            // adapter it had before while the empty text is shown.
            if(listAdapter.getCount() == 0){
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText("Tidak ada data transaksi");
            }else{
                listView.setAdapter(listAdapter); //<<-- Set adapter
                emptyText.setVisibility(View.INVISIBLE);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Ignores anything dismiss throws, for example the NullPointerException raised when
     * showLoading was never called and loadingDialog is still null.
     */
    private void dismissLoading() {
        try{
            loadingDialog.dismiss();
        }catch(Exception e){

        }
    }
    /**
     * Applies the parsed server results to the database on the main thread, one pending index at a
     * time. Writes happen only when the server code for an index differs from the code recorded in
     * pendingStatuses when the rows were copied. After the loop it reloads the list so the new
     * labels appear.
     */
    private void loopUpdate(){
        for (int z = 0; z < pendingStatuses.length; z++) {
            if(z != pendingStatuses.length+1){
                // Maps the server code to a label: "000" gives SUKSES, "001" to "003" give DALAM
                // PROSES, and any other code, such as "005", gives GAGAL.
                if (statusCodes[z].equals("000")) {
                    localStatus = "SUKSES";
                } else if (statusCodes[z].equals("001") || statusCodes[z].equals("002") || statusCodes[z].equals("003")) {//DALAM PROSES
                    localStatus = "DALAM PROSES";
                }else {
                    localStatus = "GAGAL";
                }
                // An unchanged code, for example "002" before and after, skips every write for
                // this index and only logs.
                if (!statusCodes[z].equals(pendingStatuses[z])) {
                    // Reads the same tabel_riwayat row three times. Each read compares one stored
                    // column with the new value and, when they differ, updates both tabel_riwayat
                    // (matched on tracecode) and tabel_riwayat_pulsa (matched on
                    // tracecode_transaksi), so the two tables stay in step.
                    if (pendingTypes[z].equals("pulsa")) {
                        statusCursor = database.rawQuery("SELECT * FROM tabel_riwayat WHERE tracecode ='"+ pendingTracecodes[z] +"'", null);
                        if (statusCursor.getCount() > 0) {
                            statusCursor.moveToPosition(0);
                            // Column 5 is read as the stored display label and compared with
                            // localStatus.
                            String status = statusCursor.getString(5);
                            if(!status.equals(localStatus)){
                                database.execSQL("UPDATE tabel_riwayat SET status=? WHERE tracecode =?", new Object[]{localStatus, pendingTracecodes[z]});
                                database.execSQL("UPDATE tabel_riwayat_pulsa SET status=? WHERE tracecode_transaksi =?", new Object[]{localStatus, pendingTracecodes[z]});
                            }
                        }

                        transactionStatusCursor = database.rawQuery("SELECT * FROM tabel_riwayat WHERE tracecode ='"+ pendingTracecodes[z] +"'", null);
                        if (transactionStatusCursor.getCount() > 0) {
                            transactionStatusCursor.moveToPosition(0);
                            // Column 4 is the same status code the pending query filtered on,
                            // compared here with the server's code.
                            String status = transactionStatusCursor.getString(4);
                            if(!status.equals(statusCodes[z])){
                                database.execSQL("UPDATE tabel_riwayat SET transactionstatus=? WHERE tracecode =?", new Object[]{statusCodes[z], pendingTracecodes[z]});
                                database.execSQL("UPDATE tabel_riwayat_pulsa SET statuscode=? WHERE tracecode_transaksi =?", new Object[]{statusCodes[z], pendingTracecodes[z]});
                            }
                        }

                        snidCursor = database.rawQuery("SELECT * FROM tabel_riwayat WHERE tracecode ='"+ pendingTracecodes[z] +"'", null);
                        if (snidCursor.getCount() > 0) {
                            snidCursor.moveToPosition(0);
                            // Column 7 is compared with the new serial, and the serial is written
                            // into the info column below.
                            String snidRw = snidCursor.getString(7);
                            Log.d("RWT_TRACE", "SNID, null " + snidRw);
                            // A null or empty serial leaves info and snid untouched, so a reply
                            // without a serial does not clear one stored earlier.
                            if(serialNumbers[z] != null && !serialNumbers[z].equals("")) {
                                if (!serialNumbers[z].equals(snidRw)) {
                                    database.execSQL("UPDATE tabel_riwayat SET info=? WHERE tracecode =?", new Object[]{serialNumbers[z], pendingTracecodes[z]});
                                    database.execSQL("UPDATE tabel_riwayat_pulsa SET snid=? WHERE tracecode_transaksi =?", new Object[]{serialNumbers[z], pendingTracecodes[z]});
                                }
                            }
                        }
                    } else if (pendingTypes[z].equals("pulsa_listrik")) {//token
                        // Token branch: the label and code updates match the pulsa branch, and
                        // only the way the serial is stored differs.
                        Log.d("RWT_TRACE","Listrik, pls listrik");
                        statusCursor = database.rawQuery("SELECT * FROM tabel_riwayat WHERE tracecode ='"+ pendingTracecodes[z] +"'", null);
                        if (statusCursor.getCount() > 0) {
                            statusCursor.moveToPosition(0);
                            String status = statusCursor.getString(5);
                            if(!status.equals(localStatus)){
                                database.execSQL("UPDATE tabel_riwayat SET status=? WHERE tracecode =?", new Object[]{localStatus, pendingTracecodes[z]});
                                database.execSQL("UPDATE tabel_riwayat_pulsa SET status=? WHERE tracecode_transaksi =?", new Object[]{localStatus, pendingTracecodes[z]});
                            }
                        }

                        transactionStatusCursor = database.rawQuery("SELECT * FROM tabel_riwayat WHERE tracecode ='"+ pendingTracecodes[z] +"'", null);
                        if (transactionStatusCursor.getCount() > 0) {
                            transactionStatusCursor.moveToPosition(0);
                            String status = transactionStatusCursor.getString(4);
                            if(!status.equals(statusCodes[z])){
                                database.execSQL("UPDATE tabel_riwayat SET transactionstatus=? WHERE tracecode =?", new Object[]{statusCodes[z], pendingTracecodes[z]});
                                database.execSQL("UPDATE tabel_riwayat_pulsa SET statuscode=? WHERE tracecode_transaksi =?", new Object[]{statusCodes[z], pendingTracecodes[z]});
                            }
                        }

                        snidCursor = database.rawQuery("SELECT * FROM tabel_riwayat WHERE tracecode ='"+ pendingTracecodes[z] +"'", null);
                        if (snidCursor.getCount() > 0) {
                            snidCursor.moveToPosition(0);
                            String snidRw = snidCursor.getString(7);
                            if(!snidRw.equals(serialNumbers[z])) {
                                // Only the text before the first "/" goes into tabel_riwayat.info,
                                // while snid keeps the full value. A serial of "1234/5678" stores
                                // "1234" as info and "1234/5678" as snid; StringTokenizer skips
                                // leading delimiters, so "/1234" also gives "1234".
                                StringTokenizer tokenizer = new StringTokenizer(serialNumbers[z], "/");
                                String newVal = tokenizer.nextToken();
                                database.execSQL("UPDATE tabel_riwayat SET info=? WHERE tracecode =?", new Object[]{newVal, pendingTracecodes[z]});
                                database.execSQL("UPDATE tabel_riwayat_pulsa SET snid=? WHERE tracecode_transaksi =?", new Object[]{serialNumbers[z], pendingTracecodes[z]});
                            }
                        }
                    } else if (pendingTypes[z].equals("tagihan")||pendingTypes[z].equals("tagihan_bpjs")) {
                        // One branch covers both tagihan and tagihan_bpjs, and each updates two
                        // tables by row id.
                        Log.d("RWT_TRACE","UPDATE_T, tagihan");
                        Log.d("RWT_TRACE","s_pwr_consum[z] = "+powerConsumingCategories[z]+" s_sub_segment[z] "+subscriberSegments[z]);
                        // When both values are present, for example "R1" and "900", infos[z]
                        // becomes "R1 /900 VA", replacing any value parsed from the Info tag for
                        // this index. Otherwise infos[z] keeps the parsed value, and the update
                        // below does not write it.
                        if(!powerConsumingCategories[z].equals("-") && !subscriberSegments[z].equals("-")){
                            Log.d("RWT_TRACE","!s_pwr_consum[z].equals(\"-\") && !s_sub_segment[z].equals(\"-\")");
                            infos[z] = powerConsumingCategories[z]+" /"+subscriberSegments[z]+" VA";
                        }else{
                            Log.d("RWT_TRACE","s_pwr_consum[z].equals(\"-\") && s_sub_segment[z].equals(\"-\")");
                        }
                        // Putting "ROWID" first in the projection lets getLong(0) read the row id
                        // whatever the column order of "*" is. The update then targets that one
                        // row by rowid, so if a tracecode appears more than once, only the first
                        // matching row is changed.
                        String[] projection = {
                                "ROWID",
                                "*"
                        };

                        String selection = "tracecode ='"+pendingTracecodes[z]+"'";
                        riwayatCursor = database.query("tabel_riwayat",projection,selection,null,null,null,null);
                        if(riwayatCursor.getCount() > 0){
                            riwayatCursor.moveToPosition(0);
                            long itemId = riwayatCursor.getLong(0);
                            Log.d("RWT_TRACE","UPDATE_RW, Update.."+pendingTracecodes[z]);
                            ContentValues values = new ContentValues();
                            // The summary table receives the raw code in transactionstatus and the
                            // label in status.
                            values.put("transactionstatus",statusCodes[z]);
                            values.put("status",localStatus);

                            String tableName = "tabel_riwayat";
                            String whereClause = "rowid="+itemId;
                            database.update(tableName,values,whereClause,null);
                        }else{
                            Log.d("RWT_TRACE","UPDATE_RW, Tidak ada data..");
                        }

                        String[] projection2 = {
                                "ROWID",
                                "*"
                        };

                        String selection2 = "tracecode ='"+pendingTracecodes[z]+"'";
                        // Same row-id approach for tabel_riwayat_tagihan, which is matched on a
                        // column named tracecode rather than the tracecode_transaksi column used
                        // for the pulsa detail table.
                        tagihanCursor = database.query("tabel_riwayat_tagihan",projection2,selection2,null,null,null,null);
                        if(tagihanCursor.getCount() > 0){
                            tagihanCursor.moveToPosition(0);
                            long itemId2 = tagihanCursor.getLong(0);
                            Log.d("RWT_TRACE","UPDATE_TAG, Update.."+pendingTracecodes[z]);
                            ContentValues values2 = new ContentValues();
                            values2.put("responsecode",statusCodes[z]);
                            // Info is written only under the same both-present condition used to
                            // build it above; the server code goes into responsecode.
                            if(!powerConsumingCategories[z].equals("-") && !subscriberSegments[z].equals("-")) {
                                values2.put("info",infos[z]);
                            }
                            values2.put("status",localStatus);

                            String tableName2 = "tabel_riwayat_tagihan";
                            String whereClause2 = "rowid="+itemId2;
                            database.update(tableName2,values2,whereClause2,null);
                            Log.d("RWT_TRACE","UPDATE_TAG, Update ok.."+pendingTracecodes[z]);
                        }else{
                            Log.d("RWT_TRACE","UPDATE_TAG, Tidak ada data..");
                        }
                    } else if (pendingTypes[z].equals("m2m")) {
                        Log.d("RWT_TRACE","Listrik, m2m");
                    }
                }else {
                    Log.d("RWT_TRACE","Kosong");
                }
            }
        }
        // Runs after all writes, and also when every index was skipped, so the list reflects the
        // current table contents.
        loadDataRiwayat();
    }
    /**
     * Builds a new dialog on each call and stores it in loadingDialog. It cannot be cancelled by
     * back or an outside touch, so in this code only onPostExecute closes it, either through
     * dismissLoading or directly.
     */
    private void showLoading(){
        View loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.start_loading,null);
        loadingDialog = new Dialog(getActivity(), R.style.ThemeCustomDialog2);
        loadingDialog.setContentView(loadingView);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }
    /**
     * Acts only when the clicked view is btn_home: it starts MainActivity and finishes the host
     * activity, so Back does not return to it.
     */
    public void Home(View view){
        if(view.getId() == R.id.btn_home){
            startActivity(new Intent(getActivity(), MainActivity.class));
            getActivity().finish();
        }
    }
    /**
     * Called on every text change in the search field. An empty field restores the full list
     * through loadDataRiwayat; otherwise the rows are filtered on accnumber.
     */
    public void c_search(){
        String keyword = searchField.getText().toString();
        if (keyword.equals("")) {
            loadDataRiwayat();
        }else {
            boolean isEmpty = keyword.equals("");
            try {
                if (!isEmpty) {
                    // LIKE with "%keyword%" matches the keyword anywhere, so "812" finds any
                    // account number containing 812, and a % or _ typed by the user acts as a
                    // wildcard. This query has no ORDER BY, unlike the full list.
                    String[] args = {"%" + keyword + "%"};
                    historyCursor = database.rawQuery(
                            "SELECT rowid as _id, tracecode, accnumber, nominal, transactiontime, transactionstatus, status, display_product, info, detail_transaksi FROM tabel_riwayat WHERE accnumber LIKE ?", args
                    );
                    listAdapter = new SimpleCursorAdapter(
                            getActivity(), R.layout.riwayat_item, historyCursor,
                            new String[]{"display_product", "accnumber", "nominal", "transactiontime", "status", "info", "transactionstatus", "tracecode", "detail_transaksi"},
                            new int[]{R.id.tv_display_product, R.id.tv_acc, R.id.tv_nominal, R.id.tv_wkt, R.id.tv_status, R.id.tv_info, R.id.statuscode, R.id.tracecode, R.id.dtrans}
                    );

                    // With no match the empty text is shown and the empty adapter is still
                    // attached, which clears the rows of the previous result; loadDataRiwayat does
                    // not attach an empty adapter.
                    if (listAdapter.getCount() == 0) {
                        emptyText.setVisibility(View.VISIBLE);
                        listView.setAdapter(listAdapter);
                    } else {
                        listView.setAdapter(listAdapter); //<<-- Set adapter
                        emptyText.setVisibility(View.INVISIBLE);
                    }
                } else {
                    historyCursor = database.rawQuery(
                            "SELECT rowid as _id, tracecode, accnumber, nominal, transactiontime, transactionstatus, status, display_product, info, detail_transaksi FROM tabel_riwayat ORDER BY rowid DESC", null
                    );

                    listAdapter = new SimpleCursorAdapter(
                            getActivity(), R.layout.riwayat_item, historyCursor,
                            new String[]{"display_product", "accnumber", "nominal", "transactiontime", "status", "info", "transactionstatus", "tracecode", "detail_transaksi"},
                            new int[]{R.id.tv_display_product, R.id.tv_acc, R.id.tv_nominal, R.id.tv_wkt, R.id.tv_status, R.id.tv_info, R.id.statuscode, R.id.tracecode, R.id.dtrans}
                    );
                    listView.setAdapter(listAdapter); //<<-- Set adapter
                    emptyText.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Status-check endpoint built in onCreateView from MerchantHelper.pulsaTrxCheckUrl through
     * replaceBaseUrl. StatusCheckTask posts every request here.
     */
    String serverUrl;
    /**
     * Inflates the layout and sets up the views and the database, then calls deleteOldHistory,
     * which chains into the pending check and then either the list load or the server status
     * check. listView and emptyText are assigned before that call because loadDataRiwayat uses
     * them. The click and text listeners are attached after it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.riwayat_fragment_transaksi, container, false);
        // Must be set before deleteOldHistory, because that chain can start StatusCheckTask, which
        // reads serverUrl.
        serverUrl = MerchantHelper.replaceBaseUrl(getActivity(), MerchantHelper.pulsaTrxCheckUrl);
        listView = (ListView) rootView.findViewById(android.R.id.list);
        searchField = rootView.findViewById(R.id.et);

        emptyText = rootView.findViewById(R.id.data_kosong);
        dbHelper = new DatabaseHelper(getActivity());

        localStore = new DataSyncHelper(getActivity());
        localStore.open();

        // This one handle serves the queries as well as the deletes and updates done by
        // deleteOldHistory and loopUpdate.
        database = dbHelper.getReadableDatabase();

        settings = new MerchantHelper(getActivity());
        todayDate = settings.currentDateTime();

        // If this starts StatusCheckTask, the task keeps running while onCreateView continues and
        // returns the view.
        deleteOldHistory();

        // Reads the values from the clicked row's own views, which the adapter filled, rather than
        // from the cursor. The dtrans text selects the detail screen.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowid) {
                String log = "RWT_TRACE";
                String number_id = ((TextView) view.findViewById(R.id.tracecode)).getText().toString();
                String info = ((TextView) view.findViewById(R.id.tv_info)).getText().toString();
                String product_name = ((TextView) view.findViewById(R.id.tv_display_product)).getText().toString();

                String dtrans = ((TextView) view.findViewById(R.id.dtrans)).getText().toString();
                Log.d("BOSS_TRACE_DET"," detail trans " + dtrans);
                // Every detail screen receives the tracecode, and all of them are started with
                // request code 100. The pulsa, token and bill screens also receive
                // display_product. A dtrans value that matches no branch does nothing.
                if(dtrans.equals("pulsa")) {
                    Intent intent = new Intent(getActivity(), RiwayatPlsDetail.class);
                    intent.putExtra("tracecode", number_id);
                    intent.putExtra("display_product", product_name);
                    startActivityForResult(intent, 100);
                }else if(dtrans.equals("pulsa_listrik")){
                    Intent intent = new Intent(getActivity(), RiwayatTokenListrikDetail.class);
                    intent.putExtra("tracecode", number_id);
                    intent.putExtra("display_product",product_name);
                    startActivityForResult(intent, 100);
                }else if(dtrans.equals("tagihan")){
                    Intent intent = new Intent(getActivity(), RiwayatTagihanDetail.class);
                    intent.putExtra("tracecode", number_id);
                    intent.putExtra("display_product",product_name);
                    startActivityForResult(intent, 100);
                }else if(dtrans.equals("tagihan_bpjs")){
                    Intent intent = new Intent(getActivity(), RiwayatTagihanDetailBpjs.class);
                    intent.putExtra("tracecode", number_id);
                    intent.putExtra("display_product",product_name);
                    startActivityForResult(intent, 100);
                }else if(dtrans.equals("m2m")){
                    Intent intent = new Intent(getActivity(), RiwayatM2MDetail.class);
                    intent.putExtra("tracecode", number_id);
                    intent.putExtra("copy","transaksi");
                    startActivityForResult(intent, 100);
                    Log.d(log,"M2M_Log : tracecode "+number_id);
                }else if(dtrans.equals("c2c")){
                    Intent intent = new Intent(getActivity(), RiwayatC2CDetail.class);
                    intent.putExtra("tracecode", number_id);
                    intent.putExtra("info", info);
                    intent.putExtra("copy","transaksi");
                    startActivityForResult(intent, 100);
                    Log.d(log,"M2M_Log : tracecode "+number_id);
                }
            }
        });

        // Only onTextChanged does work: it reruns the search for each change; the other two
        // callbacks are empty.
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                c_search();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return rootView;
    }

    /**
     * Reloads the list each time the fragment resumes, including on return from a detail screen.
     * This also runs right after the first creation, so the list can be built twice. If a status
     * check is still running, it shows the rows as they were before loopUpdate writes.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadDataRiwayat();
    }
    /**
     * Records whether the fragment's view exists at the moment its visibility hint changes.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isViewDetached = (getView() == null);
    }
    /**
     * Sends one status request per pending tracecode, one after another, in doInBackground, stores
     * each raw reply by index, and parses it into the result arrays. onPostExecute then decides
     * from lastResponse whether loopUpdate runs.
     */
    private class StatusCheckTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {
            // Reset before the loop so a reply from an earlier run cannot trigger updates.
            lastResponse = "";
            // Every result array is freshly allocated with the pending count, so any slot not
            // written below stays null.
            tracecodes = new String[pendingStatuses.length];
            checkedTracecodes = new String[pendingStatuses.length];
            transactionTimes = new String[pendingStatuses.length];
            transactionStatuses = new String[pendingStatuses.length];
            statusCodes = new String[pendingStatuses.length];
            serialNumbers = new String[pendingStatuses.length];
            userIds = new String[pendingStatuses.length];
            referenceCodes = new String[pendingStatuses.length];

            responseTracecodes = new String[pendingStatuses.length];
            responseTransactionTimes = new String[pendingStatuses.length];
            inquiryCodes = new String[pendingStatuses.length];
            responseCodes = new String[pendingStatuses.length];
            responseReferenceCodes = new String[pendingStatuses.length];
            responseStatuses = new String[pendingStatuses.length];
            responseTimes = new String[pendingStatuses.length];

            primaryAccNumbers = new String[pendingStatuses.length];
            secondaryAccNumbers = new String[pendingStatuses.length];
            tertiaryAccNumbers = new String[pendingStatuses.length];

            contactNumbers = new String[pendingStatuses.length];
            balances = new String[pendingStatuses.length];
            nominals = new String[pendingStatuses.length];
            adminFees = new String[pendingStatuses.length];
            billingPeriods = new String[pendingStatuses.length];

            ref1s = new String[pendingStatuses.length];
            ref2s = new String[pendingStatuses.length];
            ref3s = new String[pendingStatuses.length];

            infos = new String[pendingStatuses.length];
            powerConsumingCategories = new String[pendingStatuses.length];
            subscriberSegments = new String[pendingStatuses.length];

            rawResponses = new String[pendingStatuses.length];

            // userId and userPin are read once before the loop, while the other merchant values in
            // the body are read again for each request.
            String userId = MerchantHelper.getMerchantData(getActivity(), "idm");
            String userPin = MerchantHelper.getMerchantData(getActivity(), "pn");
                // Requests run one after another: with three pending rows and the timeouts below,
                // the worst-case wait is three times 10 s to connect plus 180 s to read.
                for (currentIndex = 0; currentIndex < pendingStatuses.length; ++currentIndex) {
                    if (currentIndex != pendingStatuses.length + 1) {
                        try {
                            URL url = null;
                            // The read timeout is parsed from "180" seconds and later multiplied
                            // by 1000, giving 180000 ms.
                            int readTimeoutSeconds = 0;
                            boolean https = false;
                            // XML request body. Among the values shown, only the tracecode changes
                            // between iterations.
                            String items =
                                    "<transaction>" +
                                            "<transactioncode>" + "pasti-cek-status" + "</transactioncode>" +
                                            "<custno>" + MerchantHelper.getMerchantData(getActivity(), "idm") + "</custno>" +
                                            "<custnohp>" + MerchantHelper.getMerchantData(getActivity(), "nh") + "</custnohp>" +
                                            "<custimei>" + MerchantHelper.getMerchantData(getActivity(), "imei") + "</custimei>" +
                                            "<guid>" + MerchantHelper.getUniqueId(getActivity(), "-") + "</guid>" +
                                            "<custpin>" + MerchantHelper.getMerchantData(getActivity(), "pn") + "</custpin>" +
                                            "<tracecode>" + pendingTracecodes[currentIndex] + "</tracecode>" +
                                            "<userid>" + userId + "</userid>" +
                                            "<userpin>" + userPin + "</userpin>" +
                                            "<signature>" + "SIGNATURE_PLACEHOLDER" + "</signature>" +
                                            "<referencecode>" + "921837236491823718237918237" + "</referencecode>" +
                                    "</transaction>";

                            StringBuilder stringBuilder = new StringBuilder();
                            try {
                                url = new URL(serverUrl);
                                readTimeoutSeconds = Integer.parseInt("180");
                                // HTTPS is chosen by a substring test on the whole URL string,
                                // which selects the HttpsURLConnection cast below.
                                https = serverUrl.contains("https");
                            } catch (IOException e2) {
                                e2.printStackTrace();
                            }
                            // a malformed URL skips the request, the stored response is still parsed below
                            if (url != null) {
                                HttpURLConnection activeConn = null;
                                try {
                                    // The two branches are the same apart from the connection
                                    // type.
                                    if(https) {
                                        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
                                        activeConn = httpsURLConnection;
                                        httpsURLConnection.setReadTimeout(readTimeoutSeconds * 1000);
                                        // The connect timeout is fixed at 10000 ms, separate from
                                        // the 180000 ms read timeout set above.
                                        httpsURLConnection.setConnectTimeout(10000);
                                        httpsURLConnection.setRequestMethod("POST");
                                        httpsURLConnection.setRequestProperty("Content-Type", "application/xml");
                                        httpsURLConnection.setRequestProperty("charset", "utf-8");
                                        httpsURLConnection.setRequestProperty("Content-Length", String.valueOf(items.length()));
                                        httpsURLConnection.setRequestProperty("x-toko-pintar-key",MerchantHelper.getMerchantData(getActivity(), "tn"));
                                        httpsURLConnection.setUseCaches(false);
                                        httpsURLConnection.setDoInput(true);
                                        httpsURLConnection.setDoOutput(true);
                                        // The body is written and closed before the reply is read.
                                        // An HTTP error status makes getInputStream throw, which
                                        // lands in the IOException handler below.
                                        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(httpsURLConnection.getOutputStream());
                                        PrintWriter printWriter = new PrintWriter(bufferedOutputStream);
                                        printWriter.write(items);
                                        printWriter.flush();
                                        printWriter.close();
                                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
                                        String lines;
                                        // readLine strips line breaks, so the stored reply is all
                                        // lines joined with nothing between them.
                                        while ((lines = bufferedReader.readLine()) != null) {
                                            stringBuilder.append(lines);
                                        }
                                        bufferedReader.close();
                                    }else{
                                        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                                        activeConn = httpURLConnection;
                                        httpURLConnection.setReadTimeout(readTimeoutSeconds * 1000);
                                        httpURLConnection.setConnectTimeout(10000);
                                        httpURLConnection.setRequestMethod("POST");
                                        httpURLConnection.setRequestProperty("Content-Type", "application/xml");
                                        httpURLConnection.setRequestProperty("charset", "utf-8");
                                        httpURLConnection.setRequestProperty("Content-Length", String.valueOf(items.length()));
                                        httpURLConnection.setRequestProperty("x-toko-pintar-key",MerchantHelper.getMerchantData(getActivity(), "tn"));
                                        httpURLConnection.setUseCaches(false);
                                        httpURLConnection.setDoInput(true);
                                        httpURLConnection.setDoOutput(true);
                                        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(httpURLConnection.getOutputStream());
                                        PrintWriter printWriter = new PrintWriter(bufferedOutputStream);
                                        printWriter.write(items);
                                        printWriter.flush();
                                        printWriter.close();
                                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                                        String lines;
                                        while ((lines = bufferedReader.readLine()) != null) {
                                            stringBuilder.append(lines);
                                        }
                                        bufferedReader.close();
                                    }
                                    // Only a fully read body is stored; after an IOException the
                                    // slot stays null.
                                    rawResponses[currentIndex] = stringBuilder.toString();

                                } catch (IOException e3) {
                                    e3.printStackTrace();
                                } finally {
                                    // Disconnects whether the exchange succeeded or failed.
                                    if (activeConn != null) {
                                        activeConn.disconnect();
                                    }
                                }
                            }

                        }catch(Exception e){
                            // any other failure skips parsing for this transaction
                            continue;
                        }

                        try{
                            // For a null slot, lastResponse becomes null and new
                            // StringReader(null) throws a NullPointerException, which the handler
                            // at the end catches. That index then keeps null in every result
                            // array.
                            lastResponse = rawResponses[currentIndex];
                            DocumentBuilder dBGet = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                            InputSource iS = new InputSource();
                            iS.setCharacterStream(new StringReader(rawResponses[currentIndex]));
                            Document docGet = dBGet.parse(iS);
                            // Handles every transaction-status element in the reply. If there are
                            // several, later ones overwrite earlier values at the same index.
                            NodeList transactionStatusList = docGet.getElementsByTagName("transaction-status");
                            for(int j = 0; j < transactionStatusList.getLength(); j++){
                                Element transactionStatusElement = (Element) transactionStatusList.item(j);
                                // Bill types read this tag set. Each lookup searches all
                                // descendants and takes the first match.
                                if(pendingTypes[currentIndex].equals("tagihan")||pendingTypes[currentIndex].equals("tagihan_bpjs")){
                                    //XML Tag
                                    if(transactionStatusElement.getElementsByTagName("tracecode").getLength() > 0){
                                        NodeList list = transactionStatusElement.getElementsByTagName("tracecode");
                                        Element element = (Element) list.item(0);
                                        responseTracecodes[currentIndex] = getCharacterDataFromElement(element);
                                    }
                                    if(transactionStatusElement.getElementsByTagName("transactionstatus").getLength() > 0){
                                        NodeList list = transactionStatusElement.getElementsByTagName("transactionstatus");
                                        Element element = (Element) list.item(0);
                                        // For bill types the status code comes from
                                        // "transactionstatus", which loopUpdate compares with the
                                        // stored code.
                                        statusCodes[currentIndex] = getCharacterDataFromElement(element);
                                    }
                                    if(transactionStatusElement.getElementsByTagName("transactiontime").getLength() > 0){
                                        NodeList list = transactionStatusElement.getElementsByTagName("transactiontime");
                                        Element element = (Element) list.item(0);
                                        responseTransactionTimes[currentIndex] = getCharacterDataFromElement(element);
                                    }
                                    if(transactionStatusElement.getElementsByTagName("inquirycode").getLength() > 0){
                                        NodeList list = transactionStatusElement.getElementsByTagName("inquirycode");
                                        Element element = (Element) list.item(0);
                                        inquiryCodes[currentIndex] = getCharacterDataFromElement(element);
                                    }
                                    if(transactionStatusElement.getElementsByTagName("responsecode").getLength() > 0){
                                        NodeList list = transactionStatusElement.getElementsByTagName("responsecode");
                                        Element element = (Element) list.item(0);
                                        responseCodes[currentIndex] = getCharacterDataFromElement(element);
                                    }
                                    if(transactionStatusElement.getElementsByTagName("referencecode").getLength() > 0){
                                        NodeList list = transactionStatusElement.getElementsByTagName("referencecode");
                                        Element element = (Element) list.item(0);
                                        responseReferenceCodes[currentIndex] = getCharacterDataFromElement(element);
                                    }
                                    if(transactionStatusElement.getElementsByTagName("responsestatus").getLength() > 0){
                                        NodeList list = transactionStatusElement.getElementsByTagName("responsestatus");
                                        Element element = (Element) list.item(0);
                                        responseStatuses[currentIndex] = getCharacterDataFromElement(element);
                                    }
                                    if(transactionStatusElement.getElementsByTagName("responsetime").getLength() > 0){
                                        NodeList list = transactionStatusElement.getElementsByTagName("responsetime");
                                        Element element = (Element) list.item(0);
                                        responseTimes[currentIndex] = getCharacterDataFromElement(element);
                                    }
                                    if(transactionStatusElement.getElementsByTagName("accnumber1").getLength() > 0){
                                        NodeList list = transactionStatusElement.getElementsByTagName("accnumber1");
                                        Element element = (Element) list.item(0);
                                        primaryAccNumbers[currentIndex] = getCharacterDataFromElement(element);
                                    }
                                    if(transactionStatusElement.getElementsByTagName("accnumber2").getLength() > 0){
                                        NodeList list = transactionStatusElement.getElementsByTagName("accnumber2");
                                        Element element = (Element) list.item(0);
                                        secondaryAccNumbers[currentIndex] = getCharacterDataFromElement(element);
                                    }
                                    if(transactionStatusElement.getElementsByTagName("accnumber3").getLength() > 0){
                                        NodeList list = transactionStatusElement.getElementsByTagName("accnumber3");
                                        Element element = (Element) list.item(0);
                                        tertiaryAccNumbers[currentIndex] = getCharacterDataFromElement(element);
                                    }
                                    if(transactionStatusElement.getElementsByTagName("contactnumber").getLength() > 0){
                                        NodeList list = transactionStatusElement.getElementsByTagName("contactnumber");
                                        Element element = (Element) list.item(0);
                                        contactNumbers[currentIndex] = getCharacterDataFromElement(element);
                                    }
                                    if(transactionStatusElement.getElementsByTagName("balance").getLength() > 0){
                                        NodeList list = transactionStatusElement.getElementsByTagName("balance");
                                        Element element = (Element) list.item(0);
                                        balances[currentIndex] = getCharacterDataFromElement(element);
                                    }
                                    if(transactionStatusElement.getElementsByTagName("nominal").getLength() > 0){
                                        NodeList list = transactionStatusElement.getElementsByTagName("nominal");
                                        Element element = (Element) list.item(0);
                                        nominals[currentIndex] = getCharacterDataFromElement(element);
                                    }
                                    if(transactionStatusElement.getElementsByTagName("adminfee").getLength() > 0){
                                        NodeList list = transactionStatusElement.getElementsByTagName("adminfee");
                                        Element element = (Element) list.item(0);
                                        adminFees[currentIndex] = getCharacterDataFromElement(element);
                                    }
                                    if(transactionStatusElement.getElementsByTagName("billingperiod").getLength() > 0){
                                        NodeList list = transactionStatusElement.getElementsByTagName("billingperiod");
                                        Element element = (Element) list.item(0);
                                        billingPeriods[currentIndex] = getCharacterDataFromElement(element);
                                    }
                                    if(transactionStatusElement.getElementsByTagName("ref1").getLength() > 0){
                                        NodeList list = transactionStatusElement.getElementsByTagName("ref1");
                                        Element element = (Element) list.item(0);
                                        ref1s[currentIndex] = getCharacterDataFromElement(element);
                                    }
                                    if(transactionStatusElement.getElementsByTagName("ref2").getLength() > 0){
                                        NodeList list = transactionStatusElement.getElementsByTagName("ref2");
                                        Element element = (Element) list.item(0);
                                        ref2s[currentIndex] = getCharacterDataFromElement(element);
                                    }
                                    if(transactionStatusElement.getElementsByTagName("ref3").getLength() > 0){
                                        NodeList list = transactionStatusElement.getElementsByTagName("ref3");
                                        Element element = (Element) list.item(0);
                                        ref3s[currentIndex] = getCharacterDataFromElement(element);
                                    }
                                    // getElementsByTagName is case-sensitive, so only a tag
                                    // spelled "Info" is matched here.
                                    if(transactionStatusElement.getElementsByTagName("Info").getLength() > 0){
                                        NodeList list = transactionStatusElement.getElementsByTagName("Info");
                                        Element element = (Element) list.item(0);
                                        infos[currentIndex] = getCharacterDataFromElement(element);
                                    }
                                    // The lookups inside this loop search the whole
                                    // transaction-status element, not the current additionaldata
                                    // node, so each pass writes the same first
                                    // POWERCONSUMINGCATEGORY and SUBSCRIBERSEGMENTATION values. A
                                    // missing one becomes "-".
                                    if(transactionStatusElement.getElementsByTagName("additionaldata").getLength() > 0){
                                        for(int p = 0; p < transactionStatusElement.getElementsByTagName("additionaldata").getLength(); p++){
                                            if(transactionStatusElement.getElementsByTagName("POWERCONSUMINGCATEGORY").getLength() > 0){
                                                NodeList list = transactionStatusElement.getElementsByTagName("POWERCONSUMINGCATEGORY");
                                                Element element = (Element) list.item(0);
                                                powerConsumingCategories[currentIndex] = getCharacterDataFromElement(element);
                                            }else{
                                                powerConsumingCategories[currentIndex] = "-";
                                            }

                                            if(transactionStatusElement.getElementsByTagName("SUBSCRIBERSEGMENTATION").getLength() > 0){
                                                NodeList list = transactionStatusElement.getElementsByTagName("SUBSCRIBERSEGMENTATION");
                                                Element element = (Element) list.item(0);
                                                subscriberSegments[currentIndex] = getCharacterDataFromElement(element);
                                            }else{
                                                subscriberSegments[currentIndex] = "-";
                                            }

                                            Log.d("RWT_TRACE","LISTRIK_DATA "+powerConsumingCategories[currentIndex]+" /"+subscriberSegments[currentIndex]+" VA");
                                        }
                                    }else{
                                        // Without additionaldata both values become "-", so
                                        // loopUpdate builds no info text for this index.
                                        powerConsumingCategories[currentIndex] = "-";
                                        subscriberSegments[currentIndex] = "-";
                                    }
                                    // infoLpi is one field shared by every index and holds the
                                    // last value parsed. The break in the handler leaves the
                                    // transaction-status loop for this index.
                                    if(transactionStatusElement.getElementsByTagName("infolpi").getLength() > 0){
                                        try{
                                            NodeList list = transactionStatusElement.getElementsByTagName("infolpi");
                                            Element infoElement = (Element) list.item(0);
                                            infoLpi = getCharacterDataFromElement(infoElement);
                                        }catch(Exception e){
                                            e.printStackTrace();
                                            break;
                                        }
                                    }

                                }else if(pendingTypes[currentIndex].equals("pulsa")||pendingTypes[currentIndex].equals("pulsa_listrik")){
                                    // Pulsa types read a different tag set. The value of
                                    // "transactionstatus" goes to transactionStatuses, while
                                    // loopUpdate reads the code taken from "statuscode".
                                    if (transactionStatusElement.getElementsByTagName("tracecode").getLength() > 0) {
                                        NodeList item = transactionStatusElement.getElementsByTagName("tracecode");
                                        Element element = (Element) item.item(0);
                                        tracecodes[currentIndex] = getCharacterDataFromElement(element);
                                    }

                                    if (transactionStatusElement.getElementsByTagName("checkedtracecode").getLength() > 0) {
                                        NodeList item = transactionStatusElement.getElementsByTagName("checkedtracecode");
                                        Element element = (Element) item.item(0);
                                        checkedTracecodes[currentIndex] = getCharacterDataFromElement(element);
                                    }

                                    if (transactionStatusElement.getElementsByTagName("transactiontime").getLength() > 0) {
                                        NodeList item = transactionStatusElement.getElementsByTagName("transactiontime");
                                        Element element = (Element) item.item(0);
                                        transactionTimes[currentIndex] = getCharacterDataFromElement(element);
                                    }

                                    if (transactionStatusElement.getElementsByTagName("transactionstatus").getLength() > 0) {
                                        NodeList item = transactionStatusElement.getElementsByTagName("transactionstatus");
                                        Element element = (Element) item.item(0);
                                        transactionStatuses[currentIndex] = getCharacterDataFromElement(element);
                                    }

                                    if (transactionStatusElement.getElementsByTagName("statuscode").getLength() > 0) {
                                        NodeList item = transactionStatusElement.getElementsByTagName("statuscode");
                                        Element element = (Element) item.item(0);
                                        statusCodes[currentIndex] = getCharacterDataFromElement(element);
                                    }

                                    if (transactionStatusElement.getElementsByTagName("serialnumber").getLength() > 0) {
                                        NodeList item = transactionStatusElement.getElementsByTagName("serialnumber");
                                        Element element = (Element) item.item(0);
                                        serialNumbers[currentIndex] = getCharacterDataFromElement(element);
                                    }

                                    if (transactionStatusElement.getElementsByTagName("userid").getLength() > 0) {
                                        NodeList item = transactionStatusElement.getElementsByTagName("userid");
                                        Element element = (Element) item.item(0);
                                        userIds[currentIndex] = getCharacterDataFromElement(element);
                                    }

                                    if (transactionStatusElement.getElementsByTagName("referencecode").getLength() > 0) {
                                        NodeList item = transactionStatusElement.getElementsByTagName("referencecode");
                                        Element element = (Element) item.item(0);
                                        referenceCodes[currentIndex] = getCharacterDataFromElement(element);
                                    }

                                    if (transactionStatusElement.getElementsByTagName("infolpi").getLength() > 0) {
                                        try {
                                            NodeList item = transactionStatusElement.getElementsByTagName("infolpi");
                                            Element element = (Element) item.item(0);
                                            infoLpi = getCharacterDataFromElement(element);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            break;
                                        }
                                    }
                                }
                            }

                        }catch(Exception e2){
                            // A parse failure is printed, and any values written before the
                            // failure remain for this index.
                            e2.printStackTrace();
                        }
                    }
            }
            // onPostExecute decides from lastResponse, not from this return value.
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            // A non-empty last reply applies the updates, reloads the list and closes the dialog.
            if(lastResponse != null && !lastResponse.equals("")){
                loopUpdate();
                Log.d("RWT_TRACE","Looper, selesai cek status");
                dismissLoading();
            } else {
                // On this path no stored status changes and the list is not reloaded here; the
                // dialog is closed directly rather than through dismissLoading.
                Toast.makeText(getActivity(), "TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();
                loadingDialog.dismiss();
            }
        }
    }
}
