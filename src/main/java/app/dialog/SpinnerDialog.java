/*
 * Full-screen transparent dialog that lists JSON items under a title; SpinnerAdapter hands row
 * taps to the listener. setData must be called before show, since onCreate builds the adapter from
 * the stored context, items and listener. A tap on the backdrop dismisses it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.checkout.SpinnerAdapter;
import lpi.myboss.R;

import org.json.JSONArray;

public class SpinnerDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private String title;
	private JSONArray items;
	private SpinnerAdapter.OnItemClickListener listener;

	public SpinnerDialog(Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar);
	}

	public void setData(Context context, String title, JSONArray items, SpinnerAdapter.OnItemClickListener listener) {
		this.context = context;
		this.title = title;
		this.items = items;
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Only the root dismisses; the container is registered too, so taps inside it are consumed
		// there and don't reach the root.
		switch (v.getId()) {
			case R.id.spinner_root:
				dismiss();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gp_dialog_spinner);
		if (getWindow() != null) {
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}

		findViewById(R.id.spinner_root).setOnClickListener(this);
		findViewById(R.id.spinner_container).setOnClickListener(this);
		((TextView) findViewById(R.id.spinner_title)).setText(title);

		RecyclerView recyclerView = findViewById(R.id.spinner_recycler);
		// Uses the context passed to setData, not the dialog's own.
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		SpinnerAdapter adapter = new SpinnerAdapter(context, items, listener);
		recyclerView.setAdapter(adapter);
	}
}
