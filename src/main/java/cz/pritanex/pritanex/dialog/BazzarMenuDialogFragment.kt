/*
 * Bottom-sheet menu for the bazaar section with add, edit and saved-posts entries, reporting
 * choices to a listener taken from the parent fragment. When its view is created, it starts a
 * stats download for the logged-in user through DownloadTask. The result sets hasItem and
 * recolours the edit entry. Until that result arrives hasItem stays true, so edit responds.
 * downloadStats depends on callback, which onAttach sets before onViewCreated runs in the fragment
 * lifecycle.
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
import android.widget.LinearLayout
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

class BazzarMenuDialogFragment : BottomSheetDialogFragment() {

    interface BazzarMenuListener {
        fun onAddPost()
        fun onEditPosts()
        fun onSavedPosts()
    }

    private var listener: BazzarMenuListener? = null
    private var callback: MainActivityCallback? = null
    /**
     * Gates the edit entry. It starts true and changes only when a stats download succeeds.
     */
    private var hasItem = true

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
        // The view may have no parent yet during setup, in which case the background change is
        // skipped.
        val v = ((view?.parent) as? View)
        if (null != v) {
            v.setBackgroundColor(resources.getColor(android.R.color.transparent))
        }
        // On show, the sheet is expanded and its peek height set to its full height, so it does
        // not rest half open.
        dialog.setOnShowListener { di ->
            val d = di as BottomSheetDialog
            val bottomSheetInternal = d.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
            val behavior = BottomSheetBehavior.from<FrameLayout>(bottomSheetInternal)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.peekHeight = bottomSheetInternal.height
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bazzar_menu_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<LinearLayout>(R.id.gallery_menu_add).setOnClickListener {
            dismiss()
            listener?.onAddPost()
        }

        requireView().findViewById<LinearLayout>(R.id.gallery_menu_edit).setOnClickListener {
            // When the stats reported no items, the tap is ignored and the sheet stays open.
            if (hasItem) {
                dismiss()
                listener?.onEditPosts()
            }
        }

        requireView().findViewById<LinearLayout>(R.id.gallery_menu_saved).setOnClickListener {
            dismiss()
            listener?.onSavedPosts()
        }

        // The response arrives asynchronously and may come after the fragment is gone.
        downloadStats(object : RestCallback<List<Stats>> {
            override fun onSuccess(t: List<Stats>) {
                // A null context means the fragment is detached, and the early return keeps
                // requireView from being called then.
                if (context == null) return
                // Only the entry at index 9 decides the state. A total above zero enables edit
                // with the white background; zero or less disables it with the grey one. For
                // example, total 3 gives hasItem true.
                if (t[9].total > 0) {
                    hasItem = true
                    requireView().findViewById<LinearLayout?>(R.id.gallery_menu_edit)?.setBackgroundResource(R.drawable.search_box_shadow_white)
                } else {
                    hasItem = false
                    requireView().findViewById<LinearLayout?>(R.id.gallery_menu_edit)?.setBackgroundResource(R.drawable.search_box_shadow_gray)
                }
            }

            // Errors are ignored, leaving hasItem and the edit background unchanged.
            override fun onError(message: String?) {}
        })
    }

    /**
     * Without a MainActivityCallback no request is sent and hasItem keeps its default. The request
     * carries the language, the hash and the logged user's id twice, under id_user and id. The
     * endpoint is chosen by the user's account type.
     */
    private fun downloadStats(c: RestCallback<List<Stats>>) {
        if (callback == null) return
        val bundle = Bundle()
        bundle.putString("lang", callback!!.getLanguage())
        bundle.putLong("id_user", callback!!.getLoggedUser().id)
        bundle.putString("hash", callback!!.getLoggedUser().hash)
        bundle.putLong("id", callback!!.getLoggedUser().id)
        DownloadTask(context)
                .setParameters(bundle)
                .setCallback(c)
                .execute(StatsEndpoint(callback!!.getLoggedUser().getUserInfo().accountType))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is set only when the parent fragment implements BazzarMenuListener;
        // otherwise taps just dismiss the sheet.
        if (parentFragment is BazzarMenuListener)
            listener = parentFragment as BazzarMenuListener
        if (context is MainActivityCallback) {
            callback = context as MainActivityCallback
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(hasFilters: Boolean): BazzarMenuDialogFragment {
            val fragment = BazzarMenuDialogFragment()
            val bundle = Bundle()
            bundle.putBoolean("filters", hasFilters)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
