package app.com.distributor_sml_etopup.adapter;

import android.app.Activity;

import app.com.distributor_sml_etopup.model.DropdownItem;

import java.util.ArrayList;

/**
 * Shows each slab's name in spin_item, as SpinnerAdapter does for any DropdownItem.
 */
public class SlabSpinnerAdapter extends SpinnerAdapter {

    public SlabSpinnerAdapter(Activity activity, int resource, int textViewResourceId, ArrayList<DropdownItem> objects) {
        super(activity, resource, textViewResourceId, objects);
    }
}
