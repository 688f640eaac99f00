/*
 * Shows a bottom-sheet menu for a gallery screen and forwards item taps to a parent fragment that
 * implements GalleryMenuListener. The host activity must implement MainActivityCallback to supply
 * the logged user and language; without it neither background request is sent. The arguments from
 * newInstance decide how the reset item looks and which open-type button is highlighted. The stats
 * and limits replies set hasItem, outOfLimits and outOfLimitsStory, which the click handlers read
 * at tap time. Taps made before a reply arrives therefore act as if every action were allowed.
 */
package cz.pritanex.pritanex.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.listener.MainActivityCallback
import cz.pritanex.pritanex.model.Stats
import cz.pritanex.pritanex.model.UserLimits
import cz.pritanex.pritanex.rest.DownloadTask
import cz.pritanex.pritanex.rest.RestCallback
import cz.pritanex.pritanex.rest.StatsEndpoint
import cz.pritanex.pritanex.rest.UserLimitsEndpoint

class GalleryMenuDialogFragment : BottomSheetDialogFragment() {
    companion object {
        @JvmStatic
        fun newInstance(hasFilters: Boolean, openType: Int): GalleryMenuDialogFragment {
            val f = GalleryMenuDialogFragment()
            val bundle = Bundle()
            bundle.putBoolean("filters", hasFilters)
            bundle.putInt("open_type", openType)
            f.arguments = bundle
            return f;
        }
    }

    /**
     * This is set only when the parent fragment implements GalleryMenuListener. Otherwise item
     * taps still dismiss the sheet but notify nobody.
     */
    private var listener: GalleryMenuListener? = null
    /**
     * This comes from the hosting context in onAttach. When it is null, downloadStats and
     * downloadLimit return before sending anything.
     */
    private var callback: MainActivityCallback? = null

    /**
     * These defaults let add, add-story and stats through until the limits and stats replies
     * arrive and possibly flip them.
     */
    private var outOfLimits = false
    private var outOfLimitsStory = false
    private var hasItem = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onStart() {
        super.onStart()

        // The window background is made transparent so that only the sheet's own drawables are
        // visible around the content.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)

        // This clears the background of the container that wraps the inflated layout. It is
        // skipped while the view has no View parent.
        if (view?.parent is View) {
            (view?.parent as View).setBackgroundColor(resources.getColor(android.R.color.transparent))
        }

        // Expand the bottom sheet fully once it is shown
        dialog.setOnShowListener { d ->
            val bottomSheetDialog = d as BottomSheetDialog
            val bottomSheetInternal = bottomSheetDialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout
            val bottomSheetBehavior =  BottomSheetBehavior.from(bottomSheetInternal)
            // Using the laid-out height as the peek height makes the collapsed state show the
            // whole content. This runs on each show, using the height measured at that moment.
            bottomSheetBehavior.peekHeight = bottomSheetInternal.height
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.gallery_menu_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With missing arguments, these fall back to no filters and open type 1.
        val hasFilters = arguments?.getBoolean("filters", false) ?: false
        val openType = arguments?.getInt("open_type", 1) ?: 1

        // With filters, the reset item is styled active and gets a click handler below. Without
        // filters, it is greyed and has no click handler at all, so taps do nothing.
        if (hasFilters) {
            requireView().findViewById<LinearLayout>(R.id.gallery_menu_reset).setBackgroundResource(R.drawable.search_box_shadow_white)
            requireView().findViewById<TextView>(R.id.gallery_menu_reset_text).setTextColor(Color.parseColor("#585858"))
            requireView().findViewById<ImageView>(R.id.gallery_menu_reset_icon).setColorFilter(Color.parseColor("#228cfe"))
        } else {
            requireView().findViewById<LinearLayout>(R.id.gallery_menu_reset).setBackgroundResource(R.drawable.search_box_shadow_gray)
            val color = Color.parseColor("#A3A3A3")
            requireView().findViewById<TextView>(R.id.gallery_menu_reset_text).setTextColor(color)
            requireView().findViewById<ImageView>(R.id.gallery_menu_reset_icon).setColorFilter(color)
        }

        requireView().findViewById<LinearLayout>(R.id.gallery_menu_add).setOnClickListener {
            // When the gallery limit is used up, the sheet stays open and a child
            // OutOfLimitsDialog is shown. The story item below instead just ignores the tap.
            if (outOfLimits) {
                OutOfLimitsDialog.newInstance().show(childFragmentManager, OutOfLimitsDialog::class.java.simpleName)
            } else {
                dismiss()
                listener?.onAddPost()
            }
        }
        requireView().findViewById<LinearLayout>(R.id.gallery_menu_add_story).setOnClickListener {
            if (!outOfLimitsStory) {
                dismiss()
                listener?.onAddStoryPost()
            }
        }
        requireView().findViewById<LinearLayout>(R.id.gallery_menu_stats).setOnClickListener {
            // Taps are ignored once the stats reply reports a zero total.
            if (hasItem) {
                dismiss()
                listener?.onMyStats()
            }
        }
        requireView().findViewById<LinearLayout>(R.id.gallery_menu_saved).setOnClickListener {
            dismiss()
            listener?.onSavedPosts()
        }
        if (hasFilters) {
            requireView().findViewById<LinearLayout>(R.id.gallery_menu_reset).setOnClickListener {
                dismiss()
                listener?.onResetFilters()
            }
        }
        requireView().findViewById<LinearLayout>(R.id.gallery_menu_friends).setOnClickListener {
            dismiss()
            listener?.onFindFriends()
        }

        // Only 1 selects the info icon; any other value, such as 0 or 2, highlights full.
        if (openType == 1) {
            requireView().findViewById<ImageButton>(R.id.gallery_filter_type_info).setImageResource(R.drawable.gallery_open_info_active)
            requireView().findViewById<ImageButton>(R.id.gallery_filter_type_full).setImageResource(R.drawable.gallery_open_full)
        } else {
            requireView().findViewById<ImageButton>(R.id.gallery_filter_type_info).setImageResource(R.drawable.gallery_open_info)
            requireView().findViewById<ImageButton>(R.id.gallery_filter_type_full).setImageResource(R.drawable.gallery_open_full_active)
        }
        // These two buttons swap their icons locally and report the choice without dismissing, so
        // the user can toggle several times while the sheet is open.
        requireView().findViewById<ImageButton>(R.id.gallery_filter_type_info).setOnClickListener {
            requireView().findViewById<ImageButton>(R.id.gallery_filter_type_info).setImageResource(R.drawable.gallery_open_info_active)
            requireView().findViewById<ImageButton>(R.id.gallery_filter_type_full).setImageResource(R.drawable.gallery_open_full)

            listener?.setOpenType(1)
        }
        requireView().findViewById<ImageButton>(R.id.gallery_filter_type_full).setOnClickListener {
            requireView().findViewById<ImageButton>(R.id.gallery_filter_type_info).setImageResource(R.drawable.gallery_open_info)
            requireView().findViewById<ImageButton>(R.id.gallery_filter_type_full).setImageResource(R.drawable.gallery_open_full_active)

            listener?.setOpenType(2)
        }

        // The stats and limits requests run in parallel. Their onError handlers do nothing, so a
        // failure leaves the flags and styling at their defaults.
        downloadStats(object : RestCallback<List<Stats>> {
            override fun onError(message: String?) {
            }

            override fun onSuccess(t: List<Stats>) {
                // The reply can arrive after the fragment has been detached. A null context means
                // there is no UI left to update.
                if (context == null) return

                // Only the first entry's total decides the state. For example, a total of 0 sets
                // hasItem to false and greys the stats item, while 3 enables it.
                if (t[0].total > 0) {
                    hasItem = true
                    requireView()?.findViewById<LinearLayout>(R.id.gallery_menu_stats)?.setBackgroundResource(R.drawable.search_box_shadow_white)
                } else {
                    hasItem = false
                    requireView()?.findViewById<LinearLayout>(R.id.gallery_menu_stats)?.setBackgroundResource(R.drawable.search_box_shadow_gray)
                }
            }
        })

        downloadLimit(object : RestCallback<UserLimits> {
            override fun onError(message: String?) {
            }

            override fun onSuccess(t: UserLimits) {
                if (context == null) return

                // A value of 0 or below marks adding as out of limits and greys the item. A
                // positive value, such as 2, restores the blue background and white text.
                if (t.galleryAvailableDay <= 0) {
                    outOfLimits = true
                    requireView()?.findViewById<LinearLayout>(R.id.gallery_menu_add)?.setBackgroundResource(R.drawable.search_box_shadow_gray)
                    requireView()?.findViewById<TextView?>(R.id.gallery_menu_add_text)?.setTextColor(Color.parseColor("#A3A3A3"))
                } else {
                    outOfLimits = false
                    requireView()?.findViewById<LinearLayout>(R.id.gallery_menu_add)?.setBackgroundResource(R.drawable.search_box_shadow_blue)
                    requireView()?.findViewById<TextView?>(R.id.gallery_menu_add_text)?.setTextColor(Color.WHITE)
                }

                // The story limit is judged on its own, so one action can stay enabled while the
                // other is greyed.
                if (t.storyAvailableDay <= 0) {
                    outOfLimitsStory = true
                    requireView()?.findViewById<LinearLayout>(R.id.gallery_menu_add_story)?.setBackgroundResource(R.drawable.search_box_shadow_gray)
                    requireView()?.findViewById<TextView?>(R.id.gallery_menu_add_story_text)?.setTextColor(Color.parseColor("#A3A3A3"))
                } else {
                    outOfLimitsStory = false
                    requireView()?.findViewById<LinearLayout>(R.id.gallery_menu_add_story)?.setBackgroundResource(R.drawable.search_box_shadow_blue)
                    requireView()?.findViewById<TextView?>(R.id.gallery_menu_add_story_text)?.setTextColor(Color.WHITE)
                }
            }
        })
    }

    /**
     * This returns silently when there is no callback or no userInfo, and then c is never invoked.
     * The request sends the language, hash and user id; the id goes twice, as "id_user" and "id".
     * The endpoint is chosen by the account type.
     */
    private fun downloadStats(c: RestCallback<List<Stats>>) {
        val callback = callback ?: return
        if (callback.getLoggedUser().userInfo == null)
            return

        val parameters = Bundle()
        parameters.putString("lang", callback.getLanguage())
        parameters.putLong("id_user", callback.getLoggedUser().id)
        parameters.putString("hash", callback.getLoggedUser().hash)
        parameters.putLong("id", callback.getLoggedUser().id)

        DownloadTask(context)
                .setParameters(parameters)
                .setCallback(c)
                .executeParallel(StatsEndpoint(callback.getLoggedUser().userInfo.accountType))
    }

    /**
     * This uses the same guard as downloadStats, but sends only the user id and hash to the limits
     * endpoint.
     */
    private fun downloadLimit(c: RestCallback<UserLimits>) {
        val callback = callback ?: return
        if (callback.getLoggedUser().userInfo == null)
            return

        val parameters = Bundle()
        parameters.putLong("id_user", callback.getLoggedUser().id)
        parameters.putString("hash", callback.getLoggedUser().hash)

        DownloadTask(context)
                .setParameters(parameters)
                .setCallback(c)
                .executeParallel(UserLimitsEndpoint())
    }

    /**
     * Both links are optional: the listener comes from the parent fragment and the callback from
     * the hosting context. A missing link silently disables the features that depend on it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (parentFragment is GalleryMenuListener) {
            listener = parentFragment as GalleryMenuListener
        }

        if (context is MainActivityCallback) {
            callback = context
        }
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * The parent fragment implements this to receive menu actions. Every action except setOpenType
     * is sent after the sheet has been dismissed.
     */
    interface GalleryMenuListener {
        fun onAddPost()
        fun onAddStoryPost()
        fun onSavedPosts()
        fun onEditPosts()
        fun onMyStats()
        fun onResetFilters()
        fun onFindFriends()
        fun setOpenType(type: Int)
    }
}
