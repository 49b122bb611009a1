package app.com.distributor_sml_etopup;

import app.com.distributor_sml_etopup.model.Member;

/**
 * Receives the Member chosen from a chat list.
 */
public interface ChatItemListener {

    void onSelect(Member text);
}
