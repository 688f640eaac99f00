/*
 * Shows a bottom sheet menu for adding a story, a gallery or a blog, and passes the choice to a
 * parent fragment that implements TimelineMenuListener. When the view is created, it asks
 * UserLimitsEndpoint for the logged user's limits, using the id and hash from the host activity's
 * MainActivityCallback. It then greys out the story or gallery entry whose daily count has run
 * out. The two outOfLimits flags set by that response decide whether a tap opens OutOfLimitsDialog
 * or dismisses the sheet and calls the listener. Until a response arrives, or if the request fails
 * or is never sent, both flags stay false and every entry works.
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
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.listener.MainActivityCallback
import cz.pritanex.pritanex.model.UserLimits
import cz.pritanex.pritanex.rest.DownloadTask
import cz.pritanex.pritanex.rest.RestCallback
import cz.pritanex.pritanex.rest.UserLimitsEndpoint

class TimelineMenuDialogFragment : BottomSheetDialogFragment() {

    /**
     * Set in onAttach only when the parent fragment implements the interface; if the sheet is
     * shown from an activity it stays null and menu taps only dismiss the sheet.
     */
    private var listener: TimelineMenuListener? = null
    private var callback: MainActivityCallback? = null
    /**
     * These flags are written only by the limits response; they are false until then, so taps made
     * before it arrives go straight through to the listener.
     */
    private var outOfLimits = false
    private var outOfLimitsGallery = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        (view?.parent as? View)?.setBackgroundColor(resources.getColor(android.R.color.transparent))
        dialog
            .apply {
                // This runs once the sheet is laid out, so its measured height is known; using
                // that full height as the peek height makes the sheet open fully expanded rather
                // than partly collapsed.
                setOnShowListener { di ->
                    with(di as BottomSheetDialog) {

                        val bottomSheetInternal = findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
                        val behavior =
                            BottomSheetBehavior.from(bottomSheetInternal)
                        behavior.peekHeight = bottomSheetInternal.height
                    }
                }
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.timeline_menu_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<LinearLayout>(R.id.story_menu_add).setOnClickListener {
            // A blocked tap leaves this sheet open and stacks OutOfLimitsDialog on top of it as a
            // child fragment.
            if (outOfLimits) {
                OutOfLimitsDialog.newInstance().show(childFragmentManager, OutOfLimitsDialog::class.java.simpleName)
            } else {
                dismiss()
                listener?.onAddStory()
            }
        }

        requireView().findViewById<LinearLayout>(R.id.gallery_menu_add).setOnClickListener {
            if (outOfLimitsGallery) {
                OutOfLimitsDialog.newInstance().show(childFragmentManager, OutOfLimitsDialog::class.java.simpleName)
            } else {
                dismiss()
                listener?.onAddGallery()
            }
        }

        requireView().findViewById<LinearLayout>(R.id.blog_menu_add).setOnClickListener {
            dismiss()
            listener?.onAddBlog()
        }

        requireView().findViewById<Button>(R.id.cancel).setOnClickListener {
            dismiss()
        }

        downloadLimit(object : RestCallback<UserLimits> {
            override fun onSuccess(response: UserLimits) {
                // The response can arrive after the fragment is detached and its view is gone;
                // without this check requireView would throw.
                context ?: return

                // Zero and negative values both count as exhausted: galleryAvailableDay 0 gives a
                // grey background, grey text and blocked taps, while 3 gives the blue background
                // and white text, so a later response can also enable the entry again.
                if (response.galleryAvailableDay <= 0) {
                    outOfLimitsGallery = true
                    requireView()
                        .findViewById<LinearLayout>(R.id.gallery_menu_add)
                        ?.setBackgroundResource(R.drawable.search_box_shadow_gray)
                    requireView()
                        .findViewById<TextView>(R.id.gallery_menu_add_text)
                        ?.setTextColor(Color.parseColor("#A3A3A3"))
                } else {
                    outOfLimitsGallery = false
                    requireView()
                        .findViewById<LinearLayout>(R.id.gallery_menu_add)
                        ?.setBackgroundResource(R.drawable.search_box_shadow_blue)
                    requireView()
                        .findViewById<TextView>(R.id.gallery_menu_add_text)
                        ?.setTextColor(Color.WHITE)
                }

                if (response.storyAvailableDay <= 0) {
                    outOfLimits = true
                    requireView()
                        .findViewById<LinearLayout>(R.id.story_menu_add)
                        ?.setBackgroundResource(R.drawable.search_box_shadow_gray)
                    requireView()
                        .findViewById<TextView>(R.id.story_menu_add_text)
                        ?.setTextColor(Color.parseColor("#A3A3A3"))
                } else {
                    outOfLimits = false
                    requireView()
                        .findViewById<LinearLayout>(R.id.story_menu_add)
                        ?.setBackgroundResource(R.drawable.search_box_shadow_blue)
                    requireView()
                        .findViewById<TextView>(R.id.story_menu_add_text)
                        ?.setTextColor(Color.WHITE)
                }
            }

            // Failures are ignored, so the flags and the entry styling stay as they were.
            override fun onError(message: String?) {

            }
        })

    }

    private fun downloadLimit(c: RestCallback<UserLimits>) {
        // No request is made without a host callback or when the logged user has no userInfo; the
        // entries then stay enabled.
        val callback = callback ?: return
        callback.loggedUser.let {
            if (callback.loggedUser.userInfo == null) {
                return@downloadLimit
            }

            // The server is sent the user's id_user and hash, and the result comes back through c.
            val parameters = Bundle()
            parameters.putLong("id_user", callback.loggedUser.id)
            parameters.putString("hash", callback.loggedUser.hash)

            DownloadTask(context)
                .setParameters(parameters)
                .setCallback(c)
                .executeParallel(UserLimitsEndpoint())
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        parentFragment?.let {
            if (it is TimelineMenuListener) {
                listener = it
            }
        }

        // callback comes from the host activity while listener comes from the parent fragment, so
        // the two can be different objects.
        if (context is MainActivityCallback) {
            callback = context
        }
    }

    interface TimelineMenuListener {
        fun onAddBlog()
        fun onAddGallery()
        fun onAddStory()
    }

    companion object {
        @JvmStatic
        fun newInstance() = TimelineMenuDialogFragment()

    }

}
