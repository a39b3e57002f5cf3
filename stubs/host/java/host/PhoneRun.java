/*
 * Drives the app under Robolectric through a scripted run. run starts the news server and the
 * media provider and launches one activity, then follows each step from the taps property with
 * settle. settle idles the main looper, lets pump open started activities, pop finished ones and
 * hand back their results, and redraws the screen. The controllers in stack, the results map and
 * pending tie each started activity and each open file request to its caller, which open, pump and
 * pick keep in step.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.NewsServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone would, under Robolectric: the news server from stubs/ on a free port
 * (bknews.server points the app at it), the manifest's permissions granted, Google Play services
 * stood in for by ShadowSettingsClient and ShadowFusedLocationProviderClient, its geocoder by
 * ShadowGeocoder, its media store and pickers by MediaProvider, then the launcher activity (or the
 * one the system property start names, with string extras, as a notification tap opens it:
 * "SingleNewsActivity lang=eng newsId=5"). It runs, in order, the steps of the system property taps
 * (comma-separated, a comma inside a step written \,): NAME taps, as a finger, the view or
 * options-menu item named by its visible text (failing that its content description or id name, or
 * "Back" for the back key); NAME=TEXT types TEXT into the field named by its hint or id name (a
 * TEXT ending in \n then presses the keyboard's action key; TEXT @ADDRESS stands for the last code or
 * password the news server texted or mailed to that mobile number or email address); pick=PATH
 * answers the front screen's last request for a file (gallery, file picker, camera) with the file at
 * PATH. It lets the screen settle after each step, prints it, and at the end writes a PNG of it
 * (system property screenshot, default target/screen.png). Not named *Test: normal runs skip it.
 * <pre>mvn -o test -Dtest=PhoneRun -Dsurefire.failIfNoSpecifiedTests=false -Dtaps="English,Poll"</pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.google.android.gms", qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {ShadowSettingsClient.class, ShadowFusedLocationProviderClient.class, ShadowGeocoder.class})
public class PhoneRun {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private Application app;
    private ShadowPausedLooper main;
    private Bitmap frame;
    private MediaProvider media;
    private NewsServer server;
    /** The requests for a result: of each open activity started for one, and the one a pick= step answers. */
    private final Map<Activity, Request> results = new HashMap<>();
    private Request pending;

    private static final class Request {
        final Activity caller;
        final Intent intent;

        Request(Activity caller, Intent intent) {
            this.caller = caller;
            this.intent = intent;
        }
    }

    @Test
    public void run() throws Exception {
        server = NewsServer.start(0);
        try {
            System.setProperty("bknews.server", "http://127.0.0.1:" + server.port());
            app = RuntimeEnvironment.getApplication();
            main = Shadow.extract(Looper.getMainLooper());
            ShadowChoreographer.setPaused(true); // frames (animations, marquees) follow the clock, not run ahead of it
            PackageManager pm = app.getPackageManager();
            String[] permissions = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            // All requested permissions are granted up front, and no prompt is ever shown.
            if (permissions != null) shadowOf(app).grantPermissions(permissions);
            media = MediaProvider.install();
            open(launchIntent(pm), null, -1);
            settle();
            System.out.println("== launch -> " + screen());
            for (String step : System.getProperty("taps", "").split("(?<!\\\\),")) {
                step = step.replace("\\,", ",").trim();
                if (step.isEmpty()) continue;
                int equals = step.indexOf('=');
                String name = equals < 0 ? step : step.substring(0, equals).trim(), text = step.substring(equals + 1);
                if (equals < 0) tap(name);
                else if (name.equals("pick")) pick(text.trim());
                else type(name, text);
                settle();
                System.out.println("== " + (equals < 0 ? "tap" : "step") + " \"" + step + "\" -> " + screen());
            }
            File file = new File(System.getProperty("screenshot", "target/screen.png")).getAbsoluteFile();
            file.getParentFile().mkdirs();
            if (draw() != null) {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    frame.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("== screenshot: " + file);
            }
        } finally {
            server.stop();
        }
    }

    private Activity front() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The launcher's intent, or the one the system property start names: an activity of the app and string extras. */
    private Intent launchIntent(PackageManager pm) throws Exception {
        String[] words = System.getProperty("start", "").trim().split("\\s+");
        if (words[0].isEmpty()) return pm.getLaunchIntentForPackage(app.getPackageName());
        for (ActivityInfo activity : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (!activity.name.equals(words[0]) && !activity.name.endsWith("." + words[0])) continue;
            Intent intent = new Intent().setClassName(app, activity.name);
            for (int i = 1; i < words.length; i++) {
                String[] extra = words[i].split("=", 2);
                intent.putExtra(extra[0], extra.length > 1 ? extra[1] : "");
            }
            return intent;
        }
        throw new AssertionError("no activity " + words[0] + " in the app's manifest");
    }

    /**
     * Starts the activity an intent names, as the phone's activity manager would, in front of the
     * others. A request for a result that no activity of the app answers (the phone's gallery, file
     * picker or camera) waits for a pick= step.
     */
    private void open(Intent intent, Activity caller, int requestCode) throws Exception {
        ResolveInfo info = intent == null ? null : app.getPackageManager().resolveActivity(intent, 0);
        // An intent that no activity of the app resolves starts nothing and throws nothing, since
        // no other app runs here; it is only logged, or kept as pending for a pick= step when it
        // was started for a result.
        if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
            boolean waits = caller != null && requestCode >= 0;
            if (waits) pending = new Request(caller, intent);
            System.out.println("   (" + (waits ? "a pick=PATH step answers " : "nothing on this phone handles ") + intent + ")");
            return;
        }
        ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (top != null) top.pause();
        stack.add(Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup());
        if (requestCode >= 0) results.put(front(), new Request(caller, intent));
        if (top != null) top.stop();
    }

    /**
     * Opens the activities the app started, pops the finished ones (all but the top are stopped)
     * and hands their results to the activities that asked for them; true on a change.
     */
    private boolean pump() throws Exception {
        boolean changed = false;
        Activity caller = front();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; changed = true) {
            // Each started intent is paired with the caller's next recorded for-result start,
            // which gives its request code, or -1 when there is none.
            ShadowActivity.IntentForResult started = caller == null ? null : shadowOf(caller).getNextStartedActivityForResult();
            open(intent, caller, started == null ? -1 : started.requestCode);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            Activity activity = controller.get();
            if (!activity.isFinishing()) continue;
            stack.remove(i);
            if (i == stack.size()) controller.pause().stop();
            controller.destroy();
            changed = true;
            boolean uncovered = i == stack.size() && i > 0;
            if (uncovered) stack.get(i - 1).restart();
            Request request = results.remove(activity);
            if (request != null && !request.caller.isDestroyed()) {
                shadowOf(request.caller).receiveResult(request.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
            if (uncovered) stack.get(i - 1).resume();
        }
        return changed;
    }

    /** Answers the front screen's last request for a file with the file at path, as the phone's app for it would. */
    private void pick(String path) throws Exception {
        File file = new File(path);
        if (pending == null || pending.caller != front()) fail("the screen in front asked for no file to pick " + path);
        if (!file.isFile()) fail("no file " + file.getAbsolutePath());
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        // The covering app is never shown; the caller only goes through pause, stop, restart and
        // resume around the answer, as it would while another app's screen comes and goes.
        top.pause().stop(); // the gallery, picker or camera covered it
        top.restart();
        media.answer(pending.caller, pending.intent, file);
        pending = null;
        top.resume();
    }

    /**
     * Runs the main looper until the screen settles: at least 10 s of the phone's clock (the splash
     * waits 5-7 s), advanced in small steps while OkHttp's threads get real time to post their
     * answers, then until the screen has not changed for 1.5 s of real time.
     */
    private void settle() throws Exception {
        long clockStart = SystemClock.uptimeMillis(), realStart = System.currentTimeMillis(), stableSince = realStart;
        String last = null;
        while (System.currentTimeMillis() - realStart < 60_000) {
            main.idle();
            boolean changed = pump();
            String now = screen();
            long real = System.currentTimeMillis();
            if (changed || !now.equals(last)) {
                last = now;
                stableSince = real;
            }
            boolean clockDone = SystemClock.uptimeMillis() - clockStart >= 10_000;
            if (clockDone && real - stableSince >= 1500) return;
            draw();
            main.poll(20);
            // The phone's clock moves only through idleFor, here and in click and swipeUp, instead
            // of running by itself, so each settle passes at least 10 s of it even when the screen
            // is already still.
            main.idleFor(Duration.ofMillis(clockDone ? 20 : 50));
        }
        System.out.println("   (the screen did not settle within 60 s)");
    }

    private String screen() {
        Activity activity = front();
        if (activity == null) return "(no activity: the app has closed)";
        StringBuilder s = new StringBuilder(activity.getClass().getSimpleName());
        s.append("\n   texts: ").append(texts(activity.getWindow().getDecorView()));
        String below = textsBelow(activity.getWindow().getDecorView());
        if (!below.isEmpty()) s.append("\n   further down: ").append(below);
        StringBuilder menu = new StringBuilder();
        for (MenuItem item : menuItems(activity)) menu.append(menu.length() > 0 ? " | " : "").append(item.getTitle());
        if (menu.length() > 0) s.append("\n   menu: ").append(menu);
        for (Dialog dialog : dialogs()) s.append("\n   dialog: ").append(texts(dialog.getWindow().getDecorView()));
        if (pending != null && pending.caller == activity) s.append("\n   waits for a file: pick=PATH");
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) s.append("\n   last toast: ").append(toast);
        return s.toString();
    }

    private static String texts(View root) {
        Set<String> texts = new LinkedHashSet<>();
        for (View view : visibleViews(root)) {
            if (!label(view).isEmpty()) texts.add(label(view));
        }
        return String.join(" | ", texts);
    }

    /** Texts of the shown views below the window's bottom edge, which a swipe up would bring into sight. */
    private static String textsBelow(View root) {
        Set<String> texts = new LinkedHashSet<>();
        List<View> views = new ArrayList<>();
        collect(root, views, false);
        int[] at = new int[2];
        for (View view : views) {
            view.getLocationInWindow(at);
            if (at[0] >= 0 && at[0] < root.getWidth() && at[1] >= root.getHeight() && !label(view).isEmpty()) texts.add(label(view));
        }
        return String.join(" | ", texts);
    }

    private static String label(View view) {
        if (!(view instanceof TextView)) return "";
        TextView textView = (TextView) view;
        String text = textView.getText().toString().trim();
        String hint = text.isEmpty() && view instanceof EditText ? hint(view) : "";
        if (!hint.isEmpty()) text = "[" + hint + "]";
        if (view instanceof CompoundButton && view.isClickable()) text = (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + (text.isEmpty() ? idName(view) : text);
        return text.replaceAll("\\s+", " ");
    }

    /** A field's hint: its own, or that of the TextInputLayout that shows it. */
    private static String hint(View view) {
        CharSequence hint = ((TextView) view).getHint();
        for (View v = view; hint == null && v.getParent() instanceof View; ) {
            v = (View) v.getParent();
            if (v instanceof TextInputLayout) hint = ((TextInputLayout) v).getHint();
        }
        return hint == null ? "" : hint.toString().trim();
    }

    private static String idName(View view) {
        try {
            return view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static List<View> visibleViews(View root) {
        List<View> views = new ArrayList<>();
        collect(root, views, true);
        return views;
    }

    /** Adds the views shown, in layout order; with onScreen, only those not scrolled or slid out of their window. */
    private static void collect(View view, List<View> views, boolean onScreen) {
        if (view.getVisibility() != View.VISIBLE || !view.isShown() || onScreen && !view.getGlobalVisibleRect(new Rect())) return;
        views.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), views, onScreen);
        }
    }

    /** Dialogs showing over the activity in front (or tied to no activity), latest last. */
    private List<Dialog> dialogs() {
        List<Dialog> dialogs = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing() || dialog.getWindow() == null) continue;
            Context context = dialog.getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
            if (!(context instanceof Activity) || context == front()) dialogs.add(dialog);
        }
        return dialogs;
    }

    /** Items of the toolbars' menus, where an AppCompat options menu lives. */
    private static List<MenuItem> menuItems(Activity activity) {
        List<Menu> menus = new ArrayList<>();
        for (View view : visibleViews(activity.getWindow().getDecorView())) {
            if (view instanceof Toolbar) menus.add(((Toolbar) view).getMenu());
        }
        List<MenuItem> items = new ArrayList<>();
        for (Menu menu : menus) {
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible() && menu.getItem(i).getTitle() != null) items.add(menu.getItem(i));
            }
        }
        return items;
    }

    /** The windows in front, the latest dialog first. */
    private List<View> roots(String step) {
        Activity activity = front();
        if (activity == null) fail("no activity in front for \"" + step + "\"");
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : dialogs()) roots.add(0, dialog.getWindow().getDecorView());
        roots.add(activity.getWindow().getDecorView());
        return roots;
    }

    /** What the user reads in the last text or mail the news server sent to the address. */
    private String sentTo(String address) {
        String code = server.lastSentTo(address.trim());
        if (code != null) return code;
        System.out.println("== nothing was texted or mailed to \"" + address + "\" so far: " + screen());
        fail("the news server has sent no code or password to \"" + address + "\" in this run");
        return null;
    }

    /**
     * Types the text into the shown field named by its hint or id name (one on screen first) as the
     * keyboard would; a text ending in \n then presses the keyboard's action key on that field, and
     * a text @ADDRESS is what the news server last sent to that address.
     */
    private void type(String name, String text) {
        boolean action = text.endsWith("\\n");
        if (action) text = text.substring(0, text.length() - 2);
        if (text.startsWith("@")) text = sentTo(text.substring(1));
        for (int pass = 0; pass < 2; pass++) {
            for (View root : roots(name + "=" + text)) {
                List<View> views = new ArrayList<>();
                collect(root, views, pass == 0);
                for (View view : views) {
                    if (!(view instanceof EditText) || !name.equalsIgnoreCase(hint(view)) && !name.equals(idName(view))) continue;
                    EditText field = (EditText) view;
                    field.requestRectangleOnScreen(new Rect(0, 0, field.getWidth(), field.getHeight()), true);
                    field.requestFocus();
                    field.setText(text);
                    field.setSelection(field.length());
                    if (action) {
                        int key = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
                        if (key == EditorInfo.IME_ACTION_UNSPECIFIED) {
                            key = field.focusSearch(View.FOCUS_FORWARD) != null ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE;
                        }
                        field.onEditorAction(key);
                    }
                    return;
                }
            }
        }
        System.out.println("== no field named \"" + name + "\" on screen: " + screen());
        fail("no field named \"" + name + "\" on " + front().getClass().getSimpleName());
    }

    private void tap(String name) {
        List<View> roots = roots(name);
        Activity activity = front();
        for (int pass = 0; pass < 4; pass++) {
            for (MenuItem item : pass == 1 ? menuItems(activity) : new ArrayList<MenuItem>()) {
                if (item.getTitle().toString().trim().equalsIgnoreCase(name)) {
                    activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                    return;
                }
            }
            for (View root : roots) {
                List<View> views = new ArrayList<>();
                collect(root, views, pass < 3);
                for (View view : views) {
                    if (matches(view, name, pass)) {
                        click(view);
                        return;
                    }
                }
            }
        }
        for (int swipe = 0; swipe < 10 && swipeUp(roots); swipe++) {
            for (View view : visibleViews(roots.get(0))) {
                if (label(view).equals(name) || name.equals(idName(view))) {
                    click(view);
                    return;
                }
            }
        }
        if (name.equalsIgnoreCase("back")) {
            // Back is tried last, after every view and menu item named like it, and is sent
            // straight to onBackPressed rather than as a key event.
            activity.onBackPressed();
            return;
        }
        System.out.println("== nothing named \"" + name + "\" on screen: " + screen());
        fail("no view or menu item named \"" + name + "\" on " + activity.getClass().getSimpleName());
    }

    /** Pass 0: the text; 1: contains it, any case; 2: the content description or id name; 3: the text or id name, once swiped into sight. */
    private static boolean matches(View view, String name, int pass) {
        String label = label(view);
        if (pass == 0) return label.equals(name);
        if (pass == 1) return !label.isEmpty() && label.toLowerCase().contains(name.toLowerCase());
        if (pass == 2) return view.getContentDescription() != null && view.getContentDescription().toString().equalsIgnoreCase(name) || name.equals(idName(view));
        if (!label.equals(name) && !name.equals(idName(view)) || view.getGlobalVisibleRect(new Rect())) return false;
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        return view.getGlobalVisibleRect(new Rect());
    }

    /** Swipes up the largest list or scroll view in front that can scroll further; false when there is none. */
    private boolean swipeUp(List<View> roots) {
        View list = null;
        for (View view : visibleViews(roots.get(0))) {
            if (view.canScrollVertically(1) && (list == null || view.getHeight() * view.getWidth() > list.getHeight() * list.getWidth())) list = view;
        }
        if (list == null) return false;
        // A swipe here is a direct scrollBy of half the view's height, with no touch events and no
        // fling.
        list.scrollBy(0, list.getHeight() / 2);
        main.idleFor(Duration.ofMillis(100));
        draw();
        return true;
    }

    /** A finger on the view: a touch at the centre of its part on screen, through its window, to whichever view takes it there. */
    private void click(View view) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        View window = view.getRootView();
        long down = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A tap is one down and one up at the same point, 80 ms of clock apart, with no move
            // events in between.
            if (action == MotionEvent.ACTION_UP) main.idleFor(Duration.ofMillis(80));
            MotionEvent touch = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, rect.exactCenterX(), rect.exactCenterY(), 0);
            window.dispatchTouchEvent(touch);
            touch.recycle();
        }
    }

    /**
     * Draws the front screen and its dialogs, as the phone's display does each frame (Robolectric
     * draws nothing itself, so scrolls driven from draw, such as a ViewPager's, would stall).
     */
    private Bitmap draw() {
        Activity activity = front();
        if (activity == null) return null;
        View decor = activity.getWindow().getDecorView();
        int width = Math.max(1, decor.getWidth()), height = Math.max(1, decor.getHeight());
        if (frame == null || frame.getWidth() != width || frame.getHeight() != height) {
            frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        frame.eraseColor(0);
        Canvas canvas = new Canvas(frame);
        decor.draw(canvas);
        for (Dialog dialog : dialogs()) {
            View window = dialog.getWindow().getDecorView();
            // Each dialog darkens everything below it with a fixed translucent black and is drawn
            // centred, whatever its window's own gravity and offsets.
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((width - window.getWidth()) / 2f, (height - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        return frame;
    }
}
