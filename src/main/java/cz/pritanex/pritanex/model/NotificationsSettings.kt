/*
 * Holds notification preferences for seven categories and maps them to and from the private "app"
 * SharedPreferences file. Each category has an enabled flag, a tone flag, a vibrate flag and a
 * channel id. fromSP reads every key with a built-in default. On first load it writes the result
 * back through save, so generated channel ids stay stable across later loads. Callers change the
 * mutable fields and then pass the instance to save, and the key strings in both methods must
 * match pair for pair.
 */
package cz.pritanex.pritanex.model

import android.content.Context

/**
 * Each category is four fields in a fixed order: enabled, tone, vibrate, then channel id. The
 * positional constructor call in fromSP relies on this order, so adding or moving a field means
 * updating that call and save together.
 */
data class NotificationsSettings(var messages : Boolean, //NOTIFY_SET_MESSAGES
                                 var messagesTone:Boolean,
                                 var messagesVibrate:Boolean,
                                 var messagesChannel: String,

                                 var galleryPosts : Boolean, // NOTIFY_SET_G_POSTS
                                 var galleryPostsTone:Boolean,
                                 var galleryPostsVibrate:Boolean,
                                 var galleryPostsChannel: String,

                                 var blogPosts : Boolean, //NOTIFY_SET_B_POSTS
                                 var blogPostsTone:Boolean,
                                 var blogPostsVibrate:Boolean,
                                 var blogPostsChannel: String,

                                 var likes : Boolean, //NOTIFY_SET_LIKES
                                 var likesTone:Boolean,
                                 var likesVibrate:Boolean,
                                 var likesChannel: String,

                                 var dislikes : Boolean, //NOTIFY_SET_DISLIKES
                                 var dislikesTone:Boolean,
                                 var dislikesVibrate:Boolean,
                                 var dislikesChannel: String,

                                 var fav : Boolean, //NOTIFY_SET_FAV
                                 var favTone:Boolean,
                                 var favVibrate:Boolean,
                                 var favChannel: String,

                                 var fs : Boolean, //NOTIFY_SET_FS
                                 var fsTone:Boolean,
                                 var fsVibrate:Boolean,
                                 var fsChannel: String,
) {
    companion object {
        /**
         * Builds settings from stored values, falling back to per-category defaults. Messages,
         * gallery posts, blog posts and fs start enabled, while likes, dislikes and fav start
         * disabled. Only fs defaults tone and vibrate to true.
         */
        fun fromSP(context: Context): NotificationsSettings {
            // Uses the same file name and mode as save, so both methods read and write one
            // preferences file.
            val sp = context.getSharedPreferences("app", Context.MODE_PRIVATE)
            // Only the messages channel key is checked, and its presence is taken to mean the
            // whole set has already been saved.
            val isSet = sp.contains("notify_set_messages_channel2")

            // Arguments are positional and must follow the constructor order. A missing channel id
            // is generated as a prefix plus the current time in milliseconds, e.g. 12345 gives
            // "messages_channel_12345". Because every call makes a new value, an id only becomes
            // stable once it is saved. The elvis fallback repeats the generated default for the
            // case where getString yields null.
            val t =  NotificationsSettings(
                sp.getBoolean("notify_set_messages",  true),
                sp.getBoolean("notify_set_messages_tone",  false),
                sp.getBoolean("notify_set_messages_vibrate",  false),
                sp.getString("notify_set_messages_channel2", "messages_channel_" +System.currentTimeMillis()) ?: "messages_channel_" +System.currentTimeMillis(),

                sp.getBoolean("notify_set_g_posts",  true),
                sp.getBoolean("notify_set_g_posts_tone",  false),
                sp.getBoolean("notify_set_g_posts_vibrate",  false),
                sp.getString("notify_set_g_posts_channel2", "g_posts_channel_" +System.currentTimeMillis()) ?: "g_posts_channel_" +System.currentTimeMillis(),

                sp.getBoolean("notify_set_b_posts",  true),
                sp.getBoolean("notify_set_b_posts_tone",  false),
                sp.getBoolean("notify_set_b_posts_vibrate",  false),
                sp.getString("notify_set_b_posts_channel2", "b_posts_channel_" +System.currentTimeMillis()) ?: "b_posts_channel_" +System.currentTimeMillis(),

                sp.getBoolean("notify_set_likes",  false),
                sp.getBoolean("notify_set_likes_tone",  false),
                sp.getBoolean("notify_set_likes_vibrate",  false),
                sp.getString("notify_set_likes_channel2", "likes_channel_" +System.currentTimeMillis()) ?: "likes_channel_" +System.currentTimeMillis(),

                sp.getBoolean("notify_set_dislikes",  false),
                sp.getBoolean("notify_set_dislikes_tone",  false),
                sp.getBoolean("notify_set_dislikes_vibrate",  false),
                sp.getString("notify_set_dislikes_channel2", "dislikes_channel_" +System.currentTimeMillis()) ?: "dislikes_channel_" +System.currentTimeMillis(),

                sp.getBoolean("notify_set_fav",  false),
                sp.getBoolean("notify_set_fav_tone",  false),
                sp.getBoolean("notify_set_fav_vibrate",  false),
                sp.getString("notify_set_fav_channel2", "fav_channel_" +System.currentTimeMillis()) ?: "fav_channel_" +System.currentTimeMillis(),

                sp.getBoolean("notify_set_fs",  true),
                sp.getBoolean("notify_set_fs_tone",  true),
                sp.getBoolean("notify_set_fs_vibrate",  true),
                sp.getString("notify_set_fs_channel", "fs_channel_" +System.currentTimeMillis()) ?: "fs_channel_" +System.currentTimeMillis(),
            )
            // persist the generated defaults on first load
            if (!isSet)
                // Runs only when the checked key was absent. This persists every value just read,
                // including the freshly generated channel ids.
                save(t, context)
            return t
        }

        /**
         * Writes all 28 values through one editor. The keys must be the same strings fromSP reads;
         * otherwise a saved value is ignored and a fresh default, including a new channel id, is
         * used instead.
         */
        fun save(settings: NotificationsSettings, context: Context) {
            val sp = context.getSharedPreferences("app", Context.MODE_PRIVATE)
            with(sp.edit()) {
                putBoolean("notify_set_messages", settings.messages )
                putBoolean("notify_set_messages_tone", settings.messagesTone )
                putBoolean("notify_set_messages_vibrate", settings.messagesVibrate )
                // Channel keys carry a "2" suffix, and fromSP's first-load check looks for exactly
                // this key.
                putString("notify_set_messages_channel2", settings.messagesChannel )

                putBoolean("notify_set_g_posts", settings.galleryPosts )
                putBoolean("notify_set_g_posts_tone", settings.galleryPostsTone )
                putBoolean("notify_set_g_posts_vibrate", settings.galleryPostsVibrate )
                putString("notify_set_g_posts_channel2", settings.galleryPostsChannel)

                putBoolean("notify_set_b_posts", settings.blogPosts )
                putBoolean("notify_set_b_posts_tone", settings.blogPostsTone )
                putBoolean("notify_set_b_posts_vibrate", settings.blogPostsVibrate )
                putString("notify_set_b_posts_channel2", settings.blogPostsChannel)

                putBoolean("notify_set_likes", settings.likes )
                putBoolean("notify_set_likes_tone", settings.likesTone )
                putBoolean("notify_set_likes_vibrate", settings.likesVibrate )
                putString("notify_set_likes_channel2", settings.likesChannel )

                putBoolean("notify_set_dislikes", settings.dislikes )
                putBoolean("notify_set_dislikes_tone", settings.dislikesTone )
                putBoolean("notify_set_dislikes_vibrate", settings.dislikesVibrate )
                putString("notify_set_dislikes_channel2", settings.dislikesChannel )

                putBoolean("notify_set_fav", settings.fav )
                putBoolean("notify_set_fav_tone", settings.favTone )
                putBoolean("notify_set_fav_vibrate", settings.favVibrate )
                putString("notify_set_fav_channel2", settings.favChannel )

                putBoolean("notify_set_fs", settings.fs )
                putBoolean("notify_set_fs_tone", settings.fsTone )
                putBoolean("notify_set_fs_vibrate", settings.fsVibrate )
                // Unlike the other channel keys, the fs channel key has no "2" suffix. fromSP
                // reads the same unsuffixed key, so both must change together.
                putString("notify_set_fs_channel", settings.fsChannel )
                // apply updates the in-memory preferences at once and writes to disk in the
                // background. A following fromSP call therefore sees the new values without
                // waiting for the write.
                apply()
            }
        }
    }

}
