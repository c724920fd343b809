/*
 * Full-screen dialog where a buyer rates a finished transaction. It shows the member from the
 * transaction JSON, maps the star value to a label and offers preset comment chips, then posts the
 * rating to /post/rating after a confirmation. setTransaction must be called before show, because
 * onCreate reads the member and data objects from it. The context must be a PurchaseActivity,
 * since the loading state and the reload after success go through it. On success the activity is
 * reopened on its transaction view; on error the server message is shown and the dialog stays up.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AssetLoader;
import app.checkout.AutoRatingAdapter;
import app.solrilin.api.ApiClient;
import app.solrilin.api.CircleTransform;
import app.solrilin.api.NumberFormatter;
import com.squareup.picasso.Picasso;
import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.R;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

public class RatingDialog extends Dialog {

	private EditText commentInput;
	/**
	 * Holds a member object (id, image, name, phone, balance) and a data object (id,
	 * wholesaler_id), both read with opt calls.
	 */
	private JSONObject transaction;
	private Context context;
	/**
	 * Last star value from the bar; reset to 0 in onCreate and sent as-is, so an untouched bar
	 * posts "0.0".
	 */
	private float rating;

	private AutoRatingAdapter commentAdapter;

	public RatingDialog(Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar);
		this.context = context;
	}

	/**
	 * Shows the activity's loading state before the request; both callbacks clear it again.
	 */
	private void submitRating() {
		((PurchaseActivity) context).setLoading(true);
		HashMap<String, String> params = new HashMap<>();
		params.put("wholesaler_id", transaction.optJSONObject("data").optString("wholesaler_id"));
		params.put("retail_id", transaction.optJSONObject("member").optString("id"));
		params.put("order_no", transaction.optJSONObject("data").optString("id"));
		params.put("star", rating + "");
		// text_comment joins the text of each chip whose isClicked is true, each followed by ';',
		// then the typed comment, e.g. chips A and B plus "fast" give "A;B;fast".
		StringBuilder str = new StringBuilder();
		for (int a = 0; a < commentAdapter.getItems().length(); a++) {
			JSONObject feedback = commentAdapter.getItems().optJSONObject(a);
			if (feedback.optBoolean("isClicked")) {
				str.append(feedback.optString("text")).append(";");
			}
		}
		str.append(commentInput.getText().toString());
		params.put("text_comment", str.toString());
		ApiClient.send(context, "/post/rating", params, new ApiClient.ResponseListener() {
			@Override
			public void onSuccess(JSONObject response) {
				((PurchaseActivity) context).setLoading(false);
				// The current activity is finished and a new one opened with purchase_view set to
				// purchase_transaction.
				Intent intent = new Intent(context, PurchaseActivity.class);
				intent.putExtra("purchase_view", "purchase_transaction");
				((PurchaseActivity) context).finish();
				context.startActivity(intent);
			}

			@Override
			public void onError(JSONObject response) {
				((PurchaseActivity) context).setLoading(false);
				InformationDialog alert = new InformationDialog(context);
				alert.showMessage(response.optString("message"), new InformationDialog.Callback() {
					@Override
					public void onClose() {

					}
				});
				alert.show();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gp_dialog_rating);
		TextView member_name = findViewById(R.id.member_name);
		TextView member_phone = findViewById(R.id.member_phone);
		TextView member_balance = findViewById(R.id.member_balance);
		final TextView rating_tag = findViewById(R.id.rating_tag);
		TextView rating_send = findViewById(R.id.rating_send);
		commentInput = findViewById(R.id.rating_comment);

		// The label stays hidden until the first star change.
		rating_tag.setVisibility(View.GONE);

		ImageView member_image = findViewById(R.id.member_image);
		Picasso.get()
				.load(transaction.optJSONObject("member").optString("image"))
				.transform(new CircleTransform())
				.into(member_image);
		member_name.setText(transaction.optJSONObject("member").optString("name"));
		member_phone.setText(NumberFormatter.toLocalPhone(transaction.optJSONObject("member").optString("phone")));
		member_balance.setText("Rp. " + NumberFormatter.formatThousands(transaction.optJSONObject("member").optString("balance")));

		// rating
		rating = 0;
		MaterialRatingBar star = findViewById(R.id.rating_star);
		star.setOnRatingChangeListener(new MaterialRatingBar.OnRatingChangeListener() {
			@Override
			public void onRatingChanged(MaterialRatingBar materialRatingBar, float v) {
				if (rating_tag.getVisibility() == View.GONE) {
					rating_tag.setVisibility(View.VISIBLE);
				}
				rating = v;
				// Each band (n-1, n] picks a label, e.g. 2.5 falls in (2,3] and shows neutral; a
				// value of 0 matches no band and leaves the label text unchanged.
				if (0 < v && v <= 1) {
					rating_tag.setText(R.string.gp_rating_bad);
				} else if (1 < v && v <= 2) {
					rating_tag.setText(R.string.gp_rating_poor);
				} else if (2 < v && v <= 3) {
					rating_tag.setText(R.string.gp_rating_neutral);
				} else if (3 < v && v <= 4) {
					rating_tag.setText(R.string.gp_rating_good);
				} else if (4 < v && v <= 5) {
					rating_tag.setText(R.string.gp_rating_excellence);
				}
			}
		});

		// comment
		RecyclerView recyclerView = findViewById(R.id.comment_recycler);
		// Horizontal grid with two rows, so the preset comments scroll sideways.
		recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.HORIZONTAL, false));
		// Preset comments come from a bundled JSON asset; the adapter's items carry the isClicked
		// flags that submitRating reads back.
		JSONArray comments = AssetLoader.loadJsonArray(getContext(), "solrilin_initial/gp_init_comment.json");
		commentAdapter = new AutoRatingAdapter(getContext(), comments);
		recyclerView.setAdapter(commentAdapter);

		// send button
		rating_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfirmationDialog dialog = new ConfirmationDialog(getContext());
				dialog.setMessage("Apakah pernyataan yang anda berikan sudah benar?", new ConfirmationDialog.Callback() {
					@Override
					public void onNext() {
						// Only this choice submits; the other two callbacks do nothing here.
						submitRating();
					}

					@Override
					public void onParent() {

					}

					@Override
					public void onDenied() {

					}
				});
				dialog.show();
			}
		});
	}

	public void setTransaction(JSONObject transaction) {
		this.transaction = transaction;
	}
}
