/*
 * Reads display fields from a profile JSONObject, giving each getter a fixed fallback when its key
 * is absent: "Rp. 0" for balance, "kosong" for image and an empty string otherwise. Balance and
 * phone pass through NumberFormatter, and only the wholesaler id can be written back.
 */
package cart;

import org.json.JSONException;
import org.json.JSONObject;

import app.solrilin.api.NumberFormatter;

public class UserProfile {

    private JSONObject json;

    public UserProfile(JSONObject json){
        this.json = json;
    }

    public JSONObject getJson(){
        return json;
    }

    public String getBalance(){
        // has is checked first, so a missing balance returns the literal "Rp. 0" and never reaches
        // NumberFormatter.
        if(json.has("balance")){
            return "Rp. " + NumberFormatter.formatThousands(json.optString("balance"));
        }else return "Rp. 0";
    }

    public String getImage(){
        if(json.has("image")){
            return json.optString("image");
        }else return "kosong";
    }

    public String getName(){
        if(json.has("name")){
            return json.optString("name");
        }else return "";
    }

    public String getPhone(){
        if(json.has("phone")){
            return NumberFormatter.toLocalPhone(json.optString("phone"));
        }else return "";
    }

    public String getId(){
        if(json.has("id")){
            return json.optString("id");
        }else return "";
    }

    public String getWholesalerId(){
        if(json.has("wholesaler_id")){
            return json.optString("wholesaler_id");
        }else return "";
    }

    public void setWholesalerId(String id){
        try {
            // putOpt skips a null id, which leaves any earlier wholesaler_id in place.
            json.putOpt("wholesaler_id", id);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
}
