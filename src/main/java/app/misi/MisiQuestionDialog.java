/*
 * Shows one question of a mission questionnaire kept in the local JSON file "opr_sales_question",
 * takes the answer in an input view picked by the question's "jenis" field, and saves it back.
 * onCreate reads the queue position, end, question id and status from the launching Intent. It
 * then either shows a finished or status message or calls loadQuestions, which finds the question
 * by "idp" and shows the matching input. The save button routes by questionType to saveAnswer,
 * which writes the updated JSON and replaces queueId, queueEnd, questionId and status with the
 * values JsonFileHelper returns before it loads the next question or closes. Chained date and time
 * pickers fill timeInput, and the scanner result sets scanned and lastScanned for QR questions.
 */
package app.misi;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

import app.model.SelectableItem;
import app.util2.MerchantHelper;
import lpi.myboss.Fungsi.QRScanner;
import lpi.myboss.Fungsi.QRScannerVision;
import lpi.myboss.R;
import maintenance.MaintenanceChecker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-question state lives in fields that saveAnswer overwrites after every save, so each click
 * handler acts on the current question rather than the one the Intent named.
 */
public class MisiQuestionDialog extends Activity{

    TextView questionText;
    RadioGroup radioGroup;
    ListView optionList;
    EditText noteInput,timeInput,scanInput;
    Button saveButton;

    /**
     * The first four start from the Intent extras "antrian", "akhir", "idp" and "status" and are
     * replaced by updateAnswers on each save; questionType is set only when loadQuestions finds
     * the matching idp with one of the five known jenis values.
     */
    String queueId,queueEnd,questionId,questionType,status;
    RadioButton selectedRadio;

    private OptionAdapter optionAdapter;
    /**
     * Backing list for OptionAdapter; loadOptions clears and refills it in place for each CheckBox
     * question.
     */
    private ArrayList<SelectableItem> options = new ArrayList<SelectableItem>();
    String logTag = "DialogBarcode";

    /**
     * onActivityResult uses this code to recognise a result from either scanner activity started
     * by scanInput.
     */
    int scanRequestCode = 1234;

    /**
     * Picker state: showDatePicker and showTimePicker seed these with the current date and time,
     * and selectedDate holds the "dd/MM/yyyy" text until the time is chosen.
     */
    int year,month,day,hour,minute;
    String selectedDate = "";

    List<Object> dataList = new ArrayList<>();

    /**
     * Created in onCreate and used for every "Informasi" message, including the validation
     * messages shown by the save button and by the scan result.
     */
    MerchantHelper dialogHelper;


    /**
     * Used both when OK is pressed in the finished or status state and when updateAnswers returns
     * the queue id "KOSONG".
     */
    private void closeDialog() {
        try {
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Opens at today's date; confirming stores the formatted date and opens the time picker at
     * once, so timeInput is only written after both pickers are confirmed.
     */
    private void showDatePicker() {
        // Mendapatkan tanggal saat ini
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        // Membuat dan menampilkan DatePickerDialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                        // Mengubah format tanggal yang dipilih
                        selectedDate = (selectedDay < 10 ? "0" + selectedDay : selectedDay) + "/" +
                                ((selectedMonth + 1) < 10 ? "0" + (selectedMonth + 1) : (selectedMonth + 1)) + "/" +
                                selectedYear;

                        // Langsung menampilkan TimePicker setelah tanggal dipilih
                        showTimePicker();
                    }
                }, year, month, day);
        datePickerDialog.show();
    }

    /**
     * Labels are joined with "," and values with "|", each with a leading separator that
     * substring(1) strips; for example labels A and B with values 7 and 9 give ",A,B" then "A,B",
     * and "|7|9" then "7|9".
     */
    private void submitCheckBoxAnswer() {
        StringBuilder nama_data = new StringBuilder();
        StringBuilder id_data = new StringBuilder();

        for (SelectableItem item : optionAdapter.getItems()) {
            if (item.isSelected()) {
                // data dipisah dengan koma
                nama_data.append("," + item.getLabel());
                id_data.append("|" + item.getValue());
            }
        }

        // With nothing ticked no save happens; the user is only told to pick an answer.
        if (nama_data.length() == 0) {
            dialogHelper.showDialog("Informasi","Pilih jawaban terlebih dahulu");
            return;
        }
        String answer = nama_data.toString().substring(1);
        String answerValue = id_data.toString().substring(1);
        saveAnswer(queueId,questionId,answer,answerValue,queueEnd);
    }

    /**
     * The pilihan argument is only logged; the options are read again from the JSON file by
     * matching questionId.
     */
    private void loadOptions(String pilihan) {
        Log.d("DGP",pilihan);

        JSONObject jsonObject = JsonFileHelper.readJsonFile(this, "opr_sales_question");
        JSONArray pertanyaan = null;

        try {
            JSONArray data = jsonObject.getJSONArray("message");
            if (data.length() != 0) {
                // Each pass overwrites pertanyaan, so only the "pertanyaan" array of the last
                // "message" entry that has one is used.
                for (int i = 0; i < data.length(); i++) {
                    try {
                        JSONObject object_data = data.getJSONObject(i);
                        pertanyaan = object_data.getJSONArray("pertanyaan");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (pertanyaan.length() != 0) {
            for (int i2 = 0; i2 < pertanyaan.length(); i2++) {
                try {
                    JSONObject object_data2 = pertanyaan.getJSONObject(i2);
                    String s_idp = object_data2.getString("idp");

                    // The list is cleared and the adapter told before refilling, so options of the
                    // previous question don't carry over.
                    if (s_idp.equals(questionId)) {
                        try {
                            options.clear();
                            optionAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            Log.d("ITEMLIST", "CLEAR ERROR");
                        }

                        try {
                            JSONArray pilihan2;
                            try {
                                pilihan2 = object_data2.getJSONArray("pilihan");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                pilihan2 = null;
                            }

                            // Each "pilihan" entry becomes an unselected item with label "opsi"
                            // and value "id_opsi"; an entry lacking either field is skipped by the
                            // inner catch and the rest still load.
                            if (pilihan2.length() != 0) {
                                for (int i3 = 0; i3 < pilihan2.length(); i3++) {
                                    try {
                                        // GET DATA
                                        JSONObject object_data3 = pilihan2.getJSONObject(i3);
                                        String s_jawaban = object_data3.getString("opsi");
                                        String s_id_jawaban = object_data3.getString("id_opsi");

                                        SelectableItem item = new SelectableItem();
                                        item.setLabel(s_jawaban);
                                        item.setValue(s_id_jawaban);
                                        item.setSelected(false);

                                        options.add(item);
                                        Log.d("DGP",s_jawaban);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // A new adapter is built over the same options list, and it is
                            // attached to the list view below even when no question matched.
                            optionAdapter = new OptionAdapter(this, options);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        optionList.setAdapter(optionAdapter);
    }

    /**
     * Uses the same lookup as loadOptions, with the last "pertanyaan" array winning. A question
     * missing any of the fields read here throws inside the try, so that question is skipped with
     * no view change. Of the fields, only "pertanyaan", "jenis" and "pilihan" are used.
     */
    private void loadQuestions(){
        JSONObject jsonObject = JsonFileHelper.readJsonFile(this, "opr_sales_question");
        JSONArray pertanyaan = null;

        try {
            JSONArray data = jsonObject.getJSONArray("message");
            if (data.length() != 0) {
                for (int i = 0; i < data.length(); i++) {
                    try {
                        JSONObject object_data = data.getJSONObject(i);
                        pertanyaan = object_data.getJSONArray("pertanyaan");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (pertanyaan.length() != 0) {
            for (int i = 0; i < pertanyaan.length(); i++) {
                try {
                    JSONObject object_data2 = pertanyaan.getJSONObject(i);
                    String s_idp = object_data2.getString("idp");
                    String s_pertanyaan = object_data2.getString("pertanyaan");
                    String s_jenis = object_data2.getString("jenis");
                    String s_kode_awal_pertanyaan = object_data2.getString("kode_awal_pertanyaan");
                    String s_nilai_kondisi = object_data2.getString("nilai_kondisi");
                    String s_pilihan = object_data2.getString("pilihan");
                    String s_point = object_data2.getString("point");
                    String s_nilai = object_data2.getString("nilai");
                    String s_status_jawab = object_data2.getString("status_jawab");
                    String s_jawaban = object_data2.getString("jawaban");
                    String s_jawab_value = object_data2.getString("jawab_value");

                    if (s_idp.equals(this.questionId)) {
                        questionText.setText(s_pertanyaan);

                        // Each known jenis sets questionType and shows exactly one of the five
                        // input views; an unknown jenis leaves questionType and the views as they
                        // were.
                        if (s_jenis.equals("RadioButton")) {
                            questionType = s_jenis;
                            radioGroup.setVisibility(View.VISIBLE);
                            optionList.setVisibility(View.GONE);
                            timeInput.setVisibility(View.GONE);
                            noteInput.setVisibility(View.GONE);
                            scanInput.setVisibility(View.GONE);
                            try {
                                // Clearing the check makes a new question start unanswered even
                                // when the same group was used for the previous one.
                                radioGroup.clearCheck();
                            } catch (Exception e) {
                                Log.d("CHKGROUP", "UNCHECK ALL ERROR");
                            }
                        }
                        else if (s_jenis.equals("CheckBox")) {
                            questionType = s_jenis;
                            radioGroup.setVisibility(View.GONE);
                            optionList.setVisibility(View.VISIBLE);
                            timeInput.setVisibility(View.GONE);
                            noteInput.setVisibility(View.GONE);
                            scanInput.setVisibility(View.GONE);
                            Log.d("DGP",s_pilihan);
                            loadOptions(s_pilihan);
                        }
                        else if (s_jenis.equals("TimePicker")) {
                            questionType = s_jenis;
                            radioGroup.setVisibility(View.GONE);
                            optionList.setVisibility(View.GONE);
                            timeInput.setVisibility(View.VISIBLE);
                            noteInput.setVisibility(View.GONE);
                            scanInput.setVisibility(View.GONE);
                            Log.d("DGP",s_pilihan);
                        }
                        else if (s_jenis.equals("EditText")) {
                            questionType = s_jenis;
                            radioGroup.setVisibility(View.GONE);
                            optionList.setVisibility(View.GONE);
                            timeInput.setVisibility(View.GONE);
                            noteInput.setVisibility(View.VISIBLE);
                            scanInput.setVisibility(View.GONE);
                            Log.d("DGP",s_pilihan);
                        }
                        else if (s_jenis.equals("QRCode")) {
                            questionType = s_jenis;
                            radioGroup.setVisibility(View.GONE);
                            optionList.setVisibility(View.GONE);
                            timeInput.setVisibility(View.GONE);
                            noteInput.setVisibility(View.GONE);
                            scanInput.setVisibility(View.VISIBLE);
                            // Reset so that a scan made for an earlier question can't satisfy this
                            // one.
                            scanned = Boolean.FALSE;
                            Log.d("DGP",s_pilihan);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rereads the file so updateAnswers works on the latest saved state. The returned array holds
     * the new JSON text at index 0, then the queue id, queue end, next question id and status. The
     * file is written before the fields change. If anything throws, the exception is only logged,
     * and any field not yet assigned keeps its value.
     */
    private void saveAnswer(String antrian, String idp, String jawaban, String jawabValue,String akhir) {
        JSONObject jsonObject = JsonFileHelper.readJsonFile(this, "opr_sales_question");

        try {
            String[] result = JsonFileHelper.updateAnswers(this, jsonObject, antrian, idp, jawaban, jawabValue, akhir);
            String newJsonStr = result[0];
            String newQueueId = result[1];
            String newQueueEnd = result[2];
            String newQuestionId = result[3];
            String newStatus = result[4];

            JsonFileHelper.writeFile(this, "opr_sales_question", newJsonStr);
            queueId = newQueueId;
            queueEnd = newQueueEnd;
            questionId = newQuestionId;
            status = newStatus;
            Log.d("SAVEDATA",queueId + " " + queueEnd + " " + questionId + " " + status);

            // The queue id is checked first, so "KOSONG" closes the activity even when the status
            // is "SELESAI".
            if(queueId.equals("KOSONG"))
            {
                closeDialog();
            }
            else {
                // These two branches mirror onCreate: the button becomes OK, and the save handler
                // then closes because it tests status and questionId first.
                if(status.equals("SELESAI"))
                {
                    questionText.setText("Status Misi sudah selesai");
                    saveButton.setText("OK");
                }
                else {
                    if(questionId.equals("STATUSJAWAB"))
                    {
                        questionText.setText(status);
                        saveButton.setText("OK");
                    }
                    else {
                        loadQuestions();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens in 24-hour mode at the current time and combines the pending selectedDate with the
     * time; for example hour 9 and minute 5 append " 09:05".
     */
    private void showTimePicker() {
        // Mendapatkan waktu saat ini
        Calendar c = Calendar.getInstance();
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);

        // Membuat dan menampilkan TimePickerDialog
        TimePickerDialog timePickerDialog = new TimePickerDialog(this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
                        hour = selectedHour;
                        minute = selectedMinute;

                        // Mengubah format tanggal dan waktu yang dipilih
                        String dateTimeString = selectedDate + " " +
                                (hour < 10 ? "0" + hour : hour) + ":" +
                                (minute < 10 ? "0" + minute : minute);

                        timeInput.setText(dateTimeString);
                    }
                }, hour, minute, true); // 'true' untuk format 24 jam
        timePickerDialog.show();
    }

    /**
     * scanned gates saving a QRCode answer. It is reset when a QR question loads and when each
     * scan starts, and it is set true only when the scanned number matches the stored shop number.
     * lastScanned keeps the whole decrypted text, which is saved as the answer value.
     */
    Boolean scanned = Boolean.FALSE;
    String lastScanned = "KOSONG";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String data_string = "";
        // Only results with this request code and non-null data are handled; resultCode is not
        // checked.
        if (requestCode == scanRequestCode && data != null) {

            data_string = data.getStringExtra("token");
            Log.d("MISIFOTO","token "+data_string);

            // The token is passed through MerchantHelper.decryptPhoneNumber with the argument "2",
            // and every check below works on that result.
            String str_dekrypsi = new MerchantHelper(this).decryptPhoneNumber(data_string,"2");
            Log.d("MISIFOTO","In Activity MerchantProfile Decrypt Result : "+ str_dekrypsi +" <=== Hasil dekripsi no hp dgn penyisipan angka");

            if(str_dekrypsi.contains("/")) {
                Log.d("MISIFOTO", "data_string.contains(\"/\")");
                String data_copy = str_dekrypsi;
                // Counts slashes by the drop in length when they are removed; for example "a/b/c"
                // has length 5 and "abc" 3, giving 2. Any text with a slash is rejected, with
                // message [1], [2] or [3] depending on the count.
                int count = data_copy.length() - data_copy.replaceAll("/", "").length();
                if (count == 2) {
                    StringTokenizer st = new StringTokenizer(str_dekrypsi, "/");
                    String s_nomor_hp = st.hasMoreTokens() ? st.nextToken() : "";
                    String s_token = st.hasMoreTokens() ? st.nextToken() : "";
                    String s_token2 = st.hasMoreTokens() ? st.nextToken() : "";

                    Log.d("MISIFOTO","NOMOR HP " + str_dekrypsi);
                    dialogHelper.showDialog("Informasi", "Mohon maaf QR Code tidak terverifikasi [1]");
                    Log.d("MISIFOTO","data_string count == 2");
                } else if (count == 1) {
                    StringTokenizer st = new StringTokenizer(str_dekrypsi, "/");
                    String s_nomor_hp = st.hasMoreTokens() ? st.nextToken() : "";
                    String s_token = st.hasMoreTokens() ? st.nextToken() : "";

                    Log.d("MISIFOTO","NOMOR HP " + str_dekrypsi);
                    dialogHelper.showDialog("Informasi", "Mohon maaf QR Code tidak terverifikasi [2]");
                    Log.d("MISIFOTO","data_string count == 1");
                } else {
                    Log.d("MISIFOTO","NOMOR HP " + str_dekrypsi);
                    dialogHelper.showDialog("Informasi", "Mohon maaf QR Code tidak terverifikasi [3]");
                    Log.d("MISIFOTO","data_string count == err");
                }
            }else if (str_dekrypsi.length() > 8) {
                Log.d("MISIFOTO", "NOMOR HP " + str_dekrypsi);
                Log.d("MISIFOTO", "data_string not contains(\"/\")");

                try {
                    lastScanned = str_dekrypsi;
                    StringTokenizer st = new StringTokenizer(str_dekrypsi, "|");
                    // nextToken throws if the text holds only "|" characters; the catch just logs,
                    // and scanned stays false from the reset at scan start.
                    String merchant_nohp = st.nextToken();
                    Log.d("MISIFOTO", "NOMOR HP SAJA " + merchant_nohp);

                    //Scan merchant_profile toko
                    SharedPreferences prefs = getSharedPreferences("DataMisi", Context.MODE_PRIVATE);
                    String s_nohp_toko = prefs.getString("nohp_toko","-");

                    Log.d("NOHPOPR","merchant_nohp " + merchant_nohp);
                    Log.d("NOHPOPR","s_nohp_toko " + s_nohp_toko);

                    // A match sets scanned and shows "Berhasil Scan", which the save button later
                    // stores as the answer text; a mismatch keeps the question unanswered.
                    if (s_nohp_toko.equals(merchant_nohp)) {
                        scanned = Boolean.TRUE;
                        scanInput.setText("Berhasil Scan");
                    }
                    else{
                        scanned = Boolean.FALSE;
                        scanInput.setText("Barcode Toko Tidak Sesuai");
                    }
                }catch (Exception e){
                    Log.d("MISIFOTO","ERR SCAN Exception");
                }

            }
            else{
                // Text of 8 characters or fewer is rejected with message [4].
                Log.d("MISIFOTO","Lewati tidak lebih 8 : Dialog Pertanyaan");
                dialogHelper.showDialog("Informasi", "Mohon maaf QR Code tidak terverifikasi [4]");
            }


        }
    }



    /**
     * Views must be bound before loadQuestions runs, because it switches their visibility. The
     * extras "status" and "idp" are dereferenced directly, so the launching Intent must supply
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.dialog_pertanyaan);

        //cek Maintenance
        MaintenanceChecker maintenanceChecker = new MaintenanceChecker(this);
        maintenanceChecker.checkMaintenance();


        queueId = getIntent().getStringExtra("antrian");
        queueEnd = getIntent().getStringExtra("akhir");
        questionId = getIntent().getStringExtra("idp");
        status = getIntent().getStringExtra("status");

        questionText = findViewById(R.id.tv_pertanyaan);
        radioGroup = findViewById(R.id.rb_jawaban);
        optionList = findViewById(R.id.listView);
        timeInput = findViewById(R.id.ed_time);
        scanInput = findViewById(R.id.ed_scan);
        noteInput = findViewById(R.id.ed_catatan);
        saveButton = findViewById(R.id.btn_save);

        dialogHelper = new MerchantHelper(this);

        // In these two states loadQuestions is not called and questionType stays unset, which is
        // why the save handler tests these states before it reads questionType.
        if (status.equals("SELESAI")) {
            questionText.setText("Status Misi sudah selesai");
            saveButton.setText("OK");
        }
        else{
            if(questionId.equals("STATUSJAWAB"))
            {
                questionText.setText(status);
                saveButton.setText("OK");
            }
            else{
                //Muat pertanyaan
                loadQuestions();
            }
        }

        // Clicks toggle the selection stored in each SelectableItem, and submitCheckBoxAnswer
        // reads those flags; the strings built here are only logged.
        optionList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        optionList.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Log.i(logTag, "onItemClick: "+String.valueOf(position));
                        optionAdapter.toggleItem(position);

                        StringBuilder nama_data = new StringBuilder();
                        StringBuilder id_data = new StringBuilder();
                        for (SelectableItem item : optionAdapter.getItems()) {
                            if (item.isSelected()) {
                                nama_data.append("|"+item.getLabel());
                                id_data.append("|"+item.getValue());
                            }
                        }
                        Log.i(logTag, "onItemClick: "+"nama_data "+nama_data.toString()+" id_data "+id_data.toString());
                    }
                }
        );

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These fields are read at click time, so they reflect any change saveAnswer made
                // after onCreate.
                if (status.equals("SELESAI") || questionId.equals("STATUSJAWAB")) {
                    //TUTUP
                    closeDialog();
                } else {
                    if (questionType.equals("RadioButton")) {
                        // Mendapatkan ID opsi yang dipilih dari RadioGroup
                        int selectedId = radioGroup.getCheckedRadioButtonId();
                        // getCheckedRadioButtonId returns -1 when no button is checked.
                        if (selectedId == -1) {
                            dialogHelper.showDialog("Informasi","Pilih jawaban terlebih dahulu");
                            return;
                        }
                        // Mendapatkan referensi ke RadioButton yang dipilih
                        selectedRadio = findViewById(selectedId);
                        // The radio button's text is saved as both the answer and its value.
                        String answer = String.valueOf(selectedRadio.getText());
                        String answerId = answer;
                        saveAnswer(queueId, questionId, answer, answerId, queueEnd);
                    }
                    else if (questionType.equals("CheckBox")) {
                        // Mendapatkan data mentah dari ListView / optionAdapter.getItems()
                        submitCheckBoxAnswer();
                    }
                    else if (questionType.equals("TimePicker")) {
                        // Whatever text the field holds is saved as both the answer and its value,
                        // including empty text.
                        String answer = timeInput.getText().toString();
                        String answerId = timeInput.getText().toString();
                        saveAnswer(queueId, questionId, answer, answerId, queueEnd);
                    }
                    else if (questionType.equals("EditText")) {
                        String answer = noteInput.getText().toString();
                        String answerId = noteInput.getText().toString();
                        saveAnswer(queueId, questionId, answer, answerId, queueEnd);
                    }
                    else {
                        if (questionType.equals("QRCode")) {
                            // A QR answer needs a matching scan first; its value is the full
                            // decrypted text in lastScanned, not the text shown in the field.
                            if(!scanned) {
                                dialogHelper.showDialog("Informasi","Scan QR Code Toko");

                            }
                            else{
                                String answer = scanInput.getText().toString();
                                String answerId = lastScanned;
                                saveAnswer(queueId, questionId, answer, answerId, queueEnd);
                            }

                        }
                    }
                }
            }
        });

        // A tap runs the date picker and then the time picker, and only the time picker writes
        // this field.
        timeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Menampilkan DatePickerDialog untuk memilih tanggal
                showDatePicker();
            }
        });

        scanInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset before launching, so a cancelled or rejected scan leaves the QR question
                // unanswered.
                scanned = Boolean.FALSE;
                try{
                    Intent zoomIntent2=null;
                    SharedPreferences prefs = getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
                    // "namaScanner" under the preferences "MerchantInfo" picks the activity:
                    // "Scanner_02" opens QRScannerVision, and any other value, including the
                    // default "Scanner_01", opens QRScanner. Both get req_from "misi_sales" and
                    // the same request code.
                    String nama_scanner = prefs.getString("namaScanner","Scanner_01");
                    Log.d("SCANNER","pilihScanner nama_scanner "+nama_scanner);
                    if(nama_scanner.equals("Scanner_01")) {
                        zoomIntent2 = new Intent(MisiQuestionDialog.this, QRScanner.class);
                        zoomIntent2.putExtra("req_from", "misi_sales");
                        startActivityForResult(zoomIntent2, scanRequestCode);
                    }else if(nama_scanner.equals("Scanner_02")) {
                        zoomIntent2 = new Intent(MisiQuestionDialog.this, QRScannerVision.class);
                        zoomIntent2.putExtra("req_from", "misi_sales");
                        startActivityForResult(zoomIntent2, scanRequestCode);
                    }else{
                        zoomIntent2 = new Intent(MisiQuestionDialog.this, QRScanner.class);
                        zoomIntent2.putExtra("req_from", "misi_sales");
                        startActivityForResult(zoomIntent2, scanRequestCode);
                    }
                }catch (Exception e)
                {
                    Log.d("SCANNER","pilihScanner error");
                }
            }
        });

    }


}
