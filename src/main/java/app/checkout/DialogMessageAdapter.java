/*
 * Shows each entry of a JSON array as one line of text in a RecyclerView. It inflates one message
 * row per entry and sets that row's text from the array when the row is bound.
 */
package app.checkout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import lpi.myboss.R;

import org.json.JSONArray;

public class DialogMessageAdapter extends RecyclerView.Adapter<DialogMessageAdapter.MessageViewHolder> {

    private Context context;
    /**
     * Stored as given and read again at bind time, so the count and the text follow whatever the
     * array holds when the list lays out.
     */
    private JSONArray items;

    public DialogMessageAdapter(Context context, JSONArray items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(DialogMessageAdapter.MessageViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public DialogMessageAdapter.MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageViewHolder(LayoutInflater.from(context).inflate(R.layout.gp_item_dialog_message, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {
        private TextView message;

        public MessageViewHolder(View view) {
            super(view);
            message = view.findViewById(R.id.popup_message);
        }

        public void bind(int position) {
            // optString turns a non-string entry, such as a number, into its text form.
            message.setText(items.optString(position));
        }
    }
}
