/*
 * Holds one outgoing transfer as five strings set by the constructor and read through getters,
 * with no setters or parsing.
 */
package app.com.distributor_sml_etopup.model;

/**
 * One wallet transfer the user made to a member, as listed by the wallet transfer report.
 */
public class WalletTransferItem {

    private String transferId;
    private String receiverUsername;
    private String receiverFullName;
    private String amount;
    private String dateTime;

    /**
     * Receiver username comes before the full name and both are Strings, so swapping them
     * compiles; keep this order, transfer id first and date last.
     */
    public WalletTransferItem(String transferId, String receiverUsername, String receiverFullName,
                              String amount, String dateTime) {
        this.transferId = transferId;
        this.receiverUsername = receiverUsername;
        this.receiverFullName = receiverFullName;
        this.amount = amount;
        this.dateTime = dateTime;
    }

    public String getTransferId() {
        return transferId;
    }

    public String getReceiverUsername() {
        return receiverUsername;
    }

    public String getReceiverFullName() {
        return receiverFullName;
    }

    public String getAmount() {
        return amount;
    }

    public String getDateTime() {
        return dateTime;
    }
}
