/*
 * Lets the merchant view and replace seven photos (profile, toko, banner, KTP, selfie KTP, tanda
 * tangan and NPWP) that are kept on a server. onCreate binds the views and calls fetchPhotoData,
 * which posts the merchant's stored identifiers and fills each image or its status text from the
 * returned paths. An upload button opens showPhotoDialog, which starts TPKamera with a request
 * code. onActivityResult receives the taken file, previews it, and on "Kirim" runs
 * UploadPhotoTask, which posts the file as a form part and then calls fetchPhotoData again. The
 * fields currentRequestCode, currentFileKey and selectedFile carry the choice from the camera
 * result to the upload.
 */
package lpi.myboss.Setting.UserAccount;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import lpi.myboss.Fungsi.TPKamera;
import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jd.DataSyncHelper;
import jd.DatabaseHelper;
import app.dialog.ZoomImageDialog;
import maintenance.MaintenanceChecker;
import app.network.HttpFormRequest;
import app.util2.MerchantHelper;

public class UserAccountPhoto extends AppCompatActivity {

    ProgressBar progressProfileKtp;
    /**
     * Server path of the banner that fetchPhotoData last accepted, handed to ZoomImageDialog when
     * the banner is tapped. It is null until a fetch sets it, and holds the text "null" after a
     * returned value of 10 characters or fewer. The other ...ImageUrl fields follow the same rules
     * for their photos.
     */
    String bannerImageUrl;
    ImageView imgTtd;
    String ktpImageUrl;
    TextView txtTtd;

    /**
     * Path of the selfie KTP photo, shown in imgProfileKtp. fetchPhotoData fills it from
     * cust_foto_selfie.
     */
    String profileKtpImageUrl2;
    TextView txtTtdInfo;
    String ttdImageUrl;
    Button btnUploadTtd;
    String npwpImageUrl;
    ProgressBar progressTtd;
    ImageView imgNpwp;
    TextView txtNpwp;
    TextView txtNpwpInfo;
    Button btnUploadNpwp;
    ProgressBar progressNpwp;
    /**
     * showLoadingDialog replaces this with a new Dialog on each call, so dismissLoadingDialog can
     * only close the dialog that was created last.
     */
    Dialog loadingDialog;

    /**
     * Reassigned by every showPhotoDialog call. The preview dialogs in onActivityResult use local
     * variables with the same names, which hide these fields inside that method.
     */
    AlertDialog.Builder dialogBuilder;
    LayoutInflater inflater;
    View dialogView;

    MerchantHelper helper;
    private DataSyncHelper syncDb;
    DatabaseHelper dbHelper;
    /**
     * Opened in onCreate from dbHelper. After a successful profile upload, UploadPhotoTask writes
     * the new picture through this handle.
     */
    SQLiteDatabase db;

    ImageView imgProfile;
    TextView txtProfile;
    TextView txtProfileInfo;
    Button btnUploadProfile;
    ProgressBar progressProfile;

    ImageView imgToko;
    TextView txtToko;
    TextView txtTokoInfo;
    Button btnUploadToko;
    ProgressBar progressToko;

    ImageView imgBanner;
    TextView txtBanner;
    TextView txtBannerInfo;
    Button btnUploadBanner;
    ProgressBar progressBanner;

    ImageView imgKtp;
    TextView txtKtp;
    TextView txtKtpInfo;
    Button btnUploadKtp;
    ProgressBar progressKtp;

    ImageView imgProfileKtp;
    TextView txtProfileKtp;
    TextView txtProfileKtpInfo;
    Button btnUploadProfileKtp;

    /**
     * File from the last camera result. onActivityResult sets it and "Batal" clears it.
     * UploadPhotoTask reads it twice: once to send it, and once, after a profile upload, to store
     * it locally.
     */
    File selectedFile;
    /**
     * Request code of the last camera result. It picks the progress bar in showProgress and
     * hideProgress, and decides whether a successful upload is also written to tabel_setting. It
     * starts at 0, which matches no bar.
     */
    int currentRequestCode;
    /**
     * Name of the form part that carries the file, for example "fotoKtp". It is set together with
     * currentRequestCode in onActivityResult.
     */
    String currentFileKey;

    String profileImageUrl;
    String tokoImageUrl;

    /**
     * Shown under a photo when the server value is the text "null". failedDisplayText is shown
     * instead when the value has 10 characters or fewer.
     */
    String notUploadedText = "belum upload";
    String failedDisplayText = "gagal ditampilkan";

    String tempFilePath;

    /**
     * Merchant id under "idm", read once in onCreate and sent as the custNo form field of each
     * upload. fetchPhotoData reads the same value again on every call instead of using this field.
     */
    String custNo;
    /**
     * Set by each upload: a failed request or a response that cannot be parsed shows "Upload Gagal".
     */
    String resultMessage = "";

    /**
     * Each photo has a request code, a key that is sent to TPKamera as sName, and a file key that
     * is used as the form part name. onActivityResult repeats the codes 1011 to 1017 as literal
     * case labels, so changing a code here also needs its case label changed.
     */
    int profileRequestCode = 1011;
    String profileKey = "profile";
    String profileLabel = "Profil";
    String profileFileKey = "fotoProfile";

    int tokoRequestCode = 1012;
    String tokoKey = "toko";
    String tokoLabel = "Toko";
    String tokoFileKey = "fotoToko";

    int ktpRequestCode = 1013;
    String ktpKey = "ktp";
    String ktpLabel = "KTP";
    String ktpFileKey = "fotoKtp";

    int selfieRequestCode = 1014;
    String selfieKey = "selfie_ktp";
    String selfieLabel = "Selfie KTP";
    String selfieFileKey = "fotoSelfie";

    int ttdRequestCode = 1015;
    String ttdKey = "tanda_tangan";
    String ttdLabel = "Tanda Tangan";
    String ttdFileKey = "fotoTtd";

    int npwpRequestCode = 1016;
    String npwpKey = "npwp";
    String npwpFileKey = "fotoNpwp";

    int bannerRequestCode = 1017;
    String bannerKey = "banner";
    String bannerFileKey = "fotoBanner";

    /**
     * onCreate replaces this with the merchant id, a hyphen and a random UUID. One value is
     * therefore shared by every upload from this activity instance and differs between instances.
     */
    String uploadId = "null";
    /**
     * Both flags are set by showPhotoDialog just before the camera starts and are sent as the
     * sFrontBack and sCrop extras. Each is "TRUE" only for the profile photo.
     */
    String frontBackFlag = "FALSE";
    String cropFlag = "FALSE";

    String logTag = "UserPhoto";

    /**
     * Created by the first fetchPhotoData call, reused by later calls and stopped in onDestroy.
     */
    private RequestQueue photoRequestQueue;

    /**
     * Receives the photo that TPKamera took. For codes 1011 to 1017 with a non-null Intent, it
     * records the code and its part name, builds selectedFile from the "file" extra, and shows a
     * preview whose "Kirim" button starts UploadPhotoTask. resultCode is only logged and never
     * checked, so any result that carries data is handled. A null Intent is only logged. The four
     * branches differ only in which file key they set.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null) {
            Log.d("CXRESULT", " requestCode " + requestCode + " resultCode " + resultCode + " null != data ");
        } else {
            Log.d("CXRESULT", " requestCode " + requestCode + " resultCode " + resultCode + " null == data ");
        }

        try {
            // Codes 1011 to 1017 are handled here. A result for any other request code does
            // nothing.
            switch (requestCode) {
                case 1011: // profile
                    if (data != null) {
                        Log.d(logTag, "TPKAMERA data != null");

                        String file = data.getStringExtra("file");
                        data.getStringExtra("code");

                        Log.d(logTag, "TPKAMERA file " + file);
                        // These are set before the user confirms. UploadPhotoTask reads the fields
                        // when it runs rather than values captured here, so a later camera result
                        // replaces what it will send.
                        currentRequestCode = requestCode;
                        currentFileKey = profileFileKey;
                        try {
                            // new File throws NullPointerException when the "file" extra is
                            // absent. The handler then logs and returns before any dialog is
                            // built.
                            selectedFile = new File(file);
                        } catch (Exception e) {
                            Log.d("IMG", "ERROR " + e.toString());
                            return;
                        }

                        // Removing tempFilePath does not affect the preview: any exception here is
                        // logged and the dialog still opens.
                        try {
                            File fX = new File(tempFilePath);
                            fX.delete();
                        } catch (Exception e) {
                            Log.d("IMG", "ERROR " + e.toString());
                        }

                        try {
                            if (selectedFile != null) {
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(UserAccountPhoto.this);
                                LayoutInflater inflater = getLayoutInflater();
                                View dialogView = inflater.inflate(R.layout.dialog_image, null);
                                dialogBuilder.setView(dialogView);
                                dialogBuilder.setCancelable(true);
                                dialogBuilder.setTitle("Foto");

                                ImageView imagePreview = (ImageView) dialogView.findViewById(R.id.imagePreview);
                                // decodeFile returns null when the file cannot be decoded, and
                                // setImageBitmap(null) leaves the preview empty. The dialog is
                                // still shown and can still send the file.
                                Bitmap bitmap = BitmapFactory.decodeFile(selectedFile.getAbsolutePath());
                                imagePreview.setImageBitmap(bitmap);

                                dialogBuilder.setPositiveButton("Kirim", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();

                                        // The task reads selectedFile, currentFileKey and
                                        // currentRequestCode when it runs. It therefore sends the
                                        // file previewed here, as long as no other camera result
                                        // arrived in between.
                                        new UploadPhotoTask().execute();
                                    }
                                });
                                dialogBuilder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Cancelling drops only the file. currentRequestCode and
                                        // currentFileKey keep the values just set until the next
                                        // camera result.
                                        selectedFile = null;
                                        dialog.dismiss();
                                    }
                                });
                                dialogBuilder.show();
                            }
                        } catch (Exception e) {
                            Log.d("IMG", "ERROR " + e.toString());
                        }
                    } else {
                        Log.d(logTag, "TPKAMERA data == null");
                    }
                    break;
                // Same flow as the profile branch, with the part name "fotoToko" and progressToko
                // as the bar.
                case 1012: // toko
                    if (data != null) {
                        Log.d(logTag, "TPKAMERA data != null");

                        String file = data.getStringExtra("file");
                        data.getStringExtra("code");

                        Log.d(logTag, "TPKAMERA file " + file);
                        currentRequestCode = requestCode;
                        currentFileKey = tokoFileKey;
                        try {
                            selectedFile = new File(file);
                        } catch (Exception e) {
                            Log.d("IMG", "ERROR " + e.toString());
                            return;
                        }

                        try {
                            File fX = new File(tempFilePath);
                            fX.delete();
                        } catch (Exception e) {
                            Log.d("IMG", "ERROR " + e.toString());
                        }

                        try {
                            if (selectedFile != null) {
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(UserAccountPhoto.this);
                                LayoutInflater inflater = getLayoutInflater();
                                View dialogView = inflater.inflate(R.layout.dialog_image, null);
                                dialogBuilder.setView(dialogView);
                                dialogBuilder.setCancelable(true);
                                dialogBuilder.setTitle("Foto");

                                ImageView imagePreview = (ImageView) dialogView.findViewById(R.id.imagePreview);
                                Bitmap bitmap = BitmapFactory.decodeFile(selectedFile.getAbsolutePath());
                                imagePreview.setImageBitmap(bitmap);

                                dialogBuilder.setPositiveButton("Kirim", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();

                                        new UploadPhotoTask().execute();
                                    }
                                });
                                dialogBuilder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        selectedFile = null;
                                        dialog.dismiss();
                                    }
                                });
                                dialogBuilder.show();
                            }
                        } catch (Exception e) {
                            Log.d("IMG", "ERROR " + e.toString());
                        }
                    } else {
                        Log.d(logTag, "TPKAMERA data == null");
                    }
                    break;

                case 1013: // ktp
                case 1014: // selfie ktp
                case 1015: // tanda tangan
                case 1016: // npwp
                    if (data != null) {
                        Log.d(logTag, "TPKAMERA data != null");

                        String file = data.getStringExtra("file");
                        data.getStringExtra("code");

                        Log.d(logTag, "TPKAMERA file " + file);
                        // Same flow as the profile branch, with the part name and progress bar of
                        // the photo taken ("fotoKtp", "fotoSelfie", "fotoTtd" or "fotoNpwp").
                        currentRequestCode = requestCode;
                        // Worked example: for 1015 the first test fails and the second fails, so
                        // the third picks "fotoTtd". Any code reaching this point that is not
                        // 1013, 1014 or 1015 gets "fotoNpwp".
                        currentFileKey = requestCode == ktpRequestCode ? ktpFileKey : requestCode == selfieRequestCode
                                ? selfieFileKey : requestCode == ttdRequestCode ? ttdFileKey : npwpFileKey;
                        try {
                            selectedFile = new File(file);
                        } catch (Exception e) {
                            Log.d("IMG", "ERROR " + e.toString());
                            return;
                        }

                        try {
                            File fX = new File(tempFilePath);
                            fX.delete();
                        } catch (Exception e) {
                            Log.d("IMG", "ERROR " + e.toString());
                        }

                        try {
                            if (selectedFile != null) {
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(UserAccountPhoto.this);
                                LayoutInflater inflater = getLayoutInflater();
                                View dialogView = inflater.inflate(R.layout.dialog_image, null);
                                dialogBuilder.setView(dialogView);
                                dialogBuilder.setCancelable(true);
                                dialogBuilder.setTitle("Foto");

                                ImageView imagePreview = (ImageView) dialogView.findViewById(R.id.imagePreview);
                                Bitmap bitmap = BitmapFactory.decodeFile(selectedFile.getAbsolutePath());
                                imagePreview.setImageBitmap(bitmap);

                                dialogBuilder.setPositiveButton("Kirim", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();

                                        new UploadPhotoTask().execute();
                                    }
                                });
                                dialogBuilder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        selectedFile = null;
                                        dialog.dismiss();
                                    }
                                });
                                dialogBuilder.show();
                            }
                        } catch (Exception e) {
                            Log.d("IMG", "ERROR " + e.toString());
                        }
                    } else {
                        Log.d(logTag, "TPKAMERA data == null");
                    }
                    break;
                // Same flow again, with the part name "fotoBanner". An upload from here shows
                // progressBanner.
                case 1017: // banner
                    if (data != null) {
                        Log.d(logTag, "TPKAMERA data != null");

                        String file = data.getStringExtra("file");
                        data.getStringExtra("code");

                        Log.d(logTag, "TPKAMERA file " + file);
                        currentRequestCode = requestCode;
                        currentFileKey = bannerFileKey;
                        try {
                            selectedFile = new File(file);
                        } catch (Exception e) {
                            Log.d("IMG", "ERROR " + e.toString());
                            return;
                        }

                        try {
                            File fX = new File(tempFilePath);
                            fX.delete();
                        } catch (Exception e) {
                            Log.d("IMG", "ERROR " + e.toString());
                        }

                        try {
                            if (selectedFile != null) {
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(UserAccountPhoto.this);
                                LayoutInflater inflater = getLayoutInflater();
                                View dialogView = inflater.inflate(R.layout.dialog_image, null);
                                dialogBuilder.setView(dialogView);
                                dialogBuilder.setCancelable(true);
                                dialogBuilder.setTitle("Foto");

                                ImageView imagePreview = (ImageView) dialogView.findViewById(R.id.imagePreview);
                                Bitmap bitmap = BitmapFactory.decodeFile(selectedFile.getAbsolutePath());
                                imagePreview.setImageBitmap(bitmap);

                                dialogBuilder.setPositiveButton("Kirim", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();

                                        new UploadPhotoTask().execute();
                                    }
                                });
                                dialogBuilder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        selectedFile = null;
                                        dialog.dismiss();
                                    }
                                });
                                dialogBuilder.show();
                            }
                        } catch (Exception e) {
                            Log.d("IMG", "ERROR " + e.toString());
                        }
                    } else {
                        Log.d(logTag, "TPKAMERA data == null");
                    }
                    break;
            }
        } catch (Exception e) {
            Log.d(logTag, "TPKAMERA ERR " + e.toString());
        }
    }

    /**
     * Order matters here. The views must be bound before fetchPhotoData runs, because its response
     * writes into them, and before the listeners below are attached to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_account_foto_main);
        MaintenanceChecker maintenanceChecker;

        maintenanceChecker = new MaintenanceChecker(this);
        maintenanceChecker.checkMaintenance();

        dbHelper = new DatabaseHelper(this);
        syncDb = new DataSyncHelper(this);

        syncDb.open();

        // This is the handle that UploadPhotoTask later uses to update tabel_setting.
        db = dbHelper.getReadableDatabase();

        // helper shows the result dialogs of uploads and the error dialog of a failed fetch.
        helper = new MerchantHelper(UserAccountPhoto.this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Upload Foto");
        setSupportActionBar(toolbar);

        // Worked example: with a merchant id of "M1" this gives "M1-" followed by a 36-character
        // UUID. The value is fixed for the life of this activity.
        uploadId = MerchantHelper.getMerchantData(UserAccountPhoto.this, "idm") + "-" + UUID.randomUUID().toString();
        custNo = MerchantHelper.getMerchantData(UserAccountPhoto.this, "idm");

        //PROFILE
        imgProfile = findViewById(R.id.img_foto_profil);
        txtProfile = findViewById(R.id.txt_foto_profil);
        txtProfileInfo = findViewById(R.id.txt_foto_profil_info);
        btnUploadProfile = findViewById(R.id.btn_upload_profile);
        progressProfile = findViewById(R.id.progress_foto_profile);

        //TOKO
        imgToko = findViewById(R.id.img_foto_toko);
        txtToko = findViewById(R.id.txt_foto_toko);
        txtTokoInfo = findViewById(R.id.txt_foto_toko_info);
        btnUploadToko = findViewById(R.id.btn_upload_toko);
        progressToko = findViewById(R.id.progress_foto_toko);

        //BANNER
        imgBanner = findViewById(R.id.img_foto_banner);
        txtBanner = findViewById(R.id.txt_foto_banner);
        txtBannerInfo = findViewById(R.id.txt_foto_banner_info);
        btnUploadBanner = findViewById(R.id.btn_upload_banner);
        progressBanner = findViewById(R.id.progress_foto_banner);

        //KTP
        imgKtp = findViewById(R.id.img_foto_ktp);
        txtKtp = findViewById(R.id.txt_foto_ktp);
        txtKtpInfo = findViewById(R.id.txt_foto_ktp_info);
        btnUploadKtp = findViewById(R.id.btn_upload_ktp);
        progressKtp = findViewById(R.id.progress_foto_ktp);

        imgProfileKtp = findViewById(R.id.img_foto_profile_ktp);
        txtProfileKtp = findViewById(R.id.txt_foto_profile_ktp);
        txtProfileKtpInfo = findViewById(R.id.txt_foto_profile_ktp_info);
        btnUploadProfileKtp = findViewById(R.id.btn_upload_profile_ktp);
        progressProfileKtp = findViewById(R.id.progress_foto_profile_ktp);

        //TTD
        imgTtd = findViewById(R.id.img_foto_ttd);
        txtTtd = findViewById(R.id.txt_foto_ttd);
        txtTtdInfo = findViewById(R.id.txt_foto_ttd_info);
        btnUploadTtd = findViewById(R.id.btn_upload_ttd);
        progressTtd = findViewById(R.id.progress_foto_ttd);

        //NPWP
        imgNpwp = findViewById(R.id.img_foto_npwp);
        txtNpwp = findViewById(R.id.txt_foto_npwp);
        txtNpwpInfo = findViewById(R.id.txt_foto_npwp_info);
        btnUploadNpwp = findViewById(R.id.btn_upload_npwp);
        progressNpwp = findViewById(R.id.progress_foto_npwp);

        // The loading dialog that this shows cannot be cancelled, so the screen stays covered
        // until the response listener or the error listener dismisses it.
        fetchPhotoData();

        // Each upload button passes its request code, a title, a hint text and the key sent to
        // TPKamera. The request code later selects the branch in onActivityResult and the progress
        // bar that is shown during the upload.
        btnUploadProfile.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View arg0) {
                showPhotoDialog(profileRequestCode, "Foto Profile", "Pastikan pengambilan foto profile pada cahaya yang cukup dan hasil gambar jelas", profileKey);
            } // end method onClick
        }); // end anonymous inner class

        btnUploadToko.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View arg0) {
                showPhotoDialog(tokoRequestCode, "Foto Toko", "Pastikan pengambilan foto toko pada cahaya yang cukup dan hasil gambar jelas", tokoKey);
            } // end method onClick
        }); // end anonymous inner class

        btnUploadBanner.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View arg0) {
                showPhotoDialog(bannerRequestCode, "Foto Banner", "Pastikan pengambilan foto banner pada cahaya yang cukup dan hasil gambar jelas", bannerKey);
            } // end method onClick
        }); // end anonymous inner class

        btnUploadKtp.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View arg0) {
                showPhotoDialog(ktpRequestCode, "Foto KTP", "Pastikan pengambilan foto ktp pada cahaya yang cukup dan hasil gambar jelas", ktpKey);
            } // end method onClick
        }); // end anonymous inner class

        // The selfie button belongs to the views named ProfileKtp and uses selfieRequestCode,
        // 1014.
        btnUploadProfileKtp.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View arg0) {
                showPhotoDialog(selfieRequestCode, "Foto Selfie", "Pastikan pengambilan foto selfie dirimu pada cahaya yang cukup dan hasil gambar jelas", selfieKey);
            } // end method onClick
        }); // end anonymous inner class

        btnUploadTtd.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View arg0) {
                showPhotoDialog(ttdRequestCode, "Foto Tanda Tangan", "Pastikan pengambilan foto tanda tangan pada cahaya yang cukup dan hasil gambar jelas diatas kertas putih dan tanda tangan warna hitam", ttdKey);
            } // end method onClick
        }); // end anonymous inner class

        btnUploadNpwp.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View arg0) {
                showPhotoDialog(npwpRequestCode, "Foto NPWP", "Pastikan pengambilan foto npwp pada cahaya yang cukup dan hasil gambar jelas", npwpKey);
            } // end method onClick
        }); // end anonymous inner class

        // Tapping an image opens it enlarged from the URL field that fetchPhotoData set. Before
        // any fetch sets it, the field is null. After a value of 10 characters or fewer, it holds
        // the text "null".
        imgProfile.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View arg0) {
                ZoomImageDialog dialog = new ZoomImageDialog(UserAccountPhoto.this);
                dialog.setImageUrl(MerchantHelper.replaceBaseUrl(UserAccountPhoto.this, profileImageUrl));
                dialog.show();
            } // end method onClick
        }); // end anonymous inner class

        imgToko.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View arg0) {
                ZoomImageDialog dialog = new ZoomImageDialog(UserAccountPhoto.this);
                dialog.setImageUrl(MerchantHelper.replaceBaseUrl(UserAccountPhoto.this, tokoImageUrl));
                dialog.show();
            } // end method onClick
        }); // end anonymous inner class

        imgBanner.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View arg0) {
                ZoomImageDialog dialog = new ZoomImageDialog(UserAccountPhoto.this);
                dialog.setImageUrl(MerchantHelper.replaceBaseUrl(UserAccountPhoto.this, bannerImageUrl));
                dialog.show();
            } // end method onClick
        }); // end anonymous inner class

        imgKtp.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View arg0) {
                ZoomImageDialog dialog = new ZoomImageDialog(UserAccountPhoto.this);
                dialog.setImageUrl(MerchantHelper.replaceBaseUrl(UserAccountPhoto.this, ktpImageUrl));
                dialog.show();
            } // end method onClick
        }); // end anonymous inner class

        // The selfie image uses profileKtpImageUrl2, which fetchPhotoData fills from
        // cust_foto_selfie.
        imgProfileKtp.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View arg0) {
                ZoomImageDialog dialog = new ZoomImageDialog(UserAccountPhoto.this);
                dialog.setImageUrl(MerchantHelper.replaceBaseUrl(UserAccountPhoto.this, profileKtpImageUrl2));
                dialog.show();
            } // end method onClick
        }); // end anonymous inner class

        imgTtd.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View arg0) {
                ZoomImageDialog dialog = new ZoomImageDialog(UserAccountPhoto.this);
                dialog.setImageUrl(MerchantHelper.replaceBaseUrl(UserAccountPhoto.this, ttdImageUrl));
                dialog.show();
            } // end method onClick
        }); // end anonymous inner class

        imgNpwp.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View arg0) {
                ZoomImageDialog dialog = new ZoomImageDialog(UserAccountPhoto.this);
                dialog.setImageUrl(MerchantHelper.replaceBaseUrl(UserAccountPhoto.this, npwpImageUrl));
                dialog.show();
            } // end method onClick
        }); // end anonymous inner class
    }

    /**
     * Stopping the queue halts its dispatcher threads, so queued fetches are no longer processed.
     * The null check covers an activity destroyed before fetchPhotoData created the queue.
     */
    @Override
    protected void onDestroy() {
        if (photoRequestQueue != null) {
            photoRequestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Shows a hint dialog whose OK button starts TPKamera for a result under requestCode, so the
     * photo comes back to onActivityResult with the same code. Worked example: the toko button
     * sends sCode "1012", sName "toko", sFrontBack "FALSE" and sCrop "FALSE".
     */
    private void showPhotoDialog(int requestCode, String mTitle, String mInfo, String name) {
        dialogBuilder = new AlertDialog.Builder(this);
        inflater = getLayoutInflater();
        dialogView = inflater.inflate(R.layout.reg_info, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setTitle(mTitle);

        // The flags are fields, not locals, and the OK listener reads them when it is tapped. Each
        // call sets both flags, so they match the dialog on screen unless another dialog was
        // opened after it.
        if (requestCode == profileRequestCode) {
            frontBackFlag = "TRUE";
        } else {
            frontBackFlag = "FALSE";
        }

        if (requestCode == profileRequestCode) {
            cropFlag = "TRUE";
        } else {
            cropFlag = "FALSE";
        }

        // The listener captures codeText, name and requestCode. Java allows this because none of
        // them is reassigned in this method.
        final String codeText = String.valueOf(requestCode);
        TextView textInfo = (TextView) dialogView.findViewById(R.id.textView16);
        textInfo.setText(mInfo);
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int whichButton) {
                Intent i = new Intent(UserAccountPhoto.this, TPKamera.class);
                i.putExtra("sCode", codeText);
                i.putExtra("sName", name);
                i.putExtra("sFrontBack", frontBackFlag);
                i.putExtra("sCrop", cropFlag);
                startActivityForResult(i, requestCode);
            }
        });
        dialogBuilder.setNegativeButton("BATAL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int whichButton) {
                dlg.dismiss();
            }
        });
        dialogBuilder.show();
    }

    /**
     * Sends one photo as a multipart form on a background thread, then reports the outcome and
     * refreshes all photos. It takes no parameters and reads the activity's fields instead, so
     * those fields must be set before execute() is called.
     */
    private class UploadPhotoTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String IMG = null;

            // The upload URL is MerchantHelper.customerProfileV2Url passed through replaceBaseUrl.
            // The fetch instead builds its URL from baseUrlAws.
            String uploadURL = MerchantHelper.replaceBaseUrl(UserAccountPhoto.this, MerchantHelper.customerProfileV2Url);

            try {
                // The arguments are the URL, this activity's uploadId, the merchant value stored
                // under "tn" and true. The "tn" value is the same one the fetch sends as its
                // x-toko-pintar-key header.
                HttpFormRequest form = new HttpFormRequest(uploadURL, uploadId, MerchantHelper.getMerchantData(UserAccountPhoto.this, "tn"), true);
                form.addFormField("custNo", custNo);

                // If selectedFile is null, only the custNo field is sent.
                if (selectedFile != null) {
                    form.addFilePart(currentFileKey, selectedFile);
                }

                // finish() sends the form and returns the response body. An IOException from any
                // step leaves IMG null, and onPostExecute treats null as a failure.
                IMG = form.finish();

            } catch (IOException e) {
                e.printStackTrace();
            }

            return IMG;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shows the progress bar that matches currentRequestCode. onPostExecute uses the same
            // field to choose which bar to hide.
            showProgress();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            hideProgress();

            Log.d("UPLOADFOTO", "onPostExecute");

            try {
                Log.d("UPLOADFOTO", "result " + result);
            } catch (Exception ee) {
                Log.d("UPLOADFOTO", "Error");
            }

            // A null result means the request failed with IOException. Parsing is skipped, and
            // the failure message is shown, as for a response that cannot be parsed.
            resultMessage = "Upload Gagal";
            if (result != null) {
                JSONObject object = null;
                try {
                    object = new JSONObject(result);

                    // getString throws JSONException if "status" or "message" is missing. The
                    // catch below then leaves the failure message.
                    String status = object.getString("status");
                    String message = object.getString("message");

                    // Worked example: a body with status "OK" shows "Berhasil Update". Any other
                    // status shows the server's own message text.
                    if (status.equals("OK")) {
                        resultMessage = "Berhasil Update";

                        // The uploaded file is stored, since imgProfile still shows the picture
                        // of the previous fetch (none on the first upload).
                        if (currentRequestCode == profileRequestCode) {
                            Log.d("PHOTOPROFILE", "PROFILE BERHASIL");
                            // Re-encodes the sent file as JPEG at quality 100 and stores the bytes
                            // in column picture1 of tabel_setting. Only a failure in the database
                            // step is caught; it is logged and skipped.
                            Bitmap bitmap = BitmapFactory.decodeFile(selectedFile.getAbsolutePath());
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            byte[] byteArray = stream.toByteArray();
                            try {
                                ContentValues cv = new ContentValues();
                                cv.put("picture1", byteArray);

                                // update changes existing rows only. If no row has kode
                                // 'foto_profil', nothing is written and no exception is raised.
                                db.update("tabel_setting", cv, "kode ='foto_profil'", null);

                                Log.d("PHOTOPROFILE", "PROFILE BERHASIL - OK " + byteArray);
                            } catch (Exception e) {
                                Log.d("PHOTOPROFILE", "PROFILE BERHASIL - NO UPDATE IN APPSTATUS");
                            }
                        } else {
                            Log.d("PHOTOPROFILE", "BUKAN PROFILE BERHASIL");
                        }
                    } else {
                        resultMessage = message;
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }

            // If showDialog throws, a second attempt is made with an empty message. An exception
            // from that second call is not caught.
            try {
                helper.showDialog("Upload Foto", resultMessage);
            } catch (Exception e) {
                helper.showDialog("Upload Foto", "");
            }

            // Every upload, successful or not, is followed by a refresh of all seven photos, so
            // the screen shows the paths the server now returns.
            fetchPhotoData();
        }

    }

    // Loads the stored photo paths from the server and shows each photo or its status text
    private void fetchPhotoData() {
        // Shows a new non-cancellable loading dialog on each call. The response listener and the
        // error listener both dismiss it.
        showLoadingDialog();

        // The request queue is created on the first call and reused.
        if (photoRequestQueue == null) {
            photoRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        RequestQueue requestQueue = photoRequestQueue;

        // new JSONObject(params) turns this raw map into the JSON request body. The five values
        // come from MerchantHelper, and guid comes from getUniqueId with "-" as its argument.
        HashMap params = new HashMap();

        params.put("custNo", MerchantHelper.getMerchantData(UserAccountPhoto.this, "idm"));
        params.put("custNoHp", MerchantHelper.getMerchantData(UserAccountPhoto.this, "nh"));
        params.put("custImei", MerchantHelper.getMerchantData(UserAccountPhoto.this, "imei"));
        params.put("guid", MerchantHelper.getUniqueId(UserAccountPhoto.this, "-"));
        params.put("custPin", MerchantHelper.getMerchantData(UserAccountPhoto.this, "pn"));

        String url = MerchantHelper.replaceBaseUrl(UserAccountPhoto.this, MerchantHelper.baseUrlAws + "/api/v1/victory/dokumen/customer");

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is dismissed before parsing, so a non-OK status or a JSON
                        // error still clears it. The later dismiss after each element then has no
                        // visible effect.
                        dismissLoadingDialog();

                        String status = "";
                        JSONArray msg;

                        try {
                            status = response.getString("status");
                            // Only "ERR" shows the server's message array as errors. Any other
                            // non-OK status returns without changing the screen.
                            if (!status.equals("OK")) {
                                if (status.equals("ERR")) {
                                    new MerchantHelper(UserAccountPhoto.this).showErrorArray(response.getJSONArray("message"));
                                }
                                return;
                            } else {
                                msg = response.getJSONArray("message");

                                // An empty array leaves every image, status text and URL field as
                                // it was.
                                if (msg.length() == 0) {
                                    return;
                                }

                                // Each element writes to the same views and fields, so when
                                // several elements arrive, the last readable one decides what is
                                // shown.
                                for (int i = 0; i < msg.length(); i++) {
                                    try {
                                        JSONObject object = msg.getJSONObject(i);

                                        // getString throws JSONException when a key is missing,
                                        // which skips the rest of this element. A JSON null comes
                                        // back as the text "null", so the checks below detect it
                                        // by comparing with "null" rather than with null.
                                        String fotoKtpImeji = object.getString("cust_foto_ktp");
                                        String fotoSelfieImeji = object.getString("cust_foto_selfie");
                                        String fotoTtdImeji = object.getString("cust_foto_ttd");
                                        String fotoNpwpImeji = object.getString("cust_foto_npwp");
                                        String fotoTokoImeji = object.getString("cust_foto_toko");
                                        String fotoProfileImeji = object.getString("cust_foto_profile");
                                        String fotoBannerImeji = object.getString("cust_foto_banner");

                                        //SIMPAN KE APPSTATUS - LOCAL
                                        try {
                                            String imageValue = fotoProfileImeji;

                                            // The profile path is stored even when it is "null" or
                                            // short. The value encrypted by encryptString is saved
                                            // under "foto_profil" in the "MerchantInfo"
                                            // preferences, and commit() writes it synchronously on
                                            // the main thread.
                                            SharedPreferences.Editor spe = getSharedPreferences("MerchantInfo", MODE_PRIVATE).edit();
                                            spe.putString("foto_profil", MerchantHelper.encryptString(UserAccountPhoto.this, imageValue));
                                            spe.commit();

                                            Log.d("UPLOADFOTO", "UPLOADFOTO OK " + imageValue);
                                        } catch (Exception e) {
                                            Log.d("UPLOADFOTO", "UPLOADFOTO Error");
                                        }

                                        // Values of up to 10 characters are not usable image paths
                                        if (fotoKtpImeji != null && !fotoKtpImeji.equals("null")) {
                                            txtKtpInfo.setVisibility(View.GONE);
                                            if (fotoKtpImeji.length() > 10) {
                                                try {
                                                    ktpImageUrl = fotoKtpImeji;
                                                    // Picasso loads asynchronously. This try only
                                                    // catches errors raised while building the request;
                                                    // a download that fails later is not reported here.
                                                    Picasso.get().load(MerchantHelper.replaceBaseUrl(UserAccountPhoto.this, fotoKtpImeji))
                                                            .into(imgKtp);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                ktpImageUrl = "null";
                                                imgKtp.setImageResource(R.drawable.ic_shortcut_image);
                                                txtKtpInfo.setVisibility(View.VISIBLE);
                                                txtKtpInfo.setText(failedDisplayText);
                                            }

                                        } else {
                                            txtKtpInfo.setVisibility(View.VISIBLE);
                                            txtKtpInfo.setText(notUploadedText);
                                        }


                                        // Same rules as for KTP, applied to the selfie path,
                                        // imgProfileKtp and profileKtpImageUrl2.
                                        if (fotoSelfieImeji != null && !fotoSelfieImeji.equals("null")) {
                                            txtProfileKtpInfo.setVisibility(View.GONE);
                                            if (fotoSelfieImeji.length() > 10) {
                                                try {
                                                    profileKtpImageUrl2 = fotoSelfieImeji;
                                                    Picasso.get().load(MerchantHelper.replaceBaseUrl(UserAccountPhoto.this, fotoSelfieImeji))
                                                            .into(imgProfileKtp);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                profileKtpImageUrl2 = "null";
                                                imgProfileKtp.setImageResource(R.drawable.ic_shortcut_image);
                                                txtProfileKtpInfo.setVisibility(View.VISIBLE);
                                                txtProfileKtpInfo.setText(failedDisplayText);
                                            }

                                        } else {
                                            txtProfileKtpInfo.setVisibility(View.VISIBLE);
                                            txtProfileKtpInfo.setText(notUploadedText);
                                        }


                                        // Same rules, applied to the tanda tangan path, imgTtd and
                                        // ttdImageUrl.
                                        if (fotoTtdImeji != null && !fotoTtdImeji.equals("null")) {
                                            txtTtdInfo.setVisibility(View.GONE);
                                            if (fotoTtdImeji.length() > 10) {
                                                try {
                                                    ttdImageUrl = fotoTtdImeji;
                                                    Picasso.get().load(MerchantHelper.replaceBaseUrl(UserAccountPhoto.this, fotoTtdImeji))
                                                            .into(imgTtd);

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                ttdImageUrl = "null";
                                                imgTtd.setImageResource(R.drawable.ic_shortcut_image);
                                                txtTtdInfo.setVisibility(View.VISIBLE);
                                                txtTtdInfo.setText(failedDisplayText);
                                            }

                                        } else {
                                            txtTtdInfo.setVisibility(View.VISIBLE);
                                            txtTtdInfo.setText(notUploadedText);
                                        }


                                        // Same rules, applied to the NPWP path, imgNpwp and
                                        // npwpImageUrl.
                                        if (fotoNpwpImeji != null && !fotoNpwpImeji.equals("null")) {
                                            txtNpwpInfo.setVisibility(View.GONE);
                                            if (fotoNpwpImeji.length() > 10) {
                                                try {
                                                    npwpImageUrl = fotoNpwpImeji;
                                                    Picasso.get().load(MerchantHelper.replaceBaseUrl(UserAccountPhoto.this, fotoNpwpImeji))
                                                            .into(imgNpwp);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                npwpImageUrl = "null";
                                                imgNpwp.setImageResource(R.drawable.ic_shortcut_image);
                                                txtNpwpInfo.setVisibility(View.VISIBLE);
                                                txtNpwpInfo.setText(failedDisplayText);
                                            }

                                        } else {
                                            txtNpwpInfo.setVisibility(View.VISIBLE);
                                            txtNpwpInfo.setText(notUploadedText);
                                        }


                                        // Same rules, applied to the toko path, imgToko and
                                        // tokoImageUrl.
                                        if (fotoTokoImeji != null && !fotoTokoImeji.equals("null")) {
                                            txtTokoInfo.setVisibility(View.GONE);
                                            if (fotoTokoImeji.length() > 10) {
                                                try {
                                                    tokoImageUrl = fotoTokoImeji;
                                                    Picasso.get().load(MerchantHelper.replaceBaseUrl(UserAccountPhoto.this, fotoTokoImeji))
                                                            .into(imgToko);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                tokoImageUrl = "null";
                                                imgToko.setImageResource(R.drawable.ic_shortcut_image);
                                                txtTokoInfo.setVisibility(View.VISIBLE);
                                                txtTokoInfo.setText(failedDisplayText);
                                            }

                                        } else {
                                            txtTokoInfo.setVisibility(View.VISIBLE);
                                            txtTokoInfo.setText(notUploadedText);
                                        }

                                        // Same rules, applied to the banner path, imgBanner and
                                        // bannerImageUrl.
                                        if (fotoBannerImeji != null && !fotoBannerImeji.equals("null")) {
                                            txtBannerInfo.setVisibility(View.GONE);
                                            if (fotoBannerImeji.length() > 10) {
                                                try {
                                                    bannerImageUrl = fotoBannerImeji;
                                                    Picasso.get().load(MerchantHelper.replaceBaseUrl(UserAccountPhoto.this, fotoBannerImeji))
                                                            .into(imgBanner);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                bannerImageUrl = "null";
                                                imgBanner.setImageResource(R.drawable.ic_shortcut_image);
                                                txtBannerInfo.setVisibility(View.VISIBLE);
                                                txtBannerInfo.setText(failedDisplayText);
                                            }

                                        } else {
                                            txtBannerInfo.setVisibility(View.VISIBLE);
                                            txtBannerInfo.setText(notUploadedText);
                                        }


                                        // The profile photo follows the same rules. Its path was
                                        // already saved to preferences above, before these checks
                                        // ran.
                                        if (fotoProfileImeji != null && !fotoProfileImeji.equals("null")) {
                                            txtProfileInfo.setVisibility(View.GONE);
                                            if (fotoProfileImeji.length() > 10) {
                                                try {
                                                    profileImageUrl = fotoProfileImeji;
                                                    Picasso.get().load(MerchantHelper.replaceBaseUrl(UserAccountPhoto.this, fotoProfileImeji))
                                                            .into(imgProfile);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                profileImageUrl = "null";
                                                imgProfile.setImageResource(R.drawable.ic_shortcut_image);
                                                txtProfileInfo.setVisibility(View.VISIBLE);
                                                txtProfileInfo.setText(failedDisplayText);
                                            }

                                        } else {
                                            txtProfileInfo.setVisibility(View.VISIBLE);
                                            txtProfileInfo.setText(notUploadedText);
                                        }


                                        dismissLoadingDialog();

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                },
                new Response.ErrorListener() {
                    // Network and HTTP errors land here, including those of the fetch started from
                    // onCreate. They show the same "Upload Gagal" text as a failed upload.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("error nih ", error.toString());

                        dismissLoadingDialog();

                        helper.showDialog("Upload Foto", "Upload Gagal");
                    }
                }
        ) {

            // Replaces Volley's default headers with only the x-toko-pintar-key header, which
            // carries the merchant "tn" value. JsonRequest sets the JSON body's content type
            // separately.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> header = new HashMap<String, String>();
                header.put("x-toko-pintar-key", MerchantHelper.getMerchantData(UserAccountPhoto.this, "tn"));

                return header;
            }
        };

        // Caching is off, so each call goes to the network rather than to Volley's cache.
        jsonRequest.setShouldCache(false);
        requestQueue.add(jsonRequest);
    }

    /**
     * Inflates start_loading into a new dialog styled ThemeCustomDialog2. Neither the back button
     * nor a touch outside can close it, and the field keeps only the newest dialog.
     */
    private void showLoadingDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.start_loading, null);

        loadingDialog = new Dialog(this, R.style.ThemeCustomDialog2);
        loadingDialog.setContentView(view);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * Swallows every exception, including a NullPointerException when no dialog was ever shown, so
     * any listener can call it without a check.
     */
    private void dismissLoadingDialog() {
        try {
            loadingDialog.dismiss();
        } catch (Exception ee) {
        }
    }

    /**
     * Maps the current request code to its progress bar; for example, 1014 shows
     * progressProfileKtp. A code outside 1011 to 1017, such as the initial 0, shows none.
     */
    private void showProgress() {
        if (currentRequestCode == profileRequestCode) {
            progressProfile.setVisibility(View.VISIBLE);
        } else if (currentRequestCode == tokoRequestCode) {
            progressToko.setVisibility(View.VISIBLE);
        } else if (currentRequestCode == ktpRequestCode) {
            progressKtp.setVisibility(View.VISIBLE);
        } else if (currentRequestCode == selfieRequestCode) {
            progressProfileKtp.setVisibility(View.VISIBLE);
        } else if (currentRequestCode == ttdRequestCode) {
            progressTtd.setVisibility(View.VISIBLE);
        } else if (currentRequestCode == npwpRequestCode) {
            progressNpwp.setVisibility(View.VISIBLE);
        } else if (currentRequestCode == bannerRequestCode) {
            progressBanner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirror of showProgress. It hides the bar that was shown only if currentRequestCode is
     * unchanged between onPreExecute and onPostExecute.
     */
    private void hideProgress() {
        if (currentRequestCode == profileRequestCode) {
            progressProfile.setVisibility(View.GONE);
        } else if (currentRequestCode == tokoRequestCode) {
            progressToko.setVisibility(View.GONE);
        } else if (currentRequestCode == ktpRequestCode) {
            progressKtp.setVisibility(View.GONE);
        } else if (currentRequestCode == selfieRequestCode) {
            progressProfileKtp.setVisibility(View.GONE);
        } else if (currentRequestCode == ttdRequestCode) {
            progressTtd.setVisibility(View.GONE);
        } else if (currentRequestCode == npwpRequestCode) {
            progressNpwp.setVisibility(View.GONE);
        } else if (currentRequestCode == bannerRequestCode) {
            progressBanner.setVisibility(View.GONE);
        }
    }
}
