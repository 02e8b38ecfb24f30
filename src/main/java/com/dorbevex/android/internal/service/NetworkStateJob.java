/*
 * Builds the scheduler descriptions for two jobs that both target NetworkStateService. One job
 * requires no network and the other requires any network. The jobs differ only in their id and
 * network constraint. Both run between one and three seconds after they are scheduled. Distinct
 * ids keep scheduling one job from replacing the other.
 */
package com.dorbevex.android.internal.service;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.content.ComponentName;
import android.os.Build.VERSION_CODES;

import com.dorbevex.android.internal.Hub;

@TargetApi(VERSION_CODES.N)
public class NetworkStateJob {
	public static class Type {
		/**
		 * Set once when Type is first loaded, so Hub.getContext() must already return a context by
		 * then.
		 */
		protected static ComponentName serviceEndpoint = new ComponentName(Hub.getContext(), NetworkStateService.class);

		public static class None {
			private static final int id = 2222;

			private None() {
			}

			public static JobInfo info() {
				// Minimum latency 1000 ms and override deadline 3000 ms: the job may start after 1
				// s and is forced to run by 3 s even if its network constraint is still unmet.
				return new JobInfo.Builder(id, serviceEndpoint)
						.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)
						.setMinimumLatency(1000)
						.setOverrideDeadline(3000)
						.build();
			}
		}

		public static class Any {
			private static final int id = 1111;

			private Any() {
			}

			public static JobInfo info() {
				return new JobInfo.Builder(id, serviceEndpoint)
						.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
						.setMinimumLatency(1000)
						.setOverrideDeadline(3000)
						.build();
			}
		}
	}
}
