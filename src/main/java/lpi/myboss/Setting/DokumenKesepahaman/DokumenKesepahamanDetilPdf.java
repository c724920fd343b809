/*
 * Shows the same image list as DokumenKesepahamanDetil, but inflates the
 * dokumen_ksp_detil_pdf_main layout. The intent's detil extra, a JSON array string, is parsed by
 * loadImages into DetilImage entries holding detail_img, which DetilAdapter displays. Both the
 * first load and each pull-to-refresh parse that same stored string, with no network request.
 */
package lpi.myboss.Setting.DokumenKesepahaman;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import lpi.myboss.R;
import dokumen.DetilAdapter;
import dokumen.DetilImage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DokumenKesepahamanDetilPdf extends AppCompatActivity {
    SwipeRefreshLayout refreshLayout;
    ListView listView;
    DetilAdapter adapter;
    /**
     * Filled from the dokumen, deskripsi and detil extras. Only imagesJson feeds the list, and
     * title goes to the toolbar.
     */
    String title, description, imagesJson;

    String logTag = "DOC_UP";

    List<DetilImage> images = new ArrayList<DetilImage>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dokumen_ksp_detil_pdf_main);

        Toolbar mToolbar = findViewById(R.id.toolbar);

        title = getIntent().getStringExtra("dokumen");
        description = getIntent().getStringExtra("deskripsi");
        imagesJson = getIntent().getStringExtra("detil");

        Log.d("detil_data",imagesJson);

        mToolbar.setTitle(title);

        setSupportActionBar(mToolbar);

        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.sw_refresh);
        listView = (ListView)findViewById(R.id.lv_data);


        // The length threshold of ten keeps short strings such as "[]" from starting the spinner
        // and the load at creation. Swiping down still runs loadImages on them.
        if(imagesJson.length() >= 10)
        {
            try {
                refreshLayout.setRefreshing(true);
            } catch (Exception ignored) {
            }
            loadImages();
        }

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadImages();
            }
        });
    }

    private void loadImages() {
        // On a reparse, the previous entries are cleared first and the adapter is notified,
        // otherwise the list would repeat.
        if (adapter != null) {
            Log.d(logTag, "adapter != null");
            images.clear();
            adapter.notifyDataSetChanged();
        } else
            Log.d(logTag, "adapter == null");


        JSONArray images_json;
        try {
            images_json = new JSONArray(imagesJson);
            // Nothing to show, so the spinner is turned off and this returns before an adapter is
            // bound.
            if(images_json.length() == 0){
                refreshLayout.setRefreshing(false);
                return;
            }else{
                for (int i = 0; i < images_json.length(); i++) {
                    // Per-entry catch, so a missing detail_img drops only that entry.
                    try {
                        JSONObject image_data = images_json.getJSONObject(i);
                        String s_detail_img = image_data.getString("detail_img");


                        Log.d("detil_data",  "s_detail_img " + s_detail_img);

                        DetilImage images_data = new DetilImage();
                        images_data.setDetailImg(s_detail_img);

                        images.add(images_data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            // On a malformed array the spinner is stopped and this returns before any
            // adapter is set.
            e.printStackTrace();
            refreshLayout.setRefreshing(false);
            return;
        }
        // Guarded so that a failure while stopping the spinner does not prevent the adapter from
        // being bound.
        try {
            refreshLayout.setRefreshing(false);
        } catch (Exception ignored) {
        }

        // Rebound on each successful parse, over the same images list.
        adapter = new DetilAdapter(DokumenKesepahamanDetilPdf.this, images);
        listView.setAdapter(adapter);

    }
}
