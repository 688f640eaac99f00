/*
 * Shows a bottom sheet where the user picks one of seven report reasons from a radio group and
 * passes the chosen number to the parent fragment. The parent is taken as ReportMenuListener in
 * onAttach, before the view exists. The send row maps the checked radio id to 1–7, calls onReport
 * and dismisses, while the cancel row only dismisses. The theme set in onCreate, the transparent
 * window and container backgrounds, and the show listener that expands the sheet control how it
 * appears.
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
import android.widget.RadioGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import cz.pritanex.pritanex.R

class ReportMenuDialogFragment : BottomSheetDialogFragment() {

    /**
     * Stays null when there is no parent fragment or it does not implement ReportMenuListener, and
     * sending then only closes the sheet.
     */
    private var listener: ReportMenuListener? = null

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
        val parent = view?.parent
        if (parent is View) {
            parent.setBackgroundColor(resources.getColor(android.R.color.transparent))
        }

        // Expand the sheet fully once shown
        dialog.setOnShowListener { di ->
            val bottomsheetDialog = di as BottomSheetDialog
            // design_bottom_sheet is the Material container holding the inflated layout, so once
            // shown its height is the full content height.
            val bottomSheet = bottomsheetDialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
            val behavior = BottomSheetBehavior.from(bottomSheet)
            // With the peek height equal to the sheet's own height, for example 600 px, the
            // collapsed state already shows all of it.
            behavior.peekHeight = bottomSheet.height
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.report_menu_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<LinearLayout>(R.id.menu_cancel).setOnClickListener { dismiss() }
        requireView().findViewById<LinearLayout>(R.id.menu_send).setOnClickListener {
            // When no button is checked the id is -1, so no branch matches and nothing is
            // reported, yet the sheet still closes.
            when(requireView().findViewById<RadioGroup>(R.id.group).checkedRadioButtonId) {
                R.id.gallery_report_1 -> listener?.onReport(1)
                R.id.gallery_report_2 -> listener?.onReport(2)
                R.id.gallery_report_3 -> listener?.onReport(3)
                R.id.gallery_report_4 -> listener?.onReport(4)
                R.id.gallery_report_5 -> listener?.onReport(5)
                R.id.gallery_report_6 -> listener?.onReport(6)
                R.id.gallery_report_7 -> listener?.onReport(7)
            }
            dismiss()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val parent = parentFragment
        // Only a parent fragment is checked, and a hosting activity is never used as listener.
        if (parent != null && parent is ReportMenuListener) {
            listener = parent
        }
    }

    override fun onStop() {
        super.onStop()
    }

    interface ReportMenuListener {
        fun onReport(type: Int)
    }

    companion object {

        @JvmStatic
        fun newInstance(): ReportMenuDialogFragment {
            val fragment = ReportMenuDialogFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
