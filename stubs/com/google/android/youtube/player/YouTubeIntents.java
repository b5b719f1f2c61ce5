/*
 * Stand-in for YouTubeIntents of the YouTube Android Player API, which no registry serves. Only
 * the member this app calls, written from its callers: an intent that asks the YouTube app to
 * play a video. Where no such app is installed, starting it throws ActivityNotFoundException,
 * which the callers handle by opening the watch URL in a browser.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeIntents {

    private YouTubeIntents() {
    }

    public static Intent createPlayVideoIntentWithOptions(Context context, String videoId,
                                                          boolean fullscreen, boolean finishOnEnd) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId))
                .setPackage("com.google.android.youtube")
                .putExtra("force_fullscreen", fullscreen)
                .putExtra("finish_on_ended", finishOnEnd);
    }
}
