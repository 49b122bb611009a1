package app.com.distributor_sml_etopup.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Posts a map of form fields to a URL with Volley and hands the reply text, or the error, to the
 * callback together with the request type and tag.
 */
public class ApiRequest {
    // One request queue per context, made the first time that context sends.
    private static final Map<Context, RequestQueue> queues = new WeakHashMap<>();

    private final ApiCallback callback;
    private final Context context;

    public ApiRequest(ApiCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    public void sendRequest(final String requestType, String url, final Map<String, String> params, final String tag) {
        Log.e("ApiRequest", requestType + " " + url);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        callback.onResponse(requestType, response, tag);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(requestType, error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        queueFor(context).add(request);
    }

    private static synchronized RequestQueue queueFor(Context context) {
        RequestQueue queue = queues.get(context);
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
            queues.put(context, queue);
        }
        return queue;
    }
}
