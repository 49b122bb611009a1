/*
 * Holds one wallet request as nine strings set by the constructor and read through getters. There
 * are no setters and no parsing, so status and amount keep the text they were given.
 */
package app.com.distributor_sml_etopup.model;

/**
 * One purchase-wallet request of the user, as listed by the wallet request report. The remark is
 * the note given when the request was accepted or rejected.
 */
public class WalletRequestItem {

    private String requestId;
    private String userName;
    private String fullName;
    private String amount;
    private String referenceNo;
    private String remark;
    private String comment;
    private String status;
    private String dateTime;

    /**
     * Nine positional String parameters; a swap such as remark and comment compiles silently, so
     * callers must keep this order.
     */
    public WalletRequestItem(String requestId, String userName, String fullName, String amount,
                             String referenceNo, String remark, String comment, String status,
                             String dateTime) {
        this.requestId = requestId;
        this.userName = userName;
        this.fullName = fullName;
        this.amount = amount;
        this.referenceNo = referenceNo;
        this.remark = remark;
        this.comment = comment;
        this.status = status;
        this.dateTime = dateTime;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getUserName() {
        return userName;
    }

    public String getFullName() {
        return fullName;
    }

    public String getAmount() {
        return amount;
    }

    public String getReferenceNo() {
        return referenceNo;
    }

    public String getRemark() {
        return remark;
    }

    public String getComment() {
        return comment;
    }

    /**
     * Status is returned as raw text; any check for a particular state must compare against the
     * exact string sent.
     */
    public String getStatus() {
        return status;
    }

    public String getDateTime() {
        return dateTime;
    }
}
