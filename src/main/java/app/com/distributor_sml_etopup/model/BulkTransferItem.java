package app.com.distributor_sml_etopup.model;

/**
 * One bulk transfer to a group, as listed by the bulk transfer report. The member fields (full
 * name, mobile, user id) arrive as "" from that report. Not final: SingleReportFragment creates
 * its items as anonymous subclasses.
 */
public class BulkTransferItem {

    private String groupName;
    private String totalMembers;
    private String transDate;
    private String totalAmount;
    private String amountTransferred;
    private String status;
    private String transferId;
    private String fullName;
    private String mobile;
    private String userId;

    public BulkTransferItem(String groupName, String totalMembers, String transDate,
                            String totalAmount, String amountTransferred, String status,
                            String transferId, String fullName, String mobile, String userId) {
        this.groupName = groupName;
        this.totalMembers = totalMembers;
        this.transDate = transDate;
        this.totalAmount = totalAmount;
        this.amountTransferred = amountTransferred;
        this.status = status;
        this.transferId = transferId;
        this.fullName = fullName;
        this.mobile = mobile;
        this.userId = userId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getTotalMembers() {
        return totalMembers;
    }

    public String getTransDate() {
        return transDate;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getAmountTransferred() {
        return amountTransferred;
    }

    public String getStatus() {
        return status;
    }

    public String getFullName() {
        return fullName;
    }

    public String getMobile() {
        return mobile;
    }
}
