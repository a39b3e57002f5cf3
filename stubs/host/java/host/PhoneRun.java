package host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import server.NewsServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone would, under Robolectric: the news server from stubs/ on a free port
 * (bknews.server points the app at it), the manifest's permissions granted, Google Play services
 * stood in for by ShadowSettingsClient and ShadowFusedLocationProviderClient, then the launcher
 * activity. It taps, in order, the views or options-menu items named by their visible text in the
 * system property taps (comma-separated; failing that a content description, or "Back" for the back
 * key), lets the screen settle after each step, prints it, and at the end writes a PNG of it
 * (system property screenshot, default target/screen.png). Not named *Test: normal runs skip it.
 * <pre>mvn -o test -Dtest=PhoneRun -Dsurefire.failIfNoSpecifiedTests=false -Dtaps="English,Poll"</pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.google.android.gms", qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {ShadowSettingsClient.class, ShadowFusedLocationProviderClient.class})
public class PhoneRun {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private Application app;
    private ShadowPausedLooper main;
    private Bitmap frame;

    @Test
    public void run() throws Exception {
        NewsServer server = NewsServer.start(0);
        try {
            System.setProperty("bknews.server", "http://127.0.0.1:" + server.port());
            app = RuntimeEnvironment.getApplication();
            main = Shadow.extract(Looper.getMainLooper());
            ShadowChoreographer.setPaused(true); // frames (animations, marquees) follow the clock, not run ahead of it
            PackageManager pm = app.getPackageManager();
            String[] permissions = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (permissions != null) shadowOf(app).grantPermissions(permissions);
            open(pm.getLaunchIntentForPackage(app.getPackageName()));
            settle();
            System.out.println("== launch -> " + screen());
            for (String name : System.getProperty("taps", "").split(",")) {
                if (name.trim().isEmpty()) continue;
                tap(name.trim());
                settle();
                System.out.println("== tap \"" + name.trim() + "\" -> " + screen());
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

    /** Starts the activity an intent names, as the phone's activity manager would, in front of the others. */
    private void open(Intent intent) throws Exception {
        ResolveInfo info = intent == null ? null : app.getPackageManager().resolveActivity(intent, 0);
        if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
            System.out.println("   (nothing on this phone handles " + intent + ")");
            return;
        }
        ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (top != null) top.pause();
        stack.add(Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup());
        if (top != null) top.stop();
    }

    /** Opens the activities the app started, pops the finished ones (all but the top are stopped); true on a change. */
    private boolean pump() throws Exception {
        boolean changed = false;
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; changed = true) open(intent);
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (!controller.get().isFinishing()) continue;
            stack.remove(i);
            if (i == stack.size()) controller.pause().stop();
            controller.destroy();
            changed = true;
            if (i == stack.size() && i > 0) stack.get(i - 1).restart().resume();
        }
        return changed;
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
            main.idleFor(Duration.ofMillis(clockDone ? 20 : 50));
        }
        System.out.println("   (the screen did not settle within 60 s)");
    }

    private String screen() {
        Activity activity = front();
        if (activity == null) return "(no activity: the app has closed)";
        StringBuilder s = new StringBuilder(activity.getClass().getSimpleName());
        s.append("\n   texts: ").append(texts(activity.getWindow().getDecorView()));
        StringBuilder menu = new StringBuilder();
        for (MenuItem item : menuItems(activity)) menu.append(menu.length() > 0 ? " | " : "").append(item.getTitle());
        if (menu.length() > 0) s.append("\n   menu: ").append(menu);
        for (Dialog dialog : dialogs()) s.append("\n   dialog: ").append(texts(dialog.getWindow().getDecorView()));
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

    private static String label(View view) {
        if (!(view instanceof TextView)) return "";
        TextView textView = (TextView) view;
        String text = textView.getText().toString().trim();
        if (text.isEmpty() && view instanceof EditText && textView.getHint() != null) text = "[" + textView.getHint().toString().trim() + "]";
        return text.replaceAll("\\s+", " ");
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

    private void tap(String name) {
        Activity activity = front();
        if (activity == null) fail("no activity in front to tap \"" + name + "\"");
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : dialogs()) roots.add(0, dialog.getWindow().getDecorView());
        roots.add(activity.getWindow().getDecorView());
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
                if (label(view).equals(name)) {
                    click(view);
                    return;
                }
            }
        }
        if (name.equalsIgnoreCase("back")) {
            activity.onBackPressed();
            return;
        }
        System.out.println("== nothing named \"" + name + "\" on screen: " + screen());
        fail("no view or menu item named \"" + name + "\" on " + activity.getClass().getSimpleName());
    }

    /** Pass 0: the text; 1: contains it, any case; 2: the content description; 3: the text, once swiped into sight. */
    private static boolean matches(View view, String name, int pass) {
        String label = label(view);
        if (pass == 0) return label.equals(name);
        if (pass == 1) return !label.isEmpty() && label.toLowerCase().contains(name.toLowerCase());
        if (pass == 2) return view.getContentDescription() != null && view.getContentDescription().toString().equalsIgnoreCase(name);
        if (!label.equals(name) || view.getGlobalVisibleRect(new Rect())) return false;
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
        list.scrollBy(0, list.getHeight() / 2);
        main.idleFor(Duration.ofMillis(100));
        draw();
        return true;
    }

    /** A finger on the view: the click goes to the first clickable view under it. */
    private static void click(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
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
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((width - window.getWidth()) / 2f, (height - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        return frame;
    }
}
