package app.com.distributor_sml_etopup.model;

/**
 * One message of a ticket's chat (ChatFragment, MessageAdapter). A message the user sent has its
 * text in sentMessage; a reply from support has sentMessage "0" and its text in receivedMessage.
 * imageUri is set only for an image the user has just sent from this screen.
 */
public class ChatMessage {

    private String userId;
    private String receivedMessage;
    private String sentMessage;
    private String senderName;
    private String time;
    private String sentLink;
    private String receivedLink;
    private String imageUri;

    public ChatMessage(String userId, String receivedMessage, String sentMessage, String senderName, String time,
                       String sentLink, String receivedLink, String imageUri) {
        this.userId = userId;
        this.receivedMessage = receivedMessage;
        this.sentMessage = sentMessage;
        this.senderName = senderName;
        this.time = time;
        this.sentLink = sentLink;
        this.receivedLink = receivedLink;
        this.imageUri = imageUri;
    }

    public String getReceivedMessage() {
        return receivedMessage;
    }

    public String getSentMessage() {
        return sentMessage;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getTime() {
        return time;
    }

    public String getSentLink() {
        return sentLink;
    }

    public String getReceivedLink() {
        return receivedLink;
    }

    public String getImageUri() {
        return imageUri;
    }
}
