/*
 * Shows a live barcode camera inside this fragment's layout and passes accepted scans to a
 * listener. A caller runs configure or configureOnce before the view is created, because
 * onCreateView reads the label resource, and before any scan, because an accepted code goes
 * straight to the listener. The camera runs from onResume to onPause. handleResult checks the
 * first four characters of each decoded text and then reports it, resumes the preview, or shows an
 * error dialog.
 */
package app.delivery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import lpi.myboss.R;

import app.dialog.InformationDialog;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class DeliveryScannerFragment extends Fragment implements ZXingScannerView.ResultHandler {

    public interface ScanResultListener{
        void onResult(String barcode);
    }
    private ZXingScannerView scannerView;
    /**
     * String resource id for the label over the camera. It is read only in onCreateView, so a
     * later configure call does not relabel a view that already exists.
     */
    private int floatTextResId;
    /**
     * When false, only codes starting with 9995 or 9996 are reported. When true, any code of at
     * least four characters is reported.
     */
    private boolean continuous;
    private ScanResultListener resultListener;
    /**
     * Captured in onCreateView for the error dialog, and null until the view is first created.
     */
    private FragmentActivity hostActivity;

    /**
     * stopCamera is called on the view before the listener is notified.
     */
    private void finishScan(String barcode){
        // The camera stays off after a report until the fragment resumes again, so one accepted
        // scan yields one result.
        scannerView.stopCamera();
        resultListener.onResult(barcode);
    }

    public void configureOnce(int floatTextResId, ScanResultListener resultListener){
        this.configure(false, floatTextResId, resultListener);
    }

    public void configure(boolean continuous, int floatTextResId, ScanResultListener resultListener){
        this.continuous = continuous;
        this.resultListener = resultListener;
        this.floatTextResId = floatTextResId;
    }

    @Override
    public void handleResult(Result result) {
        try{
                String resultFromScanner=result.getText();
                String barcode;
                // "9995" codes lose their 5-character prefix; other unknown codes are
                // only accepted in continuous mode, otherwise scanning resumes
                switch(resultFromScanner.substring(0,4)){
                case "9996":
                    barcode = result.getText();
                    break;
                case "9995":
                    // For example, "99950123" becomes "123". A text of exactly "9995" throws here
                    // and ends in the error dialog.
                    barcode = result.getText().substring(5);
                    break;
                default:
                    if(!continuous){
                        scannerView.resumeCameraPreview(this);
                        return;
                    }
                    barcode = result.getText();
                }
                finishScan(barcode);
        }catch (Exception e){
                InformationDialog dialog = new InformationDialog(hostActivity);
                dialog.showMessage("Data Tidak Valid!", new InformationDialog.Callback() {
                    @Override
                    public void onClose() {
                        scannerView.resumeCameraPreview(DeliveryScannerFragment.this);
                    }
                });
                dialog.show();
            }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        hostActivity = getActivity();
        View view = inflater.inflate(R.layout.gp_fragment_delivery_scanner, container, false);
        TextView floatText = view.findViewById(R.id.scanner_camera_float);
        floatText.setText(floatTextResId);
        // The scanner view is built in code and added to the frame, so onPause and onResume depend
        // on onCreateView having run first.
        scannerView = new ZXingScannerView(getActivity());
        scannerView.setAutoFocus(true);
        FrameLayout frame = view.findViewById(R.id.scanner_camera_frame);
        frame.addView(scannerView);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set again on every resume, before startCamera is called.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }
}
