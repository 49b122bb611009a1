package app.com.distributor_sml_etopup.network;

import com.android.volley.VolleyError;

/**
 * Receives the outcome of an ApiRequest. The tag is the one given to sendRequest, so one
 * callback can tell its requests apart.
 */
public interface ApiCallback {
    void onResponse(String requestType, String response, String tag);

    void onError(String requestType, VolleyError error);
}
