package app.com.distributor_sml_etopup.model;

/**
 * An operator shown on ManageOperatorFragment: its code ("1" to "5") and whether the server
 * reported it active for the member.
 */
public class OperatorItem {

    private String operatorId;
    private boolean active;

    public OperatorItem(String operatorId, boolean active) {
        this.operatorId = operatorId;
        this.active = active;
    }
}
