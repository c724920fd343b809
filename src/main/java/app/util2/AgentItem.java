/*
 * Holds one agent's display data as six strings, all null until set. The setters fill them, and
 * the agent list adapter reads them when it binds a row.
 */
package app.util2;

public class AgentItem {
    /**
     * Distance is kept as ready-to-show text, not a number, so units and rounding must be applied
     * before calling setDistance.
     */
    private String address, phoneNumber, agentId, distance, fullName, photoUrl;

    public AgentItem() {
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getDistance() {
        return distance;
    }

    public String getAddress() {
        return address;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getFullName() {
        return fullName;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }
}
