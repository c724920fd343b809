/*
 * Plain holder of eight text fields, each null until its setter runs. DokumenAdapter shows every
 * field but tipeDoc in a row's TextViews, and detil carries the raw "detil" JSON text.
 */
package dokumen;

/** One agreement document (dokumen kesepahaman) as the list reads it. */
public class Dokumen {
    /**
     * All values are kept as text, the creation date and time included, and are shown as they are
     * without parsing.
     */
    private String docMstId, tipeDoc, docCreatedDate, docCreatedTime, keterangan, dokumen, deskripsi, detil;

    public String getDocMstId() { return docMstId; }
    public void setDocMstId(String docMstId) { this.docMstId = docMstId; }
    public String getTipeDoc() { return tipeDoc; }
    public void setTipeDoc(String tipeDoc) { this.tipeDoc = tipeDoc; }
    public String getDocCreatedDate() { return docCreatedDate; }
    public void setDocCreatedDate(String docCreatedDate) { this.docCreatedDate = docCreatedDate; }
    public String getDocCreatedTime() { return docCreatedTime; }
    public void setDocCreatedTime(String docCreatedTime) { this.docCreatedTime = docCreatedTime; }
    public String getKeterangan() { return keterangan; }
    public void setKeterangan(String keterangan) { this.keterangan = keterangan; }
    public String getDokumen() { return dokumen; }
    public void setDokumen(String dokumen) { this.dokumen = dokumen; }
    public String getDeskripsi() { return deskripsi; }
    public void setDeskripsi(String deskripsi) { this.deskripsi = deskripsi; }
    public String getDetil() { return detil; }
    public void setDetil(String detil) { this.detil = detil; }
}
