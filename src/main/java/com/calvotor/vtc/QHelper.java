package com.calvotor.vtc;

import android.content.Context;

/**
 * Eagerly created singleton. The context and activity stay null until their setters are called.
 */
public class QHelper {

    private static QHelper ourInstance = new QHelper();

    public static QHelper getInstance() { return ourInstance; }

    public String printStackTrace()
    {
        String s = "";
        StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        // Skips the innermost frames so output starts near the caller, and caps output at 17
        // frames (indexes 3 to 19).
        for (int i = 3; (i < ste.length && i < 20); i++) {
            s += ste[i].toString()+"\n";
        }
        return s;
    }

    private Context context;

    private QHelper() { }

    public Context getMotherOfContext() { return context; }

    public void setPublicContext(Context ctx) { context = ctx; }


    private VTCActivity refActivity;

    public VTCActivity getGL2JNIActivity() { return refActivity; }

    public void setGL2JNIActivity(VTCActivity act) { refActivity = act; }
}
