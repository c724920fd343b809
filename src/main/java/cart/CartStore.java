/*
 * Keeps data in one JSONObject: a "cart" array, a "member" object and a "wa_session" string.
 * Getters fall back to empty values, and changing the cart also asks the hosting PurchaseActivity
 * to save it.
 */
package cart;

import android.content.Context;

import lpi.solrilin_pintar.PurchaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartStore {

    private JSONObject data;

    public CartStore(){
        try {
            data = new JSONObject();
            data.putOpt("cart", new JSONArray());
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public CartStore(JSONObject data){
        this.data = data;
    }

    public JSONArray getCart(){
        // A missing cart yields a new empty array that is not stored, so edits to it are lost
        // unless they are passed back through setCart.
        if (data.optJSONArray("cart") != null) {
            return data.optJSONArray("cart");
        }else return new JSONArray();
    }

    public String getWaSession(){
        return data.optString("wa_session");
    }

    public JSONObject getJson(){
        return data;
    }

    public JSONObject getMember(){
        if(data.optJSONObject("member") != null) {
            return data.optJSONObject("member");
        }else return new JSONObject();
    }

    public void setCart(Context context, JSONArray cart){
        try {
            // The cart is stored before the cast, so a context that is not a PurchaseActivity
            // throws ClassCastException after the change is made, and the JSONException handler
            // does not catch it.
            data.putOpt("cart", cart);
            ((PurchaseActivity)context).saveCart();
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public void setWaSession(String waSession){
        try {
            data.putOpt("wa_session", waSession);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setMember(JSONObject member){
        try {
            data.putOpt("member", member);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
