/*
 * Runs as the scheduled job. It registers Hub's broadcast receiver for connectivity changes and
 * records that registration in a process-wide flag, which other code can read or reset through the
 * static accessors. When registration throws, the flag is still set, and a connectivity broadcast
 * is sent by hand so the receiver can react to the current network. The job finishes synchronously
 * inside onStartJob.
 */
package com.dorbevex.android.internal.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build.VERSION_CODES;

import com.dorbevex.android.internal.Hub;
import com.dorbevex.android.internal.utils.Ln;

import java.util.concurrent.atomic.AtomicBoolean;

@TargetApi(VERSION_CODES.LOLLIPOP)
public class NetworkStateService extends JobService {
	protected static final String TAG = "NetworkStateJob";
	/**
	 * Static, so it is shared by every instance of this service in the process; AtomicBoolean
	 * makes reads and writes from different threads visible without locking.
	 */
	private static AtomicBoolean registeredReceiver = new AtomicBoolean(false);

	@Override
	public boolean onStartJob(JobParameters params) {
		try {
			getApplicationContext().registerReceiver(Hub.getBroadcastReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			setStateRegisterReceiver(true);
		} catch (Exception e) {
			// Any exception ends up here, not only a duplicate registration; the flag is set to
			// true either way.
			Ln.d(TAG, "BroadcastReceiver already registered.");
			// Force update when network is already available
			setStateRegisterReceiver(true);
			Intent i = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
			this.sendBroadcast(i);
		}
		Ln.d(TAG, "Job : " + params.getJobId() + " has started.");
		// Returning false tells the scheduler no work continues on another thread, so the job ends
		// as soon as this returns.
		return false;
	}

	public static boolean getStateRegisterReceiver() {
		return registeredReceiver.get();
	}

	public static void setStateRegisterReceiver(boolean state) {
		registeredReceiver.set(state);
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		Ln.d(TAG, "Job : " + params.getJobId() + " has stopped.");
		// Returning true asks the scheduler to reschedule the job when it is stopped early.
		return true;
	}
}
