/*
 * Holds the fields of one chat message for ChatAdapter. Only sender ID, text, image URL and time
 * have getters, and these are what the view holder shows; message ID, receiver ID, status and file
 * name can be set but are not read back through this class.
 */
package support;

public class ChatMessage {

    // Property help us to keep data
    private String messageId;
    private String receiverId;
    private String senderId;
    private String status;
    private String time;
    private String text;
    /**
     * Read by ChatViewHolder, which treats values shorter than 10 characters as no image.
     */
    private String imageUrl;
    private String fileName;

    public String getSenderId() {
        return senderId;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getText() {
        return this.text;
    }

    public String getTime() {
        return this.time;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
