/*
 * Loads the URL from the extra into the full-screen ImageView with Picasso. A null or empty URL
 * leaves the image blank, and a tap anywhere on the image still closes the screen.
 */
package lpi.myboss.Support;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import lpi.myboss.R;

/** Shows one chat picture (extra "imageUrl") over the whole screen; a tap closes it. */
public class FullScreenActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);
        ImageView image = (ImageView) findViewById(R.id.full_screen_image);
        String imageUrl = getIntent().getStringExtra("imageUrl");
        if (imageUrl != null && !imageUrl.isEmpty()) {
            Picasso.get().load(imageUrl).into(image);
        }
        image.setOnClickListener(v -> finish());
    }
}
