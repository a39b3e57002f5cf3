/*
 * Checks the settings screens: the settings page opens from the home menu, and notification
 * choices start at their defaults, are written to shared preferences and are read back by a new
 * activity. It also checks that Gujarati labels appear when the stored language is Gujarati. Each
 * test builds its activities through helpers inherited from AppHarness and asserts on visible text
 * or on checkbox state.
 */
package com.ixtarex.bknews;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import com.ixtarex.bknews.activity.HomeActivity;
import com.ixtarex.bknews.activity.NotificationSettingActivity;
import com.ixtarex.bknews.activity.SettingsActivity;
import com.ixtarex.bknews.util.AppConstant;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** H1-H2: settings and notification settings. */
public class SettingsTest extends AppHarness {

    /**
     * The cast is unchecked, so id must name a CheckBox in that activity's layout, or the test
     * fails with an exception rather than an assertion.
     */
    private static boolean checked(android.app.Activity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    @Test
    public void settingsShowsTheVersionAndOpensNotificationSettings() {
        HomeActivity home = home("eng");
        shadowOf(home).clickMenuItem(R.id.action_settings);
        // The menu click must have started SettingsActivity; next is given that class and returns
        // the new activity, whose root view the text checks search.
        View root = root(next(SettingsActivity.class));
        assertTrue(shows(root, "Settings"));
        assertTrue(shows(root, "1.0"));
        tap(root, "Notification Settings");
        next(NotificationSettingActivity.class);
    }

    @Test
    public void notificationChoicesStartFromDefaultsAndAreStored() {
        NotificationSettingActivity settings = start(NotificationSettingActivity.class, null);
        View root = root(settings);
        // The defaults expected on a fresh install are notifications, sound and vibrate on, and
        // sleep off, with a sleep window of 22:00 to 07:00.
        assertTrue(checked(settings, R.id.checkAllowNotification) && checked(settings, R.id.checkSound)
                && checked(settings, R.id.checkVibrate) && !checked(settings, R.id.checkSleep));
        assertTrue(shows(root, "22:00") && shows(root, "07:00"));

        // Each click toggles its box, so sleep turns on and sound turns off. Tapping the 22:00
        // text then opens the picker for the sleep start.
        settings.findViewById(R.id.checkSleep).performClick();
        settings.findViewById(R.id.checkSound).performClick();
        tap(root, "22:00");
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Setting 7:05 and confirming must store the zero-padded "07:05" under sleepFrom, which
        // replaces the 22:00 start.
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        SharedPreferences prefs = app.getSharedPreferences(AppConstant.PREFERENCES, 0);
        // The defaults passed to the getters are the opposite of the expected values, so a missing
        // key fails the check instead of passing by accident.
        assertTrue(prefs.getBoolean("isSleep", false));
        assertFalse(prefs.getBoolean("isSound", true));
        assertEquals("07:05", prefs.getString("sleepFrom", ""));

        // A second instance is started with no saved state, so the checked boxes and the "07:05"
        // text can only come from the stored preferences.
        NotificationSettingActivity again = start(NotificationSettingActivity.class, null);
        assertTrue(checked(again, R.id.checkSleep) && !checked(again, R.id.checkSound));
        assertTrue(shows(root(again), "07:05"));
    }

    @Test
    public void gujaratiLabels() {
        // The language is stored before any activity starts, because the labels are chosen when
        // each screen is created.
        pref("lang", "guj");
        View root = root(start(SettingsActivity.class, null));
        assertTrue(shows(root, "સેટિંગ્સ"));
        assertTrue(shows(root, "આવૃત્તિ"));
        View notification = root(start(NotificationSettingActivity.class, null));
        assertTrue(shows(notification, "નોટિફિકેશન સેટિંગ્સ"));
        assertTrue(shows(notification, "નોટિફિકેશન મંજૂર કરો"));
    }
}
