/*
 * Tests the reader sign-up form opened from the home menu. A valid form stores the profile in
 * preferences and sends the stored IP and device preferences to the server, which is checked
 * through the server's account list. Other tests cover the order of field checks, image
 * down-sampling, the Gujarati title and hints, and a stopped server. Field input comes from
 * FormHarness's type helper.
 */
package com.ixtarex.bknews;

import android.graphics.Bitmap;
import android.support.design.widget.TextInputLayout;
import android.view.View;

import com.ixtarex.bknews.activity.HomeActivity;
import com.ixtarex.bknews.activity.UserRegistrationActivity;
import com.ixtarex.bknews.util.AppConstant;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reader sign-up from the home menu (UserRegistrationActivity). */
public class UserRegistrationTest extends FormHarness {

    /**
     * The language chooses the home screen's texts and, in turn, the texts of the form opened from
     * its menu.
     */
    private UserRegistrationActivity open(String lang) {
        HomeActivity home = home(lang);
        shadowOf(home).clickMenuItem(R.id.action_register);
        return next(UserRegistrationActivity.class);
    }

    /**
     * Every call also presses Register, so each fill is a full submit. The validation test relies
     * on this to submit the same form several times.
     */
    private static void fill(View root, String name, String email, String mobile) {
        type(root, R.id.edtFullName, name);
        type(root, R.id.edtEmail, email);
        type(root, R.id.edtMobile, mobile);
        root.findViewById(R.id.btnRegister).performClick();
    }

    @Test
    public void registeringStoresTheReaderAndSendsTheLocationPrefs() {
        // These location preferences are stored before the form opens. localAddress must come back
        // as the address preference, and localIP and localHdConfig must reach the server account.
        pref("localAddress", "CG Road, Ahmedabad");
        pref("localIP", "10.0.0.7");
        pref("localHdConfig", "Pixel 4a / Android 13");
        UserRegistrationActivity form = open("eng");
        fill(root(form), "Nisha Mehta", "nisha@example.com", "9812345678");
        waitForToast("Registration successful");
        assertTrue(form.isFinishing());
        // A successful sign-up marks the reader with userType "user" and signBy "Email", and
        // stores a non-empty userId returned by the server.
        assertEquals("user", AppConstant.getPreferences(app, "userType"));
        assertFalse(AppConstant.getPreferences(app, "userId").isEmpty());
        assertEquals("Nisha Mehta", AppConstant.getPreferences(app, "name"));
        assertEquals("9812345678", AppConstant.getPreferences(app, "mobile"));
        assertEquals("CG Road, Ahmedabad", AppConstant.getPreferences(app, "address"));
        assertEquals("Email", AppConstant.getPreferences(app, "signBy"));

        Object account = null;
        // Scans the server's stored accounts for the submitted email. If several match, the last
        // one is kept.
        for (Object a : (List<?>) state(server, "store", "seed", "accounts"))
            if ("nisha@example.com".equals(state(a, "email"))) account = a;
        assertEquals("10.0.0.7", state(account, "iPAddress"));
        assertEquals("Pixel 4a / Android 13", state(account, "hdConfig"));
    }

    @Test
    public void aCroppedPhotoIsSampledDownByItsSize() throws Exception {
        File photo = new File(app.getCacheDir(), "crop.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 1600 by 1600 PNG decodes to width 200, a sampling factor of 8 chosen from the
            // image's size.
            Bitmap.createBitmap(1600, 1600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(200, UserRegistrationActivity.decodeFile(photo.getPath()).getWidth());
    }

    @Test
    public void formChecksNameThenEmailThenMobileLength() {
        UserRegistrationActivity form = open("eng");
        View root = root(form);
        // All three fields are invalid, yet only the name message appears, so the checks stop at
        // the first failing field.
        fill(root, "", "bad", "1");
        assertEquals("Enter Your Full Name", toast());
        // An email without a dot after the @ is rejected. The next submit shows that nine digits
        // fail the 10-digit mobile rule.
        fill(root, "Nisha", "nisha@example", "9812345678");
        assertEquals("Enter Valid Email Address", toast());
        fill(root, "Nisha", "nisha@example.com", "981234567");
        assertEquals("Enter Valid 10 digit Mobile number", toast());
        // After settling, the form must still be open with no userId stored, so no failing submit
        // reached registration.
        settle();
        assertFalse(form.isFinishing());
        assertEquals("", AppConstant.getPreferences(app, "userId"));
    }

    @Test
    public void gujaratiReaderSeesGujaratiTitleAndHints() {
        View root = root(open("guj"));
        assertTrue(shows(root, "યુઝર નોંધણી"));
        assertEquals("પૂરું નામ", ((TextInputLayout) root.findViewById(R.id.layoutFullName)).getHint().toString());
        assertEquals("મોબાઇલ નંબર", ((TextInputLayout) root.findViewById(R.id.layoutMobile)).getHint().toString());
    }

    @Test
    public void serverDownKeepsTheFormOpenWithTheErrorMessage() {
        UserRegistrationActivity form = open("eng");
        // The server is stopped only after the form is open, so the form loads but the
        // registration request fails.
        server.stop();
        fill(root(form), "Nisha Mehta", "nisha@example.com", "9812345678");
        waitForToast(app.getString(R.string.err_wrong_message));
        assertFalse(form.isFinishing());
        assertEquals("", AppConstant.getPreferences(app, "userId"));
    }
}
