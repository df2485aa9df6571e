// Stand-in for the support library's ActivityCompat (Maven Central's only support-v4 lacks these
// members): each call hands on to the framework's own.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;

public class ActivityCompat
{
    public static int checkSelfPermission(Context context, String permission)
    {
        return context.checkSelfPermission(permission);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission)
    {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode)
    {
        activity.requestPermissions(permissions, requestCode);
    }
}
