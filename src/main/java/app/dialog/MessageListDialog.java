/*
 * Shows a titled, scrollable list of messages in a full-screen dialog and reports its closing to a
 * callback. setData must be called before show, because onCreate reads the stored context, title
 * and JSON array to fill the title view and the RecyclerView adapter. Any dismissal ends in
 * onDismiss, which calls onClosed.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.checkout.DialogMessageAdapter;
import lpi.myboss.R;

import org.json.JSONArray;

public class MessageListDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    private Context context;
    private MessageListCallback listener;
    private JSONArray messages;
    private String title;

    public MessageListDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar);
    }

    /**
     * The listener must be non-null, since onDismiss calls it without a check.
     */
    public void setData(Context context, String title, JSONArray messages, MessageListCallback listener) {
        this.context = context;
        this.title = title;
        this.messages = messages;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gp_dialog_message_list);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // The root, the content container and the next button all share onClick, so a tap on any
        // of them closes the dialog.
        findViewById(R.id.message_list_root).setOnClickListener(this);
        findViewById(R.id.message_list_container).setOnClickListener(this);
        findViewById(R.id.message_list_next).setOnClickListener(this);
        ((TextView) findViewById(R.id.message_list_title)).setText(this.title);
        RecyclerView recycler = (RecyclerView) findViewById(R.id.message_list_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this.context));
        recycler.setAdapter(new DialogMessageAdapter(this.context, this.messages));
        setOnDismissListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Runs after any dismissal, whether it comes from a tap or from cancelling with back.
        this.listener.onClosed();
    }

    public interface MessageListCallback {
        void onClosed();
    }
}
