/*
 * Binds one question card and makes it open the DialogPertanyaan screen when tapped. Each item
 * layout holds a plain and a highlighted container. Each bind method shows one container, hides
 * the other, fills its text and installs a click listener that starts the dialog with the bound
 * values as intent extras.
 */
package app.sales;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import lpi.myboss.OprCb.DialogPertanyaan;
import lpi.myboss.R;

class QuestionViewHolder extends RecyclerView.ViewHolder {
    private View view;
    /**
     * Context of the inflated view, used to start the dialog activity.
     */
    private Context context;

    public QuestionViewHolder(View v, Context ctx) {
        super(v);
        view = v;
        context = ctx;
    }

    /**
     * Plain variant. s_pertanyaan and s_jawaban are displayed, s_status_jawab decides visibility,
     * and the remaining values only travel in the intent.
     */
    public void bindQuestion(String s_antrian, String s_idp, String s_status_jawab, String s_pertanyaan, String s_jawaban, String s_akhir, String s_status, String s_idp_next) {

        RelativeLayout dataPertanyaan = (RelativeLayout) view.findViewById(R.id.data_pertanyaan);
        RelativeLayout dataPertanyaanHgl = (RelativeLayout) view.findViewById(R.id.data_pertanyaan_hgl);
        TextView textpertanyaan = (TextView) view.findViewById(R.id.text_pertanyaan);
        TextView textjawaban = (TextView) view.findViewById(R.id.text_jawaban);

        // Both visibilities are set on each bind because a recycled holder may have shown the
        // highlighted card last.
        dataPertanyaanHgl.setVisibility(View.GONE);
        dataPertanyaan.setVisibility(View.VISIBLE);


        Log.d("MISIKUNJUNGAN", "holder pertanyaan " + s_pertanyaan + " status_jawab " + s_status_jawab );
        // Any value other than exactly "1" hides the plain card too, which leaves the row with no
        // visible content; a null s_status_jawab throws.
        if (s_status_jawab.equals("1")) {
            textpertanyaan.setText(s_pertanyaan);
            textjawaban.setText(s_jawaban);
        }else{
            dataPertanyaan.setVisibility(View.GONE);
        }

        // setOnClickListener replaces the previous listener, so a tap always uses this bind's
        // values. The listener is set even when the card is hidden.
        dataPertanyaan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("PERTANYAAN", "s_idp " + s_idp + " s_pertanyaan " + s_pertanyaan + " s_antrian " + s_antrian + " s_akhir " + s_akhir
                        + " s_idp_next " + s_idp_next);

                // s_status_jawab, s_pertanyaan and s_jawaban are not sent. The dialog receives
                // desc, idp, antrian, akhir, idp_next and status.
                Intent intent = new Intent(context,DialogPertanyaan.class);
                intent.putExtra("desc","pertanyaan");
                intent.putExtra("idp",s_idp);
                intent.putExtra("antrian",s_antrian);
                intent.putExtra("akhir",s_akhir);
                intent.putExtra("idp_next",s_idp_next);
                intent.putExtra("status",s_status);
                context.startActivity(intent);

            }

        });

        return;

    }

    /**
     * Same flow as bindQuestion, but it works on the _hgl container and text views and hides the
     * plain container.
     */
    public void bindHighlightedQuestion(String s_antrian, String s_idp, String s_status_jawab, String s_pertanyaan, String s_jawaban, String s_akhir, String s_status, String s_idp_next) {

        RelativeLayout dataPertanyaan = (RelativeLayout) view.findViewById(R.id.data_pertanyaan);
        RelativeLayout dataPertanyaanHgl = (RelativeLayout) view.findViewById(R.id.data_pertanyaan_hgl);
        TextView textpertanyaan = (TextView) view.findViewById(R.id.text_pertanyaan_hgl);
        TextView textjawaban = (TextView) view.findViewById(R.id.text_jawaban_hgl);

        dataPertanyaanHgl.setVisibility(View.VISIBLE);
        dataPertanyaan.setVisibility(View.GONE);


        Log.d("MISIKUNJUNGAN", "holder pertanyaan " + s_pertanyaan + " status_jawab " + s_status_jawab );
        // As in the plain variant, a value other than "1" leaves both containers hidden.
        if (s_status_jawab.equals("1")) {
            textpertanyaan.setText(s_pertanyaan);
            textjawaban.setText(s_jawaban);
        } else {
            dataPertanyaanHgl.setVisibility(View.GONE);
        }


        dataPertanyaanHgl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("PERTANYAAN", "s_idp " + s_idp + " s_pertanyaan " + s_pertanyaan + " s_antrian " + s_antrian + " s_akhir " + s_akhir
                        + " s_idp_next " + s_idp_next);

                Intent intent = new Intent(context,DialogPertanyaan.class);
                intent.putExtra("desc","pertanyaan");
                intent.putExtra("idp",s_idp);
                intent.putExtra("antrian",s_antrian);
                intent.putExtra("akhir",s_akhir);
                intent.putExtra("idp_next",s_idp_next);
                intent.putExtra("status",s_status);
                context.startActivity(intent);

            }

        });

        return;

    }
}
