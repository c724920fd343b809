package dd;

/** One stock item of MiniPOS: its name and price. */
public class BarangItem {
    private String namaBrg;
    private String hargaBrg;

    public String getNamaBrg() {
        return namaBrg;
    }

    public void setNamaBrg(String namaBrg) {
        this.namaBrg = namaBrg;
    }

    public String getHargaBrg() {
        return hargaBrg;
    }

    public void setHargaBrg(String hargaBrg) {
        this.hargaBrg = hargaBrg;
    }
}
