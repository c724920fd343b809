/*
 * Provides a full-screen product search. It opens the keyboard, shows filtered suggestions while
 * the user types, and shows two horizontal grids of filters, principal (cat_b) and brand (cat_c).
 * A search starts either from the keyboard's search action or from a suggestion tap. Both paths
 * build a keywords map of the checked filter ids and the text and pass it to search. search sends
 * the same query shape used for category browsing with these fields filled in. On success it
 * replaces the main purchase frame with a SearchProductFragment holding the result.
 */
package app.purchase;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.R;

import org.json.JSONObject;

import app.checkout.CategoryAdapter2;
import app.checkout.SuggestionAdapter;
import app.dialog.InformationDialog;
import app.solrilin.api.ApiClient;

public class PurchaseSearchFragment extends Fragment {

    // Variable Global
    private FragmentActivity activity;
    /**
     * Its checked ids are sent as cat_c.
     */
    private CategoryAdapter2 brandAdapter;
    /**
     * Its checked ids are sent as cat_b.
     */
    private CategoryAdapter2 principalAdapter;
    private SuggestionAdapter suggestionAdapter;

    /**
     * keywords must carry "cat_b", "cat_c" and "text". A missing key puts null into the request
     * params. The remaining fields use the same fixed first-page values as the category browsing
     * query.
     */
    public void search(HashMap<String, String> keywords) {
        suggestionAdapter.setLoading(false);

        // Show Loading Fragment
        ((PurchaseActivity) activity).showLoadingFragment();

        // Setup Data
        HashMap<String, String> params = new HashMap<>();
        params.put("retail_id", ((PurchaseActivity) activity).getMember().getId());
        params.put("wholesaler_id", ((PurchaseActivity) activity).getMember().getWholesalerId());
        params.put("is_new", "null");
        params.put("is_promo", "null");
        params.put("is_favourite", "0");
        params.put("page", "1");
        params.put("size", "10");
        params.put("cat_a", "[]");
        params.put("cat_b", keywords.get("cat_b"));
        params.put("cat_c", keywords.get("cat_c"));
        params.put("text", keywords.get("text"));
        params.put("isCategoryNeeded", "0");

        // This endpoint is called through an ApiClient instance and sendFrom, not the static send.
        ApiClient apiClient = new ApiClient();
        apiClient.sendFrom(activity, "/search/products_2", params, new ApiClient.ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                ((PurchaseActivity) activity).showLoadingFragment();
                // Only a response tagged for this endpoint produces results. The results replace
                // this fragment without a new back stack entry.
                if (response.optString("view").equals("/search/products_2")) {

                    SearchProductFragment searchProductFragment = new SearchProductFragment();
                    searchProductFragment.setData(response.optJSONObject("result"));
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.purchase_main_frame, searchProductFragment, "search_product").commitAllowingStateLoss();
                }
            }

            @Override
            public void onError(JSONObject response) {
                ((PurchaseActivity) activity).showLoadingFragment();
                // Errors tagged "/unknown" are shown as well as errors from this endpoint.
                if (response.optString("view").equals("/search/products_2") || response.optString("view").equals("/unknown")) {
                    InformationDialog informationDialog = new InformationDialog(activity);
                    informationDialog.showMessage(response.optString("message"), new InformationDialog.Callback() {
                        @Override
                        public void onClose() {

                        }
                    });
                    informationDialog.show();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = this.getActivity();
        View view = inflater.inflate(R.layout.gp_dialog_full_search, container, false);
        ((PurchaseActivity) activity).hideCartLayout();
        EditText searchInput = (EditText) view.findViewById(R.id.search_input);
        LinearLayout searchSuggestion = (LinearLayout) view.findViewById(R.id.suggestion_container);
        // Focus plus toggleSoftInput opens the keyboard on the search field at once.
        searchInput.requestFocus();

        // Show Keyboard
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);


        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

        }

        // Suggestions stay hidden until there is text.
        searchSuggestion.setVisibility(View.GONE);

        RecyclerView principalRecycler = (RecyclerView) view.findViewById(R.id.principal_recycler);
        RecyclerView brandRecycler = (RecyclerView) view.findViewById(R.id.brand_recycler);
        RecyclerView suggestionRecycler = (RecyclerView) view.findViewById(R.id.suggestion_recycler);

        // Setup Suggestion Adapter
        suggestionRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // A tap uses the suggestion as the text, together with whatever filters are checked at
        // that moment.
        suggestionAdapter = new SuggestionAdapter(getActivity(), new SuggestionAdapter.SuggestionClickListener() {
            @Override
            public void onSuggestionClick(String text) {
                // Send String to fragment search
                HashMap<String, String> keywords = new HashMap<>();
                keywords.put("cat_b", principalAdapter.getCheckedIds("cat_b").toString());
                keywords.put("cat_c", brandAdapter.getCheckedIds("cat_c").toString());
                keywords.put("text", text);
                search(keywords);
            }
        });
        suggestionRecycler.setAdapter(suggestionAdapter);

        principalRecycler.setLayoutManager(new GridLayoutManager(getContext(), 2, RecyclerView.HORIZONTAL, false));
        principalAdapter = new CategoryAdapter2(getActivity());
        principalRecycler.setAdapter(principalAdapter);

        brandRecycler.setLayoutManager(new GridLayoutManager(getContext(), 2, RecyclerView.HORIZONTAL, false));
        brandAdapter = new CategoryAdapter2(getActivity());
        brandRecycler.setAdapter(brandAdapter);

        // The keyboard shows a search key. Returning true marks the action as handled, and any
        // other action returns false so the system handles it.
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    HashMap<String, String> keywords = new HashMap<>();
                    keywords.put("cat_b", principalAdapter.getCheckedIds("cat_b").toString());
                    keywords.put("cat_c", brandAdapter.getCheckedIds("cat_c").toString());
                    keywords.put("text", searchInput.getText().toString());
                    search(keywords);
                    return true;
                }
                return false;
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each non-empty edit refilters the suggestions. Clearing the field hides the
                // list.
                if (editable.toString().length() > 0) {
                    suggestionAdapter.filterSuggestions(editable.toString());
                    searchSuggestion.setVisibility(View.VISIBLE);
                } else searchSuggestion.setVisibility(View.GONE);
            }
        });
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The suggestion adapter's loading state is switched off whenever the screen pauses, as it
        // is at the start of every search.
        suggestionAdapter.setLoading(false);
    }
}
