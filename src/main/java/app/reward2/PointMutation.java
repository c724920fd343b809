/*
 * Plain holder for one point-mutation row, with every value kept as a string. Setters fill it, and
 * MutationListAdapter reads the point, ending point, transaction number and date through the
 * getters.
 */
package app.reward2;

public class PointMutation {
    private String date;
    private String endingPoint;
    private String point;
    private String reference;
    private String transactionNo;

    public String getTransactionNo() {
        return this.transactionNo;
    }

    public String getPoint() {
        return this.point;
    }

    public String getEndingPoint() {
        return this.endingPoint;
    }

    public String getDate() {
        return this.date;
    }

    public void setTransactionNo(String transactionNo) {
        this.transactionNo = transactionNo;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public void setEndingPoint(String endingPoint) {
        this.endingPoint = endingPoint;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
