package com.valnovex.sync;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;

/**
 * A background prefetch: the same call as FetchData, queued behind the calls of the screen the
 * user is looking at.
 */
public abstract class FetchDataBg extends FetchData {

    public FetchDataBg(AppCompatActivity activity, boolean auth, String path, boolean cache) {
        // LOW priority queues it behind NORMAL calls. With no root view, a failure shows nothing
        // on screen.
        super(activity, null, auth, path, cache, Request.Priority.LOW);
    }
}
