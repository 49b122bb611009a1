/*
 * Lists group members with their user name and an add or remove button. A tap on the row opens a
 * detail dialog, and a tap on the button hands the member to a ResultCallback. bindItem chooses
 * the button's label and color from the member flag and the name's color from the active status,
 * each time a row is bound. The adapter changes nothing itself: whatever the callback does with
 * the member, and any refresh of the list, is left to the caller.
 */
package app.com.distributor_sml_etopup.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.com.distributor_sml_etopup.R;
import app.com.distributor_sml_etopup.ResultCallback;
import app.com.distributor_sml_etopup.model.GroupMember;

import java.util.ArrayList;

public class GroupDetailsAdapter extends RecyclerView.Adapter{

    private Context context;
    private ArrayList<GroupMember> members;
    /**
     * Receives the member whose add/remove button was tapped. It is called without a null check,
     * so it must be non-null.
     */
    ResultCallback listener;

    public GroupDetailsAdapter(Context context, ArrayList<GroupMember> members, ResultCallback listener) {
        this.members = members;
        this.context = context;
        this.listener=listener;
    }

    /**
     * Holds one group_details_item row. Its own onClick does nothing; all taps are handled by the
     * listeners set in bindItem.
     */
    public class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameText;
        RelativeLayout cardBg, actionBg;
        TextView actionText;
        public GroupViewHolder(View v) {
            super(v);
            cardBg = v.findViewById(R.id.details_card_bg);
            nameText = v.findViewById(R.id.txt_member_name);
            actionBg = v.findViewById(R.id.relAddRemove);
            actionText = v.findViewById(R.id.txtAddRemove);
        }

        @Override
        public void onClick(View v) {
        }
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast is valid because inflateViewHolder only builds GroupViewHolder instances.
        bindItem((GroupViewHolder)holder, position);
    }


    public void bindItem(GroupViewHolder holder, int position) {
        // Both branches below set the button and the name color every time, because a recycled
        // holder keeps whatever the previous member set. A flag of "1" shows remove in red; any
        // other value, for example "0", shows add in green. A null flag or status throws, since
        // equals is called on the returned value.
        final GroupMember item = members.get(position);

        /* set add / remove button background*/

        if(item.getMemberFlag().equals("1")){
            holder.actionBg.setBackgroundColor(context.getResources().getColor(R.color.textRed));
            holder.actionText.setText(context.getString(R.string.remove));

        }else{
            holder.actionText.setText(context.getString(R.string.add));
            holder.actionBg.setBackgroundColor(context.getResources().getColor(R.color.textGreen));
        }

        // An active status of "0" draws the name in the accent color. Other values draw it in the
        // layout's black, as a reused holder may still hold the accent.
        if(item.getActiveStatus().equals("0")){
            holder.nameText.setTextColor(context.getResources().getColor(R.color.colorAccent));
        }else{
            holder.nameText.setTextColor(context.getResources().getColor(R.color.black));
        }

        holder.nameText.setText(item.getUserName());

        holder.cardBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMemberDetails(context,item);
            }
        });

        // The listener receives the member object rather than the position, so it stays tied to
        // the member that was bound when the listener was set.
        holder.actionBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onResult(item);
            }
        });
    }

    public GroupViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row; the parent only supplies
        // the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_details_item, parent, false);
        return new GroupViewHolder(view);
    }

    /*open member details dialog*/

    private void showMemberDetails(Context context, GroupMember item) {

        // The dialog is not cancelable, so only img_close dismisses it.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.member_details_dilog);
        ImageView img_close = dialog.findViewById(R.id.img_close);
        TextView txtTitile= dialog.findViewById(R.id.txtTitle);
        TextView txtUname= dialog.findViewById(R.id.txtUserName);
        TextView txtUID= dialog.findViewById(R.id.txtUserID);
        TextView txtEmail= dialog.findViewById(R.id.txtEmail);
        TextView txtContact= dialog.findViewById(R.id.txtPhoneNo);

        // The title shows the user id, the same value that txtUID shows.
        txtTitile.setText(item.getUserId());
        txtUname.setText(item.getUserName());
        txtContact.setText(item.getPhoneNo());
        txtUID.setText(item.getUserId());
        txtEmail.setText(item.getEmail());

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        // The size is applied after show so that it overrides the default window size: full width,
        // with the height wrapping the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    }


}
