/*
 * Activity with no screen of its own that closes at once and relays its "action" extra as the
 * "type" extra of a local broadcast on the playback.service action.
 */
package com.ralvitra.music.playback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public class PlaybackController extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish only marks the activity to close; the rest of onCreate still runs.
        finish();
        Intent intent = new Intent("com.ralvitra.music.playback.service");
        String message = (String) getIntent().getExtras().get("action");
        Log.d(getClass().getName(), message);
        // Each of the three known actions is passed on unchanged as "type"; any other action sends
        // the broadcast without a type.
        switch (message) {
            case "com.ralvitra.music.playback.state.STOPPED":
                intent.putExtra("type", "com.ralvitra.music.playback.state.STOPPED");
                break;
            case "com.ralvitra.music.playback.state.NEXT":
                intent.putExtra("type", "com.ralvitra.music.playback.state.NEXT");
                break;
            case "com.ralvitra.music.playback.PAUSE":
                intent.putExtra("type", "com.ralvitra.music.playback.PAUSE");
                break;
        }
        sendMessage(intent);
        finish();
    }

    void sendMessage(Intent intent) {
        // LocalBroadcastManager delivers only to receivers registered in this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
