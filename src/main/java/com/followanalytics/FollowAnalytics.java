package com.followanalytics;

import com.dorbevex.android.DorbeVex;

/**
 * The name the app knows the SDK by: every member is DorbeVex's.
 */
public class FollowAnalytics extends DorbeVex {
}
