/*
 * Base class for Robolectric tests that run real activities against a local NewsServer. Before
 * each test it starts the server, routes Url through the bknews.server property and resets static
 * app state; after each test it stops the server and clears the property. Subclasses start
 * activities with start, home or next and drive them with tap. They wait for the app's background
 * network calls through waitFor, settle and waitForToast. texts, find and shows read the screen,
 * and api and seed reach the server directly.
 */
package com.ixtarex.bknews;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtarex.bknews.activity.HomeActivity;
import com.ixtarex.bknews.util.AppConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.ShadowFusedLocationProviderClient;
import host.ShadowSettingsClient;
import server.NewsServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up for the tests: a fresh news server from stubs/ on a free port for each test, with
 * bknews.server pointing the app at it, the Play-services stand-ins of stubs/host, and helpers that
 * run the main looper until the app's network answers have arrived.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.google.android.gms",
        shadows = {ShadowSettingsClient.class, ShadowFusedLocationProviderClient.class})
public abstract class AppHarness {

    protected NewsServer server;
    protected Application app;

    @Before
    public void startServer() {
        // Port 0 lets the server pick a free port; server.port() then returns the port it actually
        // took.
        server = NewsServer.start(0);
        // Set before any activity starts, so the first Url.getService call already goes to this
        // server. Url caches services by the rewritten URL, so a new port also gives new services.
        System.setProperty("bknews.server", "http://127.0.0.1:" + server.port());
        app = RuntimeEnvironment.getApplication();
        // URL_BASE is a mutable static that a language switch changes, so each test resets it;
        // once the override applies, only its path is used.
        AppConstant.URL_BASE = "https://www.portal.example/Webservices/";
        // These lists are statics that outlive a single test in the same process, so they are
        // emptied to keep the tests independent.
        AppConstant.getFavouriteList().clear();
        AppConstant.getBookMarkList().clear();
    }

    @After
    public void stopServer() {
        server.stop();
        // With the property cleared, later Url calls in this process build services for the real
        // base URLs again.
        System.clearProperty("bknews.server");
    }

    protected void pref(String key, String value) {
        AppConstant.savePreferences(app, key, value);
    }

    /** Runs the main looper, giving background threads real time, until the condition holds (10 s at most). */
    protected void waitFor(String what, BooleanSupplier condition) {
        ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // idle runs everything already due, so the condition is checked at least once, even
            // after the deadline has passed.
            main.idle();
            if (condition.getAsBoolean()) return;
            // fail throws, which is what ends the loop on timeout.
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            // poll waits up to 20 ms for work posted from other threads, such as network
            // callbacks; idleFor then moves the looper clock forward so delayed posts come due.
            main.poll(20);
            main.idleFor(Duration.ofMillis(20));
        }
    }

    /** Lets the main looper and the server settle for a short while (for answers whose effect is absence). */
    protected void settle() {
        long end = System.currentTimeMillis() + 700;
        // The condition only turns true after 700 ms, so the main looper keeps running for that
        // long.
        waitFor("settle", () -> System.currentTimeMillis() > end);
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, post-create and resume, and makes it
        // visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /** The home screen as the splash opens it, in the given language. */
    protected HomeActivity home(String lang) {
        pref("lang", lang);
        return start(HomeActivity.class, new Intent(app, HomeActivity.class));
    }

    /** Starts the activity the app last asked for, as the phone would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Class<T> type) {
        // The returned intent is removed from the recorded starts, so each call to next uses up
        // one start request.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + type.getName());
        }
        return start(type, intent);
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(toast()));
    }

    /** Texts of the shown views under root, in layout order. */
    protected static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts, null);
        return texts;
    }

    protected static boolean shows(View root, String text) {
        return find(root, text) != null;
    }

    /** The first shown TextView under root whose text equals the given one. */
    protected static TextView find(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, new ArrayList<>(), view -> {
            // Only the first match is kept, but the traversal still walks the whole tree; the text
            // is trimmed before the comparison.
            if (found.isEmpty() && view.getText().toString().trim().equals(text)) found.add(view);
        });
        return found.isEmpty() ? null : found.get(0);
    }

    /** Taps the shown text under root: the click goes to the first clickable view under the finger. */
    protected static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) fail("\"" + text + "\" is not shown; shown: " + texts(root));
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }

    protected static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    protected static View dialogRoot() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        return dialog.getWindow().getDecorView();
    }

    private interface Visitor {
        void visit(TextView view);
    }

    private static void collect(View view, List<String> texts, Visitor visitor) {
        // A view that is not VISIBLE is skipped together with all its children, so INVISIBLE or
        // GONE parts never match.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            // Empty texts stay out of the list, but the visitor still sees their views.
            if (!text.isEmpty()) texts.add(text);
            if (visitor != null) visitor.visit((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts, visitor);
        }
    }

    /** Asks the test's server directly: POSTs the form fields (name, value, ...) to an English API call. */
    protected org.json.JSONObject api(String call, String... fields) {
        okhttp3.FormBody.Builder form = new okhttp3.FormBody.Builder();
        // The fields come in pairs: a name, then its value.
        for (int i = 0; i < fields.length; i += 2) form.add(fields[i], fields[i + 1]);
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url("http://127.0.0.1:" + server.port() + "/Webservices/" + call).post(form.build()).build();
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            return new org.json.JSONObject(response.body().string());
        } catch (Exception e) {
            // Any failure, including a body that is not JSON, becomes an AssertionError and fails
            // the test.
            throw new AssertionError(e);
        }
    }

    /** Replaces one field of the server's seed data for a language ("eng"/"guj", null for shared fields), e.g. "photos". */
    protected void seed(String lang, String field, Object value) throws ReflectiveOperationException {
        // Walks server.store.seed and, for a language, its per-language object; the field names
        // must match the declared fields, or NoSuchFieldException is thrown.
        Object store = field(server, "store"), seed = field(store, "seed"), data = lang == null ? seed : field(seed, lang);
        java.lang.reflect.Field f = data.getClass().getDeclaredField(field);
        f.setAccessible(true);
        // Tests call this before they start the activity that requests the data.
        f.set(data, value);
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
