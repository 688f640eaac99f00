/*
 * Shows a settings screen of switches for six notification categories, each with a main switch
 * plus tone and vibrate switches, and writes the choices into a NotificationsSettings object.
 * Settings are loaded once in onCreate and copied into the switches in onViewCreated. They are not
 * touched again until the save button runs save(), which copies every switch back, rebuilds the
 * notification channels on Android O and later, persists the object and goes back. Each main
 * switch enables or disables its two sub-switches through a matching bind method. The channel ids
 * live in the settings object, so createChannels must run before the object is persisted.
 */
package cz.pritanex.pritanex.fragment

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.annotation.RequiresApi
import com.kyleduo.switchbutton.SwitchButton
import cz.pritanex.pritanex.model.NotificationsSettings

/**
 * Instances come from newInstance. BaseFragment supplies the callback used to leave the screen
 * after saving.
 */
class NotificationsSettingsFragment : BaseFragment() {

    /**
     * Loaded in onCreate, which the fragment lifecycle runs before onCreateView and onViewCreated,
     * so the view code can read it. Changes made by save() and createChannels stay here until
     * NotificationsSettings.save writes them out.
     */
    private lateinit var settings: NotificationsSettings

    override fun getAnalyticsScreenName() = "menu_settings_notifications"
    override fun toolbarPadding() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only save() changes or persists this object, so switch changes made without pressing the
        // save button are not written by this fragment.
        settings = NotificationsSettings.fromSP(requireContext())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(cz.pritanex.pritanex.R.layout.fragment_notifications_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The eighteen switches map one to one onto settings fields, three per category. These
        // states are set before any listener is attached, so the assignments do not run the bind
        // methods; the explicit bind calls below set the enabled states instead.
        view.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.messages_s).isChecked = settings.messages
        view.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.messages_tone_s).isChecked = settings.messagesTone
        view.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.messages_vibrate_s).isChecked = settings.messagesVibrate
        view.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.posts_s).isChecked = settings.galleryPosts
        view.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.posts_tone_s).isChecked = settings.galleryPostsTone
        view.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.posts_vibrate_s).isChecked = settings.galleryPostsVibrate
        view.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.b_posts_s).isChecked = settings.blogPosts
        view.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.b_posts_tone_s).isChecked = settings.blogPostsTone
        view.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.b_posts_vibrate_s).isChecked = settings.blogPostsVibrate
        view.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.likes_s).isChecked = settings.likes
        view.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.likes_tone_s).isChecked = settings.likesTone
        view.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.likes_vibrate_s).isChecked = settings.likesVibrate
        view.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.fav_s).isChecked = settings.fav
        view.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.fav_tone_s).isChecked = settings.favTone
        view.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.fav_vibrate_s).isChecked = settings.favVibrate
        view.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.fs_s).isChecked = settings.fs
        view.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.fs_tone_s).isChecked = settings.fsTone
        view.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.fs_vibrate_s).isChecked = settings.fsVibrate

        // Runs once with the loaded value so the sub-switches start in the right state. For
        // example, messages false leaves messages_tone_s and messages_vibrate_s disabled. The
        // listener keeps them in step afterwards. The fragment's view is already set when
        // onViewCreated runs, so the view!! inside the bind method is non-null here.
        bindMessages(view.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.messages_s).isChecked)
        view.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.messages_s).setOnCheckedChangeListener { _, isChecked ->
            bindMessages(isChecked)
        }

        bindPosts(view.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.posts_s).isChecked)
        view.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.posts_s).setOnCheckedChangeListener { _, isChecked ->
            bindPosts(isChecked)
        }

        bindbPosts(view.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.b_posts_s).isChecked)
        view.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.b_posts_s).setOnCheckedChangeListener { _, isChecked ->
            bindbPosts(isChecked)
        }

        bindLikes(view.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.likes_s).isChecked)
        view.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.likes_s).setOnCheckedChangeListener { _, isChecked ->
            bindLikes(isChecked)
        }

        bindFav(view.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.fav_s).isChecked)
        view.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.fav_s).setOnCheckedChangeListener { _, isChecked ->
            bindFav(isChecked)
        }

        bindFs(view.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.fs_s).isChecked)
        view.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.fs_s).setOnCheckedChangeListener { _, isChecked ->
            bindFs(isChecked)
        }

        // The switches only change the screen; nothing is stored until this button is pressed.
        view.findViewById<Button>(cz.pritanex.pritanex.R.id.notify_settings_save).setOnClickListener {
            save()
        }
    }

    /**
     * Disabling only blocks user input. The sub-switch keeps its checked value, and save() still
     * reads and stores it even while the main switch is off. The five bind methods below follow
     * the same pattern for their own categories.
     */
    private fun bindMessages(isChecked: Boolean) {
        view!!.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.messages_tone_s).isEnabled = isChecked
        view!!.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.messages_vibrate_s).isEnabled = isChecked
    }

    private fun bindPosts(isChecked: Boolean) {
        view!!.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.posts_tone_s).isEnabled = isChecked
        view!!.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.posts_vibrate_s).isEnabled = isChecked
    }

    private fun bindbPosts(isChecked: Boolean) {
        view!!.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.b_posts_tone_s).isEnabled = isChecked
        view!!.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.b_posts_vibrate_s).isEnabled = isChecked
    }

    private fun bindLikes(isChecked: Boolean) {
        view!!.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.likes_tone_s).isEnabled = isChecked
        view!!.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.likes_vibrate_s).isEnabled = isChecked
    }

    private fun bindFav(isChecked: Boolean) {
        view!!.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.fav_tone_s).isEnabled = isChecked
        view!!.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.fav_vibrate_s).isEnabled = isChecked
    }

    private fun bindFs(isChecked: Boolean) {
        view!!.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.fs_tone_s).isEnabled = isChecked
        view!!.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.fs_vibrate_s).isEnabled = isChecked
    }

    /**
     * Copies each of the eighteen switches into its matching field. The dislikes tone and vibrate
     * fields have no switch on this screen and keep the values loaded in onCreate.
     */
    private fun save() {
        settings.messages = view!!.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.messages_s).isChecked
        settings.messagesTone = view!!.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.messages_tone_s).isChecked
        settings.messagesVibrate = view!!.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.messages_vibrate_s).isChecked
        settings.galleryPosts = view!!.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.posts_s).isChecked
        settings.galleryPostsTone = view!!.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.posts_tone_s).isChecked
        settings.galleryPostsVibrate = view!!.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.posts_vibrate_s).isChecked
        settings.blogPosts = view!!.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.b_posts_s).isChecked
        settings.blogPostsTone = view!!.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.b_posts_tone_s).isChecked
        settings.blogPostsVibrate = view!!.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.b_posts_vibrate_s).isChecked
        settings.likes = view!!.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.likes_s).isChecked
        settings.likesTone = view!!.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.likes_tone_s).isChecked
        settings.likesVibrate = view!!.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.likes_vibrate_s).isChecked
        settings.fav = view!!.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.fav_s).isChecked
        settings.favTone = view!!.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.fav_tone_s).isChecked
        settings.favVibrate = view!!.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.fav_vibrate_s).isChecked
        settings.fs = view!!.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.fs_s).isChecked
        settings.fsTone = view!!.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.fs_tone_s).isChecked
        settings.fsVibrate = view!!.findViewById<SwitchButton>(cz.pritanex.pritanex.R.id.fs_vibrate_s).isChecked

        // Notification channels exist only from API 26 (O). On older versions the values are still
        // saved, but no channel is touched.
        if (SDK_INT >= Build.VERSION_CODES.O) {
            createChannels()
        }

        // Runs after createChannels so the channel ids it just assigned to settings are persisted
        // along with the switch values. Reversing the order would store the ids of channels that
        // were just deleted.
        NotificationsSettings.save(settings, requireContext())
        // Leaves the screen through BaseFragment's callback once saving is done.
        callback.triggerBackPress()
    }

    // Channels are deleted and recreated under new ids so that changed sound and vibration take effect
    @RequiresApi(Build.VERSION_CODES.O)
    private fun createChannels() {
        val mNotificationManager = context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val sounduri = Uri.parse("android.resource://" + context?.applicationContext?.packageName + "/" + cz.pritanex.pritanex.R.raw.notification)
        // Marks the sound as a notification sonification. The attributes are passed even when a
        // channel's sound is null.
        val attributes = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .build()
        // Deletes channels under fixed ids as well as the ids stored in settings. This clears
        // channels created under those fixed names and those made by any earlier run of this
        // method before new ones are made.
        mNotificationManager.deleteNotificationChannel("notify_set_messages_channel")
        mNotificationManager.deleteNotificationChannel("notify_set_g_posts_channel")
        mNotificationManager.deleteNotificationChannel("notify_set_b_posts_channel")
        mNotificationManager.deleteNotificationChannel("notify_set_likes_channel")
        mNotificationManager.deleteNotificationChannel("notify_set_dislikes_channel")
        mNotificationManager.deleteNotificationChannel("notify_set_fav_channel")
        mNotificationManager.deleteNotificationChannel("notify_set_fs_channel")
        // These ids are the ones the last run of this method wrote into settings, read back
        // through fromSP.
        mNotificationManager.deleteNotificationChannel(settings.messagesChannel)
        mNotificationManager.deleteNotificationChannel(settings.galleryPostsChannel)
        mNotificationManager.deleteNotificationChannel(settings.blogPostsChannel)
        mNotificationManager.deleteNotificationChannel(settings.likesChannel)
        mNotificationManager.deleteNotificationChannel(settings.dislikesChannel)
        mNotificationManager.deleteNotificationChannel(settings.favChannel)
        mNotificationManager.deleteNotificationChannel(settings.fsChannel)

        // Each id is a category prefix plus the current millisecond count; a clock reading of 1234
        // gives "messages_channel_1234". The distinct prefixes keep the seven ids apart even when
        // the calls return the same time. A later save normally gets a larger number, so its ids
        // differ from the ones just deleted.
        val messagesId = "messages_channel_" + System.currentTimeMillis()
        val galleryPostsId = "posts_channel_" + System.currentTimeMillis()
        val blogPostsId = "b_posts_channel_" + System.currentTimeMillis()
        val likesId = "likes_channel_" + System.currentTimeMillis()
        val dislikesId = "dislikes_channel_" + System.currentTimeMillis()
        val favId = "fav_channel_" + System.currentTimeMillis()
        val fsId = "fs_channel_" + System.currentTimeMillis()

        // Every channel is created with high importance, blue lights, and vibration and sound
        // taken from its category flags. A false tone flag passes null as the sound, which gives a
        // silent channel. Names such as "Chat" are what the user sees in the system notification
        // settings.
        val mChannelMessages = NotificationChannel(messagesId, "Chat", NotificationManager.IMPORTANCE_HIGH)
        mChannelMessages.enableVibration(settings.messagesVibrate)
        mChannelMessages.enableLights(true)
        mChannelMessages.setSound(if (settings.messagesTone) sounduri else null, attributes)
        mChannelMessages.lightColor = Color.BLUE
        mNotificationManager.createNotificationChannel(mChannelMessages)

        val mChannelPosts = NotificationChannel(galleryPostsId, "Gallery posts", NotificationManager.IMPORTANCE_HIGH)
        mChannelPosts.enableVibration(settings.galleryPostsVibrate)
        mChannelPosts.enableLights(true)
        mChannelPosts.setSound(if (settings.galleryPostsTone) sounduri else null, attributes)
        mChannelPosts.lightColor = Color.BLUE
        mNotificationManager.createNotificationChannel(mChannelPosts)

        val mChannelBPosts = NotificationChannel(blogPostsId, "Blog posts", NotificationManager.IMPORTANCE_HIGH)
        mChannelBPosts.enableVibration(settings.blogPostsVibrate)
        mChannelBPosts.enableLights(true)
        mChannelBPosts.setSound(if (settings.blogPostsTone) sounduri else null, attributes)
        mChannelBPosts.lightColor = Color.BLUE
        mNotificationManager.createNotificationChannel(mChannelBPosts)

        val mChannelLikes = NotificationChannel(likesId, "Likes", NotificationManager.IMPORTANCE_HIGH)
        mChannelLikes.enableVibration(settings.likesVibrate)
        mChannelLikes.enableLights(true)
        mChannelLikes.setSound(if (settings.likesTone) sounduri else null, attributes)
        mChannelLikes.lightColor = Color.BLUE
        mNotificationManager.createNotificationChannel(mChannelLikes)

        // Dislikes has no switches on this screen, so its vibrate and tone flags come from the
        // values loaded in onCreate.
        val mChannelDislikes = NotificationChannel(dislikesId, "Dislikes", NotificationManager.IMPORTANCE_HIGH)
        mChannelDislikes.enableVibration(settings.dislikesVibrate)
        mChannelDislikes.enableLights(true)
        mChannelDislikes.setSound(if (settings.dislikesTone) sounduri else null, attributes)
        mChannelDislikes.lightColor = Color.BLUE
        mNotificationManager.createNotificationChannel(mChannelDislikes)

        val mChannelFav = NotificationChannel(favId, "Fav", NotificationManager.IMPORTANCE_HIGH)
        mChannelFav.enableVibration(settings.favVibrate)
        mChannelFav.enableLights(true)
        mChannelFav.setSound(if (settings.favTone) sounduri else null, attributes)
        mChannelFav.lightColor = Color.BLUE
        mNotificationManager.createNotificationChannel(mChannelFav)

        val mChannelFs = NotificationChannel(fsId, "FS", NotificationManager.IMPORTANCE_HIGH)
        mChannelFs.enableVibration(settings.fsVibrate)
        mChannelFs.enableLights(true)
        mChannelFs.setSound(if (settings.fsTone) sounduri else null, attributes)
        mChannelFs.lightColor = Color.BLUE
        mNotificationManager.createNotificationChannel(mChannelFs)

        // The new ids are written into settings only after all seven channels exist. They are
        // persisted afterwards by save().
        settings.messagesChannel = messagesId
        settings.galleryPostsChannel = galleryPostsId
        settings.blogPostsChannel = blogPostsId
        settings.likesChannel = likesId
        settings.dislikesChannel = dislikesId
        settings.favChannel = favId
        settings.fsChannel = fsId
    }

    companion object {

        /**
         * JvmStatic exposes newInstance as a static method for Java callers. It takes no
         * arguments, so each instance reads its state from the stored settings in onCreate.
         */
        @JvmStatic
        fun newInstance(): NotificationsSettingsFragment {
            return NotificationsSettingsFragment()
        }
    }
}
