/*
 * Binds a list of chat messages to rows of one layout, showing each as sent or received by
 * comparing its sender with the current merchant ID.
 */
package support;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.util2.MerchantHelper;

import java.util.List;

import lpi.myboss.R;

public class ChatAdapter extends RecyclerView.Adapter<ChatViewHolder> {

    private List<ChatMessage> messages;
    /**
     * Filled in onCreateViewHolder; RecyclerView creates a holder before binding any row, so it is
     * set before the first comparison.
     */
    private String myId;

    public ChatAdapter(List<ChatMessage> messages) {
        this.messages = messages;
    }

    @Override
    public void onBindViewHolder(ChatViewHolder chatViewHolder, int position) {
        ChatMessage chat = messages.get(position);
        // A sender equal to the merchant ID goes to the right-hand sent bubble; every other sender
        // goes to the left.
        if (chat.getSenderId().equals(myId)) {
            chatViewHolder.showSentMessage(chat.getTime(), chat.getSenderId(), chat.getText(), chat.getImageUrl());
        } else {
            chatViewHolder.showReceivedMessage(chat.getTime(), chat.getSenderId(), chat.getText(), chat.getImageUrl());
        }
    }

    /**
     * The second parameter is the view type; it is ignored because every row uses the same layout.
     */
    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View chatView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_chat, viewGroup, false);
        myId = MerchantHelper.getMerchantData(viewGroup.getContext(), "idm");
        ChatViewHolder chatViewHolder = new ChatViewHolder(chatView, chatView.getContext());
        return chatViewHolder;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

}
