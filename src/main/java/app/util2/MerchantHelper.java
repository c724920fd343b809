package app.util2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.onesignal.OSDeviceState;
import com.onesignal.OneSignal;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import jd.DataSyncHelper;
import jd.DatabaseHelper;
import kf.Encryptor;
import lpi.myboss.Login.LoginActivity;
import lpi.myboss.R;
import lpi.myboss.Setting.UserAccount.UserAccountUpdate;
import mb.DeviceScanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static state is limited to the URL fields, keyBytes and uniqueId. Anything that must outlive an
 * instance goes to SharedPreferences files (MerchantInfo, SwitchApi, PREF_UNIQUE_ID and others) or
 * to SQLite. Instance fields belong to one helper, and two sync callbacks build a fresh
 * MerchantHelper around the same activity, so that object does not see this one's loading dialog,
 * cursors or database field.
 */
public class MerchantHelper {

    // ==========================================================================================
    //                                       PPOB BACKEND                                       @
    // ==========================================================================================

    /* Base URL API PPOB */
    public static String baseUrlHttps   = "https://api.shop-app.example";
    /**
     * These base strings are public and not final, so other code can reassign them. However, every
     * endpoint constant below concatenates baseUrlAws once, during class initialisation, so a
     * later assignment does not reach those constants. replaceBaseUrl swaps baseUrlHttps for
     * baseUrlHttp inside a finished URL, and with both set to the same text that swap leaves the
     * URL unchanged.
     */
    public static String baseUrlHttp    = "https://api.shop-app.example";
    public static String webBaseUrl     = "https://shop-app.example";
    public static String baseUrlAws     = "https://api.shop-app.example";

    /**
     * Each endpoint constant is evaluated in declaration order during static initialisation, so
     * baseUrlAws must stay declared above this table. Because baseUrlAws is not final, these
     * constants are not compile-time constants and are not inlined into other classes; callers
     * read the values computed when this class loaded.
     */
    public static final String menuFilterUrl                    = baseUrlAws + "/api/v1/android/menu/filter";
    public static final String homeBannerUrl                    = baseUrlAws + "/api/v1/android/home/banner";
    public static final String homeBannerStatusUrl              = baseUrlAws + "/api/v1/android/home/bannerstatus";
    public static final String homeSplashImageUrl               = baseUrlAws + "/api/v1/android/home/splashimage";
    public static final String customerGeneralUrl               = baseUrlAws + "/api/v1/android/customer/general";
    public static final String generalFilterUrl                 = baseUrlAws + "/api/v1/android/general/filter";
    public static final String deleteAccountUrl                 = baseUrlAws + "/api/v1/customer/delete/account";
    public static final String loginUrl                         = baseUrlAws + "/api/v1/login";
    public static final String verifyOtpUrl                     = baseUrlAws + "/api/v1/login/verifyotp";
    public static final String requestOtpUrl                    = baseUrlAws + "/api/v1/login/reqotp";
    public static final String resendOtpUrl                     = baseUrlAws + "/api/v1/login/resendotp";
    public static final String continueByGmailUrl               = baseUrlAws + "/api/v1/login/continuebygmail";
    public static final String userPasswordLoginUrl             = baseUrlAws + "/api/v1/login/userpassword";
    public static final String registerUrl                      = baseUrlAws + "/api/v1/customer/register";
    public static final String wantOtpUrl                       = baseUrlAws + "/api/v1/customer/want/otp";
    public static final String verifyRegisterOtpUrl             = baseUrlAws + "/api/v1/customer/verify/otp";
    public static final String registrationUrl                  = baseUrlAws + "/api/v1/customer/registration";
    public static final String simpleRegisterCheckUrl           = baseUrlAws + "/api/v1/customer/register/simple/check";
    public static final String simpleRegisterUrl                = baseUrlAws + "/api/v1/customer/register/simple";
    public static final String registrationV2Url                = baseUrlAws + "/api/v2/customer/registration";
    public static final String rekeningUrl                      = baseUrlAws + "/api/v1/rekening";
    public static final String rekeningMobileUrl                = baseUrlAws + "/api/v1/rekening/mobile";
    public static final String qrCodeTimeUrl                    = baseUrlAws + "/api/v1/android/qrcode/time";
    public static final String solrilinCustomerListUrl            = baseUrlAws + "/api/v1/microlending/grosirpintar/listcustgrosir";
    public static final String victoryDocumentListUrl           = baseUrlAws + "/api/v1/victory/dokumen/update/list";
    public static final String victoryDocumentApproveUrl        = baseUrlAws + "/api/v1/victory/dokumen/update/approve";
    public static final String victoryDocumentRejectUrl         = baseUrlAws + "/api/v1/victory/dokumen/update/reject";
    public static final String agreementDocumentUrl             = baseUrlAws + "/api/v1/android/dokumen/kesepahaman";
    public static final String disbursementHistoryUrl   = baseUrlAws + "/api/v1/microlending/pencairan/history";
    public static final String solrilinCustomerDetailUrl  = baseUrlAws + "/api/v1//microlending/grosirpintar/custgrosirdetail";
    /**
     * Ends with a slash, so a path segment appended by a caller needs no separator of its own.
     */
    public static final String rekeningByIdPrefixUrl    = baseUrlAws + "/api/v1/rekening/";
    public static final String rekeningIdUrl            = baseUrlAws + "/api/v1/rekening/id";
    public static final String sendTransferUrl          = baseUrlAws + "/api/v1/transaction/send/transfer";
    public static final String receiveTransferUrl       = baseUrlAws + "/api/v1/transaction/receive/transfer";
    public static final String sendTransferMerchantUrl      = baseUrlAws + "/api/v1/transaction/send/transfer/merchant";
    public static final String sendTransferMerchantXmlUrl   = baseUrlAws + "/api/v1/transaction/send/transfer/merchant/xml";
    public static final String sendTransferPrefixUrl        = baseUrlAws + "/api/v1/transaction/send/transfer/";
    public static final String buyPulsaUrl          = baseUrlAws + "/api/v1/transaksi/beli/pulsa";
    public static final String mutationRangeUrl     = baseUrlAws + "/api/v1/mutasi/find/range";
    public static final String mutationRangeOldUrl  = baseUrlAws + "/api/v1/mutasi/find/range/old";
    public static final String mutationDateUrl      = baseUrlAws + "/api/v1/mutasi/find/tanggal";
    public static final String mutationRecapUrl     = baseUrlAws + "/api/v1/mutasi/find/rekap";
    public static final String mutationRecapDetailUrl   = baseUrlAws + "/api/v1/mutasi/find/rekap/detil";
    public static final String transactionHistoryDateUrl    = baseUrlAws + "/api/v1/riwayat/transaksi/find/tanggal";
    public static final String transactionDetailUrl         = baseUrlAws + "/api/v1/riwayat/transaksi/detil";
    public static final String pulsaTraceCheckUrl           = baseUrlAws + "/api/v1/cek/trx/pulsa/nopelanggan";
    /**
     * Resolves to the same path as rekeningMobileUrl. The two are separate fields, so editing one
     * does not change the other; refreshBalance uses rekeningMobileUrl.
     */
    public static final String rekeningMobileAltUrl         = baseUrlAws + "/api/v1/rekening/mobile";
    public static final String phoneBillCheckUrl            = baseUrlAws + "/api/v1/cek/tagihan/telepon";
    public static final String pamBillCheckUrl              = baseUrlAws + "/api/v1/cek/tagihan/pam";
    public static final String bpjsBillCheckUrl             = baseUrlAws + "/api/v1/cek/tagihan/bpjs";
    public static final String electricityBillCheckUrl      = baseUrlAws + "/api/v1/cek/tagihan/listrik";
    public static final String pgnSpecialBillCheckUrl       = baseUrlAws + "/api/v1/cek/specialtagihan/pgn";
    public static final String pgnSpecialPayUrl         = baseUrlAws + "/api/v1/transaksi/specialbayar/pgn";
    public static final String televisionBillCheckUrl   = baseUrlAws + "/api/v1/cek/tagihan/televisi";
    public static final String phonePayUrl              = baseUrlAws + "/api/v1/transaksi/bayar/telepon";
    public static final String pamPayUrl                = baseUrlAws + "/api/v1/transaksi/bayar/pam";
    public static final String bpjsPayUrl               = baseUrlAws + "/api/v1/transaksi/bayar/bpjs";
    public static final String electricityPayUrl        = baseUrlAws + "/api/v1/transaksi/bayar/listrik";
    public static final String televisionPayUrl         = baseUrlAws + "/api/v1/transaksi/bayar/televisi";
    public static final String productFilterUrl         = baseUrlAws + "/api/v1/product/filter";
    public static final String governmentFilterUrl      = baseUrlAws + "/api/v1/government/filter";
    public static final String prefixFilterUrl          = baseUrlAws + "/api/v1/product/prefix/filter";
    public static final String billProductFilterUrl     = baseUrlAws + "/api/v1/product/tagihan/filter";
    public static final String subCategoryUrl           = baseUrlAws + "/api/v1/product/subkategori";
    public static final String categoryUrl              = baseUrlAws + "/api/v1/product/kategori";
    public static final String productItemUrl           = baseUrlAws + "/api/v1/product/item";
    public static final String topupRequestUrl          = baseUrlAws + "/api/v1/transaction/topup/request";
    public static final String topupDeclineUrl          = baseUrlAws + "/api/v1/transaction/topup/decline";
    public static final String topupStatusUrl           = baseUrlAws + "/api/v1/transaction/topup/status";
    public static final String directTopupOtpUrl        = baseUrlAws + "/api/v1/directtopup/requestotp";
    public static final String directTopupProcessUrl    = baseUrlAws + "/api/v1/directtopup/processtransfer";
    public static final String trxMutationUrl           = baseUrlAws + "/api/v1/cek/trx/mutasi";
    public static final String buyPulsaAltUrl           = baseUrlAws + "/api/v1/transaksi/beli/pulsa";
    public static final String driverVoucherPaymentUrl  = baseUrlAws + "/api/v1/voucherdrivergrab/payment";
    public static final String pulsaTrxCheckUrl         = baseUrlAws + "/api/v1/cek/trx/pulsa";
    public static final String sendTransferAltUrl       = baseUrlAws + "/api/v1/transaction/send/transfer";
    public static final String receiveTransferAltUrl    = baseUrlAws + "/api/v1/transaction/receive/transfer";
    public static final String customerSimpleUrl        = baseUrlAws + "/api/v1/customer/simple";
    public static final String installmentChildSubmitUrl    = baseUrlAws + "/api/v1/installment/child/submit";
    public static final String installmentParentRefUrl      = baseUrlAws + "/api/v1/installment/parent/request/ref";
    public static final String installmentParentTicketUrl   = baseUrlAws + "/api/v1/installment/parent/request/ticket";
    public static final String downlinerChildSubmitUrl      = baseUrlAws + "/api/v1/downliner/child/submit";
    public static final String downlinerParentRefUrl        = baseUrlAws + "/api/v1/downliner/parent/request/ref";
    public static final String downlinerParentTicketUrl     = baseUrlAws + "/api/v1/downliner/parent/request/ticket";
    public static final String registerNotificationIdUrl    = baseUrlAws + "/api/v1/customer/register/notifications/id";
    public static final String sendTransferSecondUrl        = baseUrlAws + "/api/v1/transaction/send/transfer";
    public static final String verifyTokenUrl               = baseUrlAws + "/api/v1/transaction/verify/token";
    public static final String verifyUniqueKeyUrl           = baseUrlAws + "/api/v1/transaction/verify/uniquekey";
    public static final String profileUpdateUrl             = baseUrlAws + "/api/v1/customer/profile/update";
    public static final String profileUpdateV2ExecuteUrl    = baseUrlAws + "/api/v1/customer/profile/update/v2/execute";
    public static final String profileUpdateV2ResendOtpKtpUrl   = baseUrlAws + "/api/v1/customer/profile/update/v2/resendotpktp";
    public static final String profileUpdateV2PinUrl            = baseUrlAws + "/api/v1/customer/profile/update/v2/passwordpin";
    /**
     * Ends inside an open query string, so the caller must append the latitude value and any
     * further parameters itself, joined with ampersands.
     */
    public static final String agentsListUrl                    = baseUrlAws + "/external/api/v2/agents/list?lat=";
    public static final String rewardVoucherSolrilinListUrl       = baseUrlAws + "/api/v1/reward/voucher/customer/listgrosir";
    public static final String customerProfileV2Url             = baseUrlAws + "/api/v2/customer/profile";
    public static final String geolocationProfileUrl            = baseUrlAws + "/api/v2/customer/profile/geolocation";
    public static final String updateGeolocationUrl             = baseUrlAws + "/api/v2/customer/profile/update/geolocation";
    public static final String pulsaTraceCodeUrl                = baseUrlAws + "/api/v1/cek/trx/pulsa/tracecode";
    /**
     * This URL and the next one end with a slash, so callers append an identifier segment
     * directly.
     */
    public static final String masbroStatusUrl                  = baseUrlAws + "/api/v2/b2b/masbro/cekstatus/";
    public static final String masbroLoanTransactionUrl         = baseUrlAws + "/api/v2/b2b/masbro/loan/transaction/";
    public static final String installmentListUrl                       = baseUrlAws + "/api/v1/product/installment/list";
    public static final String selfServiceInstallmentStatusUrl          = baseUrlAws + "/api/v2/transaction/deduction/selfservice/installment/status";
    public static final String selfServiceInstallmentNewUrl             = baseUrlAws + "/api/v2/transaction/deduction/selfservice/installment/new";
    /**
     * Ends with a slash, so the code being looked up is appended as the last path segment.
     */
    public static final String responseCodeUrl          = baseUrlAws + "/api/v1/response/code/";
    public static final String passwordResetRequestOtpUrl   = baseUrlAws + "/api/v1/customer/password/reset/reqotp";
    public static final String passwordResetProcessUrl      = baseUrlAws + "/api/v1/customer/password/reset/proses";
    public static final String deviceResetRequestOtpUrl     = baseUrlAws + "/api/v1/customer/device/reset/reqotp";
    public static final String deviceResetProcessUrl        = baseUrlAws + "/api/v1/customer/device/reset/proses";
    public static final String deviceResetRegIdRequestOtpUrl    = baseUrlAws + "/api/v1/customer/device/reset/regid/reqotp";
    public static final String deviceResetRegIdProcessUrl       = baseUrlAws + "/api/v1/customer/device/reset/regid/proses";
    public static final String deviceResetRegIdReferenceUrl     = baseUrlAws + "/api/v1/customer/device/reset/regid/reference";
    public static final String deviceResetUuidRequestOtpUrl     = baseUrlAws + "/api/v1/customer/device/reset/uuid/reqotp";
    public static final String deviceResetUuidProcessUrl        = baseUrlAws + "/api/v1/customer/device/reset/uuid/proses";
    public static final String deviceResetUuidReferenceUrl      = baseUrlAws + "/api/v1/customer/device/reset/uuid/reference";
    public static final String deviceResetPasswordRequestOtpUrl = baseUrlAws + "/api/v1/customer/device/reset/password/reqotp";
    public static final String deviceResetPasswordProcessUrl    = baseUrlAws + "/api/v1/customer/device/reset/password/proses";
    public static final String deviceResetEmailRequestOtpUrl    = baseUrlAws + "/api/v1/customer/device/reset/email/reqotp";
    public static final String deviceResetEmailProcessUrl       = baseUrlAws + "/api/v1/customer/device/reset/email/proses";
    public static final String deviceResetPhoneRequestOtpUrl    = baseUrlAws + "/api/v1/customer/device/reset/nohp/reqotp";
    public static final String deviceResetPhoneProcessUrl       = baseUrlAws + "/api/v1/customer/device/reset/nohp/proses";
    public static final String deviceResetEmailProfileProcessUrl = baseUrlAws + "/api/v1/customer/device/reset/emailprofile/proses";
    public static final String deviceResetPinRequestOtpUrl      = baseUrlAws + "/api/v1/customer/device/reset/pin/reqotp";
    public static final String deviceResetPinProcessUrl         = baseUrlAws + "/api/v1/customer/device/reset/pin/proses";
    public static final String gopayInquiryUrl                  = baseUrlAws + "/api/v1/transaksi/inquiry/gopay/narindo";
    public static final String dspPointApplicableUrl            = baseUrlAws + "/api/v1/dsppoint/applicable";
    public static final String trxApplicableUrl                 = baseUrlAws + "/api/v1/android/trx/applicable";
    public static final String ultimateTokenInquiryUrl          = baseUrlAws + "/api/v1/transaksi/beli/pulsa/ultimate/token/inquiry";
    public static final String disbursementUrl                  = baseUrlAws + "/api/v1/microlending/pencairan";
    public static final String solrilinSisaPlafonUrl              = baseUrlAws + "/api/v1/microlending/grosirpintar/getsisaplafon";
    public static final String paymentAndroidUrl                = baseUrlAws + "/api/v1/microlending/pembayaran/android";
    public static final String provinceUrl                          = baseUrlAws + "/api/v1/government/master/provinsi";
    public static final String kabKotaUrl                           = baseUrlAws + "/api/v1/government/master/kabkota";
    public static final String kecamatanUrl                         = baseUrlAws + "/api/v1/government/master/kecamatan";
    public static final String kelurahanUrl                         = baseUrlAws + "/api/v1/government/master/kelurahan";
    public static final String postalCodeUrl                        = baseUrlAws + "/api/v1/government/master/postalcode";
    public static final String governmentCustomerInfoUrl            = baseUrlAws + "/api/v1/government/customer/information";
    public static final String governmentCustomerUpdateUrl          = baseUrlAws + "/api/v1/government/customer/update";
    public static final String verifyAccountRequestOtpUrl           = baseUrlAws + "/api/v1/customer/verifyaccount/reqotp";
    public static final String verifyAccountProcessUrl              = baseUrlAws + "/api/v1/customer/verifyaccount/proses";
    public static final String changePhoneRequestOtpUrl             = baseUrlAws + "/api/v1/customer/change/nohp/reqotp";
    public static final String changePhoneProcessUrl                = baseUrlAws + "/api/v1/customer/change/nohp/proses";
    public static final String atmBersamaInquiryUrl                 = baseUrlAws + "/api/v1/atmbersamabankmayora/inquiryatmb";
    public static final String atmBersamaTransferUrl                = baseUrlAws + "/api/v1/atmbersamabankmayora/executetransferonline";
    public static final String bankAtmListUrl                       = baseUrlAws + "/api/v1/product/biller/bank/listbankatm";
    public static final String bankAtmCodeUrl                       = baseUrlAws + "/api/v1/product/biller/bank/listbankatm/kodebank";
    public static final String bankManualTopupUrl                   = baseUrlAws + "/api/v1/product/biller/bank/topup/manual";
    public static final String bankVaListUrl                        = baseUrlAws + "/api/v1/product/biller/bank/listbankva";
    public static final String bankVaNumberUrl                      = baseUrlAws + "/api/v1/product/biller/bank/va/number";
    public static final String bankTransferTopupListUrl             = baseUrlAws + "/api/v1/product/biller/bank/listbanktransfertopup";
    public static final String customerBankAccountsUrl              = baseUrlAws + "/api/v1/customer/bank/rekening/all";
    public static final String customerBankInsertUrl                = baseUrlAws + "/api/v1/customer/bank/rekening/insert";
    public static final String customerBankDeleteUrl                = baseUrlAws + "/api/v1/customer/bank/rekening/delete";
    public static final String rewardVoucherAllUrl                  = baseUrlAws + "/api/v1/reward/voucher/customer/all";
    public static final String rewardVoucherExploreAllUrl           = baseUrlAws + "/api/v1/reward/voucher/customer/explore/all";
    public static final String rewardVoucherExplorePtovUrl          = baseUrlAws + "/api/v1/reward/voucher/customer/explore/ptov";
    public static final String rewardVoucherUseUrl                  = baseUrlAws + "/api/v1/reward/voucher/customer/use";
    public static final String rewardVoucherCheckSolrilinUrl          = baseUrlAws + "/api/v1/reward/voucher/customer/checkgrosir";

    public static final String rewardVoucherQrCheckUrl       = baseUrlAws + "/api/v1/reward/voucher/qr/check";
    public static final String rewardVoucherQrTransUrl       = baseUrlAws + "/api/v1/reward/voucher/qr/trans";

    public static final String sfaSendTransferUrl                   = baseUrlAws + "/api/v1/sfa/sendtransfer/customer";
    public static final String rewardPointDetailUrl                 = baseUrlAws + "/api/v1/reward/point/customer/detail";
    public static final String rewardPointAllDetailUrl              = baseUrlAws + "/api/v1/reward/point/customer/all-detail";
    public static final String pointLoyaltyMutationUrl              = baseUrlAws + "/api/v1/reward/pointloyalty/customer/mutasi-point";
    public static final String pointMisiMutationUrl                 = baseUrlAws + "/api/v1/reward/pointmisi/customer/mutasi-point-misi";
    public static final String pointDspMutationUrl                  = baseUrlAws + "/api/v1/reward/point/customer/mutasi-point-dsp";
    public static final String pointDspRangeMutationUrl             = baseUrlAws + "/api/v1/reward/point/customer/mutasi-point-dsp-range";
    public static final String pointMisiMasterUrl                   = baseUrlAws + "/api/v1/reward/pointmisi/getmaster";
    public static final String pointMisiRequestRoleUrl              = baseUrlAws + "/api/v1/reward/pointmisi/requestcustrole";
    public static final String pointMisiGetRoleUrl                  = baseUrlAws + "/api/v1/reward/pointmisi/getcustrole";
    public static final String pointMisiRedeemUrl                   = baseUrlAws + "/api/v1/reward/pointmisi/redeem";
    public static final String pointMisiRedeemRewardUrl             = baseUrlAws + "/api/v1/reward/pointmisi/redeem/reward";
    public static final String pointMisiListDetailUrl               = baseUrlAws + "/api/v1/reward/pointmisi/listdetail";

    public static final String pointMisiPhotoUploadUrl              = baseUrlAws + "/api/v1/reward/pointmisi/photo/upload";

    public static final String displayProgramUploadImageUrl      = baseUrlAws + "/api/v1/displayprogram/uploadimage";


    public static final String testUploadPhotoUrl      = baseUrlAws + "/api/v1/android/test/uploadphoto";
    public static final String customerDeviceUrl       = baseUrlAws + "/api/v1/android/customer/device";
    public static final String settingsParameterUrl    = baseUrlAws + "/api/v1/android/settings/parameter";

    public static final String displayProgramHistoryUrl   = baseUrlAws + "/api/v1/displayprogram/gethistory";
    public static final String displayProgramListUrl      = baseUrlAws + "/api/v1/displayprogram/getlistprogram";
    public static final String displayProgramListAltUrl   = baseUrlAws + "/api/v1/displayprogram/getlistprogram";

    // complaint
    public static final String complaintListUrl                  = baseUrlAws + "/api/v1/android/support/complaint/list";

    public static final String salesTimUrl                      = baseUrlAws + "/api/v1/opr/cb/sales/tim";
    public static final String salesScanUrl                      = baseUrlAws + "/api/v1/opr/cb/sales/scan";

    public static final String complaintChatUrl                  = baseUrlAws + "/api/v1/android/support/complaint/chat";
    public static final String complaintChatDeleteUrl            = baseUrlAws + "/api/v1/android/support/complaint/chatdelete";
    public static final String complaintSendChatUrl              = baseUrlAws + "/api/v1/android/support/complaint/sendchat";
    public static final String complaintAddUrl                   = baseUrlAws + "/api/v1/android/support/complaint/add";
    public static final String complaintCategoryUrl              = baseUrlAws + "/api/v1/android/support/complaint/category";
    public static final String complaintWholesalerUrl            = baseUrlAws + "/api/v1/android/support/complaint/wholesaler";
    public static final String complaintQtyHistoryUrl            = baseUrlAws + "/api/v1/android/support/complaint/qtyhistory";
    public static final String complaintUpdateDeleteUrl          = baseUrlAws + "/api/v1/android/support/complaint/updatedelete";
    public static final String complaintChatOrderUrl             = baseUrlAws + "/api/v1/android/support/complaint/chatorder";


    public static final String emoneyBalanceUrl             = baseUrlAws + "/api/v1/product/emoney/balance";
    public static final String emoneyUpdateCardUrl          = baseUrlAws + "/api/v1/product/emoney/update-card";
    public static final String emoneyReverseUpdateCardUrl   = baseUrlAws + "/api/v1/product/emoney/reverse-update-card";
    public static final String emoneyConfirmUpdateUrl       = baseUrlAws + "/api/v1/product/emoney/confirm-update";

    public static final String pksFormUrl                   = baseUrlAws + "/api/v1/misi/pks/dspform";
    public static final String pksUploadUrl                 = baseUrlAws + "/api/v1/misi/pks/dspupload";
    public static final String pksHistoryUrl                = baseUrlAws + "/api/v1/misi/pks/dsphistory";
    public static final String misiListUrl                  = baseUrlAws + "/api/v1/misi/list";
    public static final String misiHistoryUrl               = baseUrlAws + "/api/v1/misi/history";
    public static final String pksCheckPackageUrl           = baseUrlAws + "/api/v1/misi/pks/checkpackage";

    public static final String callPlanNewUrl                   = baseUrlAws + "/api/v1/opr/cb/kunjungan/callplan/cbbaru";

    public static final String casbonHistoryUrl                   = baseUrlAws + "/api/v1/customer/casbon/history";
    public static final String casbonCreateUrl                   = baseUrlAws + "/api/v1/customer/casbon/create";
    public static final String casbonDisbursementUrl                   = baseUrlAws + "/api/v1/customer/casbon/pencairan";
    public static final String casbonPaidUrl             = baseUrlAws + "/api/v1/customer/casbon/paid";


    private static final byte[] keyBytes = new byte[8];
    /**
     * Shared by every getUniqueId call across all helper instances. It holds whatever value the
     * last call read or generated, since both branches of that method overwrite it.
     */
    private static String uniqueId = null;

    Activity activity;
    Context context;
    /**
     * Created by showLoadingDialog and closed by dismissLoading. It stays null until
     * showLoadingDialog runs, which is why dismissLoading swallows exceptions.
     */
    Dialog loadingDialog;
    /**
     * Opened by syncMasterData on the activity. Nothing else in this class reads it.
     */
    private DataSyncHelper dataSyncHelper;
    DatabaseHelper sqliteHelper;
    /**
     * Set only by syncMasterData. updateMasterProduct, updateMasterPrefix and updateProductTagihan
     * query, insert into and update this handle from their callbacks, so syncMasterData must run
     * on this instance before any of them.
     */
    SQLiteDatabase database;
    /**
     * Cursors kept as fields and reused across loop iterations in the sync callbacks. Each one is
     * closed at the end of the iteration that opened it, so no cursor outlives one item.
     */
    Cursor productCursor,tagihanCursor,prefixCursor;

    /**
     * Rebuilt on every call of showMessageAlert (the first builder) and showTitledAlert (the
     * second), so each dialog gets its own inflated alert_message view.
     */
    androidx.appcompat.app.AlertDialog.Builder alertBuilder, secondAlertBuilder;
    LayoutInflater alertInflater, secondAlertInflater;

    View alertView, secondAlertView;

    /**
     * Scratch fields for updateMasterProduct, overwritten for each JSON item. After the loop they
     * hold the last parsed item's values. formatTanggal is also written by updateProductTagihan,
     * so whichever callback ran last decides its value.
     */
    String saldo, productTipe,productKodeProvider, productDenom, productId,
            productNama, productHarga, productKeterangan1,productKeterangan2, productIsEnabled, productNoUrut,
            productHargaMerchant, productHargaDownliner,productHargaUser,savedProductDate,formatTanggal;

    /**
     * tanggalOld starts at 0 for each new helper and is never loaded from tabel_setting. Within
     * one updateProductTagihan run it tracks the largest format_tanggal seen so far; tanggalNew is
     * the current item's parsed value.
     */
    long tanggalNew,tanggalOld;

    /**
     * Per-item scratch fields for updateProductTagihan, refilled from each JSON object before the
     * row is inserted or updated.
     */
    String tagihanKodeProduct,tagihanDisplayProduct,tagihanKet1,tagihanKet2,tagihanKet3,tagihanKodeProvider,
            tagihanTipeProduct,tagihanIsEnabled,tagihanRowValue;

    /**
     * Per-item scratch fields for updateMasterPrefix. They hold the last parsed prefix once the
     * loop ends.
     */
    String prefixKodeProvider,prefixKodePrefix,prefixFormatTanggal,prefixRowValue;


    /**
     * Only the activity is stored here. The database, the DataSyncHelper and the loading dialog
     * are created later by syncMasterData and showLoadingDialog, so instance methods that touch
     * them depend on those calls.
     */
    public MerchantHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Encrypts with a fixed literal key through Encryptor and returns an empty string when
     * Encryptor throws. getDeviceUuid, generateDeviceUuid and writeDownloadFile also pass a fixed
     * file name through this method to build the Download file's name, and they match the file by
     * that output.
     */
    public static String encrypt(String valueToenc) {
        // This literal must match the one in decryptWithAppKey, because the device file written
        // with values from encrypt is read back through decryptWithAppKey.
        String mServerKey = "YOUR_DEVICE_FILE_KEY";
        String mNewvalue = "";
        try {
            Encryptor enc = new Encryptor();
            String eValue = valueToenc;
            mNewvalue = enc.encrypt(eValue, mServerKey);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return mNewvalue;
    }

    /**
     * Finds a MediaStore Downloads row whose display name equals fileName and returns its content
     * URI, or null when no row matches. A content URI is only built on Android Q and above, where
     * MediaStore.Downloads exists.
     */
    private static Uri getDownloadUri(Context context, String fileName) {
        // Query untuk mencari file berdasarkan nama
        Uri queryUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.Downloads.EXTERNAL_CONTENT_URI : null;
        String[] projection = { MediaStore.Downloads._ID };
        String selection = MediaStore.Downloads.DISPLAY_NAME + " = ?";
        String[] selectionArgs = { fileName };

        try (Cursor cursor = context.getContentResolver().query(queryUri, projection, selection, selectionArgs, null)) {
            // Only the first matching row is used when several rows share the name.
            if (cursor != null && cursor.moveToFirst()) {
                // Ambil ID file dan konversi ke URI
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Downloads._ID));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    return Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, String.valueOf(id));
                }
            }
        }

        return null;
    }

    /**
     * Maps a short code to a MerchantInfo value. The codes idm, nh, pn, type_daftar, cust_lat,
     * cust_long, fp and sales are stored encrypted and go through decryptString, which yields null
     * when decryption fails; the other codes are returned as stored. A null code or an unknown
     * code returns the text NULL.
     */
    public static String getMerchantData(Context context, String stringdata) {
        SharedPreferences spbersama = context.getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
        String data = "NULL";
        if (stringdata != null) {
            if (stringdata.equals("idm")) {
                data = decryptString(context, spbersama.getString("merchantId", "NULL"));
            } else if (stringdata.equals("nh")) {
                data = "-";
                try {
                    String noHp = decryptString(context, spbersama.getString("noHp", "NULL"));
                    data = "62" + noHp.substring(1, noHp.length());
                } catch (Exception e1) {
                }
            } else if (stringdata.equals("imei")) {
                data = "null";
                try {
                    data = getPlaceholderImei(context);
                } catch (Exception e1) {
                }
                if (data.length() < 5) {
                    data = getPlaceholderImei(context);
                }
            } else if (stringdata.equals("pn")) {
                data = decryptString(context, spbersama.getString("merchantPin", "NULL"));
            } else if (stringdata.equals("vk")) {
                // The same literal version string is also sent by fetchBaseUrls and
                // logCustomerDevice, so all three must be updated together.
                data = "3.0.250219.0";
            } else if (stringdata.equals("vkDB")) {
                data = spbersama.getString("appVersion", "NULL");
            } else if (stringdata.equals("tn")) {
                data = spbersama.getString("merchantToken", "NULL");
                if (data.equalsIgnoreCase("NULL")) {
                    AlertDialog mAlert = new AlertDialog.Builder(context).create();
                    mAlert.setTitle("Sesi Anda Telah Habis");
                    mAlert.setMessage("Silahkan Login kembali dan ulangi aksi ini.");
                    mAlert.setCancelable(false);
                    mAlert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logoutAndRedirect("logout", context);
                            dialog.dismiss();
                        }
                    });
                    mAlert.show();
                }
            } else if (stringdata.equals("msst")) {
                data = spbersama.getString("merchantSessionTime", "NULL");
            } else if (stringdata.equals("sadst")) {
                data = spbersama.getString("sessionAdsSuccess", "NULL");
            } else if (stringdata.equals("blc")) {
                // Unlike the other codes, a missing balance defaults to "0", so callers can format
                // it without a NULL check.
                data = spbersama.getString("balance", "0");
            } else if (stringdata.equals("nm")) {
                data = spbersama.getString("merchantName", "NULL");
            } else if (stringdata.equals("trid")) {
                data = spbersama.getString("typeTransactionId", "NULL");
            } else if (stringdata.equals("idmp")) {
                data = spbersama.getString("merchantIdPenerima", "NULL");
            } else if (stringdata.equals("authcard")) {
                data = spbersama.getString("resCustAuthcard", "NULL");
            } else if (stringdata.equals("type_daftar")) {
                data = "Simple";
                try {
                    data = decryptString(context, spbersama.getString("merchantCustTypeDaftar", "NULL"));
                } catch (Exception e1) {
                }
            } else if (stringdata.equals("cust_lat")) {
                data = decryptString(context, spbersama.getString("merchantCustLatitude", "NULL"));
            } else if (stringdata.equals("cust_long")) {
                data = decryptString(context, spbersama.getString("merchantCustLongitude", "NULL"));
            } else if (stringdata.equals("fp")) {
                data = decryptString(context, spbersama.getString("foto_profil", "NULL"));
            } else if (stringdata.equals("sales")) {
                // The default "false" is passed through decryptString like a stored value. The
                // logs show both the raw and the decrypted forms.
                data = decryptString(context, spbersama.getString("merchantCustStatusSales", "false"));
                Log.d("IS_SALES", " 3a mySp " + spbersama.getString("merchantCustStatusSales", "NULL"));
                Log.d("IS_SALES", " 3b cn " + data);
            } else if (stringdata.equals("general")) {
                data = spbersama.getString("general", "NULL");
            }
        }
        Log.d("GETDATA", "GET DATA " + stringdata);
        return data;
    }

    /**
     * Reads a setting through a DataSyncHelper that is opened and closed within this call. The
     * codes printer and tanggal_update are stored in plain text; any other code is decrypted,
     * which can give null. If the lookup throws, the result stays NULL and the helper is still
     * closed.
     */
    public static String getDatabaseString(Context context, String kode) {
        String data = "NULL";
        DataSyncHelper dataSyncHelper = new DataSyncHelper(context);
        dataSyncHelper.open();
        try {
            String rawValue = dataSyncHelper.getSetting(kode);
            if (kode.equals("printer") || kode.equals("tanggal_update")) {
                data = rawValue;
            } else {
                data = decryptString(context, rawValue);
            }
            Log.d("DATABASESTRING", kode + " data " + data);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        dataSyncHelper.close();
        return data;
    }

    /**
     * Returns the key that encryptString and decryptString use, as stored by setDataStringX. When
     * nothing is stored it returns the text NULL, and that text is then passed on as the key.
     */
    public static String getDataStringX(Context context) {
        SharedPreferences shareDataX = context.getSharedPreferences("axnksjbf", Activity.MODE_PRIVATE);
        String data_string = "NULL";
        String data_x = shareDataX.getString("akdjfbc", "NULL");
        if (data_x.equals("NULL")) {
            Log.d("BITES", " data_x is Null getDataStringX");
        } else {
            data_string = data_x;
        }
        return data_string;
    }

    /**
     * Decrypts with the key from getDataStringX. It returns null when Encryptor throws, so callers
     * that call methods on the result must handle null.
     */
    public static String decryptString(Context activity, String valueToDec) {
        String mNewvalue;
        String mServerKey = getDataStringX(activity);
        try {
            Encryptor enc = new Encryptor();
            String dValue = valueToDec;
            mNewvalue = enc.decrypt(dValue, mServerKey);
        } catch (Exception e1) {
            e1.printStackTrace();
            mNewvalue = null;
        }
        return mNewvalue;
    }

    /**
     * Returns the device UUID for the code dev_uuid; any other code, or null, returns the text
     * null. The UUID lives in two places: the merchantUuid preference and an encrypted text file
     * in the public Download folder. The file is read back, decrypted with decryptWithAppKey, and
     * replaced through generateDeviceUuid when its content is unusable. File errors are rethrown
     * as RuntimeException.
     */
    public static String getDeviceUuid(Context context, String stringdata) {
        Log.d("ANDROID_ID","getDeviceUUID RUN");
        SharedPreferences sp = context.getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
        String string_data = "null";
        if (stringdata != null) {
            Log.d("ANDROID_ID","getDeviceUUID key != null");
            if (stringdata.equals("dev_uuid")) {
                Log.d("ANDROID_ID","getDeviceUUID string_data == " + stringdata);
                try {
                    // CEK APAKAH FILE ADA ATAU TIDAK ==========================================================
                    boolean isFileAva = scanDownloadFile(context, encrypt("bersama_device_uuid.dat") + ".txt");
                    // True here means the Download file does not exist yet. If a UUID is already
                    // stored in preferences, it is written out first so the read below can find
                    // it.
                    if (isFileAva == true) {
                        decryptString(context, sp.getString("merchantUuid", "NULL"));
                        String merchantUuid = sp.getString("merchantUuid", "NULL");
                        Log.d("ANDROID_ID", "merchantUuid === " + merchantUuid);
                        // generateDeviceUuid stores merchantUuid in plain text, so the value is
                        // encrypted here with encrypt's fixed key, which decryptWithAppKey reads
                        // back.
                        if (!merchantUuid.equals("NULL")) {
                            // WRITE DATA TO NEW FILE ==============================================================
                            writeDownloadFile(context, encrypt(merchantUuid));
                        }
                        String string_data_enc;
                        try {
                            // UPDATE DATA IN FILE =================================================================
                            scanDownloadFile(context, encrypt("bersama_device_uuid.dat") + ".txt");
                            // READ DATA FROM FILE =================================================================
                            string_data_enc = readDownloadFile(encrypt("bersama_device_uuid.dat"), context);
                        } catch (Exception e2) {
                            // Read failures are wrapped unchecked and then wrapped again by the
                            // outer catch, so they reach the caller of getDeviceUuid instead of
                            // leading to a new UUID.
                            throw new RuntimeException(e2);
                        }
                        try {
                            Log.d("ANDROID_ID","string_data_dec == " + string_data_enc);
                            // DECRYPT DATA WITH "app" KEY
                            string_data = decryptWithAppKey(string_data_enc);
                            Log.d("ANDROID_ID", "data decrypt hasil == " + string_data);
                            Log.d("ANDROID_ID","getDeviceUUID decrypt == " + string_data);
                        } catch (Exception e2){
                            Log.d("ANDROID_ID","getDeviceUUID decrypt == null");
                            string_data = "null";
                        }
                        Log.d("ANDROID_ID","string_data === " + string_data);
                        // A new UUID is generated when decryption gives null, an empty string or
                        // the text null, or when readDownloadFile returned its null marker for a
                        // missing or unreadable file. decryptWithAppKey returns an empty string on
                        // failure, which the isEmpty test catches.
                        if (string_data == null || string_data.equalsIgnoreCase("null") || string_data.isEmpty() || string_data_enc.equalsIgnoreCase("null")) {
                            Log.d("ANDROID_ID","getDeviceUUID string_data === null");
                            string_data = generateDeviceUuid(context, "dev_uuid");
                        }
                    } else {
                        // This branch runs when the file already exists. It is read as is, without
                        // first copying merchantUuid into it.
                        String string_data_enc;
                        try {
                            // UPDATE DATA IN FILE =================================================================
                            scanDownloadFile(context, encrypt("bersama_device_uuid.dat") + ".txt");
                            // READ DATA FROM FILE =================================================================
                            string_data_enc = readDownloadFile(encrypt("bersama_device_uuid.dat"), context);
                        } catch (Exception e2) {
                            throw new RuntimeException(e2);
                        }
                        try {
                            Log.d("ANDROID_ID","string_data_dec == " + string_data_enc);
                            // DECRYPT DATA WITH "app" KEY
                            string_data = decryptWithAppKey(string_data_enc);
                            Log.d("ANDROID_ID", "data decrypt hasil == " + string_data);
                            Log.d("ANDROID_ID","getDeviceUUID decrypt == " + string_data);
                        } catch (Exception e2){
                            Log.d("ANDROID_ID","getDeviceUUID decrypt == null");
                            string_data = "null";
                        }
                        Log.d("ANDROID_ID","string_data === " + string_data);

                        if (string_data == null || string_data.equalsIgnoreCase("null") || string_data.isEmpty() || string_data_enc.equalsIgnoreCase("null")){
                            Log.d("ANDROID_ID","getDeviceUUID string_data === null");
                            string_data = generateDeviceUuid(context, "dev_uuid");
                        }
                    }
                } catch (Exception e1) {
                    // Wraps every failure from the branches above, including the RuntimeExceptions
                    // already thrown inside them.
                    throw new RuntimeException(e1);
                }
                return string_data;
            }
        }
        Log.d("ANDROID_ID","setDeviceUUID string_data == null");
        return string_data;
    }

    /**
     * Mirror of decryptString: encrypts with the key from getDataStringX and returns null when
     * Encryptor throws.
     */
    public static String encryptString(Context activity, String valueToenc) {
        String mNewvalue;
        String mServerKey = getDataStringX(activity);
        try {
            Encryptor enc = new Encryptor();
            String eValue = valueToenc;
            mNewvalue = enc.encrypt(eValue, mServerKey);
        } catch (Exception e1) {
            e1.printStackTrace();
            mNewvalue = null;
        }
        return mNewvalue;
    }

    /**
     * Returns the OneSignal push user id. A cached regId in MerchantInfo longer than 10 characters
     * wins. Otherwise the id is read from OneSignal's device state and cached when it is longer
     * than 10 characters. The text KOSONG is returned when the preferences cannot be read or the
     * device-state lookup throws.
     */
    public static String getFcmRegId(Context context) {
        String regID = "KOSONG";
        // OneSignal is initialised and given its app id on every call, before the cache check, so
        // even a cache hit pays for this setup.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        OneSignal.initWithContext(context);
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID");
        String storedId;
        try {
            SharedPreferences spbersama = context.getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
            storedId = spbersama.getString("regId","KOSONG");
        } catch (Exception e1) {
            Log.d("FREGID", "UPDATE ID Err Exception");
            return regID;
        }
        Log.d("FREGID", "REGID 0 START " + storedId);
        // An id of 10 characters or fewer is not trusted from the cache, and the method goes back
        // to OneSignal for it.
        if (!storedId.equals("KOSONG") && storedId.length() > 10) {
            Log.d("FREGID", "UPDATE ID REGID 2 SAFE " + storedId);
            return storedId;
        }
        try {
            OSDeviceState status = OneSignal.getDeviceState();
            String userId = status.getUserId();
            Log.d("FREGID", "UPDATE ID REGID 1 " + userId);
            if (userId != null) {
                if (userId.length() > 10) {
                    SharedPreferences spb = context.getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor spEditor = spb.edit();
                    spEditor.putString("regId", userId);
                    spEditor.commit();
                }
                // A non-null id is returned even when it is too short to be cached, so the next
                // call asks OneSignal again.
                return userId;
            }
            // Reached only when the first getUserId returned null. If the second call is also
            // null, length throws and the catch returns KOSONG.
            String userId2 = status.getUserId();
            Log.d("FREGID", "UPDATE ID REGID 2 " + userId2);
            if (userId2.length() > 10) {
                SharedPreferences sp2 = context.getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor spEditor2 = sp2.edit();
                spEditor2.putString("regId", userId2);
                spEditor2.commit();
            }
            return userId2;
        } catch (Exception e1) {
            Log.d("FREGID", "UPDATE ID REGID e " + "KOSONG");
            return regID;
        }
    }

    /**
     * Reads Settings.Secure android_id. On Android O and above this value is scoped to the app's
     * signing key and the device user, so it differs between apps and between profiles.
     */
    @SuppressLint({"HardwareIds"})
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), "android_id");
    }

    /**
     * Hashes each signing certificate of a fixed package name with SHA (SHA-1) and Base64-encodes
     * the digest. When there are several signatures, only the last one's hash is kept. Returns
     * FAILED if the package is missing or the digest is unavailable, and NULL if the signature
     * array is empty.
     */
    public static String getAppSignatureHash(Context context) {
        String keyHash = "FAILED";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("lpi.myboss", 64);
            String lastHash = "NULL";
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Flag 0 is Base64.DEFAULT, which wraps long output and ends it with a newline, so
                // any comparison with this string must include that newline.
                lastHash = Base64.encodeToString(md.digest(), 0);
                Log.d("KeyHash:",lastHash);
            }
            keyHash = lastHash;
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }
        return keyHash;
    }

    /**
     * When the boolean url_access flag in its preferences file is false, rewrites occurrences of
     * baseUrlHttps in the URL to baseUrlHttp. When the flag is true or absent, the URL is returned
     * unchanged, as it is when any exception occurs.
     */
    public static String replaceBaseUrl(Context context, String data_string) {
        String url = data_string;
        Log.d("URL_TP", "url_access url : " + data_string);
        try {
            SharedPreferences shareTokopintar = context.getSharedPreferences("TokoPintar", Activity.MODE_PRIVATE);
            boolean url_acess = shareTokopintar.getBoolean("url_access", true);
            if (url_acess) {
                Log.d("URL_TP", "url_access https : " + url_acess);
                Log.d("URL_TP", "url_string default : " + data_string);
            } else {
                String replaced;
                if (data_string.contains(baseUrlHttps)) {
                    // replaceAll reads baseUrlHttps as a regular expression, so any regex
                    // metacharacters that base string contains change what matches.
                    replaced = data_string.replaceAll(baseUrlHttps, baseUrlHttp);
                } else {
                    replaced = data_string;
                }
                Log.d("URL_TP", "url_access http : " + url_acess);
                Log.d("URL_TP", "url_data : " + data_string);
                Log.d("URL_TP", "url_string : " + replaced);
                url = replaced;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.d("URL_TP", "ERR =  " + e1);
        }
        return url;
    }

    /**
     * Always returns the text null; the context is not read.
     */
    public static String getPlaceholderImei(Context mContext) {
        return "null";
    }

    /**
     * The menu login always creates a fresh random UUID and stores it under PREF_UNIQUE_ID. Any
     * other menu reuses the stored value, creating one on first use. Every request builder here
     * passes "-", so they send whatever the last login stored. A null menu throws.
     */
    public static String getUniqueId(Context mContext, String menu) {
        String prefs_name = "PREF_UNIQUE_ID";
        String unique_id = "PREF_UNIQUE_ID";
        SharedPreferences sharedPrefs = null;

        if (menu.equals("login")){

            // Jika MENU segmen LOGIN = buat Android ID baru =====================
            sharedPrefs = mContext.getSharedPreferences(prefs_name, Context.MODE_PRIVATE);
            uniqueId = UUID.randomUUID().toString();
            SharedPreferences.Editor spe = sharedPrefs.edit();
            spe.putString(unique_id, uniqueId);
            spe.commit();
            //====================================================================
        } else {

            sharedPrefs = mContext.getSharedPreferences(prefs_name, Context.MODE_PRIVATE);
            uniqueId = sharedPrefs.getString(unique_id, null);
            if (uniqueId == null) {
                uniqueId = UUID.randomUUID().toString();
                SharedPreferences.Editor spe = sharedPrefs.edit();
                spe.putString(unique_id, uniqueId);
                spe.commit();
            }
        }
        Log.d("GUID", uniqueId);
        return uniqueId;
    }

    /**
     * Swallows the null pointer thrown when showLoadingDialog never ran, and any window error once
     * the activity has gone, so every callback can call this without checks.
     */
    private void dismissLoading() {
        try {
            loadingDialog.dismiss();
        } catch (Exception e1) {
        }
    }

    /**
     * Callback for MediaScannerConnection in scanDownloadFile. A null uri means the file was not
     * added to MediaStore, so a later getDownloadUri lookup will not find it.
     */
    private static void onMediaScanned(String path, Uri uri) {
        if (uri != null) {
            Log.d("MediaScanner", "File berhasil terindeks: " + uri.toString());
        } else {
            Log.e("MediaScanner", "Gagal memperbarui MediaStore.");
        }
    }

    /**
     * Queues an asynchronous POST to a remote config endpoint and returns baseUrlHttps at once,
     * before any reply arrives. The reply only updates the BASE_URL_* entries in the SwitchApi
     * preferences, which later reads pick up. On a non-success status, a parse error or a network
     * error, the stored values are written back over themselves, which fills in the built-in
     * defaults the first time.
     */
    public static String fetchBaseUrls(Context context) {

        // Data untuk dienkripsi
        int m = 10;
        String plainText = "3.0.250219.0" + DateFormat.format("yyyy-MM-dd", new Date());

        // Mencetak hash
        Log.d("myPlaintextPassword",  plainText);
        // The header value. bcrypt draws a random salt on each call, so the header changes from
        // one call to the next even for the same version string and day.
        String bcryptHashString = at.favre.lib.crypto.bcrypt.BCrypt.withDefaults().hashToString(m, plainText.toCharArray());
        Log.d("bcryptHashString",  "String :" + bcryptHashString);
        // This second hash and the verify call below only feed the log; the request uses
        // bcryptHashString.
        byte[] bcryptHashByte = at.favre.lib.crypto.bcrypt.BCrypt.withDefaults().hash(m, plainText.getBytes(StandardCharsets.UTF_8));
        Log.d("bcryptHashString",  "char :" + at.favre.lib.crypto.bcrypt.BCrypt.verifyer().verify(plainText.getBytes(StandardCharsets.UTF_8), bcryptHashByte));

        // Body permintaan JSON
        JSONObject jsBody = new JSONObject();

        // Membuat permintaan POST menggunakan Volley
        try {
            // Method 1 is Request.Method.POST. A new RequestQueue is created on every call, with
            // an empty JSON body.
            Volley.newRequestQueue(context).add(new JsonObjectRequest(
                1,
                "https://api.partner-config.example/data-ip",
                jsBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Mengambil data dari response JSON
                            String status = response.getString("status");
                            JSONObject result = response.getJSONObject("result");
                            Log.d("RESPONAPI", result.toString());

                            // On success, all three PPOB keys receive the same domain_ppob value.
                            // optString returns an empty string for a missing key, and that empty
                            // string is stored as is.
                            if (status.equalsIgnoreCase("success")) {
                                // Jika sukses, simpan URL ke SharedPreferences
                                SharedPreferences shareIparea = context.getSharedPreferences("SwitchApi", Activity.MODE_PRIVATE);
                                SharedPreferences.Editor editor = shareIparea.edit();
                                editor.putString("BASE_URL_HTTPS", result.optString("domain_ppob"));
                                editor.putString("BASE_URL_HTTP", result.optString("domain_ppob"));
                                editor.putString("BASE_URL_AWS", result.optString("domain_ppob"));
                                editor.putString("BASE_URL_SOLRILIN", result.optString("domain_solrilin"));
                                editor.putString("BASE_URL_MONITORING", result.optString("web_domain_monitoring"));
                                Log.d("TP_LINK", "BASE_URL_HTTPS : " + result.optString("domain_ppob") + "BASE_URL_HTTP :" + result.optString("domain_ppob") + "BASE_URL_AWS :" + result.optString("domain_ppob") + "BASE_URL_SOLRILIN:" + result.optString("domain_solrilin"));
                                editor.commit();
                            } else {
                                // Jika status tidak berhasil, gunakan URL default
                                SharedPreferences shareIparea = context.getSharedPreferences("SwitchApi", Activity.MODE_PRIVATE);
                                SharedPreferences.Editor editor = shareIparea.edit();
                                editor.putString("BASE_URL_HTTPS", shareIparea.getString("BASE_URL_HTTPS", baseUrlHttps));
                                editor.putString("BASE_URL_HTTP", shareIparea.getString("BASE_URL_HTTP", baseUrlHttp));
                                editor.putString("BASE_URL_AWS", shareIparea.getString("BASE_URL_AWS", baseUrlAws));
                                editor.putString("BASE_URL_MONITORING", shareIparea.getString("BASE_URL_MONITORING", webBaseUrl));
                                editor.putString("BASE_URL_SOLRILIN", shareIparea.getString("BASE_URL_SOLRILIN", "https://gpandroid.shop-app.example"));
                                editor.commit();
                            }
                        } catch (JSONException e) {
                            // Menangani error parsing JSON
                            e.printStackTrace();
                            // Also reached when status or result is missing from the reply,
                            // because getString and getJSONObject throw JSONException in that
                            // case.
                            SharedPreferences shareIparea = context.getSharedPreferences("SwitchApi", Activity.MODE_PRIVATE);
                            SharedPreferences.Editor editor = shareIparea.edit();
                            editor.putString("BASE_URL_HTTPS", shareIparea.getString("BASE_URL_HTTPS", baseUrlHttps));
                            editor.putString("BASE_URL_HTTP", shareIparea.getString("BASE_URL_HTTP", baseUrlHttp));
                            editor.putString("BASE_URL_AWS", shareIparea.getString("BASE_URL_AWS", baseUrlAws));
                            editor.putString("BASE_URL_MONITORING", shareIparea.getString("BASE_URL_MONITORING", webBaseUrl));
                            editor.putString("BASE_URL_SOLRILIN", shareIparea.getString("BASE_URL_SOLRILIN", "https://gpandroid.shop-app.example"));
                            editor.commit();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Menangani error saat request gagal
                        SharedPreferences shareIparea = context.getSharedPreferences("SwitchApi", Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor = shareIparea.edit();
                        editor.putString("BASE_URL_HTTPS", shareIparea.getString("BASE_URL_HTTPS", baseUrlHttps));
                        editor.putString("BASE_URL_HTTP", shareIparea.getString("BASE_URL_HTTP", baseUrlHttp));
                        editor.putString("BASE_URL_AWS", shareIparea.getString("BASE_URL_AWS", baseUrlAws));
                        editor.putString("BASE_URL_MONITORING", shareIparea.getString("BASE_URL_MONITORING", webBaseUrl));
                        editor.putString("BASE_URL_SOLRILIN", shareIparea.getString("BASE_URL_SOLRILIN", "https://gpandroid.shop-app.example"));
                        editor.commit();
                    }
                }
            ) {
                // Menambahkan header secara manual pada permintaan HTTP
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    // The bcrypt hash and the version string travel as headers so the server can
                    // check them. The hash is computed once per fetchBaseUrls call, not on each
                    // retry.
                    headers.put("x-tober-key", bcryptHashString);
                    headers.put("version-key", "3.0.250219.0");
                    headers.put("Content-Type", "application/json");
                    return headers;
                }
            });
        } catch (Exception e) {
            // Menangani error lainnya
            e.printStackTrace();
        }

        // This is the compiled-in base, not the value the request may store later.
        return baseUrlHttps;
    }

    /**
     * Lowercase hex of the MD5 digest of value's bytes in the platform default charset, two digits
     * per byte. Returns an empty string if MD5 is unavailable; a null value throws.
     */
    public static String md5Hex(String value) {
        try {
            MessageDigest imd = MessageDigest.getInstance("MD5");
            imd.update(value.getBytes());
            byte[] dig = imd.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte b : dig) {
                // The mask turns a negative byte into 0 to 255, so -1 gives ff rather than
                // ffffffff. The padding loop turns 0x0A into 0a.
                String shex = Integer.toHexString(b & 255);
                while (shex.length() < 2) {
                    shex = "0" + shex;
                }
                hexString.append(shex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException nsae) {
            nsae.printStackTrace();
            return "";
        }
    }

    /**
     * Reads filename plus .txt from the public Download folder as UTF-8. Lines are joined with
     * newlines and the result is trimmed. Returns the text null when the file is missing or
     * reading fails, which getDeviceUuid treats as no stored UUID.
     */
    public static String readDownloadFile(String filename, Context context) {

        // Gunakan Environment.getExternalStoragePublicDirectory untuk mendapatkan folder Download default
        File file;
        try {
            // The .txt suffix is added here, so callers pass the bare encrypted name, unlike
            // getDownloadUri and scanDownloadFile, which expect the suffix already present.
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filename + ".txt");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // Cek apakah file ada
        if (!file.exists()) {
            Log.e("FileHelper", "File tidak ditemukan: " + file.getAbsolutePath());
            return "null";
        }

        // Gunakan try-with-resources untuk memastikan resource ditutup
        try (FileInputStream inputStream = new FileInputStream(file);
             InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
             BufferedReader reader = new BufferedReader(inputStreamReader)) {

            Log.d("FileHelper", "\u2705 File berhasil dibuka untuk dibaca");

            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }

            Log.d("FileHelper", "\u2705 File berhasil dibaca");
            // The trim drops the final newline added by the loop and any whitespace around the
            // content, so a single-line file comes back exactly as written.
            return stringBuilder.toString().trim();

        } catch (IOException e) {
            Log.e("FileHelper", "\u274c Gagal membaca file", e);
        }

        return "null";
    }

    /**
     * Clears the session through resetSessionData, shows a toast chosen by typeIntent, and starts
     * LoginActivity. Nothing is finished here, so the calling screen stays on the back stack.
     */
    private static void logoutAndRedirect(String typeIntent, Context context) {
        // RESET MERCHANT SESSION TIME
        resetSessionData(context, "msst", "null");
        if (typeIntent.equals("logout")) {
            Toast.makeText(context, "Logout Berhasil", Toast.LENGTH_SHORT).show();
        } else if (typeIntent.equals("session")) {
            Toast.makeText(context, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();
        }
        // No flags are added. The intent relies on context being an Activity, which the
        // AlertDialog in getMerchantData already requires.
        Intent loginAct = new Intent(context, LoginActivity.class);
        context.startActivity(loginAct);
    }

    /**
     * Formats a whole-number string with US grouping: 1500000 becomes 1,500,000. Input that is
     * null, "null" or empty, or that already contains a dot or comma, is returned unchanged.
     * Non-numeric text makes parseDouble throw.
     */
    public static String formatRupiah(String value) {
        Locale locale = Locale.US;
        String krp = value;
        if (!(krp == null || krp.contains(".") || krp.contains(",") || krp.equals("null") ||
            krp.equals("") || krp.length() == 0)) {
            if (krp.contains("Rp. ")) {
                krp = krp.replaceAll("Rp. ", "");
            }
            // Parsing through double keeps whole numbers exact up to about 9 quadrillion, and the
            // US number format prints them without decimals.
            double tambah = Double.parseDouble(krp);
            krp = ((DecimalFormat) NumberFormat.getNumberInstance(locale)).format(tambah);
        }
        return krp;
    }

    /**
     * Replaces the device file in the public Download folder through MediaStore. Any row whose
     * display name is the encrypted name plus .txt is deleted first, then a new text/plain row is
     * inserted and text is written into it. The insert only happens on Android Q and above; on
     * older versions nothing is written.
     */
    public static void writeDownloadFile(Context context, String text) {

        ContentResolver resolver = context.getContentResolver();
        Uri fileUri;

        Uri downloadUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            downloadUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
        }

        // Pastikan file dengan nama yang sama tidak ada (untuk menghindari konflik)
        try {
            // The lookup appends .txt while the insert below uses the bare name. For text/plain,
            // MediaStore adds the .txt extension itself, so both refer to the same stored file
            // name.
            fileUri = getDownloadUri(context, encrypt("bersama_device_uuid.dat") + ".txt");
        } catch (Exception e){
            throw new RuntimeException(e);
        }
        Uri newFileUri = null;
        if (fileUri != null) {
            // Deleting first keeps MediaStore from creating a second file with a numbered name
            // next to the old one.
            resolver.delete(fileUri, null, null); // Hapus file lama jika ada
        }

        // Buat file baru di folder Download
        ContentValues values = new ContentValues();

        try {
            // The same encrypted name is built by getDeviceUuid and generateDeviceUuid, so all
            // three depend on encrypt giving the same result for this fixed input.
            values.put(MediaStore.Downloads.DISPLAY_NAME, encrypt("bersama_device_uuid.dat"));
        } catch (Exception e1){
            throw new RuntimeException(e1);
        }
        values.put(MediaStore.Downloads.MIME_TYPE, "text/plain");
        // RELATIVE_PATH is only honoured on Android Q and above, which matches the version check
        // around the insert.
        values.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            newFileUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
        }

        // Tulis isi file
        if (newFileUri != null) {
            // text.getBytes uses the platform default charset, while readDownloadFile decodes as
            // UTF-8. For the encrypted strings written here, both charsets give the same bytes
            // only if the text is ASCII.
            try (OutputStream outputStream = resolver.openOutputStream(newFileUri)) {
                outputStream.write(text.getBytes());
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Returns true when the file is missing from the Download folder
    public static Boolean scanDownloadFile(Context context, String fileName) {
        // Checks the file by direct path rather than through MediaStore. When the file is present,
        // it is handed to the media scanner so that a later getDownloadUri lookup can see it.
        File downloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(downloadFolder, fileName);

        boolean isFileAva = true;

        // The scan runs asynchronously, and the method returns before onMediaScanned is called.
        if (file.exists()) {
            // Panggil MediaScannerConnection untuk memperbarui MediaStore
            MediaScannerConnection.scanFile(
                    context,
                    new String[]{file.getAbsolutePath()},
                    null,
                    (path, uri) -> onMediaScanned(path, uri)
            );
            isFileAva = false;
        } else {
            Log.e("MediaScanner", "File tidak ditemukan di storage: " + file.getAbsolutePath());
        }

        return isFileAva;
    }

    /**
     * Writes one MerchantInfo value chosen by code and returns a status text. The code msst
     * ignores datateks and turns the session off with time NULL; blc, idmp and general store
     * datateks as given. A null or unknown code writes nothing and returns NULL.
     */
    public static String resetSessionData(Context context, String stringdata, String datateks) {

        SharedPreferences spbersama = context.getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = spbersama.edit();
        String resBal = "NULL";
        if (stringdata != null) {
            // commit writes synchronously, so a getMerchantData call right after this sees the
            // cleared session.
            if (stringdata.equals("msst")) {
                spEditor.putBoolean("merchantSession", false);
                spEditor.putString("merchantSessionTime", "NULL");
                spEditor.commit();
                resBal = "RESET SESSION OK";
            } else if (stringdata.equals("blc")) {
                spEditor.putString("balance", datateks);
                spEditor.commit();
                resBal = "RESET BALANCE OK";
            } else if (stringdata.equals("idmp")) {
                spEditor.putString("merchantIdPenerima", datateks);
                spEditor.commit();
                resBal = "RESET merchantIdPenerima OK";
            } else if (stringdata.equals("general")) {
                spEditor.putString("general", datateks);
                spEditor.commit();
                resBal = "RESET GENERAL OK";
            }
        }
        return resBal;
    }

    /**
     * For the code dev_uuid, creates a random UUID, stores it unencrypted as merchantUuid, and
     * writes its encrypted form to the Download file only when no such file exists yet. Any other
     * code returns the text null. File errors are rethrown as RuntimeException.
     */
    public static String generateDeviceUuid(Context context, String stringdata) {
        Log.d("ANDROID_ID","setDeviceUUID RUN");
        SharedPreferences spbersama = context.getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = spbersama.edit();
        String string_raw = "null";
        if (stringdata != null) {
            Log.d("ANDROID_ID","setDeviceUUID key != null");
            if (stringdata.equals("dev_uuid")) {
                Log.d("ANDROID_ID","setDeviceUUID string_data == " + stringdata);
                // The preference is committed before any file work, so merchantUuid is set even if
                // the write below throws.
                string_raw = UUID.randomUUID().toString();
                spEditor.putString("merchantUuid", string_raw);
                spEditor.commit();
                Log.d("ANDROID_ID","setDeviceUUID string_raw == " + string_raw);
                String encrypted;
                try {
                    encrypted = encrypt(string_raw);
                    // An existing file is left untouched; only a missing file is created from this
                    // new value.
                    boolean isFileAva = scanDownloadFile(context, encrypt("bersama_device_uuid.dat") + ".txt");
                    if (isFileAva == true){
                        writeDownloadFile(context, encrypted);
                    }
                } catch (Exception e1){
                    throw new RuntimeException(e1);
                }
                Log.d("encrypted ==========", encrypted);
                Log.d("ANDROID_ID","setDeviceUUID string_raw == " + string_raw);
                return string_raw;
            }
        }
        Log.d("ANDROID_ID","setDeviceUUID string_data == null");
        return string_raw;
    }

    /**
     * Delegates to KeyedCipher with a caller-supplied key, unlike encrypt, which always uses its
     * fixed key with Encryptor.
     */
    public static String encryptWithKey(String encValue, String key) {
        return KeyedCipher.encrypt(encValue, key);
    }

    /**
     * Uppercase, colon-separated hex, two characters per byte. For the bytes 0x0A and -1 it gives
     * 0A:FF. getCertificateHash uses it to format the SHA-1 fingerprint.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sbd = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // toHexString widens the byte to int, so -1 becomes ffffffff. The branch below keeps
            // only the last two characters, ff.
            String st = Integer.toHexString(bytes[i]);
            int len = st.length();
            if (len == 1) {
                st = "0" + st;
            }
            // len is measured before the padding above, so a one-character result is padded to two
            // and never reaches this trim.
            if (len > 2) {
                st = st.substring(len - 2, len);
            }
            sbd.append(st.toUpperCase());
            if (i < bytes.length - 1) {
                sbd.append(':');
            }
        }
        return sbd.toString();
    }

    /**
     * Integer arithmetic on decimal strings for the operators -, + and /. Returns 0 when either
     * value is null, "null", or contains a dot or comma, when the operator is null or "null", and
     * for any other operator. Division truncates, so 7 / 2 gives 3.
     */
    public static String calculateValue(String valueA, String OpertorKey, String valueB) {
        Log.d("calCulate", valueA + " " + OpertorKey + " " + valueB);

        String ne = "0";

        // Empty or non-numeric strings pass this test and make parseInt throw
        // NumberFormatException. A zero divisor throws ArithmeticException, and sums beyond the
        // int range wrap around.
        if (valueA == null || valueA.contains(".") || valueA.contains(",") || valueA.equals("null")
                || valueB == null || valueB.contains(".") || valueB.contains(",") || valueB.equals("null")
                || OpertorKey == null || OpertorKey.equals("null"))
        {
            ne = "0";
        } else {
            int qty;
            if (OpertorKey.equals("-")) {
                qty = Integer.parseInt(valueA) - Integer.parseInt(valueB);
                ne = String.valueOf(qty);
            } else if (OpertorKey.equals("+")) {
                qty = Integer.parseInt(valueA) + Integer.parseInt(valueB);
                ne = String.valueOf(qty);
            } else if (OpertorKey.equals("/")) {
                qty = Integer.parseInt(valueA) / Integer.parseInt(valueB);
                ne = String.valueOf(qty);
            }
        }

        return ne;
    }

    /**
     * Forces a leading 0. When the first character is not 0, the first two characters are replaced
     * by a single 0, so 628123 becomes 08123. A number already starting with 0 is returned as is.
     * Input shorter than two characters, or null, throws.
     */
    public static String normalizePhone(String noHpUser){
        String prefix = noHpUser.substring(0, 2);
        String replace = noHpUser.substring(2, noHpUser.length());
        if (!prefix.substring(0, 1).equals("0")){
            return "0" + replace;
        } else {
            return noHpUser;
        }
    }

    /**
     * Shows a dialog that neither back nor an outside touch can close, so dismissLoading is the
     * only way out. A second call replaces the field without closing the dialog already shown.
     */
    private void showLoadingDialog() {
        View dialogLayout = LayoutInflater.from(this.activity).inflate(R.layout.start_loading, null);
        this.loadingDialog = new Dialog(this.activity, R.style.ThemeCustomDialog2);
        this.loadingDialog.setContentView(dialogLayout);
        this.loadingDialog.setCancelable(false);
        this.loadingDialog.setCanceledOnTouchOutside(false);
        this.loadingDialog.show();
    }

    /**
     * Fixed-key counterpart of encrypt, used to read the device file. Unlike decryptString, it
     * returns an empty string rather than null when Encryptor throws, which getDeviceUuid checks
     * with isEmpty.
     */
    public static String decryptWithAppKey(String valueToDec) {
        String mServerKey = "YOUR_DEVICE_FILE_KEY";
        String mNewvalue = "";
        try {
            Encryptor enc = new Encryptor();
            String dValue = valueToDec;
            mNewvalue = enc.decrypt(dValue, mServerKey);
            Log.d("decrypt","writeFileNew nama_file " + mNewvalue);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("decrypt","writeFileNew e " + e.toString());
        }
        return mNewvalue;
    }

    /**
     * Turns a timestamp ending in Z, in the pattern yyyy-MM-dd'T'HH:mm:ss.SSS'Z', into dd MMM
     * yyyy. Null, or any string without Z, is returned unchanged.
     */
    public static String formatDate(final String orgnlStr) {
        if (orgnlStr == null || !orgnlStr.contains("Z")) {
            return orgnlStr;
        }
        // The Z is matched as a literal character and the parser uses the device time zone, so the
        // wall-clock time is not shifted from UTC. Month names in the output follow the default
        // locale.
        final SimpleDateFormat sdfOrgnl = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        final SimpleDateFormat endFormat = new SimpleDateFormat("dd MMM yyyy");
        Date orgnlDate = null;
        try {
            orgnlDate = sdfOrgnl.parse(orgnlStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return endFormat.format(orgnlDate);
    }

    /**
     * Scrambles a phone number by inserting two substitute digits, then encrypts it with key. Type
     * 1 treats keyBarcode as the bare number and uses Encryptor. Type 2 takes
     * number|date|time|lat|long and encrypts the rebuilt line with encryptData. Type 3 encrypts
     * keyBarcode unchanged with encryptData. Other types return an empty string.
     */
    public String encryptPhoneWithKey(String keyBarcode, String typeDec, String key) {
        String enVal = "";
        if (typeDec.equals("1")) {
            Log.d("ENOHP", "eNoHp received " + keyBarcode);
            try {
                // Splits into the first four characters, the middle, and the last two. For
                // 0812345678 (length 10) that is 0812, 3456 and 78. The middle must not be empty,
                // so numbers shorter than 7 characters throw and the method returns an empty
                // string.
                int l2 = keyBarcode.length();
                String p1 = keyBarcode.substring(0, 4);
                String p2cut = keyBarcode.substring(4, l2 - 2);
                String p3cut = keyBarcode.substring(l2 - 2, l2);
                String p2part = p2cut.substring(0, 1);
                String p3part = p3cut.substring(0, 1);
                Log.d("ENOHP", "eNoHp no hp     : " + keyBarcode + " <=== No Hp Merchant");
                Log.d("ENOHP", "eNoHp lenght hp : " + l2);
                Log.d("ENOHP", "eNoHp part 1    : " + p1);
                Log.d("ENOHP", "eNoHp part 2    : " + p2cut);
                Log.d("ENOHP", "eNoHp part 3    : " + p3cut);
                Log.d("ENOHP", "eNoHp first 2   : " + p2part);
                Log.d("ENOHP", "eNoHp first 3   : " + p3part);

                // Digit substitution inserted before the middle and the last part
                switch (p2part) {
                    // The digit 9 has no case here, so it falls to default like any non-digit and
                    // becomes 0. Decryption discards the inserted digit rather than mapping it
                    // back, so the table does not need to be reversible.
                    case "1":
                        p2part = "1";
                        break;
                    case "2":
                        p2part = "3";
                        break;
                    case "3":
                        p2part = "2";
                        break;
                    case "4":
                        p2part = "7";
                        break;
                    case "5":
                        p2part = "4";
                        break;
                    case "6":
                        p2part = "5";
                        break;
                    case "7":
                        p2part = "6";
                        break;
                    case "8":
                        p2part = "8";
                        break;
                    case "0":
                        p2part = "9";
                        break;
                    default:
                        p2part = "0";
                        break;
                }

                switch (p3part) {
                    case "1":
                        p3part = "1";
                        break;
                    case "2":
                        p3part = "3";
                        break;
                    case "3":
                        p3part = "2";
                        break;
                    case "4":
                        p3part = "7";
                        break;
                    case "5":
                        p3part = "4";
                        break;
                    case "6":
                        p3part = "5";
                        break;
                    case "7":
                        p3part = "6";
                        break;
                    case "8":
                        p3part = "8";
                        break;
                    case "0":
                        p3part = "9";
                        break;
                    default:
                        p3part = "0";
                        break;
                }

                // For 0812345678: the middle's first digit 3 maps to 2, and the tail's first digit
                // 7 maps to 6. Concatenating 0812, 2, 3456, 6 and 78 gives 081223456678, two
                // characters longer than the input.
                String newPrt = p1 + p2part + p2cut + p3part + p3cut;
                Log.d("ENOHP", "eNoHp Result    : " + newPrt + " <=== Hasil penyisipan angka");
                Log.d("ENOHP", "eNoHp TripleDES");
                Log.d("ENOHP", "eNoHp PlainText : " + newPrt);
                String encrypted;
                try {
                    Encryptor enc = new Encryptor();
                    // If Encryptor throws, enVal becomes null rather than the empty string
                    // returned for bad input, so callers must handle both.
                    encrypted = enc.encrypt(newPrt, key);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    encrypted = null;
                }
                Log.d("ENOHP", "eNoHp Encrypt   : " + encrypted);
                enVal = encrypted;
            } catch (Exception e12) {
                e12.printStackTrace();
                Log.d("ENOHP", "ERR =  " + keyBarcode);
            }
        } else if (typeDec.equals("2")) {
            // StringTokenizer skips empty fields, so in a line like number||time the time moves
            // into data_date. Missing trailing fields become empty strings, and the rebuilt line
            // always has five slots.
            StringTokenizer stT2 = new StringTokenizer(keyBarcode, "|");
            String data_no_hp = stT2.hasMoreTokens() ? stT2.nextToken() : "";
            String data_date = stT2.hasMoreTokens() ? stT2.nextToken() : "";
            String data_time = stT2.hasMoreTokens() ? stT2.nextToken() : "";
            String data_lat = stT2.hasMoreTokens() ? stT2.nextToken() : "";
            String data_long = stT2.hasMoreTokens() ? stT2.nextToken() : "";
            Log.d("ENOHP", "eNoHp received data_string " + keyBarcode);
            Log.d("ENOHP", "eNoHp received " + data_no_hp);
            try {
                // The same split and substitution as in type 1, applied to the number field only.
                int l3 = data_no_hp.length();
                String p12 = data_no_hp.substring(0, 4);
                String p23 = data_no_hp.substring(4, l3 - 2);
                String p33 = data_no_hp.substring(l3 - 2, l3);
                String p22 = p23.substring(0, 1);
                String p32 = p33.substring(0, 1);
                Log.d("ENOHP", "eNoHp no hp     : " + data_no_hp + " <=== No Hp Merchant asli");
                Log.d("ENOHP", "eNoHp lenght hp : " + l3);
                Log.d("ENOHP", "eNoHp part 1    : " + p12);
                Log.d("ENOHP", "eNoHp part 2    : " + p23);
                Log.d("ENOHP", "eNoHp part 3    : " + p33);
                Log.d("ENOHP", "eNoHp first 2   : " + p22);
                Log.d("ENOHP", "eNoHp first 3   : " + p32);

                switch (p22) {
                    case "1":
                        p22 = "1";
                        break;
                    case "2":
                        p22 = "3";
                        break;
                    case "3":
                        p22 = "2";
                        break;
                    case "4":
                        p22 = "7";
                        break;
                    case "5":
                        p22 = "4";
                        break;
                    case "6":
                        p22 = "5";
                        break;
                    case "7":
                        p22 = "6";
                        break;
                    case "8":
                        p22 = "8";
                        break;
                    case "0":
                        p22 = "9";
                        break;
                    default:
                        p22 = "0";
                        break;
                }

                switch (p32) {
                    case "1":
                        p32 = "1";
                        break;
                    case "2":
                        p32 = "3";
                        break;
                    case "3":
                        p32 = "2";
                        break;
                    case "4":
                        p32 = "7";
                        break;
                    case "5":
                        p32 = "4";
                        break;
                    case "6":
                        p32 = "5";
                        break;
                    case "7":
                        p32 = "6";
                        break;
                    case "8":
                        p32 = "8";
                        break;
                    case "0":
                        p32 = "9";
                        break;
                    default:
                        p32 = "0";
                        break;
                }

                String newPrt2 = p12 + p22 + p23 + p32 + p33;
                Log.d("ENOHP", "eNoHp Result    : " + newPrt2 + " <=== Hasil penyisipan angka");
                Log.d("ENOHP", "eNoHp TripleDES");
                Log.d("ENOHP", "eNoHp PlainText : " + newPrt2);
                String newRaw;
                try {
                    // Type 2 encrypts with KeyedCipher through encryptData, while type 1 uses
                    // Encryptor, so the two types cannot be decrypted the same way.
                    newRaw = encryptData(newPrt2 + "|" + data_date + "|" + data_time + "|" + data_lat + "|" + data_long, key);
                } catch (Exception e3) {
                    e3.printStackTrace();
                    newRaw = null;
                }
                Log.d("ENOHP", "eNoHp Encrypt   : " + newRaw);
                enVal = newRaw;
            } catch (Exception e4) {
                e4.printStackTrace();
                Log.d("ENOHP", "ERR =  " + data_no_hp);
            }
        } else if (typeDec.equals("3")) {
            String newRaw;
            try {
                // No digits are inserted for type 3, so decryptPhoneWithKey's type-2 trimming does
                // not apply to its output.
                newRaw = encryptData(keyBarcode, key);
            } catch (Exception e1) {
                e1.printStackTrace();
                newRaw = null;
            }
            Log.d("ENOHP", "eNoHp Encrypt   : " + newRaw);
            enVal = newRaw;
        }
        return enVal;
    }

    /**
     * Second step of the master sync. Posts the merchant credentials to prefixFilterUrl, inserts
     * each unknown prefix into tabel_prefix and each unknown provider into tabel_master_provider,
     * then starts updateProductTagihan. Needs database set by syncMasterData on this instance.
     */
    public void updateMasterPrefix() {
        Log.d("DataPrefix", "updateMasterPrefix");
        RequestQueue queue = Volley.newRequestQueue(activity);
        Map<String, String> params = new HashMap<>();
        params.put("custNo", getMerchantData(activity, "idm"));
        params.put("custNoHp", getMerchantData(activity, "nh"));
        params.put("custImei", getMerchantData(activity, "imei"));
        params.put("guid", getUniqueId(activity, "-"));
        params.put("custPin", getMerchantData(activity, "pn"));
        // The same fixed tanggalUpdate value is sent by each of the six update methods here. The
        // stored tanggal_update setting is not read when building these requests.
        params.put("tanggalUpdate", "170101102959");
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, prefixFilterUrl, new JSONObject(params),
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("MSTPRD", "resObj master prefix " + response.toString());
                try {
                    String status = response.getString("status");
                    // Status OK continues the chain. ERR shows the server messages. Any other
                    // status just closes the loading dialog, which ends the chain without fetching
                    // bill products.
                    if (status.equals("OK")) {
                        JSONArray messageArray = response.getJSONArray("message");
                        for (int i = 0; i < messageArray.length(); i++) {
                            try {
                                JSONObject item = messageArray.getJSONObject(i);
                                prefixKodeProvider = item.getString("kode_provider");
                                prefixKodePrefix = item.getString("kode_prefix");
                                prefixFormatTanggal = item.getString("format_tanggal");
                                // Existing prefixes are left unchanged; only codes not yet in
                                // tabel_prefix are inserted. Each lookup opens a new cursor, which
                                // is closed before the next item.
                                prefixCursor = database.query("tabel_prefix", new String[]{"ROWID", "*"},
                                        "kode_prefix = ?", new String[]{prefixKodePrefix}, null, null, null);
                                // This count check and the queryNumEntries check below keep the
                                // inserts free of duplicates when the same prefix or provider
                                // appears more than once in a reply.
                                if (prefixCursor.getCount() > 0) {
                                    prefixCursor.moveToPosition(0);
                                    prefixCursor.getLong(0);
                                    prefixRowValue = prefixCursor.getString(2);
                                } else {
                                    ContentValues values = new ContentValues();
                                    values.put("kode_provider", prefixKodeProvider);
                                    values.put("kode_prefix", prefixKodePrefix);
                                    database.insert("tabel_prefix", null, values);
                                }
                                prefixCursor.close();
                                // the provider's name and logo, which the product screens read, come with its prefixes
                                if (android.database.DatabaseUtils.queryNumEntries(database, "tabel_master_provider",
                                        "kode_provider = ?", new String[]{prefixKodeProvider}) == 0) {
                                    ContentValues provider = new ContentValues();
                                    provider.put("kode_provider", prefixKodeProvider);
                                    provider.put("nama_provider", item.optString("nama_provider"));
                                    provider.put("logo", Base64.decode(item.optString("logo"), Base64.DEFAULT));
                                    database.insert("tabel_master_provider", null, provider);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                        // Runs once after the loop, even when some items failed to parse; those
                        // items are simply skipped.
                        updateProductTagihan();
                    } else if (status.equals("ERR")) {
                        dismissLoading();
                        // A fresh helper shows the messages. The loading dialog it cannot reach
                        // has already been closed on the line above.
                        new MerchantHelper(activity).showErrorArray(response.getJSONArray("message"));
                    } else {
                        dismissLoading();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                if (error.networkResponse == null && !error.getClass().equals(TimeoutError.class)) {
                    error.getClass().equals(NoConnectionError.class);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Read at send time, so the current session token goes out even if it changed
                // after the request was built.
                headers.put("x-toko-pintar-key", getMerchantData(activity, "tn"));
                return headers;
            }
        };
        // Disables Volley's response cache for this POST, so every sync sees fresh server data.
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * First step of the master sync. Shows the loading dialog, posts to productFilterUrl, and
     * upserts each item into tabel_master_product keyed by kode_product. It then queues
     * updateMasterPrefix and stores the last parsed item's format_tanggal in tabel_setting. Needs
     * database set by syncMasterData.
     */
    public void updateMasterProduct() {
        // The dialog opened here is closed by a later step of the chain or by an error listener,
        // not by this method's success path.
        showLoadingDialog();
        RequestQueue queue = Volley.newRequestQueue(activity);
        Map<String, String> params = new HashMap<>();
        params.put("custNo", getMerchantData(activity, "idm"));
        params.put("custNoHp", getMerchantData(activity, "nh"));
        params.put("custImei", getMerchantData(activity, "imei"));
        params.put("guid", getUniqueId(activity, "-"));
        params.put("custPin", getMerchantData(activity, "pn"));
        params.put("tanggalUpdate", "170101102959");
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, productFilterUrl, new JSONObject(params),
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("MSTPRD", "resObj master provider " + response.toString());
                JSONArray messageArray;
                try {
                    String status = response.getString("status");
                    // Status ERR shows the messages and closes the dialog. Any other non-OK status
                    // returns at once, leaving the loading dialog open.
                    if (!status.equals("OK")) {
                        if (status.equals("ERR")) {
                            dismissLoading();
                            new MerchantHelper(activity).showErrorArray(response.getJSONArray("message"));
                        }
                        return;
                    }
                    messageArray = response.getJSONArray("message");
                    // An empty product list skips the upsert loop and the tanggal_update write and
                    // goes straight to the prefix step.
                    if (messageArray.length() == 0) {
                        updateMasterPrefix();
                        return;
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    return;
                }
                for (int i = 0; i < messageArray.length(); i++) {
                    try {
                        JSONObject item = messageArray.getJSONObject(i);
                        productId = item.getString("product_id");
                        productKodeProvider = item.getString("kode_provider");
                        productTipe = item.getString("tipe_product");
                        productNama = item.getString("nama_product");
                        productDenom = item.getString("denom");
                        productHarga = item.getString("harga");
                        productKeterangan1 = item.getString("keterangan1");
                        productKeterangan2 = item.getString("keterangan2");
                        productIsEnabled = item.getString("is_enabled");
                        productNoUrut = item.getString("no_urut");
                        productHargaMerchant = item.getString("harga_merchant");
                        productHargaDownliner = item.getString("harga_downliner");
                        productHargaUser = item.getString("harga_user");
                        formatTanggal = item.getString("format_tanggal");
                        // Column 0 is the explicit ROWID, so getLong(0) below is the row to
                        // update.
                        productCursor = database.query("tabel_master_product", new String[]{"ROWID", "*"},
                                "kode_product = ?", new String[]{productId}, null, null, null);
                        ContentValues values = new ContentValues();
                        values.put("kode_provider", productKodeProvider);
                        values.put("kode_product", productId);
                        values.put("tipe_product", productTipe);
                        values.put("nama_product", productNama);
                        values.put("denom", productDenom);
                        values.put("harga", productHarga);
                        values.put("keterangan1", productKeterangan1);
                        values.put("keterangan2", productKeterangan2);
                        values.put("is_enabled", productIsEnabled);
                        values.put("no_urut", productNoUrut);
                        values.put("harga_merchant", productHargaMerchant);
                        values.put("harga_downliner", productHargaDownliner);
                        values.put("harga_user", productHargaUser);
                        // Existing products are overwritten field by field by rowid, and new ones
                        // are inserted, so server-side edits replace local values.
                        if (productCursor.getCount() > 0) {
                            productCursor.moveToPosition(0);
                            long rowId = productCursor.getLong(0);
                            savedProductDate = productCursor.getString(2);
                            database.update("tabel_master_product", values, "rowid=" + rowId, null);
                        } else {
                            database.insert("tabel_master_product", null, values);
                        }
                        productCursor.close();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                // updateMasterPrefix only queues a request, so the tanggal_update write below
                // happens before the prefix and bill replies arrive. updateProductTagihan may
                // later overwrite that setting with its own format_tanggal.
                updateMasterPrefix();
                // formatTanggal is the last item that parsed in full. If no item parsed, it keeps
                // its value from before, which is null on a fresh helper.
                database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='tanggal_update'",
                        new Object[]{formatTanggal});
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                if (error.networkResponse == null && !error.getClass().equals(TimeoutError.class)) {
                    error.getClass().equals(NoConnectionError.class);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("x-toko-pintar-key", getMerchantData(activity, "tn"));
                return headers;
            }
        };
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Posts to categoryUrl and saves a non-empty message array as JSON text under sub_kategori
     * through LocalFileStore. With showFinishToast set, it toasts completion and closes the
     * loading dialog for both empty and non-empty replies, but not for a non-OK status or a
     * network error.
     */
    public void updateSubCategory(boolean showFinishToast) {
        RequestQueue queue = Volley.newRequestQueue(activity);
        // Volley.newRequestQueue keeps its disk cache in one directory under the app cache, so
        // this clear also drops responses cached by other queues.
        queue.getCache().clear();
        Map<String, String> params = new HashMap<>();
        params.put("custNo", getMerchantData(activity, "idm"));
        params.put("custNoHp", getMerchantData(activity, "nh"));
        params.put("custImei", getMerchantData(activity, "imei"));
        params.put("guid", getUniqueId(activity, "-"));
        params.put("custPin", getMerchantData(activity, "pn"));
        params.put("tanggalUpdate", "170101102959");
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, categoryUrl, new JSONObject(params),
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("tesssssssssssss", response.toString());
                try {
                    if (!response.getString("status").equals("OK")) {
                        return;
                    }
                    JSONArray messageArray = response.getJSONArray("message");
                    // An empty array saves nothing, so the previously stored sub_kategori content
                    // stays in place.
                    if (messageArray.length() != 0) {
                        LocalFileStore.save(activity, "sub_kategori", messageArray.toString());
                        Log.d("sub_kategori", messageArray.toString());
                        if (showFinishToast) {
                            try {
                                Toast.makeText(activity, "Syncronize Selesai", Toast.LENGTH_LONG).show();
                                dismissLoading();
                            } catch (Exception e1) {
                            }
                        }
                        return;
                    }
                    // Toast and dialog errors are swallowed, so a finished activity does not break
                    // the callback.
                    if (showFinishToast) {
                        try {
                            Toast.makeText(activity, "Syncronize Selesai", Toast.LENGTH_LONG).show();
                            dismissLoading();
                        } catch (Exception e1) {
                        }
                    }
                    Log.d("UPTPSC", "DataProductKosong updateMasterProvider KOSONG");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse == null && !error.getClass().equals(TimeoutError.class)) {
                    error.getClass().equals(NoConnectionError.class);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("x-toko-pintar-key", getMerchantData(activity, "tn"));
                return headers;
            }
        };
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Adds US grouping to an integer string: 250000 becomes 250,000. Decimals, values beyond the
     * int range and non-numeric text are returned unchanged after a log line.
     */
    public String formatBalance(String balAc) {
        try {
            Integer s_akse = Integer.parseInt(balAc);
            String resIde = ((DecimalFormat) NumberFormat.getNumberInstance(Locale.US)).format(s_akse);
            Log.d("FSALDO", "OKE =  " + resIde);
            balAc = resIde;
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.d("FSALDO", "ERR =  " + balAc);
        }
        return balAc;
    }

    /**
     * Posts to productItemUrl and saves a non-empty message array under product_file through
     * LocalFileStore. Empty replies, non-OK statuses and errors make no save call.
     */
    public void updateProductItems(boolean showFinishToast) {
        RequestQueue queue = Volley.newRequestQueue(activity);
        Map<String, String> params = new HashMap<>();
        params.put("custNo", getMerchantData(activity, "idm"));
        params.put("custNoHp", getMerchantData(activity, "nh"));
        params.put("custImei", getMerchantData(activity, "imei"));
        params.put("guid", getUniqueId(activity, "-"));
        params.put("custPin", getMerchantData(activity, "pn"));
        params.put("tanggalUpdate", "170101102959");
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, productItemUrl, new JSONObject(params),
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("tesssssssssssss", response.toString());
                try {
                    if (response.getString("status").equals("OK")) {
                        JSONArray messageArray = response.getJSONArray("message");
                        if (messageArray.length() != 0) {
                            LocalFileStore.save(activity, "product_file", String.valueOf(messageArray));
                        } else {
                            Log.d("UPTPSC", "DataProductKosong updateMasterProvider KOSONG");
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse == null && !error.getClass().equals(TimeoutError.class)) {
                    error.getClass().equals(NoConnectionError.class);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("x-toko-pintar-key", getMerchantData(activity, "tn"));
                return headers;
            }
        };
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Uses the same category endpoint as updateSubCategory, with isPromo TRUE added to the body,
     * and saves the reply under promo_file rather than sub_kategori.
     */
    public void updatePromo(boolean showFinishToast) {
        RequestQueue queue = Volley.newRequestQueue(activity);
        Map<String, String> params = new HashMap<>();
        params.put("custNo", getMerchantData(activity, "idm"));
        params.put("custNoHp", getMerchantData(activity, "nh"));
        params.put("custImei", getMerchantData(activity, "imei"));
        params.put("guid", getUniqueId(activity, "-"));
        params.put("custPin", getMerchantData(activity, "pn"));
        params.put("tanggalUpdate", "170101102959");
        // The only body field that sets this request apart from updateSubCategory's request to the
        // same URL.
        params.put("isPromo", "TRUE");
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, categoryUrl, new JSONObject(params),
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("status").equals("OK")) {
                        JSONArray messageArray = response.getJSONArray("message");
                        if (messageArray.length() != 0) {
                            LocalFileStore.save(activity, "promo_file", String.valueOf(messageArray));
                        } else {
                            Log.d("UPTPSC", "DataProductKosong updateMasterProvider KOSONG");
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse == null && !error.getClass().equals(TimeoutError.class)) {
                    error.getClass().equals(NoConnectionError.class);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("x-toko-pintar-key", getMerchantData(activity, "tn"));
                return headers;
            }
        };
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Last step of the master sync. Inserts new bill products into tabel_tagihan_product, updates
     * only is_enabled for codes already present, and raises tanggal_update as newer format_tanggal
     * values appear. The loading dialog is closed on the OK, non-OK, empty, parse-error and
     * network-error paths.
     */
    public void updateProductTagihan() {
        RequestQueue queue = Volley.newRequestQueue(activity);
        Map<String, String> params = new HashMap<>();
        params.put("custNo", getMerchantData(activity, "idm"));
        params.put("custNoHp", getMerchantData(activity, "nh"));
        params.put("custImei", getMerchantData(activity, "imei"));
        params.put("guid", getUniqueId(activity, "-"));
        params.put("custPin", getMerchantData(activity, "pn"));
        params.put("tanggalUpdate", "170101102959");
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, billProductFilterUrl, new JSONObject(params),
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("MSTPRD", "resObj master tagihan  " + response.toString());
                JSONArray messageArray;
                try {
                    // Any non-OK status ends the chain here and closes the dialog; messages are
                    // not shown, unlike the two earlier steps.
                    if (!response.getString("status").equals("OK")) {
                        dismissLoading();
                        return;
                    }
                    messageArray = response.getJSONArray("message");
                    if (messageArray.length() == 0) {
                        dismissLoading();
                        Log.d("UPTPSC", "DataProductKosong updateMasterProvider KOSONG");
                        return;
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    dismissLoading();
                    return;
                }
                for (int i = 0; i < messageArray.length(); i++) {
                    try {
                        JSONObject item = messageArray.getJSONObject(i);
                        tagihanKodeProduct = item.getString("kode_product");
                        tagihanDisplayProduct = item.getString("display_product");
                        tagihanKet1 = item.getString("ket1");
                        tagihanKet2 = item.getString("ket2");
                        tagihanKet3 = item.getString("ket3");
                        tagihanKodeProvider = item.getString("kode_provider");
                        tagihanTipeProduct = item.getString("tipe_product");
                        tagihanIsEnabled = item.getString("is_enabled");
                        formatTanggal = item.getString("format_tanggal");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        continue;
                    }
                    try {
                        // tanggalOld starts at 0 on each helper, so the first positive
                        // format_tanggal is always written, and later ones only when larger. Items
                        // carrying 5, 3 and 7 write 5, then 7.
                        tanggalNew = Long.parseLong(formatTanggal);
                        Log.d("UPTPSC", "updateProductTagihan, tabel_setting " + formatTanggal + " > "
                                + String.valueOf(tanggalOld));
                        // A non-numeric format_tanggal lands in the catch below. The item is still
                        // inserted or updated, and only the setting write is skipped.
                        if (tanggalNew > tanggalOld) {
                            tanggalOld = Long.parseLong(formatTanggal);
                            Log.d("UPTPSC", "updateProductTagihan, UPDATE tabel_setting tanggal_update " + formatTanggal);
                            database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='tanggal_update'",
                                    new Object[]{formatTanggal});
                        } else {
                            Log.d("UPTPSC", "updateProductTagihan, Tidak UPDATE tabel_setting tanggal_update "
                                    + formatTanggal);
                        }
                    } catch (Exception e3) {
                        Log.d("UPTPSC", "updateProductTagihan, error tanggal " + e3.toString());
                    }
                    tagihanCursor = database.query("tabel_tagihan_product", new String[]{"ROWID", "*"},
                            "kode_product = ?", new String[]{tagihanKodeProduct}, null, null, null);
                    // For a code already present, only is_enabled changes; display text, ket
                    // fields and provider from the server are ignored.
                    if (tagihanCursor.getCount() > 0) {
                        tagihanCursor.moveToPosition(0);
                        tagihanCursor.getLong(0);
                        tagihanRowValue = tagihanCursor.getString(2);
                        database.execSQL("UPDATE tabel_tagihan_product SET is_enabled=? WHERE kode_product =?",
                                new Object[]{tagihanIsEnabled, tagihanKodeProduct});
                    } else {
                        // ket2 and ket3 shorter than two characters are stored as SQL NULL, so an
                        // empty string or a single placeholder character such as - becomes NULL.
                        if (tagihanKet2.length() < 2) {
                            tagihanKet2 = null;
                        }
                        if (tagihanKet3.length() < 2) {
                            tagihanKet3 = null;
                        }
                        ContentValues values = new ContentValues();
                        values.put("kode_product", tagihanKodeProduct);
                        values.put("display_product", tagihanDisplayProduct);
                        values.put("ket1", tagihanKet1);
                        values.put("ket2", tagihanKet2);
                        values.put("ket3", tagihanKet3);
                        values.put("kode_provider", tagihanKodeProvider);
                        values.put("tipe_product", tagihanTipeProduct);
                        values.put("is_enabled", tagihanIsEnabled);
                        database.insert("tabel_tagihan_product", null, values);
                    }
                    tagihanCursor.close();
                }
                dismissLoading();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                if (error.networkResponse == null && !error.getClass().equals(TimeoutError.class)) {
                    error.getClass().equals(NoConnectionError.class);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("x-toko-pintar-key", getMerchantData(activity, "tn"));
                return headers;
            }
        };
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Formats the current local time as yyyy-MM-dd HH:mm:ss in the default locale, the same
     * pattern used for merchantSessionTime and the general session value.
     */
    public String currentDateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(new Date());
    }

    /**
     * Counts target in text but stops scanning once the count passes countUntil, so the result is
     * at most countUntil + 1. For a.b.c with countUntil 1 it returns 2 and never reads the last
     * character.
     */
    public int countChar(String text, int countUntil, char target) {
        int count = 0;
        for (int i = 0; i < text.length() && count <= countUntil; i++)
            if (text.charAt(i) == target)
                count++;
        return count;
    }

    /**
     * Parses the first signing certificate of packageName as X.509, takes its SHA-1 digest, and
     * formats it as colon-separated uppercase hex through bytesToHex. The final result is the
     * lowercase MD5 hex from md5Hex. Returns an empty string when SHA-1 or the certificate
     * encoding fails.
     */
    public String getCertificateHash(PackageManager packageManager, String packageName, String KEY) {
        Certificate certificate = null;
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }

        // Only the first signature is used, so with several signers the result depends on the
        // order the package manager returns them.
        byte[] cert = packageInfo.signatures[0].toByteArray();
        ByteArrayInputStream input = new ByteArrayInputStream(cert);

        CertificateFactory cf;
        try {
            cf = CertificateFactory.getInstance("X509");
        } catch (CertificateException e) {
            e.printStackTrace();
            cf = null;
        }

        try {
            certificate = (X509Certificate) cf.generateCertificate(input);
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        // KEY is prepended to the SHA1 fingerprint before hashing
        String result;
        try {
            // The digest is over the DER encoding of the certificate, which is the form
            // fingerprint tools show, so the hex matches a standard SHA-1 certificate fingerprint.
            MessageDigest md = MessageDigest.getInstance("SHA1");
            result = md5Hex(KEY + bytesToHex(md.digest(certificate.getEncoded())));
        } catch (NoSuchAlgorithmException | CertificateEncodingException e1) {
            e1.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * Builds a candidate from getImeiSingle, then getReflectImei, then getDualImei, keeping the
     * first value that is not empty or the text null. Slash-separated results are split and their
     * first usable slot is taken. Without READ_PHONE_STATE it returns the text null. With the
     * permission, the candidate is replaced by getDeviceId when that call succeeds.
     */
    public String getImei() {
        String imei = "null";
        TelephonyManager telephonyManager;
        String singleImei;
        try {
            telephonyManager = (TelephonyManager) this.activity.getSystemService(Context.TELEPHONY_SERVICE);

            //----------------------------------------------------------------------------------------
            // 1 IMEI Single SIM
            singleImei = getImeiSingle();
            // getImeiSingle returns the text null both when the permission is missing and when the
            // device id is null, so either case moves on to the fallbacks.
            if (singleImei == null || singleImei.isEmpty() || singleImei.equals("") || singleImei.equals("null")) {
                // 2 IMEI REFLECT
                String reflectImei = getReflectImei();
                if (reflectImei != null && !reflectImei.isEmpty() && !reflectImei.equals("") && !reflectImei.equals("null")) {
                    // StringTokenizer skips empty fields, so a//c gives the tokens a and c, and
                    // later slots shift left.
                    StringTokenizer stT = new StringTokenizer(reflectImei, "/");
                    String imeiStrFirst = stT.hasMoreTokens() ? stT.nextToken() : "";
                    String imeiStrSecond = stT.hasMoreTokens() ? stT.nextToken() : "";
                    String imeiStrThree = stT.hasMoreTokens() ? stT.nextToken() : "";
                    String imeiStrFour = stT.hasMoreTokens() ? stT.nextToken() : "";
                    String imeiStrFive = stT.hasMoreTokens() ? stT.nextToken() : "";
                    singleImei = imeiStrFirst;
                    // Falls back from slot one to two, three, four and five in turn, taking the
                    // first that is neither empty nor the text null; if none qualifies, the
                    // candidate becomes the text null.
                    if (imeiStrFirst == null || imeiStrFirst.isEmpty() || imeiStrFirst.equals("") || imeiStrFirst.equals("null")) {
                        if (imeiStrSecond == null || imeiStrSecond.isEmpty() || imeiStrSecond.equals("") || imeiStrSecond.equals("null")) {
                            if (imeiStrThree != null && !imeiStrThree.isEmpty() && !imeiStrThree.equals("") && !imeiStrThree.equals("null")) {
                                singleImei = imeiStrThree;
                            } else if (imeiStrFour != null && !imeiStrFour.isEmpty() && !imeiStrFour.equals("") && !imeiStrFour.equals("null")) {
                                singleImei = imeiStrFour;
                            } else if (imeiStrFive != null && !imeiStrFive.isEmpty() && !imeiStrFive.equals("") && !imeiStrFive.equals("null")) {
                                singleImei = imeiStrFive;
                            } else {
                                singleImei = "null";
                            }
                        } else {
                            singleImei = imeiStrSecond;
                        }
                    }
                } else {
                    // 3 IMEI DUAL
                    String dualImeix = getDualImei();
                    // Reached only when reflection failed or returned nothing usable. getDualImei
                    // gives two slots joined by a slash, or the text null.
                    if (dualImeix == null || dualImeix.isEmpty() || dualImeix.equals("") || dualImeix.equals("null")) {
                        singleImei = "null";
                    } else {
                        StringTokenizer stT = new StringTokenizer(dualImeix, "/");
                        String imei1 = stT.hasMoreTokens() ? stT.nextToken() : "";
                        String imei2 = stT.hasMoreTokens() ? stT.nextToken() : "";
                        singleImei = imei1;
                        if (imei1 == null || imei1.isEmpty() || imei1.equals("") || imei1.equals("null")) {
                            if (imei2 == null || imei2.isEmpty() || imei2.equals("") || imei2.equals("null")) {
                                singleImei = "null";
                            } else {
                                singleImei = imei2;
                            }
                        }
                    }
                }
            }
            //----------------------------------------------------------------------------------------

            if (ContextCompat.checkSelfPermission(this.activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                if (singleImei.length() >= 5) {
                    Log.d("IMEI", "Fungsi " + "null");
                }
                // The candidate worked out above is dropped, and the text null is returned
                // whenever the permission is missing.
                return imei;
            }
        } catch (Exception e1) {
            return imei;
        }
        try {
            // On Android 10 and above, ordinary apps do not get the hardware id here. Depending on
            // the target SDK, the call either throws, which the empty catch absorbs so the earlier
            // candidate stays, or returns null, which the concatenation turns into the text null.
            singleImei = "" + telephonyManager.getDeviceId();
        } catch (Exception e1) {
        }
        Log.d("IMEI", "Fungsi " + singleImei);
        imei = singleImei;
        return imei;
    }

    /**
     * Returns the text null without READ_PHONE_STATE. Otherwise it returns getDeviceId
     * concatenated onto an empty string, so a null id becomes the text null and any exception
     * leaves the text null.
     */
    public String getImeiSingle(){
        String singleImei = "null";
        TelephonyManager telephonyManager;
        try {
            // imei Single
            telephonyManager = (TelephonyManager) this.activity.getSystemService(Context.TELEPHONY_SERVICE);
            if (ContextCompat.checkSelfPermission(this.activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                Log.d("IMEI", "Fungsi " + "null");
                return singleImei;
            }
        } catch (Exception e1) {
            return singleImei;
        }
        String deviceImei = "null";
        try {
            // The same Android 10 limits on getDeviceId described in getImei apply here.
            deviceImei = "" + telephonyManager.getDeviceId();
        } catch (Exception e1) {
        }
        Log.d("IMEI", "Fungsi " + deviceImei);
        singleImei = deviceImei;
        return singleImei;
    }

    /**
     * Returns the device ids of slots 0 and 1 joined by a slash, or the text null when the
     * permission is missing or the call throws.
     */
    public String getDualImei(){
        String dualImei = "null";
        TelephonyManager telephonyManager;
        try {
            telephonyManager = (TelephonyManager) this.activity.getSystemService(Context.TELEPHONY_SERVICE);
            // imei Dual
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // getDeviceId with a slot index was added in API 23, so older versions return the
                // text null without asking.
                return dualImei;
            }
            if (ContextCompat.checkSelfPermission(this.activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                Log.d("IMEI", "Fungsi " + "null");
                return dualImei;
            }
        } catch (Exception e1) {
            return dualImei;
        }
        String deviceImei;
        try {
            // A slot that yields null appears as the text null in the joined string, for example
            // 35xxxx/null on a single-SIM phone.
            deviceImei = telephonyManager.getDeviceId(0)+"/"+telephonyManager.getDeviceId(1);
        } catch (Exception e) {
            Log.d("IMEI", "Fungsi " + "null");
            deviceImei = "null";
        }
        Log.d("IMEI", "Fungsi " + deviceImei);
        dualImei = deviceImei;
        return dualImei;
    }

    /**
     * Calls getDeviceId(int) through reflection for slots 0 to 4 and joins the five results with
     * slashes. Any exception, for example from a missing method or an invalid slot, makes the
     * method return null.
     */
    public String getReflectImei(){
        String dualReflectImei;
        try {
            TelephonyManager telManager =
                    (TelephonyManager) this.activity.getSystemService(Context.TELEPHONY_SERVICE);

            Class<?> clazz = Class.forName(telManager.getClass().getName());
            // Looked up by name and parameter type at run time, so this compiles and runs even
            // where the API level predates the method, failing into the catch instead.
            Method selMethod = clazz.getMethod("getDeviceId", int.class);
            Log.d("HP_ANDROID", "SimData " + selMethod.toString());
            String imeiStrFirst = (String) selMethod.invoke(telManager, 0);
            Log.d("HP_ANDROID", "IMEI  first :" + imeiStrFirst);
            String imeiStrSecond = (String) selMethod.invoke(telManager, 1);
            Log.d("HP_ANDROID","IMEI Second :"+imeiStrSecond);
            String imeiStrThree = (String) selMethod.invoke(telManager, 2);
            Log.d("HP_ANDROID","IMEI Second :"+imeiStrThree);
            String imeiStrFour = (String) selMethod.invoke(telManager, 3);
            Log.d("HP_ANDROID","IMEI Second :"+imeiStrFour);
            String imeiStrFive = (String) selMethod.invoke(telManager, 4);
            Log.d("HP_ANDROID","IMEI Second :"+imeiStrFive);
            String imeiReflect = imeiStrFirst;
            if (imeiStrFirst == null || imeiStrFirst.equals("null") || imeiStrFirst.equals("")) {
                if (imeiStrSecond == null && imeiStrSecond.equals("null") && imeiStrSecond.equals("")) {
                    if (imeiStrThree != null || !imeiStrThree.equals("null") || !imeiStrThree.equals("")) {
                        imeiReflect = imeiStrThree;
                    }
                } else {
                    imeiReflect = imeiStrSecond;
                }
            }
            // The first field is the chosen value and the other four are raw, so a null slot shows
            // up as the text null between slashes; getImei splits on these slashes.
            dualReflectImei = imeiReflect + "/" + imeiStrSecond + "/" + imeiStrThree + "/" + imeiStrFour + "/" + imeiStrFive;
        } catch (Exception ex) {
            ex.printStackTrace();
            dualReflectImei = null;
        }
        return dualReflectImei;
    }

    /**
     * Joins manufacturer, model, release string and a version-code field name with + signs. Each
     * part falls back to NULL, or keeps NULL, when reading it throws.
     */
    public String getDeviceInfo(){
        // Info HP ============================================
        String manufacturer; // Nama Manufacturer HP
        try {
            manufacturer = Build.MANUFACTURER;
        } catch (Exception e){
            e.printStackTrace();
            manufacturer = "NULL";
        }
        String riledModel; // Nama model HP
        try {
            riledModel = Build.MODEL;
        } catch (Exception e){
            e.printStackTrace();
            riledModel = "NULL";
        }
        String systemVersion; // Versi OS Kitkat, Lollipop dll.
        try {
            systemVersion = Build.VERSION.RELEASE;
        } catch (Exception e){
            e.printStackTrace();
            systemVersion = "NULL";
        }
        String f_os = "NULL"; // Android versi, ie, Jelly Bean , KitKat, lolipop
        try {
            f_os = Build.VERSION_CODES.class.getFields()[Build.VERSION.SDK_INT].getName();
        } catch (Exception e){
            e.printStackTrace();
        }
        try {
            f_os = Build.VERSION_CODES.class.getFields()[Build.VERSION.SDK_INT].getName();
        } catch (Exception e){
            e.printStackTrace();
        }
        try {
            getAndroidId(context);
        } catch (Exception e){
            e.printStackTrace();
        }
        // Plus signs inside a model name are not escaped, so a reader splitting on + can get more
        // than four parts.
        String infoHp = manufacturer + "+" + riledModel + "+" + systemVersion +"+"+ f_os;
        Log.d("info_dv",infoHp);
        //======================================================
        return infoHp;
    }

    /**
     * Returns the SIM serial with non-digits removed, or SIM ID NULL when the permission is
     * missing, the call fails, or the value is shorter than 5 characters. 8962abc12345 becomes
     * 896212345. On Android 10 and above, ordinary apps get an exception or null here, so the
     * result is SIM ID NULL.
     */
    public String getSimSerial(){

        String SIM_ID;
        try {
            TelephonyManager m_TelephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            // Concatenating onto an empty string turns a null serial into the text null, which the
            // check below maps to SIM ID NULL.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                SIM_ID = "" + m_TelephonyManager.getSimSerialNumber();
                Log.d("IMEI", "Fungsi " + SIM_ID);
            } else {
                Log.d("IMEI", "Fungsi " + "null");
                SIM_ID = "null";
            }
        } catch (Exception ex) {
            SIM_ID = "null";
        }

        if(!SIM_ID.equals("null")) {

            // The length test runs before the digit filter, so a long serial made of non-digits
            // becomes an empty string rather than SIM ID NULL.
            if(SIM_ID.length()<5){

                SIM_ID = "SIM ID NULL";

            }else{

                SIM_ID = SIM_ID.replaceAll("[^0-9]", "");

            }

        }else{
            SIM_ID = "SIM ID NULL";
        }

        return SIM_ID;
    }

    /**
     * Returns true when the app's files directory path contains 999, or contains more than one
     * dot. For a package with one dot in its name, a path under /data/user/0 gives false, while
     * one under /data/user/999 gives true.
     */
    public boolean isDualApp(Context context) {
        String filePath = context.getFilesDir().getPath();
        boolean isAppClone = false;
        // This is a plain substring test, so 999 anywhere in the path, including inside the
        // package name, also counts.
        if(filePath.contains("999")) {
            isAppClone = true;
            Log.d("DUAL", "DUAL_APP_ID_999 999");
        } else {
            // countChar stops after a second dot, which is all the > 1 test needs.
            int dots = countChar(filePath, 1, '.');
            if(dots > 1) {
                isAppClone = true;
                Log.d("DUAL", "DUAL_APP_ID_999 999 count "+dots);
            } else {
                isAppClone = false;
                Log.d("DUAL", "DUAL_APP_ID_999 NOT DUAL 999 count "+dots);
            }
        }
        return isAppClone;
    }

    /**
     * Applies the same tests as isDualApp only for logging and always returns the files directory
     * path itself.
     */
    public String getDualAppPath(Context context) {
        String filePath = context.getFilesDir().getPath();

        if(filePath.contains("999")) {
            Log.d("DUAL", "DUAL_APP_ID_999 999");
        } else {
            int dots = countChar(filePath, 1, '.');
            if(dots > 1) {
                Log.d("DUAL", "DUAL_APP_ID_999 999 count "+dots);
            } else {
                Log.d("DUAL", "DUAL_APP_ID_999 NOT DUAL 999 count "+dots);
            }
        }

        return filePath;
    }

    public boolean checkDualApp(Context context){

        DeviceScanner as = new DeviceScanner(context);
        as.scan();

        boolean app_dual = false;

        return app_dual;
    }

    /**
     * Posts to rekeningMobileUrl. On OK, it passes saldo to callback and stores it as balance in
     * MerchantInfo. A non-OK status, or a timeout or no-connection error without a network
     * response, finishes the activity.
     */
    public String refreshBalance(ResultCallback callback) {
        RequestQueue queue = Volley.newRequestQueue(activity);
        Map<String, String> params = new HashMap<>();
        params.put("custNo", getMerchantData(activity, "idm"));
        params.put("custNoHp", getMerchantData(activity, "nh"));
        params.put("custImei", getMerchantData(activity, "imei"));
        params.put("guid", getUniqueId(activity, "-"));
        params.put("custPin", getMerchantData(activity, "pn"));
        // The phone number goes out twice, as custNoHp and as noHp, both in the 62 form from
        // getMerchantData.
        params.put("noHp", getMerchantData(activity, "nh"));
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, rekeningMobileUrl, new JSONObject(params),
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("status").equals("OK")) {
                        JSONObject message = response.getJSONObject("message");
                        saldo = message.getString("saldo");
                        // The callback runs before balance is committed, so a getMerchantData blc
                        // read inside it still sees the previous value.
                        callback.onResult("OK", saldo);
                        Log.d("FRS", "saldo OK " + saldo);
                        SharedPreferences.Editor spEditor = activity.getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE).edit();
                        spEditor.putString("balance", saldo);
                        spEditor.commit();
                    } else {
                        Log.d("PLS_TRACE", "saldo update - Error with code ###");
                        activity.finish();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("error nih ya ", "Fungsi " + error.toString());
                // Errors that carry an HTTP response, such as server errors, only log and leave
                // the activity open.
                if (error.networkResponse == null
                        && (error.getClass().equals(TimeoutError.class) || error.getClass().equals(NoConnectionError.class))) {
                    activity.finish();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("x-toko-pintar-key", getMerchantData(activity, "tn"));
                return headers;
            }
        };
        request.setShouldCache(false);
        queue.add(request);
        // The request has only been queued at this point, so this is the saldo field left by an
        // earlier reply, or null on a fresh helper. Use the callback for the new value.
        return saldo;
    }

    /**
     * Parses a reply whose message is an array of objects with code and text, and shows one dialog
     * per entry. Codes 1000 to 1004 end the session, and their OK button opens LoginActivity and
     * finishes the activity. Other codes show a plain Info dialog. Invalid JSON returns without
     * showing anything.
     */
    public void showJsonError(String json) {
        JSONArray messageArray;
        try {
            messageArray = new JSONObject(json).getJSONArray("message");
        } catch (JSONException e1) {
            e1.printStackTrace();
            return;
        }
        for (int i = 0; i < messageArray.length(); i++) {
            try {
                JSONObject item = messageArray.getJSONObject(i);
                String code = item.getString("code");
                String text = item.getString("text");
                AlertDialog mAlert;
                // The code is compared as a string, so a numeric 1000 in the JSON still matches,
                // because getString converts it to text.
                if (!code.equals("1000") && !code.equals("1001") && !code.equals("1002") && !code.equals("1003")
                        && !code.equals("1004")) {
                    mAlert = new AlertDialog.Builder(this.activity).create();
                    mAlert.setTitle("Info");
                    mAlert.setMessage(text);
                    mAlert.setCancelable(false);
                    mAlert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    // The session is cleared before the dialog appears, so it stays ended even if
                    // the user never taps OK.
                    SharedPreferences.Editor spEditor = this.activity.getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE).edit();
                    spEditor.putBoolean("merchantSession", false);
                    spEditor.putString("merchantSessionTime", "NULL");
                    spEditor.commit();
                    mAlert = new AlertDialog.Builder(this.activity).create();
                    mAlert.setTitle("Peringatan!");
                    mAlert.setMessage(text);
                    mAlert.setCancelable(false);
                    mAlert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent goLogin = new Intent(activity, LoginActivity.class);
                            activity.startActivity(goLogin);
                            activity.finish();
                        }
                    });
                }
                mAlert.show();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Shows the texts of a message array. Texts mentioning LOGIN KEMBALI or LOGIN ULANG backdate
     * the session and lead to LoginActivity. Texts containing [ are parsed as a nested array of
     * msgText objects, one dialog each. Other texts show as Info. With action finish, OK also
     * finishes the activity.
     */
    public void showJsonErrorArray(String action, String json) {
        JSONArray messageArray;
        try {
            Log.d("RESBT", "JsonERRArray " + json);
            messageArray = new JSONObject(json).getJSONArray("message");
        } catch (JSONException e1) {
            e1.printStackTrace();
            return;
        }
        for (int i = 0; i < messageArray.length(); i++) {
            try {
                JSONObject item = messageArray.getJSONObject(i);
                item.getString("code");
                String text = item.getString("text");
                // The match is case-sensitive, so lower-case variants of these phrases take the
                // Info path instead.
                if (text.contains("LOGIN KEMBALI") || text.contains("LOGIN ULANG")) {
                    Log.d("LOGIN", "INTENT LOGIN ULANG " + messageArray);
                    // Roll the session time back so the session counts as expired
                    SimpleDateFormat dfbt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(new Date());
                    // Field 1 is Calendar.YEAR. Today's month, day and time are kept but the year
                    // is set in the past, in the same pattern addSessionTime uses, so any later
                    // expiry check sees a passed time.
                    cal.set(1, 2014);
                    String sessionTime = dfbt.format(cal.getTime());
                    Log.d("SESSION", "Session Habis ROLL BACK " + sessionTime);
                    SharedPreferences.Editor spEditor = this.activity.getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE).edit();
                    spEditor.putString("merchantSessionTime", sessionTime);
                    spEditor.commit();
                    AlertDialog mAlert = new AlertDialog.Builder(this.activity).create();
                    mAlert.setTitle("Info");
                    mAlert.setMessage("Silahkan Login Ulang");
                    mAlert.setCancelable(false);
                    mAlert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent goLogin = new Intent(activity, LoginActivity.class);
                            activity.startActivity(goLogin);
                            activity.finish();
                        }
                    });
                    mAlert.show();
                } else if (text.contains("[")) {
                    // Text that contains [ but is not a JSON array throws here. The outer catch
                    // then logs it and shows nothing for that entry.
                    JSONArray innerArray = new JSONArray(text);
                    for (int j = 0; j < innerArray.length(); j++) {
                        try {
                            String msgText = innerArray.getJSONObject(j).getString("msgText");
                            AlertDialog mAlert = new AlertDialog.Builder(this.activity).create();
                            mAlert.setTitle("Info");
                            mAlert.setMessage(msgText);
                            mAlert.setCancelable(false);
                            mAlert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // action is compared against finish inside the click handler,
                                    // so any other value only closes the dialog.
                                    if (action.equals("finish")) {
                                        activity.finish();
                                    }
                                }
                            });
                            mAlert.show();
                        } catch (JSONException e3) {
                            // An element without msgText falls back to the whole outer text, so
                            // the user sees the raw JSON for that element.
                            e3.printStackTrace();
                            AlertDialog mAlert = new AlertDialog.Builder(this.activity).create();
                            mAlert.setTitle("Info");
                            mAlert.setMessage(text);
                            mAlert.setCancelable(false);
                            mAlert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (action.equals("finish")) {
                                        activity.finish();
                                    }
                                }
                            });
                            mAlert.show();
                        }
                    }
                } else {
                    AlertDialog mAlert = new AlertDialog.Builder(this.activity).create();
                    mAlert.setTitle("Info");
                    mAlert.setMessage(text);
                    mAlert.setCancelable(false);
                    mAlert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (action.equals("finish")) {
                                activity.finish();
                            }
                        }
                    });
                    mAlert.show();
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * For replies whose message is a single string rather than an array. A login phrase backdates
     * the session and leads to LoginActivity; anything else is shown as Info, and with action
     * finish OK also closes the activity. If message is missing or not text, nothing is shown.
     */
    public void showJsonMessage(String action, String json) {
        try {
            String text = new JSONObject(json).getString("message");
            // Same phrase test and session backdating as in showJsonErrorArray, so both paths
            // leave merchantSessionTime in the same state.
            if (!text.contains("LOGIN KEMBALI") && !text.contains("LOGIN ULANG")) {
                AlertDialog mAlert = new AlertDialog.Builder(this.activity).create();
                mAlert.setTitle("Info");
                mAlert.setMessage(text);
                mAlert.setCancelable(false);
                mAlert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (action.equals("finish")) {
                            activity.finish();
                        }
                    }
                });
                mAlert.show();
            } else {
                Log.d("LOGIN", "INTENT LOGIN ULANG " + text);
                // Roll the session time back so the session counts as expired
                SimpleDateFormat dfbt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());
                cal.set(1, 2014);
                String sessionTime = dfbt.format(cal.getTime());
                Log.d("SESSION", "Session Habis ROLL BACK " + sessionTime);
                SharedPreferences.Editor spEditor = this.activity.getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE).edit();
                spEditor.putString("merchantSessionTime", sessionTime);
                spEditor.commit();
                AlertDialog mAlert = new AlertDialog.Builder(this.activity).create();
                mAlert.setTitle("Info");
                mAlert.setMessage("Silahkan Login Ulang");
                mAlert.setCancelable(false);
                mAlert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent goLogin = new Intent(activity, LoginActivity.class);
                        activity.startActivity(goLogin);
                        activity.finish();
                    }
                });
                mAlert.show();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Sends the given phone, location, push id and device path to customerDeviceUrl, along with
     * build details and the app version. Unlike the sync requests, it carries no session token
     * header.
     */
    public void logCustomerDevice(String noHp, String latitude, String longitude, String regId, String devicePath) {
        Log.d("LOG_CUST", "Log LogCustomerDevice");
        RequestQueue queue = Volley.newRequestQueue(activity);
        Map<String, String> params = new HashMap<>();
        params.put("custNoHp", noHp);
        params.put("custLat", latitude);
        params.put("custLong", longitude);
        // Fields are joined with a vertical bar inside one value, so a reader must split on | to
        // separate manufacturer from model.
        params.put("infoHp", Build.MANUFACTURER + "|" + Build.MODEL);
        params.put("androidVersion",
                Build.VERSION.RELEASE + "|" + Build.VERSION_CODES.class.getFields()[Build.VERSION.SDK_INT].getName());
        params.put("appVersion", "3.0.250219.0");
        params.put("regId", regId);
        params.put("devicePath", devicePath);
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, customerDeviceUrl, new JSONObject(params),
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String status = response.getString("status");
                    if (!status.equals("OK")) {
                        status.equals("ERR");
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        Log.d("LOG_CUST", "Koneksi Terputus");
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        Log.d("LOG_CUST", "Tidak Ada Koneksi");
                    }
                }
            }
        });
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Entry point for the master-data refresh. Opens the helpers and sets database, then queues
     * four requests. Subcategory, product items and promo finish on their own, while
     * updateMasterProduct starts the product, prefix and bill chain. Only updateSubCategory acts
     * on showFinishToast.
     */
    public void syncMasterData(boolean showFinishToast) {
        sqliteHelper = new DatabaseHelper(activity);
        dataSyncHelper = new DataSyncHelper(activity);
        dataSyncHelper.open();
        // Must be assigned before the updateMasterProduct call below, because its callback writes
        // through this handle.
        database = sqliteHelper.getReadableDatabase();
        updateSubCategory(showFinishToast);
        updateProductItems(showFinishToast);
        updatePromo(showFinishToast);
        // Queued after the three file-based requests, but Volley does not guarantee the order in
        // which replies arrive across separate queues.
        updateMasterProduct();
    }

    /**
     * Stores the key that getDataStringX hands to every later encryptString and decryptString
     * call. Changing it changes how all encrypted MerchantInfo values are read from then on.
     */
    public void setDataStringX(Context context, String dataX) {
        Log.d("BITES", " setDataStringX data_x updated");
        SharedPreferences.Editor spEditor = context.getSharedPreferences("axnksjbf", Context.MODE_PRIVATE).edit();
        spEditor.putString("akdjfbc", dataX);
        spEditor.commit();
    }

    /**
     * Shows an Info-style dialog with one OK button that only closes it. Any exception while
     * building or showing it, for example after the activity's window is gone, is logged and
     * dropped.
     */
    public void showDialog(String t1, String t2) {
        try {
            AlertDialog mAlert = new AlertDialog.Builder(this.activity).create();
            mAlert.setTitle(t1);
            mAlert.setMessage(t2);
            mAlert.setCancelable(false);
            mAlert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            mAlert.show();
        } catch (Exception e1) {
            Log.d("DIALOG", "NULL Data");
        }
    }

    /**
     * Delegates to KeyedCipher with the caller's key. This is the inverse used by
     * decryptPhoneWithKey for data made by encryptData.
     */
    public String decryptData(String encValue, String key) {
        return KeyedCipher.decrypt(encValue, key);
    }

    /**
     * Sends the text with a plain SEND intent and no chooser, so the system decides how to offer
     * target apps.
     */
    public void shareText(String value) {
        Intent sendIntent = new Intent();
        sendIntent.setAction("android.intent.action.SEND");
        sendIntent.putExtra("android.intent.extra.TEXT", value);
        sendIntent.setType("text/plain");
        this.activity.startActivity(sendIntent);
    }

    /**
     * Delegates to KeyedCipher with the caller's key. encryptPhoneWithKey uses it for types 2 and
     * 3.
     */
    public String encryptData(String encValue, String key) {
        return KeyedCipher.encrypt(encValue, key);
    }

    /**
     * Shares a PNG named fileName from a fixed folder under the external storage root, using the
     * FileProvider authority package name plus .provider. The file must sit under a path that
     * provider is configured for, or getUriForFile throws IllegalArgumentException.
     */
    public void shareImage(String text, String fileName) {
        String path = Environment.getExternalStorageDirectory().getPath();
        Intent sendIntent = new Intent("android.intent.action.SEND");
        // The path is built from getExternalStorageDirectory, so the folder must be the same one
        // the image was saved into.
        Uri imageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider",
                new File(path + "/BOSS_PINTAR/BOSS_TOKEN_C2C/" + fileName + ".png"));
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendIntent.setType("*/*");
        sendIntent.putExtra("android.intent.extra.TEXT", text);
        sendIntent.putExtra("android.intent.extra.STREAM", imageUri);
        this.activity.startActivity(sendIntent);
    }

    /**
     * Uses the alert_message layout with the text in textView6. This dialog can be cancelled,
     * unlike the framework AlertDialog helpers in this class. The builder, inflater and view
     * fields are replaced on every call.
     */
    public void showMessageAlert(String value) {
        alertBuilder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        this.alertInflater = this.activity.getLayoutInflater();
        this.alertView = alertInflater.inflate(R.layout.alert_message, null);
        this.alertBuilder.setView(this.alertView);
        this.alertBuilder.setCancelable(true);
        ((TextView) this.alertView.findViewById(R.id.textView6)).setText(value);
        this.alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        this.alertBuilder.show();
    }

    /**
     * Same as showMessageAlert with a title. It uses its own second set of builder fields, so
     * calling both does not overwrite each other's views.
     */
    public void showTitledAlert(String title, String value) {
        secondAlertBuilder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        this.secondAlertInflater = this.activity.getLayoutInflater();
        this.secondAlertView = secondAlertInflater.inflate(R.layout.alert_message, null);
        this.secondAlertBuilder.setView(this.secondAlertView);
        this.secondAlertBuilder.setCancelable(true);
        this.secondAlertBuilder.setTitle(title);
        ((TextView) this.secondAlertView.findViewById(R.id.textView6)).setText(value);
        this.secondAlertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        this.secondAlertBuilder.show();
    }

    /**
     * Same behaviour as showDialog: a non-cancellable dialog with an OK button, where exceptions
     * from a gone window are logged and dropped.
     */
    public void showAlertDialog(String t1, String t2) {
        try {
            AlertDialog mAlert = new AlertDialog.Builder(this.activity).create();
            mAlert.setTitle(t1);
            mAlert.setMessage(t2);
            mAlert.setCancelable(false);
            mAlert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            mAlert.show();
        } catch (Exception e1) {
            Log.d("DIALOG", "NULL Data");
        }
    }

    /**
     * Starts a session valid for seven days and marks merchantSession true.
     */
    public void addSessionTime() {
        String currentDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        SimpleDateFormat dfbt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date outputbtTime = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(outputbtTime);
        // Field 7 is Calendar.DAY_OF_WEEK. Adding to it moves the date forward by that many days,
        // so a login at 10:00 stores the same time seven days later.
        cal.add(7, 7);
        String sessionTime = dfbt.format(cal.getTime());
        SharedPreferences shareSession = this.activity.getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = shareSession.edit();
        spEditor.putBoolean("merchantSession", true);
        spEditor.putString("merchantSessionTime", sessionTime);
        spEditor.commit();
        Log.d("SESSION", "addSessionTime Current " + currentDateTime + " +7 Day " + sessionTime);
    }

    /**
     * Like showDialog, but the caller's listener handles OK. The listener must close the dialog
     * itself if needed, since it is not cancellable.
     */
    public void showDialogWithListener(String t1, String t2, DialogInterface.OnClickListener okayListener) {
        try {
            AlertDialog mAlert = new AlertDialog.Builder(this.activity).create();
            mAlert.setTitle(t1);
            mAlert.setMessage(t2);
            mAlert.setCancelable(false);
            mAlert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", okayListener);
            mAlert.show();
        } catch (Exception e1) {
            Log.d("DIALOG", "NULL Data");
        }
    }

    /**
     * Unlike formatRupiah, null or non-numeric input throws here. Decimals keep at most three
     * fraction digits with half-even rounding, so 1234.5678 becomes 1,234.568.
     */
    public String formatNumber(String sn) {
        double tambah = Double.parseDouble(sn);
        return ((DecimalFormat) NumberFormat.getNumberInstance(Locale.US)).format(tambah);
    }

    /**
     * OK closes the dialog and finishes the activity, so use it for messages that end the current
     * screen.
     */
    public void showFinishDialog(String t1, String t2) {
        AlertDialog mAlert = new AlertDialog.Builder(this.activity).create();
        mAlert.setTitle(t1);
        mAlert.setMessage(t2);
        mAlert.setCancelable(false);
        mAlert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
            }
        });
        mAlert.show();
    }

    /**
     * A message-only dialog with no title; it cannot be cancelled, so OK is the only way to close
     * it.
     */
    public void showMessageOnly(String value) {
        AlertDialog mAlert = new AlertDialog.Builder(this.activity).create();
        mAlert.setMessage(value);
        mAlert.setCancelable(false);
        mAlert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mAlert.show();
    }

    /**
     * The single button sits in the negative slot but still closes the dialog and finishes the
     * activity.
     */
    public void showServiceClosed(String nameProduct) {
        AlertDialog mAlert = new AlertDialog.Builder(this.activity).create();
        mAlert.setCancelable(false);
        mAlert.setTitle("Info Layanan");
        mAlert.setMessage("Saat Ini Product " + nameProduct + " Close/Tutup Sementara");
        mAlert.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
            }
        });
        mAlert.show();
    }

    public boolean checkReviewKtp(Context context) {
        SharedPreferences sp_data = context.getSharedPreferences("MerchantInfo", Activity.MODE_PRIVATE);
        sp_data.getString("review_ktp", "false");
        String cust_type_daftar = sp_data.getString("cust_type_daftar", "NULL");
        Log.d("REVIEW","cust_type_daftar " + cust_type_daftar);
        try {
            Log.d("REVIEW","SIMPLE OK");
            if (cust_type_daftar.equals("Simple")) {
                Log.d("REVIEW","SIMPLE false");
            } else {
                Log.d("REVIEW","SIMPLE true");
            }
        } catch (Exception e1) {
            Log.d("REVIEW","SIMPLE " + e1.toString());
        }
        return true;
    }

    /**
     * Yes opens UserAccountUpdate with fixed extras for an upgrade request, without finishing the
     * current screen; No only closes the dialog.
     */
    public void showUpgradeDialog() {
        AlertDialog mAlert = new AlertDialog.Builder(this.activity).create();
        mAlert.setCancelable(false);
        mAlert.setTitle("Layanan Tidak Aktif");
        mAlert.setMessage("Mohon maaf untuk menikmati layanan ini Anda diwajibkan melengkapi data pengguna sebagai syarat dari Regulator. Lengkapi data pengguna sekarang?");
        mAlert.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(activity, UserAccountUpdate.class);
                // UserAccountUpdate reads these four extras; the values are fixed strings passed
                // as text, not numbers.
                intent.putExtra("tipe", "0");
                intent.putExtra("title", "Pengajuan Upgrade");
                intent.putExtra("description", "-");
                intent.putExtra("req_data", "0");
                activity.startActivity(intent);
            }
        });
        mAlert.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mAlert.show();
    }

    /**
     * Counterpart of encryptPhoneKeyed, decrypting with the same fixed key literal through
     * Encryptor. Type 1 gives back the bare number; type 2 rebuilds number|date|time|lat|long with
     * the cleaned number. Other types, or any failure, return an empty string.
     */
    public String decryptPhoneNumber(String keyBarcode, String typeDec) {
        String newValue = "";
        if (typeDec.equals("1")) {
            Log.d("ENOHP", "1. dNoHp received " + keyBarcode + " <=== terima data enkripsi");
            String dataString = null;
            String mServerKey = "YOUR_QR_KEY";
            try {
                Encryptor enc = new Encryptor();
                // On failure, dataString stays null, substring throws below, and the result is an
                // empty string.
                dataString = enc.decrypt(keyBarcode, mServerKey);
                Log.d("ENOHP", "1. dNoHp _decrypt " + dataString);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            try {
                // Drop the two digits inserted during encryption
                int l3 = dataString.length();
                // For 081223456678 (length 12), this keeps 0812, then the characters from index 5
                // up to 9 (3456), then the last two (78), giving 0812345678.
                String validNoHp = dataString.substring(0, 4) + dataString.substring(5, l3 - 3) + dataString.substring(l3 - 2, l3);
                Log.d("ENOHP", "1. dNoHp Result    : " + validNoHp + " <=== no hp yang valid");
                newValue = validNoHp;
            } catch (Exception e12) {
                e12.printStackTrace();
                Log.d("ENOHP", "1. ERR =  " + keyBarcode);
            }
        } else if (typeDec.equals("2")) {
            Log.d("ENOHP", "2. dNoHp received " + keyBarcode + " <=== terima data enkripsi");
            String data_no_hp = "";
            String data_date = "";
            String data_time = "";
            String data_lat = "";
            String data_long = "";
            String serverkey = "YOUR_QR_KEY";
            try {
                Encryptor enc = new Encryptor();
                String dataString1 = enc.decrypt(keyBarcode, serverkey);
                Log.d("ENOHP", "2. dNoHp _decrypt " + dataString1);
                // StringTokenizer skips empty fields, so an empty date shifts the time into
                // data_date, matching how encryptPhoneKeyed split the original.
                StringTokenizer stT2 = new StringTokenizer(dataString1, "|");
                data_no_hp = stT2.hasMoreTokens() ? stT2.nextToken() : "";
                data_date = stT2.hasMoreTokens() ? stT2.nextToken() : "";
                data_time = stT2.hasMoreTokens() ? stT2.nextToken() : "";
                data_lat = stT2.hasMoreTokens() ? stT2.nextToken() : "";
                data_long = stT2.hasMoreTokens() ? stT2.nextToken() : "";
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            try {
                Log.d("ENOHP", "2. data_no_hp  : " + data_no_hp);
                int l2 = data_no_hp.length();
                // Applies the same index trimming as type 1. A decrypt failure leaves data_no_hp
                // empty, so substring throws and the result is an empty string.
                String validNoHp = data_no_hp.substring(0, 4) + data_no_hp.substring(5, l2 - 3) + data_no_hp.substring(l2 - 2, l2);
                Log.d("ENOHP", "2. dNoHp Result    : " + validNoHp + " <=== no hp yang valid");
                StringBuilder sb = new StringBuilder();
                sb.append(validNoHp);
                sb.append("|");
                sb.append(data_date);
                sb.append("|");
                sb.append(data_time);
                sb.append("|");
                sb.append(data_lat);
                sb.append("|");
                sb.append(data_long);
                newValue = sb.toString();
            } catch (Exception e13) {
                e13.printStackTrace();
                Log.d("ENOHP", "2. ERR =  " + data_no_hp);
            }
        }
        return newValue;
    }

    /**
     * Shows each code and text entry of a message array. Codes 1000 to 1004 end the session and
     * lead to LoginActivity, as in showJsonError. Other codes show a long Toast rather than a
     * dialog. An empty array shows nothing.
     */
    public void showErrorArray(JSONArray messageArray) {
        String statusErr;
        String textErr;
        if (messageArray.length() != 0) {
            for (int i = 0; i < messageArray.length(); i++) {
                try {
                    JSONObject finalObject = messageArray.getJSONObject(i);
                    statusErr = finalObject.getString("code");
                    textErr = finalObject.getString("text");
                    Log.d("statusErr", statusErr + " \\ " + textErr);
                    // Several session codes in one array each open their own dialog, stacked on
                    // top of each other.
                    if (statusErr.equals("1000") || statusErr.equals("1001") || statusErr.equals("1002") ||
                        statusErr.equals("1003") || statusErr.equals("1004")) {
                        SharedPreferences spbersama = this.activity.getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor spEditor = spbersama.edit();
                        spEditor.putBoolean("merchantSession", false);
                        spEditor.putString("merchantSessionTime", "NULL");
                        spEditor.commit();
                        AlertDialog mAlert = new AlertDialog.Builder(this.activity).create();
                        mAlert.setTitle("Peringatan!");
                        mAlert.setMessage(textErr);
                        mAlert.setCancelable(false);
                        mAlert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent goLogin = new Intent(activity, LoginActivity.class);
                                activity.startActivity(goLogin);
                                activity.finish();
                            }
                        });
                        mAlert.show();
                    } else {
                        // Toasts for several entries queue and appear one after another.
                        Toast.makeText(activity, textErr, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Ends the session at once and shows a non-cancellable warning; OK opens LoginActivity and
     * finishes the activity.
     */
    public void showSessionDialog(String textAlert) {
        SharedPreferences spbersama = this.activity.getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = spbersama.edit();
        spEditor.putBoolean("merchantSession", false);
        spEditor.putString("merchantSessionTime", "NULL");
        spEditor.commit();
        AlertDialog mAlert = new AlertDialog.Builder(this.activity).create();
        mAlert.setTitle("Peringatan!");
        mAlert.setMessage(textAlert);
        mAlert.setCancelable(false);
        mAlert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent goLogin = new Intent(activity, LoginActivity.class);
                activity.startActivity(goLogin);
                activity.finish();
            }
        });
        mAlert.show();
    }

    /**
     * Fixed-key variant of encryptPhoneWithKey types 1 and 2, with the same split and digit
     * insertion. Both types encrypt with Encryptor and the fixed key literal, so
     * decryptPhoneNumber can reverse them. Other types return an empty string, and a failed
     * encryption returns null.
     */
    public String encryptPhoneKeyed(String keyBarcode, String typeDec) {
        String enVal = "";
        if (typeDec.equals("1")) {
            Log.d("ENOHP", "eNoHp received " + keyBarcode);
            // This key literal is the one decryptPhoneNumber uses, so the two must change
            // together.
            String serverkey = "YOUR_QR_KEY";
            try {
                int l2;
                String p1, p2cut, p2part, p3cut, p3part;
                l2 = keyBarcode.length();
                p1 = keyBarcode.substring(0, 4);
                p2cut = keyBarcode.substring(4, l2-2);
                p3cut = keyBarcode.substring(l2-2, l2);
                p2part = p2cut.substring(0, 1);
                p3part = p3cut.substring(0, 1);
                Log.d("ENOHP", "eNoHp no hp     : " + keyBarcode + " <=== No Hp Merchant");
                Log.d("ENOHP", "eNoHp lenght hp : " + l2);
                Log.d("ENOHP", "eNoHp part 1    : " + p1);
                Log.d("ENOHP", "eNoHp part 2    : " + p2cut);
                Log.d("ENOHP", "eNoHp part 3    : " + p3cut);
                Log.d("ENOHP", "eNoHp first 2   : " + p2part);
                Log.d("ENOHP", "eNoHp first 3   : " + p3part);

                // Digit substitution inserted before the middle and the last part
                switch (p2part) {
                    case "1":
                        p2part = "1";
                        break;
                    case "2":
                        p2part = "3";
                        break;
                    case "3":
                        p2part = "2";
                        break;
                    case "4":
                        p2part = "7";
                        break;
                    case "5":
                        p2part = "4";
                        break;
                    case "6":
                        p2part = "5";
                        break;
                    case "7":
                        p2part = "6";
                        break;
                    case "8":
                        p2part = "8";
                        break;
                    case "0":
                        p2part = "9";
                        break;
                    default:
                        p2part = "0";
                        break;
                }

                switch (p3part) {
                    case "1":
                        p3part = "1";
                        break;
                    case "2":
                        p3part = "3";
                        break;
                    case "3":
                        p3part = "2";
                        break;
                    case "4":
                        p3part = "7";
                        break;
                    case "5":
                        p3part = "4";
                        break;
                    case "6":
                        p3part = "5";
                        break;
                    case "7":
                        p3part = "6";
                        break;
                    case "8":
                        p3part = "8";
                        break;
                    case "0":
                        p3part = "9";
                        break;
                    default:
                        p3part = "0";
                        break;
                }

                String newPrt = p1 + p2part + p2cut + p3part + p3cut;
                Log.d("ENOHP", "eNoHp Result    : " + newPrt + " <=== Hasil penyisipan angka");
                Log.d("ENOHP", "eNoHp TripleDES");
                Log.d("ENOHP", "eNoHp PlainText : " + newPrt);
                String encrypted;
                try {
                    Encryptor enc = new Encryptor();
                    encrypted = enc.encrypt(newPrt, serverkey);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    encrypted = null;
                }
                Log.d("ENOHP", "eNoHp Encrypt   : " + encrypted);
                enVal = encrypted;
            } catch (Exception e12) {
                e12.printStackTrace();
                Log.d("ENOHP", "ERR =  " + keyBarcode);
            }
        } else if (typeDec.equals("2")) {
            // The fields are read one by one. As with the ternary form elsewhere, empty fields are
            // skipped by StringTokenizer and missing ones stay empty strings.
            StringTokenizer stT2 = new StringTokenizer(keyBarcode, "|");
            String data_no_hp = "";
            String data_date = "";
            String data_time = "";
            String data_lat = "";
            String data_long = "";
            if (stT2.hasMoreTokens()) {
                data_no_hp = stT2.nextToken();
            }
            if (stT2.hasMoreTokens()) {
                data_date = stT2.nextToken();
            }
            if (stT2.hasMoreTokens()) {
                data_time = stT2.nextToken();
            }
            if (stT2.hasMoreTokens()) {
                data_lat = stT2.nextToken();
            }
            if (stT2.hasMoreTokens()) {
                data_long = stT2.nextToken();
            }
            Log.d("ENOHP SEBELUMNYA", data_no_hp + " DATE:" + data_date + " TIME:" + data_time + " GPSLAT:" + data_lat + " GPSLONG:" + data_long);
            String serverkey2 = "YOUR_QR_KEY";
            Log.d("ENOHP", "eNoHp received data_string " + keyBarcode);
            Log.d("ENOHP", "eNoHp received " + data_no_hp);
            try {
                int l3 = data_no_hp.length();
                String p12 = data_no_hp.substring(0, 4);
                String p23 = data_no_hp.substring(4, l3 - 2);
                String p33 = data_no_hp.substring(l3 - 2, l3);
                String p22 = p23.substring(0, 1);
                String p32 = p33.substring(0, 1);
                Log.d("ENOHP", "eNoHp no hp     : " + data_no_hp + " <=== No Hp Merchant");
                Log.d("ENOHP", "eNoHp lenght hp : " + l3);
                Log.d("ENOHP", "eNoHp part 1    : " + p12);
                Log.d("ENOHP", "eNoHp part 2    : " + p23);
                Log.d("ENOHP", "eNoHp part 3    : " + p33);
                Log.d("ENOHP", "eNoHp first 2   : " + p22);
                Log.d("ENOHP", "eNoHp first 3   : " + p32);

                switch (p22) {
                    case "1":
                        p22 = "1";
                        break;
                    case "2":
                        p22 = "3";
                        break;
                    case "3":
                        p22 = "2";
                        break;
                    case "4":
                        p22 = "7";
                        break;
                    case "5":
                        p22 = "4";
                        break;
                    case "6":
                        p22 = "5";
                        break;
                    case "7":
                        p22 = "6";
                        break;
                    case "8":
                        p22 = "8";
                        break;
                    case "0":
                        p22 = "9";
                        break;
                    default:
                        p22 = "0";
                        break;
                }

                switch (p32) {
                    case "1":
                        p32 = "1";
                        break;
                    case "2":
                        p32 = "3";
                        break;
                    case "3":
                        p32 = "2";
                        break;
                    case "4":
                        p32 = "7";
                        break;
                    case "5":
                        p32 = "4";
                        break;
                    case "6":
                        p32 = "5";
                        break;
                    case "7":
                        p32 = "6";
                        break;
                    case "8":
                        p32 = "8";
                        break;
                    case "0":
                        p32 = "9";
                        break;
                    default:
                        p32 = "0";
                        break;
                }

                // Built in two steps, but the result equals encryptPhoneWithKey's newPrt2 for the
                // same input, so both share decryptPhoneNumber's trimming rule.
                String p13 = p12 + p22 + p23;
                String newPrt2 = p13 + p32 + p33;
                Log.d("ENOHP", "eNoHp Result    : " + newPrt2 + " <=== Hasil penyisipan angka");
                Log.d("ENOHP", "eNoHp TripleDES");
                Log.d("ENOHP", "eNoHp PlainText : " + newPrt2);
                String newRaw = newPrt2 + "|" + data_date + "|" + data_time + "|" + data_lat + "|" + data_long;
                try {
                    Encryptor enc2 = new Encryptor();
                    // Unlike encryptPhoneWithKey type 2, this uses Encryptor rather than
                    // KeyedCipher, so output from the two methods cannot be decrypted the same
                    // way.
                    newRaw = enc2.encrypt(newRaw, serverkey2);
                } catch (Exception e3) {
                    e3.printStackTrace();
                    newRaw = null;
                }
                Log.d("ENOHP", "eNoHp Encrypt   : " + newRaw);
                enVal = newRaw;
            } catch (Exception e4) {
                e4.printStackTrace();
                Log.d("ENOHP", "ERR =  " + data_no_hp);
            }
        }
        return enVal;
    }

    /**
     * Allows an action at most once every 31 seconds, tracked by the time stored under general.
     * The first call only stores now and returns false. If the stored time is 10:00:00, a call at
     * 10:00:40 sees 40 s ≥ 31, stores 10:00:40 and returns true, and a call at 10:00:50 then sees
     * 10 s and returns false.
     */
    public boolean checkGeneralSession(Context context) {
        String sess_general = getMerchantData(context, "general");
        boolean isSess = false;

        // The first call after install or after a reset seeds the timer but does not grant the
        // action.
        if (sess_general.equals("NULL")) {
            Log.d("CHECK_GENERAL_SESSION", "session_time NULL");
            String timeNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
            String dataResponse = resetSessionData(context, "general", timeNow);
            Log.d("CHECK_GENERAL_SESSION", "data_response " + dataResponse + " time "+ timeNow);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // Current time
            Date now = new Date();
            String timeNow = sdf.format(now);
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // Saved Time
            Date time_old = null;

            try {
                time_old = sdf2.parse(sess_general);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Whole seconds between now and the stored time. A clock set backwards gives a
            // negative value, which stays below 31.
            long diff = now.getTime() - time_old.getTime();
            long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diff);

            Log.d("CHECK_GENERAL_SESSION", "diffInSec "+ diffInSec);

            // The stored time only moves forward when true is returned, so refused calls do not
            // push the window back.
            if (diffInSec >= 31){
                Log.d("CHECK_GENERAL_SESSION", "timeNow " + timeNow + " <= time_old " + sess_general + " update");

                // RESET SESSION =======================
                String dataResponse = resetSessionData(context, "general", timeNow);
                Log.d("CHECK_GENERAL_SESSION", "update " + dataResponse + " time "+ timeNow);
                //======================================
                isSess = true;
            } else {
                Log.d("CHECK_GENERAL_SESSION", "timeNow " + timeNow + " >= time_old " + sess_general + " no update");
            }
        }
        return isSess;
    }

    /**
     * Reverses type 2 of encryptPhoneWithKey with the same key through KeyedCipher: decrypts,
     * splits on |, and removes the two inserted digits from the number. Any other type, or any
     * failure, returns an empty string.
     */
    public String decryptPhoneWithKey(String keyBarcode, String typeDec, String key) {
        String newValue = "";
        if (typeDec.equals("2")) {
            Log.d("ENOHPDESDEC", "2. dNoHp received " + keyBarcode + " <=== terima data enkripsi");
            String decrypted = null;
            try {
                // Exceptions are dropped silently, leaving decrypted null. The StringTokenizer
                // below then throws, its catch keeps the fields empty, and the trimming fails into
                // an empty result.
                decrypted = decryptData(keyBarcode, key);
            } catch (Exception e1) {
            }
            String data_no_hp = "";
            String data_date = "";
            String data_time = "";
            String data_lat = "";
            String data_long = "";
            try {
                Log.d("ENOHPDESDEC", "2. dNoHp _decrypt " + decrypted);
                // Splits number|date|time|lat|long. Empty fields are skipped, so later fields
                // shift left, as they did on the encrypting side.
                StringTokenizer stT2 = new StringTokenizer(decrypted, "|");
                data_no_hp = stT2.hasMoreTokens() ? stT2.nextToken() : "";
                data_date = stT2.hasMoreTokens() ? stT2.nextToken() : "";
                data_time = stT2.hasMoreTokens() ? stT2.nextToken() : "";
                data_lat = stT2.hasMoreTokens() ? stT2.nextToken() : "";
                data_long = stT2.hasMoreTokens() ? stT2.nextToken() : "";
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            try {
                Log.d("ENOHPDESDEC", "2. data_no_hp  : " + data_no_hp);
                int l2 = data_no_hp.length();
                // Same trimming as decryptPhoneNumber: 081223456678 becomes 0812345678 by dropping
                // index 4 and the character before the last two.
                String validNoHp = data_no_hp.substring(0, 4) + data_no_hp.substring(5, l2 - 3) + data_no_hp.substring(l2 - 2, l2);
                Log.d("ENOHPDESDEC", "2. dNoHp Result    : " + validNoHp + " <=== no hp yang valid");
                newValue = validNoHp + "|" + data_date + "|" + data_time + "|" + data_lat + "|" + data_long;
            } catch (Exception e1) {
                e1.printStackTrace();
                Log.d("ENOHPDESDEC", "2. ERR =  " + data_no_hp);
            }
        }
        return newValue;
    }

    /**
     * Receives refreshBalance's result. refreshBalance calls it only with OK and the server's
     * saldo string, so error outcomes never reach it.
     */
    public interface ResultCallback {
        void onResult(String result, String saldo);
    }
}
