/*
 * Lists groups by name. Tapping a card opens GroupMembersFragment with the group's name and id.
 * Tapping the bulk-transfer icon opens a top-up dialog, but only when the group has members and
 * the session grants bulk transfer. The dialog checks the entered amount against
 * GroupsFragment.totalBalance. If the check passes, it closes and passes the group and amount to
 * the AmountListener. The session is created in inflateGroupHolder, which runs before any row can
 * be bound, so it is set before the icon's click handler reads it.
 */
package app.com.distributor_sml_etopup.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.com.distributor_sml_etopup.AmountListener;
import app.com.distributor_sml_etopup.GroupMembersFragment;
import app.com.distributor_sml_etopup.GroupsFragment;
import app.com.distributor_sml_etopup.R;
import app.com.distributor_sml_etopup.SessionManager;
import app.com.distributor_sml_etopup.model.GroupItem;

import java.util.ArrayList;

public class GroupAdapter extends RecyclerView.Adapter {

    private ArrayList<GroupItem> groups;
    private Context context;
    /**
     * Receives the group and the validated amount once a transfer is confirmed.
     */
    AmountListener listener;
    /**
     * Assigned in inflateGroupHolder, not the constructor, and replaced with a new SessionManager
     * for every holder created.
     */
    SessionManager session;

    public GroupAdapter(
            Context context,
            ArrayList<GroupItem> groups,
            AmountListener listener
    ) {
        this.groups = groups;
        this.context = context;
        this.listener = listener;
    }

    private void showGroupDialog(final Context context, final GroupItem group) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Unlike the report dialogs, this one closes on back or an outside tap as well as Cancel.
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.group_top_up);

        dialog.show();
        dialog.getWindow().
                setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);

        TextView txtTransfer = dialog.findViewById(R.id.txtTransfer);
        TextView txtCancel = dialog.findViewById(R.id.txtCancel);
        TextView txt_member_count = dialog.findViewById(R.id.txt_member_count);
        TextView txt_grp_name = dialog.findViewById(R.id.txt_grp_name);
        final TextView txt_total_amount = dialog.findViewById(R.id.txt_total_amount);
        final EditText edt_amount = dialog.findViewById(R.id.edt_amount);

        // The balance is written as text and parsed back for the comparison, so it is compared in
        // String.valueOf form, for example 500.0.
        txt_total_amount.setText(String.valueOf(GroupsFragment.totalBalance));
        txt_member_count.setText("Members count: " + group.getMemberCount());
        txt_grp_name.setText(group.getGroupName());

        txtTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty field, or one that is not a plain decimal such as "." alone, gets the
                // invalid-amount error. With a balance of 500.0, entering 600 shows insufficient
                // balance, while 500 passes because equality is allowed.
                if (edt_amount.length() <= 0 || !edt_amount.getText().toString().matches("\\d+\\.?\\d*|\\.\\d+")) {
                    edt_amount.setError(context.getResources().getString(R.string.invalid_amount));
                } else if (Double.parseDouble(edt_amount.getText().toString()) >
                        Double.parseDouble(txt_total_amount.getText().toString())) {
                    edt_amount.setError(context.getString(R.string.insufficient_balace));
                } else {
                    // The dialog closes before the listener is called, so the listener runs with
                    // the dialog already dismissed.
                    dialog.dismiss();
                    listener.onAmountSelected(group, Double.parseDouble(edt_amount.getText().toString()));
                }
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int viewType
    ) {
        return inflateGroupHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(
            @NonNull RecyclerView.ViewHolder holder,
            int position
    ) {
        bindGroupItem((GroupAdapter.GroupViewHolder) holder, position);
    }

    public void bindGroupItem(@NonNull GroupViewHolder holder, int position) {
        final GroupItem groupItem = groups.get(position);
        holder.groupTitle.setText(groupItem.getGroupName());

        holder.bulkTransferIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The member count is a string compared exactly with "0"; a count of "00" would
                // not be caught here.
                if (groupItem.getMemberCount().equals("0")) {
                    Toast.makeText(context, R.string.pls_add_members_to_group, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Read when tapped, not when bound, so a permission change takes effect on the
                // next tap.
                if (session.getBulkTransferStatus()) {
                    showGroupDialog(context, groupItem);
                } else {
                    Toast.makeText(
                            context,
                            R.string.no_permission_available_msg,
                            Toast.LENGTH_SHORT
                    ).show();
                }
            }
        });

        holder.groupCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The new fragment receives the group under the keys "grpName" and "grpId" in its
                // arguments.
                bundle.putString("grpName", groupItem.getGroupName());
                bundle.putString("grpId", groupItem.getGroupId());
                GroupMembersFragment groupMembersFragment = new GroupMembersFragment();
                groupMembersFragment.setArguments(bundle);

                ((FragmentActivity) context).getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_container, groupMembersFragment)
                        .addToBackStack(null)
                        .commit();
            }
        });
    }

    public GroupViewHolder inflateGroupHolder(
            @NonNull ViewGroup parent,
            int viewType
    ) {
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.groups_item, parent, false);

        // A SessionManager is built for every holder created, and the last one built is the one
        // every click handler reads.
        session = new SessionManager(context);

        return new GroupViewHolder(v);
    }


    public class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView groupTitle;
        ImageView bulkTransferIcon;
        CardView groupCard;

        public GroupViewHolder(View itemView) {
            super(itemView);

            groupTitle = itemView.findViewById(R.id.txt_group_title);
            bulkTransferIcon = itemView.findViewById(R.id.imgBulkTransfer);
            groupCard = itemView.findViewById(R.id.card_group_item);
        }

        @Override
        public void onClick(View v) {
        }
    }
}
