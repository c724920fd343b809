/*
 * Lists the result of stopping a trip in a RecyclerView backed by StopConfirmAdapter. The data is
 * handed over through setOrderData before the fragment is shown. If nothing was set by the time
 * the view is created, the shared error page with its title and icon is shown instead.
 */
package app.delivery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.assignment.StopConfirmAdapter;

import lpi.myboss.R;

import org.json.JSONObject;

public class DeliveryConfirmationFragment extends Fragment {


    private FragmentActivity activity;
    private JSONObject confirmationData;

    public DeliveryConfirmationFragment() {
        // Required empty public constructor
    }

    private View createConfirmationList(LayoutInflater inflater, ViewGroup container)
    {
        // The layout's root must itself be a RecyclerView, because the inflated view is cast and
        // returned directly as the fragment's whole view.
        RecyclerView recyclerView = (RecyclerView)inflater.inflate(R.layout.gp_fragment_delivery_confirmation,container,false);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new StopConfirmAdapter(activity,confirmationData));
        return recyclerView;
    }

    /**
     * Must be called before the view is created, since onCreateView reads this field only at that
     * point.
     */
    public void setOrderData(JSONObject data) {
        this.confirmationData = data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        activity = getActivity();

        View root;
        if (confirmationData == null)
        {
            root = inflater.inflate(R.layout.gp_fragment_error_page,container,false);
            TextView errorTitle = (TextView) root.findViewById(R.id.error_title);
            errorTitle.setText(R.string.gp_error_title);

            ImageView errorImage = (ImageView) root.findViewById(R.id.error_image);
            errorImage.setImageResource(R.drawable.gp_ic_baseline_visibility_off);
        }else{
            root = createConfirmationList(inflater, container);
        }

        return root;
    }

}
