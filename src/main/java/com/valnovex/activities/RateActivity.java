/*
 * Lets the user rate an order on speed, service and taste with three rows of five stars and an
 * optional comment, then posts the review. Each star tap stores a value of 2, 4, 6, 8 or 10 in
 * ratings and redraws that row. Submitting requires all three values; otherwise the first empty
 * row is shaken. The request goes through FetchData to order/addReview, and its response or error
 * handler restores the submit button. A success or an unrecognised message shows a dialog that
 * closes the screen when confirmed.
 */
package com.valnovex.activities;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.valnovex.R;
import com.valnovex.Singleton.SingletonData;
import com.valnovex.common.MyActivity;
import com.valnovex.common.Toolbar;
import com.valnovex.functions.MainFunctions;
import com.valnovex.sync.FetchData;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * A single onClick handles the submit area and all fifteen stars.
 */
public class RateActivity extends MyActivity implements View.OnClickListener {
    private final String tag = RateActivity.class.getSimpleName();
    private View submitLayout, submitProgress;
    private TextView restaurantNameView, restaurantRateView, submitButton;
    private EditText commentInput;
    private ImageView restaurantImageView, speedStar1, speedStar2, speedStar3, speedStar4, speedStar5,
            serviceStar1, serviceStar2, serviceStar3, serviceStar4, serviceStar5, tasteStar1, tasteStar2, tasteStar3, tasteStar4, tasteStar5;

    private String orderId, restaurantName, restaurantImageUrl, restaurantRate;
    /**
     * Each entry stays empty until its row is tapped, and onClick checks for emptiness to block
     * submission.
     */
    String[] ratings = {"", "", ""}; // [0] = speed, [1] = service, [2] == taste

    /**
     * Builds a FetchData request whose createParams sends the order id, the three ratings and the
     * trimmed comment; execute starts it. The caller has already disabled the submit button.
     */
    private void submitReview() {
        FetchData submitReviewTask = new FetchData(this, true, "order/addReview") {
            @Override
            public HashMap<String, String> createParams() {
                HashMap<String, String> params = new HashMap<>();

                params.put("fields[orderId]", orderId);
                params.put("fields[speed]", ratings[0]);
                params.put("fields[service]", ratings[1]);
                params.put("fields[taste]", ratings[2]);
                params.put("fields[reviews]", commentInput.getText().toString().trim());

                return params;
            }

            @Override
            public void onResponse(JSONObject response, boolean success) {
                // A missing message field or any other failure inside this block is printed and
                // then ignored, and the button restore below still runs.
                try {
                    if (success) {
                        // The order id is stored through setLastRatedOrderId after a successful review.
                        SingletonData.getInstance().setLastRatedOrderId(orderId);

                        String message = response.getString("message");
                        showThanksDialog(message);
                    } else {
                        String message = response.getString("message");

                        // Server messages are matched exactly. An expired review period shows a
                        // toast and closes the screen; an already-reviewed order shows a toast and
                        // stays open; any other failure message is shown in the thanks dialog.
                        if (message.equals("Review period has been passed")) {
                            Toast.makeText(RateActivity.this, "لايمكن تقييم الطلب، لقد انتهت مدة صلاحية التقييم", Toast.LENGTH_LONG).show();
                            RateActivity.this.finish();
                        } else if (message.equals("This order has been reviewed")) {
                            Toast.makeText(RateActivity.this, "تم تقييم الطلب هذا مسبقاً", Toast.LENGTH_LONG).show();
                        } else {
                            showThanksDialog(message);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs after every response, so the button is usable again even while a dialog is
                // showing or the screen is finishing.
                submitLayout.setOnClickListener(RateActivity.this);
                submitButton.setVisibility(View.VISIBLE);
                submitProgress.setVisibility(View.INVISIBLE);
            }

            // A network or server error shows the connection message and re-enables submission;
            // nothing is recorded.
            @Override
            public void onError(VolleyError error) {
                Toast.makeText(RateActivity.this, RateActivity.this.getResources().getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                submitLayout.setOnClickListener(RateActivity.this);
                submitButton.setVisibility(View.VISIBLE);
                submitProgress.setVisibility(View.INVISIBLE);
            }
        };

        submitReviewTask.execute();
    }

    private void bindViews() {
        submitLayout = findViewById(R.id.activity_rate_submit_layout);
        submitProgress = findViewById(R.id.activity_rate_submit_progress);
        restaurantNameView = findViewById(R.id.activity_rate_restaurant_name);
        restaurantRateView = findViewById(R.id.activity_rate_restaurant_rate);
        submitButton = findViewById(R.id.activity_rate_submit);
        commentInput = findViewById(R.id.activity_rate_comment);
        restaurantImageView = findViewById(R.id.activity_rate_restaurant_imageView);

        speedStar1 = findViewById(R.id.activity_rate_star_speed_1);
        speedStar2 = findViewById(R.id.activity_rate_star_speed_2);
        speedStar3 = findViewById(R.id.activity_rate_star_speed_3);
        speedStar4 = findViewById(R.id.activity_rate_star_speed_4);
        speedStar5 = findViewById(R.id.activity_rate_star_speed_5);

        serviceStar1 = findViewById(R.id.activity_rate_star_service_1);
        serviceStar2 = findViewById(R.id.activity_rate_star_service_2);
        serviceStar3 = findViewById(R.id.activity_rate_star_service_3);
        serviceStar4 = findViewById(R.id.activity_rate_star_service_4);
        serviceStar5 = findViewById(R.id.activity_rate_star_service_5);

        tasteStar1 = findViewById(R.id.activity_rate_star_taste_1);
        tasteStar2 = findViewById(R.id.activity_rate_star_taste_2);
        tasteStar3 = findViewById(R.id.activity_rate_star_taste_3);
        tasteStar4 = findViewById(R.id.activity_rate_star_taste_4);
        tasteStar5 = findViewById(R.id.activity_rate_star_taste_5);
    }

    /**
     * The first star of a row is always shown selected, because every rating value is at least 2.
     * section follows the same row order as ratings.
     */
    private void setStarLevel2(int section) {
        ImageView[] stars = {speedStar1, serviceStar1, tasteStar1};
        stars[section].setImageDrawable(ContextCompat.getDrawable(
                this, R.drawable.ic_star_selected));
    }

    /**
     * Passing true shows the unselected icon. For star 2, true means the value
     * is exactly 2, which is the only value below 4 that this code sends.
     */
    private void setStarLevel4(int section, boolean unselected) {
        ImageView[] stars = {speedStar2, serviceStar2, tasteStar2};
        stars[section].setImageDrawable(ContextCompat.getDrawable(
                this, unselected ? R.drawable.ic_star : R.drawable.ic_star_selected));
    }

    /**
     * Stars 3, 4 and 5 are shown selected once the value reaches 6, 8 and 10 respectively.
     */
    private void setStarLevel6(int section, boolean unselected) {
        ImageView[] stars = {speedStar3, serviceStar3, tasteStar3};
        stars[section].setImageDrawable(ContextCompat.getDrawable(
                this, unselected ? R.drawable.ic_star : R.drawable.ic_star_selected));
    }

    private void setStarLevel8(int section, boolean unselected) {
        ImageView[] stars = {speedStar4, serviceStar4, tasteStar4};
        stars[section].setImageDrawable(ContextCompat.getDrawable(
                this, unselected ? R.drawable.ic_star : R.drawable.ic_star_selected));
    }

    private void setStarLevel10(int section, boolean unselected) {
        ImageView[] stars = {speedStar5, serviceStar5, tasteStar5};
        stars[section].setImageDrawable(ContextCompat.getDrawable(
                this, unselected ? R.drawable.ic_star : R.drawable.ic_star_selected));
    }

    /**
     * Stores the value as text and redraws all five stars of the row, so an earlier tap is
     * overwritten. Example: setRating(0, 6) stores "6", selects speed stars 1 to 3 and unselects
     * stars 4 and 5.
     */
    private void setRating(int section, int value) {
        ratings[section] = String.valueOf(value);

        setStarLevel2(section);
        setStarLevel4(section, value == 2);
        setStarLevel6(section, value < 6);
        setStarLevel8(section, value < 8);
        setStarLevel10(section, value < 10);
    }

    /**
     * restaurantRate must be a numeric string, since it is parsed to a double to pick the badge
     * colour. mutate() gives this view its own copy of the background drawable, so recolouring it
     * does not change other views that share it.
     */
    private void populateViews() {
        restaurantNameView.setText(restaurantName);
        restaurantRateView.setText(restaurantRate);
        ((GradientDrawable) restaurantRateView.getBackground().mutate()).setColor(Color.parseColor(
                MainFunctions.getRateColor(Double.parseDouble(restaurantRate))));

        MainFunctions.loadImage(restaurantImageUrl, restaurantImageView, this);

        submitLayout.setOnClickListener(this);

        speedStar1.setOnClickListener(this);
        speedStar2.setOnClickListener(this);
        speedStar3.setOnClickListener(this);
        speedStar4.setOnClickListener(this);
        speedStar5.setOnClickListener(this);

        serviceStar1.setOnClickListener(this);
        serviceStar2.setOnClickListener(this);
        serviceStar3.setOnClickListener(this);
        serviceStar4.setOnClickListener(this);
        serviceStar5.setOnClickListener(this);

        tasteStar1.setOnClickListener(this);
        tasteStar2.setOnClickListener(this);
        tasteStar3.setOnClickListener(this);
        tasteStar4.setOnClickListener(this);
        tasteStar5.setOnClickListener(this);
    }

    /**
     * The dialog cannot be closed with back or an outside tap. Its only button finishes the
     * activity and then dismisses the dialog.
     */
    private void showThanksDialog(String message) {
        new MaterialDialog.Builder(this)
                .title(R.string.rate_thanks_title)
                .content(message)
                .positiveText(R.string.ok)
                .cancelable(false)
                .typeface("29LT-Kaff-Medium.OTF", "29LT-Kaff-Light.OTF")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        RateActivity.this.finish();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onClick(View v) {
        // Rows are checked in the order speed, service, taste, and only the first empty one is
        // shaken.
        if (v == submitLayout) {
            if (ratings[0].length() == 0) {
                YoYo.with(Techniques.Shake).duration(800).playOn(findViewById(R.id.activity_rate_speed_layout));
            } else if (ratings[1].length() == 0) {
                YoYo.with(Techniques.Shake).duration(800).playOn(findViewById(R.id.activity_rate_serivce_layout));
            } else if (ratings[2].length() == 0) {
                YoYo.with(Techniques.Shake).duration(800).playOn(findViewById(R.id.activity_rate_taste_layout));
            } else {
                // To prevent the user from pressing the button twice
                submitLayout.setOnClickListener(null);
                submitButton.setVisibility(View.INVISIBLE);
                submitProgress.setVisibility(View.VISIBLE);
                submitReview();
            }
        } else if (v == speedStar1) {
            setRating(0, 2);
        } else if (v == speedStar2) {
            setRating(0, 4);
        } else if (v == speedStar3) {
            setRating(0, 6);
        } else if (v == speedStar4) {
            setRating(0, 8);
        } else if (v == speedStar5) {
            setRating(0, 10);
        } else if (v == serviceStar1) {
            setRating(1, 2);
        } else if (v == serviceStar2) {
            setRating(1, 4);
        } else if (v == serviceStar3) {
            setRating(1, 6);
        } else if (v == serviceStar4) {
            setRating(1, 8);
        } else if (v == serviceStar5) {
            setRating(1, 10);
        } else if (v == tasteStar1) {
            setRating(2, 2);
        } else if (v == tasteStar2) {
            setRating(2, 4);
        } else if (v == tasteStar3) {
            setRating(2, 6);
        } else if (v == tasteStar4) {
            setRating(2, 8);
        } else if (v == tasteStar5) {
            setRating(2, 10);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);

        // The intent must carry a "bundle" extra holding id, restaurantName, image and
        // restaurantRate.
        Bundle bundle = getIntent().getBundleExtra("bundle");

        orderId = bundle.getString("id");
        restaurantName = bundle.getString("restaurantName");
        restaurantImageUrl = bundle.getString("image");
        restaurantRate = bundle.getString("restaurantRate");

        Toolbar toolbar = new Toolbar(this);
        toolbar.initViews(true);
        toolbar.setTitle(getResources().getString(R.string.orders_rate));
        toolbar.setBackVisible(true);

        // bindViews must run before populateViews, which fills and wires the bound views.
        bindViews();
        populateViews();
    }
}
