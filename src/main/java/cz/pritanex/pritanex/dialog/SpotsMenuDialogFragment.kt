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
 * Menu of the personal (secret) spots on the map, opened from the spots tool bar: add a new spot,
 * or cancel.
 */
class SpotsMenuDialogFragment : BottomSheetDialogFragment() {

    private var listener: SpotsMenuListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onStart() {
        super.onStart()
        // Transparent window background so only the inflated layout's own background is drawn
        // around the sheet.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        dialog.setOnShowListener { di ->
            val bottomSheet = (di as BottomSheetDialog).findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
                ?: return@setOnShowListener
            // The sheet's height is only known once the dialog is shown; matching the peek height
            // to it opens the sheet fully expanded.
            BottomSheetBehavior.from(bottomSheet).peekHeight = bottomSheet.height
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.spots_menu_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<LinearLayout>(R.id.spots_menu_add).setOnClickListener {
            this.dismiss()
            listener?.onAdd()
        }

        requireView().findViewById<LinearLayout>(R.id.spots_menu_cancel).setOnClickListener {
            this.dismiss()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a parent fragment receives the menu events. Without one that implements the
        // interface, each row just dismisses.
        if (parentFragment is SpotsMenuListener) {
            listener = parentFragment as SpotsMenuListener
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface SpotsMenuListener {
        /**
         * Add a new spot.
         */
        fun onAdd()
    }

    companion object {

        @JvmStatic
        fun newInstance(): SpotsMenuDialogFragment {
            return SpotsMenuDialogFragment()
        }
    }
}
