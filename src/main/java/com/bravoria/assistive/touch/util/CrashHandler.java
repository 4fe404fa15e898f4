/*
 * Becomes the process-wide default uncaught-exception handler when init first runs, keeping the
 * handler it replaces and storing a context for later. On an uncaught exception it logs the
 * throwable, has AlarmManager start AssistiveTouchService about one second later, and kills its
 * own process. init must run before any crash so the context used for the restart is set.
 */
package com.bravoria.assistive.touch.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bravoria.assistive.touch.Service.AssistiveTouchService;

/**
 * It is a default crash handler
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;
	/**
	 * Guards the lazy creation so that only one instance, and so only one handler registration,
	 * comes from calls to init.
	 */
	static Object lock = new Object();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
		// Read before replacing it, so the handler that was in place is still reachable.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	private static CrashHandler getInstance() {
		synchronized (lock) {
			if (instance == null) {
				instance = new CrashHandler();
			}
		}
		return instance;
	}

	public static void init(Context context) {
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.setContext(context);
	}

	private void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleThrowable returns true on every path, so the restart-and-kill branch is the one
		// taken.
		if (!handleThrowable(ex) && defaultHandler != null) {

			defaultHandler.uncaughtException(thread, ex);
		} else {
			scheduleRestart();

			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}

	/**
	 * @param ex exception
	 * @return true if exception handled implicitly
	 */
	private boolean handleThrowable(Throwable ex) {
		if (ex == null) {
			return true;
		}
		Logger.error("CrashHandler", "", ex);


		return true;
	}

	private void scheduleRestart() {

		AlarmManager alarmManager = (AlarmManager) this.context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		Intent restartIntent = new Intent(this.context, AssistiveTouchService.class);
		PendingIntent pendingIntent = PendingIntent.getService(this.context.getApplicationContext(),
															0,
															restartIntent,
															PendingIntent.FLAG_CANCEL_CURRENT);
		// RTC_WAKEUP at the current time plus 1000 ms fires one second after the crash even while
		// the device sleeps. FLAG_CANCEL_CURRENT replaces a restart still pending from an earlier
		// crash.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, pendingIntent);

	}

}
