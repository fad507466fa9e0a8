// Stand-in for the Google Play Games server (not served here): logs each score submission.
package com.google.android.gms.games;

import android.util.Log;

public class LeaderboardsClient {

    public void submitScore(String leaderboardId, long score) {
        Log.i("LeaderboardsClient", "submitScore " + leaderboardId + " " + score);
    }
}
