package app.landing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import app.network.TpRequest;
import app.util2.MerchantHelper;
import lpi.myboss.R;

/**
 * Tab "LK" of LandingActivity: the credit limit still available (getsisaplafon) and a form to
 * draw an amount from it (pencairan), for the provider passed to the activity as "s_tipe".
 */
public class LandingMenuFragment extends Fragment {
    TextView limitText;
    EditText amountInput;
    EditText pinInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.landing_menu_fragment, container, false);
        limitText = (TextView) rootView.findViewById(R.id.tv_sisa_plafon);
        amountInput = (EditText) rootView.findViewById(R.id.et_nominal);
        pinInput = (EditText) rootView.findViewById(R.id.et_pin);
        ((Button) rootView.findViewById(R.id.btn_cairkan)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDisbursement();
            }
        });
        loadLimit();
        return rootView;
    }

    private HashMap<String, String> baseParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("custno", MerchantHelper.getMerchantData(getActivity(), "idm"));
        params.put("custnohp", MerchantHelper.getMerchantData(getActivity(), "nh"));
        params.put("custimei", MerchantHelper.getMerchantData(getActivity(), "imei"));
        params.put("guid", MerchantHelper.getUniqueId(getActivity(), "-"));
        params.put("tipe", getActivity().getIntent().getStringExtra("s_tipe"));
        return params;
    }

    private void loadLimit() {
        TpRequest.send(getActivity(), MerchantHelper.solrilinSisaPlafonUrl, baseParams(), "NULL", "NULL", new TpRequest.TpResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (response.getString("status").equals("OK")) {
                        limitText.setText("Rp. " + MerchantHelper.formatRupiah(response.getJSONObject("message").getString("sisa_plafon")));
                    } else {
                        limitText.setText(response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(JSONObject response) {
                Toast.makeText(getActivity(), "Gagal request Data.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void requestDisbursement() {
        String amount = amountInput.getText().toString().replace(",", "");
        String pin = pinInput.getText().toString();
        if (amount.isEmpty() || pin.isEmpty()) {
            Toast.makeText(getActivity(), "Silakan isi nominal dan PIN", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> params = baseParams();
        params.put("nominal", amount);
        params.put("custpin", pin);
        TpRequest.send(getActivity(), MerchantHelper.disbursementUrl, params, "NULL", "NULL", new TpRequest.TpResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    Toast.makeText(getActivity(), response.getString("status").equals("OK") ? "Pencairan berhasil" : response.getString("message"), Toast.LENGTH_LONG).show();
                    amountInput.setText("");
                    pinInput.setText("");
                    loadLimit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(JSONObject response) {
                // TpRequest hands a refusal (status ERR) here, with the server's reason
                Toast.makeText(getActivity(), response.optString("message", "Gagal request Data."), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
