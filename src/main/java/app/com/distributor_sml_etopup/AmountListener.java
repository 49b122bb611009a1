package app.com.distributor_sml_etopup;

import app.com.distributor_sml_etopup.model.GroupItem;

/**
 * Receives the amount entered for a group's bulk transfer.
 */
public interface AmountListener {

    void onAmountSelected(GroupItem group, double amount);
}
