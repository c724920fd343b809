/*
 * Mutable holder for one region entry as ten strings: ids and names for the prov, kota, kec and
 * kel levels, a postal code, and viewData. Each field has a plain getter and setter with no checks
 * and stays null until set.
 */
package app.region;

public class RegionItem {
    private String viewData, provId, provName, kotaId, kotaName, kecId, kecName, kelId, kelName, postalCode;

    public String getKotaId() {
        return kotaId;
    }

    public String getKecId() {
        return kecId;
    }

    public String getKelId() {
        return kelId;
    }

    public String getProvId() {
        return provId;
    }

    public String getKotaName() {
        return kotaName;
    }

    public String getKecName() {
        return kecName;
    }

    public String getKelName() {
        return kelName;
    }

    public String getProvName() {
        return provName;
    }

    public String getPostalCode() {
        return postalCode;
    }

    /**
     * RegionAdapter's filter lower-cases this value and searches it, so it must be set on any item
     * that is filtered.
     */
    public String getViewData() {
        return viewData;
    }

    public void setKotaId(String kotaId) {
        this.kotaId = kotaId;
    }

    public void setKecId(String kecId) {
        this.kecId = kecId;
    }

    public void setKelId(String kelId) {
        this.kelId = kelId;
    }

    public void setProvId(String provId) {
        this.provId = provId;
    }

    public void setKotaName(String kotaName) {
        this.kotaName = kotaName;
    }

    public void setKecName(String kecName) {
        this.kecName = kecName;
    }

    public void setKelName(String kelName) {
        this.kelName = kelName;
    }

    public void setProvName(String provName) {
        this.provName = provName;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setViewData(String viewData) {
        this.viewData = viewData;
    }
}
