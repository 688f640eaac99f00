package cz.pritanex.pritanex.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zeugmasolutions.localehelper.LocaleHelper;

import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.DeepLinkActivity;
import cz.pritanex.pritanex.activity.LoginActivity;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.fragment.BlogFragment;
import cz.pritanex.pritanex.fragment.ChatFragment;
import cz.pritanex.pritanex.fragment.GalleryFragment;
import cz.pritanex.pritanex.fragment.MainFragment;
import cz.pritanex.pritanex.fragment.MarketplaceFragment;
import cz.pritanex.pritanex.model.NotificationsSettings;
import cz.pritanex.pritanex.model.User;
import cz.pritanex.pritanex.receiver.NotifyCountReceiver;
import cz.pritanex.pritanex.util.AnalyticsUtils;
import cz.pritanex.pritanex.util.ChatConsumeHelper;
import cz.pritanex.pritanex.util.GlideApp;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.apache.commons.lang3.StringEscapeUtils;

// Each kind of notification has his own channel
// That means each can have his own settings and sounds

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    private static final String CHANNEL_INFO = "channel_info";
    private static final String DATA_TYPE = "type";
    private static final String TYPE_CHAT = "chat";
    private static final String TYPE_NEW = "new";
    private static final String TYPE_LIKE = "like";
    private static final String TYPE_DISLIKE = "dislike";
    private static final String TYPE_FAV = "fav";
    private static final String TYPE_INFO = "info";
    private static final String TYPE_EXPIRING = "expiring_1_day";
    private static final String TYPE_TAGGED = "tag_user";
    private static final String TYPE_NOT_REGISTERED = "not_registered";
    private static final int NEW_FAV_GALLERY_ID = -2;
    private static final int NEW_FAV_BLOG_ID = -3;
    private static final int NEW_SUMMARY_ID = -4;
    public static final int CHAT_SUMMARY_ID = -5;
    private static final String NOTIFY_GROUP_NEW = "com.pritanex.notify.new";
    private NotificationsSettings settings;

    @Override
    protected void attachBaseContext(Context base) {
        Resources res = base.getResources();
        Configuration config = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();

        Locale locale = ((PritaNexApp)base.getApplicationContext()).getLocale(base);
        config.setLocale(locale);
        res.updateConfiguration(config, dm);
        config.locale = locale;
        res.updateConfiguration(config, dm);

        // vytvori novy kontext s jazykem
        base = LocaleHelper.INSTANCE.onAttach(base);

        super.attachBaseContext(base);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        try {
            Intent intent = new Intent(getApplicationContext(), RegisterDeviceForPushService.class);
            startService(intent);
        } catch(IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        settings = NotificationsSettings.Companion.fromSP(getApplicationContext());

        Log.d(TAG, "Message received: " + remoteMessage.getData().toString());

        if (remoteMessage.getData().containsKey(DATA_TYPE)) {
            String type = remoteMessage.getData().get(DATA_TYPE);

            switch (type) {
                case TYPE_CHAT:
                    consumeChat(remoteMessage.getData());

                    break;
                case TYPE_NEW:
                    consumeNew(remoteMessage.getData());

                    break;
                case TYPE_LIKE:
                    consumeLike(remoteMessage.getData());

                    break;
                case TYPE_DISLIKE:
                    consumeDisLike(remoteMessage.getData());

                    break;
                case TYPE_FAV:
                    consumeFav(remoteMessage.getData());

                    break;
                case TYPE_INFO:
                    consumeInfo(remoteMessage.getData());

                    break;
                case TYPE_EXPIRING:
                    consumeExpiring(remoteMessage.getData());

                    break;
                case TYPE_TAGGED:
                    consumeTagged(remoteMessage.getData());

                    break;
                case TYPE_NOT_REGISTERED:
                    consumeNotRegistered(remoteMessage.getData());

                    break;
            }

            logShowEvent(type);
        }

        if (remoteMessage.getData().containsKey("total_notifications")) {
            String strNotifyCount = remoteMessage.getData().get("total_notifications");

            if (strNotifyCount != null && !strNotifyCount.equals("null")) {

                Intent intent = new Intent("cz.pritanex.pritanex.NOTIFY_COUNT");

                int notifyCount = Integer.parseInt(strNotifyCount);

                intent.putExtra("unread", notifyCount);
                intent.putExtra("type", NotifyCountReceiver.TYPE_NOTIFY);

                sendBroadcast(intent);

                MainFragment.pNotifyCount = notifyCount;
            }
        }

        if (remoteMessage.getData().containsKey("total_chat_notifications")) {
            String strNotifyCount = remoteMessage.getData().get("total_chat_notifications");

            if (strNotifyCount == null || strNotifyCount.equals("null")) {
                return;
            }

            Intent intent = new Intent("cz.pritanex.pritanex.NOTIFY_COUNT");

            int notifyCount = Integer.parseInt(strNotifyCount);

            intent.putExtra("unread", notifyCount);
            intent.putExtra("type", NotifyCountReceiver.TYPE_CHAT);

            sendBroadcast(intent);

            MainFragment.pChatCount = notifyCount;
        }
    }

    private void consumeLike(Map<String, String> data) {
        if (!settings.getLikes())
            return;

        boolean isGallery = data.get("section").equals("gallery");
        boolean tone = settings.getLikesTone();
        boolean vibrate = settings.getLikesVibrate();
        String channelId = settings.getLikesChannel();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("action_main", true);
        intent.putExtra("start_point", isGallery ? MainActivity.START_POINT_GALLERY:MainActivity.START_POINT_BLOG);

        Bundle startData = new Bundle();

        if (isGallery) {
            startData.putLong("detail_id", Long.parseLong(data.get("id_item")));     // ma jit rovnou na detail fotky
            startData.putInt("bind_type", GalleryFragment.BIND_TYPE_DETAIL);
        } else {
            startData.putLong("detail_id", Long.parseLong(data.get("id_item")));     // ma jit rovnou na detail blogu
            startData.putInt("bind_type", BlogFragment.BIND_TYPE_DETAIL);
        }

        intent.putExtra("start_data", startData);
        intent.putExtra("from_notification", true);
        intent.putExtra("notification_type", TYPE_LIKE);

        PendingIntent pendingIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(this, Integer.parseInt(data.get("id_item")), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
        } else {
            pendingIntent = PendingIntent.getActivity(this, Integer.parseInt(data.get("id_item")), intent, PendingIntent.FLAG_ONE_SHOT);
        }

        Uri defaultSoundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getApplicationContext().getPackageName() + "/" + R.raw.music);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);

            if (channel == null) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION).build();

                channel = new NotificationChannel(channelId, "Likes", NotificationManager.IMPORTANCE_HIGH);
                channel.enableVibration(vibrate);
                channel.enableLights(true);
                channel.setSound(tone ? defaultSoundUri : null, audioAttributes);
                channel.setLightColor(Color.BLUE);

                notificationManager.createNotificationChannel(channel);
            }
        }

        int defaults = vibrate ? Notification.DEFAULT_VIBRATE : 0;

        Bitmap jointPhoto = getPhoto(data.get("item_photo"));
        Bitmap avatar = getAvatar(data.get("photo"), R.drawable.profile_avatar_round);

        String text = getString(isGallery ? R.string.notify_like_gallery : R.string.notify_like_blog, data.get("title"));

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_notify_icon)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                .setContentTitle(text)
                .setLargeIcon(avatar)
                .setAutoCancel(true)
                .setDefaults(defaults)
                .setSound(tone ? defaultSoundUri : null)
                .setContentIntent(pendingIntent);

        if (jointPhoto != null) {
            notificationBuilder.setStyle(
                    new NotificationCompat.BigPictureStyle()
                            .setBigContentTitle(text)
                            .bigLargeIcon(avatar)
                            .bigPicture(jointPhoto));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setCategory(Notification.CATEGORY_EVENT);
        }

        notificationManager.notify(Integer.parseInt(data.get("id_item")), notificationBuilder.build());
    }

    private void consumeDisLike(Map<String, String> data) {
        if (!settings.getDislikes())
            return;

        boolean isGallery = data.get("section").equals("gallery");
        boolean tone = settings.getDislikesTone();
        boolean vibrate = settings.getDislikesVibrate();
        String channelId = settings.getDislikesChannel();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("action_main", true);
        intent.putExtra("start_point", isGallery ? MainActivity.START_POINT_GALLERY:MainActivity.START_POINT_BLOG);

        Bundle startData = new Bundle();

        if (isGallery) {
            startData.putLong("detail_id", Long.parseLong(data.get("id_item")));     // ma jit rovnou na detail fotky
            startData.putInt("bind_type", GalleryFragment.BIND_TYPE_DETAIL);
        } else {
            startData.putLong("detail_id", Long.parseLong(data.get("id_item")));     // ma jit rovnou na detail blogu
            startData.putInt("bind_type", BlogFragment.BIND_TYPE_DETAIL);
        }

        intent.putExtra("start_data", startData);
        intent.putExtra("from_notification", true);
        intent.putExtra("notification_type", TYPE_DISLIKE);

        PendingIntent pendingIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(this, Integer.parseInt(data.get("id_item")), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
        } else {
            pendingIntent = PendingIntent.getActivity(this, Integer.parseInt(data.get("id_item")), intent, PendingIntent.FLAG_ONE_SHOT);
        }

        Uri defaultSoundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getApplicationContext().getPackageName() + "/" + R.raw.music);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);

            if (channel == null) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION).build();

                channel = new NotificationChannel(channelId, "Dislikes", NotificationManager.IMPORTANCE_HIGH);
                channel.enableVibration(vibrate);
                channel.enableLights(true);
                channel.setSound(tone ? defaultSoundUri : null, audioAttributes);
                channel.setLightColor(Color.BLUE);

                notificationManager.createNotificationChannel(channel);
            }
        }

        int defaults = vibrate ? Notification.DEFAULT_VIBRATE : 0;

        Bitmap jointPhoto = getPhoto(data.get("item_photo"));
        Bitmap avatar = getAvatar(data.get("photo"), R.drawable.profile_avatar_round);

        String text = getString(isGallery ? R.string.notify_dislike_gallery : R.string.notify_dislike_blog, data.get("title"));

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_notify_icon)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                .setContentTitle(text)
                .setLargeIcon(avatar)
                .setAutoCancel(true)
                .setDefaults(defaults)
                .setSound(tone ? defaultSoundUri : null)
                .setContentIntent(pendingIntent);

        if (jointPhoto != null) {
            notificationBuilder.setStyle(
                    new NotificationCompat.BigPictureStyle()
                            .setBigContentTitle(text)
                            .bigLargeIcon(avatar)
                            .bigPicture(jointPhoto));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setCategory(Notification.CATEGORY_EVENT);
        }

        notificationManager.notify(Integer.parseInt(data.get("id_item")), notificationBuilder.build());
    }

    private void consumeFav(Map<String, String> data) {
        if (!settings.getFav())
            return;

        boolean tone = settings.getFavTone();
        boolean vibrate = settings.getFavVibrate();
        String channelId = settings.getFavChannel();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("action_main", true);
        intent.putExtra("start_point", MainActivity.START_POINT_PROFILE);      // profil

        Bundle startData = new Bundle();
        startData.putLong("id", Long.parseLong(data.get("id_user")));
        intent.putExtra("start_data", startData);
        intent.putExtra("from_notification", true);
        intent.putExtra("notification_type", TYPE_FAV);

        PendingIntent pendingIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(this, Integer.parseInt(data.get("id_user")), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
        } else {
            pendingIntent = PendingIntent.getActivity(this, Integer.parseInt(data.get("id_user")), intent, PendingIntent.FLAG_ONE_SHOT);
        }

        Uri defaultSoundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getApplicationContext().getPackageName() + "/" + R.raw.music);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);

            if (channel == null) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION).build();

                channel = new NotificationChannel(channelId, "Fav", NotificationManager.IMPORTANCE_HIGH);
                channel.enableVibration(vibrate);
                channel.enableLights(true);
                channel.setSound(tone ? defaultSoundUri : null, audioAttributes);
                channel.setLightColor(Color.BLUE);

                notificationManager.createNotificationChannel(channel);
            }
        }

        int defaults = vibrate ? Notification.DEFAULT_VIBRATE : 0;

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_notify_icon)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                .setContentTitle(getString(R.string.notify_fav, data.get("title")))
                .setLargeIcon(getAvatar(data.get("photo"), R.drawable.profile_avatar_round))
                .setAutoCancel(true)
                .setDefaults(defaults)
                .setSound(tone ? defaultSoundUri : null)
                .setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setCategory(Notification.CATEGORY_EVENT);
        }

        notificationManager.notify(Integer.parseInt(data.get("id_user")), notificationBuilder.build());
    }

    private void consumeNew(Map<String, String> data) {
        String section = data.get("section");
        int userId = Integer.parseInt(data.get("id_user"));
        String userName = data.get("user_name");
        String itemName = data.get("item_name");

        if (section.equals("gallery") && !settings.getGalleryPosts())
            return;
        if (section.equals("blog") && !settings.getBlogPosts())
            return;

        boolean isGallery = section.equals("gallery");
        boolean tone = isGallery ? settings.getGalleryPostsTone() : settings.getBlogPostsTone();
        boolean vibrate = isGallery ? settings.getGalleryPostsVibrate() : settings.getBlogPostsVibrate();
        String channelId = isGallery ? settings.getGalleryPostsChannel() : settings.getBlogPostsChannel();

        String channelName = isGallery ? "Gallery posts" : "Blog posts";

        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("action_main", true);
        intent.putExtra("start_point", MainActivity.START_POINT_HOME);

        Bundle startData = new Bundle();
        startData.putString("start_pos", section);
        intent.putExtra("start_data", startData);
        intent.putExtra("from_notification", true);
        intent.putExtra("notification_type", TYPE_NEW);
        intent.putExtra("start_pos", isGallery ? "gallery" : "blog");

        PendingIntent pendingIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(this, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
        } else {
            pendingIntent = PendingIntent.getActivity(this, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_ONE_SHOT);
        }

        Uri defaultSoundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getApplicationContext().getPackageName() + "/" + R.raw.music);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);

            if (channel == null) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION).build();

                channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                channel.enableVibration(vibrate);
                channel.enableLights(true);
                channel.setSound(tone ? defaultSoundUri : null, audioAttributes);
                channel.setLightColor(Color.BLUE);

                notificationManager.createNotificationChannel(channel);
            }
        }

        int defaults = vibrate ? Notification.DEFAULT_VIBRATE : 0;

        Bitmap avatar = getAvatar(data.get("user_photo"), R.drawable.profile_avatar_round);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_notify_icon)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                .setContentTitle(itemName)
                .setContentText(getString(isGallery ? R.string.catch_new_posts : R.string.catch_new_blogs, userName))
                .setLargeIcon(avatar)
                .setAutoCancel(true)
                .setGroup(NOTIFY_GROUP_NEW)
                .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY)
                .setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setCategory(Notification.CATEGORY_EVENT);
        }

        // Grouping (summary)
        Notification summaryNotification =
                new NotificationCompat.Builder(this, channelId)
                    .setContentTitle("")
                    .setContentText("")
                    .setSmallIcon(R.drawable.ic_notify_icon)
                    .setGroup(NOTIFY_GROUP_NEW)
                    .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY)
                    .setDefaults(defaults)
                    .setSound(tone ? defaultSoundUri : null)
                    .setAutoCancel(true)
                    .setGroupSummary(true)
                    .setOnlyAlertOnce(true)
                    .setContentIntent(pendingIntent)
                    .build();

        notificationManager.notify((int)System.currentTimeMillis(), notificationBuilder.build());
        notificationManager.notify(NEW_SUMMARY_ID, summaryNotification);
    }

    private void consumeInfo(Map<String, String> data) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Intent notificationIntent;

        notificationIntent = new Intent(this, DeepLinkActivity.class);
        notificationIntent.setAction(Intent.ACTION_VIEW);
        notificationIntent.setData(Uri.parse(data.get("deeplink")));

        notificationIntent.putExtra("from_notification", true);
        notificationIntent.putExtra("notification_type", TYPE_INFO);

        PendingIntent pendingIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(this, (int)System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
        } else {
            pendingIntent = PendingIntent.getActivity(this, (int)System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = notificationManager.getNotificationChannel("Info");

            if (channel == null) {
                channel = new NotificationChannel("Info", "Info", NotificationManager.IMPORTANCE_HIGH);
                channel.enableVibration(true);
                channel.enableLights(true);
                channel.setLightColor(Color.BLUE);

                notificationManager.createNotificationChannel(channel);
            }
        }

        Bitmap avatar = getAvatar(data.get("photo"), R.drawable.fish_logo_small_sq);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "Info")
                .setSmallIcon(R.drawable.ic_notify_icon)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                .setContentTitle(data.get("title"))
                .setContentText(data.get("text"))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(data.get("text")))
                .setLargeIcon(avatar)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                .setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setCategory(Notification.CATEGORY_EVENT);
        }

        notificationManager.notify((int)System.currentTimeMillis(), notificationBuilder.build());
    }

    private void consumeExpiring(Map<String, String> data) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("action_main", true);
        intent.putExtra("start_point", MainActivity.START_POINT_MARKETPLACE);

        Bundle startData = new Bundle();
        startData.putLong("detail_id", Long.parseLong(data.get("id_item")));     // ma jit rovnou na detail inzeratu
        startData.putInt("bind_type", MarketplaceFragment.BIND_TYPE_DETAIL);

        intent.putExtra("start_data", startData);
        intent.putExtra("from_notification", true);
        intent.putExtra("notification_type", TYPE_EXPIRING);

        PendingIntent pendingIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(this, Integer.parseInt(data.get("id_item")), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
        } else {
            pendingIntent = PendingIntent.getActivity(this, Integer.parseInt(data.get("id_item")), intent, PendingIntent.FLAG_ONE_SHOT);
        }

        Uri defaultSoundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getApplicationContext().getPackageName() + "/" + R.raw.music);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = notificationManager.getNotificationChannel("marketplace_channel_1");

            if (channel == null) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION).build();

                channel = new NotificationChannel("marketplace_channel_1", "Marketplace", NotificationManager.IMPORTANCE_HIGH);
                channel.enableVibration(true);
                channel.enableLights(true);
                channel.setSound(defaultSoundUri, audioAttributes);
                channel.setLightColor(Color.BLUE);

                notificationManager.createNotificationChannel(channel);
            }
        }

        Bitmap jointPhoto = getPhoto(data.get("item_photo"));

        String title = getString(R.string.notify_bazzar_expiration_title);
        String text = getString(R.string.notify_bazzar_expiration_desc);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "marketplace_channel_1")
                .setSmallIcon(R.drawable.ic_notify_icon)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        if (jointPhoto != null) {
            notificationBuilder.setStyle(
                    new NotificationCompat.BigPictureStyle()
                            .setBigContentTitle(title)
                            .bigPicture(jointPhoto));
        } else {
            notificationBuilder.setStyle(
                    new NotificationCompat.BigTextStyle()
                            .setBigContentTitle(title)
                            .bigText(text));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setCategory(Notification.CATEGORY_EVENT);
        }

        notificationManager.notify(Integer.parseInt(data.get("id_item")), notificationBuilder.build());
    }

    private void consumeTagged(Map<String, String> data) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("action_main", true);
        intent.putExtra("start_point", MainActivity.START_POINT_GALLERY);

        Bundle startData = new Bundle();
        startData.putLong("detail_id", Long.parseLong(data.get("id_item")));
        startData.putInt("bind_type", GalleryFragment.BIND_TYPE_DETAIL);
        intent.putExtra("start_data", startData);
        intent.putExtra("from_notification", true);
        intent.putExtra("notification_type", TYPE_TAGGED);

        PendingIntent pendingIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(this, Integer.parseInt(data.get("id_item")), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
        } else {
            pendingIntent = PendingIntent.getActivity(this, Integer.parseInt(data.get("id_item")), intent, PendingIntent.FLAG_ONE_SHOT);
        }

        Uri defaultSoundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getApplicationContext().getPackageName() + "/" + R.raw.music);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = notificationManager.getNotificationChannel("tagged_channel_1");

            if (channel == null) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION).build();

                channel = new NotificationChannel("tagged_channel_1", "Tagged", NotificationManager.IMPORTANCE_HIGH);
                channel.enableVibration(true);
                channel.enableLights(true);
                channel.setSound(defaultSoundUri, audioAttributes);
                channel.setLightColor(Color.BLUE);

                notificationManager.createNotificationChannel(channel);
            }
        }

        Bitmap jointPhoto = getPhoto(data.get("item_photo"));
        Bitmap avatar = getAvatar(data.get("photo"), R.drawable.profile_avatar_round);

        String title = data.get("title");
        String text = getString(R.string.notify_tagged_desc);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "tagged_channel_1")
                .setSmallIcon(R.drawable.ic_notify_icon)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                .setContentTitle(title)
                .setContentText(text)
                .setLargeIcon(avatar)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        if (jointPhoto != null) {
            notificationBuilder.setStyle(
                    new NotificationCompat.BigPictureStyle()
                            .setBigContentTitle(title)
                            .bigLargeIcon(avatar)
                            .bigPicture(jointPhoto));
        } else {
            notificationBuilder.setStyle(
                    new NotificationCompat.BigTextStyle()
                            .setBigContentTitle(title)
                            .bigText(text));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setCategory(Notification.CATEGORY_EVENT);
        }

        notificationManager.notify(Integer.parseInt(data.get("id_item")), notificationBuilder.build());
    }

    private static final String CHAT_DATA_TEXT = "text";
    private static final String CHAT_DATA_CHAT_ID = "id_chat";
    private static final String CHAT_DATA_NAME = "item_name";
    private static final String CHAT_DATA_PHOTO = "item_photo";
    private static final String CHAT_DATA_DATETIME = "date_time";
    private static final String CHAT_DATA_USER_ID = "id_user";
    private static final String CHAT_DATA_USER_PHOTO = "photo";
    private static final String CHAT_DATA_USER_NAME = "title";

    private static final String NOTIFY_GROUP_CHAT = "com.pritanex.chat";

    private void consumeChat(Map<String, String> data) {
        if (ChatConsumeHelper.getInstance().isChatOpen() && ChatConsumeHelper.getInstance().getOpenUserId() == Long.valueOf(data.get(CHAT_DATA_USER_ID)).longValue()) {
            // pokud je v chatu aktualne otevreny chat s danym klientem, tak neukazuju notifikaci, jen rovnou pridavam zpravu
            Intent contentIntent = new Intent("cz.pritanex.pritanex.CHAT_MESSAGE");

            contentIntent.putExtra("message", data.get(CHAT_DATA_TEXT));
            contentIntent.putExtra("user_id", Long.valueOf(data.get(CHAT_DATA_USER_ID)));
            contentIntent.putExtra("date_time", data.get(CHAT_DATA_DATETIME));

            sendBroadcast(contentIntent);
        } else {
            if (settings.getMessages())
                showChatNotification(data);

            Intent contentIntent = new Intent("cz.pritanex.pritanex.CHAT_MESSAGE");

            contentIntent.putExtra("message", data.get(CHAT_DATA_TEXT));
            contentIntent.putExtra("user_id", Long.valueOf(data.get(CHAT_DATA_USER_ID)));
            contentIntent.putExtra("date_time", data.get(CHAT_DATA_DATETIME));

            sendBroadcast(contentIntent);

            Intent intent2 = new Intent(this, CheckNotifyService.class);
            intent2.putExtra("type", NotifyCountReceiver.TYPE_CHAT);
            startService(intent2);
        }
    }

    private void showChatNotification(Map<String, String> data) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("action_main", true);
        intent.putExtra("start_point", MainActivity.START_POINT_CHAT);

        intent.putExtra("from_notification", true);
        intent.putExtra("notification_type", TYPE_CHAT);

        Bundle startData = new Bundle();
        startData.putInt("bind_type", ChatFragment.BIND_TYPE_DETAIL);
        startData.putLong("detail_id", Long.valueOf(data.get(CHAT_DATA_USER_ID)));

        String strChatId = data.get(CHAT_DATA_CHAT_ID);
        if (strChatId != null && !strChatId.isEmpty()) {
            startData.putLong("chat_id", Long.valueOf(data.get(CHAT_DATA_CHAT_ID)));
        }

        intent.putExtra("start_data", startData);

        PendingIntent pendingIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(this, Integer.valueOf(data.get(CHAT_DATA_USER_ID)), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
        } else {
            pendingIntent = PendingIntent.getActivity(this, Integer.valueOf(data.get(CHAT_DATA_USER_ID)), intent, PendingIntent.FLAG_ONE_SHOT);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        String section = data.get("share_section");
        String text = StringEscapeUtils.unescapeJava(data.get(CHAT_DATA_TEXT));

        if (section != null && !section.equals("null") && !section.isEmpty()) {
            text = getShareSectionText(section);
        }

        String channelId = settings.getMessagesChannel();
        Uri defaultSoundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getApplicationContext().getPackageName() + "/" + R.raw.music);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);

            if (channel == null) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION).build();

                channel = new NotificationChannel(channelId, "Chat", NotificationManager.IMPORTANCE_HIGH);
                channel.enableVibration(settings.getMessagesVibrate());
                channel.enableLights(true);
                channel.setSound(settings.getMessagesTone() ? defaultSoundUri : null, audioAttributes);
                channel.setLightColor(Color.BLUE);

                notificationManager.createNotificationChannel(channel);
            }
        }

        Bitmap avatar = getAvatar(data.get(CHAT_DATA_USER_PHOTO), R.drawable.profile_avatar_round);
        Bitmap jointPhoto = getPhoto(data.get(CHAT_DATA_PHOTO));

        int defaults = (settings.getMessagesVibrate() ? Notification.DEFAULT_VIBRATE : 0);

        NotificationCompat.Style style = null;
        if (jointPhoto != null) {
            style = new NotificationCompat.BigPictureStyle()
                    .setBigContentTitle(data.get(CHAT_DATA_USER_NAME))
                    .setSummaryText(text)
                    .bigLargeIcon(avatar)
                    .bigPicture(jointPhoto);
        } else {
            style = new NotificationCompat.BigTextStyle()
                    .bigText(text)
                    .setSummaryText("chat")
                    .setBigContentTitle(data.get(CHAT_DATA_USER_NAME));
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_notify_icon)
                .setLargeIcon(avatar)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                .setContentTitle(data.get(CHAT_DATA_USER_NAME))
                .setContentText(text)
                .setStyle(style)
                .setDefaults(defaults)
                .setSound(settings.getMessagesTone() ? defaultSoundUri : null)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setGroup(NOTIFY_GROUP_CHAT)
                .setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setCategory(Notification.CATEGORY_MESSAGE);
        }

        // Grouping (summary)
        Notification summaryNotification =
                new NotificationCompat.Builder(this, channelId)
                        .setContentTitle(data.get(CHAT_DATA_USER_NAME))
                        .setContentText("")
                        .setSubText("chat")
                        .setSmallIcon(R.drawable.ic_notify_icon)
                        .setGroup(NOTIFY_GROUP_CHAT)
                        .setDefaults(defaults)
                        .setSound(settings.getMessagesTone() ? defaultSoundUri : null)
                        .setAutoCancel(true)
                        .setGroupSummary(true)
                        .setContentIntent(pendingIntent)
                        .build();

        notificationManager.notify(strChatId != null && !strChatId.isEmpty() ? Integer.parseInt(strChatId) : Integer.parseInt(data.get(CHAT_DATA_USER_ID)), notificationBuilder.build());
        notificationManager.notify(CHAT_SUMMARY_ID, summaryNotification);
    }

    private String getShareSectionText(String section) {
        String value = "";

        switch (section) {
            case "gallery":
                value = getString(R.string.sharing_gallery);

                break;
            case "blog":
                value = getString(R.string.sharing_blog);

                break;
            case "promo_shop_fish":
            case "promo_shop_other":
                value = getString(R.string.sharing_shop);

                break;
            case "promo_ground":
                value = getString(R.string.sharing_ground);

                break;
            case "promo_competition":
                value = getString(R.string.sharing_competition);

                break;
            case "guide":
                value = getString(R.string.sharing_guide);

                break;
            case "bazzar":
                value = getString(R.string.sharing_bazaar);

                break;
            case "state_district":
            case "district":
                value = getString(R.string.sharing_district);

                break;
            case "promo_accommodation":
                value = getString(R.string.sharing_accommodation);

                break;
            case "user":
            case "profile":
                value = getString(R.string.sharing_user);

                break;
        }

        return value;
    }

    private void consumeNotRegistered(Map<String, String> data) {
        final PritaNexApp app = (PritaNexApp) getApplication();

        if (app.isLoggedIn())  // pro jistotu
            return;

        // notifikace se zobrazi jen tehdy, kdyz je uzivatel neprihlaseny
        showNotRegisteredNotification();
    }

    private void showNotRegisteredNotification() {
        Intent notificationIntent;
        notificationIntent = new Intent(this, LoginActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        notificationIntent.putExtra("from_notification", true);
        notificationIntent.putExtra("notification_type", TYPE_NOT_REGISTERED);

        PendingIntent pendingIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Uri defaultSoundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getApplicationContext().getPackageName() + "/" + R.raw.music);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION).build();

            NotificationChannel channel = new NotificationChannel(CHANNEL_INFO, "Info", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(true);
            channel.enableLights(true);
            channel.setSound(defaultSoundUri, audioAttributes);
            channel.setLightColor(Color.BLUE);

            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_INFO)
                .setSmallIcon(R.drawable.ic_notify_icon)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                .setContentTitle(getString(R.string.notify_register_title))
                .setContentText(getString(R.string.notify_register_content))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(getString(R.string.notify_register_content)))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setCategory(Notification.CATEGORY_PROMO);
        }

        notificationManager.notify(-1, notificationBuilder.build());
    }

    private void logShowEvent(String notifyType) {
        Bundle params = new Bundle();
        params.putString("notify_type", notifyType);

        User user = ((PritaNexApp)getApplicationContext()).getLoggedUser();

        if (user != null) {
            params.putLong("user_id", user.getId());
        }

        AnalyticsUtils.logEvent(getApplicationContext(), "notify_show", params);
    }

    private Bitmap getAvatar(String url, int defaultAvatarId) {
        RequestOptions options = new RequestOptions()
                .transform(new CenterCrop(), new RoundedCorners(180));

        Bitmap avatar = null;

        try {
            avatar = GlideApp.with(this).
                        asBitmap().
                        override(150).
                        load(url).
                        apply(options).
                        submit().get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }

        if (avatar == null) {
            avatar = BitmapFactory.decodeResource(getResources(), defaultAvatarId);
        }

        return avatar;
    }

    private Bitmap getPhoto(String url) {
        Bitmap photo = null;

        try {
            photo = GlideApp.with(this).
                            asBitmap().
                            override(500).
                            load(url).
                            submit().
                            get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }

        return photo;
    }
}
