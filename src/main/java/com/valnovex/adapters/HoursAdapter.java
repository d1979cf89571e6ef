/*
 * Shows a list of opening-hours entries, one row per day, with the day name in one text view and
 * up to three time ranges in another. onBindViewHolder turns each entry's type into an Arabic day
 * name through translateDay. It cuts each stored time string down to hours and minutes before
 * joining the ranges line by line. The list passed to the constructor is kept by reference, so
 * later changes to it appear once the adapter is notified.
 */
package com.valnovex.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valnovex.R;
import com.valnovex.models.HoursModel;

import java.util.ArrayList;

public class HoursAdapter extends RecyclerView.Adapter<HoursAdapter.ItemViewHolder> {
    private ArrayList<HoursModel> hours;
    private final String tag = HoursAdapter.class.getSimpleName();

    public HoursAdapter(ArrayList<HoursModel> hours) {
        this.hours = hours;

    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.row_hour, parent, false));
    }

    /**
     * Maps the English names Sunday to Saturday to Arabic. Matching is exact and case-sensitive,
     * so any other string comes back as given. A null day throws, because a switch on a String
     * calls hashCode.
     */
    private String translateDay(String day) {
        switch (day) {
            case "Sunday":
                day = "الاحد";
                break;
            case "Monday":
                day = "الاثنين";
                break;
            case "Tuesday":
                day = "الثلاثاء";
                break;
            case "Wednesday":
                day = "الاربعاء";
                break;
            case "Thursday":
                day = "الخميس";
                break;
            case "Friday":
                day = "الجمعة";
                break;
            case "Saturday":
                day = "السبت";
                break;
        }
        return day;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        HoursModel hour = hours.get(position);
        holder.dayText.setText(translateDay(hour.getType()));
        // Takes the 8 characters after the first space, e.g. "X 09:30:00" gives "09:30:00". With
        // no space, indexOf returns -1 and the cut starts at 0. Fewer than 8 characters after the
        // space throws StringIndexOutOfBoundsException.
        String openingTime = hour.getOpeningTime().substring(
                hour.getOpeningTime().indexOf(" ") + 1,
                hour.getOpeningTime().indexOf(" ") + 1 + 8);

        String closingTime = hour.getClosingTime().substring(
                hour.getClosingTime().indexOf(" ") + 1,
                hour.getClosingTime().indexOf(" ") + 1 + 8);

        // Drops the seconds by cutting at the last colon, so "09:30:00" becomes "09:30". The range
        // puts the closing time first, e.g. closing "17:00:00" and opening "09:30:00" give "17:00
        // - 09:30".
        String valueText = String.format("%s - %s",
                closingTime.substring(0, closingTime.lastIndexOf(":")),
                openingTime.substring(0, openingTime.lastIndexOf(":"))
        );

        String valueText2 = "";

        // A second range is built only when its opening and closing strings differ; equal strings
        // leave valueText2 empty. The fields are read directly here, so a null openingTime2 throws
        // NullPointerException.
        if (!hour.openingTime2.equals(hour.closingTime2)) {
            String openingTime2 = hour.getOpeningTime2().substring(
                    hour.getOpeningTime2().indexOf(" ") + 1,
                    hour.getOpeningTime2().indexOf(" ") + 1 + 8);

            String closingTime2 = hour.getClosingTime2().substring(
                    hour.getClosingTime2().indexOf(" ") + 1,
                    hour.getClosingTime2().indexOf(" ") + 1 + 8);

            valueText2 = String.format("%s - %s",
                    closingTime2.substring(0, closingTime2.lastIndexOf(":")),
                    openingTime2.substring(0, openingTime2.lastIndexOf(":"))
            );
        }
        String valueText3 = "";
        // The third range follows the same rule: equal opening and closing strings mean no third
        // range.
        if (!hour.openingTime3.equals(hour.closingTime3)) {
            String openingTime3 = hour.getOpeningTime3().substring(
                    hour.getOpeningTime3().indexOf(" ") + 1,
                    hour.getOpeningTime3().indexOf(" ") + 1 + 8);

            String closingTime3 = hour.getClosingTime3().substring(
                    hour.getClosingTime3().indexOf(" ") + 1,
                    hour.getClosingTime3().indexOf(" ") + 1 + 8);

            valueText3 = String.format("%s - %s",
                    closingTime3.substring(0, closingTime3.lastIndexOf(":")),
                    openingTime3.substring(0, openingTime3.lastIndexOf(":"))
            );
        }
        // Each extra range goes on its own line, using the platform line separator.
        if (!valueText2.equals(""))
            valueText +=System.getProperty("line.separator")+ valueText2;
        if (!valueText3.equals(""))
            valueText += System.getProperty("line.separator")+ valueText3;
        // When a second or third range exists, one trailing separator follows the last range;
        // single-range rows end without one.
        if (!valueText3.equals("")||!valueText2.equals(""))
            valueText += System.getProperty("line.separator");

        holder.valueText.setText(valueText);
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    /**
     * Holds the two text views of row_hour so that binding does not repeat findViewById.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView valueText;
        private TextView dayText;

        ItemViewHolder(View itemView) {
            super(itemView);
            dayText = itemView.findViewById(R.id.row_hour_text);
            valueText = itemView.findViewById(R.id.row_hour_value);
        }
    }

}
