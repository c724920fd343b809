/*
 * Shows the order-confirmation list for a purchase and handles the edits made on it: toggling
 * loyalty rewards, picking a voucher and taking a selfie. Order state lives in one shared
 * JSONObject, orderData, which must be supplied through setOrderData before the view is created.
 * Loyalty and voucher callbacks from OrderConfirmationAdapter either change that object locally or
 * send it to the server through ApiClient, then rebuild the adapter from it. A selfie is taken by
 * opening the TPKamera activity, decoding the returned file and running ML Kit face detection. The
 * bitmap is then saved to shared Pictures storage and handed to the CreditPinDialog that started
 * the capture.
 */
package app.purchase;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.checkout.OrderConfirmationAdapter;
import app.dialog.ConfirmationAdsDialog;
import app.dialog.InformationDialog;
import app.solrilin.api.ApiClient;
import app.solrilin.api.CartHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.Fungsi.TPKamera;
import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pindialog.CreditPinDialog;
import voucher.VoucherListFragment;

public class PurchaseConfirmationFragment extends Fragment
{
    /**
     * Cached in onCreateView and cast to PurchaseActivity everywhere, so this fragment only works
     * when hosted by that activity.
     */
    private FragmentActivity activity;
    private OrderConfirmationAdapter adapter;
    /**
     * Set only after a successful save; it is the absolute path under Pictures/RETAILAPP, even on
     * Android 10+ where the bytes go through MediaStore.
     */
    String photoPath;
    File photoFile;
    /**
     * Shared, mutable order state; every loyalty or voucher change edits nested objects in place,
     * so the adapter sees them after buildItems.
     */
    private JSONObject orderData;
    /**
     * Last voucher picked in the voucher list; copied into orderData as "data_voucher" each time
     * the confirmation view is built.
     */
    private JSONObject voucher;
    private PhotoSavedListener photoSavedListener;
    private boolean loading = false;
    /**
     * Dialog that asked for the selfie; it receives the bitmap and is reused when the user retries
     * the capture.
     */
    private CreditPinDialog photoCallback;
    /**
     * Last bitmap decoded from the camera result, kept so the "Lanjut" choice can save it even
     * when no face was found.
     */
    private Bitmap photo;

    /**
     * Notified with the saved path, or with the bare timestamp when saving fails, after a selfie
     * is accepted.
     */
    public interface PhotoSavedListener
    {
        void onPhotoSaved(String photoPath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        activity = getActivity();

        if (activity != null) {
            ((PurchaseActivity) activity).hideCartLayout();
        }

        View confirmationView = null;
        // Without order data there is nothing to list, so an error page is shown instead and no
        // adapter is created.
        if (orderData == null) {
            confirmationView = inflater.inflate(R.layout.gp_fragment_error_page, container, false);
            ((TextView) confirmationView.findViewById(R.id.error_title)).setText(R.string.gp_error_title);
            ((ImageView) confirmationView.findViewById(R.id.error_image)).setImageResource(R.drawable.gp_ic_baseline_visibility_off);
        } else {
            confirmationView = createConfirmationView(inflater, container);
        }

        return confirmationView;
    }

    /**
     * Must be called before the fragment's view is created, because onCreateView only reads the
     * field.
     */
    public void setOrderData(JSONObject orderData)
    {
        this.orderData = orderData;
    }

    /**
     * Shows an explanatory prompt first; only the positive button launches the camera, and
     * cancelling leaves all state untouched.
     */
    public void showCameraCaptureDialog(final int reqCode, String title, String msg,final String name) {

        // The request code is also sent as a string extra, so the camera activity receives the
        // same code that comes back in onActivityResult.
        final String codeString = String.valueOf(reqCode);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialogView = getLayoutInflater().inflate(R.layout.reg_info, null);
        builder.setView(dialogView);
        builder.setCancelable(true);
        builder.setTitle(title);

        TextView txtMessage = (TextView) dialogView.findViewById(R.id.textView16);
        txtMessage.setText(msg);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent inNama = new Intent(requireContext(), TPKamera.class);
                inNama.putExtra("sCode", codeString);
                inNama.putExtra("sName", name);
                inNama.putExtra("sFrontBack", "TRUE");
                inNama.putExtra("sCrop", "TRUE");
                // Using the fragment's startActivityForResult routes the result to this fragment's
                // onActivityResult rather than only to the activity.
                startActivityForResult(inNama, reqCode);
            }
        });

        builder.setNegativeButton("BATAL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
// Any request or result code is treated as a selfie. If data is null or holds no usable file, the
// exception is caught and logged and no face detection runs.
Log.d("datamasuk", String.valueOf(data));
        try{
            // The "file" extra is the path the camera activity wrote; the bitmap is kept in photo
            // before detection so both outcome paths can use it.
            Bitmap tpdesath2 = BitmapFactory.decodeFile(data.getStringExtra("file"));
            photo=tpdesath2;
            detectFace(tpdesath2);
        }catch (Exception e){
            Log.d("EROR CUY","TPKAMERA ERR " +e.toString());
        }

    }

    public String saveSelfiePhoto(Bitmap photocode) {
        // Fourteen digits (year, month, day, hour, minute, second); Locale.US keeps them ASCII,
        // and they form the file name after the "TP" prefix.
        String photoCode = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        String photoName = "TP" + photoCode;
        try {
            Log.d("SVB", "SIMPAN SINI");
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, photoName + ".jpg");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");

            // From Android 10 the row is placed through RELATIVE_PATH in scoped storage; older
            // versions get the absolute path in the DATA column instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/RETAILAPP");
            } else {
                values.put(MediaStore.MediaColumns.DATA, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/RETAILAPP/" + photoName + ".jpg");
            }

            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/RETAILAPP/" + photoName + ".jpg");

            // Assigned before any bytes are written, so photoFile points at the intended file even
            // when the write below fails.
            photoFile = file;

            adapter.notifyDataSetChanged();

            Matrix matrix = new Matrix();

            // An identity Matrix with the full width and height gives a same-size copy, so nothing
            // is scaled or rotated here.
            Bitmap scaledBitmap = Bitmap.createBitmap(photocode, 0, 0,
                    photocode.getWidth(),
                    photocode.getHeight(),
                    matrix, true);

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG setting; the whole image is kept in memory as a byte
            // array before it is written.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);


            byte[] byteArray = bytes.toByteArray();
            // Before Android 10, FileOutputStream does not create the RETAILAPP folder. If the folder is absent it
            // throws, and the method falls through to return the bare timestamp instead of a path.
            OutputStream fos = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    ? requireContext().getContentResolver().openOutputStream(requireContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values))
                    : new FileOutputStream(file);
            fos.write(byteArray);
            fos.flush();
            fos.close();
            // Reached only after the stream is closed; the adapter gets the same path that is
            // returned to the caller.
            photoPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/RETAILAPP/" + photoName + ".jpg";
            adapter.setFilePath(photoPath);
            return photoPath;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("CAMERAX","Exception Error : "+e);
        }

        return photoCode;
    }


    /**
     * Runs on every view creation, including when the fragment comes back from the voucher list,
     * so the adapter is always rebuilt from the current orderData.
     */
    private View createConfirmationView(LayoutInflater inflater, ViewGroup container) {
        RecyclerView confirmationList = (RecyclerView) inflater.inflate(R.layout.gp_fragment_confirmation, container, false);

        try {
            // putOpt skips a null value, so before any voucher is chosen no "data_voucher" key is
            // added.
            orderData.putOpt("data_voucher", voucher);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        adapter = new OrderConfirmationAdapter(activity, PurchaseConfirmationFragment.this, orderData, new OrderConfirmationAdapter.OrderListener() {
            @Override
            public void onOrderEdit(JSONObject loyalty) {
                // A tap on a reward that is already checked clears it locally; a tap on an
                // unchecked one asks the server how much can be used.
                if(loyalty.optBoolean("is_checked")){
                    uncheckLoyalty("loyalty", loyalty);

                }else{
                    fetchLoyaltyValue(loyalty);
                }
            }

            @Override
            public void onVoucherClick() {
                loadVoucherList();
            }

            @Override
            public void onLoyaltyClick(JSONObject loyalty) {
                // Same toggle as onOrderEdit, but for the wholesaler loyalty list, which is
                // matched on string ids instead of int ids.
                if(loyalty.optBoolean("is_checked")){
                    uncheckLoyalty("ws_loyalty", loyalty);

                }else{
                    fetchWsLoyalty(loyalty);
                }
            }
        });

        confirmationList.setLayoutManager(new LinearLayoutManager(activity));
        confirmationList.setAdapter(adapter);
        ((PurchaseActivity) activity).hideCartLayout();

        showAdvertisement();

        return confirmationList;
    }

    /**
     * Resets the first matching entry only (the loop breaks), then rebuilds the adapter; an
     * unknown type just rebuilds without changing anything.
     */
    private void uncheckLoyalty(String type, JSONObject loyalty)
    {
        try {
            if (type.equals("loyalty")) {
                // Normal loyalty entries sit in loyalty.master and are matched by the integer
                // id_loyalty.
                for (int i = 0; i < orderData.optJSONObject("loyalty").optJSONArray("master").length(); i++) {
                    JSONObject loyaltyList = orderData.optJSONObject("loyalty").optJSONArray("master").optJSONObject(i);

                    if (loyaltyList.optInt("id_loyalty") == loyalty.optInt("id_loyalty")) {
                        loyaltyList.putOpt("is_checked", false);
                        loyaltyList.putOpt("is_first", false);
                        loyaltyList.putOpt("used", 0);
                        break;
                    }
                }
            } else if (type.equals("ws_loyalty")) {
                // Wholesaler entries sit in the top-level loyalty_ws array and are matched by the
                // id_ws_loyalty string.
                for (int i = 0; i < orderData.optJSONArray("loyalty_ws").length(); i++) {
                    JSONObject loyaltyWsList = orderData.optJSONArray("loyalty_ws").optJSONObject(i);

                    if (loyaltyWsList.optString("id_ws_loyalty").equals(loyalty.optString("id_ws_loyalty"))) {
                        loyaltyWsList.putOpt("is_checked", false);
                        loyaltyWsList.putOpt("used", 0);
                        break;
                    }
                }
            }

            adapter.buildItems(orderData);
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point used by the PIN dialog; storing the dialog first means the result and any retry
     * know where to send the photo.
     */
    public void startSelfieCapture(CreditPinDialog creditPinDialog)
    {
        photoCallback = creditPinDialog;
        showCameraCaptureDialog(1014,"Foto Selfie","Pastikan pengambilan foto selfie pada cahaya yang cukup dan hasil gambar jelas","selfie");
    }


    /**
     * Called from the voucher list while this fragment is off screen, so it only edits state; the
     * list is redrawn when the view is created again on return.
     */
    private void applyVoucher(JSONObject data)
    {
        try {
            voucher = data;

            orderData.putOpt("voucher", voucher);

            // A non-inner voucher clears every loyalty entry. For an inner one, an entry with id
            // 5500 stays as it was, while 4999 or 6000 gets is_checked false and used 0.
            for (int i = 0; i < orderData.optJSONObject("loyalty").optJSONArray("master").length(); i++) {
                JSONObject loyalty = orderData.optJSONObject("loyalty").optJSONArray("master").optJSONObject(i);

                // an "inner" voucher keeps loyalties with ids from 5000 up to 5999 selected
                if (data.optJSONObject("data").optString("type_voucher").equals("inner")) {
                    if (5000 <= loyalty.optInt("id_loyalty") && loyalty.optInt("id_loyalty") < 6000) {
                        continue;
                    }
                }

                loyalty.putOpt("is_checked", false);
                loyalty.putOpt("is_first", false);
                loyalty.putOpt("used", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the vouchers for this retailer and wholesaler, then opens VoucherListFragment in the
     * main frame with a back stack entry, so back returns here.
     */
    public void loadVoucherList()
    {
        ((PurchaseActivity) activity).showLoadingFragment();

        HashMap<String, String> response = new HashMap<>();
        response.put("retail_id", ((PurchaseActivity) activity).getMember().getId());
        response.put("wholesaler_id", ((PurchaseActivity) activity).getMember().getWholesalerId());

        ApiClient.send(activity, "/show/voucher", response, new ApiClient.ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                ((PurchaseActivity) activity).showLoadingFragment();

                // The response is acted on only when its "view" field equals ApiClient.view; any
                // other value is ignored.
                if (ApiClient.view.equals(response.optString("view"))) {
                    try {
                        // The full server response is kept under voucher_list; the list fragment
                        // gets a reshaped payload built below.
                        orderData.putOpt("voucher_list", response);

                        JSONObject data = new JSONObject();
                        data.putOpt("vouchers", response.optJSONArray("result"));
                        data.putOpt("additional", response.optJSONObject("additional_result"));
                        // Nests the order's own "additional" object inside the server's
                        // additional_result, so the voucher screen sees both under one key.
                        data.optJSONObject("additional").putOpt("additional_confirmation", orderData.optJSONObject("additional"));
                        data.putOpt("products", orderData.optJSONArray("products"));

                        VoucherListFragment voucherPurchase = new VoucherListFragment();
                        voucherPurchase.setVoucherData(data, new VoucherListFragment.VoucherSelectListener() {
                            @Override
                            public void onVoucherSelected(JSONObject data)
                            {
                                applyVoucher(data);
                            }
                        });

                        activity.getSupportFragmentManager().beginTransaction()
                                 .replace(R.id.purchase_main_frame, voucherPurchase, "voucher")
                                 .addToBackStack(null)
                                 .commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(JSONObject response)
            {
                ((PurchaseActivity) activity).showLoadingFragment();

                // An error dialog is shown only for the expected view or "/unknown"; other errors
                // just end the loading state with no message.
                if (ApiClient.view.equals(response.optString("view")) || response.optString("view").equals("/unknown")) {
                    InformationDialog dialog = new InformationDialog(activity);
                    dialog.showMessage(response.optString("message"), new InformationDialog.Callback() {
                        @Override
                        public void onClose() {

                        }
                    });

                    dialog.show();
                }
            }
        });
    }

    /**
     * Sends the chosen reward as a one-item array, plus voucher, member, delivery and cart
     * products, so the server can work out how much of it applies.
     */
    private void fetchLoyaltyValue(JSONObject loyaltyData)
    {
        ((PurchaseActivity) activity).setLoading(true);

        HashMap<String, String> response = new HashMap<>();
        JSONArray data = new JSONArray();
        data.put(loyaltyData);
        response.put("loyalty_data", data.toString());
        try {
            JSONObject additional_data = new JSONObject();
            // putOpt drops null values, so a missing voucher, member or delivery is left out of
            // "additional" rather than sent as null.
            additional_data.putOpt("voucher", orderData.optJSONObject("voucher"));
            additional_data.putOpt("member", orderData.optJSONObject("member"));
            additional_data.putOpt("delivery", orderData.optJSONObject("delivery"));
            response.put("additional", additional_data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        response.put("retail_id", ((PurchaseActivity) activity).getMember().getId());
        response.put("wholesaler_id", ((PurchaseActivity) activity).getMember().getWholesalerId());
        // Products are converted by CartHelper into the cart payload shape before being sent as a
        // JSON string.
        response.put("products", CartHelper.toCartPayload(orderData.optJSONArray("products")).toString());
        Log.d("Bodyyyyyy", response.toString());
        ApiClient.send(activity, "/get/loyalty_value", response, new ApiClient.ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                ((PurchaseActivity) activity).setLoading(false);

                try {
                    // Only the first result element is read. The master entry with the same
                    // id_loyalty gets is_checked true plus the server's is_first and used values.
                    for (int i = 0; i < orderData.optJSONObject("loyalty").optJSONArray("master").length(); i++) {
                        Log.d("Resulttttt", response.optJSONArray("result").toString());

                        JSONObject loyalty = orderData.optJSONObject("loyalty").optJSONArray("master").optJSONObject(i);

                        if (loyalty.optInt("id_loyalty") == response.optJSONArray("result").optJSONObject(0).optInt("id_loyalty")) {

                            loyalty.putOpt("is_checked", true);
                            loyalty.putOpt("is_first", response.optJSONArray("result").optJSONObject(0).optBoolean("is_first"));
                            // optLong gives 0 when "used" is missing, so a reply without that
                            // field still marks the entry checked but with nothing used.
                            loyalty.putOpt("used", response.optJSONArray("result").optJSONObject(0).optLong("used"));

                            break;
                        }
                    }

                    adapter.buildItems(orderData);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(JSONObject response)
            {
                ((PurchaseActivity) activity).setLoading(false);

                // Same error filter as loadVoucherList: a message is shown only for the expected
                // view or "/unknown".
                if (ApiClient.view.equals(response.optString("view")) || response.optString("view").equals("/unknown")) {
                    InformationDialog dialog = new InformationDialog(activity);
                    dialog.showMessage(response.optString("message"), new InformationDialog.Callback() {
                        @Override
                        public void onClose() {

                        }
                    });

                    dialog.show();
                }
            }
        });
    }

    /**
     * Wholesaler version of fetchLoyaltyValue; it sends no "additional" block and stores only
     * is_checked and used.
     */
    private void fetchWsLoyalty(JSONObject loyaltyData)
    {
        ((PurchaseActivity) activity).setLoading(true);

        HashMap<String, String> response = new HashMap<>();
        JSONArray data = new JSONArray();
        data.put(loyaltyData);
        response.put("loyalty_ws_data", data.toString());
        response.put("retail_id", ((PurchaseActivity) activity).getMember().getId());
        response.put("wholesaler_id", ((PurchaseActivity) activity).getMember().getWholesalerId());
        response.put("products", CartHelper.toCartPayload(orderData.optJSONArray("products")).toString());
        Log.d("Bodyyyyyy", response.toString());
        ApiClient.send(activity, "/get/loyalty_ws_value", response, new ApiClient.ResponseListener() {
            @Override
            public void onSuccess(JSONObject response)
            {
                ((PurchaseActivity) activity).setLoading(false);

                try {
                    for (int i = 0; i < orderData.optJSONArray("loyalty_ws").length(); i++) {
                        Log.d("Resulttttt", response.optJSONArray("result").toString());
                        JSONObject loyalty = orderData.optJSONArray("loyalty_ws").optJSONObject(i);

                        // Matching is on the string id_ws_loyalty against the first result
                        // element, and the loop stops at the first match.
                        if (loyalty.optString("id_ws_loyalty").equals(response.optJSONArray("result").optJSONObject(0).optString("id_ws_loyalty"))) {
                            loyalty.putOpt("is_checked", true);
                            loyalty.putOpt("used", response.optJSONArray("result").optJSONObject(0).optLong("used"));
                            break;
                        }
                    }

                    adapter.buildItems(orderData);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(JSONObject response)
            {
                ((PurchaseActivity) activity).setLoading(false);

                if (ApiClient.view.equals(response.optString("view")) || response.optString("view").equals("/unknown")) {
                    InformationDialog dialog = new InformationDialog(activity);
                    dialog.showMessage(response.optString("message"), new InformationDialog.Callback() {
                        @Override
                        public void onClose() {

                        }
                    });

                    dialog.show();
                }
            }
        });
    }

    /**
     * Shows the confirmation advertisement at most once per order data, because the flag is
     * cleared before the dialog opens.
     */
    private void showAdvertisement()
    {
        try {
            if (orderData.optJSONObject("advertisement").optBoolean("is_show")) {
                // Clearing is_show first stops the ad from appearing again when the view is
                // rebuilt, for example after returning from the voucher list.
                orderData.optJSONObject("advertisement").putOpt("is_show", false);

                ConfirmationAdsDialog dialog = new ConfirmationAdsDialog(activity);
                dialog.setData(activity, orderData.optJSONObject("advertisement"));
                dialog.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Detection runs asynchronously; the outcome is handled in onFaceDetected or
     * onFaceDetectFailed on the task's callbacks.
     */
    private void detectFace(Bitmap bitmap) {
        // A rotation of 0 is passed, so the bitmap is analysed exactly as decoded.
        com.google.mlkit.vision.common.InputImage image = com.google.mlkit.vision.common.InputImage.fromBitmap(bitmap, 0);

        // run face detection on the captured selfie
        com.google.mlkit.vision.face.FaceDetector detector = com.google.mlkit.vision.face.FaceDetection.getClient(new com.google.mlkit.vision.face.FaceDetectorOptions.Builder().setPerformanceMode(1).setLandmarkMode(1).setClassificationMode(1).build());
        // The complete listener closes the detector after either outcome, so each capture creates
        // and releases its own detector.
        detector.process(image)
                .addOnSuccessListener(faces -> onFaceDetected(bitmap, faces))
                .addOnFailureListener(this::onFaceDetectFailed)
                .addOnCompleteListener(task -> detector.close());

    }

    /**
     * Any detected face counts; the number and position of faces are not checked.
     */
    private void onFaceDetected(Bitmap bitmap, List faces) {
        // On success the photo is saved, passed to both listeners and the adapter is told a face
        // was found. Otherwise the adapter is told no face was found and the user is asked what to
        // do.
        if (!faces.isEmpty()) {
            String photoPath = saveSelfiePhoto(bitmap);
            if (photoSavedListener != null) photoSavedListener.onPhotoSaved(photoPath);
            if (photoCallback != null) photoCallback.setPhoto(bitmap);
            adapter.setFaceStatus(true);
        } else {
            adapter.setFaceStatus(false);
            showFaceNotDetectedDialog();
        }
    }

    private void onFaceDetectFailed(Exception e) {
        e.printStackTrace();
        showFaceNotDetectedDialog();
    }

    /**
     * Used both when no face is found and when detection itself fails, so the user can retry or
     * keep the photo anyway.
     */
    private void showFaceNotDetectedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle("Wajah Anda Tidak Terdeteksi\n");
        builder.setMessage("Pastikan wajah Anda terlihat dengan jelas. Apakah Anda ingin melanjutkan proses ini?");

        // Restarts the whole flow, prompt included, with the same PIN dialog as the photo
        // receiver.
        builder.setPositiveButton("Ulangi", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startSelfieCapture(photoCallback);
            }
        });

        // Saves and delivers the last decoded bitmap, as on success, but does not call
        // setFaceStatus, so the adapter keeps the false status set earlier.
        builder.setNegativeButton("Lanjut", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String photoPath = saveSelfiePhoto(photo);
                if (photoSavedListener != null) photoSavedListener.onPhotoSaved(photoPath);
                if (photoCallback != null) photoCallback.setPhoto(photo);
            }
        });

        builder.show();
    }
}
