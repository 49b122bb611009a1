/*
 * Feeds an expandable list in which every group has one child row. A group header shows the title
 * from groupTitles and the value from groupValues at the same index. Its child row fetches the
 * string list stored in childData under that title. Position 1 fills five operator fields on a
 * yellow background. Other positions fill four period fields (daily, weekly, monthly, quarterly),
 * with a blue background at position 0 and green at position 2. The two lists must line up by
 * index, and childData needs an entry for every title.
 */
package app.com.distributor_sml_etopup.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.com.distributor_sml_etopup.R;
import app.com.distributor_sml_etopup.SessionManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class CommissionExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> groupTitles;
    /**
     * Keyed by group title, not position, so each title in groupTitles needs a matching key here.
     */
    private LinkedHashMap<String, List<String>> childData;
    /**
     * Read at the same index as groupTitles in getGroupView, so a shorter list throws
     * IndexOutOfBoundsException for the trailing groups.
     */
    private List<String> groupValues;
    ArrayList<String> availableOperators;

    public CommissionExpandableAdapter(
            Context context,
            List<String> groupTitles,
            LinkedHashMap<String, List<String>> childData,
            List<String> groupValues
    ) {
        this.context = context;
        this.groupTitles = groupTitles;
        this.childData = childData;
        this.groupValues = groupValues;
        // The operator list is read from the session once, when the adapter is built.
        availableOperators = new SessionManager(context).getOperatorsAvailable();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The list is found through the group's title, so two groups with the same title share one
        // child list; only childPosition 0 is requested because getChildrenCount returns 1.
        return this.childData.get(this.groupTitles.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(
            int groupPosition,
            final int childPosition,
            boolean isLastChild,
            View convertView,
            ViewGroup parent
    ) {

        // Null if no entry exists for this title, which makes the later child.get calls throw.
        final List<String> child = childData.get(groupTitles.get(groupPosition));

        // Both branches below inflate a new layout and return it, so a view inflated here only
        // serves as rowView's starting value.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (groupPosition == 1) {
                convertView = infalInflater.inflate(R.layout.operator__item, null);
            } else {
                convertView = infalInflater.inflate(R.layout.summary_item, null);
            }
        }

        View rowView = convertView;

        // The operator row needs at least five strings: indexes 0 to 4 go to txtOp1 to txtOp5.
        if (groupPosition == 1) {
            try {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View linear_records = inflater.inflate(R.layout.operator__item, null);
                // rowView is switched before the fields are filled, so if an exception is caught,
                // the new layout is still returned with only the fields set so far.
                rowView = linear_records;
                final TextView txtOp1 = linear_records.findViewById(R.id.txtOp1);
                final TextView txtOp2 = linear_records.findViewById(R.id.txtOp2);
                final TextView txtOp3 = linear_records.findViewById(R.id.txtOp3);
                final TextView txtOp4 = linear_records.findViewById(R.id.txtOp4);
                final TextView txtOp5 = linear_records.findViewById(R.id.txtOp5);
                LinearLayout llOp1 = linear_records.findViewById(R.id.llOp1);
                LinearLayout llOp2 = linear_records.findViewById(R.id.llOp2);
                LinearLayout llOp3 = linear_records.findViewById(R.id.llOp3);
                LinearLayout llOp4 = linear_records.findViewById(R.id.llOp4);
                LinearLayout llOp5 = linear_records.findViewById(R.id.llOp5);
                LinearLayout lyn_child = linear_records.findViewById(R.id.lyn_child);
                lyn_child.setBackgroundResource(R.drawable.yellow_gradient);
                txtOp1.setText(child.get(0));
                txtOp2.setText(child.get(1));
                txtOp3.setText(child.get(2));
                txtOp4.setText(child.get(3));
                txtOp5.setText(child.get(4));
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View linear_records = inflater.inflate(R.layout.summary_item, null);
            final LinearLayout lyn_child = linear_records.findViewById(R.id.lyn_child);
            TextView txtDaily = linear_records.findViewById(R.id.txtDaily);
            TextView txtWeekly = linear_records.findViewById(R.id.txtWeekly);
            TextView txtMonthly = linear_records.findViewById(R.id.txtMonthly);
            TextView txtQuarterly = linear_records.findViewById(R.id.txtQuarterly);
            Log.e("pos", "" + groupPosition);
            // Positions other than 0 and 2 keep the summary_item layout's own background.
            switch (groupPosition) {
                case 0:
                    lyn_child.setBackgroundResource(R.drawable.blue_gradient);
                    break;
                case 2:
                    lyn_child.setBackgroundResource(R.drawable.box_green_gradient);
                    break;
            }
            // This row needs at least four strings, for daily, weekly, monthly and quarterly in
            // that order.
            txtDaily.setText(child.get(0));
            txtWeekly.setText(child.get(1));
            txtMonthly.setText(child.get(2));
            txtQuarterly.setText(child.get(3));
            rowView = linear_records;
        }

        return rowView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group has exactly one child, which carries all of its values in one row.
        return 1;
    }


    @Override
    public Object getGroup(int groupPosition) {
        return groupTitles.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groupTitles.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(
            int groupPosition,
            boolean isExpanded,
            View convertView,
            ViewGroup parent
    ) {


        String title = (String) getGroup(groupPosition);
        String value = groupValues.get(groupPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.summary_cat, null);
        }

        LinearLayout linView = convertView.findViewById(R.id.lin_cat_view);

        // The colours match the child rows so a header and its body look alike. A recycled header
        // reused at position 3 or above keeps whatever background it had before.
        switch (groupPosition) {
            case 0:
                linView.setBackgroundResource(R.drawable.blue_gradient);
                break;
            case 1:
                linView.setBackgroundResource(R.drawable.yellow_gradient);
                break;
            case 2:
                linView.setBackgroundResource(R.drawable.box_green_gradient);
                break;
        }

        TextView txtViewTitle = convertView.findViewById(R.id.txtView);
        TextView txtViewValue = convertView.findViewById(R.id.txtValue);
        txtViewTitle.setTypeface(null, Typeface.BOLD);
        txtViewTitle.setText(title);
        txtViewValue.setText(value);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not stable when the lists change.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
