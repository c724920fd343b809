/*
 * Shows a credit purchase confirmation list and runs the selfie capture it needs. setData must run
 * before the view is created; without confirmation data an error page is shown instead. Capture
 * goes through retakePhoto, which shows an info dialog whose OK button launches the TPKamera
 * screen with request code 1014, and onActivityResult then decodes the returned file and runs face
 * detection on it. When at least one face is found, the photo is saved to the shared Pictures
 * folder and handed to the photo listener, the PIN dialog and the adapter. Otherwise a dialog asks
 * for a retake, which restarts the same flow.
 */
package app.purchase;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.checkout.CreditConfirmAdapter;
import pindialog.CreditPinDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.Fungsi.TPKamera;
import lpi.myboss.R;

import org.json.JSONObject;


public class SelfieCaptureFragment extends Fragment {

    private FragmentActivity activity;
    private PurchaseConfirmationFragment.PhotoSavedListener photoListener;
    private JSONObject confirmData;
    private CreditConfirmAdapter adapter;
    private android.graphics.Bitmap photo;
    /**
     * The PIN dialog passed to retakePhoto. It receives the detected photo and is reused when a
     * retake is requested from the no-face dialog.
     */
    private CreditPinDialog faceCallback;
    /**
     * The last path returned by a successful savePhoto, which is also passed to the adapter.
     */
    String photoPath;
    File photoFile;

    private boolean ready = false;
    private JSONObject userData;
    private JSONObject storeData;
    private String label;
    private JSONObject cartData;
    private JSONObject paymentData;
    private JSONObject shippingData;
    private String couponCode;
    private Boolean enabled;
    private String source;
    private String note;
    private String token;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();

        if (activity != null) {
            ((PurchaseActivity) activity).hideCartLayout();
        }

        return confirmData == null ? buildErrorView(inflater, container) : buildConfirmView(inflater, container);
    }

    private View buildErrorView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.gp_fragment_error_page, container, false);
        ((TextView) view.findViewById(R.id.error_title)).setText(R.string.gp_error_title);
        ((ImageView) view.findViewById(R.id.error_image)).setImageResource(R.drawable.gp_ic_baseline_visibility_off);

        return view;
    }

    private View buildConfirmView(LayoutInflater inflater, ViewGroup container) {
        // The confirmation layout's root is the RecyclerView itself, so the inflated view is cast
        // and returned directly. The adapter built next receives this fragment, each value from
        // setData and the "data_voucher" object of the confirmation data; its order listener
        // overrides nothing.
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.gp_fragment_confirmation, container, false);

        // Set up recycler view adapter
        adapter = new CreditConfirmAdapter(activity, this, confirmData, userData, storeData, label, cartData, paymentData, shippingData, confirmData.optJSONObject("data_voucher"), couponCode, enabled, source, note, token, new CreditConfirmAdapter.OrderListener() {
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        ((PurchaseActivity) activity).hideCartLayout();

        return recyclerView;
    }

    private void detectFaces(android.graphics.Bitmap image) {
        // Rotation 0 is passed, so the bitmap is analysed as decoded, without turning it.
        com.google.mlkit.vision.common.InputImage inputImage = com.google.mlkit.vision.common.InputImage.fromBitmap(image, 0);

        com.google.mlkit.vision.face.FaceDetector detector = com.google.mlkit.vision.face.FaceDetection.getClient(new com.google.mlkit.vision.face.FaceDetectorOptions.Builder().setPerformanceMode(1).setLandmarkMode(1).setClassificationMode(1).build());
        // Detection runs asynchronously. The success and failure listeners finish the flow, and
        // the complete listener closes the detector after either one.
        detector.process(inputImage)
                .addOnSuccessListener(faces -> onFacesDetected(image, faces))
                .addOnFailureListener(e -> onDetectionFailed(e))
                .addOnCompleteListener(task -> detector.close());
    }

    private void onFacesDetected(android.graphics.Bitmap image, List faces) {
        // Any count of one or more faces is accepted.
        if (!faces.isEmpty()) {
            // Save photo and update flag
            String valueResult = savePhoto(image);
            if (photoListener != null) {
                photoListener.onPhotoSaved(valueResult);
            }
            // faceCallback is set only by retakePhoto, so it is null when the camera was opened
            // through showCameraInfoDialog directly.
            if (faceCallback != null) faceCallback.setPhoto(image);
            // savePhoto above has already given the adapter the photo path, so the path is in
            // place before the face flag turns true.
            adapter.setFaceDetected(true);

        } else {
            // Show retake dialog
            adapter.setFaceDetected(false);
            showNoFaceDialog();
        }
    }

    /**
     * A detection error is treated like a photo with no face, and the user is asked to retake it.
     */
    private void onDetectionFailed(Exception e) {
        e.printStackTrace();
        showNoFaceDialog();
    }

    private void showNoFaceDialog() {

        // requireContext throws if the fragment is no longer attached when detection finishes.
        AlertDialog.Builder dialog = new AlertDialog.Builder(requireContext());
        dialog.setTitle("Wajah Anda Tidak Terdeteksi\n");
        dialog.setMessage("Pastikan wajah Anda terlihat dengan jelas. Mohon ulangi pengambilan foto.");
        dialog.setNegativeButton("Ulangi", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

                // Retaking reuses the stored PIN dialog, so the photo found on the next attempt
                // reaches the same callback.
                retakePhoto(faceCallback);
            }
        });
        dialog.show();
    }


    public void showCameraInfoDialog(final int CODE, String title, String message, final String name) {

        // CODE serves both as the activity request code and, as a string, as the "sCode" extra
        // read by the camera screen.
        final String sCODE = String.valueOf(CODE);

        AlertDialog.Builder popDialog = new AlertDialog.Builder(getContext());
        View view = getLayoutInflater().inflate(R.layout.reg_info, null);

        popDialog.setView(view);

        popDialog.setCancelable(true);
        popDialog.setTitle(title);

        TextView txtInfo = (TextView) view.findViewById(R.id.textView16);
        txtInfo.setText(message);

        popDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Open Camera

                Intent CameraA = new Intent(requireContext(), TPKamera.class);
                CameraA.putExtra("sCode", sCODE);
                CameraA.putExtra("sName", name);
                CameraA.putExtra("sFrontBack", "TRUE");
                CameraA.putExtra("sCrop", "TRUE");

                // The result comes back through this fragment's onActivityResult.
                startActivityForResult(CameraA, CODE);
            }
        });

        popDialog.setNegativeButton("BATAL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        popDialog.show();


    }

    public void retakePhoto(CreditPinDialog callback) {
        faceCallback = callback;
        // Request code 1014 and the name "selfie" identify this capture to the camera screen.
        showCameraInfoDialog(1014, "Foto Selfie", "Pastikan pengambilan foto selfie pada cahaya yang cukup dan hasil gambar jelas", "selfie");
    }


    public String savePhoto(android.graphics.Bitmap image) {
        // The name is "TP" followed by a 14-digit yyyyMMddHHmmss timestamp formatted in the US
        // locale.
        String date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        String filename = "TP"+date;
        try {
            Log.d("SVB", "SIMPAN SINI");

            ContentValues cv = new ContentValues();
            cv.put(MediaStore.Images.Media.DISPLAY_NAME, filename + ".jpg");
            cv.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // From API 29 the folder goes in RELATIVE_PATH and MediaStore places the file; older
            // versions store the full path in the DATA column.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                cv.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                cv.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/TOKOPINTAR");
            } else {
                cv.put(MediaStore.Images.Media.DATA, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/TOKOPINTAR/" + filename + ".jpg");
            }

            // Below API 29 the file is written straight to this path after the folder is created;
            // from API 29 it is written through MediaStore. On failure the timestamp is returned.
            photoFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/TOKOPINTAR/" + filename + ".jpg");

            // Refresh the list
            adapter.notifyDataSetChanged();

            android.graphics.Matrix matrix = new android.graphics.Matrix();

            // An identity matrix keeps the copy at the source width and height. It is compressed
            // as a quality-100 JPEG into memory before any output stream is opened.
            android.graphics.Bitmap scaledBitmap = android.graphics.Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            scaledBitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] imageInByte = stream.toByteArray();

            android.content.ContentResolver resolver = requireContext().getContentResolver();
            // Below API 29 the folder must exist before FileOutputStream can create the file.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) photoFile.getParentFile().mkdirs();
            // try-with-resources closes the stream even if the write fails; the exception then
            // reaches the outer catch.
            try (java.io.OutputStream fos = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? resolver.openOutputStream(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv)) : new FileOutputStream(photoFile)) {
                fos.write(imageInByte);
                fos.flush();
            }
            // Below API 29 the MediaStore row is inserted only after the bytes are on disk, which
            // registers the finished file.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);

            // Both branches return the same absolute Pictures path built from the file name.
            photoPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/TOKOPINTAR/" + filename + ".jpg";
            adapter.setPhotoPath(photoPath);

            return photoPath;

        } catch (Exception e) {

            e.printStackTrace();
            Log.d("CAMERAX", "Exception Error : " + e);
            return date;
        }
    }


    /**
     * Must be called before the view is created. onCreateView picks the error page while
     * confirmData is still null, and buildConfirmView forwards the rest to the adapter.
     */
    public void setData(JSONObject confirmData, JSONObject userData, JSONObject storeData, String label, JSONObject cartData, JSONObject paymentData, JSONObject shippingData, String couponCode, Boolean enabled, String source, String note, String token) {

        this.confirmData = confirmData;
        this.userData = userData;
        this.storeData = storeData;
        this.label = label;
        this.cartData = cartData;
        this.paymentData = paymentData;
        this.shippingData = shippingData;
        this.couponCode = couponCode;
        this.enabled = enabled;
        this.source = source;
        this.note = note;
        this.token = token;


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("datamasuk", String.valueOf(data));
        try {
            // Every result reaching this fragment is handled the same way, by reading the image
            // path from the "file" extra. A null data intent throws here and is only logged by the
            // catch below.
            String sImageLocation = data.getStringExtra("file");

            // Get Image file
            photo = android.graphics.BitmapFactory.decodeFile(sImageLocation);
            // A path that cannot be decoded gives a null bitmap, which goes to the retake dialog
            // instead of detection.
            if (photo == null) {
                showNoFaceDialog();
                return;
            }

            // Face detection continues asynchronously after this method returns.
            detectFaces(photo);


        } catch (Exception e) {
            Log.d("EROR CUY", "TPKAMERA ERR " + e.toString());
        }
    }



}
