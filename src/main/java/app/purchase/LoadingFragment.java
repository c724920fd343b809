/*
 * Inflates a static loading layout and holds a cancel flag plus an optional handler task that
 * callers can clear.
 */
package app.purchase;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import lpi.myboss.R;

public class LoadingFragment extends Fragment {

    private final int stateOne = 1;
    private final int stateTwo = 2;
    private final int stateThree = 3;
    private Handler handler;
    private Runnable pendingTask;
    /**
     * Declared volatile so that a cancel() made on one thread is seen by code reading the flag on
     * another.
     */
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public void reset() {
        // Without a handler there is no task to remove, and the cancelled flag is left as it was.
        if (handler != null) {
            cancelled = false;
            handler.removeCallbacks(pendingTask);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gp_fragment_loading, container, false);
    }

}
