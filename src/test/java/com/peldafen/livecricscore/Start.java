package com.peldafen.livecricscore;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/** The app's start (mvn test -Dtest=Start): MainActivity under Robolectric against the stand-in server and its sample data. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.sample();
        server.start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ListView channels = activity.findViewById(R.id.list_cricket_videos);
            GridView apps = activity.findViewById(R.id.list_all_apps);
            long deadline = System.currentTimeMillis() + 10000;
            while ((channels.getAdapter() == null || apps.getAdapter() == null) && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            System.out.println("Title: " + activity.getSupportActionBar().getTitle());
            print("Live Cricket", channels);
            print("More Apps", apps);
        } finally {
            server.stop();
        }
    }

    private static void print(String tab, AdapterView<?> list) {
        System.out.println(tab + ":");
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            System.out.println("  " + ((TextView) list.getAdapter().getView(i, null, list)).getText());
        }
    }
}
