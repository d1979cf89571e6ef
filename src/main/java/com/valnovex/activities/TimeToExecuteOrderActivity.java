/*
 * Lets the user choose when an order should be carried out: at once, or at a later date and time
 * that must fall inside one of up to three daily shifts of the restaurant in the saved cart.
 * Picking now returns executed_time 1 straight away. Picking later opens a date picker, and
 * onDateSet reads that weekday's shifts into the fields before showTimeDialog asks for an hour,
 * minutes and AM or PM and checks them against those fields. An accepted time is returned with
 * executed_time 2 plus date and time extras. buildTimeRangeMessage formats the allowed ranges both
 * as the dialog's prompt and as the rejection toast.
 */
package com.valnovex.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.valnovex.R;
import com.valnovex.common.Constants;
import com.valnovex.common.MyActivity;
import com.valnovex.common.Toolbar;
import com.valnovex.functions.MainFunctions;
import com.valnovex.models.HoursModel;
import com.valnovex.models.RestaurantModel;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeToExecuteOrderActivity extends MyActivity implements DatePickerDialog.OnDateSetListener {
    Toolbar toolbar;
    LinearLayout nowLayout, laterLayout;
    TextView dateTimeText;
    ImageView nowIcon, laterIcon;
    /**
     * 1 means now and 2 means later; it is sent back under executed_time and first read from the
     * launching intent in restoreSavedSelection.
     */
    int executedTime = 1;
    /**
     * Hours of the first shift in 24-hour form and its minutes, filled by onDateSet for the chosen
     * weekday; showTimeDialog checks against them unless a later shift's hour span holds the
     * entered hour.
     */
    private int closingHour;
    private int openingHour;
    private int openingMinute;
    private int closingMinute;
    /**
     * Second shift hours. A shift whose opening and closing hours are equal is treated as absent,
     * both in validation and in the message; until onDateSet runs both stay at 0.
     */
    private int secondOpeningHour;
    private int secondClosingHour;
    /**
     * isoDate is yyyy-MM-dd and feeds selectedFeatureDateTime and the today check, while
     * displayDate is dd-MM-yyyy and feeds the date extra; both are set in onDateSet.
     */
    private String isoDate = "", displayDate = "";
    /**
     * Minute fields of the second and third shifts, and the third shift's hours, start at -1 until
     * onDateSet parses them.
     */
    private int secondOpeningMinute = -1;
    private int secondClosingMinute = -1;
    private int thirdOpeningHour = -1;
    private int thirdClosingHour = -1;
    private int thirdOpeningMinute = -1;
    private int thirdClosingMinute = -1;

    /**
     * Shows the marker icon on the now row for option 1 and on the later row for any other value.
     */
    private void updateTimeOptionIcons(int timeOption) {
        if (timeOption == 1) {
            nowIcon.setVisibility(View.VISIBLE);
            laterIcon.setVisibility(View.INVISIBLE);
        } else {
            nowIcon.setVisibility(View.INVISIBLE);
            laterIcon.setVisibility(View.VISIBLE);
        }
    }

    private void setupToolbar() {
        toolbar = new Toolbar(this);
        toolbar.initViews(true);
        toolbar.setTitle(getResources().getString(R.string.time_excute_order));
        toolbar.setBackVisible(true);
    }

    /**
     * Binds the views and wires the two rows. Now finishes at once with executed_time 1 and no
     * date or time extras, while later only opens the date picker; executedTime becomes 2 only
     * once a time passes showTimeDialog.
     */
    private void initViews() {
        nowLayout = findViewById(R.id.linNow);
        laterLayout = findViewById(R.id.linLater);
        nowIcon = findViewById(R.id.imgNow);
        laterIcon = findViewById(R.id.imgLater);
        dateTimeText = findViewById(R.id.tv_date_time);

        nowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executedTime = 1;
                updateTimeOptionIcons(1);
                final Intent intent = new Intent();
                intent.putExtra("executed_time", executedTime);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        laterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
    }

    /**
     * Must run after initViews, since it writes to the icons, dateTimeText and nowLayout.
     * executed_time defaults to 1 when absent, and a restaurantStatus of open_soon or close hides
     * the now row so only a later time can be picked.
     */
    private void restoreSavedSelection() {
        // Restore saved selection
        executedTime = getIntent().getIntExtra("executed_time", 1);
        updateTimeOptionIcons(executedTime);

        // Show saved date/time if "Later" was selected
        if (executedTime == 2) {
            // The saved text is shown unchanged, in the isoDate plus hour:minute form that
            // showTimeDialog puts in selectedFeatureDateTime.
            final String selectedFeatureDateTime = getIntent().getStringExtra("selectedFeatureDateTime");
            dateTimeText.setText(selectedFeatureDateTime);
        }
        final String restaurantStatus = getIntent().getStringExtra("restaurantStatus");
        if (restaurantStatus.equals("open_soon") || restaurantStatus.equals("close")) {
            nowLayout.setVisibility(View.GONE);
        }
    }

    private void showDatePicker() {
        // The picker opens on today, which is also its minimum date, so past days cannot be
        // chosen.
        Calendar today = Calendar.getInstance();
        // The activity itself receives the picked day through onDateSet.
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                TimeToExecuteOrderActivity.this,
                today.get(Calendar.YEAR),
                today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH)
        );
        dpd.setCancelColor(ContextCompat.getColor(this, R.color.gray));
        dpd.setOkColor(ContextCompat.getColor(this, R.color.green));
        dpd.setMinDate(today);
        dpd.show(getSupportFragmentManager(), "Datepickerdialog");
    }

    /**
     * Must run after onDateSet has filled the shift fields and isoDate, because the prompt and
     * every check read them. The dialog is not cancelable, so only cancel or an accepted time
     * closes it; a rejected time leaves it open and shows a toast.
     */
    public void showTimeDialog() {
        try {
            final Dialog d = new Dialog(this);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setCancelable(false);
            View dialogLayout = View.inflate(this, R.layout.dialog_time, null);
            d.setContentView(dialogLayout);
            d.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            final EditText minutes = d.findViewById(R.id.dialog_edt_minutes);
            final EditText hours = d.findViewById(R.id.dialog_edt_houres);
            final TextView ok = d.findViewById(R.id.dialog_label_ok);
            final TextView cancel = d.findViewById(R.id.dialog_label_cancel);
            final TextView am = d.findViewById(R.id.dialog_label_am);
            final TextView pm = d.findViewById(R.id.dialog_label_pm);
            final TextView timeLabel = d.findViewById(R.id.dialog_label_enter_time);

            // The prompt lists the allowed ranges without showing a toast.
            timeLabel.setText(buildTimeRangeMessage(false));

            am.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    am.setTextColor(ContextCompat.getColor(TimeToExecuteOrderActivity.this, R.color.colorPrimary));
                    pm.setTextColor(ContextCompat.getColor(TimeToExecuteOrderActivity.this, R.color.gray));

                }
            });
            pm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    am.setTextColor(ContextCompat.getColor(TimeToExecuteOrderActivity.this, R.color.gray));
                    pm.setTextColor(ContextCompat.getColor(TimeToExecuteOrderActivity.this, R.color.colorPrimary));
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    d.dismiss();
                }
            });
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // AM or PM is read back from the am label's colour: AM only when it is
                    // colorPrimary, which the two label listeners switch between.
                    Boolean isAm;
                    if (am.getCurrentTextColor() == ContextCompat.getColor(TimeToExecuteOrderActivity.this, R.color.colorPrimary)) {
                        isAm = true;
                    } else {
                        isAm = false;
                    }

                    // m keeps the typed minutes text with a leading zero added to a single digit,
                    // so 5 becomes 05; it goes into the result strings while min holds the number.
                    String m = "" + minutes.getText().toString();
                    if (m.length() == 1) {
                        m = "0" + m;
                    }
                    int h;
                    int min;
                    Calendar now = Calendar.getInstance();
                    if (!hours.getText().toString().isEmpty()) {
                        h = Integer.parseInt(hours.getText().toString());
                    } else {
                        h = 0;
                    }
                    if (!minutes.getText().toString().isEmpty()) {
                        min = Integer.parseInt(minutes.getText().toString());
                    } else {
                        min = 0;
                    }
                    // Input is on a 12-hour clock, so an hour above 12 is refused before any AM/PM
                    // conversion.
                    if (h > 12) {
                        buildTimeRangeMessage(true);
                    } else {
                        // isAm is true when AM is selected. PM with 1..11 gives 13..23, and PM
                        // with 12 stays 12. AM with 12 gives 24, which the h > 23 check below
                        // rejects.
                        if ((!isAm && h != 12) || (isAm && h == 12)) {

                            h += 12;
                        }
                        // The first shift is the default; the second is chosen when the 24-hour h
                        // lies within its opening and closing hours, otherwise the third on the
                        // same test. Example: shifts 9 to 13 and 17 to 23 with input 6 PM give h
                        // 18, which selects the second shift.
                        int openH = openingHour;
                        int closeH = closingHour;
                        int openMin = openingMinute;
                        int closeMin = closingMinute;

                        if (h >= secondOpeningHour && h <= secondClosingHour &&
                                (secondOpeningHour != secondClosingHour)) {
                            openH = secondOpeningHour;
                            closeH = secondClosingHour;
                            openMin = secondOpeningMinute;
                            closeMin = secondClosingMinute;
                        } else if (h >= thirdOpeningHour && h <= thirdClosingHour &&
                                (thirdOpeningHour != thirdClosingHour)) {
                            openH = thirdOpeningHour;
                            closeH = thirdClosingHour;
                            openMin = thirdOpeningMinute;
                            closeMin = thirdClosingMinute;
                        }

                        // Checks run in this order and the first match wins. Example with one
                        // shift from 9:30 to 17:00: 9:15 AM fails the opening-minute test, 5:20 PM
                        // gives 17:20 and fails the closing-minute test, and 10:00 AM reaches the
                        // hour-span test and passes unless that time has already gone by today.
                        if (hours.getText().toString().isEmpty()) {

                            Toast.makeText(TimeToExecuteOrderActivity.this, R.string.plz_add_houre, Toast.LENGTH_LONG).show();

                        } else if (minutes.getText().toString().isEmpty()) {
                            Toast.makeText(TimeToExecuteOrderActivity.this, R.string.plz_add_mint, Toast.LENGTH_LONG).show();

                        } else if (h == openH && min < openMin) {
                            buildTimeRangeMessage(true);
                        } else if (h == closeH && min > closeMin) {
                            buildTimeRangeMessage(true);
                        } else if (h > 23 || min > 59) {
                            buildTimeRangeMessage(true);
                        } else if (isoDate.equals(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(now.getTime()))
                                && h * 60 + min < now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) {
                            // Today, a time that has already passed is refused like one outside the shifts.
                            buildTimeRangeMessage(true);
                        } else if (h >= openH && h <= closeH) {
                            // Accepted. Example: h 17 with typed minutes 5 gives time 17:05 and
                            // selectedFeatureDateTime as isoDate, a space and 17:05; hourOfDay is
                            // sent as the string 17 and formatedMints as 05. The hour is not
                            // zero-padded, so 9 AM yields 9:05.
                            executedTime = 2;

                            Intent intent = new Intent();
                            intent.putExtra("executed_time", executedTime);
                            intent.putExtra("time", h + ":" + m);
                            intent.putExtra("date", displayDate);
                            intent.putExtra("selectedFeatureDateTime", isoDate + " " + h + ":" + m);
                            intent.putExtra("hourOfDay", h + "");
                            intent.putExtra("formatedMints", m + "");
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            buildTimeRangeMessage(true);
                        }
                    }
                }
            });
            d.show();
        } catch (Exception e) {
        }
    }

    /**
     * Builds a time-picker listener that checks only the first shift: a time in the opening hour
     * before its minutes, in the closing hour after its minutes, or outside the hour span gives a
     * toast with the bare hours. Any other time finishes with the same extras as showTimeDialog,
     * except that hourOfDay is put as an int.
     */
    void createTimePickerListener() {
        TimePickerDialog.OnTimeSetListener myTimeListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                // Minutes are padded to two digits, so 7 becomes 07.
                String mints = "" + minute;
                if (mints.length() == 1) {
                    mints = "0" + mints;
                }
                if (hourOfDay == openingHour && minute < openingMinute) {
                    Toast.makeText(TimeToExecuteOrderActivity.this, getString(R.string.plz_choose_time_between) + " " + openingHour + "-" + closingHour, Toast.LENGTH_LONG).show();

                } else if (hourOfDay == closingHour && minute > closingMinute) {
                    Toast.makeText(TimeToExecuteOrderActivity.this, getString(R.string.plz_choose_time_between) + " " + openingHour + "-" + closingHour, Toast.LENGTH_LONG).show();

                } else if (hourOfDay >= openingHour && hourOfDay <= closingHour) {
                    executedTime = 2;

                    Intent intent = new Intent();
                    intent.putExtra("executed_time", executedTime);
                    intent.putExtra("time", hourOfDay + ":" + mints);
                    intent.putExtra("hourOfDay", hourOfDay);
                    intent.putExtra("formatedMints", mints);
                    intent.putExtra("date", displayDate);
                    intent.putExtra("selectedFeatureDateTime", isoDate + " " + hourOfDay + ":" + mints);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(TimeToExecuteOrderActivity.this, getString(R.string.plz_choose_time_between) + " " + openingHour + "-" + closingHour, Toast.LENGTH_LONG).show();
                }

            }
        };
    }

    /**
     * Builds the prompt listing up to three shifts on a 12-hour clock and shows it as a long toast
     * when openMessage is true; the string is returned either way. Hours above 12 lose 12 and take
     * the second suffix, hour 12 keeps its number and takes the second suffix, and lower hours
     * keep the first. Example: hour 14 with 5 minutes becomes 2:05 with the second suffix.
     */
    public String buildTimeRangeMessage(Boolean openMessage) {
        // Single-digit minutes get a leading zero, so 0 becomes :00 while 30 stays :30.
        String openingMinutesString = ":" + openingMinute;
        String openingMinuteDigits = "" + openingMinute;
        if (openingMinuteDigits.length() == 1) {
            openingMinutesString = ":0" + openingMinuteDigits;
        }
        String closingMinuesString = ":" + closingMinute;
        String closingMinuteDigits = "" + closingMinute;
        if (closingMinuteDigits.length() == 1) {
            closingMinuesString = ":0" + closingMinuteDigits;
        }

        String open1AmPm = openingHour + openingMinutesString + "صباحا";
        String close1AmPm = closingHour + closingMinuesString + "صباحا";
        if (openingHour > 12) {
            open1AmPm = openingHour - 12 + openingMinutesString + "مساءا";
        }
        if (closingHour > 12) {
            close1AmPm = closingHour - 12 + closingMinuesString + "مساءا";
        }
        if (openingHour == 12) {
            open1AmPm = openingHour + openingMinutesString + "مساءا";
        }
        if (closingHour == 12) {
            close1AmPm = closingHour + closingMinuesString + "مساءا";
        }

        String openingMinutesString2 = ":" + secondOpeningMinute;
        String secondOpeningMinuteDigits = "" + secondOpeningMinute;
        if (secondOpeningMinuteDigits.length() == 1) {
            openingMinutesString2 = ":0" + secondOpeningMinuteDigits;
        }
        String closingMinuesString2 = ":" + secondClosingMinute;
        String secondClosingMinuteDigits = "" + secondClosingMinute;
        if (secondClosingMinuteDigits.length() == 1) {
            closingMinuesString2 = ":0" + secondClosingMinuteDigits;
        }
        String open2AmPm = secondOpeningHour + openingMinutesString2 + "صباحا";
        String close2AmPm = secondClosingHour + closingMinuesString2 + "صباحا";
        // The second shift's parts are converted to the 12-hour form only when its hours differ;
        // otherwise it is left out of the message below.
        if (secondOpeningHour != secondClosingHour) {

            if (secondOpeningMinuteDigits.length() == 1) {
                openingMinutesString2 = ":0" + secondOpeningMinuteDigits;
            }
            if (secondClosingMinuteDigits.length() == 1) {
                closingMinuesString2 = ":0" + secondClosingMinuteDigits;
            }
            if (secondOpeningHour > 12) {
                open2AmPm = secondOpeningHour - 12 + openingMinutesString2 + "مساءا";
            }
            if (secondClosingHour > 12) {
                close2AmPm = secondClosingHour - 12 + closingMinuesString2 + "مساءا";
            }
            if (secondOpeningHour == 12) {
                open2AmPm = secondOpeningHour + openingMinutesString2 + "مساءا";
            }
            if (secondClosingHour == 12) {
                close2AmPm = secondClosingHour + closingMinuesString2 + "مساءا";
            }
        }
        String openingMinutesString3 = ":" + thirdOpeningMinute;
        String thirdOpeningMinuteDigits = "" + thirdOpeningMinute;
        if (thirdOpeningMinuteDigits.length() == 1) {
            openingMinutesString3 = ":0" + thirdOpeningMinuteDigits;
        }
        String closingMinuesString3 = ":" + thirdClosingMinute;
        String thirdClosingMinuteDigits = "" + thirdClosingMinute;
        if (thirdClosingMinuteDigits.length() == 1) {
            closingMinuesString3 = ":0" + thirdClosingMinuteDigits;
        }

        String open3AmPm = thirdOpeningHour + openingMinutesString3 + "صباحا";
        String close3AmPm = thirdClosingHour + closingMinuesString3 + "صباحا";

        // Same conversion for the third shift, again only when its hours differ.
        if (thirdOpeningHour != thirdClosingHour) {
            if (thirdOpeningMinuteDigits.length() == 1) {
                openingMinutesString3 = ":0" + thirdOpeningMinuteDigits;
            }
            if (thirdClosingMinuteDigits.length() == 1) {
                closingMinuesString3 = ":0" + thirdClosingMinuteDigits;
            }

            if (thirdOpeningHour > 12) {
                open3AmPm = thirdOpeningHour - 12 + openingMinutesString3 + "مساءا";
            }
            if (thirdClosingHour > 12) {
                close3AmPm = thirdClosingHour - 12 + closingMinuesString3 + "مساءا";
            }
            if (thirdOpeningHour == 12) {
                open3AmPm = thirdOpeningHour + openingMinutesString3 + "مساءا";
            }
            if (thirdClosingHour == 12) {
                close3AmPm = thirdClosingHour + closingMinuesString3 + "مساءا";
            }

        }
        // Shifts are joined with the system line separator inside one pair of brackets. The
        // third-shift test runs last and, when it applies, its message also carries the second
        // shift's text.
        String message = getString(R.string.plz_choose_time_between) + " (" + open1AmPm + " - " + close1AmPm + " )";
        if (secondOpeningHour != secondClosingHour) {
            message = getString(R.string.plz_choose_time_between) + " (" + open1AmPm + " - " + close1AmPm + System.getProperty("line.separator") + open2AmPm + " - " + close2AmPm + " )";
        }
        if (thirdOpeningHour != thirdClosingHour) {
            message = getString(R.string.plz_choose_time_between) + " (" + open1AmPm + " - " + close1AmPm + System.getProperty("line.separator") + open2AmPm + " - " + close2AmPm + System.getProperty("line.separator") + open3AmPm + " - " + close3AmPm + " )";
        }
        if (openMessage) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
        return message;
    }

    /**
     * Called by the date picker with the chosen day. Finds the work-hours entry whose type equals
     * the English weekday name of that date and that is not closed, stores its three shifts in the
     * fields and opens showTimeDialog. Reading the cart from preferences and the restaurant may
     * throw JSONException, which is printed, and then no dialog opens.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Calendar cal = Calendar.getInstance();
        // Only the date is set; the time of day stays the current one, which the date-only
        // formatters below drop.
        cal.set(year, monthOfYear, dayOfMonth);
        String dayName = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH);
        Format formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String selectedIsoDate = formatter.format(cal.getTime());
        // These locals hold hour text and shadow the int fields of the same names, which is why
        // the fields are written through this further down.
        String openingHour = "";
        String closingHour = "";
        String secondOpeningHour = "";
        String secondClosingHour = "";

        String thirdOpeningHour = "";
        String thirdClosingHour = "";

        ArrayList<String> hourList = new ArrayList<>();
        Format formatterDisplay = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        // displayDate is updated even when the day turns out closed, whereas isoDate changes only
        // after a match.
        displayDate = formatterDisplay.format(cal.getTime());
        try {
            JSONObject cartObjectResponse = new JSONObject(Constants.sharedPreferences.getString("cart_array", "")).getJSONObject("cart");
            JSONObject restaurantJson = MainFunctions.getRestaurantJson(this, cartObjectResponse.getJSONObject("restaurant").getString("username"));
            RestaurantModel restaurant = new RestaurantModel(restaurantJson);
            ArrayList<HoursModel> workHours = restaurant.getWorkHoursList();

            for (int j = 0; j < workHours.size(); j++) {
                // A day marked closed has no shifts to pick from.
                if (dayName.equals(workHours.get(j).getType()) && !workHours.get(j).isClosed()) {
                    // Each time is cut at its first space: the two characters after it are the
                    // hour, and the two starting three places after the space the minutes.
                    // Example: text after the space reading 09:30 gives hour 09 and minute 30.
                    // Minute fields are written here directly, hour fields only after the loop.
                    openingHour = workHours.get(j).getOpeningTime().substring(workHours.get(j).getOpeningTime().indexOf(" ") + 1, workHours.get(j).getOpeningTime().indexOf(" ") + 1 + 2);
                    openingMinute = Integer.parseInt(workHours.get(j).getOpeningTime().substring(workHours.get(j).getOpeningTime().indexOf(" ") + 4, (workHours.get(j).getOpeningTime().indexOf(" ") + 4) + 2));

                    closingHour = workHours.get(j).getClosingTime().substring(workHours.get(j).getClosingTime().indexOf(" ") + 1, workHours.get(j).getClosingTime().indexOf(" ") + 1 + 2);
                    closingMinute = Integer.parseInt(workHours.get(j).getClosingTime().substring(workHours.get(j).getClosingTime().indexOf(" ") + 4, (workHours.get(j).getClosingTime().indexOf(" ") + 4) + 2));

                    secondOpeningHour = workHours.get(j).getOpeningTime2().substring(workHours.get(j).getOpeningTime2().indexOf(" ") + 1, workHours.get(j).getOpeningTime2().indexOf(" ") + 1 + 2);
                    secondOpeningMinute = Integer.parseInt(workHours.get(j).getOpeningTime2().substring(workHours.get(j).getOpeningTime2().indexOf(" ") + 4, (workHours.get(j).getOpeningTime2().indexOf(" ") + 4) + 2));

                    secondClosingHour = workHours.get(j).getClosingTime2().substring(workHours.get(j).getClosingTime2().indexOf(" ") + 1, workHours.get(j).getClosingTime2().indexOf(" ") + 1 + 2);
                    secondClosingMinute = Integer.parseInt(workHours.get(j).getClosingTime2().substring(workHours.get(j).getClosingTime2().indexOf(" ") + 4, (workHours.get(j).getClosingTime2().indexOf(" ") + 4) + 2));

                    thirdOpeningHour = workHours.get(j).getOpeningTime3().substring(workHours.get(j).getOpeningTime3().indexOf(" ") + 1, workHours.get(j).getOpeningTime3().indexOf(" ") + 1 + 2);
                    thirdOpeningMinute = Integer.parseInt(workHours.get(j).getOpeningTime3().substring(workHours.get(j).getOpeningTime3().indexOf(" ") + 4, (workHours.get(j).getOpeningTime3().indexOf(" ") + 4) + 2));

                    thirdClosingHour = workHours.get(j).getClosingTime3().substring(workHours.get(j).getClosingTime3().indexOf(" ") + 1, workHours.get(j).getClosingTime3().indexOf(" ") + 1 + 2);
                    thirdClosingMinute = Integer.parseInt(workHours.get(j).getClosingTime3().substring(workHours.get(j).getClosingTime3().indexOf(" ") + 4, (workHours.get(j).getClosingTime3().indexOf(" ") + 4) + 2));
                    // Only the first matching entry is used.
                    break;
                }
            }


            // An empty openingHour means no open work-hours entry matched the day name. In that case
            // no fields are updated and the user is asked for another date.
            if (!openingHour.equals("")) {
                for (int i = Integer.parseInt(openingHour) + 1; i <= Integer.parseInt(closingHour); i++) {
                    String hourText = "" + i;
                    if (hourText.length() == 1) {
                        hourText = "0" + hourText;
                    }
                    hourList.add("" + hourText);
                }

                // From here the chosen date and the three shifts' hours are committed, so
                // showTimeDialog validates against this day.
                isoDate = selectedIsoDate;


                this.openingHour = Integer.parseInt(openingHour);
                this.closingHour = Integer.parseInt(closingHour);

                this.secondOpeningHour = Integer.parseInt(secondOpeningHour);
                this.secondClosingHour = Integer.parseInt(secondClosingHour);

                this.thirdOpeningHour = Integer.parseInt(thirdOpeningHour);
                this.thirdClosingHour = Integer.parseInt(thirdClosingHour);

                showTimeDialog();
            } else {
                Toast.makeText(this, getString(R.string.plz_choose_another_date), Toast.LENGTH_LONG).show();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must be set before views are found, and initViews must run
        // before restoreSavedSelection, which writes to those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_to_excute_order);
        setupToolbar();
        initViews();
        restoreSavedSelection();
        createTimePickerListener();
    }
}
