/*
 * A frame holding a single title that behaves as a category radio or checkbox. Clicking it updates
 * checked, mirrors the state in isSelected, switches the title color between white and a fixed
 * blue-gray, and notifies the listener. By default a click always checks it, so a group can act
 * like radio buttons. Passing multiple as true to the two-argument setCheckedChangeListener makes
 * clicks toggle instead.
 */
package cz.pritanex.pritanex.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import cz.pritanex.pritanex.R

class BlogCategoryRadio : FrameLayout, View.OnClickListener {

    private lateinit var title: TextView
    private var changeListener: CheckedChangeListener? = null
    private var text: String? = null
    private var checked = false
    private var multiple = false
    private val activeColor = Color.WHITE
    private val normalColor = Color.parseColor("#7282a2")

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * The shorter constructors delegate here, so the title view is bound and the click listener
     * installed however the view is created.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init()
        setOnClickListener(this)
    }

    private fun init() {
        inflate(context, R.layout.blog_category_radio, this)
        val r = context.resources
        var px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, r.displayMetrics)
        var px2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, r.displayMetrics)
        title = findViewById(R.id.blog_category_radio_title)
    }

    override fun onClick(v: View) {
        // multiple is false unless set through the two-argument listener setter, so by default
        // repeated clicks keep reporting true.
        if (multiple) {
            checked = !checked
        } else {
            checked = true
        }
        isSelected = checked
        // The text color is the only visual difference besides isSelected, and it is recalculated
        // on every state change.
        title.setTextColor(if (checked) activeColor else normalColor)
        if (changeListener != null) {
            changeListener!!.onCheckedChange(this, checked)
        }
    }

    fun setCheckedChangeListener(changeListener: CheckedChangeListener) {
        this.changeListener = changeListener
    }

    fun setCheckedChangeListener(changeListener: CheckedChangeListener, multiple: Boolean) {
        this.changeListener = changeListener
        this.multiple = multiple
    }

    fun setTitle(title: String) {
        text = title
        this.title.text = title
    }

    /**
     * Updates the state and color without notifying the listener, for syncing a group from code.
     */
    fun setChecked(checked: Boolean) {
        this.checked = checked
        isSelected = checked
        title.setTextColor(if (checked) activeColor else normalColor)
    }

    /**
     * Same as setChecked(Boolean), but also reports the change to the listener when fireListener
     * is true.
     */
    fun setChecked(checked: Boolean, fireListener: Boolean) {
        this.checked = checked
        isSelected = checked
        title.setTextColor(if (checked) activeColor else normalColor)
        if (fireListener && changeListener != null) {
            changeListener!!.onCheckedChange(this, checked)
        }
    }

    fun isChecked(): Boolean {
        return checked
    }

    interface CheckedChangeListener {
        fun onCheckedChange(radio: BlogCategoryRadio, checked: Boolean)
    }
}
