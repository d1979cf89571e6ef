/*
 * Shows one row per review with its date, author, speed, service and taste scores and an optional
 * HTML comment. Each score's background colour comes from MainFunctions.getRateColor applied to
 * that score.
 */
package com.valnovex.adapters;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valnovex.R;
import com.valnovex.functions.MainFunctions;
import com.valnovex.models.ReviewModel;

import java.util.ArrayList;

public class ReviewsAdapter extends RecyclerView.Adapter<ReviewsAdapter.ItemViewHolder> {

    private final String tag = ReviewsAdapter.class.getSimpleName();
    private AppCompatActivity activity;
    private ArrayList<ReviewModel> reviews;

    /**
     * The list is kept as given, so later changes made by the caller show only after a notify
     * call.
     */
    public ReviewsAdapter(AppCompatActivity activity, ArrayList<ReviewModel> reviews) {

        this.activity = activity;
        this.reviews = reviews;
    }


    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        ReviewModel reviewModel = reviews.get(position);

        // Each row shows the date part of the review's date, formatted through MainFunctions.formatDate.
        holder.dateText.setText(MainFunctions.formatDate(reviewModel.getDate()));
        holder.usernameText.setText(reviewModel.getUsername());
        holder.speedText.setText(reviewModel.getSpeed());
        holder.serviceText.setText(reviewModel.getService());
        holder.tasteText.setText(reviewModel.getTaste());
        // The comment text is rendered as HTML, and the row is hidden below when the comment
        // string is empty.
        holder.commentText.setText(Html.fromHtml(reviewModel.getComment()));

        holder.commentText.setVisibility(reviewModel.getComment().length() > 0 ? View.VISIBLE : View.GONE);

        // The score backgrounds must be GradientDrawable shapes, and each score string must parse
        // as a number, or binding throws. Each is mutated first, so rows don't share one colour.
        GradientDrawable speedBackground = (GradientDrawable) holder.speedText.getBackground().mutate();
        speedBackground.setColor(Color.parseColor(MainFunctions.getRateColor(Double.parseDouble(reviewModel.getSpeed()))));

        GradientDrawable serviceBackground = (GradientDrawable) holder.serviceText.getBackground().mutate();
        serviceBackground.setColor(Color.parseColor(MainFunctions.getRateColor(Double.parseDouble(reviewModel.getService()))));

        GradientDrawable tasteBackground = (GradientDrawable) holder.tasteText.getBackground().mutate();
        tasteBackground.setColor(Color.parseColor(MainFunctions.getRateColor(Double.parseDouble(reviewModel.getTaste()))));
    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same review layout, so the view type is not read.
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_review, parent, false));
    }


    @Override
    public int getItemCount() {
        // One row per review in the list.
        return reviews.size();
    }


    class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView dateText;
        private TextView usernameText;
        private TextView speedText;
        private TextView serviceText;
        private TextView tasteText;
        private TextView commentText;

        /**
         * The six views are looked up once per holder, and each bind reuses them.
         */
        ItemViewHolder(View itemView) {
            super(itemView);

            dateText = (TextView) itemView.findViewById(R.id.row_review_date);
            usernameText = (TextView) itemView.findViewById(R.id.row_review_username);
            speedText = (TextView) itemView.findViewById(R.id.row_review_speed);
            serviceText = (TextView) itemView.findViewById(R.id.row_review_service);
            tasteText = (TextView) itemView.findViewById(R.id.row_review_taste);
            commentText = (TextView) itemView.findViewById(R.id.row_review_comment);
        }
    }
}
