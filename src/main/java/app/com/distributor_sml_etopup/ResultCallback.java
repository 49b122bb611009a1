package app.com.distributor_sml_etopup;

import app.com.distributor_sml_etopup.model.GroupMember;

/**
 * Delivers the group member whose add/remove control was tapped.
 */
public interface ResultCallback {
    void onResult(final GroupMember member);
}
