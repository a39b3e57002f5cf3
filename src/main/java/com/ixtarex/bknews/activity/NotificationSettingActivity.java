/*
 * Lets the user edit notification preferences: allow, sound, vibrate, a sleep-time switch and its
 * from and to times. initialization loads the stored values into the checkboxes and time labels
 * before onCreate attaches the listeners, so loading writes nothing back. After that, each
 * checkbox change and each picked time is saved at once to the shared preferences under a key of
 * the same name. The labels follow the stored language.
 */
package com.ixtarex.bknews.activity;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixtarex.bknews.R;
import com.ixtarex.bknews.util.AppConstant;

import java.util.Calendar;

@SuppressLint("SetTextI18n")
public class NotificationSettingActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    private TextView getTxtTitle() {
        return findViewById(R.id.txt_title_notification_setting);
    }
    private TextView getTxtAllow() {
        return findViewById(R.id.txtAllowNotification);
    }
    private CheckBox checkAllow() {
        return findViewById(R.id.checkAllowNotification);
    }
    private TextView getTxtSound() {
        return findViewById(R.id.txtSound);
    }
    private CheckBox checkSound() {
        return findViewById(R.id.checkSound);
    }
    private TextView getTxtVibrate() {
        return findViewById(R.id.txtVibrate);
    }
    private CheckBox checkVibrate() {
        return findViewById(R.id.checkVibrate);
    }
    private TextView getTxtSleep() {
        return findViewById(R.id.txtSleep);
    }
    private CheckBox checkSleep() {
        return findViewById(R.id.checkSleep);
    }
    private TextView getTxtFromTime() {
        return findViewById(R.id.txtFromTime);
    }
    private TextView getTxtToTime() {
        return findViewById(R.id.txtToTime);
    }

    /**
     * In-memory copies of the stored switches, updated together with the preferences on every
     * change.
     */
    private boolean isAllow, isSound, isVibrate, isSleep;

    /**
     * Sleep times are stored as zero-padded 24-hour "HH:mm" strings.
     */
    private String sleepFrom, sleepTo, lang;

    private SharedPreferences preferences;
    /**
     * One editor is created in initialization and reused for every write.
     */
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_setting);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        initialization();
        toolbar.setNavigationOnClickListener(view ->
                onBackPressed()
        );

        checkAllow().setOnCheckedChangeListener(this);
        checkSound().setOnCheckedChangeListener(this);
        checkVibrate().setOnCheckedChangeListener(this);
        checkSleep().setOnCheckedChangeListener(this);

        getTxtFromTime().setOnClickListener(view ->
                openTimePicker(getTxtFromTime(), true)
        );
        getTxtToTime().setOnClickListener(view ->
                openTimePicker(getTxtToTime(), false)
        );
    }

    /**
     * Must run before onCreate sets the listeners, because the setChecked calls here would
     * otherwise fire onCheckedChanged and rewrite the values just read.
     */
    private void initialization() {
        preferences = getSharedPreferences(AppConstant.PREFERENCES, MODE_PRIVATE);
        editor = preferences.edit();

        // Only the exact value "guj" selects the Gujarati labels; any other stored value falls to
        // English.
        lang = AppConstant.getPreferences(this, "lang");

        if(lang.equals("guj")) {
            getTxtTitle().setText(R.string.txtNotificationGuj);
            getTxtAllow().setText(R.string.txtAllowNotificationGuj);
            getTxtSound().setText(R.string.txtSoundGuj);
            getTxtVibrate().setText(R.string.txtVibrateGuj);
            getTxtSleep().setText(R.string.txtSleepTimeGuj);
        } else {
            getTxtTitle().setText(R.string.txtNotificationEng);
            getTxtAllow().setText(R.string.txtAllowNotificationEng);
            getTxtSound().setText(R.string.txtSoundEng);
            getTxtVibrate().setText(R.string.txtVibrateEng);
            getTxtSleep().setText(R.string.txtSleepTimeEng);
        }

        // First-run defaults: notifications, sound and vibrate on, sleep time off, with a sleep
        // window of 22:00 to 07:00.
        isAllow = preferences.getBoolean("isAllow", true);
        isSound = preferences.getBoolean("isSound", true);
        isVibrate = preferences.getBoolean("isVibrate", true);
        isSleep = preferences.getBoolean("isSleep", false);

        sleepFrom = preferences.getString("sleepFrom", "22:00");
        sleepTo = preferences.getString("sleepTo", "07:00");

        checkAllow().setChecked(isAllow);
        checkSound().setChecked(isSound);
        checkVibrate().setChecked(isVibrate);
        checkSleep().setChecked(isSleep);

        getTxtFromTime().setText(sleepFrom);
        getTxtToTime().setText(sleepTo);
    }

    /**
     * All four checkboxes share this handler, which branches on the view id. Each case updates its
     * field and puts the value under the matching key before saving.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        switch (compoundButton.getId()) {
            case R.id.checkAllowNotification:
                isAllow = checked;
                editor.putBoolean("isAllow", isAllow);
                break;
            case R.id.checkSound:
                isSound = checked;
                editor.putBoolean("isSound", isSound);
                break;
            case R.id.checkVibrate:
                isVibrate = checked;
                editor.putBoolean("isVibrate", isVibrate);
                break;
            case R.id.checkSleep:
                isSleep = checked;
                editor.putBoolean("isSleep", isSleep);
                break;
        }
        editor.apply();
        editor.commit();
    }

    /**
     * The picker opens at the current clock time, not the stored value, and uses 24-hour mode. The
     * chosen time is written to the tapped label and then saved as sleepFrom or sleepTo depending
     * on isFrom.
     */
    private void openTimePicker(TextView view, boolean isFrom) {
        final Calendar c = Calendar.getInstance();
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(this,
                (timePicker, hourOfDay, minute) -> {
                    // Pads the hour and the minute to two digits separately. Example: 7:05 becomes
                    // "07:05", 7:30 becomes "07:30" and 22:05 stays "22:05".
                    if (hourOfDay <= 9) {
                        if (minute <= 9) {
                            view.setText("0" + hourOfDay + ":" + "0" + minute);
                        } else {
                            view.setText("0" + hourOfDay + ":" + minute);
                        }
                    } else {
                        if (minute <= 9) {
                            view.setText(hourOfDay + ":" + "0" + minute);
                        } else {
                            view.setText(hourOfDay + ":" + minute);
                        }
                    }

                    if(isFrom) {
                        // The stored value is read back from the label, so it is exactly the
                        // padded text shown.
                        sleepFrom = view.getText().toString();
                        editor.putString("sleepFrom", sleepFrom);
                    } else {
                        sleepTo = view.getText().toString();
                        editor.putString("sleepTo", sleepTo);
                    }
                    editor.apply();
                    editor.commit();
                }, mHour, mMinute, true);
        timePickerDialog.show();
    }
}
