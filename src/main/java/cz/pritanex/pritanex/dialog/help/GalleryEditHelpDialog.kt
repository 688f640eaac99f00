/*
 * Shows the gallery edit help overlay with no title and without dimming the screen behind it, and
 * then removes it by itself. 3500 ms after the view is created, the window fades from fully opaque
 * to transparent over 800 ms, and the dialog is dismissed when the fade ends. It offers no
 * listener, so callers are not told when it goes away.
 */
package cz.pritanex.pritanex.dialog.help

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import androidx.fragment.app.DialogFragment

import cz.pritanex.pritanex.R

class GalleryEditHelpDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_NoActionBar)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.window?.addFlags(0)
        // Window features have to be requested before the dialog's content is set, which is why
        // this is done while the dialog is being created rather than later.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return dialog
    }

    override fun onStart() {
        super.onStart()

        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Clearing the dim flag keeps the screen under the transparent overlay at full brightness.
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_gallery_help_edit, container, false)

        // The timer starts each time the view is created, so a recreated dialog waits the full
        // 3500 ms again before it fades.
        Handler().postDelayed(
            {
                // If the dialog is already gone when the timer fires, run is skipped and nothing
                // is animated.
                dialog?.run {

                    val objectAnimator = ObjectAnimator.ofPropertyValuesHolder(
                        this.window?.decorView,
                        PropertyValuesHolder.ofFloat("alpha", 1F, 0F)
                    )
                    objectAnimator.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator) {
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            // This uses the state-loss variant because the fade can end after the
                            // host's state has been saved, when a plain dismiss would throw.
                            dismissAllowingStateLoss()
                        }

                        override fun onAnimationCancel(animation: Animator) {
                        }

                        override fun onAnimationStart(animation: Animator) {
                        }

                    })
                    objectAnimator.duration = 800
                    objectAnimator.start()

                }
            },
            3500
        )

        return view
    }

    companion object {

        @JvmStatic
        fun newInstance() = GalleryEditHelpDialog()

    }

}
