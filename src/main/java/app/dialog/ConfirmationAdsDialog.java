/*
 * Lists the entries of the "data" array from a JSON object vertically, and closes on a tap on the
 * close button or the outer area. setData must run before show, since onCreate hands its context
 * and object to the adapter.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ConfirmationAdsAdapter;

import lpi.myboss.R;

import org.json.JSONObject;

public class ConfirmationAdsDialog extends Dialog implements View.OnClickListener {
    private JSONObject data;
    private Context context;

    /**
     * The constructor's context is not stored; the layout manager and adapter use the one from
     * setData.
     */
    public ConfirmationAdsDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar);
    }

    public void setData(Context context, JSONObject data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.dialog_confirmation_ads_close || id == R.id.dialog_confirmation_ads_root) {

            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gp_dialog_confirmation_ads);

        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        RecyclerView recycler = findViewById(R.id.dialog_confirmation_ads_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(context));
        recycler.setAdapter(new ConfirmationAdsAdapter(context, data.optJSONArray("data")));

        // Only these two views are wired, so taps on the list rows never reach this dialog's
        // onClick.
        findViewById(R.id.dialog_confirmation_ads_root).setOnClickListener(this);
        findViewById(R.id.dialog_confirmation_ads_close).setOnClickListener(this);
    }
}
