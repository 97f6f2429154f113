/*
 * Lets the user choose a point in time, either with the now, in-30-minutes and in-60-minutes
 * labels or with three number pickers for day (today plus the next 13 days), hour and five-minute
 * step. The chosen mode is held in option (0 set by pickers, 1 now, 2 plus 30 minutes, 3 plus 60
 * minutes) and the time in calendarTerm. Both arrive in the launching intent and go back in the
 * result intent built by closeActivity. Preset clicks recompute calendarTerm and move the pickers
 * through updateDateByOption, while any picker change switches to option 0 and rebuilds
 * calendarTerm in updateDateByPickers. Saving option 1 returns at once; other times are sent to
 * SocketManager, and the broadcast reply either closes the screen or shows an alert.
 */
package com.cylanor.client.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cylanor.client.R;
import com.cylanor.client.components.CustomReceiver;
import com.cylanor.client.components.DialogManager;
import com.cylanor.client.services.SocketManager;
import com.cylanor.client.utils.ConstMain;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateTimeActivity extends AppCompatActivity {

    @BindView(R.id.tvNow)
    public TextView tvNow;
    @BindView(R.id.tvThirtymin)
    public TextView tv30min;
    @BindView(R.id.tvSixtymin)
    public TextView tv60min;
    @BindView(R.id.npDate)
    public NumberPicker npDate;
    @BindView(R.id.npHour)
    public NumberPicker npHour;
    @BindView(R.id.npMinute)
    public NumberPicker npMinute;

    private int datesCount = 14;
    private int hoursCount = 24;
    private int minutesCount = 12;
    /**
     * Date labels use the default locale, and updateDateByOption compares calendarTerm formatted
     * with this same pattern against them, so the labels and the comparison must keep the same
     * pattern.
     */
    private SimpleDateFormat format = new SimpleDateFormat("MMM  dd");
    private SimpleDateFormat formatHours = new SimpleDateFormat("HH");
    private SimpleDateFormat formatMinutes = new SimpleDateFormat("mm");
    /**
     * hours will hold "00" to "23" and minutes "00" to "55" in steps of five; a picker's index is
     * the array index, and parsing the label gives the actual hour or minute.
     */
    private String[] hours = new String[hoursCount];
    private String[] minutes = new String[minutesCount];
    private String[] dates = new String[datesCount];
    /**
     * The default of 1 lasts only until onCreate, where a launching intent without optionTerm
     * yields 0 instead.
     */
    private int option = 1;
    /**
     * Preset clicks replace this instance outright, while picker changes and the midnight
     * roll-over mutate it in place.
     */
    private Calendar calendarTerm = Calendar.getInstance();

    /**
     * Handles the reply to the checkTemporaryDate request sent from save. An empty closestDate
     * only hides the progress dialog and leaves the screen open.
     */
    private CustomReceiver brUpdateCheckTemporaryDate = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DialogManager.hideProgressDialog();
            int result = intent.getIntExtra("result", 0);
            String closestDate = intent.getStringExtra("closestDate");
            if (!closestDate.isEmpty()) {
                updateOnClose(result, closestDate);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_date_time);
        ButterKnife.bind(this);

        // The extras carry the caller's current mode and time so the pickers open on them; without
        // extras the screen finishes with its default values.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            option = extras.getInt("optionTerm", 0);
            calendarTerm.setTimeInMillis(extras.getLong("calendarTermTimeInMillis", 0));
        } else {
            closeActivity();
        }
        loadComponents();
    }

    private void closeActivity() {
        Intent intent = new Intent();
        intent.putExtra("optionTerm", option);
        intent.putExtra("calendarTermTimeInMillis", calendarTerm.getTimeInMillis());
        setResult(Activity.RESULT_OK, intent);
        finish();
        // Slide-down exit animation; back press uses the same pair.
        overridePendingTransition(R.anim.nothing, R.anim.bottom_down);
    }

    @Override
    public void onBackPressed() {
        // Back uses the default finish, so no result intent is set on this path, unlike cancel and
        // save.
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.bottom_down);
    }

    private void loadComponents() {
        initPickers();
    }

    /**
     * The active preset's label is drawn in the accent colour and the others in the primary
     * colour; option 0 leaves all three in the primary colour.
     */
    private void updateColorByOption() {
        if (option == 0) {
            tvNow.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            tv30min.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            tv60min.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        } else if (option == 1) {
            tvNow.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            tv30min.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            tv60min.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        } else if (option == 2) {
            tvNow.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            tv30min.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            tv60min.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        } else if (option == 3) {
            tvNow.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            tv30min.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            tv60min.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }
    }

    private void initPickers() {
        Calendar calendar = Calendar.getInstance();
        // Entry i is the date i days from now: index 0 shows the today string, index 1 tomorrow as
        // month and day, and so on up to index 13.
        for (int i = 0; i < datesCount; i++) {
            if (i == 0) {
                dates[i] = getString(R.string.today);
            } else {
                dates[i] = format.format(calendar.getTime());
            }
            calendar.add(Calendar.DATE, 1);
        }

        npDate.setMinValue(0);
        npDate.setMaxValue(dates.length - 1);
        npDate.setDisplayedValues(dates);
        npDate.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Any manual change drops the preset, and calendarTerm then follows the pickers.
                option = 0;
                updateColorByOption();
                updateDateByPickers();
            }
        });

        for (int i = 0; i < hoursCount; i++) {
            hours[i] = padLeft(i);
        }

        npHour.setMinValue(0);
        npHour.setMaxValue(hours.length - 1);
        npHour.setDisplayedValues(hours);

        for (int i = 0; i < minutesCount; i++) {
            minutes[i] = padLeft(i * 5);
        }

        npMinute.setMinValue(0);
        npMinute.setMaxValue(minutes.length - 1);
        npMinute.setDisplayedValues(minutes);

        // Positions the pickers from option and the incoming calendarTerm before the minute and
        // hour listeners are attached.
        updateDateByOption(true);
        npMinute.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                option = 0;
                updateColorByOption();
                updateDateByPickers();
            }
        });
        npHour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                option = 0;
                updateColorByOption();
                updateDateByPickers();
            }
        });

        updateColorByOption();
    }

    /**
     * Builds the time as now plus the date index in days, then overwrites the hour and minute with
     * the picker labels, while seconds and milliseconds stay those of now. Example: date index 2,
     * hour "09" and minute "35" give two days from now at 09:35.
     */
    private void updateDateByPickers() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, npDate.getValue());
        calendarTerm.setTime(calendar.getTime());
        calendarTerm.set(Calendar.MINUTE, Integer.parseInt(minutes[npMinute.getValue()]));
        calendarTerm.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hours[npHour.getValue()]));
    }

    /**
     * Moves the pickers to now, or to now plus 30 or 60 minutes for options 2 and 3, rounded up to
     * a five-minute slot. With init true, the pickers are then aligned to the incoming
     * calendarTerm; otherwise calendarTerm is rewritten from the rounded slot.
     */
    private void updateDateByOption(boolean init) {
        Calendar calendar = Calendar.getInstance();
        if (option == 2) {
            calendar.add(Calendar.MINUTE, 30);
        } else if (option == 3) {
            calendar.add(Calendar.HOUR_OF_DAY, 1);
        }

        int minutePos = 0;
        // Picks the first slot at or after the current minute. For example, 14:07 picks index 2
        // ("10"). Past minute 55 no slot matches, so index 0 ("00") stays and the hour is bumped
        // below.
        for (int i = 0; i < minutesCount; i++) {
            if (calendar.get(Calendar.MINUTE) <= Integer.parseInt(minutes[i])) {
                minutePos = i;
                break;
            }
        }
        npMinute.setValue(minutePos);

        int hourPos = 0;
        for (int i = 0; i < hoursCount; i++) {
            if (calendar.get(Calendar.HOUR_OF_DAY) == Integer.parseInt(hours[i])) {
                // past the last 5-minute slot, round up to the next hour
                hourPos = (calendar.get(Calendar.MINUTE) > 55) ? ++i : i;
                break;
            }
        }
        // Bumping from hour 23 gives index 24, which is past the array, so it wraps to 0. For
        // example, 23:57 becomes 00:00.
        hourPos = (hours.length > hourPos) ? hourPos : 0;
        npHour.setValue(hourPos);

        if (init) {
            Calendar tmp = Calendar.getInstance();
            tmp.set(Calendar.HOUR_OF_DAY, calendarTerm.get(Calendar.HOUR_OF_DAY));
            tmp.set(Calendar.MINUTE, calendarTerm.get(Calendar.MINUTE));
            // A term dated today matches no entry, because index 0 holds the today string, so this
            // loop does not move the date picker. Likewise a minute that is not a multiple of five
            // leaves the rounded minute set above.
            for (int i = 0; i < dates.length; i++) {
                if (dates[i].equalsIgnoreCase(format.format(calendarTerm.getTime()))) {
                    npDate.setValue(i);
                }
            }
            for (int i = 0; i < hours.length; i++) {
                if (hours[i].equalsIgnoreCase(formatHours.format(calendarTerm.getTime()))) {
                    npHour.setValue(i);
                }
            }
            for (int i = 0; i < minutes.length; i++) {
                if (minutes[i].equalsIgnoreCase(formatMinutes.format(calendarTerm.getTime()))) {
                    npMinute.setValue(i);
                }
            }
        } else {
            // Only the presets reach this branch, so the date picker goes back to today before the
            // midnight check below may move it to 1.
            if (option == 1 || option == 2 || option == 3) {
                npDate.setValue(0);
            }
            // calendarTerm takes its date and seconds from the shifted now, and its hour and
            // minute from the rounded picker labels.
            calendarTerm.setTime(calendar.getTime());
            calendarTerm.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hours[hourPos]));
            calendarTerm.set(Calendar.MINUTE, Integer.parseInt(minutes[minutePos]));
            // rounded up past 23:55: 00:00 belongs to the next day, in the date picker too
            if (calendarTerm.before(calendar)) {
                calendarTerm.add(Calendar.DATE, 1);
                npDate.setValue(1);
            }
        }
    }

    @OnClick(R.id.tvNow)
    public void now() {
        option = 1;
        calendarTerm = Calendar.getInstance();
        updateDateByOption(false);
        updateColorByOption();
    }

    @OnClick(R.id.tvThirtymin)
    public void thirtyMin() {
        option = 2;
        calendarTerm = Calendar.getInstance();
        updateDateByOption(false);
        updateColorByOption();
    }

    @OnClick(R.id.tvSixtymin)
    public void sixtyMin() {
        option = 3;
        calendarTerm = Calendar.getInstance();
        updateDateByOption(false);
        updateColorByOption();
    }

    /**
     * Gives a two-digit picker label: 5 becomes "05", and 15 stays "15".
     */
    private String padLeft(int value) {
        String s = Integer.toString(value);
        return (s.length() == 1) ? "0" + s : s;
    }

    @OnClick(R.id.btnCancel)
    public void cancel() {
        closeActivity();
    }

    @OnClick(R.id.btnSave)
    public void save() {
        // Choosing now needs no check and returns at once. Any other time is formatted with
        // sdfTermCheck and sent for checking, and the screen stays open until the broadcast reply
        // arrives.
        if (option == 1) {
            closeActivity();
        } else {
            SocketManager.getInstance(this).checkTemporaryDate(ConstMain.sdfTermCheck.format(calendarTerm.getTime()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The reply receiver is registered only between onStart and onStop, so a reply that
        // arrives while the screen is stopped is not handled here.
        registerBroadcast();
    }

    @Override
    protected void onStop() {
        unregisterBroadcast();
        super.onStop();
    }

    private void registerBroadcast() {
        brUpdateCheckTemporaryDate.register(this, new IntentFilter(ConstMain.BROADCAST.UPDATE_CHECK_TEMPORARY_DATE));
    }

    private void unregisterBroadcast() {
        brUpdateCheckTemporaryDate.unregister(this);
    }

    /**
     * Result 1 accepts the time and closes with it. Any other result shows a non-cancelable alert
     * with closestDate appended to the message, and the screen stays open.
     */
    public void updateOnClose(int result, String closestDate) {
        if (result == 1 && closestDate != null) {
            closeActivity();
        } else {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            dialog.dismiss();
                            break;
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.temporary_info_alert) + " " + closestDate).setPositiveButton(getString(R.string.ok), dialogClickListener);
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
}
