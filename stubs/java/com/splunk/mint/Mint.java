// Stand-in for the Splunk Mint crash-report service: logs instead of reporting.
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public class Mint {

    public static void initAndStartSession(Context context, String apiKey) {
        Log.i("Mint", "session started");
    }

    public static void logEvent(String event) {
        Log.i("Mint", event);
    }
}
