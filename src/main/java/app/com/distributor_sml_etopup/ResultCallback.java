package app.com.distributor_sml_etopup;

import app.com.distributor_sml_etopup.model.ChatEvent;

/**
 * Delivers the group member whose add/remove control was tapped.
 */
public interface ResultCallback {
    void onResult(final ChatEvent member);
}
