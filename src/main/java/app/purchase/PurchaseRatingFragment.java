/*
 * Collects a star rating and a comment for one transaction and posts them. onCreateView shows an
 * error page unless setTransactionCode was called first. Otherwise createRatingView sets up a
 * rating bar that labels the value by bands, a grid of ready-made comments loaded from an asset
 * file, and a send button that asks for confirmation before submitRating. submitRating splits the
 * transaction code into the retail id, wholesaler id and order number, joins the ticked comments
 * with the typed text, and posts them. On success it restarts PurchaseActivity on its transaction
 * view.
 */
package app.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.R;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONArray;
import org.json.JSONObject;

import app.checkout.AutoRatingAdapter;
import app.dialog.ConfirmationDialog;
import app.dialog.InformationDialog;
import app.solrilin.api.ApiClient;
import app.util.AssetLoader;

public class PurchaseRatingFragment extends Fragment {

    private FragmentActivity activity;

    // Initialize a variable fragment
    private String transactionCode;

    /**
     * Holds the ready-made comments. Each item carries a "text" and an "isClicked" flag that
     * submitRating reads.
     */
    private AutoRatingAdapter commentAdapter;
    /**
     * Starts at 0 for every created view and is sent as "star" even if the bar is never touched.
     */
    private float rating;
    private EditText commentInput;

    private View createRatingView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.gp_fragment_rating, container, false);
        TextView ratingTag = view.findViewById(R.id.fragment_rating_tag);
        TextView buttonSend = view.findViewById(R.id.fragment_rating_send);
        commentInput = view.findViewById(R.id.fragment_rating_comment);

        // The label stays hidden until the first rating change.
        ratingTag.setVisibility(View.GONE);
        rating = 0;
        // Initialize Variable

        MaterialRatingBar descriptionRatingComponent = view.findViewById(R.id.fragment_rating_star);
        descriptionRatingComponent.setOnRatingChangeListener(new MaterialRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChanged(MaterialRatingBar ratingBar, float value) {
                // Each label covers a half-open band. For example, 3.5 falls in (3, 4] and shows
                // the good label. A value of 0 matches no band and leaves the previous text.
                if (ratingTag.getVisibility() == View.GONE)
                    ratingTag.setVisibility(View.VISIBLE);
                rating = value;
                // Handle the rating change event

                if (0 < value && value <= 1)
                    ratingTag.setText(R.string.gp_rating_bad);
                else if (1 < value && value <= 2)
                    ratingTag.setText(R.string.gp_rating_poor);
                else if (2 < value && value <= 3)
                    ratingTag.setText(R.string.gp_rating_neutral);
                else if (3 < value && value <= 4)
                    ratingTag.setText(R.string.gp_rating_good);
                else if (4 < value && value <= 5)
                    ratingTag.setText(R.string.gp_rating_excellence);

            }
        });

        // Adapter Comment
        RecyclerView recyclerView = view.findViewById(R.id.fragment_comment_recycler);
        // Two rows that scroll horizontally.
        GridLayoutManager gridLayout = new GridLayoutManager(getContext(), 2, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(gridLayout);
        JSONArray autoCommentList = AssetLoader.loadJsonArray(getContext(), "solrilin_initial/gp_init_comment.json");
        commentAdapter = new AutoRatingAdapter(getContext(), autoCommentList);
        recyclerView.setAdapter(commentAdapter);

        // The button is wired only while the fragment is attached. Sending always goes through a
        // confirmation dialog.
        if (getActivity() != null) {
            buttonSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Open Confirmation
                    ConfirmationDialog confirmationDialog = new ConfirmationDialog(activity);
                    confirmationDialog.setMessage("Apakah pernyataan yang anda berikan sudah benar?", new ConfirmationDialog.Callback() {
                        @Override
                        public void onNext() {
                            submitRating();
                        }

                        @Override
                        public void onParent() {

                        }

                        @Override
                        public void onDenied() {

                        }
                    });
                    confirmationDialog.show();
                }
            });
        }
        return view;
    }

    /**
     * Does nothing once the fragment is detached. Loading on the activity is turned on before the
     * request and turned off in both callbacks.
     */
    private void submitRating() {
        if (this.getActivity() != null) {
            // Setup Loading
            ((PurchaseActivity) getActivity()).setLoading(true);

            // Convert Text to trx data
            String[] trxCodes = transactionCode.split("_");

            HashMap<String, String> params = new HashMap<>();
            params.put("retail_id", trxCodes[0]);
            params.put("wholesaler_id", trxCodes[1]);
            params.put("order_no", trxCodes[2]);
            // A float gives text such as "4.0".
            params.put("star", rating + "");

            // Each ticked comment is followed by ";" and the typed text comes last. With "Fast"
            // and "Good" ticked and "ok" typed, the result is "Fast;Good;ok".
            StringBuilder commentBuilder = new StringBuilder();
            for (int i = 0; i < commentAdapter.getItems().length(); i++) {
                JSONObject object = commentAdapter.getItems().optJSONObject(i);
                if (object.optBoolean("isClicked")) {
                    commentBuilder.append(object.optString("text")).append(";");
                }
            }

            params.put("text_comment", commentBuilder.append(commentInput.getText().toString()).toString());
            ApiClient.send(activity, "/post/fragment_rating", params, new ApiClient.ResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {

                    ((PurchaseActivity) activity).setLoading(false);
                    // The activity is finished and started again with purchase_view set to
                    // purchase_transaction.
                    Intent intent = new Intent(activity, PurchaseActivity.class);
                    intent.putExtra("purchase_view", "purchase_transaction");
                    activity.finish();
                    activity.startActivity(intent);
                }

                @Override
                public void onError(JSONObject response) {
                    ((PurchaseActivity) activity).setLoading(false);
                    InformationDialog dialog = new InformationDialog(activity);
                    dialog.showMessage(response.optString("message"), new InformationDialog.Callback() {
                        @Override
                        public void onClose() {

                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    /**
     * Must be called before the view is created, or onCreateView shows the error page.
     */
    public void setTransactionCode(String transactionCode) {
        this.transactionCode = transactionCode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = this.getActivity();
        View view;
        // Without a transaction code there is nothing to rate, so a static error page is shown.
        if (transactionCode == null) {
            view = inflater.inflate(R.layout.gp_fragment_error_page, container, false);
            TextView title = view.findViewById(R.id.error_title);
            title.setText(R.string.gp_error_title);

            ImageView imageView = view.findViewById(R.id.error_image);
            imageView.setImageResource(R.drawable.gp_ic_baseline_visibility_off);
        } else {
            view = createRatingView(inflater, container);
        }

        return view;
    }

}
