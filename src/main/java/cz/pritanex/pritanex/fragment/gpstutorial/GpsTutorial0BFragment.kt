/*
 * Fills the shared tutorial page layout with one fixed image, an HTML-parsed title and a body
 * text, then wires its two buttons to the pager host. The host is reached through PagerCallback,
 * which is held only between onAttach and onDetach. Next reports the page index that newInstance
 * stored in the arguments, and the close button asks the host to exit.
 */
package cz.pritanex.pritanex.fragment.gpstutorial

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.activity.PagerCallback

/**
 * Opening page of the tutorial for promoting a business on the map (business accounts, business mode).
 */
class GpsTutorial0BFragment : Fragment() {

    private var callback: PagerCallback? = null
    private var position = 0

    companion object {
        @JvmStatic
        fun newInstance(position: Int): GpsTutorial0BFragment {
            return GpsTutorial0BFragment().apply {
                // The index goes into the arguments so the system restores it when it recreates
                // the fragment.
                arguments = Bundle().apply {
                    putInt("position", position)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getInt gives 0 for a missing key; the elvis covers only a fragment that has no arguments
        // at all.
        position = arguments?.getInt("position") ?: 0
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_gps_tutorial_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ImageView>(R.id.gps_tuto_image).setImageResource(R.drawable.ic_gps_shops_i)
        view.findViewById<TextView>(R.id.gps_tuto_title).text = Html.fromHtml(getString(R.string.gps_tuto_section_0b_title))
        view.findViewById<TextView>(R.id.gps_tuto_text).setText(R.string.gps_tuto_section_0b_text)

        view.findViewById<LinearLayout>(R.id.gps_tutorial_next).setOnClickListener {
            callback?.onSwipeClick(position)
        }
        view.findViewById<ImageButton>(R.id.gps_tutorial_close).setOnClickListener {
            callback?.onExit()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host without PagerCallback leaves callback null, so both buttons then do nothing.
        if (context is PagerCallback) callback = context
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so no reference to the detached host is kept.
        callback = null
    }
}
