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
import androidx.fragment.app.DialogFragment
import cz.pritanex.pritanex.R

/**
 * Asks how another user's spot is copied into the user's own spots: with its photos or without
 * them. Cancel closes it without copying.
 */
class SaveSpotDialog : DialogFragment() {

    private var listener: SaveSpotListener? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_NoActionBar)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_save_spot, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.save_spot_with_photos).setOnClickListener {
            dismiss()
            listener?.onSaveSpot(true)
        }
        requireView().findViewById<Button>(R.id.save_spot_without_photos).setOnClickListener {
            dismiss()
            listener?.onSaveSpot(false)
        }
        requireView().findViewById<Button>(R.id.save_spot_cancel).setOnClickListener {
            dismiss()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // An activity host takes precedence over a parent fragment. With neither, the buttons
        // only close the dialog.
        if (context is SaveSpotListener) {
            listener = context
        } else {
            val parent = parentFragment
            if (parent is SaveSpotListener) {
                listener = parent
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface SaveSpotListener {
        /**
         * withPhotos tells whether the spot's photos are copied too.
         */
        fun onSaveSpot(withPhotos: Boolean)
    }

    companion object {

        @JvmStatic
        fun newInstance(): SaveSpotDialog {
            return SaveSpotDialog()
        }
    }
}
