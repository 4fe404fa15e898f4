/*
 * Frees memory by killing background processes of other packages, at most once a minute across all
 * instances. boostRam checks the shared last-boost time: inside the window it opens
 * AlreadyBoostActivity, otherwise it records the time and runs ClearRamTask on the thread pool.
 * The task reads available memory, kills the packages found in running processes or services,
 * measures again, and shows the difference in a toast.
 */
package com.bravoria.assistive.touch.TouchPanel.controller;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import com.bravoria.assistive.touch.Activity.AlreadyBoostActivity;

import java.util.List;

public class ClearRamController {
    /**
     * Static, so one boost timestamp is shared by every instance; 0 means no boost has happened
     * yet in this process.
     */
    public static long lastBoostTime;
    /**
     * Available memory in bytes before killing, kept so the second reading can be compared with
     * it.
     */
    private long availableMemory;
    private Context context;
    private ActivityManager.MemoryInfo memoryInfo;
    private List<ActivityManager.RunningAppProcessInfo> runningProcesses;
    private PackageManager packageManager;
    private ActivityManager activityManager;

    public ClearRamController(Context context) {
        this.context = context;
        this.activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        this.packageManager = this.context.getPackageManager();
    }

    public void killProcess(String packageName) {
        this.activityManager.killBackgroundProcesses(packageName);
        Log.d("ClearRamController", "kill " + packageName);
    }

    public void boostRam(boolean isResident) {
        if (wasBoostedRecently()) {
            Intent intent = new Intent(this.context, AlreadyBoostActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
            return;
        }
        // The time is marked before the task runs, so a second tap during a slow cleanup already
        // falls inside the window.
        markBoosted();
        new ClearRamTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // True while less than a minute has passed since the last boost
    public static boolean wasBoostedRecently() {
        long currentTime = System.currentTimeMillis();
        Log.d("ClearRamController", "Cur: " + currentTime + " Last: " + lastBoostTime);
        // A negative difference, as after a clock set back, counts as not recent. Example: a last
        // boost at 100000 ms and now 150000 ms give 50000, which is within 60000, so the result is
        // true.
        return lastBoostTime != 0L && currentTime - lastBoostTime <= DateUtils.MINUTE_IN_MILLIS && currentTime - lastBoostTime >= 0L;
    }

    public static void markBoosted() {
        lastBoostTime = System.currentTimeMillis();
    }

    class ClearRamTask extends AsyncTask<Void, Void, Float> {
        @Override
        protected Float doInBackground(Void... args) {
            return cleanMemory(args);
        }

        @Override
        protected void onPostExecute(Float freedMB) {
            showResult(freedMB);
            super.onPostExecute(freedMB);
        }

        protected Float cleanMemory(Void... args) {
            memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            availableMemory = memoryInfo.availMem;
            // Up to Lollipop, the running app process list is walked; later versions walk running
            // services instead, and both skip this app's own package.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                runningProcesses = activityManager.getRunningAppProcesses();
                for (int i = 0; i < runningProcesses.size(); i++) {
                    String packageName = runningProcesses.get(i).processName;
                    try {
                        packageManager.getApplicationInfo(packageName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (!context.getPackageName().equalsIgnoreCase(packageName)) {
                        killProcess(packageName);
                    }
                }
            } else {
                for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
                    String packageName;
                    try {
                        packageName = service.service.getPackageName();
                        packageManager.getApplicationInfo(packageName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        packageName = null;
                    }
                    // A package that cannot be resolved is left alone.
                    if (packageName != null && !context.getPackageName().equalsIgnoreCase(packageName)) {
                        killProcess(packageName);
                    }
                }
            }
            // Reuses the same MemoryInfo for the second reading. The long difference is divided
            // before the float cast, so a gain of 3670016 bytes (3.5 MB) gives 3.0.
            activityManager.getMemoryInfo(memoryInfo);
            return (float) ((memoryInfo.availMem - availableMemory) / 1048576);
        }

        protected void showResult(Float freedMB) {
            // A gain of zero or less shows the good-condition message instead.
            if (freedMB > 0.0f) {
                Toast.makeText(context, "Freed RAM: " + String.format("%.0f", freedMB) + "MB", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "Your phone is in good condition.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
