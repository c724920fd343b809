/*
 * Lets a merchant capture up to six photos, under the ids KTP, NPWP, SELFIE_KTP, TOKO, TTD and
 * PROFILE, upload each one, and see the server's stored copies as round thumbnails. A thumbnail
 * tap opens a dialog. launchCamera then has the camera app write IMG_<id>.png into a fixed
 * external folder. onActivityResult recompresses that file in place, crops it under the request
 * code plus 100, then shows it and starts the slot's upload task. Each upload ends by calling
 * fetchPhotoList, which asks the server for stored image paths and starts one loader per path to
 * redraw the views.
 */
package lpi.myboss.Setting;

import lpi.myboss.R;
import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;

import jd.DataSyncHelper;
import jd.DatabaseHelper;
import app.network.HttpFormRequest;
import app.util2.MerchantHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inner AsyncTask classes read and write this activity's fields directly, so each path field
 * must be set on the main thread before the task that reads it is executed.
 */
public class MerchantFotoUpload extends AppCompatActivity {
    /**
     * Each File is built from the matching *FilePath field inside an upload task, just before the
     * file is attached, and stays null until that slot has been uploaded from this screen.
     */
    File ktpFile,npwpFile,selfieFile,tokoFile,ttdFile,profileFile;
    AlertDialog.Builder builder;
    LayoutInflater inflater;
    ImageView profileView, ktpView,npwpView,selfieView,tokoView,ttdView;
    /**
     * Holds a placeholder text until onCreate replaces it with the "idm" merchant value, a dash
     * and a random UUID; that value is passed to every HttpFormRequest made while this activity
     * instance lives.
     */
    String requestId = "null";
    MerchantHelper prefs;
    private DataSyncHelper syncer;
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    private Button btn_submit_mutasi;
    String logTag = "FILE_UPLOAD";
    String customerNo,pin,token;
    /**
     * Camera request codes 1 to 6; the crop step for each slot reuses its code plus 100 (101 to
     * 106), so onActivityResult can tell a camera return from a crop return without extra state.
     * Changing one value moves its crop code with it, so all twelve codes must stay distinct.
     */
    int requestCodeSelfie = 3, requestCodeToko= 4, requestCodeKtp = 1,requestCodeNpwp=2,requestCodeTtd=5,requestCodeProfile=6;
    /**
     * Each *FilePath is set only after a crop returns, and it is what the upload tasks attach;
     * null means the slot is left out. message holds the toast text chosen in an upload task's
     * onPostExecute.
     */
    String ktpFilePath,npwpFilePath,selfieFilePath,tokoFilePath,profileFilePath,ttdFilePath,message;
    String ktpResult, selfieResult, tokoResult,npwpResult,ttdResult,profileResult;
    /**
     * Captured paths are rebuilt from the slot id on every result, and compressed paths hold what
     * compressAndSave returned for that capture.
     */
    String ktpCapturedPath, selfieCapturedPath, tokoCapturedPath,npwpCapturedPath,ttdCapturedPath,profileCapturedPath;
    String ktpCompressedPath, selfieCompressedPath, tokoCompressedPath,npwpCompressedPath,ttdCompressedPath,profileCompressedPath;
    /**
     * A single loading dialog is shared by showLoading and dismissLoading; each showLoading call
     * replaces the reference, and dismissLoading closes whichever dialog it currently holds.
     */
    Dialog nDialog;
    /**
     * Created on the first fetchPhotoList call and reused by later refreshes; onDestroy stops its
     * dispatchers.
     */
    RequestQueue queue;

    View infoView;
    /**
     * Source image of the most recent crop request, overwritten by each of the three crop methods.
     */
    Uri cropUri;
    /**
     * Slot ids: each becomes part of the file name IMG_<id>.png used for capture, compression and
     * crop output, so two slots sharing an id would overwrite each other's file.
     */
    String selfie = "SELFIE_KTP";
    String ktp = "KTP";
    String toko = "TOKO";
    String npwp = "NPWP";
    String ttd = "TTD";
    String profile = "PROFILE";
    Uri ktpUri,npwpUri,tokoUri,ttdUri,profileUri,selfieUri;

    /**
     * Reports whether the given runtime permission is currently granted to the context; it works
     * for any permission string, not only the camera.
     */
    public static boolean hasCameraPermission(String permission, Context context) {
        if(ContextCompat.checkSelfPermission(context, permission)== PackageManager.PERMISSION_GRANTED){
            return true;
        }
        return false;
    }
    /**
     * Only the first permission in the array decides whether the rationale toast shows. The
     * request is made in either case, and its outcome arrives through the activity's permission
     * callback under requestCode, not through this method.
     */
    public static void requestCameraPermission(AppCompatActivity activity, String[] permission, int requestCode) {
        if( ActivityCompat.shouldShowRequestPermissionRationale( activity, permission[0])){
            Toast.makeText(activity,
                    "Application need permission", Toast.LENGTH_SHORT).show();
        }
        ActivityCompat.requestPermissions( activity, permission, requestCode);
    }
    /**
     * Decodes an image file in two passes, a bounds-only pass and then a sampled decode, and
     * returns a bitmap in RGB_565, which uses two bytes per pixel instead of four.
     */
    public static Bitmap decodeSampledBitmap(String pathName, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This bounds-only pass returns no pixels and only fills outWidth and outHeight. For a
        // file that cannot be decoded both are -1, so the sample size stays 1 and the final decode
        // returns null.
        BitmapFactory.decodeFile(pathName, options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        int inSampleSize = 1;

        // The sample size is taken first from the height alone, rounded to the nearest whole
        // ratio.
        if (imageHeight > reqHeight) {
            inSampleSize = Math.round((float)imageHeight / (float)reqHeight);
        }
        int expectedWidth = imageWidth / inSampleSize;

        // If the width would still be too large after height sampling, the size is recomputed from
        // the width alone. Example with a 4000 wide by 3000 high file and 1000 by 1000 limits: the
        // height gives round(3.0)=3, 4000/3=1333 is still over 1000, so the width gives
        // round(4.0)=4. BitmapFactory rounds a non-power-of-two sample size down, so a value of 3
        // would decode as 2.
        if (expectedWidth > reqWidth) {
            inSampleSize = Math.round((float)imageWidth / (float)reqWidth);
        }

        options.inSampleSize = inSampleSize;

        // The second pass must clear the flag, or decodeFile would again return only bounds.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }

    /**
     * Produces a copy clipped to the ellipse inscribed in the bitmap's bounds, which is a circle
     * only when width equals height, with transparent corners. The input bitmap is recycled, so
     * callers must not draw or reuse it afterwards.
     */
    private Bitmap toCircleBitmap( Bitmap bitmap ) {
        // ARGB_8888 provides the alpha channel that makes the corners transparent; an RGB_565
        // output would have no transparency.
        Bitmap output = Bitmap.createBitmap( bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888 );
        Canvas canvas = new Canvas(output);

        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect( 0, 0, bitmap.getWidth(), bitmap.getHeight() );
        final RectF rectF = new RectF( rect );

        paint.setAntiAlias(true);
        // Clears the new canvas to fully transparent before the mask is drawn.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The oval is only a mask: its red colour never appears in the result, because only its
        // coverage decides where the photo is kept.
        canvas.drawOval(rectF, paint);

        // SRC_IN keeps source pixels only where the destination already has alpha. Drawing the
        // photo after the oval therefore clips it to the oval; drawing them in the opposite order
        // would leave the plain oval.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // The source is released here, so the caller's reference becomes unusable once this method
        // returns.
        bitmap.recycle();

        return output;
    }

    /**
     * Posts the merchant identifiers as a JSON body. On an OK status it walks the returned message
     * array and starts one loader per non-null image path, so each thumbnail is redrawn from the
     * server copy. An ERR status shows the server's error array through MerchantHelper, and any
     * other status or an unparsable body just closes the loading dialog. It is called from
     * onCreate and after every upload finishes.
     */
    private void fetchPhotoList() {
        showLoading();
        // The queue is built once from the application context and reused for later refreshes.
        if (queue == null) {
            queue = Volley.newRequestQueue(getApplicationContext());
        }
        Map<String,String> params = new HashMap<String,String>();
        // All body values except guid are read from stored merchant data by key; guid comes from
        // MerchantHelper.getUniqueId with a dash argument.
        params.put("custNo", MerchantHelper.getMerchantData(MerchantFotoUpload.this,"idm"));
        params.put("custNoHp", MerchantHelper.getMerchantData(MerchantFotoUpload.this,"nh"));
        params.put("custImei", MerchantHelper.getMerchantData(MerchantFotoUpload.this,"imei"));
        params.put("guid", MerchantHelper.getUniqueId(MerchantFotoUpload.this,"-"));
        params.put("custPin", MerchantHelper.getMerchantData(MerchantFotoUpload.this,"pn"));
        JSONObject parameter = new JSONObject(params);
        // The endpoint is baseUrlAws plus a fixed path, passed through replaceBaseUrl before use,
        // like every other URL in this screen.
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, MerchantHelper.replaceBaseUrl(MerchantFotoUpload.this, MerchantHelper.baseUrlAws + "/api/v1/victory/dokumen/customer"),
                parameter,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            String status = jsonObject.getString("status");
                            if (status.equals("OK")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("message");
                                // An empty list means nothing is stored yet, so the views keep
                                // their current images and only the dialog is closed.
                                if (jsonArray.length() == 0) {
                                    dismissLoading();
                                    return;
                                } else {
                                    // Each entry is processed in order. AsyncTask.execute queues
                                    // the loaders on one serial executor, so images from a later
                                    // entry are drawn after those of an earlier one.
                                    for (int i=0; i < jsonArray.length(); i++) {
                                        try {
                                            JSONObject object = jsonArray.getJSONObject(i);
                                            String cust_foto_ktp = object.getString("cust_foto_ktp");
                                            String cust_foto_selfie = object.getString("cust_foto_selfie");
                                            String cust_foto_ttd = object.getString("cust_foto_ttd");
                                            String cust_foto_npwp = object.getString("cust_foto_npwp");
                                            String cust_foto_toko = object.getString("cust_foto_toko");
                                            // The profile path goes through replaceBaseUrl here,
                                            // and again after being prefixed with baseUrlAws when
                                            // its loader starts; the other paths are converted
                                            // only once.
                                            String cust_foto_profile = MerchantHelper.replaceBaseUrl(MerchantFotoUpload.this,object.getString("cust_foto_profile"));
                                            // Android's org.json getString turns a JSON null into
                                            // the text "null", so this comparison is what skips
                                            // slots the server has no image for. A missing key
                                            // throws instead, and the catch below skips the rest
                                            // of that entry.
                                            if(cust_foto_ktp != null && !cust_foto_ktp.equals("null")) {
                                                new KtpLoader().execute(MerchantHelper.replaceBaseUrl(MerchantFotoUpload.this,MerchantHelper.baseUrlAws + cust_foto_ktp));
                                            }
                                            if(cust_foto_selfie != null && !cust_foto_selfie.equals("null")) {
                                                new SelfieLoader().execute(MerchantHelper.replaceBaseUrl(MerchantFotoUpload.this,MerchantHelper.baseUrlAws + cust_foto_selfie));
                                            }
                                            if(cust_foto_ttd != null && !cust_foto_ttd.equals("null")) {
                                                new TtdLoader().execute(MerchantHelper.replaceBaseUrl(MerchantFotoUpload.this,MerchantHelper.baseUrlAws + cust_foto_ttd));
                                            }
                                            if(cust_foto_npwp != null && !cust_foto_npwp.equals("null")) {
                                                new NpwpLoader().execute(MerchantHelper.replaceBaseUrl(MerchantFotoUpload.this,MerchantHelper.baseUrlAws + cust_foto_npwp));
                                            }
                                            if(cust_foto_toko != null && !cust_foto_toko.equals("null")) {
                                                new TokoLoader().execute(MerchantHelper.replaceBaseUrl(MerchantFotoUpload.this,MerchantHelper.baseUrlAws + cust_foto_toko));
                                            }
                                            if(cust_foto_profile != null && !cust_foto_profile.equals("null")) {
                                                new ProfileLoader().execute(MerchantHelper.replaceBaseUrl(MerchantFotoUpload.this,MerchantHelper.baseUrlAws + cust_foto_profile));
                                            }
                                            // The dialog closes as soon as this entry's loaders
                                            // are started, not when the images arrive; the loaders
                                            // download and draw on their own afterwards.
                                            dismissLoading();
                                        }catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } else {
                                // ERR carries an array of messages that MerchantHelper displays;
                                // any other non-OK status closes the dialog without a message.
                                if (status.equals("ERR")) {
                                    dismissLoading();
                                    new MerchantHelper(MerchantFotoUpload.this).showErrorArray(jsonObject.getJSONArray("message"));
                                } else {
                                    dismissLoading();
                                }
                            }
                        }catch (JSONException e) {
                            // A body without status or message, or with values of the wrong types,
                            // ends up here and only closes the dialog.
                            dismissLoading();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.d("error nih ", volleyError.toString());
                        dismissLoading();
                        // Only failures with no HTTP response get special handling; a server reply
                        // with an error status is just logged after the dialog closes. The checks
                        // compare exact classes, so subclasses of these errors are not matched.
                        if (volleyError.networkResponse == null) {
                            if (volleyError.getClass().equals(TimeoutError.class)) {
                                // a timeout shows no message
                            } else if (volleyError.getClass().equals(NoConnectionError.class)) {
                                Toast.makeText(MerchantFotoUpload.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
        ){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> header = new HashMap<String, String>();
                // The stored "tn" merchant value is sent as a header on every refresh request.
                header.put("x-toko-pintar-key", MerchantHelper.getMerchantData(MerchantFotoUpload.this,"tn"));
                return header;
            }
        };
        // Caching is off, so a refresh right after an upload asks the server again instead of
        // reusing an earlier response.
        request.setShouldCache(false);
        queue.add(request);
    }
    /**
     * Turns a URI string into a file-system path by querying the content resolver for it.
     */
    private String getRealPathFromUri(String imageUri) {
        Uri fileUri = Uri.parse(imageUri);
        Cursor cursor = getContentResolver().query(fileUri, null, null, null, null);
        // Without a cursor, the URI's own path is used, which for a plain absolute path string is
        // that same path.
        if (cursor == null) {
            return fileUri.getPath();
        } else {
            // With a cursor, the path is read from the DATA column of the first row.
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            return cursor.getString(index);
        }
    }
    /**
     * Closing is wrapped in a catch-all, so calling this before any dialog exists or after its
     * window is gone does nothing instead of crashing.
     */
    private void dismissLoading() {
        try{
            nDialog.dismiss();
        }catch (Exception e3){}
    }
    /**
     * Checks only whether the device declares FEATURE_CAMERA, which the platform defines as a
     * camera facing away from the screen.
     */
    private boolean hasCamera() {
        Context context = getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        if(packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            return true;
        }
        return false;
    }
    /**
     * Starts the camera app for the slot named by requestCode and asks it to write the full-size
     * picture to IMG_<id>.png in a fixed folder under external storage. The name never changes, so
     * a new capture replaces the previous one and onActivityResult can rebuild the path from the
     * id. On API 23 and later a missing CAMERA permission only triggers the request, so the user
     * taps again after granting it. An unknown code does nothing.
     */
    private void launchCamera(int requestCode) {
        Intent intent;
        File sdcard;
        // Selfie slot: same flow as the other slots, plus extras asking for the front lens.
        if(requestCode == requestCodeSelfie) {
            // Runtime permission checks exist only from Marshmallow on. Older versions grant
            // CAMERA at install, so their branch goes straight to the feature check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean permiss = hasCameraPermission(Manifest.permission.CAMERA, MerchantFotoUpload.this);
                if (!permiss) {
                    requestCameraPermission(MerchantFotoUpload.this, new String[]{
                            Manifest.permission.CAMERA}, 2);
                } else {
                    boolean hasCamera = hasCamera();
                    if (!hasCamera) {
                        Toast.makeText(MerchantFotoUpload.this, "Maaf! Device Anda Tidak Mensupport Kamera", Toast.LENGTH_LONG).show();
                    } else {
                        try {
                            // The name depends only on the slot id, so repeated captures for one
                            // slot always land in the same file.
                            String filename = "IMG_"+ selfie +".png";
                            Log.d("MerchantFT", "createImageFile test");
                            // The folder is created before the intent is sent, because the camera
                            // app is given a file inside it and the result is expected there on
                            // return.
                            sdcard = new File(Environment.getExternalStorageDirectory()+File.separator, "BOSS_PINTAR/BOSS_IMG");
                            if (!sdcard.exists())
                                sdcard.mkdirs();
                            File output = new File(sdcard.getAbsolutePath()+"/"+filename);
                            // Installing an empty VM policy drops StrictMode's default file-URI
                            // exposure check for apps targeting API 24 and later, so passing the
                            // Uri.fromFile value below does not throw FileUriExposedException. The
                            // policy stays for the whole process, which also covers the file Uris
                            // the crop methods send later.
                            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                            StrictMode.setVmPolicy(builder.build());
                            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // With EXTRA_OUTPUT set, the picture is written to this file rather
                            // than returned in the Intent, which is why onActivityResult reads the
                            // file path instead of the data extras.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
                            // These lens extras are hints that individual camera apps may honour
                            // or ignore.
                            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                            intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
                            intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
                            // The selfie request code comes back to onActivityResult, which
                            // compresses the file and starts the free-form crop.
                            startActivityForResult(intent, requestCode);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // Pre-Marshmallow selfie path: same steps without the permission check or the VM
                // policy change.
                boolean hasCamera = hasCamera();
                if (!hasCamera) {
                    Toast.makeText(MerchantFotoUpload.this, "Maaf! Device Anda Tidak Mensupport Kamera", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        String filename = "IMG_"+ selfie +".png";
                        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        sdcard = new File(Environment.getExternalStorageDirectory()+File.separator, "BOSS_PINTAR/BOSS_IMG");
                        if (!sdcard.exists())
                            sdcard.mkdirs();
                        File output = new File(sdcard.getAbsolutePath()+"/"+filename);
                        intent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
                        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                        intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
                        intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
                        startActivityForResult(intent, requestCode);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if(requestCode == requestCodeKtp) {
            // KTP slot: same permission, feature and file steps as the selfie slot but without the
            // front-lens extras; its result is later cropped with startCropAlt.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                boolean permiss = hasCameraPermission( Manifest.permission.CAMERA, MerchantFotoUpload.this);
                if( !permiss ){
                    requestCameraPermission( MerchantFotoUpload.this, new String[]{
                            Manifest.permission.CAMERA}, 2);
                }
                else{
                    boolean hasCamera = hasCamera();
                    if( !hasCamera ){
                        Toast.makeText( MerchantFotoUpload.this, "Maaf! Device Anda Tidak Mensupport Kamera", Toast.LENGTH_LONG).show();
                    }
                    else{
                        try {
                            String filename = "IMG_"+ ktp +".png";
                            Log.d("MerchantFT", "createImageFile test");
                            sdcard = new File(Environment.getExternalStorageDirectory()+File.separator, "BOSS_PINTAR/BOSS_IMG");
                            if (!sdcard.exists())
                                sdcard.mkdirs();
                            File output = new File(sdcard.getAbsolutePath()+"/"+filename);
                            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                            StrictMode.setVmPolicy(builder.build());
                            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
                            startActivityForResult( intent, requestCode);
                        }catch (ActivityNotFoundException e){
                            e.printStackTrace();
                        }
                    }

                }
            }
            else{
                // Below Marshmallow the KTP capture skips the permission check and the VM policy
                // change.
                boolean hasCamera = hasCamera();
                if( !hasCamera ){
                    Toast.makeText( MerchantFotoUpload.this, "Maaf! Device Anda Tidak Mensupport Kamera", Toast.LENGTH_LONG).show();
                }
                else{
                try {
                    String filename = "IMG_"+ ktp +".png";
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    sdcard = new File(Environment.getExternalStorageDirectory()+File.separator, "BOSS_PINTAR/BOSS_IMG");
                    if (!sdcard.exists())
                        sdcard.mkdirs();
                    File output = new File(sdcard.getAbsolutePath()+"/"+filename);
                    intent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
                    startActivityForResult( intent, requestCode);
                }catch (ActivityNotFoundException e){
                    e.printStackTrace();
                }}
            }
        }  else if(requestCode == requestCodeNpwp){
            // NPWP slot: same flow as KTP, writing IMG_NPWP.png under its own request code.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                boolean permiss = hasCameraPermission( Manifest.permission.CAMERA, MerchantFotoUpload.this);
                if( !permiss ){
                    requestCameraPermission( MerchantFotoUpload.this, new String[]{
                            Manifest.permission.CAMERA}, 2);
                }
                else{
                    boolean hasCamera = hasCamera();
                    if( !hasCamera ){
                        Toast.makeText( MerchantFotoUpload.this, "Maaf! Device Anda Tidak Mensupport Kamera", Toast.LENGTH_LONG).show();
                    }
                    else{
                        try {
                            String filename = "IMG_" + npwp + ".png";
                            Log.d("MerchantFT", "createImageFile test");
                            sdcard = new File(Environment.getExternalStorageDirectory()+File.separator, "BOSS_PINTAR/BOSS_IMG");
                            if (!sdcard.exists())
                                sdcard.mkdirs();
                            File output = new File(sdcard.getAbsolutePath()+"/"+filename);
                            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                            StrictMode.setVmPolicy(builder.build());
                            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
                            startActivityForResult(intent, requestCode);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            else{
                // Pre-Marshmallow NPWP capture, without the permission check or VM policy change.
                boolean hasCamera = hasCamera();
                if( !hasCamera ){
                    Toast.makeText( MerchantFotoUpload.this, "Maaf! Device Anda Tidak Mensupport Kamera", Toast.LENGTH_LONG).show();
                }
                else{
                    try{
                    String filename = "IMG_"+ npwp +".png";
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    sdcard = new File(Environment.getExternalStorageDirectory()+File.separator, "BOSS_PINTAR/BOSS_IMG");
                    if (!sdcard.exists())
                        sdcard.mkdirs();
                    File output = new File(sdcard.getAbsolutePath()+"/"+filename);
                    intent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
                    startActivityForResult( intent, requestCode);
                }catch (ActivityNotFoundException e){
                    e.printStackTrace();
                }}}
        } else if(requestCode == requestCodeToko){
            // TOKO slot: same flow writing IMG_TOKO.png, later cropped with startCropAlt.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                boolean permiss = hasCameraPermission( Manifest.permission.CAMERA, MerchantFotoUpload.this);
                if( !permiss ){
                    requestCameraPermission( MerchantFotoUpload.this, new String[]{
                            Manifest.permission.CAMERA}, 2);
                }
                else{
                    boolean hasCamera = hasCamera();
                    if( !hasCamera ){
                        Toast.makeText( MerchantFotoUpload.this, "Maaf! Device Anda Tidak Mensupport Kamera", Toast.LENGTH_LONG).show();
                    }
                    else{
                        try {
                            String filename = "IMG_" + toko + ".png";
                            Log.d("MerchantFT", "createImageFile test");
                            sdcard = new File(Environment.getExternalStorageDirectory()+File.separator, "BOSS_PINTAR/BOSS_IMG");
                            if (!sdcard.exists())
                                sdcard.mkdirs();
                            File output = new File(sdcard.getAbsolutePath()+"/"+filename);
                            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                            StrictMode.setVmPolicy(builder.build());
                            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
                            startActivityForResult(intent, requestCode);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            else{
                // Pre-Marshmallow TOKO capture, without the permission check or VM policy change.
                boolean hasCamera = hasCamera();
                if( !hasCamera ){
                    Toast.makeText( MerchantFotoUpload.this, "Maaf! Device Anda Tidak Mensupport Kamera", Toast.LENGTH_LONG).show();
                }
                else{
                    try{
                    String filename = "IMG_"+ toko +".png";
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    sdcard = new File(Environment.getExternalStorageDirectory()+File.separator, "BOSS_PINTAR/BOSS_IMG");
                    if (!sdcard.exists())
                        sdcard.mkdirs();
                    File output = new File(sdcard.getAbsolutePath()+"/"+filename);
                    intent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
                    startActivityForResult( intent, requestCode);
                }catch (ActivityNotFoundException e){
                    e.printStackTrace();
                }}
            }
        } else if(requestCode == requestCodeTtd){
            // TTD slot: same flow writing IMG_TTD.png; like the selfie, its crop uses startCrop.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                boolean permiss = hasCameraPermission( Manifest.permission.CAMERA, MerchantFotoUpload.this);
                if( !permiss ){
                    requestCameraPermission( MerchantFotoUpload.this, new String[]{
                            Manifest.permission.CAMERA}, 2);
                }
                else{
                    boolean hasCamera = hasCamera();
                    if( !hasCamera ){
                        Toast.makeText( MerchantFotoUpload.this, "Maaf! Device Anda Tidak Mensupport Kamera", Toast.LENGTH_LONG).show();
                    }
                    else{
                        try {
                            String filename = "IMG_"+ ttd +".png";
                            Log.d("MerchantFT", "createImageFile test");
                            sdcard = new File(Environment.getExternalStorageDirectory()+File.separator, "BOSS_PINTAR/BOSS_IMG");
                            if (!sdcard.exists())
                                sdcard.mkdirs();
                            File output = new File(sdcard.getAbsolutePath()+"/"+filename);
                            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                            StrictMode.setVmPolicy(builder.build());
                            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
                            startActivityForResult(intent, requestCode);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            else{
                // Pre-Marshmallow TTD capture, without the permission check or VM policy change.
                boolean hasCamera = hasCamera();
                if( !hasCamera ){
                    Toast.makeText( MerchantFotoUpload.this, "Maaf! Device Anda Tidak Mensupport Kamera", Toast.LENGTH_LONG).show();
                }
                else{
                    try{
                    String filename = "IMG_"+ ttd +".png";
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    sdcard = new File(Environment.getExternalStorageDirectory()+File.separator, "BOSS_PINTAR/BOSS_IMG");
                    if (!sdcard.exists())
                        sdcard.mkdirs();
                    File output = new File(sdcard.getAbsolutePath()+"/"+filename);
                    intent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
                    startActivityForResult( intent, requestCode);
                }catch (ActivityNotFoundException e){
                    e.printStackTrace();
                }}
            }
        } else if (requestCode == requestCodeProfile){
            // PROFILE slot: same flow writing IMG_PROFILE.png; its crop is the fixed square from
            // startSquareCrop.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                boolean permiss = hasCameraPermission( Manifest.permission.CAMERA, MerchantFotoUpload.this);
                if( !permiss ){
                    requestCameraPermission( MerchantFotoUpload.this, new String[]{
                            Manifest.permission.CAMERA}, 2);
                }
                else{
                    boolean hasCamera = hasCamera();
                    if( !hasCamera ){
                        Toast.makeText( MerchantFotoUpload.this, "Maaf! Device Anda Tidak Mensupport Kamera", Toast.LENGTH_LONG).show();
                    }
                    else{
                        try {
                            String filename = "IMG_"+ profile +".png";
                            Log.d("MerchantFT", "createImageFile test");
                            sdcard = new File(Environment.getExternalStorageDirectory()+File.separator, "BOSS_PINTAR/BOSS_IMG");
                            if (!sdcard.exists())
                                sdcard.mkdirs();
                            File output = new File(sdcard.getAbsolutePath()+"/"+filename);
                            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                            StrictMode.setVmPolicy(builder.build());
                            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
                            startActivityForResult(intent, requestCode);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            else{
                // Pre-Marshmallow PROFILE capture, without the permission check or VM policy
                // change.
                boolean hasCamera = hasCamera();
                if( !hasCamera ){
                    Toast.makeText( MerchantFotoUpload.this, "Maaf! Device Anda Tidak Mensupport Kamera", Toast.LENGTH_LONG).show();
                }
                else{
                    try{
                    String filename = "IMG_"+ profile +".png";
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    sdcard = new File(Environment.getExternalStorageDirectory()+File.separator, "BOSS_PINTAR/BOSS_IMG");
                    if (!sdcard.exists())
                        sdcard.mkdirs();
                    File output = new File(sdcard.getAbsolutePath()+"/"+filename);
                    intent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
                    startActivityForResult( intent, requestCode);
                }catch (ActivityNotFoundException e){
                    e.printStackTrace();
                }}
            }
        }
    }

    /**
     * Shows a modal dialog built from the start_loading layout and stores it in nDialog for
     * dismissLoading.
     */
    private void showLoading() {
        View view = LayoutInflater.from(MerchantFotoUpload.this).inflate(R.layout.start_loading, null);
        nDialog = new Dialog(this, R.style.ThemeCustomDialog2);
        nDialog.setContentView(view);
        // Back presses and outside taps cannot close this dialog, so every path that shows it must
        // reach dismissLoading or the screen stays blocked.
        nDialog.setCancelable(false);
        nDialog.setCanceledOnTouchOutside(false);
        nDialog.show();
    }

    /**
     * Shows a confirmation dialog whose OK button launches the camera. Despite its name, the first
     * parameter carries whichever slot's request code the caller passed, and launchCamera branches
     * on it.
     */
    private void showPhotoDialog(final int requestCodeSelfie, String Title, String Message, final String id) {

        builder = new AlertDialog.Builder(this);
        inflater = getLayoutInflater();
        infoView= inflater.inflate(R.layout.reg_info, null);
        builder.setView(infoView);
        builder.setCancelable(true);
        builder.setTitle(Title);

        // The message text goes into textView16 of the inflated reg_info layout, with the title
        // set on the builder.
        TextView subamt = (TextView) infoView.findViewById(R.id.textView16);
        subamt.setText(Message);
        // Only OK starts the camera; BATAL or a back press just closes the dialog, because the
        // dialog is cancelable.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                launchCamera(requestCodeSelfie);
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

    /**
     * Returns a sample size from the smaller of the rounded height and width ratios, then raises
     * it until the sampled pixel count is no more than twice the requested area.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int req_width, int req_height)
    {
        final int image_height = options.outHeight;
        final int image_width = options.outWidth;
        int inSampleSize = 1;
        if (image_height > req_height || image_width > req_width)
        {
            final int height_ratio = Math.round((float)image_height / (float)req_height);
            final int width_ratio = Math.round((float)image_width / (float)req_width);
            // Taking the smaller ratio keeps the decoded image at least as large as the target on
            // the tighter side.
            inSampleSize = height_ratio < width_ratio ? height_ratio : width_ratio;
        }
        // Pixel counts are floats so the division in the loop keeps fractions.
        final float total_pixels = image_width*image_height;
        final float max_reqd_pixels = req_width*req_height*2;
        // Example: a 3000 by 4000 image with a 768 by 1024 target gives ratios round(3.906)=4 and
        // 4; 12,000,000 / 16 = 750,000 is below 1,572,864, so 4 is returned. An image already
        // within the target starts at 1 and stays there.
        while (total_pixels/(inSampleSize*inSampleSize) > max_reqd_pixels)
        {
            inSampleSize++;
        }
        return inSampleSize;
    }

    /**
     * Rewrites a captured photo at reduced size. It derives a target that fits 768 by 1024 while
     * keeping the aspect ratio, decodes with a sample size, scales the result onto a canvas of
     * exactly the target size, rotates it per the EXIF orientation tag, and writes JPEG at quality
     * 100 to buildPhotoPath(id). In the capture flow that path is the file the camera wrote, so
     * the original is replaced in place and the crop works on the smaller image.
     */
    public String compressAndSave(String fileuri,String id) {
        String path = getRealPathFromUri(fileuri);
        Bitmap bmp = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This is a bounds-only decode: bmp stays null here, and only outWidth and outHeight are
        // filled in.
        bmp = BitmapFactory.decodeFile(path, options);
        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        // The width-to-height ratio compared with 3/4 decides which side is pinned: narrower than
        // 3:4 pins the height to 1024, wider pins the width to 768, and exactly 3:4 uses both.
        // Examples: 1080 by 2400 gives 0.45, so 1024 high and (int)(1024/2400*1080)=460 wide; 4000
        // by 3000 gives 1.333, so 768 wide and (int)(768/4000*3000)=576 high; 3000 by 4000 is
        // exactly 0.75 and becomes 768 by 1024.
        float ratio =  (float) actualWidth/ actualHeight;
        float hasil = (float)3/(float)4;
        // images within 768x1024 keep their own size
        int reqHeight = actualHeight;
        int reqWidth = actualWidth;
        if (actualHeight > 1024 || actualWidth > 768) {
            if(ratio < hasil) {
                reqHeight = 1024;
                reqWidth = (int) (1024.0f/actualHeight * actualWidth);
            } else if(ratio > hasil) {
                reqHeight = (int) (768.0f/actualWidth * actualHeight);
                reqWidth = 768;
            } else {
                reqHeight = 1024;
                reqWidth = 768;
            }
        }
        // The sample size only needs to bring the decode near the target, because the canvas step
        // below does the exact scaling. For 4000 by 3000 to 768 by 576 it is 5, which
        // BitmapFactory rounds down to 4, giving a 1000 by 750 decode.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];
        try {
            // After this full decode, outWidth and outHeight describe the sampled bitmap, which
            // the scale ratios below rely on.
            bmp = BitmapFactory.decodeFile(path, options);
        }
        catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        Bitmap scaledBitmap = null;

        try {
            scaledBitmap = Bitmap.createBitmap(reqWidth, reqHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        // Scale factors run from the sampled size to the target and are applied around the
        // target's centre. With the 1000 by 750 decode and a 768 by 576 target, both factors are
        // 0.768. The bitmap is drawn at (384-500, 288-375) = (-116, -87), and scaling about (384,
        // 288) maps that corner to (0, 0), so the image fills the canvas exactly.
        float ratioX = reqWidth / (float)options.outWidth;
        float ratioY = reqHeight / (float)options.outHeight;
        float middleX = reqWidth / 2.0f;
        float middleY = reqHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        // FILTER_BITMAP_FLAG gives bilinear filtering while the bitmap is scaled, instead of
        // nearest-neighbour sampling.
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bmp, middleX - bmp.getWidth()/2, middleY - bmp.getHeight()/2, new Paint(Paint.FILTER_BITMAP_FLAG));

        // If reading EXIF fails, the scaled bitmap is written unrotated.
        Bitmap scaledBmp = scaledBitmap;
        try {
            ExifInterface exif = new ExifInterface(path);
            // EXIF is read from the original file before it is overwritten below; the JPEG written
            // by compress carries no orientation tag. Values 6, 3 and 8 mean the image must turn
            // 90, 180 and 270 degrees clockwise to stand upright. Any other value, including the
            // default 0 for a missing tag, leaves the image unrotated.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Log.d(logTag,"Exif: "+orientation);
            Matrix matrix = new Matrix();
            if (orientation == 6) {
                matrix.postRotate(90);
                Log.d(logTag,"Exif: "+orientation);
            }
            else if (orientation == 3) {
                matrix.postRotate(180);
                Log.d(logTag,"Exif: "+orientation);
            }
            else if (orientation == 8) {
                matrix.postRotate(270);
                Log.d(logTag,"Exif: "+orientation);
            }
            // Rotating through createBitmap swaps width and height for 90 and 270 degrees, so a
            // 768 by 576 canvas becomes 576 by 768.
            scaledBmp = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        // The output path comes from the slot id alone, so it matches the capture path and the
        // same file is overwritten.
        String filename = buildPhotoPath(id);
        try (FileOutputStream out = new FileOutputStream(filename)) {
            // try-with-resources closes the stream even when compress throws; an IOException is
            // only logged, and the path is still returned.
            scaledBmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return filename;
    }

    /**
     * Returns IMG_<id>.png inside the fixed image folder of external storage and creates the
     * folder when it is missing. The path matches the one launchCamera gives the camera.
     */
    public String buildPhotoPath(String id) {
        File userDefinedImageDirectory = new File(Environment.getExternalStorageDirectory().getPath(), "BOSS_PINTAR/BOSS_IMG");
        if (!userDefinedImageDirectory.exists())
            userDefinedImageDirectory.mkdirs();
        return userDefinedImageDirectory.getAbsolutePath() + "/" + "IMG_"+id+".png";
    }

    /**
     * Handles two returns per slot. A camera code (1 to 6) compresses the captured file in place
     * and starts a crop under code plus 100. A crop code (101 to 106) decodes the cropped file,
     * shows it as a circle, records it as the slot's upload path and starts that slot's upload
     * task. Both steps find the image by rebuilding IMG_<id>.png rather than reading the Intent. A
     * cancelled camera shows a toast; other result codes do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(logTag, "onActivityResult : requestCode "+requestCode+" resultCode "+resultCode+" data "+data);

        // These limits apply only to the on-screen preview decode; the uploaded file is whatever
        // the crop activity wrote.
        int imageHeight = 1000, imageWidth = 1000 ;

        // Selfie capture: compressed in place, then cropped free-form by startCrop under code 103,
        // with the output written back to IMG_SELFIE_KTP.png.
        if (requestCode == requestCodeSelfie) {
            if (resultCode == RESULT_OK) {
                String newFile = "IMG_" + selfie + ".png";
                String camera = Environment.getExternalStorageDirectory() + File.separator + "BOSS_PINTAR/BOSS_IMG/" + newFile;
                File carrie = new File(camera);
                decodeSampledBitmap(carrie.getAbsolutePath(),  imageWidth, imageHeight);

                selfieCapturedPath = Environment.getExternalStorageDirectory() + File.separator + "BOSS_PINTAR/BOSS_IMG/" + newFile;
                selfieCompressedPath = compressAndSave(selfieCapturedPath, selfie);
                Log.d("ResultData","FotoSelifieKtp camera "+selfieCompressedPath+" data");
                if(selfieCompressedPath != null){
                    selfieResult = selfieCompressedPath;
                    // The crop input is the captured file, which by now holds the compressed
                    // version written by compressAndSave.
                    selfieUri = Uri.fromFile(carrie);
                    startCrop(requestCodeSelfie + 100,selfie, selfieUri);
                } else {
                    selfieResult = "NOT OK";
                    Toast.makeText(MerchantFotoUpload.this, "Ambil gambar gagal", Toast.LENGTH_SHORT).show();
                }
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(),"Cancelled",Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == requestCodeSelfie + 100) {
            if (data != null) {
                File filePath = new File(Environment.getExternalStorageDirectory() + File.separator + "BOSS_PINTAR/BOSS_IMG/IMG_"+selfie+".png");
                Bitmap bitmap1 = decodeSampledBitmap(filePath.getAbsolutePath(), imageWidth, imageHeight);
                // toCircleBitmap recycles bitmap1, so only the returned copy may be used
                // afterwards.
                selfieView.setImageBitmap(toCircleBitmap(bitmap1));
                selfieCapturedPath = Environment.getExternalStorageDirectory()+File.separator+"BOSS_PINTAR/BOSS_IMG/IMG_"+selfie+".png";
                Log.d("ResultData", "path_profile camera crop " + selfieCapturedPath + " data");
                // The path is set before execute because the upload task reads this field from its
                // background thread.
                selfieFilePath = selfieCapturedPath;

                // When it completes, the task refreshes every thumbnail from the server through
                // fetchPhotoList, replacing this local preview.
                new SelfieUploadTask().execute();
            }
        } else if (requestCode == requestCodeKtp) {
            // KTP capture is compressed in place, then cropped under code 101.
            if (resultCode == RESULT_OK) {
                String newFile = "IMG_" + ktp + ".png";
                String camera = Environment.getExternalStorageDirectory() + File.separator + "BOSS_PINTAR/BOSS_IMG/" + newFile;
                File carrie = new File(camera);
                decodeSampledBitmap(carrie.getAbsolutePath(), imageWidth, imageHeight);

                ktpCapturedPath = Environment.getExternalStorageDirectory() + File.separator + "BOSS_PINTAR/BOSS_IMG/" + newFile;
                ktpCompressedPath = compressAndSave(ktpCapturedPath, ktp);
                Log.d("ResultData", "FotoSelifieKtp camera " + ktpCompressedPath + " data");
                if (ktpCompressedPath != null) {
                    ktpResult = ktpCompressedPath;
                    ktpUri = Uri.fromFile(carrie);
                    // startCropAlt sets the same crop extras and output file as startCrop.
                    startCropAlt(requestCodeKtp + 100, ktp, ktpUri);
                } else {
                    ktpResult = "NOT OK";
                    Toast.makeText(MerchantFotoUpload.this, "Ambil gambar gagal", Toast.LENGTH_SHORT).show();
                }
            }  else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), "Cancelled", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == requestCodeKtp + 100) {
            // Same crop-return handling as the selfie slot, for IMG_KTP.png and KtpUploadTask.
            if (data != null) {
                File filePath = new File(Environment.getExternalStorageDirectory() + File.separator + "BOSS_PINTAR/BOSS_IMG/IMG_"+ktp+".png");
                Bitmap bitmap1 = decodeSampledBitmap(filePath.getAbsolutePath(), imageWidth, imageHeight);
                ktpView.setImageBitmap(toCircleBitmap(bitmap1));
                ktpCapturedPath = Environment.getExternalStorageDirectory()+File.separator+"BOSS_PINTAR/BOSS_IMG/IMG_"+ktp+".png";
                Log.d("ResultData", "path_profile camera crop " + ktpCapturedPath + " data");
                ktpFilePath = ktpCapturedPath;
                new KtpUploadTask().execute();
            }
        } else if (requestCode == requestCodeNpwp) {
            // NPWP capture is compressed in place, then cropped with startCropAlt under code 102.
            if (resultCode == RESULT_OK) {
                String newFile = "IMG_" + npwp + ".png";
                String camera = Environment.getExternalStorageDirectory() + File.separator + "BOSS_PINTAR/BOSS_IMG/" + newFile;
                File carrie = new File(camera);
                decodeSampledBitmap(carrie.getAbsolutePath(), imageWidth, imageHeight);

                npwpCapturedPath = Environment.getExternalStorageDirectory() + File.separator + "BOSS_PINTAR/BOSS_IMG/" + newFile;
                npwpCompressedPath = compressAndSave(npwpCapturedPath, npwp);
                Log.d("ResultData","FotoSelifieKtp camera "+npwpCompressedPath+" data");
                if(npwpCompressedPath != null){
                    npwpResult = npwpCompressedPath;
                    npwpUri = Uri.fromFile(carrie);
                    // The crop reads and writes IMG_NPWP.png, so the next branch finds the result
                    // at the same path.
                    startCropAlt(requestCodeNpwp + 100,npwp,npwpUri);
                } else {
                    npwpResult = "NOT OK";
                    Toast.makeText(MerchantFotoUpload.this, "Ambil gambar gagal", Toast.LENGTH_SHORT).show();
                }
            } else if(resultCode == RESULT_CANCELED){
                Toast.makeText(getApplicationContext(),"Cancelled",Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == requestCodeNpwp + 100) {
            if (data != null) {
                File filePath = new File(Environment.getExternalStorageDirectory() + File.separator + "BOSS_PINTAR/BOSS_IMG/IMG_"+npwp+".png");
                Bitmap bitmap1 = decodeSampledBitmap(filePath.getAbsolutePath(), imageWidth, imageHeight);
                npwpView.setImageBitmap(toCircleBitmap(bitmap1));
                npwpCapturedPath = Environment.getExternalStorageDirectory()+File.separator+"BOSS_PINTAR/BOSS_IMG/IMG_"+npwp+".png";
                Log.d("ResultData", "path_profile camera crop " + npwpCapturedPath + " data");
                npwpFilePath = npwpCapturedPath;

                new NpwpUploadTask().execute();
            }
        } else if (requestCode == requestCodeToko) {
            // TOKO capture is compressed in place, then cropped with startCropAlt under code 104.
            if (resultCode == RESULT_OK) {
                String newFile = "IMG_" + toko + ".png";
                String camera = Environment.getExternalStorageDirectory() + File.separator + "BOSS_PINTAR/BOSS_IMG/" + newFile;
                File carrie = new File(camera);
                decodeSampledBitmap(carrie.getAbsolutePath(), imageWidth, imageHeight);

                tokoCapturedPath = Environment.getExternalStorageDirectory() + File.separator + "BOSS_PINTAR/BOSS_IMG/" + newFile;
                tokoCompressedPath = compressAndSave(tokoCapturedPath, toko);
                Log.d("ResultData","FotoSelifieKtp camera "+tokoCompressedPath+" data");
                if(tokoCompressedPath != null){
                    tokoResult = tokoCompressedPath;
                    tokoUri = Uri.fromFile(carrie);
                    startCropAlt(requestCodeToko + 100,toko,tokoUri);
                } else {
                    tokoResult = "NOT OK";
                    Toast.makeText(MerchantFotoUpload.this, "Ambil gambar gagal", Toast.LENGTH_SHORT).show();
                }
            } else if(resultCode == RESULT_CANCELED){
                Toast.makeText(getApplicationContext(),"Cancelled",Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == requestCodeToko + 100) {
            // Same crop-return handling for IMG_TOKO.png, ending in TokoUploadTask.
            if (data != null) {
                File filePath = new File(Environment.getExternalStorageDirectory() + File.separator + "BOSS_PINTAR/BOSS_IMG/IMG_"+toko+".png");
                Bitmap bitmap1 = decodeSampledBitmap(filePath.getAbsolutePath(), imageWidth, imageHeight);
                tokoView.setImageBitmap(toCircleBitmap(bitmap1));
                tokoCapturedPath = Environment.getExternalStorageDirectory()+File.separator+"BOSS_PINTAR/BOSS_IMG/IMG_"+toko+".png";
                Log.d("ResultData", "path_profile camera crop " + tokoCapturedPath + " data");
                tokoFilePath = tokoCapturedPath;

                new TokoUploadTask().execute();
            }
        } else if (requestCode == requestCodeTtd) {
            // TTD capture uses the free-form startCrop under code 105, like the selfie.
            if (resultCode == RESULT_OK) {
                String newFile = "IMG_" + ttd + ".png";
                String camera = Environment.getExternalStorageDirectory() + File.separator + "BOSS_PINTAR/BOSS_IMG/" + newFile;
                File carrie = new File(camera);
                decodeSampledBitmap(carrie.getAbsolutePath(), imageWidth, imageHeight);
                ttdCapturedPath = Environment.getExternalStorageDirectory() + File.separator + "BOSS_PINTAR/BOSS_IMG/" + newFile;
                ttdCompressedPath = compressAndSave(ttdCapturedPath, ttd);
                Log.d("ResultData","FotoSelifieKtp camera "+ttdCompressedPath+" data");
                if(ttdCompressedPath != null){
                    ttdResult = ttdCompressedPath;
                    ttdUri = Uri.fromFile(carrie);
                    // The crop output overwrites IMG_TTD.png, which the next branch reads back.
                    startCrop(requestCodeTtd+100,ttd,ttdUri);
                } else {
                    ttdResult = "NOT OK";
                    Toast.makeText(MerchantFotoUpload.this, "Ambil gambar gagal", Toast.LENGTH_SHORT).show();
                }
            } else if(resultCode == RESULT_CANCELED){
                Toast.makeText(getApplicationContext(),"Cancelled",Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == requestCodeTtd + 100) {
            // Same crop-return handling for IMG_TTD.png, ending in TtdUploadTask.
            if (data != null) {
                File filePath = new File(Environment.getExternalStorageDirectory() + File.separator + "BOSS_PINTAR/BOSS_IMG/IMG_"+ttd+".png");
                Bitmap bitmap1 = decodeSampledBitmap(filePath.getAbsolutePath(), imageWidth, imageHeight);
                ttdView.setImageBitmap(toCircleBitmap(bitmap1));
                ttdCapturedPath = Environment.getExternalStorageDirectory()+File.separator+"BOSS_PINTAR/BOSS_IMG/IMG_"+ttd+".png";
                Log.d("ResultData", "path_profile camera crop " + ttdCapturedPath + " data");
                ttdFilePath = ttdCapturedPath;

                new TtdUploadTask().execute();
            }
        } else if (requestCode == requestCodeProfile){
            // PROFILE capture is the only one cropped by startSquareCrop, which requests a 350 by
            // 350 square under code 106.
            if (resultCode == RESULT_OK) {
                String newFile = "IMG_" + profile + ".png";
                String camera = Environment.getExternalStorageDirectory() + File.separator + "BOSS_PINTAR/BOSS_IMG/" + newFile;
                File carrie = new File(camera);
                decodeSampledBitmap(carrie.getAbsolutePath(), imageWidth, imageHeight);
                profileCapturedPath = Environment.getExternalStorageDirectory() + File.separator + "BOSS_PINTAR/BOSS_IMG/" + newFile;
                profileCompressedPath = compressAndSave(profileCapturedPath, profile);
                Log.d("ResultData","FotoSelifieKtp camera "+profileCompressedPath+" data");
                if(profileCompressedPath != null){
                    profileResult = profileCompressedPath;
                    profileUri = Uri.fromFile(carrie);
                    // The square crop means the round thumbnail drawn later is a true circle
                    // rather than an oval.
                    startSquareCrop(requestCodeProfile+100,profile,profileUri);
                } else {
                    profileResult = "NOT OK";
                    Toast.makeText(MerchantFotoUpload.this, "Ambil gambar gagal", Toast.LENGTH_SHORT).show();
                }
            } else if(resultCode == RESULT_CANCELED){
                Toast.makeText(getApplicationContext(),"Cancelled",Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == requestCodeProfile + 100) {
            if (data != null) {
                File filePath = new File(Environment.getExternalStorageDirectory() + File.separator + "BOSS_PINTAR/BOSS_IMG/IMG_"+profile+".png");
                Bitmap bitmap1 = decodeSampledBitmap(filePath.getAbsolutePath(), imageWidth, imageHeight);
                // The square image from the crop yields an exact circle through toCircleBitmap.
                profileView.setImageBitmap(toCircleBitmap(bitmap1));
                profileCapturedPath = Environment.getExternalStorageDirectory()+File.separator+"BOSS_PINTAR/BOSS_IMG/IMG_"+profile+".png";
                Log.d("ResultData", "path_profile camera crop " + profileCapturedPath + " data");
                profileFilePath = profileCapturedPath;

                new ProfileUploadTask().execute();
            }
        }
    }

    /**
     * Sets up helpers and views, reads the merchant's "idm", "pn" and "tn" values once, builds
     * requestId, and wires each thumbnail to its slot's dialog before loading the stored images.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInstance initialises the analytics instance for this context; the returned object is
        // not kept.
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.mfoto_main);
        dbHelper = new DatabaseHelper(MerchantFotoUpload.this);
        syncer = new DataSyncHelper(MerchantFotoUpload.this);
        syncer.open();
        database = dbHelper.getReadableDatabase();

        // Thumbnail mapping: imageView is KTP, imageView2 NPWP, imageView3 selfie, imageView4
        // TOKO, imageView5 TTD and imageView6 PROFILE; the loaders and crop returns draw into
        // these same fields.
        ktpView= (ImageView) findViewById(R.id.imageView);
        npwpView = (ImageView) findViewById(R.id.imageView2);
        selfieView = (ImageView) findViewById(R.id.imageView3);
        tokoView= (ImageView) findViewById(R.id.imageView4);
        ttdView = (ImageView) findViewById(R.id.imageView5);
        profileView = (ImageView) findViewById(R.id.imageView6);
        prefs = new MerchantHelper(MerchantFotoUpload.this);
        customerNo = MerchantHelper.getMerchantData(MerchantFotoUpload.this,"idm");
        pin = MerchantHelper.getMerchantData(MerchantFotoUpload.this,"pn");
        token = MerchantHelper.getMerchantData(MerchantFotoUpload.this,"tn");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        // getSupportActionBar is non-null here only because the toolbar was installed as the
        // action bar just before.
        ab.setDisplayShowHomeEnabled(false);
        ab.setTitle(null);

        // A fresh UUID per activity instance means all uploads from one visit share one requestId,
        // and a new visit gets a new one.
        requestId = MerchantHelper.getMerchantData(MerchantFotoUpload.this,"idm")+"-" + UUID.randomUUID().toString();

        btn_submit_mutasi = (Button)findViewById(R.id.btn_final_submit);
        // The submit button starts hidden; when it is shown, its click sends every slot whose path
        // was set in this session in one request.
        btn_submit_mutasi.setVisibility(View.GONE);
        btn_submit_mutasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AllPhotosUploadTask().execute();
            }
        });

        // Each thumbnail opens the dialog for its own slot; the request code passed here decides
        // which camera branch, crop and upload follow.
        ktpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoDialog(requestCodeKtp,"Foto KTP","Pastikan pengambilan foto ktp pada cahaya yang cukup dan hasil gambar jelas",ktp);
            }
        });

        npwpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoDialog(requestCodeNpwp,"Foto NPWP","Pastikan pengambilan foto npwp pada cahaya yang cukup dan hasil gambar jelas",npwp);
            }
        });

        selfieView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoDialog(requestCodeSelfie,"Foto Selfie","Pastikan pengambilan foto selfie dirimu pada cahaya yang cukup dan hasil gambar jelas",selfie);
            }
        });

        tokoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoDialog(requestCodeToko,"Foto Toko","Pastikan pengambilan foto toko pada cahaya yang cukup dan hasil gambar jelas",toko);
            }
        });

        ttdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoDialog(requestCodeTtd,"Foto Tanda Tangan","Pastikan pengambilan foto tanda tangan pada cahaya yang cukup dan hasil gambar jelas diatas kertas putih dan tanda tangan warna hitam",ttd);
            }
        });
        profileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoDialog(requestCodeProfile,"Foto Profile","Pastikan pengambilan foto profile pada cahaya yang cukup dan hasil gambar jelas",profile);
            }
        });
        // fetchPhotoList runs last because its loaders draw into the views looked up above.
        fetchPhotoList();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        // The queue exists only after fetchPhotoList has run, hence the null check before stopping
        // it.
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();

        if (ContextCompat.checkSelfPermission(MerchantFotoUpload.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ContextCompat.checkSelfPermission(MerchantFotoUpload.this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    /**
     * Sends the image to an activity handling com.android.camera.action.CROP and asks it to write
     * the result back to IMG_<id>.png. When no activity handles the action, a toast is shown, and
     * the slot gets no crop return and so no upload.
     */
    protected void startCrop(int requestCode, String id, Uri uri) {
        cropUri = uri;
        // Use existing crop activity.
        Intent intent = new Intent("com.android.camera.action.CROP");
        // The input Uri is also stored in cropUri, so it reflects the latest crop request.
        intent.setDataAndType(cropUri,"image/*");

        try {
            // Set crop properties
            intent.putExtra("crop", "true");
            // scaleUpIfNeeded is an extra some crop activities read to enlarge small selections;
            // others ignore it.
            intent.putExtra("scaleUpIfNeeded", true);

            File sdcard = new File(Environment.getExternalStorageDirectory()+File.separator, "BOSS_PINTAR/BOSS_IMG");
            if (!sdcard.exists())
                sdcard.mkdirs();
            // The output file is the same file the capture step produced, so the cropped image
            // overwrites it and onActivityResult finds it at the same path.
            File output = new File(sdcard.getAbsolutePath()+"/IMG_"+id+".png");
            intent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));

            // Start the activity - we handle returning in onActivityResult
            startActivityForResult(intent, requestCode);
        }catch (ActivityNotFoundException anfe){
            // Display an error message
            String errorMessage = "Your device doesn't support the crop action!";
            Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Same extras and output file as startCrop; used for the KTP, NPWP and TOKO slots.
     */
    protected void startCropAlt(int requestCode, String id, Uri uri) {
        cropUri = uri;
        // Use existing crop activity.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(cropUri,"image/*");

        try {
            // Set crop properties
            intent.putExtra("crop", "true");
            intent.putExtra("scaleUpIfNeeded", true);

            File sdcard = new File(Environment.getExternalStorageDirectory()+File.separator, "BOSS_PINTAR/BOSS_IMG");
            if (!sdcard.exists())
                sdcard.mkdirs();
            File output = new File(sdcard.getAbsolutePath()+"/IMG_"+id+".png");
            intent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));

            // Start the activity - we handle returning in onActivityResult
            startActivityForResult(intent, requestCode);
        }catch (ActivityNotFoundException anfe){
            // Display an error message
            String errorMessage = "Your device doesn't support the crop action!";
            Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Adds a fixed 1:1 aspect and a 350 by 350 output to the crop request, so the PROFILE image
     * comes back square.
     */
    protected void startSquareCrop(int requestCode, String id, Uri uri) {
        cropUri = uri;
        // Use existing crop activity.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(cropUri,"image/*");

        try {
            // Set crop properties
            intent.putExtra("crop", "true");
            // Indicate output X and Y
            intent.putExtra("outputX", 350);
            // outputX and outputY ask the crop activity for exactly 350 pixels on each side, and
            // aspectX and aspectY lock the selection box to a square.
            intent.putExtra("outputY", 350);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("scaleUpIfNeeded", true);

            File sdcard = new File(Environment.getExternalStorageDirectory()+File.separator, "BOSS_PINTAR/BOSS_IMG");
            if (!sdcard.exists())
                sdcard.mkdirs();
            File output = new File(sdcard.getAbsolutePath()+"/IMG_"+id+".png");
            intent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));

            // Start the activity - we handle returning in onActivityResult
            startActivityForResult(intent, requestCode);
        }catch (ActivityNotFoundException anfe){
            // Display an error message
            String errorMessage = "Your device doesn't support the crop action!";
            Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * A public void method taking a View is the shape a layout onClick attribute needs; this
     * handler acts only for the btn_back view.
     */
    public void Back(View view) {
        if(view.getId() == R.id.btn_back)
        {
            onBackPressed();
        }
    }

    /**
     * Uploads the selfie file as multipart form data to customerProfileV2Url with the merchant's
     * custNo and shows the loading dialog meanwhile. It then toasts the outcome and refreshes the
     * thumbnails.
     */
    private class SelfieUploadTask extends AsyncTask<String,String,String> {

        @Override
        protected String doInBackground(String... strings) {
            // The path field is read on the background thread, so it must be set before execute
            // and left alone until the task ends.
            Log.d("UPFOTO", " doInBackground File " + selfieFilePath);

            String desResponse = null;

            String postUrl = MerchantHelper.replaceBaseUrl(MerchantFotoUpload.this,MerchantHelper.customerProfileV2Url);
            // A null path still sends the request, just without a file part.
            if (selfieFilePath != null)
                selfieFile = new File(selfieFilePath);

            try {

                // Create the form request object
                HttpFormRequest req = new HttpFormRequest(postUrl, requestId, MerchantHelper.getMerchantData(MerchantFotoUpload.this,"tn"),true);
                // Add a regular field
                req.addFormField("custNo", customerNo);
                if (selfieFilePath != null)
                    req.addFilePart("fotoSelfie", selfieFile);

                // Send the request and read the response
                String out = req.finish();

                // finish sends the request and returns the response body; an IOException before
                // this point leaves the task's result null.
                desResponse = out;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return desResponse;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        /**
         * Starts from a failure text and replaces it only when the body parses: OK shows a success
         * text, and any other status shows the server's message.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d(logTag, "onPostExecute");
            MerchantFotoUpload.this.message = "Gagal Update";
            try {
                // A null or non-JSON result throws here, the catch-all absorbs it, and the failure
                // text set above is what gets shown.
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                if (status.equals("OK")) {
                    message = "Berhasil Update";
                } else {
                    if (status.equals("ERR")) {
                        message = jsonObject.getString("message");
                    } else {
                        message = jsonObject.getString("message");
                    }
                }
                // The local message shadows the activity field, so the field is written through
                // MerchantFotoUpload.this.
                MerchantFotoUpload.this.message = message;
            }catch (Exception e) {
                e.printStackTrace();
            }
            // The upload dialog is closed before fetchPhotoList opens a new one; the refresh then
            // replaces the local preview with the server's copy.
            dismissLoading();
            Toast.makeText(MerchantFotoUpload.this, MerchantFotoUpload.this.message, Toast.LENGTH_SHORT).show();
            fetchPhotoList();
        }
    }

    /**
     * Same upload flow as SelfieUploadTask, sending ktpFilePath under the form part fotoKtp.
     */
    private class KtpUploadTask extends AsyncTask<String,String,String> {

        @Override
        protected String doInBackground(String... strings) {
            Log.d("UPFOTO", " doInBackground File " + ktpFilePath);

            String desResponse = null;

            String postUrl = MerchantHelper.replaceBaseUrl(MerchantFotoUpload.this,MerchantHelper.customerProfileV2Url);
            if (ktpFilePath != null)
                ktpFile = new File(ktpFilePath);

            try {

                // Create the form request object
                HttpFormRequest req = new HttpFormRequest(postUrl, requestId, MerchantHelper.getMerchantData(MerchantFotoUpload.this,"tn"),true);
                // Add a regular field
                req.addFormField("custNo", customerNo);
                if (ktpFilePath != null)
                    req.addFilePart("fotoKtp", ktpFile);

                // Send the request and read the response
                String out = req.finish();

                desResponse = out;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return desResponse;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        /**
         * Same status handling as the selfie task: a success text for OK, the server's text
         * otherwise, and the failure text when parsing fails.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d(logTag, "onPostExecute");
            MerchantFotoUpload.this.message = "Gagal Update";
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                if (status.equals("OK")) {
                    message = "Berhasil Update";
                } else {
                    if (status.equals("ERR")) {
                        message = jsonObject.getString("message");
                    } else {
                        message = jsonObject.getString("message");
                    }
                }
                MerchantFotoUpload.this.message = message;
            }catch (Exception e) {
                e.printStackTrace();
            }
            dismissLoading();
            Toast.makeText(MerchantFotoUpload.this, MerchantFotoUpload.this.message, Toast.LENGTH_SHORT).show();
            fetchPhotoList();
        }
    }

    /**
     * Same upload flow, sending npwpFilePath as fotoNpwp.
     */
    private class NpwpUploadTask extends AsyncTask<String,String,String> {

        @Override
        protected String doInBackground(String... strings) {
            Log.d("UPFOTO", " doInBackground File " + npwpFilePath);

            String desResponse = null;

            String postUrl = MerchantHelper.replaceBaseUrl(MerchantFotoUpload.this,MerchantHelper.customerProfileV2Url);
            if (npwpFilePath != null)
                npwpFile = new File(npwpFilePath);

            try {

                // Create the form request object
                HttpFormRequest req = new HttpFormRequest(postUrl, requestId, MerchantHelper.getMerchantData(MerchantFotoUpload.this,"tn"),true);
                // Add a regular field
                req.addFormField("custNo", customerNo);
                if (npwpFilePath != null)
                    req.addFilePart("fotoNpwp", npwpFile);

                // Send the request and read the response
                String out = req.finish();

                desResponse = out;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return desResponse;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        /**
         * Same result handling: toast, then a full thumbnail refresh.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d(logTag, "onPostExecute");
            MerchantFotoUpload.this.message = "Gagal Update";
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                if (status.equals("OK")) {
                    message = "Berhasil Update";
                } else {
                    if (status.equals("ERR")) {
                        message = jsonObject.getString("message");
                    } else {
                        message = jsonObject.getString("message");
                    }
                }
                MerchantFotoUpload.this.message = message;
            }catch (Exception e) {
                e.printStackTrace();
            }
            dismissLoading();
            Toast.makeText(MerchantFotoUpload.this, MerchantFotoUpload.this.message, Toast.LENGTH_SHORT).show();
            fetchPhotoList();
        }
    }

    /**
     * Same upload flow, sending tokoFilePath as fotoToko.
     */
    private class TokoUploadTask extends AsyncTask<String,String,String> {

        @Override
        protected String doInBackground(String... strings) {
            Log.d("UPFOTO", " doInBackground File " + tokoFilePath);

            String desResponse = null;

            String postUrl = MerchantHelper.replaceBaseUrl(MerchantFotoUpload.this,MerchantHelper.customerProfileV2Url);
            if (tokoFilePath != null)
                tokoFile = new File(tokoFilePath);

            try {

                // Create the form request object
                HttpFormRequest req = new HttpFormRequest(postUrl, requestId, MerchantHelper.getMerchantData(MerchantFotoUpload.this,"tn"),true);
                // Add a regular field
                req.addFormField("custNo", customerNo);
                if (tokoFilePath != null)
                    req.addFilePart("fotoToko", tokoFile);

                // Send the request and read the response
                String out = req.finish();

                desResponse = out;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return desResponse;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        /**
         * Same result handling: toast, then a full thumbnail refresh.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d(logTag, "onPostExecute");
            MerchantFotoUpload.this.message = "Gagal Update";
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                if (status.equals("OK")) {
                    message = "Berhasil Update";
                } else {
                    if (status.equals("ERR")) {
                        message = jsonObject.getString("message");
                    } else {
                        message = jsonObject.getString("message");
                    }
                }
                MerchantFotoUpload.this.message = message;
            }catch (Exception e) {
                e.printStackTrace();
            }
            dismissLoading();
            Toast.makeText(MerchantFotoUpload.this, MerchantFotoUpload.this.message, Toast.LENGTH_SHORT).show();
            fetchPhotoList();
        }
    }

    /**
     * Same upload flow, sending ttdFilePath as fotoTtd.
     */
    private class TtdUploadTask extends AsyncTask<String,String,String> {

        @Override
        protected String doInBackground(String... strings) {
            Log.d("UPFOTO", " doInBackground File " + ttdFilePath);

            String desResponse = null;

            String postUrl = MerchantHelper.replaceBaseUrl(MerchantFotoUpload.this,MerchantHelper.customerProfileV2Url);
            if (ttdFilePath != null)
                ttdFile = new File(ttdFilePath);

            try {

                // Create the form request object
                HttpFormRequest req = new HttpFormRequest(postUrl, requestId, MerchantHelper.getMerchantData(MerchantFotoUpload.this,"tn"),true);
                // Add a regular field
                req.addFormField("custNo", customerNo);
                if (ttdFilePath != null)
                    req.addFilePart("fotoTtd", ttdFile);

                // Send the request and read the response
                String out = req.finish();

                desResponse = out;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return desResponse;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        /**
         * Same result handling: toast, then a full thumbnail refresh.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d(logTag, "onPostExecute");
            MerchantFotoUpload.this.message = "Gagal Update";
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                if (status.equals("OK")) {
                    message = "Berhasil Update";
                } else {
                    if (status.equals("ERR")) {
                        message = jsonObject.getString("message");
                    } else {
                        message = jsonObject.getString("message");
                    }
                }
                MerchantFotoUpload.this.message = message;
            }catch (Exception e) {
                e.printStackTrace();
            }
            dismissLoading();
            Toast.makeText(MerchantFotoUpload.this, MerchantFotoUpload.this.message, Toast.LENGTH_SHORT).show();
            fetchPhotoList();
        }
    }

    /**
     * Same upload flow, sending profileFilePath as fotoProfile.
     */
    private class ProfileUploadTask extends AsyncTask<String,String,String> {

        @Override
        protected String doInBackground(String... strings) {
            Log.d("UPFOTO", " doInBackground File " + profileFilePath);

            String desResponse = null;

            String postUrl = MerchantHelper.replaceBaseUrl(MerchantFotoUpload.this,MerchantHelper.customerProfileV2Url);
            if (profileFilePath != null)
                profileFile = new File(profileFilePath);

            try {

                // Create the form request object
                HttpFormRequest req = new HttpFormRequest(postUrl, requestId, MerchantHelper.getMerchantData(MerchantFotoUpload.this,"tn"),true);
                // Add a regular field
                req.addFormField("custNo", customerNo);
                if (profileFilePath != null)
                    req.addFilePart("fotoProfile", profileFile);

                // Send the request and read the response
                String out = req.finish();

                desResponse = out;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return desResponse;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        /**
         * Same result handling: toast, then a full thumbnail refresh.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d(logTag, "onPostExecute");
            MerchantFotoUpload.this.message = "Gagal Update";
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                if (status.equals("OK")) {
                    message = "Berhasil Update";
                } else {
                    if (status.equals("ERR")) {
                        message = jsonObject.getString("message");
                    } else {
                        message = jsonObject.getString("message");
                    }
                }
                MerchantFotoUpload.this.message = message;
            }catch (Exception e) {
                e.printStackTrace();
            }
            dismissLoading();
            Toast.makeText(MerchantFotoUpload.this, MerchantFotoUpload.this.message, Toast.LENGTH_SHORT).show();
            fetchPhotoList();
        }
    }

    /**
     * Sends every slot whose path is set in one multipart request; slots with null paths are left
     * out, so with no paths set only custNo is sent.
     */
    private class AllPhotosUploadTask extends AsyncTask<String,String,String> {

        @Override
        protected String doInBackground(String... strings) {

            String desResponse = null;

            String postUrl = MerchantHelper.replaceBaseUrl(MerchantFotoUpload.this,MerchantHelper.customerProfileV2Url);
            // File objects are rebuilt from the current paths, so the request carries the latest
            // crops.
            if (ktpFilePath != null)
                ktpFile = new File(ktpFilePath);
            if (npwpFilePath != null)
                npwpFile = new File(npwpFilePath);
            if (selfieFilePath != null)
                selfieFile = new File(selfieFilePath);
            if (tokoFilePath != null)
                tokoFile = new File(tokoFilePath);
            if (ttdFilePath != null)
                ttdFile = new File(ttdFilePath);
            if (profileFilePath != null)
                profileFile = new File(profileFilePath);

            try {

                // Create the form request object
                HttpFormRequest req = new HttpFormRequest(postUrl, requestId, MerchantHelper.getMerchantData(MerchantFotoUpload.this,"tn"),true);
                // Add a regular field
                req.addFormField("custNo", customerNo);
                // Parts are added in the order fotoKtp, fotoSelfie, fotoTtd, fotoNpwp, fotoToko,
                // fotoProfile, each under the same name the single-slot tasks use.
                if (ktpFilePath != null)
                    req.addFilePart("fotoKtp", ktpFile);
                if (selfieFilePath != null)
                    req.addFilePart("fotoSelfie", selfieFile);
                if (ttdFilePath != null)
                    req.addFilePart("fotoTtd", ttdFile);
                if (npwpFilePath != null)
                    req.addFilePart("fotoNpwp", npwpFile);
                if (tokoFilePath != null)
                    req.addFilePart("fotoToko", tokoFile);
                if (profileFilePath != null)
                    req.addFilePart("fotoProfile", profileFile);

                // Send the request and read the response
                String out = req.finish();

                desResponse = out;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return desResponse;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        /**
         * Result handling matches the single-slot tasks: toast, then a full thumbnail refresh.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d(logTag, "onPostExecute");
            MerchantFotoUpload.this.message = "Gagal Update";
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                if (status.equals("OK")) {
                    message = "Berhasil Update";
                } else {
                    if (status.equals("ERR")) {
                        message = jsonObject.getString("message");
                    } else {
                        message = jsonObject.getString("message");
                    }
                }
                MerchantFotoUpload.this.message = message;
            }catch (Exception e) {
                e.printStackTrace();
            }
            dismissLoading();
            Toast.makeText(MerchantFotoUpload.this, MerchantFotoUpload.this.message, Toast.LENGTH_SHORT).show();
            fetchPhotoList();
        }
    }

    /**
     * Downloads one stored image by opening the URL stream and decoding it; any failure yields
     * null, and the view keeps its current picture. AsyncTask.execute runs these loaders one at a
     * time, in the order fetchPhotoList started them.
     */
    private class KtpLoader extends AsyncTask<String, Void, Bitmap> {

        protected Bitmap doInBackground(String... args) {
            Bitmap bitmap = null;
            // try-with-resources closes the stream even when decoding fails.
            try (InputStream in = new URL(args[0]).openStream()) {
                // decodeStream decodes at full size with no sampling, and a body that is not an
                // image makes it return null.
                bitmap = BitmapFactory.decodeStream(in);

            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;

        }

        /**
         * Runs on the main thread, so the ImageView can be updated here; the downloaded bitmap is
         * recycled by toCircleBitmap.
         */
        protected void onPostExecute(Bitmap image) {
            Log.d("FOTOM",String.valueOf(image));
            if(image != null){
                ktpView.setImageBitmap(toCircleBitmap(image));
            }
        }
    }

    /**
     * Same download and circle rendering as KtpLoader, drawing into the selfie view.
     */
    private class SelfieLoader extends AsyncTask<String, Void, Bitmap> {

        protected Bitmap doInBackground(String... args) {
            Bitmap bitmap = null;
            try (InputStream in = new URL(args[0]).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);

            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;

        }

        protected void onPostExecute(Bitmap image) {
            Log.d("FOTOM",String.valueOf(image));
            if(image != null){
                selfieView.setImageBitmap(toCircleBitmap(image));
            }
        }
    }

    /**
     * Same download and circle rendering as KtpLoader, drawing into the TTD view.
     */
    private class TtdLoader extends AsyncTask<String, Void, Bitmap> {

        protected Bitmap doInBackground(String... args) {
            Bitmap bitmap = null;
            try (InputStream in = new URL(args[0]).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);

            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;

        }

        protected void onPostExecute(Bitmap image) {
            Log.d("FOTOM",String.valueOf(image));
            if(image != null){
                ttdView.setImageBitmap(toCircleBitmap(image));
            }
        }
    }

    /**
     * Same download and circle rendering as KtpLoader, drawing into the NPWP view.
     */
    private class NpwpLoader extends AsyncTask<String, Void, Bitmap> {

        protected Bitmap doInBackground(String... args) {
            Bitmap bitmap = null;
            try (InputStream in = new URL(args[0]).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);

            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;

        }

        protected void onPostExecute(Bitmap image) {
            Log.d("FOTOM",String.valueOf(image));
            if(image != null){
                npwpView.setImageBitmap(toCircleBitmap(image));
            }
        }
    }

    /**
     * Same download and circle rendering as KtpLoader, drawing into the profile view.
     */
    private class ProfileLoader extends AsyncTask<String, Void, Bitmap> {

        protected Bitmap doInBackground(String... args) {
            Bitmap bitmap = null;
            try (InputStream in = new URL(args[0]).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);

            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;

        }

        protected void onPostExecute(Bitmap image) {
            Log.d("FOTOM",String.valueOf(image));
            if(image != null){
                profileView.setImageBitmap(toCircleBitmap(image));
            }
        }
    }

    /**
     * Same download and circle rendering as KtpLoader, drawing into the TOKO view.
     */
    private class TokoLoader extends AsyncTask<String, Void, Bitmap> {

        protected Bitmap doInBackground(String... args) {
            Bitmap bitmap = null;
            try (InputStream in = new URL(args[0]).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);

            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;

        }

        protected void onPostExecute(Bitmap image) {
            Log.d("FOTOM",String.valueOf(image));
            if(image != null){
                tokoView.setImageBitmap(toCircleBitmap(image));
            }
        }
    }
}
