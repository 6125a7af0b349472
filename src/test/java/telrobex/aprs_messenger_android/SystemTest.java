package telrobex.aprs_messenger_android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Plays the system's part: a new process for each test, the recorded starts run, the main looper idled. */
@RunWith(RobolectricTestRunner.class)
public abstract class SystemTest {
    /**
     * Static fields survive from one test to the next, so the fields of these classes are reset
     * before each test, as a new process would have them.
     */
    static final Class<?>[] MODULES = {main.class, chatactivity.class, aprsis.class, digi_tracker.class, gpsrx.class,
            messaging.class, calllist.class, mapper.class, configure.class, flashlight.class, anywheresoftware.b4a.BA.class};

    @Before
    public void newProcess() throws Exception {
        for (Class<?> c : MODULES)
            for (Field f : c.getDeclaredFields()) {
                // Only static, non-final fields can be reset by set(null, ...).
                if (!java.lang.reflect.Modifier.isStatic(f.getModifiers()) || java.lang.reflect.Modifier.isFinal(f.getModifiers()))
                    continue;
                f.setAccessible(true);
                // Only these names are changed. isFirst goes back to true and the other flags to
                // false, so the modules run their first-start paths again; other statics keep
                // their values.
                if (f.getName().matches("processBA|mostCurrent|previousOne|applicationContext"))
                    f.set(null, null);
                else if (f.getName().matches("isFirst|afterFirstLayout|processGlobalsRun"))
                    f.set(null, f.getName().equals("isFirst"));
            }
    }

    static java.nio.file.Path file(String name) {
        return RuntimeEnvironment.getApplication().getFilesDir().toPath().resolve(name);
    }

    /** Saves the station's settings as the configure screen does. */
    static void saveSettings(String call, String passcode) throws Exception {
        // These are the files the configure screen writes, with the same login line format.
        java.nio.file.Files.writeString(file("mycall.txt"), call);
        java.nio.file.Files.writeString(file("mycall_1.txt"), call + ">");
        java.nio.file.Files.writeString(file("passcode.txt"), passcode);
        java.nio.file.Files.writeString(file("login.txt"),
                "user " + call + " pass " + passcode + " vers APRS_Messenger_Android v24 filter t/m m/80");
    }

    /** Another station on the APRS-IS stand-in. */
    static class Station implements AutoCloseable {
        final java.net.Socket socket;
        final java.io.BufferedReader in;

        Station(String call) throws Exception {
            // The port must match the AprsIsServer port that the tests open.
            socket = new java.net.Socket("127.0.0.1", 14580);
            socket.setSoTimeout(5000);
            in = new java.io.BufferedReader(new java.io.InputStreamReader(socket.getInputStream()));
            send("user " + call + " pass 1234 vers test");
            // The server's reply to the login is read and dropped, so that receive sees only
            // traffic.
            in.readLine();
        }

        void send(String line) throws Exception {
            // APRS-IS lines end with CRLF.
            socket.getOutputStream().write((line + "\r\n").getBytes());
        }

        /** The next line that is not empty, waiting while the app's main looper runs. */
        String receive() throws Exception {
            long end = System.currentTimeMillis() + 5000;
            // Reads time out after 50 ms so the main looper can be idled between tries; the app
            // runs on this thread and would starve during a blocking read. Empty lines are
            // skipped. Null means end of stream or 5 s with nothing.
            socket.setSoTimeout(50);
            while (System.currentTimeMillis() < end) {
                try {
                    String line = in.readLine();
                    if (line == null || !line.isEmpty())
                        return line;
                } catch (java.net.SocketTimeoutException e) {
                    idle(10);
                }
            }
            return null;
        }

        @Override
        public void close() throws Exception {
            socket.close();
        }
    }

    /** Idles the main looper until the condition holds, as background threads post to it. */
    static void await(java.util.function.BooleanSupplier condition) throws Exception {
        // At most 500 rounds of 10 ms: the sleep gives background threads real time, and the idle
        // runs what they posted.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(10);
        }
        org.junit.Assert.assertTrue(condition.getAsBoolean());
    }

    static void idle(long ms) {
        // idleFor moves the paused looper's clock forward, so timers due within that span fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts an activity as the system does and lets it lay out. */
    static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        idle(100);
        return a;
    }

    /** Runs the activity that was last asked to start. */
    static Activity nextActivity() throws Exception {
        Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The recorded intent is passed on, so the activity sees its extras.
        return launch(Class.forName(in.getComponent().getClassName()).asSubclass(Activity.class), in);
    }

    /** Runs the service start that was asked for, as the system does. */
    static Service nextService() throws Exception {
        Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Service s = Robolectric.buildService(Class.forName(in.getComponent().getClassName()).asSubclass(Service.class), in)
                .create().startCommand(0, 1).get();
        idle(0);
        return s;
    }

    /** The views of a screen, one a line: name of its type, text. */
    static String screen(Activity a) {
        StringBuilder sb = new StringBuilder();
        // Only the direct children of the layout root are listed.
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            sb.append(v.getClass().getSimpleName()).append(" at ").append(v.getLeft()).append(',').append(v.getTop())
                    .append(": ").append(v instanceof TextView ? ((TextView) v).getText() : "").append('\n');
        }
        return sb.toString();
    }
}
