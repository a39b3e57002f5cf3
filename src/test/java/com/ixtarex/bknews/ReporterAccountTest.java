/*
 * Robolectric tests for the two reporter tabs of the home screen, reached through reporterTab with
 * type 1 or 2. They cover which card each tab shows, login, forgotten password, OTP registration,
 * the dashboard and profile editing. State flows through the stored preferences: signedIn fills
 * them as a login of that type would, a rebuilt home screen reads them, and the assertions read
 * them back through AppConstant.getPreferences. The server side is checked directly with api
 * calls; for example, serverLogin confirms a password change by trying the old and new passwords.
 * Local form checks are read at once with toast(), while server answers need waitForToast.
 */
package com.ixtarex.bknews;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.ixtarex.bknews.activity.EditRepoProfileActivity;
import com.ixtarex.bknews.activity.HomeActivity;
import com.ixtarex.bknews.activity.ReporterRegistrationActivity;
import com.ixtarex.bknews.util.AppConstant;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reporter tabs (2 "Become a Reporter", 3 "B.K. News Reporter"): login, passwords, registration, dashboard, profile. */
public class ReporterAccountTest extends FormHarness {

    /**
     * Works from the option card or from an already open login card. The login button is pressed
     * only while it is visible, so calling this again after a failed attempt reuses the open card
     * and retypes both fields.
     */
    private void login(View tab, String email, String password) {
        if (visible(tab, R.id.btnRepoLogin)) tab.findViewById(R.id.btnRepoLogin).performClick();
        type(tab, R.id.edtRepoEmail, email);
        type(tab, R.id.edtRepoPassword, password);
        tab.findViewById(R.id.btnLogin).performClick();
    }

    /**
     * Asks the server directly, without the app, whether these credentials log in as the given
     * reporter type. It is used to confirm that resets and changes took effect.
     */
    private boolean serverLogin(String email, String password, String type) {
        return api("reporterLogin", "email", email, "password", password, "type", type).optBoolean("IsSuccess");
    }

    @SuppressWarnings("unchecked")
    private String otp(String mobile) {
        // Reads the code that the test server generated for a mobile number from its internal
        // store. This is the code the user would receive by mail.
        return ((Map<String, String>) state(server, "store", "otps")).get(mobile);
    }

    // ---- J: which card each tab shows ----

    @Test
    public void tabsShowOptionsLoginOrDashboardByStoredLogin() {
        // With nothing stored, both tabs start on the option card, and neither the login card nor
        // the dashboard shows.
        HomeActivity home = home("eng");
        for (int type = 1; type <= 2; type++) {
            View tab = reporterTab(home, type);
            assertTrue(visible(tab, R.id.cardOption));
            assertFalse(visible(tab, R.id.cardLogin) || visible(tab, R.id.layoutRepoDashBoard));
        }
        assertTrue(shows(reporterTab(home, 2), "BK News Reporter - BK News Today"));

        // With a type-1 reporter stored, tab 1 shows the dashboard with password change. Tab 2
        // offers only the login card, with no registration link and no dashboard.
        signedIn(1);
        home = home("eng");
        View become = reporterTab(home, 1), bk = reporterTab(home, 2);
        assertTrue(visible(become, R.id.layoutRepoDashBoard) && visible(become, R.id.layoutChangePassword));
        assertTrue(visible(bk, R.id.cardLogin));
        assertFalse(visible(bk, R.id.txtRepoRegistration) || visible(bk, R.id.layoutRepoDashBoard));

        // With the role cleared and the user marked as a plain user, the option card goes away,
        // and login plus registration show instead.
        pref("role", "");
        pref("userType", "user");
        View reader = reporterTab(home("eng"), 1);
        assertTrue(visible(reader, R.id.cardLogin) && visible(reader, R.id.txtRepoRegistration));
        assertFalse(visible(reader, R.id.cardOption));
    }

    // ---- J1: login ----

    @Test
    public void loginOpensTheDashboardAndStoresTheReporter() {
        View tab = reporterTab(home("eng"), 1);
        // On success, the server's user id, role and type are stored together with the typed
        // password, and the dashboard replaces the login card.
        login(tab, "reporter1@example.com", "pass123");
        waitForToast("Welcome, Ravi Patel");
        assertTrue(visible(tab, R.id.layoutRepoDashBoard));
        assertTrue(shows(tab, "Change Password"));
        assertEquals("11", AppConstant.getPreferences(app, "userId"));
        assertEquals("1", AppConstant.getPreferences(app, "role"));
        assertEquals("reporter", AppConstant.getPreferences(app, "userType"));
        assertEquals("pass123", AppConstant.getPreferences(app, "password"));
    }

    @Test
    public void loginChecksEmailThenPasswordThenAsksTheServer() {
        View tab = reporterTab(home("eng"), 1);
        // The checks run in order. A malformed address fails before anything is sent, an empty
        // password is caught next, and only then does the server judge the credentials.
        login(tab, "reporter1@example", "pass123");
        assertEquals("Enter Valid Email Address", toast());
        login(tab, "reporter1@example.com", "");
        assertEquals("Enter Password", toast());
        login(tab, "reporter1@example.com", "wrong");
        waitForToast("Invalid email or password");
        // The server refuses a type-2 account on the type-1 tab. Nothing is stored and the login
        // card stays.
        login(tab, "reporter2@example.com", "pass123");
        waitForToast("This account is a BK News reporter (type 2), not a citizen reporter (type 1)");
        settle();
        assertTrue(visible(tab, R.id.cardLogin));
        assertEquals("", AppConstant.getPreferences(app, "userId"));
    }

    @Test
    public void loginWhileLoggedInAsTheOtherKindIsRefusedInTheUsersLanguage() {
        // With one reporter type stored, logging in on the other tab is refused locally, in the
        // stored language: English in the first case, Gujarati in the second.
        signedIn(1);
        login(reporterTab(home("eng"), 2), "reporter2@example.com", "pass123");
        assertEquals(app.getString(R.string.err_already_become_eng_message), toast());

        signedIn(2);
        login(reporterTab(home("guj"), 1), "reporter1@example.com", "pass123");
        assertEquals(app.getString(R.string.err_already_bk_guj_message), toast());
        // The reporter stored by signedIn(2), id 12, survives the refused attempt.
        settle();
        assertEquals("12", AppConstant.getPreferences(app, "userId"));
    }

    @Test
    public void loginWithoutNetworkOrServerShowsTheErrors() {
        View tab = reporterTab(home("eng"), 1);
        // The active network is kept so it can be restored. Setting it to null makes the app's
        // connectivity check fail before any request is made.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        login(tab, "reporter1@example.com", "pass123");
        assertEquals(app.getString(R.string.err_no_internet), toast());

        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network back but the server stopped, the request fails, the generic error is
        // shown and nothing is stored.
        server.stop();
        login(tab, "reporter1@example.com", "pass123");
        waitForToast(app.getString(R.string.err_wrong_message));
        assertEquals("", AppConstant.getPreferences(app, "userId"));
    }

    // ---- J2: forgot password ----

    @Test
    public void forgotPasswordSendsANewPasswordForAKnownEmail() {
        View tab = reporterTab(home("eng"), 1);
        // The forgot-password link is on the login card, so that card is opened first. Each tap
        // opens a new input dialog that input() answers.
        tab.findViewById(R.id.btnRepoLogin).performClick();
        tap(tab, "Forgot Password?");
        input("reporter1");
        assertEquals("Enter Valid Email ID", toast());
        tap(tab, "Forgot Password?");
        input("nobody@example.com");
        waitForToast("Email not registered");
        tap(tab, "Forgot Password?");
        input("reporter1@example.com");
        waitForToast("A new password has been sent to reporter1@example.com");
        // After the reset, the old password no longer logs in on the server.
        assertFalse(serverLogin("reporter1@example.com", "pass123", "1"));
    }

    // ---- J3: registration with OTP ----

    @Test
    public void registrationWithTheMailedOtpCreatesAReporterWhoCanLogIn() {
        View tab = reporterTab(home("eng"), 1);
        tap(tab, "Register");
        assertTrue(dialog().getInputEditText().onCheckIsTextEditor());
        // Letters fail the local 10-digit check. A number already held by a reporter is refused by
        // the server, and no form opens.
        input("98765abcde");
        assertEquals("Enter Valid 10 digit Mobile Number", toast());
        tap(tab, "Register");
        input("9876500012");
        waitForToast("Mobile number already registered");
        assertNull(shadowOf(app).getNextStartedActivity());
        tap(tab, "Register");
        input("9000000001");
        waitForToast("OTP sent for 9000000001");

        // Peeking leaves the intent for next() to start. The dialog's mobile number and the tab's
        // type travel as extras.
        Intent intent = shadowOf(app).peekNextStartedActivity();
        assertEquals("9000000001", intent.getStringExtra("mobile"));
        assertEquals(1, intent.getIntExtra("type", 0));
        ReporterRegistrationActivity form = next(ReporterRegistrationActivity.class);
        View root = root(form);
        // The mobile field is locked to the number from the dialog, and type 1 shows both password
        // fields.
        assertFalse(root.findViewById(R.id.edtRepoMobile).isEnabled());
        assertTrue(visible(root, R.id.layoutPassword) && visible(root, R.id.layoutConfirmPassword));

        String code = otp("9000000001");
        // Each row fills all six fields, presses Register and expects the first failing check's
        // message. The rows fix the order: OTP length, name, email, password, match, address.
        String[][] steps = {
                {"123", "", "", "", "", "", "Enter 6 Digit Code received in mail"},
                {code, "", "", "", "", "", "Enter Your Name"},
                {code, "Asha Rao", "asha@", "", "", "", "Enter Valid Email Id"},
                {code, "Asha Rao", "asha@example.com", "", "", "", "Enter Password"},
                {code, "Asha Rao", "asha@example.com", "secret1", "secret2", "", "Password doesn't Match"},
                {code, "Asha Rao", "asha@example.com", "secret1", "secret1", "", "Enter Your Address"}};
        // The field order must match the row columns, and column 6 holds the expected toast.
        int[] ids = {R.id.edtOTP, R.id.edtRepoName, R.id.edtRepoEmail, R.id.edtRepoPassword, R.id.edtRepoConfirmPassword,
                R.id.edtRepoAddress};
        for (String[] step : steps) {
            for (int i = 0; i < ids.length; i++) type(root, ids[i], step[i]);
            root.findViewById(R.id.btnRegister).performClick();
            assertEquals(step[6], toast());
        }
        type(root, R.id.edtRepoAddress, "Maninagar, Ahmedabad");
        // Only the first digit changes, 9 to 0 or any other digit to 9, so six digits pass the
        // local check but the server refuses the code. For example, 123456 becomes 923456.
        type(root, R.id.edtOTP, (code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
        root.findViewById(R.id.btnRegister).performClick();
        waitForToast("Invalid OTP");
        // A refused OTP leaves the form open for another try.
        assertFalse(form.isFinishing());

        type(root, R.id.edtOTP, code);
        root.findViewById(R.id.btnRegister).performClick();
        waitForToast("Registration successful");
        assertTrue(form.isFinishing());
        // Registering does not log the reporter in; userId stays empty until the login below.
        assertEquals("", AppConstant.getPreferences(app, "userId"));

        login(tab, "asha@example.com", "secret1");
        waitForToast("Welcome, Asha Rao");
        assertTrue(visible(tab, R.id.layoutRepoDashBoard));
    }

    @Test
    public void bkReporterRegistersWithoutAPassword() {
        View tab = reporterTab(home("eng"), 2);
        tap(tab, "Register");
        input("9000000002");
        waitForToast("OTP sent for 9000000002");
        View root = root(next(ReporterRegistrationActivity.class));
        // Type 2 hides both password fields. The server sets the password and mails it, as its
        // toast says.
        assertFalse(visible(root, R.id.layoutPassword) || visible(root, R.id.layoutConfirmPassword));
        type(root, R.id.edtOTP, otp("9000000002"));
        type(root, R.id.edtRepoName, "Dev Joshi");
        type(root, R.id.edtRepoEmail, "dev@example.com");
        type(root, R.id.edtRepoAddress, "Rajkot");
        root.findViewById(R.id.btnRegister).performClick();
        waitForToast("Registration successful, your password has been sent to dev@example.com");
    }

    // ---- J4: dashboard ----

    private void changePassword(View tab, String old, String now, String confirm) {
        // Opens the dialog fresh on each call, fills its custom view and confirms it.
        tap(tab, "Change Password");
        View form = dialog().getCustomView();
        type(form, R.id.edtOldPassword, old);
        type(form, R.id.edtNewPassword, now);
        type(form, R.id.edtConfirmPassword, confirm);
        press(DialogAction.POSITIVE);
    }

    @Test
    public void changePasswordChecksTheFormAndTheServerTakesTheNewPassword() {
        signedIn(1);
        View tab = reporterTab(home("eng"), 1);
        // The rows are in check order: empty old password, old password unlike the stored pass123,
        // empty new password, mismatched confirm. All of them fail locally, so toast() is read
        // without a wait.
        String[][] steps = {{"", "a1", "a1", "Old Password is empty"}, {"pass12", "a1", "a1", "Old Password is wrong"},
                {"pass123", "", "", "Enter New Password"}, {"pass123", "a1", "a2", "Confirm Password doesn't match"}};
        for (String[] s : steps) {
            changePassword(tab, s[0], s[1], s[2]);
            assertEquals(s[3], toast());
        }
        // Before the change, the server still accepts pass123.
        assertTrue(serverLogin("reporter1@example.com", "pass123", "1"));
        changePassword(tab, "pass123", "fresh99", "fresh99");
        waitForToast("Password changed");
        assertTrue(serverLogin("reporter1@example.com", "fresh99", "1"));
        // Resetting the toast record keeps the next wait from matching the first "Password
        // changed". The second change gives fresh99 as the old password, so the app must have
        // stored the new password after the first change.
        ShadowToast.reset();
        changePassword(tab, "fresh99", "again77", "again77");
        waitForToast("Password changed");
        assertTrue(serverLogin("reporter1@example.com", "again77", "1"));
    }

    @Test
    public void logoutAfterConfirmForgetsTheReporter() {
        signedIn(1);
        // signBy is set to check that logout clears only the reporter keys and keeps this one.
        pref("signBy", "Email");
        View tab = reporterTab(home("eng"), 1);
        tap(tab, "Logout");
        assertTrue(shows(dialogRoot(), "Are you sure you want to Logout ?"));
        press(DialogAction.POSITIVE);
        // The key name is the assertion message, so a failure names the key that was not cleared.
        for (String key : new String[]{"userId", "userType", "role", "password", "email", "name", "mobile", "address"})
            assertEquals(key, "", AppConstant.getPreferences(app, key));
        assertEquals("Email", AppConstant.getPreferences(app, "signBy"));
        assertTrue(visible(tab, R.id.cardOption));
        assertFalse(visible(tab, R.id.layoutRepoDashBoard));
    }

    @Test
    public void gujaratiDashboardSpeaksGujarati() {
        signedIn(1);
        View tab = reporterTab(home("guj"), 1);
        // The dashboard labels, the change password dialog title and the logout question all
        // follow the stored Gujarati setting.
        assertTrue(shows(tab, "સમાચાર અપલોડ કરો") && shows(tab, "પ્રોફાઇલ સુધારો"));
        tap(tab, "પાસવર્ડ બદલો");
        assertTrue(shows(dialogRoot(), "પાસવર્ડ બદલો"));
        press(DialogAction.NEGATIVE);
        tap(tab, "લૉગઆઉટ");
        assertTrue(shows(dialogRoot(), "શું તમે ખરેખર લૉગઆઉટ કરવા માંગો છો ?"));
    }

    @Test
    public void bkDashboardChartsTheServersDataUsage() {
        // The type-2 dashboard shows the usage chart and has no password change.
        signedIn(2);
        View tab = reporterTab(home("eng"), 2);
        PieChart chart = tab.findViewById(R.id.pieChart);
        waitFor("usage chart", () -> chart.getData() != null);
        assertTrue(chart.isShown());
        assertFalse(visible(tab, R.id.layoutChangePassword));
        JSONObject usage = api("getDataUsgae", "user_id", "12").optJSONObject("ResponseData");
        // The expected used share in percent. For example, usage 2.5 against a limit of 10 gives
        // 25, so the slices are 25 and 75.
        float percent = Float.parseFloat(usage.optString("UsageData")) * 100 / Float.parseFloat(usage.optString("Limit"));
        // Slice 0 is the used share and slice 1 the rest, and together they make 100.
        List<PieEntry> slices = chart.getData().getDataSet().entries;
        assertEquals("Used", slices.get(0).getLabel());
        assertEquals(percent, slices.get(0).getValue(), 0.01);
        assertEquals(100 - percent, slices.get(1).getValue(), 0.01);
    }

    // ---- J5: profile edit ----

    @Test
    public void editProfileChecksTheFormAndStoresTheUpdate() {
        signedIn(1);
        tap(reporterTab(home("eng"), 1), "Edit Profile");
        EditRepoProfileActivity edit = next(EditRepoProfileActivity.class);
        View root = root(edit);
        // The form opens filled in from the stored reporter.
        assertTrue(shows(root, "Ravi Patel") && shows(root, "Navrangpura, Ahmedabad"));
        // The rows are in check order: name, email, 10-digit contact, address. Each one fails
        // locally.
        String[][] steps = {{"", "r@example.com", "9876500011", "x", "Enter Your Name"},
                {"Ravi", "r@example", "9876500011", "x", "Enter Valid Email Id"},
                {"Ravi", "r@example.com", "98765", "x", "Enter 10 digit Contact Number"},
                {"Ravi", "r@example.com", "9876500011", "", "Enter Your Address"}};
        int[] ids = {R.id.edtRepoName, R.id.edtRepoEmail, R.id.edtRepoMobile, R.id.edtRepoAddress};
        for (String[] s : steps) {
            for (int i = 0; i < ids.length; i++) type(root, ids[i], s[i]);
            root.findViewById(R.id.btnUpdate).performClick();
            assertEquals(s[4], toast());
        }
        // The server refuses an email that another reporter already uses, and the form stays open.
        type(root, R.id.edtRepoEmail, "reporter2@example.com");
        type(root, R.id.edtRepoAddress, "Paldi, Ahmedabad");
        root.findViewById(R.id.btnUpdate).performClick();
        waitForToast("Email already registered");
        assertFalse(edit.isFinishing());

        type(root, R.id.edtRepoEmail, "ravi@example.com");
        root.findViewById(R.id.btnUpdate).performClick();
        waitForToast("Profile updated");
        assertTrue(edit.isFinishing());
        // On success the preferences hold the new name and address, and the server accepts the new
        // email with the unchanged password.
        assertEquals("Ravi", AppConstant.getPreferences(app, "name"));
        assertEquals("Paldi, Ahmedabad", AppConstant.getPreferences(app, "address"));
        assertTrue(serverLogin("ravi@example.com", "pass123", "1"));
    }
}
