/*
 * Full-screen transparent dialog that lists tracking entries through TrackingAdapter.
 * setTrackingItems must be called before show, because onCreate hands the array to the adapter. A
 * tap on the backdrop dismisses it; taps inside the content do not.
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

import app.checkout.TrackingAdapter;
import lpi.myboss.R;

import org.json.JSONArray;

public class TrackingDialog extends Dialog implements View.OnClickListener {

	private JSONArray trackingItems;

	public TrackingDialog(Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar);
	}

	public void setTrackingItems(JSONArray trackingItems) {
		this.trackingItems = trackingItems;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Only the outer view closes the dialog.
			case R.id.dialog_tracking_main:
				dismiss();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gp_dialog_tracking);
		if (getWindow() != null) {
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}

		RecyclerView recyclerView = findViewById(R.id.tracking_recycler);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		TrackingAdapter adapter = new TrackingAdapter(getContext(), trackingItems);
		recyclerView.setAdapter(adapter);

		findViewById(R.id.dialog_tracking_main).setOnClickListener(this);
		// The container gets its own listener so inner taps stop there instead of reaching the
		// outer view, whose tap dismisses.
		findViewById(R.id.dialog_tracking_container).setOnClickListener(this);
	}
}
