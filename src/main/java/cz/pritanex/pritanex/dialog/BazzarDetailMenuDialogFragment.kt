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
import kotlin.jvm.JvmStatic

/**
 * Bottom sheet behind the "more" button of a bazaar ad's detail: report the ad, or cancel. The
 * choice reaches the parent fragment through BazzarDetailMenuListener.
 */
class BazzarDetailMenuDialogFragment : BottomSheetDialogFragment() {

    interface BazzarDetailMenuListener {
        /**
         * The user wants to report the ad; the host opens the report reasons.
         */
        fun onReportFromMenu()
    }

    private var listener: BazzarDetailMenuListener? = null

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
        val v = ((view?.parent) as? View)
        if (null != v) {
            v.setBackgroundColor(resources.getColor(android.R.color.transparent))
        }
        // Opens the sheet fully once its height is known.
        dialog.setOnShowListener { di ->
            val d = di as BottomSheetDialog
            val bottomSheetInternal = d.findViewById<FrameLayout>(R.id.design_bottom_sheet) ?: return@setOnShowListener
            val behavior = BottomSheetBehavior.from<FrameLayout>(bottomSheetInternal)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.peekHeight = bottomSheetInternal.height
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bazzar_detail_menu_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<LinearLayout>(R.id.gallery_menu_report).setOnClickListener {
            dismiss()
            listener?.onReportFromMenu()
        }
        requireView().findViewById<LinearLayout>(R.id.gallery_menu_cancel).setOnClickListener {
            dismiss()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Only a parent fragment that implements the listener receives the choice; otherwise the
        // entries just close the sheet.
        val parent = parentFragment
        if (parent is BazzarDetailMenuListener) {
            listener = parent
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    companion object {

        @JvmStatic
        fun newInstance(): BazzarDetailMenuDialogFragment {
            return BazzarDetailMenuDialogFragment()
        }
    }
}
