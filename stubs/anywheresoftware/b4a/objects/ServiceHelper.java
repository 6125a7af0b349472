/*
 * Stand-in for B4A's service helper, written for this project from its callers.
 */
package anywheresoftware.b4a.objects;

import android.app.Notification;
import android.app.Service;
import android.os.StrictMode;

public class ServiceHelper {
    private final Service service;

    public ServiceHelper(Service service) {
        this.service = service;
    }

    /** The modules write to their sockets on the main thread, as B4A programs do. */
    public static void init() {
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
    }

    public void StartForeground(int id, Notification notification) {
        service.startForeground(id, notification);
    }
}
