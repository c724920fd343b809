/*
 * A mutable holder of five String fields, each read and written only through its own getter and
 * setter with no checks, so a field stays null until its setter is called.
 */
package support;

/** One complaint thread as the support list shows it. */
public class SupportItem {
    private String idSupport;
    private String kategori;
    private String pesan;
    private String status;
    /**
     * Kept as whatever text the setter received; nothing here parses or checks it.
     */
    private String tglWktMulai;

    public String getIdSupport() { return idSupport; }
    public void setIdSupport(String idSupport) { this.idSupport = idSupport; }
    public String getKategori() { return kategori; }
    public void setKategori(String kategori) { this.kategori = kategori; }
    public String getPesan() { return pesan; }
    public void setPesan(String pesan) { this.pesan = pesan; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getTglWktMulai() { return tglWktMulai; }
    public void setTglWktMulai(String tglWktMulai) { this.tglWktMulai = tglWktMulai; }
}
