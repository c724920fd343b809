/*
 * Holds one list row as plain strings, set by the caller and read by ElleDorAdapter when it binds
 * that row. Nothing is validated or converted: each getter returns exactly what its setter stored,
 * or null if that setter was never called. The adapter reads every value except note and passes
 * them in a fixed order to one of the holder's two bind methods.
 */
package elledor;

/** @noinspection ALL*/
public class ElleDorData {

    /**
     * Every field is a String, nominal included. statusData picks the layout in ElleDorAdapter
     * ("UPLINER" or "DOWNLINER"). format is compared against "1", "2" and "3" to choose the detail
     * title.
     */
    private String noDoc,tanggal,waktu,custNoDebitur,namaDebitur,nohpDebitur,custNoKreditur,namaKreditur,nohpKreditur,nominal,status,note,tanggalHari,format,keterangan, statusData;

    /**
     * Only the exact, case-sensitive strings "UPLINER" and "DOWNLINER" lead to a bind; a value
     * such as "upliner" or "UPLINER " is skipped by the adapter.
     */
    public void setStatusData(String statusData){
        this.statusData=statusData;
    }

    public void setTanggal(String tanggal) {
        this.tanggal = tanggal;
    }

    public void setTanggalHari(String tanggalHari) {
        this.tanggalHari = tanggalHari;
    }

    /**
     * Any value other than "1", "2" or "3", for example "4" or "", gives the default detail title;
     * a null value makes either bind method throw.
     */
    public void setFormat(String format) {
        this.format = format;
    }

    public void setWaktu(String waktu) {
        this.waktu = waktu;
    }

    public String getCustNoDebitur() {
        return custNoDebitur;
    }

    public String getCustNoKreditur() {
        return custNoKreditur;
    }

    public String getKeterangan() {
        return keterangan;
    }

    public String getNamaDebitur() {
        return namaDebitur;
    }

    public String getNamaKreditur() {
        return namaKreditur;
    }

    public String getNoDoc() {
        return noDoc;
    }

    public String getNohpDebitur() {
        return nohpDebitur;
    }

    public String getNohpKreditur() {
        return nohpKreditur;
    }

    public String getNominal() {
        return nominal;
    }

    public String getStatus() {
        return status;
    }

    /**
     * When this returns null, ElleDorAdapter binds nothing for the row.
     */
    public String getStatusData(){
        return statusData;
    }
    public String getTanggal() {
        return tanggal;
    }

    public String getTanggalHari() {
        return tanggalHari;
    }

    public String getFormat() {
        return format;
    }

    public String getWaktu() {
        return waktu;
    }

    public void setCustNoDebitur(String custNoDebitur) {
        this.custNoDebitur = custNoDebitur;
    }

    public void setCustNoKreditur(String custNoKreditur) {
        this.custNoKreditur = custNoKreditur;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setKeterangan(String keterangan) {
        this.keterangan = keterangan;
    }

    public void setNamaDebitur(String namaDebitur) {
        this.namaDebitur = namaDebitur;
    }

    public void setNamaKreditur(String namaKreditur) {
        this.namaKreditur = namaKreditur;
    }

    public void setNoDoc(String noDoc) {
        this.noDoc = noDoc;
    }

    public void setNohpDebitur(String nohpDebitur) {
        this.nohpDebitur = nohpDebitur;
    }

    public void setNohpKreditur(String nohpKreditur) {
        this.nohpKreditur = nohpKreditur;
    }

    /**
     * Kept as text: the row summary passes it through MerchantHelper.formatRupiah, while the
     * detail field and the intent extra keep it unformatted.
     */
    public void setNominal(String nominal) {
        this.nominal = nominal;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
