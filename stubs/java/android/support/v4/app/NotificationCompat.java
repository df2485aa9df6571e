// Stand-in for the support library's NotificationCompat (Maven Central's only support-v4 lacks
// these members): Builder and BigTextStyle hand on to the framework's Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat
{
    public static class Builder
    {
        private final Notification.Builder mBuilder;

        @SuppressWarnings("deprecation")
        public Builder(Context context)
        {
            mBuilder = new Notification.Builder(context);
        }

        public Builder setSmallIcon(int icon)
        {
            mBuilder.setSmallIcon(icon);
            return this;
        }

        public Builder setContentTitle(CharSequence title)
        {
            mBuilder.setContentTitle(title);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon)
        {
            mBuilder.setLargeIcon(icon);
            return this;
        }

        public Builder setTicker(CharSequence tickerText)
        {
            mBuilder.setTicker(tickerText);
            return this;
        }

        public Builder setContentText(CharSequence text)
        {
            mBuilder.setContentText(text);
            return this;
        }

        public Builder setStyle(BigTextStyle style)
        {
            // Unlike the support library, which accepts a null style and skips styles below
            // Android 4.1, this dereferences style and calls the framework's setStyle, which needs
            // API 16.
            mBuilder.setStyle(style.mStyle);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent)
        {
            mBuilder.setContentIntent(intent);
            return this;
        }

        public Notification build()
        {
            return mBuilder.build();
        }
    }

    public static class BigTextStyle
    {
        final Notification.BigTextStyle mStyle = new Notification.BigTextStyle();

        public BigTextStyle setBigContentTitle(CharSequence title)
        {
            mStyle.setBigContentTitle(title);
            return this;
        }

        public BigTextStyle bigText(CharSequence cs)
        {
            mStyle.bigText(cs);
            return this;
        }
    }
}
