/*
 * Sets up the shared toolbar inside an activity's layout and routes its clicks. initViews must run
 * first: it looks up the title, back, search, action and favorite views, sets their starting
 * visibility and refreshes the hint banner. The setters that follow would otherwise hit null
 * fields. Each setter registers this object as the click handler, so onClick compares the clicked
 * view against the stored buttons. Action and search clicks go to the listeners their setters
 * stored. Back finishes the activity or, on the details screen, may start the splash screen.
 * Favorite opens the favorites screen.
 */
package com.valnovex.common;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.valnovex.R;
import com.valnovex.Singleton.SingletonData;
import com.valnovex.activities.CheckoutActivity;
import com.valnovex.activities.DetailsActivity;
import com.valnovex.activities.FavoriteActivity;
import com.valnovex.activities.SplashActivity;
import com.valnovex.functions.MainFunctions;
import com.valnovex.interfaces.ToolbarOnClickListener;

public class Toolbar implements View.OnClickListener {
    private AppCompatActivity activity;
    private TextView titleView;
    private ImageView backButton, searchButton, actionButton, favoriteButton;
    private ToolbarOnClickListener.ActionClickListener actionListener;
    private ToolbarOnClickListener.SearchClickListener searchListener;


    public Toolbar(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Starting the splash screen does not finish this activity, so it stays on the back stack
     * beneath it.
     */
    private void handleBack() {
        // opened from a notification: restart the app from the splash screen
        if (activity.getIntent().hasExtra("fromnotification")) {
            activity.startActivity(new Intent(activity, SplashActivity.class));
        } else {
            activity.finish();
        }
    }

    public void updateHint() {
        // Both hint views must exist in the layout. The method can be called again after initViews
        // to refresh the banner from the shared data.
        RelativeLayout hintLayout = activity.findViewById(R.id.relativHint);
        np.TextView hintText = activity.findViewById(R.id.tvHint);
        SingletonData data = SingletonData.getInstance();
        if (activity instanceof CheckoutActivity) {
            // The status is compared with the string "1", so any other value, such as "0", hides
            // the banner, and so does any other activity.
            if (data.getExecuteMsgStatus().equals("1")) {
                hintLayout.setVisibility(View.VISIBLE);
                hintText.setText(data.getExecuteOrderMsg());
            } else {
                hintLayout.setVisibility(View.GONE);
            }
        } else {
            hintLayout.setVisibility(View.GONE);
        }
    }

    public void setActionButton(ToolbarOnClickListener.ActionClickListener actionListener, boolean visible, int img) {
        this.actionListener = actionListener;
        // INVISIBLE keeps the button's slot in the layout when it is hidden.
        actionButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        // The bounce plays on every call with visible set to true, so calling again replays it.
        if (visible)
            YoYo.with(Techniques.BounceIn).duration(600).playOn(actionButton);
        actionButton.setImageDrawable(ContextCompat.getDrawable(activity, img));
        // The click handler is attached even when the button is hidden. An invisible view receives
        // no clicks.
        actionButton.setOnClickListener(this);
    }

    public void setBackVisible(boolean visible) {
        // Unlike search and action, back uses GONE, so its space is freed when it is hidden.
        backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        backButton.setOnClickListener(this);
    }

    public void setSearchButton(ToolbarOnClickListener.SearchClickListener searchListener, boolean visible) {
        this.searchListener = searchListener;
        searchButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        // When favorites are disabled, the favorite button keeps the GONE state that initViews
        // gave it.
        if (!MainFunctions.isFavoriteDisabled())
            favoriteButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible)
            YoYo.with(Techniques.BounceIn).duration(600).playOn(searchButton);
        searchButton.setOnClickListener(this);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void initViews(boolean elevated) {
        // setElevation takes raw pixels, not dp, so the 5f shadow looks different on screens with
        // different densities.
        if (elevated)
            ViewCompat.setElevation(activity.findViewById(R.id.toolbar), 5f);
        titleView = activity.findViewById(R.id.toolbar_title);
        backButton = activity.findViewById(R.id.toolbar_back);
        favoriteButton = activity.findViewById(R.id.toolbar_action_fav);
        // The favorite button is wired and hidden here. setSearchButton later decides whether it
        // becomes visible.
        favoriteButton.setOnClickListener(this);
        favoriteButton.setVisibility(View.GONE);
        searchButton = activity.findViewById(R.id.toolbar_search);
        actionButton = activity.findViewById(R.id.toolbar_action);
        backButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.INVISIBLE);
        actionButton.setVisibility(View.INVISIBLE);
        updateHint();
    }

    @Override
    public void onClick(View view) {
        // Buttons are matched by identity against the fields from initViews, and a click on any
        // other view does nothing.
        if (view == backButton) {
            if (activity instanceof DetailsActivity) {
                handleBack();
            } else {
                activity.finish();
            }
            //finishing the current activity.
        } else if (view == actionButton) {
            // The shared guest flag is cleared before the action listener runs, so the action sees
            // guest access as off.
            SingletonData.getInstance().setAllowGuest(false);
            actionListener.onActionClick();
            //handing the button action.
        } else if (view == searchButton) {
            searchListener.onSearchClick();
        } else if (view == favoriteButton)
            activity.startActivity(new Intent(activity, FavoriteActivity.class));
    }
}
