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
 * Menu of one of the user's own spots, opened from the spot detail: share, delete, or cancel.
 * The spot detail shows its menu button only for the user's own spots.
 */
class SpotDetailMenuDialogFragment : BottomSheetDialogFragment() {

    private var listener: SpotsItemMenuListener? = null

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
            // Opens the sheet fully expanded instead of partly peeking.
            BottomSheetBehavior.from(bottomSheet).peekHeight = bottomSheet.height
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.spot_detail_menu_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<LinearLayout>(R.id.spot_menu_share).setOnClickListener {
            this.dismiss()
            listener?.onShare()
        }

        requireView().findViewById<LinearLayout>(R.id.spot_menu_delete).setOnClickListener {
            this.dismiss()
            listener?.onDelete()
        }

        requireView().findViewById<LinearLayout>(R.id.spot_menu_cancel).setOnClickListener {
            this.dismiss()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The spot detail shows this menu in its own child fragment manager, so the parent
        // fragment receives the choice.
        if (parentFragment is SpotsItemMenuListener) {
            listener = parentFragment as SpotsItemMenuListener
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface SpotsItemMenuListener {
        fun onShare()

        /**
         * The host asks for confirmation before deleting.
         */
        fun onDelete()
    }

    companion object {

        @JvmStatic
        fun newInstance(): SpotDetailMenuDialogFragment {
            return SpotDetailMenuDialogFragment()
        }
    }
}
