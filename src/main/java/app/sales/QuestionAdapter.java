/*
 * Feeds Question objects to QuestionViewHolder cards inflated from
 * oprcb_sales_misi_item_pertanyaan. For each row it picks a highlighted or a plain bind from the
 * row's answer tag.
 */
package app.sales;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import lpi.myboss.R;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionViewHolder> {
    private List<Question> questions;

    public QuestionAdapter(List<Question> questions){
        this.questions = questions;
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.oprcb_sales_misi_item_pertanyaan,parent,false);
        return new QuestionViewHolder(v,v.getContext());
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder questionViewHolder, int i) {
        Question question = questions.get(i);
        // A null answerTag, or any exception thrown inside bindHighlightedQuestion, falls to the
        // catch and binds the plain card instead. The fallback call is itself outside the try, so
        // a failure there propagates.
        try{
            if (question.getAnswerTag().equals("Belum Jawab")) {
                // Arguments go by position into parameters named s_antrian, s_idp, s_status_jawab,
                // s_pertanyaan, s_jawaban, s_akhir, s_status and s_idp_next. questionId lands in
                // s_antrian, questionText in s_idp, questionTag in s_status_jawab, queue in
                // s_pertanyaan and answerTag in s_jawaban, so reordering here changes what is
                // shown and what is sent.
                questionViewHolder.bindHighlightedQuestion(
                        question.getQuestionId(),
                        question.getQuestionText(),
                        question.getQuestionTag(),
                        question.getQueue(),
                        question.getAnswerTag(),
                        question.getExtra(),
                        question.getStatus(),
                        question.getNextQuestionId());
            } else {
                questionViewHolder.bindQuestion(
                        question.getQuestionId(),
                        question.getQuestionText(),
                        question.getQuestionTag(),
                        question.getQueue(),
                        question.getAnswerTag(),
                        question.getExtra(),
                        question.getStatus(),
                        question.getNextQuestionId());

            }
        }catch (Exception e){
            questionViewHolder.bindQuestion(
                    question.getQuestionId(),
                    question.getQuestionText(),
                    question.getQuestionTag(),
                    question.getQueue(),
                    question.getAnswerTag(),
                    question.getExtra(),
                    question.getStatus(),
                    question.getNextQuestionId());

        }
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }
}
