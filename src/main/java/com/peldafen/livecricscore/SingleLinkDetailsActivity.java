/*
 * Shows the title and detail last stored in AppSettings, reading no intent extras, so whoever
 * starts it must store them first; tapping the "Match Centre" channel shows "Match Centre" and
 * "Scores".
 */
package com.peldafen.livecricscore;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class SingleLinkDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_link_details);
        AppSettings appSettings = new AppSettings(this);
        ((TextView) findViewById(R.id.txt_title)).setText(appSettings.getTitle());
        ((TextView) findViewById(R.id.txt_detail)).setText(appSettings.getDetail());
    }
}
