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
    static final Class<?>[] MODULES = {main.class, chatactivity.class, aprsis.class, digi_tracker.class, gpsrx.class,
            messaging.class, calllist.class, mapper.class, configure.class, flashlight.class, anywheresoftware.b4a.BA.class};

    @Before
    public void newProcess() throws Exception {
        for (Class<?> c : MODULES)
            for (Field f : c.getDeclaredFields()) {
                if (!java.lang.reflect.Modifier.isStatic(f.getModifiers()) || java.lang.reflect.Modifier.isFinal(f.getModifiers()))
                    continue;
                f.setAccessible(true);
                if (f.getName().matches("processBA|mostCurrent|previousOne|applicationContext"))
                    f.set(null, null);
                else if (f.getName().matches("isFirst|afterFirstLayout|processGlobalsRun"))
                    f.set(null, f.getName().equals("isFirst"));
            }
    }

    static void idle(long ms) {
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
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            sb.append(v.getClass().getSimpleName()).append(" at ").append(v.getLeft()).append(',').append(v.getTop())
                    .append(": ").append(v instanceof TextView ? ((TextView) v).getText() : "").append('\n');
        }
        return sb.toString();
    }
}
