package app.com.distributor_sml_etopup.model;

import java.util.Objects;

/**
 * One row of a commission list: the operator and its commission, as a value and as shown ("2.5%").
 * Two items are equal when all four values are equal, which is how MyCommissionFragment skips
 * duplicate rows.
 */
public class CommissionItem {

    private String operatorName;
    private String commissionValue;
    private String commission;
    private String operatorId;

    public CommissionItem(String operatorName, String commissionValue, String commission, String operatorId) {
        this.operatorName = operatorName;
        this.commissionValue = commissionValue;
        this.commission = commission;
        this.operatorId = operatorId;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getCommission() {
        return commission;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CommissionItem)) return false;
        CommissionItem other = (CommissionItem) o;
        return Objects.equals(operatorName, other.operatorName)
                && Objects.equals(commissionValue, other.commissionValue)
                && Objects.equals(commission, other.commission)
                && Objects.equals(operatorId, other.operatorId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(operatorName, commissionValue, commission, operatorId);
    }
}
