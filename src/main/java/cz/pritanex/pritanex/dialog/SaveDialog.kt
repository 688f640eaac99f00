/*
 * Asks the user to save or discard and reports the choice through SaveDialogCallback, either to
 * the host activity or, failing that, to the parent fragment. Save does not close the dialog. It
 * notifies the callback and swaps the save icon for a spinning clock, leaving dismissal to other
 * code. Discard closes the dialog and then notifies, and every dismissal, by discard or otherwise,
 * also reaches saveDialogOnDismiss through onDismiss.
 */
package cz.pritanex.pritanex.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import cz.pritanex.pritanex.R

class SaveDialog : DialogFragment() {

    /**
     * Null when neither the activity nor the parent fragment implements SaveDialogCallback, so the
     * buttons still change the view or dismiss but notify no one.
     */
    private var callback: SaveDialogCallback? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_NoActionBar)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.addFlags(0)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_save, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.save).setOnClickListener {
            callback?.saveDialogOnSave()
            // The clock takes the save icon's place and keeps rotating until the dialog goes away
            // or animateClock(false) clears it.
            requireView().findViewById<ImageView>(R.id.save_save).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.save_clock).visibility = View.VISIBLE
            animateClock(true)
        }
        requireView().findViewById<Button>(R.id.discard).setOnClickListener {
            dismiss()
            callback?.saveDialogOnDiscard()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        callback?.saveDialogOnDismiss()
    }

    /**
     * true starts a 700 ms linear 0–360° turn around the clock's center, repeated without end, and
     * false clears that animation.
     */
    private fun animateClock(run: Boolean) {
        if (run) {
            val rotateAnimation = RotateAnimation(
                0f, 360f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f
            )
            rotateAnimation.interpolator = LinearInterpolator()
            rotateAnimation.duration = 700
            rotateAnimation.repeatCount = Animation.INFINITE
            requireView().findViewById<ImageView>(R.id.save_clock).startAnimation(rotateAnimation)
        }
        else {
            requireView().findViewById<ImageView>(R.id.save_clock).clearAnimation()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The activity takes precedence, and the parent fragment is consulted only when the
        // activity is not a SaveDialogCallback.
        if (context is SaveDialogCallback) {
            callback = context
        }
        else {
            val parent = parentFragment
            if (parent != null && parent is SaveDialogCallback) {
                callback = parent
            }
        }
    }

    interface SaveDialogCallback {
        fun saveDialogOnSave()
        fun saveDialogOnDiscard()
        fun saveDialogOnDismiss()
    }

    companion object {

        @JvmStatic
        fun newInstance(): SaveDialog {
            return SaveDialog()
        }
    }
}
