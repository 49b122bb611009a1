/*
 * Holds one ledger row as seven strings fixed by the constructor and read through getters, with no
 * setters; values stay in the text form they were given.
 */
package app.com.distributor_sml_etopup.model;

/**
 * One entry of the user's wallet ledger, as listed by the transaction report.
 */
public class TransactionItem {

    private String transactionNo;
    private String transactionType;
    private String amount;
    private String description;
    private String openingBalance;
    private String closingBalance;
    private String dateTime;

    /**
     * Seven String parameters in a fixed order; because they share one type, swapping, say, amount
     * and description still compiles.
     */
    public TransactionItem(String transactionNo, String transactionType, String amount,
                           String description, String openingBalance, String closingBalance,
                           String dateTime) {
        this.transactionNo = transactionNo;
        this.transactionType = transactionType;
        this.amount = amount;
        this.description = description;
        this.openingBalance = openingBalance;
        this.closingBalance = closingBalance;
        this.dateTime = dateTime;
    }

    public String getTransactionNo() {
        return transactionNo;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public String getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Both balances are text; a caller that checks closing minus opening against the amount must
     * parse all three first.
     */
    public String getOpeningBalance() {
        return openingBalance;
    }

    public String getClosingBalance() {
        return closingBalance;
    }

    public String getDateTime() {
        return dateTime;
    }
}
