package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

    public Activity current() {
        return stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.add((ActivityController) Robolectric.buildActivity(cls, intent).setup());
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

    /** Like settle(seconds), until nothing has happened for half a second (at most 30 s). */
    public void settle() throws Exception {
        long end = System.currentTimeMillis() + 30000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 500) {
            if (step() || !shadowOf(Looper.getMainLooper()).isIdle()) quietSince = System.currentTimeMillis();
            Thread.sleep(25);
        }
    }

    private boolean step() throws Exception {
        Activity top = current();
        boolean changed = Host.runPendingWork();
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                System.out.println("(outside the app: " + next + ")");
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

    public void tap(String key) {
        View v = find(key);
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
        View v = find(key);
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
        launch();
        tap("English");
        tap("btnRightAction");
        settle();
        tap("DevSummit Harbour");
        settle();
        tap("English");
        tap("btnRightAction");
        settle();
        type("login_email", "alex@example.com");
        tap("login_submit");
        settle();
        type("login_pin", "$PIN");
        tap("login_submit");
        settle();
        tap("Skip");
        settle();
        return this;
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
