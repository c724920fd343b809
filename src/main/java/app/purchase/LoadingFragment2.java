/*
 * Inflates a fixed loading layout each time a view is needed, without attaching it to the
 * container; it holds no data or behaviour of its own.
 */
package app.purchase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import lpi.myboss.R;

public class LoadingFragment2 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gp_subfragment_loading, container, false);
    }
}
