package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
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
                if (!stack.get(i).get().isDestroyed()) stack.get(i).pause().stop().destroy();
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
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).create();
        // as on a device, an activity that finishes in onCreate is not started or resumed
        if (!c.get().isFinishing()) c.start().postCreate(null).resume().visible();
        stack.add((ActivityController) c);
        startIntents.add(intent);
    }

    /** Runs the main looper and background work for the given time, following started and finished activities. */
    public void settle(double seconds) throws Exception {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            step();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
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
        for (int i = stack.size() - 1; i >= 0 && stack.size() > 1; i--) {
            Activity a = stack.get(i).get();
            if (a.isFinishing() || a.isDestroyed()) {
                int code = shadowOf(a).getResultCode();
                Intent data = shadowOf(a).getResultIntent();
                Intent started = startIntents.remove(i);
                stack.remove(i).pause().stop().destroy();
                if (i > 0) {
                    try {
                        shadowOf(stack.get(i - 1).get()).receiveResult(started, code, data);
                    } catch (RuntimeException notForResult) {
                        // it was not started for a result
                    }
                    if (i - 1 == stack.size() - 1) stack.get(i - 1).resume();
                }
            }
        }
        return changed || top != current();
    }

    private View root() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) return d.getWindow().getDecorView();
        return current().getWindow().getDecorView();
    }

    private void find(View v, String key, List<View> found) {
        if (v.getVisibility() != View.VISIBLE) return;
        String name = "";
        try {
            if (v.getId() != View.NO_ID) name = v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException ignored) {
            // no name
        }
        if (name.equals(key) || v instanceof TextView && ((TextView) v).getText().toString().trim().equalsIgnoreCase(key)) {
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
            for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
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
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.getParent() instanceof AdapterView) {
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
        v.performClick();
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

    /** What the screen shows: the top activity's texts, then a dialog's and the last toast. */
    public String text() {
        StringBuilder sb = new StringBuilder("== " + current().getClass().getSimpleName() + "\n");
        collect(current().getWindow().getDecorView(), sb);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            sb.append("[dialog]\n");
            collect(d.getWindow().getDecorView(), sb);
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
        lists(root(), lists);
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

    private void lists(View v, List<View> found) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null
                || v instanceof android.support.v7.widget.RecyclerView && ((android.support.v7.widget.RecyclerView) v).getAdapter() != null) {
            found.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) lists(((ViewGroup) v).getChildAt(i), found);
        }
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
        else if (v instanceof android.widget.ImageView && v.isClickable() && v.getId() != View.NO_ID) {
            try {
                sb.append("[button #").append(v.getResources().getResourceEntryName(v.getId())).append("]\n");
            } catch (RuntimeException ignored) {
                // no name
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }
}
