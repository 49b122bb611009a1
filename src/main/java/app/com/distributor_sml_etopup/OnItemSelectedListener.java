package app.com.distributor_sml_etopup;

import app.com.distributor_sml_etopup.model.DirectMember;

/**
 * Callback for a DirectMember and the id of the slab chosen for it.
 */
public interface OnItemSelectedListener {
    void onItemSelected(DirectMember member, int slabId);
}
