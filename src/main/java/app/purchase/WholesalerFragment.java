/*
 * Lists the wholesalers set through setWholesalers. Users can add one by access code and filter
 * the list with a search box. The search button opens a ReferralCodeDialog, and a submitted code
 * is passed with the member's id to PurchaseActivity.submitAccessCode under "wholesaler". A
 * "wholesaler" DataListener reloads the list on sync while visible, and on new data it replaces
 * both the array and the adapter. The search box is hidden when there are 5 or fewer wholesalers
 * at the time the view is built.
 */
package app.purchase;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

import app.checkout.WholesalerAdapter;
import app.dialog.ReferralCodeDialog;
import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class WholesalerFragment extends Fragment {

    private FragmentActivity activity;

    private JSONArray wholesalers;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        activity = getActivity();

        // onResume sets an empty array only after this runs, so the first view shows the error
        // page, while a view built later shows an empty list.
        if (wholesalers == null) {
            view = inflater.inflate(R.layout.gp_fragment_error_page, container, false);
            ((TextView) view.findViewById(R.id.error_title)).setText(R.string.gp_error_title);
            ((ImageView) view.findViewById(R.id.error_image)).setImageResource(R.drawable.gp_ic_baseline_visibility_off);
        } else {
            view = createView(inflater, container);
        }

        return view;
    }

    private View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.gp_fragment_wholesaler, container, false);

        view.findViewById(R.id.wholesaler_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declared final so the listener can hand this same dialog to submitAccessCode.
                final ReferralCodeDialog dialog = new ReferralCodeDialog(activity);

                dialog.setListener(new ReferralCodeDialog.Listener() {
                    @Override
                    public void onSubmit(String accessCode) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("access_code", accessCode);
                        params.put("retail_id", ((PurchaseActivity) activity).getMember().getId());

                        ((PurchaseActivity) activity).submitAccessCode(dialog, params, "wholesaler");
                    }

                    @Override
                    public void onCancel2() {

                    }
                });

                dialog.show();
            }
        });

        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.wholesaler_recycler);

        ((PurchaseActivity) activity).hideCartLayout();

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        final WholesalerAdapter adapter = new WholesalerAdapter(getActivity(), wholesalers);
        recyclerView.setAdapter(adapter);

        ((PurchaseActivity) activity).setDataListener(new PurchaseActivity.DataListener() {
            @Override
            public void onSync() {
                if (isVisible()) ((PurchaseActivity) activity).loadWholesalers();
            }

            @Override
            public void onData(JSONObject data) {
                // The field is replaced and the list gets an adapter built on the new array.
                wholesalers = data.optJSONArray("result");
                // A new adapter replaces the old one. Because the search listener always filters
                // through getAdapter, it works on whichever adapter is current.
                recyclerView.setAdapter(new WholesalerAdapter(activity, wholesalers));
            }
        }, "wholesaler");

        final SearchView searchView = view.findViewById(R.id.search_wholer);

        // Checked only when the view is built, so onData never changes this. For example, 5
        // wholesalers hide the box and 6 show it.
        if (wholesalers.length() <= 5) {
            searchView.setVisibility(View.GONE);
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // An emptied box filters with a single space instead of the empty string.
                if (TextUtils.isEmpty(s)) {
                    searchView.setQuery(" ", true);
                    ((WholesalerAdapter) recyclerView.getAdapter()).filter(" ");

                    if (searchView.getQuery() == " ") {
                        searchView.setQuery("", true);
                    }
                } else {
                    ((WholesalerAdapter) recyclerView.getAdapter()).filter(s);
                }

                return false;
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Guarantees a non-null array for any view built later.
        if (wholesalers == null) wholesalers = new JSONArray();

        ((PurchaseActivity) activity).hideCartLayout();
    }

    public void setWholesalers(JSONArray wholesalers) {
        this.wholesalers = wholesalers;
    }
}
