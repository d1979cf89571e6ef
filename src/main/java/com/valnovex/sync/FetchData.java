package com.valnovex.sync;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.valnovex.R;
import com.valnovex.common.Constants;
import com.valnovex.common.OtherViews;
import com.valnovex.util.PrefsUtil;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One call to the backend. Callers subclass it anonymously, override onResponse (and onError,
 * createParams as needed) and call execute(). The path is relative to the API base, which is the
 * system property "api.base.url" when set. The fields and helpers stay private: the anonymous
 * bodies use names of their enclosing classes unqualified, and an inherited member would take
 * their place.
 */
public abstract class FetchData {

    /**
     * Paths are appended directly, so a base set through "api.base.url" must end with "/".
     */
    private static final String DEFAULT_BASE_URL = "https://api.example/actions/oneapi/";

    /**
     * Shared by every call. queue() rebuilds it when the application context changes.
     */
    private static RequestQueue requestQueue;
    private static Context queueContext;

    private final AppCompatActivity fetchActivity;
    private final View rootView;
    private final boolean withLogin;
    private final String requestPath;
    private final boolean cacheResponse;
    private final Request.Priority requestPriority;

    public FetchData(AppCompatActivity activity, boolean auth, String path) {
        this(activity, null, auth, path, false, Request.Priority.NORMAL);
    }

    public FetchData(AppCompatActivity activity, boolean auth, String path, boolean cache) {
        this(activity, null, auth, path, cache, Request.Priority.NORMAL);
    }

    /**
     * The root is the screen's content view; a failed call shows the connection error there, with
     * a button that repeats the call.
     */
    public FetchData(AppCompatActivity activity, View root, boolean auth, String path) {
        this(activity, root, auth, path, false, Request.Priority.NORMAL);
    }

    /**
     * Package-private, so only this package picks the priority or combines a root view with
     * caching.
     */
    FetchData(AppCompatActivity activity, View root, boolean auth, String path, boolean cache, Request.Priority priority) {
        fetchActivity = activity;
        rootView = root;
        withLogin = auth;
        requestPath = path;
        cacheResponse = cache;
        requestPriority = priority;
    }

    /**
     * success is false for a failure answer, including an error status whose body is JSON.
     */
    public abstract void onResponse(JSONObject response, boolean success);

    /**
     * Runs only when no JSON answer arrived: a timeout, no connection, or a body that cannot be
     * parsed. Does nothing by default.
     */
    public void onError(VolleyError error) {
    }

    /**
     * Form fields of the request; with none the call is a GET, otherwise a form POST.
     */
    public HashMap<String, String> createParams() {
        return new HashMap<>();
    }

    public void execute() {
        // The fields are read here, on the main thread, because the overrides read the screen's
        // views; Volley would ask for them on its own thread.
        final HashMap<String, String> params = createParams();
        // A path starting with "http" is used as it is. Example: "credit/getUserTransactions"
        // becomes the base plus that path.
        String url = requestPath.startsWith("http") ? requestPath : System.getProperty("api.base.url", DEFAULT_BASE_URL) + requestPath;
        // An empty map means GET and any field means POST, so a GET can never carry form fields.
        StringRequest request = new StringRequest(params.isEmpty() ? Request.Method.GET : Request.Method.POST, url,
                this::deliverBody, this::deliverError) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Copied first because the default header map may be unmodifiable, and put would
                // throw.
                Map<String, String> headers = new HashMap<>(super.getHeaders());
                if (withLogin)
                    headers.put("Authorization", "Bearer " + Constants.sharedPreferences.getString("loginToken", ""));
                return headers;
            }

            @Override
            public Priority getPriority() {
                return requestPriority;
            }
        };
        // Sent once: a repeated form could place an order twice
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        // The queue is keyed by the application context, so it never holds the activity.
        queue(fetchActivity.getApplicationContext()).add(request);
    }

    /**
     * synchronized so two first calls cannot build two queues.
     */
    private static synchronized RequestQueue queue(Context appContext) {
        // One queue for the application; a new application (as in a new test) gets its own. It is
        // what Volley.newRequestQueue builds on Android 2.3 and later, put together here because
        // that method also names the Apache HTTP client of older versions, which a JVM host lacks.
        if (queueContext != appContext) {
            // Stopping ends the old queue's threads; requests still waiting in it are not sent.
            if (requestQueue != null)
                requestQueue.stop();
            // Responses are cached on disk under the cache directory's "volley" folder.
            requestQueue = new RequestQueue(new DiskBasedCache(new File(appContext.getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
            requestQueue.start();
            queueContext = appContext;
        }
        return requestQueue;
    }

    private void deliverBody(String body) {
        JSONObject response;
        try {
            // A body that is not a JSON object goes to deliverError as a ParseError, which ends in
            // onError.
            response = new JSONObject(body);
        } catch (Exception e) {
            deliverError(new ParseError(e));
            return;
        }
        // Without a "success" key the answer counts as success. Otherwise it must be true or
        // "true".
        boolean success = !response.has("success") || response.optBoolean("success");
        // Only successful bodies are cached, keyed by the request path, for readers of PrefsUtil.
        if (success && cacheResponse)
            PrefsUtil.getInstance(fetchActivity).putString(requestPath, body).apply();
        if (rootView != null)
            new OtherViews(fetchActivity, rootView).hideRoot();
        onResponse(response, success);
    }

    private void deliverError(VolleyError error) {
        // An error status whose body is a JSON answer is the server's failure answer.
        if (error.networkResponse != null && error.networkResponse.data != null) {
            try {
                // A JSON error body goes to onResponse with success false instead of onError. A
                // body that is not JSON falls through to onError.
                JSONObject response = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));
                if (rootView != null)
                    new OtherViews(fetchActivity, rootView).hideRoot();
                onResponse(response, false);
                return;
            } catch (Exception ignored) {
            }
        }
        onError(error);
        if (rootView != null) {
            OtherViews otherViews = new OtherViews(fetchActivity, rootView);
            otherViews.hideAll();
            otherViews.showImage(R.drawable.ic_sad);
            otherViews.showTitle(fetchActivity.getString(R.string.error_connection));
            // The retry runs execute again, so createParams reads the form anew.
            otherViews.showLeftAction(this::execute, true, "إعادة المحاولة");
        }
    }
}
