package com.ralvitra.music;

import android.util.Log;

/**
 * Logs everything under the single "Ralvitra" tag with the caller's tag folded into the message,
 * e.g. Debug("Queue", "cleared") logs "Queue: cleared".
 */
public class RalvitraLog {
    public static void Debug(String tag, String message ) {
        Log.d("Ralvitra", tag + ": " + message);
    }

    public static void Debug(String message) {
        Log.d("Ralvitra", "RALVITRA: " + message);
    }
}
