/*
 * Stand-in for B4A's Notification object, written for this project from its callers: an ongoing
 * or one-off notice on the app's channel that opens the given activity module.
 */
package anywheresoftware.b4a.objects;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import anywheresoftware.b4a.BA;

public class NotificationWrapper {
    private static final String CHANNEL = "aprs";
    private int icon;
    private boolean ongoing, sound, vibrate, light;
    private String title = "", body = "";
    private PendingIntent content;

    public void Initialize() {
        icon = android.R.drawable.stat_notify_chat;
        ongoing = sound = vibrate = light = false;
    }

    public void setIcon(String name) {
        Context c = BA.applicationContext;
        icon = c.getResources().getIdentifier(name, "drawable", c.getPackageName());
    }

    public void setOnGoingEvent(boolean value) {
        ongoing = value;
    }

    public void setSound(boolean value) {
        sound = value;
    }

    public void setVibrate(boolean value) {
        vibrate = value;
    }

    public void setLight(boolean value) {
        light = value;
    }

    public void SetInfo(BA ba, String title, String body, Object activity) {
        this.title = title;
        this.body = body;
        content = PendingIntent.getActivity(ba.context, 0, new Intent(ba.context, (Class<?>) activity), PendingIntent.FLAG_IMMUTABLE);
    }

    public Notification getObject() {
        NotificationManager nm = manager();
        nm.createNotificationChannel(new NotificationChannel(CHANNEL, "APRS", NotificationManager.IMPORTANCE_DEFAULT));
        int defaults = (sound ? Notification.DEFAULT_SOUND : 0) | (vibrate ? Notification.DEFAULT_VIBRATE : 0) | (light ? Notification.DEFAULT_LIGHTS : 0);
        return new Notification.Builder(BA.applicationContext, CHANNEL).setSmallIcon(icon).setContentTitle(title)
                .setContentText(body).setOngoing(ongoing).setContentIntent(content).setDefaults(defaults).build();
    }

    public void Notify(int id) {
        manager().notify(id, getObject());
    }

    public void Cancel(int id) {
        manager().cancel(id);
    }

    private static NotificationManager manager() {
        return (NotificationManager) BA.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
