// Stands in for androidx.core's NotificationCompat, handing on to android.app.Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

public class NotificationCompat {
    public static class Builder {
        private final Notification.Builder b;

        public Builder(Context context) {
            b = new Notification.Builder(context);
        }

        public Builder setSmallIcon(int icon) { b.setSmallIcon(icon); return this; }
        public Builder setLargeIcon(Bitmap icon) { b.setLargeIcon(icon); return this; }
        public Builder setContentTitle(CharSequence title) { b.setContentTitle(title); return this; }
        public Builder setContentText(CharSequence text) { b.setContentText(text); return this; }
        public Builder setStyle(BigTextStyle style) { b.setStyle(style.s); return this; }
        public Builder setAutoCancel(boolean autoCancel) { b.setAutoCancel(autoCancel); return this; }
        public Builder setDefaults(int defaults) { b.setDefaults(defaults); return this; }
        public Builder setContentIntent(PendingIntent intent) { b.setContentIntent(intent); return this; }
        public Builder setContent(RemoteViews views) { b.setContent(views); return this; }
        public Notification build() { return b.build(); }
    }

    public static class BigTextStyle {
        final Notification.BigTextStyle s = new Notification.BigTextStyle();

        public BigTextStyle bigText(CharSequence text) { s.bigText(text); return this; }
    }
}
