package app.com.distributor_sml_etopup;

import app.com.distributor_sml_etopup.model.ChatEvent;

/**
 * Delivers one ChatEvent to the implementer.
 */
public interface ResultCallback {
    void onResult(final ChatEvent event);
}
