/*
 * Lists delivery assignments in a RecyclerView backed by AssignmentAdapter, using the JSON given
 * to setOrderData before the fragment is shown. When no data has been set by view creation, it
 * shows the shared error page instead.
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

import app.assignment.AssignmentAdapter;

import lpi.myboss.R;

import org.json.JSONObject;

public class DeliveryListFragment extends Fragment {


    private FragmentActivity activity;
    private JSONObject deliveryData;

    public DeliveryListFragment() {
        // Required empty public constructor
    }

    private View createDeliveryList(LayoutInflater inflater, ViewGroup container)
    {
        // The layout's root must itself be a RecyclerView, because the inflated view is cast and
        // used directly as the fragment's view.
        RecyclerView assignmentView = (RecyclerView)inflater.inflate(R.layout.gp_fragment_delivery,container,false);
        assignmentView.setLayoutManager(new LinearLayoutManager(activity));
        // getActivity() returns the same activity that onCreateView cached just before this call.
        assignmentView.setAdapter(new AssignmentAdapter(getActivity(),deliveryData));
        return assignmentView;
    }

    /**
     * Must be called before the view is created, since the field is read only in onCreateView.
     */
    public void setOrderData(JSONObject data) {
        this.deliveryData = data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        activity = getActivity();

        View root;
        if (deliveryData == null)
        {
            root = inflater.inflate(R.layout.gp_fragment_error_page,container,false);
            TextView errorTitle = (TextView) root.findViewById(R.id.error_title);
            errorTitle.setText(R.string.gp_error_title);

            ImageView errorImage = (ImageView) root.findViewById(R.id.error_image);
            errorImage.setImageResource(R.drawable.gp_ic_baseline_visibility_off);
        }else{
            root = createDeliveryList(inflater, container);
        }

        return root;
    }

}
