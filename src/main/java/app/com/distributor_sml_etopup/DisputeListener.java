package app.com.distributor_sml_etopup;

import app.com.distributor_sml_etopup.model.TopUpItem;

public interface DisputeListener{

    /**
     * Delivers the dispute message entered for a TopUpItem.
     */
    void onResult(TopUpItem item, String disputeMessage);
}
