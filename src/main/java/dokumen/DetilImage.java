package dokumen;

/** One page image of an agreement document. */
public class DetilImage {
    private String detailImg;

    public String getDetailImg() { return detailImg; }
    public void setDetailImg(String detailImg) { this.detailImg = detailImg; }
}
