/*
 * Shows a full-page error with a message and an image, falling back to the default error title and
 * the gp_ic_sad drawable when neither was set, plus an optional action button. Callers configure
 * it through setError or setErrorWithResult before its view is created, and onCreateView reads
 * those fields once. The action button appears only when result data was supplied. Its click opens
 * the store listing or the account screen, depending on the result's "fail_id".
 */
package app.purchase;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.R;
import lpi.myboss.Setting.UserAccount.UserAccount;

import org.json.JSONObject;

public class ErrorFragment extends Fragment {

    private FragmentActivity activity;
    private int errorImage;
    private String errorMessage;
    private JSONObject actionData;

    public void setError(int drawableId, String message) {
        errorImage = drawableId;
        errorMessage = message;
        // Clearing actionData stops an earlier setErrorWithResult call from leaving the action
        // button visible.
        actionData = null;
    }

    public void setErrorWithResult(int drawableId, String message, JSONObject data) {
        errorImage = drawableId;
        errorMessage = message;
        // The button data is kept only when "result" exists and is non-null. optJSONObject also
        // yields null when "result" is not an object, such as a string, so the button stays hidden
        // in that case too.
        actionData = data == null || !data.has("result") || data.isNull("result") ? null : data.optJSONObject("result");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();

        View errorView = inflater.inflate(R.layout.gp_fragment_error_page, container, false);

        if (errorMessage != null) {
            ((TextView) errorView.findViewById(R.id.error_title)).setText(errorMessage);
        }
        else {
            ((TextView) errorView.findViewById(R.id.error_title)).setText(R.string.gp_error_title);
        }

        // Zero means no drawable was set, since the int field defaults to 0.
        if (errorImage != 0) {
            ((ImageView) errorView.findViewById(R.id.error_image)).setImageResource(errorImage);
        } else {
            ((ImageView) errorView.findViewById(R.id.error_image)).setImageResource(R.drawable.gp_ic_sad);
        }

        if (actionData != null) {
            errorView.findViewById(R.id.error_action).setVisibility(View.VISIBLE);
            ((TextView) errorView.findViewById(R.id.error_action)).setText(actionData.optString("message"));
            errorView.findViewById(R.id.error_action).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing "fail_id" reads as 0 and, like any value other than 1 or 2, makes
                    // the click do nothing.
                    switch (actionData.optInt("fail_id")) {
                        case 1:
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));

                            } catch (ActivityNotFoundException e1) {
                                // Reached when no installed app handles the market scheme, so the
                                // same package id is opened as a web page instead.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                            }
                            break;
                        case 2:
                            Intent intent1 = new Intent(activity, UserAccount.class);
                            startActivity(intent1);
                            break;
                    }
                }
            });
        }
        else {
            errorView.findViewById(R.id.error_action).setVisibility(View.GONE);
        }

        if (getActivity() != null) {
            ((PurchaseActivity) getActivity()).hideCartLayout();
        }

        return errorView;
    }

}
