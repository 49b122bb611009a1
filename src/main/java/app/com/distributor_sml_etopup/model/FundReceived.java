/*
 * Holds the sender's username and full name, the amount and the date-time of a received transfer,
 * all kept as text from the constructor.
 */
package app.com.distributor_sml_etopup.model;

/**
 * One fund transfer received from an upline, as listed by the fund received report.
 */
public class FundReceived {

    private String senderUsername;
    private String senderFullName;
    private String amount;
    private String dateTime;

    /**
     * Amount and date-time are not parsed here; any formatting is left to whoever displays them.
     */
    public FundReceived(String senderUsername, String senderFullName, String amount, String dateTime) {
        this.senderUsername = senderUsername;
        this.senderFullName = senderFullName;
        this.amount = amount;
        this.dateTime = dateTime;
    }

    public String getSenderUsername() {
        return senderUsername;
    }

    public String getSenderFullName() {
        return senderFullName;
    }

    public String getAmount() {
        return amount;
    }

    public String getDateTime() {
        return dateTime;
    }
}
