/*
 * Runs the app once against ApiServer.sample(), whose channels and apps come from the sample data
 * file, and prints the action-bar title and every row of both tabs to standard output. The server
 * is stopped even if launching fails.
 */
package com.peldafen.livecricscore;

import android.widget.AdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/** The app's start (mvn test -Dtest=Start): MainActivity under Robolectric against the stand-in server and its sample data. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.sample();
        server.start();
        // The finally block frees ports 80 and 443 even when launch times out.
        try {
            MainActivity activity = MainActivityTest.launch();
            System.out.println("Title: " + activity.getSupportActionBar().getTitle());
            print("Live Cricket", activity.cricketVideosList);
            print("More Apps", activity.allAppsGrid);
        } finally {
            server.stop();
        }
    }

    private static void print(String tab, AdapterView<?> list) {
        System.out.println(tab + ":");
        // Each row is read through MainActivityTest.text, which inflates a fresh row for its text.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("  " + MainActivityTest.text(list, i));
        }
    }
}
