/*
 * Shows a full-screen offer page opened from a notification. It loads the link extra into a web
 * view and routes the user onward based on the "type" extra. A tap on the container, or the first
 * touch on the web view, sends "promotions" to the main screen with the offers flag set,
 * "restaurant" to the details screen for the username extra, and other types to the main screen.
 * For "webview", a touch on the web view instead loads a second page. The skip control and the
 * back button leave the screen, and unless the type is "webview" the screen closes itself ten
 * seconds after creation.
 */
package com.valnovex.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.valnovex.R;
import com.valnovex.Singleton.SingletonData;
import com.valnovex.common.Constants;

public class NotificationOffer extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    private WebView webView;
    private RelativeLayout skipAdvertLayout;
    private String type;
    /**
     * url comes from the image link extra and is the first page shown; username identifies the
     * restaurant for the details screen and, for the "webview" type, is loaded as the second page.
     */
    private String url, username;
    private RelativeLayout containerLayout;

    private void initViews() {
        Intent intent = getIntent();
        username = intent.getStringExtra("username");
        url = intent.getStringExtra(Constants.imageLinkKey);
        type = intent.getStringExtra("type");

        containerLayout = findViewById(R.id.container);
        containerLayout.setOnClickListener(this);

        skipAdvertLayout = findViewById(R.id.rel_skip_advert);
        skipAdvertLayout.setOnClickListener(this);
        webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString("android-webview");
        webView.loadUrl(url);
        // The touch listener sees each touch before the page does, which is how a tap anywhere on
        // the offer triggers navigation.
        webView.setOnTouchListener(this);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, final String url) {
            }
        });
    }

    private void scheduleAutoClose() {
        // The delay counts from onCreate, and type is read only when the runnable fires, after
        // initViews has set it. The no-argument Handler posts to the creating thread, here the
        // main thread. If type is null, equals throws inside the try and the exception is
        // swallowed, so the page stays open.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!type.equals("webview")) finish();
                } catch (Exception e) {
                }
            }
        }, 10000);
    }

    @Override
    public void onBackPressed() {
        // Back always starts the main screen and then closes this one.
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.container) {
            if (type.equals("promotions")) {
                // The flag is stored on the shared SingletonData instance before the main screen
                // starts, so it is already set when that screen runs.
                SingletonData.getInstance().setOpenOffersPending(true);
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            } else if (type.equals("restaurant")) {
                Intent intent = new Intent(getApplicationContext(), DetailsActivity.class);
                intent.putExtra("username", username);
                // The intent is started from the application context, so NEW_TASK is required;
                // REORDER_TO_FRONT brings an existing details screen forward instead of stacking a
                // copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                getApplicationContext().startActivity(intent);
                finish();
            } else {
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            }
        } else if (view.getId() == R.id.rel_skip_advert) {
            // For the "webview" type, skip only closes this page and reveals whatever lies
            // beneath; other types go to the main screen.
            if (type.equals("webview")) {
                finish();
            } else {
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            }
        }
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_offer);

        scheduleAutoClose();
        initViews();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Acts only on ACTION_DOWN, so one touch gesture triggers at most one route.
        if (view.getId() == R.id.webview && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (type.equals("promotions")) {
                SingletonData.getInstance().setOpenOffersPending(true);
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            } else if (type.equals("restaurant")) {
                Intent intent = new Intent(getApplicationContext(), DetailsActivity.class);
                intent.putExtra("username", username);
                intent.putExtra("fromnotification", "true");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // setFlags replaces rather than adds, so the flags in effect are NEW_TASK and
                // CLEAR_TASK, which clear the existing task before the details screen starts.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getApplicationContext().startActivity(intent);
                finish();
            } else if (type.equals("webview")) {
                // Removing the listener first lets later touches reach the newly loaded page
                // instead of triggering this branch again.
                webView.setOnTouchListener(null);
                webView.loadUrl(username);
            } else {
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            }
        }
        // Returning false leaves the event unconsumed, so the web view still handles the touch
        // itself.
        return false;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
