/*
 * Shows search suggestions and reports a tapped one to the listener. filterSuggestions first
 * matches the key against the suggestion cache held by PurchaseActivity. Only when nothing matches
 * does it ask the /show/suggestions endpoint, whose results are added to that cache and shown. The
 * loading flag allows one request at a time and lets the owner drop a pending response through
 * setLoading(false). The context must be a PurchaseActivity.
 */
package app.checkout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.solrilin.api.ApiClient;

import java.util.HashMap;

import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.SuggestionBaseViewHolder> {
    private Context context;
    private SuggestionClickListener listener;
    private JSONArray suggestions;
    /**
     * True while a request is pending; a response that arrives while it is false is ignored.
     */
    private boolean loading;

    public interface SuggestionClickListener {
        void onSuggestionClick(String name);
    }

    public SuggestionAdapter(Context context, SuggestionClickListener listener) {
        this.context = context;
        this.listener = listener;
        loading = false;
        suggestions = new JSONArray();
    }

    private void requestSuggestions(String key) {
        loading = true;
        HashMap<String, String> postData = new HashMap<>();
        // A null key is sent as an empty search; the wholesaler id comes from the member held by
        // the activity.
        postData.put("search", key == null ? "" : key);
        postData.put("wholesaler_id", ((PurchaseActivity) context).getMember().getWholesalerId());
        new ApiClient().sendFrom(context, "/show/suggestions", postData, new ApiClient.ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // Checking the flag drops a response that arrives after setLoading(false) or after
                // an error reset.
                if (loading) {
                    try {
                        // Only a response whose view echoes this endpoint is applied; any other is
                        // ignored, though loading is still cleared in finally.
                        if (response.optString("view").equals("/show/suggestions")) {
                            // Seeded with the last index of the activity's cache and used below to
                            // decide where each result is stored.
                            int lastSuggestionId = ((PurchaseActivity) context).getSuggestions().length() - 1;
                            JSONArray sArrays = new JSONArray();
                            // A result that is an object rather than an array is rejected by
                            // throwing, which the catch below logs, so the shown list is left as
                            // it was.
                            if (response.get("result") instanceof JSONObject) {
                                String string = "";
                                throw new UnsupportedOperationException(string);
                            } else {
                                // the cached suggestions wrap around after index 99
                                for (int i = 0; i < response.optJSONArray("result").length(); i++) {
                                    if (lastSuggestionId < 99) {
                                        ((PurchaseActivity) context).getSuggestions().put(response.optJSONArray("result").optString(i));
                                    } else if (lastSuggestionId == 99) {
                                        ((PurchaseActivity) context).getSuggestions().put(0, response.optJSONArray("result").optString(i));
                                        lastSuggestionId = 0;
                                    } else {
                                        ((PurchaseActivity) context).getSuggestions().put(lastSuggestionId, response.optJSONArray("result").optString(i));
                                    }
                                    lastSuggestionId++;
                                    // The shown list holds only this response's results, in order,
                                    // while the cache also keeps earlier ones.
                                    sArrays.put(response.optJSONArray("result").optString(i));
                                }
                                suggestions = sArrays;
                                notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException | UnsupportedOperationException e) {
                        e.printStackTrace();
                    } finally {
                        loading = false;
                    }
                }
            }

            @Override
            public void onError(JSONObject response) {
                // Clearing the flag on error lets the next filter call send a request again.
                loading = false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return suggestions.length();
    }

    /**
     * Matching is a case-sensitive substring test over the whole cache, so an empty key matches
     * every entry. With any match, the list shows the matches and no request is made. With no
     * match and no request pending, the key is sent to the server; otherwise the list stays as it
     * is.
     */
    public void filterSuggestions(String key) {
        JSONArray suggestionsTmp = new JSONArray();

        for (int i = 0; i < ((PurchaseActivity) context).getSuggestions().length(); i++) {
            if (((PurchaseActivity) context).getSuggestions().optString(i).contains(key)) {
                suggestionsTmp.put(((PurchaseActivity) context).getSuggestions().optString(i));
            }
        }

        if (suggestionsTmp.length() > 0) {
            suggestions = suggestionsTmp;
            notifyDataSetChanged();
        } else if (!loading) {
            // no cached match: request new suggestions, only one call at a time
            requestSuggestions(key);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SuggestionBaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @NonNull
    @Override
    public SuggestionBaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SuggestionViewHolder(LayoutInflater.from(context).inflate(R.layout.gp_item_search_suggestion, parent, false));
    }

    private class SuggestionViewHolder extends SuggestionBaseViewHolder {
        private TextView text;

        SuggestionViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text_suggestion);
        }

        @Override
        void bind(int position) {
            final String s = suggestions.optString(position);
            text.setText(s);
            // Passes the exact suggestion text bound to this row, captured as a final local.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSuggestionClick(s);
                }
            });
        }
    }

    abstract class SuggestionBaseViewHolder extends RecyclerView.ViewHolder {
        public SuggestionBaseViewHolder(View itemView) {
            super(itemView);
        }

        abstract void bind(int position);
    }

    /**
     * Lets the owner clear the flag to drop a response still pending, or set it to block new
     * requests.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
