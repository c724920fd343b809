/*
 * Full-screen transparent dialog that shows an advertisement image and closes on a tap on any of
 * its registered views. setAdData must be called before show, since onCreate resolves the image
 * address from the stored context and imageKey through MerchantHelper.replaceBaseUrl.
 */
package app.util2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import lpi.myboss.R;

public class AdsDialog extends Dialog implements View.OnClickListener {

	private String adId;
	private String imageKey;
	private Context context;

	public AdsDialog(Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar);
	}

	public void setAdData(Context context, String adId, String imageKey) {
		this.context = context;
		this.adId = adId;
		this.imageKey = imageKey;
	}

	@Override
	public void onClick(View v) {
		// Every registered view, the close button and image container included, just dismisses.
		Log.d("Bangga", "onclick");
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tp_dialog_ads);
		if (getWindow() != null) {
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}

		// A failure while resolving or loading the image is logged, and the dialog still opens
		// with its listeners attached below.
		try {
			ImageView image = findViewById(R.id.tp_ads_image);
			Picasso.get()
					.load(MerchantHelper.replaceBaseUrl(context, imageKey))
					.placeholder(R.drawable.progress_image)
					.into(image);
		} catch (Exception e) {
			Log.d ("Bangga", "Err");
		}

		findViewById(R.id.advertisement_root).setOnClickListener(this);
		findViewById(R.id.advertisement_container).setOnClickListener(this);
		findViewById(R.id.advertisement_container).setOnClickListener(this);
		findViewById(R.id.advertisement_close).setOnClickListener(this);
	}
}
