/*
 * Handles a thread's uncaught exception by building a plain-text crash report, showing it in
 * ForceCloseActivity and then ending the process. The report holds the stack trace, the crash
 * time, the app version, device build fields and firmware versions, under fixed section headers.
 * It is passed as the "error" intent extra. The handler then calls System.exit(1), so no other
 * handler runs after it.
 */
package com.lordetro.captune.utilities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lordetro.captune.view.ForceCloseActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class GlobalExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String LINE_SEPARATOR = "\n";
    private static final String TAG = "GlobalExceptionHandler";

    private Context mContext;

    public GlobalExceptionHandler(Context aContext) {
        mContext = aContext;
    }

    @Override
    public void uncaughtException(Thread aThread, Throwable aThrowable) {
        // printStackTrace writes the trace, including any cause chain, into the StringWriter so it
        // can be appended as text.
        final Writer lResult = new StringWriter();
        PrintWriter lPrintWriter = new PrintWriter(lResult);
        aThrowable.printStackTrace(lPrintWriter);

        // Error Decription
        StringBuilder lBuilder = new StringBuilder();
        lBuilder.append("************ ERROR INFO ************").append(LINE_SEPARATOR).append(LINE_SEPARATOR);

        // Locale.US keeps weekday and month names in English whatever the device language; the
        // pattern gives day name, day, month, year and 24-hour time.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy, HH:mm", Locale.US);
        final Calendar c = Calendar.getInstance();

        lBuilder.append("Date & Time crash occured : " + sdf.format(c.getTime()));
        lBuilder.append(LINE_SEPARATOR).append(LINE_SEPARATOR);
        lBuilder.append(lResult.toString());

        // System Information.
        lBuilder.append(LINE_SEPARATOR).append("************ Build INFO ************").append(LINE_SEPARATOR).append(LINE_SEPARATOR);
        lBuilder.append("CapTune APK Version: " + AppUtils.getAppVersion(mContext));

        lBuilder.append(LINE_SEPARATOR).append("************ DEVICE INFO ***********").append(LINE_SEPARATOR).append(LINE_SEPARATOR);
        lBuilder.append("Brand: ").append(Build.BRAND).append(LINE_SEPARATOR);
        lBuilder.append("Device: ").append(Build.DEVICE).append(LINE_SEPARATOR);
        lBuilder.append("Model: ").append(Build.MODEL).append(LINE_SEPARATOR);
        lBuilder.append("Id: ").append(Build.ID).append(LINE_SEPARATOR);
        lBuilder.append("Product: ").append(Build.PRODUCT).append(LINE_SEPARATOR);

        lBuilder.append(LINE_SEPARATOR).append("************ FIRMWARE ************").append(LINE_SEPARATOR).append(LINE_SEPARATOR);
        lBuilder.append("SDK: ").append(Build.VERSION.SDK_INT).append(LINE_SEPARATOR);
        lBuilder.append("Release: ").append(Build.VERSION.RELEASE).append(LINE_SEPARATOR);
        lBuilder.append("Incremental: ").append(Build.VERSION.INCREMENTAL).append(LINE_SEPARATOR);

        new StringBuilder("Error Detail:").append(lBuilder.toString());

        // Start the force close activity with the error report.
        Intent intent = new Intent(mContext, ForceCloseActivity.class);
        intent.putExtra("error", lBuilder.toString());
        // The flag is needed because mContext need not be an Activity, and starting an activity
        // from a non-Activity context requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);

        // kill current process.
        System.exit(1);
    }

}
