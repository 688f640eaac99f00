/*
 * Shows a bottom-sheet menu of blog actions and forwards each chosen action to a listener supplied
 * by the parent fragment. onAttach takes the parent fragment as that listener and the hosting
 * activity as the source of language and logged-in user. onViewCreated reads the "filters"
 * argument stored by newInstance to style and enable the reset row, wires the row clicks, then
 * requests stats. The stats reply sets the shared hasItem flag, which decides whether the edit row
 * responds.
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.listener.MainActivityCallback
import cz.pritanex.pritanex.model.Stats
import cz.pritanex.pritanex.rest.DownloadTask
import cz.pritanex.pritanex.rest.RestCallback
import cz.pritanex.pritanex.rest.StatsEndpoint
import kotlin.jvm.JvmStatic

class BlogMenuDialogFragment : BottomSheetDialogFragment() {

    private var callback: MainActivityCallback? = null
    private var listener: BlogMenuListener? = null
    /**
     * Starts true, so edit works before stats arrive and stays enabled if the request fails or is
     * never sent.
     */
    private var hasItem: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        (view?.parent as? View)?.setBackgroundColor(resources.getColor(android.R.color.transparent))

        // Expand the sheet fully as soon as it is shown
        dialog.setOnShowListener {
            val d = it as BottomSheetDialog
            val bottomSheet =
                d.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
            val behavior = BottomSheetBehavior.from(bottomSheet)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // Peek height equals the full sheet height, so the collapsed state matches the
            // expanded one rather than a shorter strip.
            behavior.peekHeight = bottomSheet.height
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.blog_menu_dialog, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing arguments bundle or a missing key both yield false, so the reset row is drawn
        // gray and gets no click handler.
        val hasFilters = arguments?.getBoolean("filters", false) ?: false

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
            dismiss()
            listener?.onAddPost()
        }

        // While hasItem is false the row still takes taps but ignores them and leaves the sheet
        // open.
        requireView().findViewById<LinearLayout>(R.id.gallery_menu_edit).setOnClickListener {
            if (hasItem) {
                dismiss()
                listener?.onEditPosts()
            }
        }

        requireView().findViewById<LinearLayout>(R.id.gallery_menu_saved).setOnClickListener {
            dismiss()
            listener?.onSavedPosts()
        }

        // The reset handler is attached only when filters are active, so otherwise taps on the row
        // do nothing.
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

        // The reply arrives after the network call and may come after the fragment has been
        // detached.
        downloadStats(object : RestCallback<List<Stats>> {

            override fun onSuccess(t: List<Stats>) {
                // Skips view updates once the fragment has no context, where requireView would
                // throw.
                if (context == null) {
                    return
                }

                // Uses the second entry of the stats list. For example, totalAll of 0 turns the
                // edit row gray and sets hasItem to false.
                if (t.get(1).totalAll > 0) {
                    hasItem = true
                    requireView().findViewById<LinearLayout>(R.id.gallery_menu_edit)?.setBackgroundResource(R.drawable.search_box_shadow_white)
                } else {
                    hasItem = false
                    requireView().findViewById<LinearLayout>(R.id.gallery_menu_edit)?.setBackgroundResource(R.drawable.search_box_shadow_gray)
                }
            }

            // On error hasItem and the edit row's styling keep their current state.
            override fun onError(message: String?) {
            }
        })
    }

    private fun downloadStats(c: RestCallback<List<Stats>>) {
        // Without an activity callback no request is made, so hasItem stays true.
        val callback = callback ?: return

        val b = Bundle()
        b.putString("lang", callback.getLanguage())
        b.putLong("id_user", callback.getLoggedUser().id)
        b.putString("hash", callback.getLoggedUser().hash)
        // The logged user's id is sent under both "id_user" and "id".
        b.putLong("id", callback.getLoggedUser().id)

        // The endpoint is built from the logged user's account type.
        DownloadTask(context).setParameters(b).setCallback(c).execute(StatsEndpoint(callback.getLoggedUser().getUserInfo().accountType))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The listener comes only from the parent fragment. When the sheet is shown from an
        // activity, it stays null and taps only dismiss the sheet.
        if (parentFragment is BlogMenuListener) {
            listener = parentFragment as BlogMenuListener
        }

        if (context is MainActivityCallback) {
            callback = context
        }
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Implemented by the parent fragment. Each method runs after the sheet has been dismissed.
     */
    interface BlogMenuListener {

        fun onAddPost()

        fun onEditPosts()

        fun onSavedPosts()

        fun onFindFriends()

        fun onResetFilters()
    }

    companion object {

        /**
         * Stores the flag in the arguments bundle, which the framework restores when it recreates
         * the fragment.
         */
        @JvmStatic
        fun newInstance(hasFilters: Boolean): BlogMenuDialogFragment {
            val f = BlogMenuDialogFragment()
            val b = Bundle()
            b.putBoolean("filters", hasFilters)
            f.arguments = b
            return f
        }
    }
}
