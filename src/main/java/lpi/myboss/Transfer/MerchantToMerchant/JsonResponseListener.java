/*
 * Volley JSON response listener whose onResponse callback ignores the response it receives.
 */
package lpi.myboss.Transfer.MerchantToMerchant;

import com.android.volley.Response;

import org.json.JSONObject;

class JsonResponseListener implements Response.Listener<JSONObject> {

    @Override
    public void onResponse(JSONObject response) {
    }
}
