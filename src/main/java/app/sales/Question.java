/*
 * Mutable record for one question row that QuestionAdapter displays. All twelve fields are strings
 * with setters, but only eight have getters, so nextId, answer, questionType and answerId cannot
 * be read back through this class.
 */
package app.sales;

public class Question {

    /**
     * Reaches the dialog as the "antrian" extra, because the adapter passes it first to the bind
     * methods.
     */
    private String questionId;
    private String nextQuestionId;
    private String nextId;
    /**
     * Reaches the dialog as the "idp" extra and is not shown as on-screen text.
     */
    private String questionText;
    private String answer;
    /**
     * Exactly "Belum Jawab" selects the highlighted card; the value is also shown as the answer
     * line.
     */
    private String answerTag;
    private String status;
    /**
     * Shown as the question line of the card.
     */
    private String queue;
    private String questionType;
    private String extra;
    /**
     * The card's text stays visible only when this value is exactly "1".
     */
    private String questionTag;
    private String answerId;

    public String getStatus(){
        return status;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getQuestionText() {
        return questionText;
    }

    public String getNextQuestionId() {
        return nextQuestionId;
    }

    public String getAnswerTag() {
        return answerTag;
    }

    public String getQueue() {
        return queue;
    }

    public String getExtra() {
        return extra;
    }

    public String getQuestionTag() {
        return questionTag;
    }

    public void setStatus(String status){this.status=status;}

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public void setNextQuestionId(String nextQuestionId) {
        this.nextQuestionId = nextQuestionId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public void setAnswerTag(String answerTag) {
        this.answerTag = answerTag;
    }

    public void setNextId(String nextId) {
        this.nextId = nextId;
    }

    public void setQueue(String queue) {
        this.queue = queue;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setQuestionTag(String questionTag) {
        this.questionTag = questionTag;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
