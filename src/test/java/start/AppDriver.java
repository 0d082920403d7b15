package start;

import android.widget.EditText;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of the app here: starts the stand-in server, launches the manifest's launcher
 * activity under Robolectric with the real Application, and takes plain commands from standard input:
 * tap TEXT|ID, hold TEXT|ID, type ID|HINT TEXT, swipe [ID] next|prev|N, set ID VALUE, grant, deny, pick FILE, back,
 * wait [SECONDS], show, shot FILE.png, quit. In typed text, $PIN stands
 * for the last PIN the stand-in server printed. After each command it prints what the screen shows.
 * Run it with ./start (not a test: surefire skips it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppDriver {

    @Test
    public void run() throws Exception {
        Flow app = new Flow().launch();
        app.show();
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
                else if (cmd.equals("tap")) app.tap(line.substring(3).trim());
                else if (cmd.equals("hold")) app.hold(line.substring(4).trim());
                else if (cmd.equals("type")) {
                    // the field is named by its id or its hint, which may take several words
                    String rest = line.substring(4).trim();
                    int cut = rest.indexOf(' ') < 0 ? rest.length() : rest.indexOf(' ');
                    for (int i = rest.lastIndexOf(' '); i > cut; i = rest.lastIndexOf(' ', i - 1)) {
                        if (app.find(rest.substring(0, i)) instanceof EditText) {
                            cut = i;
                            break;
                        }
                    }
                    app.type(rest.substring(0, cut), rest.substring(cut).trim());
                }
                else if (cmd.equals("swipe")) app.swipe(parts.length > 2 ? parts[1] : null, parts[parts.length - 1]);
                else if (cmd.equals("set")) app.set(parts[1], Float.parseFloat(parts[2]));
                else if (cmd.equals("grant")) app.grant();
                else if (cmd.equals("deny")) app.deny();
                else if (cmd.equals("pick")) app.pick(line.substring(4).trim());
                else if (cmd.equals("back")) app.back();
                else if (cmd.equals("wait")) app.elapse(parts.length > 1 ? Double.parseDouble(parts[1]) : 2);
                else if (cmd.equals("shot")) app.shot(parts[1]);
                else if (!cmd.equals("show")) System.out.println("commands: tap TEXT|ID, hold TEXT|ID, type ID|HINT TEXT, swipe [ID] next|prev|N, set ID VALUE, grant, deny, pick FILE, back, wait [s], show, shot FILE, quit");
                app.settle();
            } catch (Throwable t) {
                System.out.println("error: " + t);
            }
            app.show();
        }
    }
}
