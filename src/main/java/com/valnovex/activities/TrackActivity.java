/*
 * Shows the live progress of one order as four highlighted steps. onCreate binds the views, wires
 * the support button, then loadOrder reads the order id from the "bundle" extra and attaches a
 * ChildEventListener to orders/<id>. Each added or changed child's "type" value goes to
 * applyStatus, which stores it in the status field and either maps it to a step count for
 * updateSteps or shows the cancel layout. Every repaint and every cancellation also vibrates and
 * plays the notification sound through alertUser. onDestroy detaches the listener using the
 * reference that loadOrder set, so loadOrder must have run.
 */
package com.valnovex.activities;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.valnovex.R;
import com.valnovex.common.MyActivity;
import com.valnovex.common.Toolbar;

import java.util.HashMap;

public class TrackActivity extends MyActivity implements View.OnClickListener {

    private final String logTag = TrackActivity.class.getSimpleName();
    private DatabaseReference orderReference;
    private ChildEventListener listener;
    /**
     * Last status applied; onChildRemoved reads it to decide whether a removal means delivery. It
     * starts empty so that check works before any status arrives.
     */
    private String status = "";
    private String orderId = "";

    // Views
    private TextView pendingText, preparingText, wayText, deliveredText;
    private ImageView pendingImage, preparingImage, wayImage, deliveredImage;
    private Button supportButton;
    private LinearLayout cancelLayout;

    private void loadOrder() {

        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("bundle");

        orderId = bundle.getString("orderId");
        // The id selects the node under orders whose children are watched, one status event per
        // child.
        orderReference = FirebaseDatabase.getInstance().getReference().child("orders").child(orderId);
        // The listener is attached once and kept until the activity is destroyed, so every later
        // status change repaints the steps.
        listener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                try {
                    // A child whose value is not a map, or that has no "type", throws here or in
                    // applyStatus and is ignored by the catch.
                    HashMap value = ((HashMap) dataSnapshot.getValue());
                    // Firebase reports every existing child through onChildAdded when the listener
                    // is attached, so the screen shows the stored progress at once; highlights
                    // only accumulate and are never cleared.
                    applyStatus((String) value.get("type"));
                } catch (Exception ex) {
                    ex.getLocalizedMessage();
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                try {
                    HashMap value = (HashMap) dataSnapshot.getValue();
                    applyStatus((String) value.get("type"));
                } catch (Exception ignored) { }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                try {
                    // A removal counts as delivery only when the order was last on its way; in any
                    // other status it changes nothing.
                    if (status.equals("onTheWay")) {
                        applyStatus("mealReceivedByClient");
                    }
                } catch (Exception ignored) { }
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) { }

            @Override
            public void onCancelled(DatabaseError databaseError) { }
        };
        orderReference.addChildEventListener(listener);
    }

    /**
     * Maps a status to a step count: "beingPrepared" gives "1", "onTheWay" "2" and
     * "mealReceivedByClient" "3". The field is set before matching, even for unknown values; a
     * null status is stored and then throws at equals, which every caller catches.
     */
    private void applyStatus(String status) {
        this.status = status;
        if (status.equals("beingPrepared")) {
            updateSteps("1");
        } else if (status.equals("onTheWay")) {
            updateSteps("2");
        } else if (status.equals("mealReceivedByClient")) {
            updateSteps("3");
        } else if (status.equals("cancelledOrder")) {
            // Cancellation shows the cancel layout but leaves any steps already highlighted.
            cancelLayout.setVisibility(View.VISIBLE);
            alertUser();
        } else if (status.equals("orderReceived")) {
            // a freshly received order needs no change
        }
    }

    private void bindViews() {

        pendingText = (TextView) findViewById(R.id.activity_track_1_pending_textView);
        preparingText = (TextView) findViewById(R.id.activity_track_2_preparing_textView);
        wayText = (TextView) findViewById(R.id.activity_track_3_way_texView);
        deliveredText = (TextView) findViewById(R.id.activity_track_4_delivered_textView);

        pendingImage = (ImageView) findViewById(R.id.activity_track_1_pending_imageView);
        preparingImage = (ImageView) findViewById(R.id.activity_track_2_preparing_imageView);
        wayImage = (ImageView) findViewById(R.id.activity_track_3_way_imageView);
        deliveredImage = (ImageView) findViewById(R.id.activity_track_4_delivered_imageView);

        supportButton = (Button) findViewById(R.id.activity_track_support);
        cancelLayout = (LinearLayout) findViewById(R.id.linear_cancel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_track);

        Intent intent = getIntent();
        final boolean showBack = intent.getBooleanExtra("EXIT", false);

        Toolbar toolbar = new Toolbar(this);
        toolbar.initViews(true);
        toolbar.setTitle(getResources().getString(R.string.orders_track));
        toolbar.setBackVisible(true);

        bindViews();
        setListeners();
        loadOrder();
    }

    @Override
    protected void onDestroy() {
        // Stops callbacks from reaching views of a destroyed activity.
        orderReference.removeEventListener(listener);
        super.onDestroy();
    }

    /**
     * Marks one step as reached: selected background, white icon tint and green label.
     */
    private void highlightStep(ImageView imageView, TextView textView) {
        imageView.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_track_status_selected));
        imageView.setColorFilter(ContextCompat.getColor(this, R.color.white));
        textView.setTextColor(ContextCompat.getColor(this, R.color.green));
    }

    private void updateSteps(String orderStatus) {

        // Cases have no break, so each step also highlights all lower ones: "2" paints the way,
        // preparing and pending steps. "7" paints only pending; any other value paints nothing but
        // still alerts.
        switch (orderStatus) {
            // This will open all the steps
            case "3":
                highlightStep(deliveredImage, deliveredText);
            case "2":
                highlightStep(wayImage, wayText);
            case "1":
                highlightStep(preparingImage, preparingText);
            case "7":
                highlightStep(pendingImage, pendingText);
                break;
            default:
                break;
        }

        // The alert fires on every call, including repeated events for the same status.
        alertUser();
    }

    private void setListeners() {
        supportButton.setOnClickListener(this);
    }

    private void alertUser() {
        // A missing vibrator service or a null ringtone throws inside the try and is swallowed, so
        // the status update still completes.
        try {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(100);
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
            ringtone.play();
        } catch (Exception ignored) { }
    }

    @Override
    public void onClick(View v) {
        if (v == supportButton) {
            Intent intent = new Intent(this, ContactActivity.class);
            startActivity(intent);
        }
    }
}
