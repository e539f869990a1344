/*
 * Shows the app's settings and stores them in app-private shared preferences named after the
 * package. On creation the screen reads two switch states and two quality labels from those
 * preferences, falling back to built-in text when nothing is saved. Each switch writes its own
 * state the moment it is clicked. Tapping either quality row opens a dialog listing five quality
 * options. Pressing OK stores the checked entries under "com" or "comSecond" and copies the stored
 * text into that row's label. The listView field is reassigned by whichever dialog opened last,
 * and the save helpers read from it.
 */
package com.ralvitra.music;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.alertdialogpro.AlertDialogPro;

public class SettingsActivity extends ActionBarActivity {

    private Switch switch1, switch2;
    private ImageView img_down_arrow;
    /**
     * Shared by both switch listeners. It is still false when onCreate reads the preferences, so a
     * switch that was never saved starts unchecked.
     */
    boolean on;
    private RelativeLayout relativeLayout1, relativeLayout2;
    private TextView tv_streaming_quality, tv_download_quality;
    private Toolbar mToolbar;
    private ListView listView;
    private SharedPreferences mPrefs;
    private SharedPreferences.Editor meditor;
    /**
     * Read from the same preferences, with an empty string when the key is absent.
     */
    String id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Every read and write on this screen goes through this one preferences file, so the keys
        // "switch1", "switch2", "com" and "comSecond" must stay unique within it.
        mPrefs=getSharedPreferences(getPackageName(),Context.MODE_PRIVATE);
        id=mPrefs.getString("id","");

        switch1=(Switch)findViewById(R.id.togglebutton1);
        switch2=(Switch)findViewById(R.id.togglebutton2);
        img_down_arrow=(ImageView)findViewById(R.id.img_down_arrow);
        relativeLayout1=(RelativeLayout)findViewById(R.id.rl_streaming);
        relativeLayout2=(RelativeLayout)findViewById(R.id.rl_download);
        tv_streaming_quality=(TextView)findViewById(R.id.tv_auto);
        tv_download_quality=(TextView)findViewById(R.id.tv_hd);
        tv_streaming_quality.setText("Auto \n" +"Based On network Speed");
        tv_download_quality.setText("HD "+"\n320/256kpbs");
        // The stored choice replaces the text set just above; until something is saved, the label
        // keeps that text.
        tv_streaming_quality.setText(mPrefs.getString("com",tv_streaming_quality.getText().toString()));
        tv_download_quality.setText(mPrefs.getString("comSecond",tv_download_quality.getText().toString()));

        // Each switch has its own key, so toggling one never changes the other's stored state.
        switch1.setChecked(mPrefs.getBoolean("switch1",on));
        switch2.setChecked(mPrefs.getBoolean("switch2",on));
        switch1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads the state after the click has toggled the switch. The value
                // is written with commit(), which is synchronous, so it is on disk before the
                // handler returns.
                on = ((Switch) v).isChecked();
                if(on) {

                    meditor = mPrefs.edit();
                    meditor.putBoolean("switch1", on);
                    meditor.commit();

                }
                else{
                    meditor = mPrefs.edit();
                    meditor.putBoolean("switch1", on);
                    meditor.commit();
                }
            }
        });

        switch2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                on = ((Switch) v).isChecked();
                if(on){
                    meditor = mPrefs.edit();
                    meditor.putBoolean("switch2", on);
                    meditor.commit();

                }
                else
                {
                    meditor = mPrefs.edit();
                    meditor.putBoolean("switch2", on);
                    meditor.commit();
                }
            }
        });
        relativeLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The streaming dialog is rebuilt on every tap, so no checked state carries over
                // from an earlier opening.
                AlertDialogPro.Builder builders = new AlertDialogPro.Builder(SettingsActivity.this);
                builders.setTitle("Select Music Quality");
                LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View dialogView = inflater.inflate(R.layout.popup_setting, null, false);

                // The field now points at this dialog's list. The OK handler reads the field when
                // it runs, so it sees the list the user just worked with.
                listView=(ListView)dialogView.findViewById(R.id.listview_settings);

                builders.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                saveStreamingQuality();
                                // The label shows exactly what was stored. If no entry was
                                // checked, the stored value is "" and the label goes blank.
                                tv_streaming_quality.setText(mPrefs.getString("com", ""));
                            }
                        }
                );
                builders.setNegativeButton("Cancel", null);
                builders.setView(dialogView);
                builders.show();

                // These entries are stored verbatim. Picking the second one saves "HD \n
                // 320/256kbps", and the row label then shows that text across two lines.
                String[] options={"Auto \n Based on Network Speed","HD \n 320/256kbps","Medium \n 64kbps","Low \n 32kbps","High \n 128lbps"};
                ArrayAdapter<String> adapter=new ArrayAdapter<>(SettingsActivity.this,android.R.layout.simple_list_item_single_choice,options);
                // The adapter is set right after show() in the same UI-thread callback. It is
                // therefore in place before any tap on OK can reach getSavedItems.
                listView.setAdapter(adapter);

            }

        });
        relativeLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogPro.Builder builders = new AlertDialogPro.Builder(SettingsActivity.this);
                builders.setTitle("Select Music Quality");
                LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View dialogView = inflater.inflate(R.layout.popup_setting, null, false);

                // Same reassignment as the streaming dialog. Both dialogs use one layout and one
                // field, so only the most recently opened list is ever read.
                listView=(ListView)dialogView.findViewById(R.id.listview_settings);
                builders.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                saveDownloadQuality();
                                // The blank-on-no-selection behavior of the streaming row applies
                                // here too, under the "comSecond" key.
                                tv_download_quality.setText(mPrefs.getString("comSecond",""));
                            }
                        }
                );
                builders.setNegativeButton("Cancel", null);
                builders.setView(dialogView);
                builders.show();

                String[] options={"Auto \n Based on Network Speed","HD \n 320/256kbps","Medium \n 64kbps","Low \n 32kbps","High \n 128lbps"};
                ArrayAdapter<String> adapter=new ArrayAdapter<>(SettingsActivity.this,android.R.layout.simple_list_item_single_choice,options);
                listView.setAdapter(adapter);


            }

        });



    }

    private void saveStreamingQuality() {

        meditor =mPrefs.edit();
        // Any value getSavedItems returns is stored, including the empty string, and it replaces
        // the previous choice.
        String savedItems = getSavedItems();
        meditor.putString("com", savedItems);
        meditor.commit();
    }
    // Joins the checked list entries with commas.
    private String getSavedItemsSecond()
    {
        String savedItems = "";
        // Counts the adapter's entries rather than the checked ones. Each position is then tested
        // in turn, keeping checked entries in list order.
        int count = listView.getAdapter().getCount();
        for (int i = 0; i < count; i++)
        {
            if (listView.isItemChecked(i))
            {
                // A comma goes only between entries. If positions 0 and 2 were checked, the result
                // would be "Auto \n Based on Network Speed,Medium \n 64kbps".
                if (savedItems.length() > 0)
                    savedItems = savedItems + "," + listView.getItemAtPosition(i);
                else
                    savedItems = savedItems + listView.getItemAtPosition(i);
            }
        }
        return savedItems;
    }

    private void saveDownloadQuality() {

        meditor =mPrefs.edit();
        // The download row also builds its value with getSavedItems. The value depends only on the
        // list the field currently holds.
        String savedItems = getSavedItems();
        meditor.putString("comSecond", savedItems);
        meditor.commit();
    }
    // Joins the checked list entries with commas.
    private String getSavedItems()
    {
        String savedItems = "";
        // Called only from a dialog's OK handler, after that dialog's adapter is set, so
        // getAdapter() has a list to count.
        int count = listView.getAdapter().getCount();
        for (int i = 0; i < count; i++)
        {
            if (listView.isItemChecked(i))
            {
                if (savedItems.length() > 0)
                    savedItems = savedItems + "," + listView.getItemAtPosition(i);
                else
                    savedItems = savedItems + listView.getItemAtPosition(i);
            }
        }
        return savedItems;

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow reports android.R.id.home. After going back, control still falls
        // through to the superclass call.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
