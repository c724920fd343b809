package lpi.myboss.Tagihan.LoketTagihan.Bayar;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;

import app.util2.MerchantHelper;
import lpi.myboss.R;

public class prosesBayarBS extends Activity {

    Dialog loadingDialog;
    MerchantHelper merchantHelper;

    private class LoadInquiryTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPostExecute(String page) {
            // Continue with the next background step once loading is done
            new PaymentTask().execute(new String[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before background work, so inflating and showing views is
            // allowed here.
            View viewLoader = LayoutInflater.from(prosesBayarBS.this).inflate(R.layout.start_loading, null);
            loadingDialog = new Dialog(prosesBayarBS.this, R.style.ThemeCustomDialog2);
            loadingDialog.setContentView(viewLoader);
            // Back presses and outside taps cannot close the dialog; only code dismisses it.
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }
    }
}
