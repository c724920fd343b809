/*
 * Shows one category's product list under its title, or an empty-state layout when there is no
 * adapter or it has no items.
 */
package category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.product.SubCategoryProductAdapter;

import lpi.myboss.R;

public class CategoryFragment extends Fragment {
    private SubCategoryProductAdapter adapter;
    private String title;
    private TextView titleView;
    private LinearLayout headerLayout;
    private LinearLayout subCategoryLayout;

    /**
     * Used when the system recreates the fragment; adapter is then null, so the empty layout is
     * shown.
     */
    public CategoryFragment() {
    }

    public CategoryFragment(SubCategoryProductAdapter adapter, String title) {
        this.adapter = adapter;
        this.title = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // The same flag picks the layout, which views are looked up and which container has its
        // click listener cleared, so each branch touches only ids from its own layout.
        boolean valid =  (adapter != null && adapter.getItemCount() != 0);
        view = inflater.inflate(valid ? R.layout.product_sub_fragment : R.layout.card_view_sub_category_product_empty, container, false);
        if(valid) {
            this.titleView = view.findViewById(R.id.TextTitleCategory);
            titleView.setText(title);
            RecyclerView recyclerView = view.findViewById((R.id.productListView));
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
            this.headerLayout = view.findViewById(R.id.linear_header_card);
        } else {
            this.subCategoryLayout = view.findViewById(R.id.layout_sub_category_product);
        }
        (valid ? headerLayout : subCategoryLayout).setOnClickListener(null);
        return view;
    }


}
