/*
 * Shows one page of a five-page tutorial chosen by a zero-based position that newInstance stores
 * in the arguments. onCreate reads it before onCreateView, which uses it to pick the layout: the
 * last page gets its own end layout and the others share one. onViewCreated fills the image, title
 * and description for the page and lights that page's dot. The skip button on every page opens
 * LoginActivity and finishes the host activity.
 */
package cz.pritanex.pritanex.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.activity.LoginActivity
import cz.pritanex.pritanex.util.GlideApp

import kotlin.jvm.JvmStatic

/**
 * The key under which newInstance stores the position and onCreate reads it back.
 */
internal const val ARG_POS = "pos"

/**
 * A simple [Fragment] subclass.
 * Use the [TutorialFragment .newInstance] factory method to
 * create an instance of this fragment.
 */
class TutorialFragment : Fragment() {
    /**
     * Zero-based; it stays 0, the first page, when the fragment has no arguments.
     */
    private var pos = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            pos = requireArguments().getInt(ARG_POS)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return if (pos + 1 != 5) inflater.inflate(
            R.layout.fragment_tutorial, container,
            false
        ) else inflater.inflate(
            R.layout.fragment_tutorial_end, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pages 1 to 4 run the same steps with different resources, and values outside 1 to 5
        // match no branch, leaving the layout as inflated. Only the current page's dot is set to
        // the light image; the others keep whatever the layout defines.
        when (pos + 1) {
            1 -> {
                GlideApp.with(this).load(R.drawable.tuto_1b).into(
                    requireView().findViewById<View>(
                        R.id.tuto_img
                    ) as ImageView
                )
                (requireView().findViewById<View>(R.id.tuto_title) as TextView).setText(R.string.tuto_1)
                (requireView().findViewById<View>(R.id.tuto_desc) as TextView).setText(R.string.tuto_1_desc)
                (requireView().findViewById<View>(R.id.dot_1) as ImageView).setImageResource(
                    R.drawable.loading_dot_light
                )
            }
            2 -> {
                GlideApp.with(this).load(R.drawable.tuto_2b).into(
                    requireView().findViewById<View>(
                        R.id.tuto_img
                    ) as ImageView
                )
                (requireView().findViewById<View>(R.id.tuto_title) as TextView).setText(R.string.tuto_2)
                (requireView().findViewById<View>(R.id.tuto_desc) as TextView).setText(R.string.tuto_2_desc)
                (requireView().findViewById<View>(R.id.dot_2) as ImageView).setImageResource(
                    R.drawable.loading_dot_light
                )
            }
            3 -> {
                GlideApp.with(this).load(R.drawable.tuto_3b).into(
                    requireView().findViewById<View>(
                        R.id.tuto_img
                    ) as ImageView
                )
                (requireView().findViewById<View>(R.id.tuto_title) as TextView).setText(R.string.tuto_3)
                (requireView().findViewById<View>(R.id.tuto_desc) as TextView).setText(R.string.tuto_3_desc)
                (requireView().findViewById<View>(R.id.dot_3) as ImageView).setImageResource(
                    R.drawable.loading_dot_light
                )
            }
            4 -> {
                GlideApp.with(this).load(R.drawable.tuto_4b).into(
                    requireView().findViewById<View>(
                        R.id.tuto_img
                    ) as ImageView
                )
                (requireView().findViewById<View>(R.id.tuto_title) as TextView).setText(R.string.tuto_4)
                (requireView().findViewById<View>(R.id.tuto_desc) as TextView).setText(R.string.tuto_4_desc)
                (requireView().findViewById<View>(R.id.dot_4) as ImageView).setImageResource(
                    R.drawable.loading_dot_light
                )
            }
            5 -> {
                // Page 5 fills the end layout, so that layout is expected to have tuto_img,
                // tuto_title, tuto_desc and dot_5, or these casts fail.
                GlideApp.with(this).load(R.drawable.intro_story).into(
                    requireView().findViewById<View>(
                        R.id.tuto_img
                    ) as ImageView
                )
                (requireView().findViewById<View>(R.id.tuto_title) as TextView).setText(R.string.story_help_stories)
                (requireView().findViewById<View>(R.id.tuto_desc) as TextView).setText("")
                (requireView().findViewById<View>(R.id.dot_5) as ImageView).setImageResource(
                    R.drawable.loading_dot_light
                )
            }
        }
        // Both layouts must have tuto_skip, because every page sets this listener.
        view.findViewById<View>(R.id.tuto_skip).setOnClickListener {
            //close tutorial
            val activity = activity ?: return@setOnClickListener
            val i = Intent(activity, LoginActivity::class.java)
            activity.startActivity(i)
            // Finishing the host activity removes the tutorial from the back stack, so pressing
            // back on the login screen does not return to it.
            activity.finish()
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment TutorialFragment.
         */
        @JvmStatic
        fun newInstance(pos: Int): TutorialFragment {
            // The position travels in the arguments, which is how onCreate reads it.
            val fragment = TutorialFragment()
            val args = Bundle()
            args.putInt(ARG_POS, pos)
            fragment.arguments = args
            return fragment
        }
    }
}
