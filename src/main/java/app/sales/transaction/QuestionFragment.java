/*
 * Shows one store visit's header texts and its question list. On first creation the fragment
 * writes the response argument into the private file "opr_sales_question". On every resume it
 * reads that file back and rebuilds the list from the last message that carries a "pertanyaan"
 * array. The adapter wraps the fragment's own questions list. loadQuestions refills that same
 * instance and then notifies the adapter, so the list reflects whatever the file holds when the
 * screen returns to the foreground.
 */
package app.sales.transaction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.misi2.QuestionStore;
import app.sales.Question;
import app.sales.QuestionAdapter;
import lpi.myboss.R;

/**
 * The questions of one store visit. The question list the server sent (KEY_RESPONSE) is stored in
 * the local file "opr_sales_question", which DialogPertanyaan reads and answers; each time this
 * screen shows, it lists the questions of that file with their answers.
 */
public class QuestionFragment extends Fragment {
    /**
     * These keys name the entries of the fragment's argument Bundle. Only the store name, address,
     * category, visit status and response are read in this class.
     */
    public static final String KEY_CUST_NO = "cust_no";
    public static final String KEY_NAMA_TOKO = "nama_toko";
    public static final String KEY_ALAMAT_TOKO = "alamat_toko";
    public static final String KEY_FOTO_PROFILE = "foto_profile";
    public static final String KEY_STATUS_TOKO = "status_toko";
    public static final String KEY_NAMA_PEMILIK = "nama_pemilik";
    public static final String KEY_NOMOR_HP = "nomor_hp";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_NO_DOC = "no_doc";
    public static final String KEY_NAMA_KATEGORI = "nama_kategori";
    public static final String KEY_WAKTU = "waktu";
    public static final String KEY_STATUS_TRX_GO = "status_trx_go";
    public static final String KEY_STATUS_TRX_PPOB = "status_trx_ppob";
    public static final String KEY_TOTAL_TAGIHAN = "total_tagihan";
    public static final String KEY_STATUS_TRX_GO_LAMA = "status_trx_go_lama";
    public static final String KEY_STATUS_TRX_PPOB_LAMA = "status_trx_ppob_lama";
    public static final String KEY_RESPONSE = "response";
    public static final String KEY_STATUS_KUNJUNGAN = "status_kunjungan";

    /**
     * This list instance is handed to QuestionAdapter, so it must be cleared and refilled in
     * place, never replaced.
     */
    private final List<Question> questions = new ArrayList<>();
    private QuestionAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.oprcb_sales_misi_pertanyaan, container, false);
        // Missing arguments are treated as an empty Bundle, so every text below falls back to ""
        // and no file is written.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // The write is skipped when the fragment is being restored from saved state. Otherwise a
        // recreation, such as after rotation, would overwrite the stored file again with the
        // original response.
        if (savedInstanceState == null && args.getString(KEY_RESPONSE) != null) {
            QuestionStore.writeFile(requireContext(), "opr_sales_question", args.getString(KEY_RESPONSE));
        }
        ((TextView) view.findViewById(R.id.tv_nama_toko)).setText(args.getString(KEY_NAMA_TOKO, ""));
        ((TextView) view.findViewById(R.id.tv_alamat_toko)).setText(args.getString(KEY_ALAMAT_TOKO, ""));
        ((TextView) view.findViewById(R.id.tv_nama_kategori)).setText(args.getString(KEY_NAMA_KATEGORI, ""));
        ((TextView) view.findViewById(R.id.tv_status_kunjungan)).setText(args.getString(KEY_STATUS_KUNJUNGAN, ""));
        RecyclerView list = (RecyclerView) view.findViewById(R.id.rv_pertanyaan);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new QuestionAdapter(questions);
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up changes made to the stored file while another screen
        // was in front.
        loadQuestions();
    }

    /** Reads the questions of the last "message" entry of the stored file. */
    private void loadQuestions() {
        questions.clear();
        // A missing or unreadable file gives null data here, and then the list ends up empty.
        JSONObject data = QuestionStore.readJsonFile(requireContext(), "opr_sales_question");
        JSONArray messages = data == null ? null : data.optJSONArray("message");
        JSONArray items = null;
        // The loop keeps the last match, not the first. For messages [{pertanyaan:[a]}, {},
        // {pertanyaan:[b,c]}] the list shows b and c.
        for (int i = 0; messages != null && i < messages.length(); i++) {
            JSONObject message = messages.optJSONObject(i);
            if (message != null && message.optJSONArray("pertanyaan") != null) {
                items = message.optJSONArray("pertanyaan");
            }
        }
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            // Entries that are not JSON objects are skipped, so the list can be shorter than the
            // array.
            if (item == null) {
                continue;
            }
            // QuestionAdapter hands these to QuestionViewHolder by position: antrian, idp,
            // status_jawab, pertanyaan, jawaban, akhir, status, idp_next.
            Question question = new Question();
            // optString without a default gives an empty string for a missing key. The fields
            // below with a default get "0", "Belum Jawab" or "-" instead.
            question.setQuestionId(item.optString("antrian"));
            question.setQuestionText(item.optString("idp"));
            question.setQuestionTag(item.optString("status_jawab", "0"));
            question.setQueue(item.optString("pertanyaan"));
            question.setAnswerTag(item.optString("jawaban", "Belum Jawab"));
            question.setExtra(item.optString("akhir"));
            question.setStatus(item.optString("status", "0"));
            question.setNextQuestionId(item.optString("idp_next", "-"));
            questions.add(question);
        }
        // Called after the rebuild, and also when nothing was found, so the list visibly empties.
        adapter.notifyDataSetChanged();
    }
}
