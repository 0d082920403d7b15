package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AbsSeekBar;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The app on its host: launches activities under Robolectric with the real Application, follows the
 * activities they start and finish (with results), runs background work, and finds, taps and reads
 * the views on screen. Used by the start driver and the tests.
 */
public class Flow {

    static final String LAUNCHER = "com.ralnevel.android.eventedge.publicis_media2018.SplashScreen2";

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> startIntents = new ArrayList<>();
    private final List<Intent> outside = new ArrayList<>();
    /** Each activity's state as a device keeps it: 0 stopped (or never started), 1 started and paused, 2 resumed. */
    private final Map<Activity, Integer> states = new IdentityHashMap<>();
    private ShadowActivity.PermissionsRequest answered;
    static volatile String pin = "";
    private static boolean watching;

    /** Starts the host (stand-in server, memory figures) and watches the server's log for PINs. */
    public Flow() {
        synchronized (Flow.class) {
            if (!watching) {
                watching = true;
                final PrintStream out = System.out;
                System.setOut(new PrintStream(new java.io.OutputStream() {
                    private final StringBuilder line = new StringBuilder();

                    @Override
                    public void write(int b) {
                        out.write(b);
                        if (b != '\n') {
                            line.append((char) b);
                            return;
                        }
                        Matcher m = Pattern.compile("PIN for .* is (\\d+)").matcher(line);
                        if (m.find()) pin = m.group(1);
                        line.setLength(0);
                    }
                }, true));
            }
        }
        Host.start();
        // a new Flow is a new process of the app: the inflater BaseActivity keeps for the process (made by its
        // first screen, used for popups) would otherwise belong to an earlier test's window manager
        try {
            java.lang.reflect.Field inflater = com.ralnevel.android.eventedge.BaseActivity.class.getDeclaredField("inflater");
            inflater.setAccessible(true);
            inflater.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Launches the manifest's launcher activity and waits until the app is quiet. */
    public Flow launch() throws Exception {
        launch(new Intent(RuntimeEnvironment.getApplication(), Class.forName(LAUNCHER)));
        settle();
        return this;
    }

    /** The intents the app started that none of its activities handles (viewer, dialer, browser, chooser), oldest first. */
    public List<Intent> outside() {
        return outside;
    }

    public Activity current() {
        return stack.get(stack.size() - 1).get();
    }

    /**
     * Closes the activities still open, top first, as the system does when the task ends. Tests call
     * it last: receivers registered with the process-wide LocalBroadcastManager would otherwise
     * outlive the test and get the next test's broadcasts.
     */
    public void close() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            try {
                if (!stack.get(i).get().isDestroyed()) {
                    to(stack.get(i), 0);
                    stack.get(i).destroy();
                }
            } catch (RuntimeException e) {
                System.out.println("closing " + stack.get(i).get() + ": " + e);
            }
        }
        stack.clear();
        startIntents.clear();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // as on a device, the activity underneath is paused first, and stopped once the new one shows
        if (!stack.isEmpty()) to(stack.get(stack.size() - 1), 1);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).create();
        // an activity that finishes in onCreate is not started or resumed
        if (!c.get().isFinishing()) {
            c.start().postCreate(null).resume().visible();
            states.put(c.get(), 2);
            for (ActivityController<? extends Activity> below : stack) to(below, 0);
        }
        stack.add((ActivityController) c);
        startIntents.add(intent);
    }

    /** Moves the activity to the state (0 stopped, 1 paused, 2 resumed) through the callbacks a device runs. */
    private void to(ActivityController<? extends Activity> c, int state) {
        Integer now = states.get(c.get());
        if (now == null || now == state) return;
        if (now == 0) c.restart();
        if (state == 2) c.resume();
        if (now == 2) c.pause();
        if (state == 0) c.stop();
        states.put(c.get(), state);
    }

    /** Runs the main looper and background work for the given time, following started and finished activities. */
    public void settle(double seconds) throws Exception {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            step();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    /** Like settle(seconds), and the main looper's clock moves on as much, running the posts that fall due. */
    public void elapse(double seconds) throws Exception {
        long end = SystemClock.uptimeMillis() + (long) (seconds * 1000);
        while (SystemClock.uptimeMillis() < end) {
            step();
            long ms = Math.min(50, end - SystemClock.uptimeMillis());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
            Thread.sleep(ms);
        }
    }

    /**
     * Like settle(seconds), until nothing has happened for half a second (at most 30 s). A running
     * AsyncTask (the app's network and database work) counts as something happening.
     */
    public void settle() throws Exception {
        long end = System.currentTimeMillis() + 30000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 500) {
            if (step() || !shadowOf(Looper.getMainLooper()).isIdle() || tasksRunning()) quietSince = System.currentTimeMillis();
            Thread.sleep(25);
        }
    }

    private static boolean tasksRunning() {
        return AsyncTask.THREAD_POOL_EXECUTOR instanceof ThreadPoolExecutor
                && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
    }

    private boolean step() throws Exception {
        Activity top = current();
        boolean changed = Host.runPendingWork();
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                System.out.println("(outside the app: " + next + ")");
                outside.add(next);
            } else {
                launch(next);
            }
        }
        // finished activities go, top first: paused, the one now on top started, given their
        // results and resumed, then they are stopped and destroyed
        List<ActivityController<? extends Activity>> gone = new ArrayList<>();
        List<Runnable> results = new ArrayList<>();
        for (int i = stack.size() - 1; i >= 0 && stack.size() > 1; i--) {
            Activity a = stack.get(i).get();
            if (a.isFinishing() || a.isDestroyed()) {
                int code = shadowOf(a).getResultCode();
                Intent data = shadowOf(a).getResultIntent();
                Intent started = startIntents.remove(i);
                gone.add(stack.remove(i));
                if (Integer.valueOf(2).equals(states.get(a))) to(gone.get(gone.size() - 1), 1);
                if (i > 0) {
                    Activity below = stack.get(i - 1).get();
                    results.add(() -> {
                        try {
                            shadowOf(below).receiveResult(started, code, data);
                        } catch (RuntimeException notForResult) {
                            // it was not started for a result
                        }
                    });
                }
            }
        }
        if (!gone.isEmpty()) {
            ActivityController<? extends Activity> now = stack.get(stack.size() - 1);
            if (Integer.valueOf(0).equals(states.get(now.get()))) to(now, 1);
            for (int i = results.size() - 1; i >= 0; i--) results.get(i).run();
            if (!now.get().isFinishing()) to(now, 2);
            for (ActivityController<? extends Activity> c : gone) {
                to(c, 0);
                if (!c.get().isDestroyed()) c.destroy();
                states.remove(c.get());
            }
        }
        return changed || top != current();
    }

    /**
     * The top screen's windows, lowest first: the activity's own, then the dialogs and popup windows
     * it shows (made with its context, or attached to its window). Windows left by other activities
     * take no commands.
     */
    private List<View> windows() {
        List<View> found = new ArrayList<>();
        View decor = current().getWindow().getDecorView();
        found.add(decor);
        for (View w : WindowManagerGlobal.getInstance().getWindowViews()) {
            Context c = w.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            boolean attached = ((WindowManager.LayoutParams) w.getLayoutParams()).token == decor.getWindowToken();
            if (w != decor && (c == current() || attached) && w.getVisibility() == View.VISIBLE) found.add(w);
        }
        return found;
    }

    /** The window that takes taps: the top screen's topmost that takes focus (an error bubble takes none). */
    private View root() {
        List<View> w = windows();
        for (int i = w.size() - 1; i > 0; i--) {
            if ((((WindowManager.LayoutParams) w.get(i).getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) return w.get(i);
        }
        return w.get(0);
    }

    /** The view's id name; for an image without one, the name of the resource its image came from. */
    private static String name(View v) {
        try {
            if (v.getId() != View.NO_ID) return v.getResources().getResourceEntryName(v.getId());
            if (v instanceof android.widget.ImageView && ((android.widget.ImageView) v).getDrawable() != null) {
                int res = shadowOf(((android.widget.ImageView) v).getDrawable()).getCreatedFromResId();
                if (res > 0) return v.getResources().getResourceEntryName(res);
            }
        } catch (RuntimeException ignored) {
            // no name
        }
        return "";
    }

    private void find(View v, String key, List<View> found) {
        if (v.getVisibility() != View.VISIBLE) return;
        String name = name(v);
        if (name.equals(key) || v instanceof TextView && ((TextView) v).getText().toString().trim().equalsIgnoreCase(key)
                || v instanceof EditText && ((EditText) v).getHint() != null && ((EditText) v).getHint().toString().trim().equalsIgnoreCase(key)) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) find(g.getChildAt(i), key, found);
        }
    }

    /** The first view showing the key that reacts to a tap (itself, a list row or a clickable parent). */
    public View find(String key) {
        List<View> found = new ArrayList<>();
        find(root(), key, found);
        for (View v : found) {
            for (View c = v; c != null; c = parent(c)) {
                if (c.isClickable() || c.getParent() instanceof AdapterView) return v;
            }
        }
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Like find, but a screen still loading (the app's background work is not seen by settle) gets
     * up to 20 s to show the key.
     */
    public View await(String key) {
        long end = System.currentTimeMillis() + 20000;
        View v = find(key);
        try {
            while (v == null && System.currentTimeMillis() < end) {
                settle(0.25);
                v = find(key);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return v;
    }

    /** Settles until the condition holds (settle does not see the app's background work), at most 20 s. */
    public boolean until(java.util.function.BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            settle(0.25);
        }
        return true;
    }

    public void tap(String key) {
        View v = await(key);
        if (v == null) {
            System.out.println("no view shows " + key);
            return;
        }
        for (View c = v; c != null; c = parent(c)) {
            if (c.isClickable() && !c.isEnabled()) {
                // a finger's tap does nothing on a disabled view
                System.out.println(key + " is disabled");
                return;
            }
            if (c.getParent() instanceof AdapterView && !(c.getParent() instanceof android.widget.Spinner)) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                return;
            }
            if (c.isClickable()) {
                c.performClick();
                return;
            }
        }
        // a view that handles touches itself (a title indicator, ...) gets a touch at its middle
        touch(v, v.getWidth() / 2f, v.getHeight() / 2f);
    }

    /** A finger's tap on the view at x, y (in its own coordinates). */
    public static void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** A long press on the view showing the key (a list row's or the view's own long-click action). */
    public void hold(String key) {
        View v = await(key);
        for (View c = v; c != null; c = parent(c)) {
            if (c.isLongClickable()) {
                c.performLongClick();
                return;
            }
            if (c.getParent() instanceof AdapterView && ((AdapterView<?>) c.getParent()).getOnItemLongClickListener() != null) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                list.getOnItemLongClickListener().onItemLongClick(list, c, pos, list.getItemIdAtPosition(pos));
                return;
            }
        }
        System.out.println("nothing to long-press shows " + key);
    }

    /**
     * Swipes the pager with the id (or the first on screen) to the next or previous page, or to page N
     * (from 1), as a finished swipe does: dragging, the page selected, settled.
     */
    public void swipe(String key, String where) {
        View v = key == null ? null : await(key);
        List<View> pagers = new ArrayList<>();
        if (v == null) views(root(), p -> p instanceof android.support.v4.view.ViewPager, pagers);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) (v != null ? v : pagers.isEmpty() ? null : pagers.get(0));
        if (pager == null || pager.getAdapter() == null) {
            System.out.println("no pager to swipe");
            return;
        }
        int page = where.equals("next") ? pager.getCurrentItem() + 1 : where.equals("prev") ? pager.getCurrentItem() - 1 : Integer.parseInt(where) - 1;
        if (page < 0 || page >= pager.getAdapter().getCount()) {
            System.out.println("no page " + (page + 1) + " of " + pager.getAdapter().getCount());
            return;
        }
        pager.beginFakeDrag();
        pager.setCurrentItem(page, false);
        pager.endFakeDrag();
    }

    /** Touches a rating bar (stars) or seek bar (value) where the value lies, as a finger does. */
    public void set(String key, float value) {
        View v = await(key);
        if (!(v instanceof AbsSeekBar)) {
            System.out.println("no rating or seek bar " + key);
            return;
        }
        AbsSeekBar bar = (AbsSeekBar) v;
        // a star is touched in its middle
        float part = bar instanceof RatingBar ? (value - 0.5f) / ((RatingBar) bar).getNumStars() : (value - bar.getMin()) / (bar.getMax() - bar.getMin());
        touch(bar, bar.getPaddingLeft() + part * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()), bar.getHeight() / 2f);
    }

    /** Accepts the permissions the top screen last asked for, as a user does in the system's dialog. */
    public void grant() {
        answer(true);
    }

    /** Refuses the permissions the top screen last asked for. */
    public void deny() {
        answer(false);
    }

    private void answer(boolean yes) {
        ShadowActivity.PermissionsRequest r = shadowOf(current()).getLastRequestedPermission();
        if (r == null || r == answered) {
            System.out.println("no permission asked for");
            return;
        }
        answered = r;
        if (yes) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(r.requestedPermissions);
        int[] results = new int[r.requestedPermissions.length];
        java.util.Arrays.fill(results, yes ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        // the system's dialog covered the screen: it was paused and comes back with the answer
        to(top, 1);
        current().onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
        to(top, 2);
    }

    /**
     * The outside app the top screen last asked for a result (the gallery, a file chooser) gives back
     * the file, as when the user picks it there.
     */
    public void pick(String file) {
        ShadowActivity.IntentForResult asked = null;
        // newest first; the rest (older asks, of any screen) are dropped with it
        for (ShadowActivity.IntentForResult r; (r = shadowOf(current()).getNextStartedActivityForResult()) != null; ) {
            if (asked == null && r.intent.getComponent() == null) asked = r;
        }
        if (asked == null) {
            System.out.println("nothing asked for a file");
            return;
        }
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        // the outside app covered the screen: it was stopped, and comes back with the file
        to(top, 0);
        to(top, 1);
        shadowOf(current()).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(new java.io.File(file))));
        to(top, 2);
    }

    /** The back key: a dialog or popup on top takes it (and closes), else the top screen. */
    public void back() {
        View w = root();
        if (w == current().getWindow().getDecorView()) {
            current().onBackPressed();
            return;
        }
        w.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        w.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
    }

    public void type(String key, String text) {
        View v = await(key);
        if (v instanceof EditText) ((EditText) v).setText(text.replace("$PIN", pin));
        else System.out.println("no field " + key);
    }

    public void shot(String file) throws Exception {
        View v = root();
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }

    /** What the screen shows: the top activity's texts, then its dialogs' and popups' and the last toast. */
    public String text() {
        StringBuilder sb = new StringBuilder("== " + current().getClass().getSimpleName() + "\n");
        List<View> w = windows();
        for (int i = 0; i < w.size(); i++) {
            if (i > 0) sb.append(w.get(i).getClass().getName().contains("Popup") ? "[popup]\n" : "[dialog]\n");
            collect(w.get(i), sb);
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) sb.append("[toast] ").append(toast).append('\n');
        return sb.toString();
    }

    public void show() {
        System.out.print(text());
        System.out.flush();
    }

    /**
     * The seeded path from the start to the main event's dashboard: language, event, its language,
     * log in as the seeded attendee with the PIN the server prints, past the coach marks.
     */
    public Flow toDashboard() throws Exception {
        return toDashboardAs("alex@example.com", null);
    }

    /** Taps the dashboard tile showing the title, paging the dashboard until the tile is on screen. */
    public void openTile(String title) throws Exception {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) find("dashboardpager");
        for (int i = 0; find(title) == null && i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i);
            settle();
        }
        tap(title);
        settle();
    }

    /**
     * Like toDashboard, as the attendee with the e-mail; for a new one (an e-mail the server has not
     * seen) the profile it asks for is created with the first name given. Tests that write to the
     * shared server use new attendees.
     */
    public Flow toDashboardAs(String email, String firstName) throws Exception {
        launch();
        tap("English");
        tap("btnRightAction");
        settle();
        tap("DevSummit Harbour");
        settle();
        tap("English");
        tap("btnRightAction");
        settle();
        type("login_email", email);
        tap("login_submit");
        settle();
        type("login_pin", "$PIN");
        tap("login_submit");
        settle();
        if (find("profile_first_name") != null) {
            type("profile_first_name", firstName);
            tap("profile_save");
            settle();
        }
        tap("Skip");
        settle();
        return this;
    }

    /**
     * The rows of the lists on screen (AdapterView and RecyclerView), each bound through its adapter
     * whether it is scrolled into view or not: one line a row, its texts joined by " | ".
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public String rows() {
        List<View> lists = new ArrayList<>();
        views(root(), v -> v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null
                || v instanceof android.support.v7.widget.RecyclerView && ((android.support.v7.widget.RecyclerView) v).getAdapter() != null, lists);
        StringBuilder sb = new StringBuilder();
        for (View v : lists) {
            int n = v instanceof AdapterView ? ((AdapterView<?>) v).getCount()
                    : ((android.support.v7.widget.RecyclerView) v).getAdapter().getItemCount();
            for (int i = 0; i < n; i++) {
                View row;
                if (v instanceof AdapterView) {
                    row = ((AdapterView<?>) v).getAdapter().getView(i, null, (ViewGroup) v);
                } else {
                    android.support.v7.widget.RecyclerView.Adapter a = ((android.support.v7.widget.RecyclerView) v).getAdapter();
                    android.support.v7.widget.RecyclerView.ViewHolder h = a.createViewHolder((ViewGroup) v, a.getItemViewType(i));
                    a.bindViewHolder(h, i);
                    row = h.itemView;
                }
                StringBuilder one = new StringBuilder();
                collect(row, one);
                sb.append(one.toString().trim().replace("\n", " | ")).append('\n');
            }
        }
        return sb.toString();
    }

    /** The visible views under v that match, without looking inside a match. */
    private static void views(View v, java.util.function.Predicate<View> match, List<View> found) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (match.test(v)) found.add(v);
        else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), match, found);
        }
    }

    private static View parent(View v) {
        return v.getParent() instanceof View ? (View) v.getParent() : null;
    }

    private void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText();
            if (s.length() == 0 && t instanceof EditText && t.getHint() != null) s = "(" + t.getHint() + ")";
            String id = "";
            try {
                if (v.getId() != View.NO_ID) id = " #" + v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException ignored) {
                // no name
            }
            if (s.length() > 0 || t instanceof EditText) sb.append(t instanceof EditText ? "[field" + id + "] " : "").append(s).append('\n');
        }
        else if (v instanceof AbsSeekBar) {
            sb.append(v instanceof RatingBar ? "[rating #" : "[seek bar #").append(name(v)).append("] ")
                    .append(v instanceof RatingBar ? String.valueOf(((RatingBar) v).getRating()) : String.valueOf(((AbsSeekBar) v).getProgress())).append('\n');
        }
        else if (v instanceof android.webkit.WebView) {
            sb.append("[web ").append(((android.webkit.WebView) v).getUrl()).append("]\n");
        }
        else if (v instanceof android.widget.ImageView && v.isClickable() && !name(v).isEmpty()) {
            sb.append(v.getId() != View.NO_ID ? "[button #" : "[button ").append(name(v)).append("]\n");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }
}
