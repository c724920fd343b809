/*
 * Decides from a cached JSON settings file whether a check for a module should be bypassed, and
 * tells whether a stored timestamp is recent. readDataParameters reads the file through
 * QuestionStore.readJsonFile and turns the entry whose setting_name_id equals the module into a
 * code string. checkWhitelist maps that code to a boolean and falls back to
 * MerchantHelper.isDualApp or checkDualApp for the APP_MULTI and ROOT_DEVICE modules. isDataFresh
 * compares a "dd-MM-yyyy HH:mm:ss" value saved in the MerchantInfo preferences with the current
 * time.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.misi2.QuestionStore;

public class WhitelistChecker {

    String logTag = "CUST_WH";
    String falseValue = "FALSE";
    Activity activity;

    public WhitelistChecker(Activity activity) {
        this.activity = activity;
    }

    /**
     * Uses its activity parameter, not the field, for the helper and the file read. For LOGIN and
     * ACT the result is simply whether the code equals "1". For any other act, "1" gives true and
     * any other code falls to the module checks below. A null acts throws NullPointerException.
     */
    public boolean checkWhitelist(Activity activity, String moduls, String acts, String fileName) {
        // 1 berarti di bypass
        boolean result = true;
        MerchantHelper merchantHelper = new MerchantHelper(activity);
        // The code is "1", "2", "3", a message text for POPUP, or "FALSE" when no entry matches
        // the module.
        String result_parameter = readDataParameters(activity, moduls, acts, fileName);
        Log.d(logTag, "CheckWhitelist : 1, modul " + moduls + " act " + acts + " result_parameter " + result_parameter);
        if (acts.equals("LOGIN")) {
            if (result_parameter.equals("1"))
            {
                result = true;
                Log.d(logTag, "CheckWhitelist : readDataParameters true by pass untuk "+moduls);
            } else {
                result = false;
                Log.d(logTag, "CheckWhitelist : readDataParameters true check untuk "+moduls);
            }
        } else if (acts.equals("ACT")) {
            if (result_parameter.equals("1"))
            {
                result = true;
                Log.d(logTag, "CheckWhitelist : readDataParameters true show pesan untuk "+moduls);
            }
            else
            {
                result = false;
                Log.d(logTag, "CheckWhitelist : readDataParameters true hide pesan untuk "+moduls);
            }
        }
        else {
            // Only for acts other than LOGIN and ACT can a non-"1" code still pass, through the
            // device checks.
            if (result_parameter.equals("1")) {
                result = true;
                Log.d(logTag, "CheckWhitelist : readDataParameters true by pass untuk "+moduls);
            } else {
                if (moduls.equals("APP_MULTI")) {
                    // APP_MULTI passes when MerchantHelper.isDualApp returns false.
                    if (!merchantHelper.isDualApp(activity)) {
                        result = true;
                        Log.d(logTag, "CheckWhitelist : CheckDual false send true");
                    } else {
                        result = false;
                        Log.d(logTag, "CheckWhitelist : CheckDual true send false");
                    }
                }
                else if (moduls.equals("ROOT_DEVICE")) {
                    // ROOT_DEVICE passes when MerchantHelper.checkDualApp returns false.
                    if (!merchantHelper.checkDualApp(activity)) {
                        result = true;
                        Log.d(logTag, "CheckWhitelist : CheckRooted false send true");
                    } else {
                        result = false;
                        Log.d(logTag, "CheckWhitelist : CheckRooted true send false");
                    }
                } else {
                    // Modules without a device fallback are blocked whenever the code is not "1".
                    result = false;
                    Log.d(logTag, "CheckWhitelist : CheckRooted CheckDual false send false");
                }
            }
        }
        return result;
    }

    /**
     * Returns the text "TRUE" or "FALSE", not a boolean. "FALSE" covers a missing key, a stored
     * value that does not parse, and any exception. Example: a value saved 2 h 59 min ago gives 2
     * whole hours and "TRUE"; one saved 3 h ago gives "FALSE".
     */
    public String isDataFresh(Context context, String datastring) {
        String result = "FALSE";
        try {
            // The current time is formatted and parsed again with the same pattern, which drops
            // milliseconds so both times have second precision.
            SimpleDateFormat dtime = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            Date date = new Date();
            String sekarang_time = dtime.format(date);
            SharedPreferences Pref = context.getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
            String string_dateAwalFst = Pref.getString(datastring, "NULL");
            // "NULL" is the default for a missing key, so a stored literal "NULL" is also treated
            // as absent.
            if (string_dateAwalFst.equals("NULL")) {
                result = "FALSE";
                Log.d(logTag, "cekLastUpdatedata : 1, data_string 1 " + result + " string_dateAwalFst " + string_dateAwalFst);
            } else {
                DateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                Date date1 = null, date2 = null;
                try {
                    // If the stored text does not fit the pattern, date1 stays null. The
                    // subtraction below then throws NullPointerException, which the outer catch
                    // turns into "FALSE".
                    date1 = format.parse(string_dateAwalFst);
                    date2 = format.parse(sekarang_time);
                } catch (ParseException exception) {
                }
                long difference = date2.getTime() - date1.getTime();
                long differenceDates = TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS);
                // TimeUnit conversion truncates toward zero, so partial hours round down.
                long differenceHours = TimeUnit.HOURS.convert(difference, TimeUnit.MILLISECONDS);
                Log.d(logTag, "cekLastUpdatedata : string_dateAwalFst " + string_dateAwalFst + " string_dateAkhirFst " + sekarang_time + " diff_time " + differenceHours);
                // Fresh means under three whole hours. A stored time later than now gives a
                // negative difference and also counts as fresh.
                if (differenceHours < 3) {
                    result = "TRUE";
                    Log.d(logTag, "cekLastUpdatedata : 3, data_string 3 " + result + " string_dateAwalFst " + string_dateAwalFst);
                } else {
                    result = "FALSE";
                    Log.d(logTag, "cekLastUpdatedata : 2, data_string 2 " + result + " string_dateAwalFst " + string_dateAwalFst);
                }
            }
        }catch (Exception ex){
            result = "FALSE";
            Log.d(logTag, "cekLastUpdatedata : 4, data_string 4 " + result + " Exception " + ex.toString());
        }
        return result;
    }

    /**
     * Walks every message entry, and the last entry whose setting_name_id equals moduls sets the
     * code. "3" marks an empty array or a JSON error; "FALSE" means no entry matched.
     */
    public String readDataParameters(Context context, String moduls, String acts, String fileName) {
        String result = "FALSE";
        try {
            // If the file read returns null, getJSONArray throws NullPointerException, which only
            // the outermost catch handles, giving "3".
            JSONObject jsonobject = QuestionStore.readJsonFile(context,fileName);
            JSONArray obj_message = null;
            try {
                // A missing or non-array "message" is a JSONException, handled below as "3".
                obj_message = jsonobject.getJSONArray("message");
                Log.d(logTag, "readDataParameters : 1, data_modul "+moduls+" jenis "+acts+" "+obj_message.toString());
                if (obj_message.length() == 0)
                {
                    // An empty settings list gets the same code as a parse error.
                    result = "3";
                }
                else
                {
                    // every entry is checked; the last matching entry decides the result
                    for (int i = 0; i < obj_message.length(); i++)
                    {
                        try {
                            JSONObject objct1 = obj_message.getJSONObject(i);
                            // All eight fields are required on every entry, even entries for other
                            // modules. A missing field throws and sets "3", so an error after a
                            // match replaces that match, and a later match can overwrite the "3".
                            String obj_setting_name_id = objct1.getString("setting_name_id");
                            String obj_setting_name = objct1.getString("setting_name");
                            String obj_status = objct1.getString("status");
                            String obj_pesan = objct1.getString("pesan");
                            String obj_cust_whitelist = objct1.getString("cust_whitelist");
                            String obj_cust_status = objct1.getString("cust_status");
                            String obj_logout = objct1.getString("logout");
                            String obj_login = objct1.getString("login");

                            // Exact, case-sensitive match on the module id; other entries leave
                            // the result unchanged.
                            if (moduls.equals(obj_setting_name_id))
                            {
                                Log.d(logTag, "readDataParameters : obj_setting_name_id "+obj_setting_name_id);
                                // Any status other than exactly "TRUE" falls to the else branch
                                // and yields "1", the bypass code, whatever the act.
                                if (obj_status.equals("TRUE"))
                                {
                                    Log.d(logTag, "readDataParameters : obj_setting_name_id "+obj_setting_name_id+" obj_status "+obj_status);
                                    if (acts.equals("POPUP"))
                                    {
                                        // POPUP returns the entry's pesan text in place of a code,
                                        // so checkWhitelist treats it as not "1" unless the text
                                        // is literally "1".
                                        result = obj_pesan;
                                    }
                                    else {
                                        if (acts.equals("LOGIN")) {
                                            // LOGIN depends only on the login flag: "1" when it is
                                            // "TRUE", otherwise "2".
                                            if (obj_login.equals("TRUE"))
                                            {
                                                result = "1";
                                            }
                                            else
                                            {
                                                result = "2";
                                            }
                                        } else {
                                            // Other acts first need cust_whitelist "TRUE"; without
                                            // it the code is "2".
                                            if (obj_cust_whitelist.equals("TRUE"))
                                            {
                                                Log.d(logTag, "readDataParameters : obj_setting_name_id "+obj_setting_name_id+" obj_cust_whitelist "+obj_cust_whitelist);
                                                // A "TRUE" cust_status bypasses directly. Otherwise
                                                // only ACT can still get "1", through the logout
                                                // flag; every other act gets "2".
                                                if (obj_cust_status.equals("TRUE"))
                                                {
                                                    result = "1";
                                                    Log.d(logTag, "readDataParameters : obj_setting_name_id "+obj_setting_name_id+" obj_cust_status "+obj_cust_status);
                                                }
                                                else
                                                {
                                                    if (acts.equals("ACT"))
                                                    {
                                                        Log.d(logTag, "readDataParameters : obj_setting_name_id "+obj_setting_name_id+" jenis "+acts);
                                                        if (obj_logout.equals("TRUE"))
                                                        {
                                                            result = "1";
                                                            Log.d(logTag, "readDataParameters : obj_setting_name_id "+obj_setting_name_id+" jenis "+acts+" obj_logout "+obj_logout);
                                                        }
                                                        else
                                                        {
                                                            result = "2";
                                                            Log.d(logTag, "readDataParameters : obj_setting_name_id "+obj_setting_name_id+" jenis "+acts+" obj_logout "+obj_logout);
                                                        }
                                                    }
                                                    else
                                                    {
                                                        result = "2";
                                                        Log.d(logTag, "readDataParameters : obj_setting_name_id "+obj_setting_name_id+" jenis "+acts);
                                                    }
                                                }
                                            }
                                            else
                                            {
                                                result = "2";
                                                Log.d(logTag, "readDataParameters : obj_setting_name_id "+obj_setting_name_id+" false obj_cust_whitelist "+obj_cust_whitelist);
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    result = "1";
                                    Log.d(logTag, "readDataParameters : obj_setting_name_id "+obj_setting_name_id+" false obj_status "+obj_status);
                                }
                            }
                            else
                            {
                                Log.d(logTag, "readDataParameters : false obj_setting_name_id "+obj_setting_name_id);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The loop goes on after a malformed entry, so a later matching entry
                            // can still overwrite this "3".
                            result = "3";
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                result = "3";
                Log.d(logTag, "readDataParameters : 6, JSONException "+e.toString());
            }
        }catch (Exception ex)
        {
            // Catches failures that are not JSONExceptions, such as a null document from the file
            // read.
            result = "3";
            Log.d(logTag, "readDataParameters : 7, Exception "+ex.toString());
        }
        return result;
    }

}
