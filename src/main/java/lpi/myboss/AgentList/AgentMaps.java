/*
 * onCreate builds the request URL from the last known position and typeData, then sends one
 * uncached GET through its own Volley queue, with the merchant's "tn" value as a header. On reply
 * it turns each entry of the "message" array into an AgentItem for AgentListAdapter. The
 * empty-list text shows when the reply has no agents or the request fails, and onDestroy stops the
 * queue.
 */
package lpi.myboss.AgentList;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.AgentItem;
import app.util2.AgentListAdapter;
import app.util2.MerchantHelper;
import lpi.myboss.R;

/**
 * The agents near the merchant (the drawers' "agent" item; "typeData" VOUCHER from the voucher
 * screens, where the agents accept the voucher): agentsListUrl with the last known position,
 * listed with AgentListAdapter.
 */
public class AgentMaps extends AppCompatActivity {
    /**
     * Filled only by the response callback and handed to the adapter after its loop.
     */
    private final List<AgentItem> agents = new ArrayList<>();
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agent_maps);
        final ListView list = (ListView) findViewById(R.id.list_agent);
        final TextView empty = (TextView) findViewById(R.id.data_kosong);
        String typeData = getIntent().getStringExtra("typeData");
        Location here = lastLocation();
        // agentsListUrl must end ready for the latitude value, which is appended directly. With no
        // known position the query becomes 0&long=0, and a missing typeData becomes AGENT.
        String url = MerchantHelper.replaceBaseUrl(this, MerchantHelper.agentsListUrl)
                + (here == null ? "0" : here.getLatitude()) + "&long=" + (here == null ? "0" : here.getLongitude())
                + "&typeData=" + (typeData == null ? "AGENT" : typeData);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            JSONArray rows = response.optJSONArray("message");
            // A missing or non-array "message" leaves rows null, so no agent is added and the
            // empty text shows.
            for (int i = 0; rows != null && i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                AgentItem agent = new AgentItem();
                // optString gives an empty text for a missing key, so an agent with gaps still
                // appears.
                agent.setAgentId(row.optString("agent_id"));
                agent.setFullName(row.optString("full_name"));
                agent.setPhoneNumber(row.optString("phone_number"));
                agent.setAddress(row.optString("address"));
                agent.setDistance(row.optString("distance"));
                agent.setPhotoUrl(row.optString("photo_url"));
                agents.add(agent);
            }
            list.setAdapter(new AgentListAdapter(AgentMaps.this, agents));
            empty.setVisibility(agents.isEmpty() ? View.VISIBLE : View.GONE);
        }, error -> empty.setVisibility(View.VISIBLE)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(AgentMaps.this, "tn"));
                return headers;
            }
        };
        // Not cached, so each opening of the screen asks the server afresh.
        request.setShouldCache(false);
        queue = Volley.newRequestQueue(this);
        queue.add(request);
    }

    @Override
    protected void onDestroy() {
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }

    /**
     * Any failure, a refused location permission included, gives null and thus the 0, 0 position;
     * GPS is tried before the network provider.
     */
    @SuppressLint("MissingPermission")
    private Location lastLocation() {
        try {
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return gps != null ? gps : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            return null;
        }
    }
}
