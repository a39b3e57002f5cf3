/*
 * Exercises the account and reporter screens in tests. It pages the home pager to a reporter tab,
 * writes the prefs a reporter login leaves, fills form fields, answers the newest dialog and reads
 * the test server's private state through reflection. The dialog helpers always act on the latest
 * dialog shown, so each call reaches a dialog only after that dialog has opened.
 */
package com.ixtarex.bknews;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixtarex.bknews.activity.HomeActivity;
import com.ixtarex.bknews.fragment.ReporterFragment;

import org.robolectric.shadows.ShadowDialog;

/** Helpers for the account and reporter screens: the reporter tabs, a stored login, form and dialog input, server state. */
abstract class FormHarness extends AppHarness {

    /** The view of the reporter tab of the given type (1 or 2), after paging to it as the drawer does. */
    protected View reporterTab(HomeActivity home, int type) {
        // Reporter tabs sit one page after their type. Type 1 is page 2 (Become a Reporter) and
        // type 2 is page 3. Settling lets the pager attach the fragment before the fragment list
        // is searched.
        HomeActivity.viewPagerHome.setCurrentItem(type + 1);
        settle();
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof ReporterFragment && f.getArguments().getInt("type") == type) return f.getView();
        throw new AssertionError("no reporter tab " + type);
    }

    /** The prefs a successful login of seed reporter 11 (role 1) or 12 (role 2) leaves. */
    protected void signedIn(int role) {
        boolean one = role == 1;
        pref("userId", one ? "11" : "12");
        pref("role", String.valueOf(role));
        pref("userType", "reporter");
        pref("password", "pass123");
        pref("email", one ? "reporter1@example.com" : "reporter2@example.com");
        pref("name", one ? "Ravi Patel" : "Meera Shah");
        pref("mobile", one ? "9876500011" : "9876500012");
        pref("address", one ? "Navrangpura, Ahmedabad" : "Adajan, Surat");
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * isShown is false when the view or any of its ancestors is not visible, so a field inside a
     * hidden section counts as not visible.
     */
    static boolean visible(View root, int id) {
        return root.findViewById(id).isShown();
    }

    static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static void press(DialogAction action) {
        dialog().getActionButton(action).performClick();
    }

    /** Types into the latest input dialog and submits it. */
    static void input(String text) {
        dialog().getInputEditText().setText(text);
        press(DialogAction.POSITIVE);
    }

    /** A field of the test server's in-memory state, e.g. state(server, "store", "otps"). */
    static Object state(Object from, String... names) {
        try {
            for (String name : names) {
                // Each name steps one field deeper. getDeclaredField finds only fields declared on
                // the runtime class itself, and a name it cannot find fails the test through the
                // AssertionError below. With no names, the object itself comes back.
                java.lang.reflect.Field f = from.getClass().getDeclaredField(name);
                f.setAccessible(true);
                from = f.get(from);
            }
            return from;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
