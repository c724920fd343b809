/*
 * Shows a list of bundles taken from the JSON handed to setData, which must run before the view is
 * created. If no bundle array was set, the shared error page is shown instead. setData also stores
 * the "isMore" flag, the request params and a starting page of 2.
 */
package app.purchase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

import app.adapters.ProductAdapter;
import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class BundleFragment extends Fragment {

    private FragmentActivity activity;

    private RecyclerView recyclerView;

    private JSONArray bundles;

    private HashMap<String, String> params;

    private boolean hasMore;

    private int page;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        activity = getActivity();

        // bundles stays null when setData never ran, or when the JSON had no "bundles" array,
        // because optJSONArray returns null for a missing key.
        if (bundles == null) {
            view = inflater.inflate(R.layout.gp_fragment_error_page, container, false);
            ((TextView) view.findViewById(R.id.error_title)).setText(R.string.gp_error_title);
            ((ImageView) view.findViewById(R.id.error_image)).setImageResource(R.drawable.gp_ic_baseline_visibility_off);
        } else {
            view = createView(inflater, container);
        }

        return view;
    }

    private View createView(LayoutInflater inflater, ViewGroup container) {
        // The layout's root is cast straight to RecyclerView, so that layout must have a
        // RecyclerView as its root. It is kept in a field so getRecyclerView can return it. That
        // getter returns null until this runs, and also when the error page was shown.
        recyclerView = (RecyclerView) inflater.inflate(R.layout.gp_subfragment_bundle, container, false);
        recyclerView.setAdapter(new ProductAdapter(activity, bundles));

        return recyclerView;

    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setData(JSONObject data, HashMap<String, String> params) {
        this.hasMore = data.optBoolean("isMore");
        // Page starts at 2, the page after the one already in data.
        this.page = 2;
        this.bundles = data.optJSONArray("bundles");
        this.params = params;
    }
}
