/*
 * Binds a list of Ticket objects to cards inflated from ticket_item, filling nine text fields per
 * row from the ticket's getters. RecyclerView calls onCreateViewHolder, which hands off to
 * createItemViewHolder, and onBindViewHolder, which casts the holder and hands off to bindItem. A
 * tap on a card puts a ChatFragment carrying the ticket id into R.id.fragment_container of the
 * hosting activity.
 */
package app.com.distributor_sml_etopup.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.com.distributor_sml_etopup.ChatFragment;
import app.com.distributor_sml_etopup.R;
import app.com.distributor_sml_etopup.model.Ticket;

import java.util.ArrayList;

/**
 * The user's support tickets. Tapping a ticket opens its chat.
 */
public class TicketAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference rather than copied, so getItemCount and bindItem read the caller's current
     * list; a position outside it makes get throw.
     */
    private ArrayList<Ticket> tickets;
    /**
     * Must be a FragmentActivity with a fragment_container view, because the click listener casts
     * it to open the chat.
     */
    private Context context;

    public TicketAdapter(Context context, ArrayList<Ticket> tickets) {
        this.tickets = tickets;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return tickets.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder is the only place holders are made.
        bindItem((TicketViewHolder) holder, position);
    }

    public void bindItem(TicketViewHolder holder, int position) {
        // Final so the click listener keeps this row's ticket; a later bind of the same holder
        // sets a new listener in its place.
        final Ticket ticket = tickets.get(position);
        holder.ticketIdText.setText(ticket.getTicketId());
        holder.statusText.setText(ticket.getStatus());
        holder.subjectText.setText(ticket.getSubject());
        holder.messageText.setText(ticket.getMessage());
        holder.categoryText.setText(ticket.getCategory());
        holder.priorityText.setText(ticket.getPriority());
        holder.raisedByText.setText(ticket.getRaisedBy());
        holder.createdDateText.setText(ticket.getCreatedDate());
        holder.updatedDateText.setText(ticket.getUpdatedDate());

        holder.ticketCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat fragment reads the ticket number under this key.
                Bundle bundle = new Bundle();
                bundle.putString("ticketID", ticket.getTicketId());
                ChatFragment chatFragment = new ChatFragment();
                // The replace is added to the back stack so Back returns to this list; a context
                // that is not a FragmentActivity throws ClassCastException on the cast below.
                chatFragment.setArguments(bundle);

                ((FragmentActivity) context).getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_container, chatFragment)
                        .addToBackStack(null)
                        .commit();
            }
        });
    }

    public TicketViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed so the
        // item layout's params are resolved against it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ticket_item, parent, false);
        return new TicketViewHolder(v);
    }

    public class TicketViewHolder extends RecyclerView.ViewHolder {

        CardView ticketCard;
        TextView ticketIdText, statusText, subjectText, messageText, categoryText, priorityText,
                raisedByText, createdDateText, updatedDateText;

        public TicketViewHolder(View v) {
            super(v);
            ticketCard = v.findViewById(R.id.card_ticket_item);
            ticketIdText = v.findViewById(R.id.txtTicketId);
            statusText = v.findViewById(R.id.txtTicketStatus);
            subjectText = v.findViewById(R.id.txtTicketSubject);
            messageText = v.findViewById(R.id.txtTicketMessage);
            categoryText = v.findViewById(R.id.txtTicketCategory);
            priorityText = v.findViewById(R.id.txtTicketPriority);
            raisedByText = v.findViewById(R.id.txtTicketRaisedBy);
            createdDateText = v.findViewById(R.id.txtTicketCreated);
            updatedDateText = v.findViewById(R.id.txtTicketUpdated);
        }
    }
}
