/*
 * Renders a chat thread in a RecyclerView with two row styles. getItemViewType picks 1 (sent) or 2
 * (received) for each ChatMessage, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder dispatches on the holder's view type to that holder's bind. The type numbers
 * are the only link between these three methods, so a new row style needs all three changed
 * together. Each holder decides on every bind whether to show an attachment link or an image
 * preview.
 */
package app.com.distributor_sml_etopup.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.com.distributor_sml_etopup.AppUtils;
import app.com.distributor_sml_etopup.R;
import app.com.distributor_sml_etopup.model.ChatMessage;

import java.util.ArrayList;

public class MessageAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<ChatMessage> messages;


    public MessageAdapter(Context context, ArrayList<ChatMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        ChatMessage message = messages.get(position);
        // A sent text of exactly "0" marks the row as received; any other value, including an
        // empty string, makes it a sent row. getSentMessage must not return null here, because
        // equals is called on it.
        if (!message.getSentMessage().equals("0")) {
            // If the current user is the sender of the message
            return 1;
        } else {
            // If some other user sent the message
            return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup parent,
            int viewType
    ) {
        View view;
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_sent, parent, false);
            return new SentViewHolder(view);
        } else if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_received, parent, false);
            return new ReceivedViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatMessage message = messages.get(position);

        // The switch uses the holder's own type rather than recomputing it from the message, so it
        // always matches the holder class chosen in onCreateViewHolder.
        switch (holder.getItemViewType()) {
            case 1:
                ((SentViewHolder) holder).bind(message);
                break;
            case 2:
                ((ReceivedViewHolder) holder).bind(message);
        }
    }

    private class SentViewHolder extends RecyclerView.ViewHolder {
        TextView messageText, timeText, linkText;
        ImageView imageView;


        SentViewHolder(View itemView) {
            super(itemView);

            messageText = itemView.findViewById(R.id.text_message_body);
            timeText = itemView.findViewById(R.id.text_message_time);
            linkText = itemView.findViewById(R.id.txtReceiptUrl);
            imageView = itemView.findViewById(R.id.imgPreview);

        }

        /**
         * Every visibility is set in both branches because holders are recycled: a row that showed
         * a link or an image must hide it when rebound to a message without one.
         */
        void bind(ChatMessage chatMessage) {
            messageText.setText(chatMessage.getSentMessage());

            timeText.setText(chatMessage.getTime());
            Log.e("Clink",chatMessage.getSentLink());
            Log.e("Message",chatMessage.getSentMessage());
            Log.e("GetUri",String.valueOf(chatMessage.getImageUri().length()));
            // The link is shown only when it differs from AppUtils.supportUrl, "NA" and "0". Its
            // text is the word "Attachment", its href is the HTML-escaped link, and
            // LinkMovementMethod makes it respond to taps.
            if (!chatMessage.getSentLink().equals(AppUtils.supportUrl) && !chatMessage.getSentLink().equals("NA") && !chatMessage.getSentLink().equals("0")) {
                linkText.setVisibility(View.VISIBLE);
                String receiptUrl = "<a href=\"" + TextUtils.htmlEncode(chatMessage.getSentLink()) + "\">" + "Attachment";
                linkText.setText(Html.fromHtml(receiptUrl));
                linkText.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                linkText.setVisibility(View.GONE);
            }
            // Runs after the check above, so a link of "**" ends up hidden whatever that check
            // decided.
            if(chatMessage.getSentLink().equals("**")){
                linkText.setVisibility(View.GONE);
            }
            // An image takes priority: any non-empty URI shows the preview, loaded by Picasso, and
            // hides the link even if it passed the earlier checks. For example, link "NA" with a
            // non-empty URI shows the image only, while a valid link with an empty URI shows the
            // link only.
            if(chatMessage.getImageUri().length()>0){
                imageView.setVisibility(View.VISIBLE);
                com.squareup.picasso.Picasso.get().load(chatMessage.getImageUri()).into(imageView);
                linkText.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.GONE);
            }

        }

    }


    private class ReceivedViewHolder extends RecyclerView.ViewHolder {
        TextView messageText, timeText, nameText, linkText;

        ReceivedViewHolder(View itemView) {
            super(itemView);
            messageText = itemView.findViewById(R.id.text_message_body);
            timeText = itemView.findViewById(R.id.text_message_time);
            nameText = itemView.findViewById(R.id.text_name);
            linkText = itemView.findViewById(R.id.txtReceiptUrl);
        }

        /**
         * Applies the same link rules as the sent side to the received link, with no "**" check
         * and no image handling, and also fills in the sender name.
         */
        void bind(ChatMessage chatMessage) {
            messageText.setText(chatMessage.getReceivedMessage());

            timeText.setText(chatMessage.getTime());
            nameText.setText(chatMessage.getSenderName());
            Log.e("Link",chatMessage.getReceivedLink());
            if (!chatMessage.getReceivedLink().equals(AppUtils.supportUrl) && !chatMessage.getReceivedLink().equals("NA")&& !chatMessage.getReceivedLink().equals("0")) {
                linkText.setVisibility(View.VISIBLE);
                String receiptUrl = "<a href=\"" + TextUtils.htmlEncode(chatMessage.getReceivedLink()) + "\">" + "Attachment";
                linkText.setText(Html.fromHtml(receiptUrl));
                linkText.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                linkText.setVisibility(View.GONE);
            }
        }
    }
}
