/*
 * Saves the logged-in user's session values in a private SharedPreferences file and reads them
 * back. Each setter writes one key and calls commit, so the value is written to disk before the
 * setter returns. When a key is missing, the boolean getters return false and the string getters
 * return a single space. The operator list is stored as one JSON string through Gson. clearSession
 * and logout remove every key, and logout also opens the login screen.
 */
package app.com.distributor_sml_etopup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {
    private SharedPreferences prefs;

    // Editor for Shared preferences
    private SharedPreferences.Editor editor;

    private Context context;

    // Shared pref mode
    private int mode = Context.MODE_PRIVATE;

    public SessionManager(final Context context) {
        this.context = context;
        // Every SessionManager built from any context opens the same named file, so instances
        // share the same values.
        prefs = this.context.getSharedPreferences("E-TopUp_Distributor", mode);
        editor = prefs.edit();
    }

    public void setLoggedIn() {
        editor.putBoolean("IsLoggedIn", true);
        editor.commit();
    }

    /**
     * Returns false until setAuthStatus has stored a value, including after the session has been
     * cleared.
     */
    public boolean getAuthStatus() {
        return prefs.getBoolean("AuthStatus", false);
    }

    public void setUserId(String id) {
        editor.putString("userid", id);
        editor.commit();
    }

    public void setCommissionRights(boolean rights) {
        editor.putBoolean("CommissionRights", rights);
        editor.commit();
    }

    public void setAuthStatus(boolean status) {
        editor.putBoolean("AuthStatus", status);
        editor.commit();
    }

    public void setBulkTransferStatus(boolean status) {
        editor.putBoolean("BulkTransferStatus", status);
        editor.commit();
    }


    public void setDesignation(String designation) {
        // The designation is stored under the key "0", and getDesignation reads that same key.
        editor.putString("0", designation);
        editor.commit();
    }

    public void setLogId(String id) {
        editor.putString("Logid", id);
        editor.commit();
    }

    public void setMemberSalt(String salt) {
        editor.putString("MemberSalt", salt);
        editor.commit();
    }

    public void setMemberKey(String key) {
        editor.putString("MemberKey", key);
        editor.commit();
    }

    public void setUsername(String username) {
        editor.putString("username", username);
        editor.commit();
    }

    /**
     * The list is stored as a JSON array string, for example ["A","B"], and getOperatorsAvailable
     * reverses this.
     */
    public void saveOperators(ArrayList<String> operators) {
        Gson gson = new Gson();
        String mobileOperators = gson.toJson(operators);
        editor.putString("operators_available", mobileOperators);
        editor.commit();
    }


    public void setAddMemberPermission(boolean status) {
        editor.putBoolean("AddMemberPermission", status);
        editor.commit();
    }

    public boolean getAddMemberPermission() {
        return prefs.getBoolean("AddMemberPermission", false);
    }

    public boolean getCommissionRights() {
        return prefs.getBoolean("CommissionRights", false);
    }


    public boolean getBulkTransferStatus() {
        return prefs.getBoolean("BulkTransferStatus", false);
    }


    /**
     * If the list was never saved, the stored default "" makes Gson return null, so callers
     * receive null rather than an empty list.
     */
    public ArrayList<String> getOperatorsAvailable() {
        String gsonString = prefs.getString("operators_available", "");
        Gson gson = new Gson();
        return gson.fromJson(gsonString, new TypeToken<List<String>>() {
        }.getType());
    }

    public void setUserEmail(String email) {
        editor.putString("useremail", email);
        editor.commit();
    }


    public boolean isLoggedIn() {
        return prefs.getBoolean("IsLoggedIn", false);
    }

    public String getDesignation() {
        // Falls back to a single space, not null, when no designation has been stored.
        return prefs.getString("0", " ");
    }

    public String getUserId() {
        return prefs.getString("userid", " ");
    }

    public String getMemberKey() {
        return prefs.getString("MemberKey", " ");
    }

    public String getMemberSalt() {
        return prefs.getString("MemberSalt", " ");
    }

    public String getLogId() {
        return prefs.getString("Logid", " ");
    }

    String getFcmToken() {
        return prefs.getString("fcmToken", " ");
    }

    public String getUsername() {
        return prefs.getString("username", " ");
    }

    /**
     * Removes every key in the file, including login state, keys and the operator list.
     */
    public void clearSession() {
        editor.clear();
        editor.commit();
    }

    /**
     * The context must be an Activity, because it is cast to one and finished after the login
     * screen starts. FLAG_ACTIVITY_CLEAR_TOP brings an existing LoginActivity in the task to the
     * front, closing the activities above it.
     */
    public void logout() {
        editor.clear();
        editor.commit();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        ((Activity) context).finish();
    }
}
