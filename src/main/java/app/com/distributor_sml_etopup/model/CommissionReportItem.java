/*
 * Holds one commission report row as nine strings, set once by the constructor and returned
 * unchanged by the getters. The amount, the commission and the deducted amount stay as text, and
 * nothing here parses or adds them.
 */
package app.com.distributor_sml_etopup.model;

/**
 * One commission earned on a member's top-up, as listed by the commission report.
 */
public class CommissionReportItem {

    private String username;
    private String fullName;
    private String mobile;
    private String userType;
    private String operator;
    private String amount;
    private String commissionAmount;
    private String deductedAmount;
    private String dateTime;

    /**
     * All nine parameters are Strings, so swapping two arguments still compiles and only shows up
     * as wrong values on screen. Callers must keep this exact order.
     */
    public CommissionReportItem(String username, String fullName, String mobile, String userType,
                                String operator, String amount, String commissionAmount,
                                String deductedAmount, String dateTime) {
        this.username = username;
        this.fullName = fullName;
        this.mobile = mobile;
        this.userType = userType;
        this.operator = operator;
        this.amount = amount;
        this.commissionAmount = commissionAmount;
        this.deductedAmount = deductedAmount;
        this.dateTime = dateTime;
    }

    public String getUsername() {
        return username;
    }

    public String getFullName() {
        return fullName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUserType() {
        return userType;
    }

    public String getOperator() {
        return operator;
    }

    public String getAmount() {
        return amount;
    }

    public String getCommissionAmount() {
        return commissionAmount;
    }

    public String getDeductedAmount() {
        return deductedAmount;
    }

    public String getDateTime() {
        return dateTime;
    }
}
