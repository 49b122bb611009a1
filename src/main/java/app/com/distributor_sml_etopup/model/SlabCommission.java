package app.com.distributor_sml_etopup.model;

/**
 * One entry of the er_android_MySlab array in the GetCommissionPerOperator reply, read by Gson.
 * The field names are the JSON keys.
 */
public class SlabCommission {

    private String operatorId;
    private String operatorName;
    private String commission;
    private String slabType;

    public String getOperatorId() {
        return operatorId;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getCommission() {
        return commission;
    }

    public String getSlabType() {
        return slabType;
    }
}
