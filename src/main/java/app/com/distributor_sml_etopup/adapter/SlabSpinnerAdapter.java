package app.com.distributor_sml_etopup.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.com.distributor_sml_etopup.R;
import app.com.distributor_sml_etopup.model.DropdownItem;

import java.util.ArrayList;

/**
 * Shows each slab's name in spin_item, both in the closed spinner and in drop-down rows.
 */
public class SlabSpinnerAdapter extends ArrayAdapter<DropdownItem> {
    LayoutInflater inflater;

    public SlabSpinnerAdapter(Activity activity, int resource, int textViewResourceId, ArrayList<DropdownItem> objects) {
        super(activity, resource, textViewResourceId, objects);
        inflater = activity.getLayoutInflater();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.spin_item, parent, false);
        }
        DropdownItem data = getItem(position);
        TextView name = convertView.findViewById(R.id.txt_name);
        name.setText(data.getName());
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.spin_item, parent, false);
        }
        DropdownItem data = getItem(position);
        TextView name = convertView.findViewById(R.id.txt_name);
        name.setText(data.getName());
        return convertView;
    }
}
