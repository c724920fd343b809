/*
 * Mutable record of six strings describing one wholesaler entry for WholesalerAdapter, each with a
 * getter and a setter and no validation.
 */
package app.sales;

public class Wholesaler {

    /**
     * Shown in the wholesaler_id view of each list row.
     */
    private String id;
    private String name;
    private String address;
    /**
     * Kept as display text; WholesalerAdapter shows it unchanged, with no numeric parsing.
     */
    private String distance;
    private String phone;
    private String image;

    public String getAddress() {
        return address;
    }

    public String getDistance() {
        return distance;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

}
