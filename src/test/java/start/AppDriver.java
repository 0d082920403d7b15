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

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part of the app here: starts the stand-in server, launches the manifest's launcher
 * activity under Robolectric with the real Application, and takes plain commands from standard input:
 * tap TEXT|ID, type ID TEXT, back, wait [SECONDS], show, shot FILE.png, quit. After each command it
 * prints what the screen shows. Run it with ./start (not a test: surefire skips it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Host.JobShadow.class)
public class AppDriver {

    static final String LAUNCHER = "com.ralnevel.android.eventedge.publicis_media2018.SplashScreen2";

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> startIntents = new ArrayList<>();

    @Test
    public void run() throws Exception {
        Host.start();
        launch(new Intent(RuntimeEnvironment.getApplication(), Class.forName(LAUNCHER)));
        settle(3);
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            String[] parts = line.split("\\s+", 3);
            String cmd = parts[0].toLowerCase();
            try {
                if (cmd.equals("quit")) break;
                else if (cmd.equals("tap")) tap(line.substring(3).trim());
                else if (cmd.equals("type")) type(parts[1], parts.length > 2 ? parts[2] : "");
                else if (cmd.equals("back")) current().onBackPressed();
                else if (cmd.equals("wait")) settle(parts.length > 1 ? Double.parseDouble(parts[1]) : 2);
                else if (cmd.equals("shot")) shot(parts[1]);
                else if (!cmd.equals("show")) System.out.println("commands: tap TEXT|ID, type ID TEXT, back, wait [s], show, shot FILE, quit");
                settle(0.5);
            } catch (Throwable t) {
                System.out.println("error: " + t);
            }
            show();
        }
    }

    private Activity current() {
        return stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.add((ActivityController) Robolectric.buildActivity(cls, intent).setup());
        startIntents.add(intent);
    }

    /** Runs the main looper and background work for the given time, following started and finished activities. */
    private void settle(double seconds) throws Exception {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            Host.runPendingWork();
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
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    private View root() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) return d.getWindow().getDecorView();
        return current().getWindow().getDecorView();
    }

    private View find(View v, String key) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() != View.NO_ID) {
            try {
                if (v.getResources().getResourceEntryName(v.getId()).equals(key)) return v;
            } catch (RuntimeException ignored) {
                // no name
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equalsIgnoreCase(key)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), key);
                if (f != null) return f;
            }
        }
        return null;
    }

    private void tap(String key) {
        View v = find(root(), key);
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
            if (c.isClickable() || c.hasOnClickListeners()) {
                c.performClick();
                return;
            }
        }
        v.performClick();
    }

    private void type(String key, String text) {
        View v = find(root(), key);
        if (v instanceof EditText) ((EditText) v).setText(text);
        else System.out.println("no field " + key);
    }

    private void shot(String file) throws Exception {
        View v = root();
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }

    private void show() {
        System.out.println("== " + current().getClass().getSimpleName());
        StringBuilder sb = new StringBuilder();
        collect(current().getWindow().getDecorView(), sb);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            sb.append("[dialog]\n");
            collect(d.getWindow().getDecorView(), sb);
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) sb.append("[toast] ").append(toast).append('\n');
        System.out.print(sb);
        System.out.flush();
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
