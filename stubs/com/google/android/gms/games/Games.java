// Stand-in for Google Play Games (not served here): hands out the leaderboards of a signed-in player.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Games {

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        if (account == null) throw new NullPointerException("no signed-in account");
        return new LeaderboardsClient();
    }
}
