/*
 * Turns each incoming push message into one notification under id 0, so a new message replaces the
 * one before it. Title, message, image URL, b_t and b_link come from the data payload, and the
 * image is downloaded synchronously before showNotification runs. showNotification picks one of
 * three forms. A non-empty b_t with a downloaded image gives a custom layout that opens b_link. An
 * empty b_t with an image gives a big-picture style that opens MainActivity. Anything else gives a
 * plain notification that opens MainActivity.
 */
package com.peldafen.livecricscore;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Overwritten by each message with the download result, or null when the download fails.
     */
    Bitmap largeIcon;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d("FirebaseMessageService", "From: "+remoteMessage.getFrom());
        if (remoteMessage.getData().size() > 0) {
            Log.d("FirebaseMessageService", "Message data payload: "+remoteMessage.getData());
        }
        if (remoteMessage.getNotification() != null) {
            Log.d("FirebaseMessageService", "Message Notification Body: "+remoteMessage.getNotification().getBody());
        }
        // All values come from the data map, not the notification part. Absent keys give null. A
        // null image URL makes downloadBitmap return null, which routes the message to the plain
        // form.
        String title = remoteMessage.getData().get("title");
        String body = remoteMessage.getData().get("message");
        String img_url = remoteMessage.getData().get("image");
        String bannerTitle = remoteMessage.getData().get("b_t");
        String bannerLink = remoteMessage.getData().get("b_link");
        largeIcon = downloadBitmap(img_url);
        showNotification(title, body, largeIcon, bannerTitle, bannerLink);

    }

    private void showNotification(String title, String message, Bitmap image, String bannerTitle, String bannerLink){
        Intent intent = null;
        Bitmap myBitmap = null;
        PendingIntent pendingIntent = null;
        NotificationCompat.Builder notificationBuilder = null;
        Uri defaultSoundUri = null;
        RemoteViews rv = null;
        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // Needs both a banner title and a bitmap. For example, b_t "Offer" with a failed download
        // skips this branch and the next one and ends in the plain form.
        if (!TextUtils.isEmpty(bannerTitle) && image != null){
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Tapping the notification opens b_link in whatever app handles that URI, in a new
            // task.
            intent.setData(Uri.parse(bannerLink));
            // FLAG_ONE_SHOT lets the pending intent fire only once. Request code 0 is shared by
            // every branch.
            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT);
            defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // The custom layout replaces the standard content. Its views are filled further down
            // and still apply, because the builder keeps a reference to rv until build.
            rv=new RemoteViews(getPackageName(),R.layout.notification_layout);
            myBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setContent(rv);
            } else {
                notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setContent(rv);
            }
            //for rounded bitmap
            Bitmap output = Bitmap.createBitmap(myBitmap.getWidth(), myBitmap.getHeight(), myBitmap.getConfig());
            Canvas canvas = new Canvas(output);
            final Paint paint = new Paint();
            final RectF rectF = new RectF(0, 0, myBitmap.getWidth(), myBitmap.getHeight());
            final float roundPx = 20;
            BitmapShader shader = new BitmapShader(myBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setAntiAlias(true);
            paint.setShader(shader);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            // The downloaded image goes into both the icon view and the large image view. The
            // title and message fill the layout's two text views.
            rv.setImageViewBitmap(R.id.img_icon,image);
            rv.setImageViewBitmap(R.id.img_large,image);
            rv.setTextViewText(R.id.txt_title,title);
            rv.setTextViewText(R.id.txt_decs,message);

            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        } else if(TextUtils.isEmpty(bannerTitle) && image != null) {
            intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT);
            myBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
            defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder = new NotificationCompat.Builder(this)
                        .setLargeIcon(myBitmap)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigPictureStyle().setSummaryText(message).bigPicture(image))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
            } else {
                notificationBuilder = new NotificationCompat.Builder(this)
                        .setLargeIcon(myBitmap)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigPictureStyle().setSummaryText(message).bigPicture(image))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
            }
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        } else {
            intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT);
            myBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
            defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setLargeIcon(myBitmap)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        }
    }

    /**
     * Opens an HttpURLConnection and decodes the whole stream into a Bitmap. Any exception, such
     * as a null or malformed URL or a network error, is printed and gives null. decodeStream also
     * gives null for data it cannot decode.
     */
    public Bitmap downloadBitmap(String url) {
        try {
            URL input = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) input.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            connection.disconnect();
            return myBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
