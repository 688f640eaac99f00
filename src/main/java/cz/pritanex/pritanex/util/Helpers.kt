/*
 * Decides whether and when to show one-time help dialogs, keyed by string ids that double as
 * boolean keys in the "app" SharedPreferences file. Callers use the static companion functions.
 * showAfter skips ids already stored as true and otherwise hands the id to one lazily created
 * instance, which posts a delayed Runnable per id on a Handler. When a Runnable fires it checks
 * isDone again, shows the matching dialog and calls markDone, either right after show or from the
 * dialog's dismiss listener. markDone saves the flag, broadcasts the id and updates an in-memory
 * cache that isDone reads before preferences; enableAll clears both so every help can show again.
 */
package cz.pritanex.pritanex.util

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler

import androidx.fragment.app.FragmentManager

import cz.pritanex.pritanex.dialog.help.AddGalleryHelpDialog
import cz.pritanex.pritanex.dialog.help.BlogDetailHelpDialog
import cz.pritanex.pritanex.dialog.help.BlogHelpDialog
import cz.pritanex.pritanex.dialog.help.GalleryHelpDialog
import cz.pritanex.pritanex.dialog.help.GalleryPagerHelpDialog
import cz.pritanex.pritanex.dialog.help.GpsHelpDialog
import cz.pritanex.pritanex.dialog.help.LoginHelpDialog
import cz.pritanex.pritanex.dialog.help.MainHelpDialog
import cz.pritanex.pritanex.dialog.help.StoryDetailHelpDialog

/**
 * Helper class for app.
 * Note: not thread-safe!
 */
class Helpers private constructor(private var context: Context, private var fragmentManager: FragmentManager) {

    /**
     * Created with the no-argument constructor, so it posts to the Looper of whichever thread
     * first calls showAfter or stop, and every delayed dialog runs on that thread.
     */
    private val handler = Handler()

    /**
     * Holds the pending Runnable for each help id, so a later showAfter or stop for the same id
     * can cancel it. An entry stays here after its Runnable has run, until the same id is stopped
     * or rescheduled.
     */
    private val runnables = LinkedHashMap<String, Runnable>()

    /**
     * Each help id below is also a SharedPreferences key in the "app" file, where true means that
     * help was already shown or dismissed.
     */
    companion object {
        /** Help type ids */
        const val HELPER_GALLERY = "help_dialog_gallery_10"
        const val HELPER_BLOG = "help_dialog_blog_10"
        const val HELPER_BLOG_DETAIL = "help_dialog_blog_detail_10id"
        const val HELPER_MAIN = "help_dialog_main_10"
        const val HELPER_GALLERY_DETAIL = "help_dialog_gallery_detail_10"
        const val HELPER_GALLERY_PAGER = "help_dialog_gallery_pager_10"
        const val HELPER_GPS = "help_gps"
        const val HELPER_LOGIN = "help_login"
        const val HELPER_ADD = "help_add"
        const val HELPER_STORY = "help_story"

        /** instance variable */
        private var instance: Helpers? = null

        /** Cached values */
        private var DONE_GALLERY = true
        // These cached flags start true for gallery, blog, blog detail and main and false for the
        // other six. They go back to these values whenever the process starts, while the
        // preference values persist. isDone consults only the six that start false.
        private var DONE_BLOG = true
        private var DONE_BLOG_DETAIL = true
        private var DONE_MAIN = true
        private var DONE_ADD = false
        private var DONE_GALLERY_DETAIL = false
        private var DONE_GALLERY_PAGER = false
        private var DONE_GPS = false
        private var DONE_LOGIN = false
        private var DONE_STORY = false

        /**
         * Resets all help screens
         */
        @JvmStatic
        fun enableAll(context: Context) {
            // Mode 0 is Context.MODE_PRIVATE. apply() updates the in-memory preferences at once
            // and writes to disk in the background, so a following isDone already sees false.
            context.getSharedPreferences("app", 0).edit().apply {
                putBoolean(HELPER_GALLERY, false)
                putBoolean(HELPER_BLOG, false)
                putBoolean(HELPER_GALLERY_DETAIL, false)
                putBoolean(HELPER_GALLERY_PAGER, false)
                putBoolean(HELPER_BLOG_DETAIL, false)
                putBoolean(HELPER_MAIN, false)
                putBoolean(HELPER_GPS, false)
                putBoolean(HELPER_LOGIN, false)
                putBoolean(HELPER_ADD, false)
                putBoolean(HELPER_STORY, false)
                apply()
            }
            // The cache must be cleared too. Otherwise isDone would keep answering true for ids
            // already marked in this process, without reading the reset preferences. Runnables
            // that are already pending are not cancelled here.
            DONE_GALLERY = false
            DONE_BLOG = false
            DONE_GALLERY_DETAIL = false
            DONE_GALLERY_PAGER = false
            DONE_BLOG_DETAIL = false
            DONE_MAIN = false
            DONE_GPS = false
            DONE_LOGIN = false
            DONE_ADD = false
            DONE_STORY = false
        }

        /**
         * Shows the help
         */
        @JvmStatic
        @JvmOverloads
        fun showAfter(type: String, delay: Long, context: Context, fragmentManager: FragmentManager, data: Bundle? = null) {
            // A single shared instance, created without synchronization, in line with the class
            // note that calls must stay on one thread.
            if (instance == null) {
                instance = Helpers(context.applicationContext, fragmentManager)
            }
            // Both fields are overwritten on every call. The posted Runnables read these
            // properties when they fire, not when they are posted, so a pending dialog appears in
            // the FragmentManager passed by the most recent showAfter or stop.
            instance?.context = context.applicationContext
            instance?.fragmentManager = fragmentManager
            // Returns early only when the stored value is true; a missing key counts as not done.
            // The Runnable checks again later through isDone, which also looks at the cache.
            if (!context.getSharedPreferences("app", 0).getBoolean(type, false)) {
                instance?.showAfter(type, delay, data)
            }
        }

        /**
         * Stops a delayed action
         */
        @JvmStatic
        fun stop(type: String, context: Context, fragmentManager: FragmentManager) {
            if (instance == null) {
                instance = Helpers(context.applicationContext, fragmentManager)
            }
            instance?.context = context.applicationContext
            instance?.fragmentManager = fragmentManager
            // Cancels whatever Runnable was posted for this id. Ids with nothing pending are
            // ignored.
            instance?.stop(type)
        }

        /**
         * Checks if the help for the current screen was already done.
         */
        @JvmStatic
        fun isDone(type: String, context: Context): Boolean {
            // Example: for HELPER_GPS, with DONE_GPS false and no stored key, the code falls
            // through to preferences with default false and returns false, so its dialog may show.
            // After markDone(HELPER_GPS) the cache answers true without reading preferences. Ids
            // not listed here, including HELPER_GALLERY, HELPER_BLOG, HELPER_BLOG_DETAIL,
            // HELPER_MAIN and unknown strings, return true directly.
            val done = when (type) {
                HELPER_ADD -> DONE_ADD
                HELPER_GALLERY_PAGER -> DONE_GALLERY_PAGER
                HELPER_GPS -> DONE_GPS
                HELPER_GALLERY_DETAIL -> DONE_GALLERY_DETAIL
                HELPER_LOGIN -> DONE_LOGIN
                HELPER_STORY -> DONE_STORY
                else -> true
            }
            // This branch is reached only for the six listed ids. The default expression excludes
            // each of them, so the default here is false whenever it is evaluated.
            if (!done) {
                return context.getSharedPreferences("app", 0)
                        .getBoolean(type, type != HELPER_GPS
                                && type != HELPER_LOGIN
                                && type != HELPER_ADD
                                && type != HELPER_STORY
                                && type != HELPER_GALLERY_PAGER
                                && type != HELPER_GALLERY_DETAIL)
            }
            return done
        }

        /**
         * Marks the given help as done
         */
        @JvmStatic
        fun markDone(type: String, context: Context) {
            // Saves first, so a Runnable that fires later, or a later process, sees the help as
            // done.
            context.getSharedPreferences("app", 0).edit().apply {
                putBoolean(type, true)
                apply()
            }
            // The broadcast goes out before the cache flag is set, and receivers get the id in the
            // "type" extra.
            sendDone(type, context)
            // Unlike isDone, all ten known ids update their cache flag here. Unknown ids get only
            // the preference write and the broadcast.
            when (type) {
                HELPER_LOGIN -> DONE_LOGIN = true
                HELPER_ADD -> DONE_ADD = true
                HELPER_MAIN -> DONE_MAIN = true
                HELPER_GALLERY_PAGER -> DONE_GALLERY_PAGER = true
                HELPER_GPS -> DONE_GPS = true
                HELPER_GALLERY_DETAIL -> DONE_GALLERY_DETAIL = true
                HELPER_STORY -> DONE_STORY = true
                HELPER_GALLERY -> DONE_GALLERY = true
                HELPER_BLOG -> DONE_BLOG = true
                HELPER_BLOG_DETAIL -> DONE_BLOG_DETAIL = true
            }
        }

        /**
         * Notify others that the help has been marked as done
         */
        private fun sendDone(type: String, context: Context) {
            // An implicit broadcast with this action string. Only receivers registered for it get
            // the id, and nothing here waits for them.
            val intent = Intent("cz.pritanex.pritanex.HELPERS")
            intent.putExtra("type", type)
            context.sendBroadcast(intent)
        }
    }

    /**
     * Shows the given help after the given delay
     */
    private fun showAfter(type: String, delay: Long, data: Bundle? = null) {
        // Cancels any earlier pending Runnable for this id, so repeated calls restart the delay
        // instead of stacking dialogs. An id with no branch below is only cancelled.
        stop(type)
        when (type) {
            HELPER_GALLERY -> {
                // The check is repeated when the Runnable fires, because the help may have been
                // marked done during the delay.
                val r = Runnable {
                    if (!Helpers.isDone(type, context)) {
                        try {
                            // DialogFragment.show commits a fragment transaction, which throws
                            // IllegalStateException once the FragmentManager has saved its state.
                            // markDone is then skipped, so the help is still offered on a later
                            // showAfter.
                            GalleryHelpDialog.newInstance().show(fragmentManager, GalleryHelpDialog::class.java.simpleName)
                            markDone(type, context)
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                        }
                    }
                }
                // The Runnable is recorded after posting so stop can remove it later. A delay of 0
                // still runs on a later Handler turn, not inside this call.
                handler.postDelayed(r, delay)
                runnables[type] = r
            }
            HELPER_GPS -> {
                val r = Runnable {
                    if (!Helpers.isDone(type, context)) {
                        try {
                            GpsHelpDialog.newInstance().show(fragmentManager, GpsHelpDialog::class.java.simpleName)
                            markDone(type, context)
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                        }
                    }
                }
                handler.postDelayed(r, delay)
                runnables[type] = r
            }
            // Uses the same GalleryPagerHelpDialog class and fragment tag as HELPER_GALLERY_PAGER,
            // but is saved under its own id, so each of the two is tracked separately.
            HELPER_GALLERY_DETAIL -> {
                val r = Runnable {
                    if (!Helpers.isDone(type, context)) {
                        try {
                            GalleryPagerHelpDialog.newInstance().apply {
                                show(this@Helpers.fragmentManager, GalleryPagerHelpDialog::class.java.simpleName)
                                // In this branch the help is marked done only when the dialog
                                // reports dismissal, not when it is shown. If the process ends
                                // while the dialog is open, it will be offered again.
                                setListener(object : GalleryPagerHelpDialog.HelpDismissListener {
                                    override fun onDismiss() {
                                        markDone(type, this@Helpers.context)
                                    }
                                })
                            }
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                        }
                    }
                }
                handler.postDelayed(r, delay)
                runnables[type] = r
            }
            HELPER_GALLERY_PAGER -> {
                val r = Runnable {
                    if (!Helpers.isDone(type, context)) {
                        try {
                            GalleryPagerHelpDialog.newInstance().apply {
                                show(this@Helpers.fragmentManager, GalleryPagerHelpDialog::class.java.simpleName)
                                setListener(object : GalleryPagerHelpDialog.HelpDismissListener {
                                    override fun onDismiss() {
                                        markDone(type, this@Helpers.context)
                                    }
                                })
                            }
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                        }
                    }
                }
                handler.postDelayed(r, delay)
                runnables[type] = r
            }
            // Marked done right after show, as in the gallery, GPS, blog and add branches.
            HELPER_LOGIN -> {
                val r = Runnable {
                    if (!Helpers.isDone(type, context)) {
                        try {
                            LoginHelpDialog.newInstance().show(fragmentManager, LoginHelpDialog::class.java.simpleName)
                            markDone(type, context)
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                        }
                    }
                }
                handler.postDelayed(r, delay)
                runnables[type] = r
            }
            // Like the main and both gallery pager branches, this waits for the dialog's dismiss
            // listener before calling markDone.
            HELPER_STORY -> {
                val r = Runnable {
                    if (!Helpers.isDone(type, context)) {
                        try {
                            StoryDetailHelpDialog.newInstance().apply {
                                show(this@Helpers.fragmentManager, StoryDetailHelpDialog::class.java.simpleName)
                                setListener(object : StoryDetailHelpDialog.HelpDismissListener {
                                    override fun onDismiss() {
                                        markDone(type, this@Helpers.context)
                                    }
                                })
                            }
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                        }
                    }
                }
                handler.postDelayed(r, delay)
                runnables[type] = r
            }
            HELPER_BLOG -> {
                val r = Runnable {
                    if (!Helpers.isDone(type, context)) {
                        try {
                            BlogHelpDialog.newInstance().show(fragmentManager, BlogHelpDialog::class.java.simpleName)
                            markDone(type, context)
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                        }
                    }
                }
                handler.postDelayed(r, delay)
                runnables[type] = r
            }
            HELPER_MAIN -> {
                val r = Runnable {
                    if (!Helpers.isDone(type, context)) {
                        try {
                            MainHelpDialog.newInstance().apply {
                                show(this@Helpers.fragmentManager, MainHelpDialog::class.java.simpleName)
                                setListener(object : MainHelpDialog.HelpDismissListener {
                                    override fun onDismiss() {
                                        markDone(type, this@Helpers.context)
                                    }
                                })
                            }
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                        }
                    }
                }
                handler.postDelayed(r, delay)
                runnables[type] = r
            }
            HELPER_ADD -> {
                val r = Runnable {
                    if (!Helpers.isDone(type, context)) {
                        try {
                            AddGalleryHelpDialog.newInstance().show(fragmentManager, AddGalleryHelpDialog::class.java.simpleName)
                            markDone(type, context)
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                        }
                    }
                }
                handler.postDelayed(r, delay)
                runnables[type] = r
            }
            HELPER_BLOG_DETAIL -> {
                val r = Runnable {
                    if (!Helpers.isDone(type, context)) {
                        try {
                            BlogDetailHelpDialog.newInstance().apply {
                                show(this@Helpers.fragmentManager, BlogDetailHelpDialog::class.java.simpleName)
                                // Assigns the listener property directly instead of calling a
                                // setter, with the same dismissal-based marking as the other
                                // listener branches.
                                this.listener = object : BlogDetailHelpDialog.HelpDismissListener {
                                    override fun onDismiss() {
                                        markDone(type, this@Helpers.context)
                                    }
                                }
                            }
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                        }
                    }
                }
                handler.postDelayed(r, delay)
                runnables[type] = r
            }
        }
    }

    /**
     * Stops the delayed help from showing up
     */
    private fun stop(type: String) {
        // Checking the key first keeps the !! from failing on a missing entry. removeCallbacks
        // does nothing if the Runnable has already run.
        if (runnables.containsKey(type)) {
            handler.removeCallbacks(runnables[type]!!)
            runnables.remove(type)
        }
    }
}
