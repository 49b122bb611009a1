/*
 * Carries one recharge row as fifteen strings given to the constructor and read through getters.
 * No field is parsed, checked or changed here, so amounts, balances and the date reach the screen
 * as the text received.
 */
package app.com.distributor_sml_etopup.model;

/**
 * One top-up (recharge) of the e-top-up report, as SingleReportFragment reads it. The recharge id
 * is what a dispute is raised against. Fields this report does not send arrive as "".
 */
public class TopUpItem {

    private String rechargeId;
    private String mobileNumber;
    private String operator;
    private String amount;
    private String status;
    private String source;
    private String apiType;
    private String dateTime;
    private String userName;
    private String fullName;
    private String transactionId;
    private String remark;
    private String openingBalance;
    private String closingBalance;
    private String disputeStatus;

    /**
     * Fifteen positional String parameters: a swapped pair still compiles, so the argument order a
     * caller uses must match this list exactly, from rechargeId through disputeStatus.
     */
    public TopUpItem(String rechargeId, String mobileNumber, String operator, String amount,
                     String status, String source, String apiType, String dateTime,
                     String userName, String fullName, String transactionId, String remark,
                     String openingBalance, String closingBalance, String disputeStatus) {
        this.rechargeId = rechargeId;
        this.mobileNumber = mobileNumber;
        this.operator = operator;
        this.amount = amount;
        this.status = status;
        this.source = source;
        this.apiType = apiType;
        this.dateTime = dateTime;
        this.userName = userName;
        this.fullName = fullName;
        this.transactionId = transactionId;
        this.remark = remark;
        this.openingBalance = openingBalance;
        this.closingBalance = closingBalance;
        this.disputeStatus = disputeStatus;
    }

    public String getRechargeId() {
        return rechargeId;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getOperator() {
        return operator;
    }

    public String getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Date and time stay in the text form they were given; this class does not parse or reformat
     * them.
     */
    public String getDateTime() {
        return dateTime;
    }

    public String getTransactionId() {
        return transactionId;
    }

    /**
     * Opening and closing balances are returned as text; a caller doing arithmetic must parse them
     * and handle "" when the report leaves them out.
     */
    public String getOpeningBalance() {
        return openingBalance;
    }

    public String getClosingBalance() {
        return closingBalance;
    }
}
