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

/**
 * Bottom sheet asking where to share: inside the app (to followed users through chat) or to
 * another app. The host keeps the shared item itself and does the sharing (util/ShareHelper) when
 * told the choice.
 */
class ShareMenuDialogFragment : BottomSheetDialogFragment() {

    private var listener: ShareMenuListener? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    public override fun onStart() {
        super.onStart()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)

        // Expand the sheet fully once shown
        dialog.setOnShowListener { di ->
            val bottomSheet = (di as BottomSheetDialog).findViewById<View>(R.id.design_bottom_sheet) as FrameLayout?
            if (bottomSheet != null) {
                BottomSheetBehavior.from(bottomSheet).peekHeight = bottomSheet.height
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.share_menu_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The sheet closes before the host is told, so a screen the host opens is not covered.
        requireView().findViewById<LinearLayout>(R.id.share_menu_in_app).setOnClickListener {
            dismiss()
            listener?.onShareInApp()
        }
        requireView().findViewById<LinearLayout>(R.id.share_menu_out_app).setOnClickListener {
            dismiss()
            listener?.onShareOutApp()
        }
        requireView().findViewById<LinearLayout>(R.id.menu_cancel).setOnClickListener { dismiss() }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Hosts show the sheet in their child fragment manager, so the parent fragment is the
        // listener; an activity host is the fallback.
        val parent = parentFragment
        if (parent != null && parent is ShareMenuListener) {
            listener = parent
        } else if (context is ShareMenuListener) {
            listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface ShareMenuListener {
        /** Share to followed users through the app's chat (ShareActivity). */
        fun onShareInApp()

        /** Share through the system chooser to another app. */
        fun onShareOutApp()
    }

    companion object {

        @JvmStatic
        fun newInstance(): ShareMenuDialogFragment {
            val fragment = ShareMenuDialogFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
