/*
 * Plain holder for one agent's record, with a getter and setter per field; every value, including
 * coordinates and distance, is stored as a String and returned unchanged.
 */
package app.agent;

public class AgentInfo {

    private String fullName, address, avatar;
    /**
     * All fields stay null until their setter is called, and nothing here parses or checks the
     * latitude, longitude or distance text.
     */
    private String phoneNumber, latitude, longitude, distance;

    public String getAddress() {
        return address;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDistance() {
        return distance;
    }

    public String getFullName() {
        return fullName;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
