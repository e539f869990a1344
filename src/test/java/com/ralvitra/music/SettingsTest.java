/*
 * Checks that SettingsActivity keeps its two switches and its two quality choices in the app's
 * private SharedPreferences, and that a newly set-up activity shows them again. Each test signs in
 * and builds the screen through settings(). choose() opens the list dialog a row shows, checks one
 * entry and presses a dialog button. prefs() and label() then read back what was stored and what
 * is shown.
 */
package com.ralvitra.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends AppTest {
    /**
     * Dialog entry texts as stored and shown after a choice. They differ in spacing and spelling
     * from the labels' initial layout texts, so a match proves that a dialog set the label.
     */
    private static final String HD = "HD \n 320/256kbps";
    private static final String LOW = "Low \n 32kbps";

    private static SharedPreferences prefs() {
        return context().getSharedPreferences("com.ralvitra.music", Context.MODE_PRIVATE);
    }

    private static SettingsActivity settings() {
        signIn();
        return Robolectric.setupActivity(SettingsActivity.class);
    }

    private static void choose(SettingsActivity settings, int row, int position, int button) {
        settings.findViewById(row).performClick();
        // Idling the main looper runs the work the click queued before the latest dialog is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) dialog.findViewById(R.id.listview_settings);
        // Position is an index into the dialog's list: 1 is the HD entry and 3 the Low entry, as
        // the assertions below show.
        shadowOf(list).performItemClick(position);
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String label(SettingsActivity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void switchesAreStoredAndShownAgain() {
        SettingsActivity settings = settings();
        settings.findViewById(R.id.togglebutton1).performClick();
        assertTrue(prefs().getBoolean("switch1", false));
        // switch2 was never touched, so its key is absent: a switch writes only when clicked.
        assertFalse(prefs().contains("switch2"));
        settings.findViewById(R.id.togglebutton2).performClick();
        // Two clicks store false explicitly; the default of true in the read below would hide a
        // missing key.
        settings.findViewById(R.id.togglebutton2).performClick();
        assertFalse(prefs().getBoolean("switch2", true));
        SettingsActivity again = Robolectric.setupActivity(SettingsActivity.class);
        assertTrue(((Switch) again.findViewById(R.id.togglebutton1)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.togglebutton2)).isChecked());
    }

    @Test
    public void qualityLabelsShowTheirTextUntilADialogStoresTheCheckedEntryOnOkAndKeepItOnCancel() {
        SettingsActivity settings = settings();
        assertEquals("Auto \nBased On network Speed", label(settings, R.id.tv_auto));
        assertEquals("HD \n320/256kpbs", label(settings, R.id.tv_hd));
        choose(settings, R.id.rl_streaming, 1, DialogInterface.BUTTON_POSITIVE);
        // OK with the HD entry stores it under "com" and relabels tv_auto; Cancel afterwards
        // changes neither.
        assertEquals(HD, prefs().getString("com", ""));
        assertEquals(HD, label(settings, R.id.tv_auto));
        choose(settings, R.id.rl_streaming, 3, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(HD, prefs().getString("com", ""));
        assertEquals(HD, label(settings, R.id.tv_auto));
        // The download row writes its own key, "comSecond", shows it on tv_hd and leaves "com"
        // alone.
        choose(settings, R.id.rl_download, 3, DialogInterface.BUTTON_POSITIVE);
        assertEquals(LOW, prefs().getString("comSecond", ""));
        assertEquals(HD, prefs().getString("com", ""));
        choose(settings, R.id.rl_download, 1, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(LOW, prefs().getString("comSecond", ""));
        SettingsActivity again = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals(HD, label(again, R.id.tv_auto));
        assertEquals(LOW, label(again, R.id.tv_hd));
    }
}
