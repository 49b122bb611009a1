/*
 * Lists direct members by name and user type. Tapping a card opens a dialog with the member's id,
 * name, phone, email and type, plus a spinner of slabs. Tapping the assign row passes the member
 * and the chosen slab's id, parsed as an int, to the OnItemSelectedListener, then closes the
 * dialog. When the slab list is null or empty, the assign row is hidden.
 */
package app.com.distributor_sml_etopup.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.com.distributor_sml_etopup.R;
import app.com.distributor_sml_etopup.OnItemSelectedListener;
import app.com.distributor_sml_etopup.model.DirectMember;
import app.com.distributor_sml_etopup.model.DropdownItem;

import java.util.ArrayList;

public class MemberAdapter extends RecyclerView.Adapter {

    private ArrayList<DirectMember> members;
    /**
     * May be null or empty. In that case the dialog hides the assign control.
     */
    private ArrayList<DropdownItem> slabs;
    private Context context;

    /**
     * Receives the member and the selected slab id from the dialog.
     */
    OnItemSelectedListener listener;
    /**
     * The Activity builds the spinner adapter, while the separate Context builds the dialog.
     */
    Activity activity;

    public MemberAdapter(
            Activity activity,
            Context context,
            ArrayList<DirectMember> members,
            ArrayList<DropdownItem> slabs,
            OnItemSelectedListener listener
    ) {
        this.members = members;
        this.context = context;
        this.slabs = slabs;
        this.listener = listener;
        this.activity = activity;
    }

    private void showMemberDialog(
            Activity activity,
            Context context,
            final DirectMember member
    ) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so only the close icon or a completed assignment closes it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.assign_slab_member_dilog);

        ImageView imgClose = dialog.findViewById(R.id.img_close);
        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        TextView txtUserId = dialog.findViewById(R.id.txtUserID);
        TextView txtName = dialog.findViewById(R.id.txtName);
        TextView txtPhoneNo = dialog.findViewById(R.id.txtPhoneNo);
        TextView txtEmail = dialog.findViewById(R.id.txtEmail);
        TextView txtUserType = dialog.findViewById(R.id.txtUserType);
        RelativeLayout relAssign = dialog.findViewById(R.id.relAssign);
        final Spinner spnSlabsList = dialog.findViewById(R.id.spnSlabsList);

        //Set Adapter
        if (slabs != null) {
            // An empty but non-null list still gets an adapter; the check below hides the row in
            // that case.
            SlabSpinnerAdapter adapter = new SlabSpinnerAdapter(
                    activity,
                    R.layout.spin_item,
                    R.id.txt_name,
                    slabs
            );
            spnSlabsList.setAdapter(adapter);
        }

        if (slabs == null || slabs.size() == 0) {
            // Hiding the assign row means its click handler cannot run without a slab.
            relAssign.setVisibility(View.GONE);
        }

        // The user id appears both as the dialog heading and in the details.
        txtTitle.setText(member.getUserId());
        txtUserId.setText(member.getUserId());
        txtName.setText(member.getName());
        txtPhoneNo.setText(member.getPhoneNo());
        txtEmail.setText(member.getEmail());
        txtUserType.setText(member.getUserType());

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialog.dismiss();
            }
        });

        relAssign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The slab id string must parse as an int, or NumberFormatException is thrown.
                listener.onItemSelected(member,
                        Integer.parseInt(slabs.get(spnSlabsList.getSelectedItemPosition()).getId()));
                // Dismissal comes after the listener, so if parsing the id throws, the dialog
                // stays open.
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().
                setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int viewType
    ) {
        return inflateMemberHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(
            @NonNull RecyclerView.ViewHolder holder,
            int position
    ) {
        bindMemberItem((MemberAdapter.MemberViewHolder) holder, position);
    }


    public void bindMemberItem(
            @NonNull MemberViewHolder holder,
            final int position
    ) {
        // The member is captured when the row is bound, so the dialog shows the member bound to
        // that row when it was tapped.
        final DirectMember member = members.get(position);
        holder.txtFirst.setText(member.getName());
        holder.txtThird.setText(member.getUserType());

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMemberDialog(activity, context, member);
            }
        });
    }

    public MemberViewHolder inflateMemberHolder(
            @NonNull ViewGroup parent,
            int viewType
    ) {
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.direct_member_item, parent, false);

        // Logs the current member count each time a holder is created.
        Log.e("Size", "" + members.size());
        return new MemberViewHolder(v);
    }

    public class MemberViewHolder extends RecyclerView.ViewHolder {

        TextView txtFirst, txtSecond, txtThird;
        CardView cardView;

        public MemberViewHolder(View itemView) {
            super(itemView);

            txtFirst = itemView.findViewById(R.id.txtFirst);
            // txtSecond is looked up but bindMemberItem leaves it as the layout sets it.
            txtSecond = itemView.findViewById(R.id.txtSecond);
            txtThird = itemView.findViewById(R.id.txtThird);
            cardView = itemView.findViewById(R.id.cardMainLayout);
        }
    }
}
