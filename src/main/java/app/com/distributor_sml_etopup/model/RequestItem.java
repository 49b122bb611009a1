/*
 * Holds one pending request as eleven strings from a single positional constructor, with getters
 * that return them unchanged. Both the amount and the request amount are kept as separate texts,
 * so a caller picks the one it needs.
 */
package app.com.distributor_sml_etopup.model;

/**
 * One pending purchase-wallet request of a member, as listed by RequestsFragment. The amount is
 * the one shown; the request amount is the one sent back when the request is accepted or rejected.
 */
public class RequestItem {

    private String requestId;
    private String name;
    private String username;
    private String mobile;
    private String email;
    /**
     * The value for display; it may differ in form from requestAmount, which is the one sent back
     * to the server.
     */
    private String amount;
    private String paymentMode;
    private String receipt;
    private String comment;
    private String referenceNo;
    private String requestAmount;

    /**
     * Eleven String parameters. amount and requestAmount have the same type and sit several
     * positions apart, so passing them in the wrong slots compiles but sends the wrong value back
     * to the server.
     */
    public RequestItem(String requestId, String name, String username, String mobile, String email, String amount,
                       String paymentMode, String receipt, String comment, String referenceNo, String requestAmount) {
        this.requestId = requestId;
        this.name = name;
        this.username = username;
        this.mobile = mobile;
        this.email = email;
        this.amount = amount;
        this.paymentMode = paymentMode;
        this.receipt = receipt;
        this.comment = comment;
        this.referenceNo = referenceNo;
        this.requestAmount = requestAmount;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getAmount() {
        return amount;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public String getReceipt() {
        return receipt;
    }

    public String getComment() {
        return comment;
    }

    public String getRequestAmount() {
        return requestAmount;
    }
}
