/*
 * Tests push sign-up and the notifications posted for pushed messages. Before each test it starts
 * an ApiServer with no channels or apps, sets ANDROID_ID to device-1 so the device record has a
 * known key, and keeps the shadow NotificationManager. One test walks sign-up: topic subscription,
 * the id service starting when no token exists, an "update" report on refresh, then "add" reports
 * whose status follows whether notifications are enabled. The other feeds four data messages to
 * MyFirebaseMessagingService and checks the notification each posts under id 0.
 */
package com.peldafen.livecricscore;

import static com.peldafen.livecricscore.MainActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import server.ApiServer;

/** Push sign-up, token refresh and pushed messages. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Image URLs in the messages point at the server over HTTP; the server maps their paths to
     * files of src/main/res/drawable, so missing.png gets 404.
     */
    static final String IMAGES = "http://api.sample-apps.example/";
    ApiServer server;
    ShadowNotificationManager notifications;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(new JSONArray(), new JSONArray(), new File("src/main/res/drawable"));
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        // device-1 is the deviceID that reported looks for in server.devices.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The only test that issues a token: without one, sign-up starts the id service first. */
    @Test
    public void signUpGetsATokenThenReportsTheDevice() throws Exception {
        // With no token yet, a launch subscribes to "news" and starts the id service rather than
        // reporting the device.
        MainActivity withoutToken = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(FirebaseMessaging.getInstance().topics.contains("news"));
        Intent started = shadowOf(withoutToken).getNextStartedService();
        assertEquals(MyFirebaseInstanceIDService.class.getName(), started.getComponent().getClassName());

        // Running the service by hand issues a token and calls onTokenRefresh, which reports with
        // tag "update" and that token.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, started).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertNotNull(token);
        Map<String, String> device = reported();
        assertEquals("update", device.get("tag"));
        assertEquals(token, device.get("token"));

        // With a token, a launch reports with tag "add"; idleFor advances the main looper by two
        // seconds so delayed work runs.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        device = reported();
        assertEquals("add", device.get("tag"));
        assertEquals(token, device.get("token"));
        assertEquals("com.peldafen.livecricscore", device.get("package"));
        assertEquals("sampleapps", device.get("account"));
        // Status is "1" while notifications are enabled and "0" once they are disabled.
        assertEquals("1", device.get("status"));

        notifications.setNotificationsEnabled(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("0", reported().get("status"));
    }

    /** The device's next record, taken off the server so that the one after it is awaited anew. */
    private Map<String, String> reported() throws InterruptedException {
        // The server's thread writes the map, and taking the record off ensures the next call
        // waits for a newer report.
        waitUntil(() -> server.devices.containsKey("device-1"));
        return server.devices.remove("device-1");
    }

    @Test
    public void pushedMessagesPostBannerBigPictureOrPlainNotifications() {
        // setupService creates the service; each message below posts under id 0, so
        // getNotification(0) returns the latest one.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        // A banner title and link give the notification_layout view and a content intent opening
        // the link.
        service.onMessageReceived(message(IMAGES + "ic_launcher.png", "Final tonight", "https://example.org/final"));
        Notification banner = notifications.getNotification(0);
        assertEquals(R.layout.notification_layout, banner.contentView.getLayoutId());
        assertEquals("https://example.org/final", shadowOf(banner.contentIntent).getSavedIntent().getDataString());

        // An empty banner title gives a big-picture notification that opens MainActivity.
        service.onMessageReceived(message(IMAGES + "ic_launcher.png", "", ""));
        Notification bigPicture = notifications.getNotification(0);
        assertNotNull(bigPicture.extras.get(Notification.EXTRA_PICTURE));
        assertEquals(MainActivity.class.getName(), shadowOf(bigPicture.contentIntent).getSavedIntent().getComponent().getClassName());

        // An image that fails to load gives a plain notification with the message's title and
        // text.
        service.onMessageReceived(message(IMAGES + "missing.png", "", ""));
        Notification plain = notifications.getNotification(0);
        assertNull(plain.extras.get(Notification.EXTRA_PICTURE));
        assertEquals("Toss", plain.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Play starts soon", plain.extras.getString(Notification.EXTRA_TEXT));

        // Without the banner keys at all, the notification is again a big picture.
        service.onMessageReceived(message(IMAGES + "ic_launcher.png", null, null));
        assertNotNull(notifications.getNotification(0).extras.get(Notification.EXTRA_PICTURE));
    }

    /**
     * Builds a data message with title, message and image; a null bannerTitle leaves out both b_t
     * and b_link, and the null body means no notification part.
     */
    private static RemoteMessage message(String image, String bannerTitle, String bannerLink) {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Toss");
        data.put("message", "Play starts soon");
        data.put("image", image);
        if (bannerTitle != null) {
            data.put("b_t", bannerTitle);
            data.put("b_link", bannerLink);
        }
        return new RemoteMessage("news", data, null);
    }
}
