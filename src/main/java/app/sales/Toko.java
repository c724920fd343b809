/*
 * Mutable record for one entry of the list TokoAdapter shows, holding nineteen string fields, each
 * with a getter and a setter. TokoAdapter passes all of them to TokoViewHolder.bindToko, which
 * displays some and forwards most of them on tap.
 */
package app.sales;

public class Toko {
    private String id;
    /**
     * Reaches bindToko in the data_product_type slot.
     */
    private String code;
    /**
     * Reaches bindToko and handleTokoSelect as data_kategori_id.
     */
    private String kategoriCode;
    private String kategoriName;
    private String detail;
    /**
     * Displayed in text_1.
     */
    private String nominal;
    private String amount;
    private String productName;
    /**
     * Exactly "SELESAI" shows it in text_3a, any other value goes to text_3b, and null throws
     * during bind.
     */
    private String status;
    private String productCode;
    private String note;
    private String timestamp;
    /**
     * Displayed in the text_waktu view.
     */
    private String total;
    /**
     * Exactly "1" shows the a badge; "0", any other value and null show the b badge.
     */
    private String statusTrxGo;
    /**
     * Same rule as statusTrxGo, applied to the ppob badge pair.
     */
    private String statusTrxPpob;
    /**
     * Displayed, but not forwarded to handleTokoSelect on tap.
     */
    private String tipeKategori;
    /**
     * Parsed as an int. Above zero it is shown as "LK : " plus the formatted amount; at zero or
     * below, or when it cannot be parsed, the label is hidden.
     */
    private String totalTagihan;
    /**
     * Not displayed; forwarded to handleTokoSelect as s_detail_1.
     */
    private String waktu;
    private String extra;

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setNominal(String nominal) {
        this.nominal = nominal;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusTrxGo(String status) {
        this.statusTrxGo = status;
    }

    public void setWaktu(String waktu) {
        this.waktu = waktu;
    }

    public void setStatusTrxPpob(String status) {
        this.statusTrxPpob = status;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setTipeKategori(String tipeKategori) {
        this.tipeKategori = tipeKategori;
    }


    public void setTotalTagihan(String tagihan) {
        this.totalTagihan = tagihan;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getAmount() {
        return amount;
    }

    public String getProductName() {
        return productName;
    }

    public String getKategoriCode() {
        return kategoriCode;
    }

    public String getDetail() {
        return detail;
    }

    public String getNote() {
        return note;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getKategoriName() {
        return kategoriName;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getNominal() {
        return nominal;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusTrxGo() {
        return statusTrxGo;
    }

    public String getWaktu() {
        return waktu;
    }

    public String getStatusTrxPpob() {
        return statusTrxPpob;
    }

    public String getExtra() {
        return extra;
    }

    public String getTipeKategori() {
        return tipeKategori;
    }

    public String getTotalTagihan() {
        return totalTagihan;
    }

    public String getTotal() {
        return total;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setKategoriCode(String kategoriCode) {
        this.kategoriCode = kategoriCode;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setKategoriName(String kategoriName) {
        this.kategoriName = kategoriName;
    }
}
