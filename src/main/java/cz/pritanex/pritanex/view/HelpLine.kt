/*
 * A vertical, horizontally centered LinearLayout filled by inflating the help_line layout into
 * itself. Each of the three constructors repeats the same inflation and setup, so the view looks
 * the same whether it is created from code or from XML.
 */
package cz.pritanex.pritanex.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout

import cz.pritanex.pritanex.R

class HelpLine : LinearLayout {

    constructor(context: Context?) : super(context) {
        // getContext() is used rather than the nullable parameter; it returns the context the
        // superclass stored.
        inflate(getContext(), R.layout.help_line, this)
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        inflate(getContext(), R.layout.help_line, this)
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        inflate(getContext(), R.layout.help_line, this)
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
    }
}
