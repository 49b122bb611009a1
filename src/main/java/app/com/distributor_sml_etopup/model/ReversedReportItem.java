/*
 * Holds a reversed transaction's id, mobile number, full name, amount, status and date-time as
 * strings fixed by the constructor.
 */
package app.com.distributor_sml_etopup.model;

/**
 * One reversed transaction of the reversed-transaction report.
 */
public class ReversedReportItem {

    private String transactionId;
    private String mobileNumber;
    private String fullName;
    private String amount;
    private String status;
    private String dateTime;

    /**
     * Six positional String parameters; values are stored as given, with no parsing or checks.
     */
    public ReversedReportItem(String transactionId, String mobileNumber, String fullName,
                              String amount, String status, String dateTime) {
        this.transactionId = transactionId;
        this.mobileNumber = mobileNumber;
        this.fullName = fullName;
        this.amount = amount;
        this.status = status;
        this.dateTime = dateTime;
    }

    public String getFullName() {
        return fullName;
    }

    public String getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }

    public String getDateTime() {
        return dateTime;
    }
}
