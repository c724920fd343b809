/*
 * Mutable holder for one notification, with every value kept as a string. That includes the
 * timestamp, which the adapter parses as year-month-day hours:minutes:seconds, and the read flag,
 * which the adapter compares to "TRUE" and overwrites with "FALSE" when the card is tapped.
 */
package notifications;

public class NotificationItem {

    private String title;
    /**
     * Raw timestamp text; text that does not match the adapter's pattern is shown as an empty
     * date.
     */
    private String date;
    private String body;
    private String sender;
    private String urlPicture;
    private String notifId;
    private String denom;
    /**
     * "TRUE" in any case means unread; the adapter treats any other value as read, and a null
     * value is not allowed when a card is bound.
     */
    private String isEnable;
    private String timeNotif;

    public String getUrlPicture() {
        return urlPicture;
    }

    public String getBody() {
        return body;
    }

    public String getDate() {
        return date;
    }

    public String getIsEnable() {
        return isEnable;
    }

    public String getNotifId() {
        return notifId;
    }

    public String getSender() {
        return sender;
    }

    public String getTitle() {
        return title;
    }

    public void setUrlPicture(String urlPicture) {
        this.urlPicture = urlPicture;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setIsEnable(String isEnable) {
        this.isEnable = isEnable;
    }

    public void setDenom(String denom) {
        this.denom = denom;
    }

    public void setNotifId(String notifId) {
        this.notifId = notifId;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setTimeNotif(String timeNotif){this.timeNotif = timeNotif;}

    public void setTitle(String title) {
        this.title = title;
    }

}
