package app.com.distributor_sml_etopup;

import app.com.distributor_sml_etopup.model.TopUpItem;

public interface ResultCallback2{

    /**
     * Delivers a result string together with the TopUpItem it was produced for.
     */
    void onResult(TopUpItem item, String results);
}
