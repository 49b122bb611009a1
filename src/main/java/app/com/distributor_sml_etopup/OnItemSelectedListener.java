package app.com.distributor_sml_etopup;

import app.com.distributor_sml_etopup.model.DirectMember;

/**
 * Callback for a DirectMember chosen at a list position.
 */
public interface OnItemSelectedListener {
    void onItemSelected(DirectMember myCustomObject, int position);
}
