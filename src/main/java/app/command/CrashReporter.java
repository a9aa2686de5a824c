/*
 * A process-wide singleton puts itself in front of the default uncaught-exception handler. init
 * must run first: it sets the log file and installs the handler. Each crash then appends a
 * timestamp, the thread name and the stack trace before the earlier handler runs.
 */
package app.command;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Uncaught-exception handler: writes the stack trace to files/crash.log, then hands the exception
 * on to the handler that was installed before.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {
    private static final CrashReporter instance = new CrashReporter();
    private Thread.UncaughtExceptionHandler previous;
    private File logFile;

    public static CrashReporter getInstance() {
        return instance;
    }

    public void init(Context context) {
        logFile = new File(context.getFilesDir(), "crash.log");
        // The check stops a repeated init from storing this object as its own previous handler,
        // which would make uncaughtException call itself forever.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Append mode keeps earlier crashes in the log; a failure to write is only logged, so the
        // chain below still runs.
        try (PrintWriter out = new PrintWriter(new FileWriter(logFile, true))) {
            out.println(System.currentTimeMillis() + " " + t.getName());
            e.printStackTrace(out);
        } catch (Exception ex) {
            Log.e("CrashReporter", "cannot write crash log", ex);
        }
        // The earlier handler still gets the exception after logging; if none was installed,
        // nothing more happens here.
        if (previous != null) previous.uncaughtException(t, e);
    }
}
