/*
 * A card that works as a category toggle, showing a title, an icon and a count badge. A click
 * checks or toggles it, copies the state to the card's and badge's selected flags, swaps the icon
 * between the normal and selected resources, and notifies the listener. In filter mode, which is
 * the default, the count set by setCount decides whether clicks are accepted and how opaque the
 * card is. With filter off, the badge is hidden and every click checks the card.
 */
package cz.pritanex.pritanex.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import cz.pritanex.pritanex.R

class BazzarCategoryRadio : CardView, View.OnClickListener {

    private lateinit var title: TextView
    private lateinit var icon: ImageView
    private lateinit var count: TextView
    private var changeListener: CheckedChangeListener? = null
    private var text: String? = null
    private var checked = false
    var categoryId: Long? = null
    private var multiple = false
    private var filter = true
    private var countValue = 0
    private var image = 0
    private var selectedImage = 0

    constructor(context: Context) : this(context, null)

    /**
     * By the time this body runs, init has already run with filter still true. That is why the
     * badge is hidden again here, after the flag is cleared.
     */
    constructor(context: Context, filter: Boolean) : this(context, null) {
        this.filter = filter
        if (!filter) {
            count.visibility = GONE
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Every other constructor chains here, so the layout is inflated and the child views are bound
     * before any setter or delegating constructor body can touch them.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init()
        setOnClickListener(this)
    }

    private fun init() {
        inflate(context, R.layout.bazzar_category_radio, this)
        val r = context.resources
        // Converts 5dp and 10dp to pixels for the device's density; these become the card's
        // elevation and corner radius.
        var px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, r.displayMetrics)
        var px2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, r.displayMetrics)
        cardElevation = px
        radius = px2
        title = findViewById(R.id.blog_category_radio_title)
        icon = findViewById(R.id.icon)
        count = findViewById(R.id.count)
        if (!filter) {
            count.visibility = GONE
        }
    }

    override fun onClick(v: View) {
        // countValue starts at 0, so in filter mode clicks are ignored until setCount is called
        // with a positive number.
        if (countValue <= 0 && filter) {
            return
        }
        // Filter mode toggles. Otherwise the card always ends up checked, so clicking an already
        // checked card reports true again.
        if (filter) {
            checked = !checked
        } else {
            checked = true
        }
        isSelected = checked
        count.isSelected = checked
        // The icon is re-chosen from checked on each state change, so it always matches the
        // current state.
        icon.setImageResource(if (checked) selectedImage else image)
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
     * Has no effect when filter is off. For example, setCount(3) shows "3" at full opacity, while
     * setCount(0) hides the badge, sets alpha to 0.5 and, through onClick, blocks clicks.
     */
    fun setCount(count: Int) {
        if (!filter) {
            return
        }
        countValue = count
        this.count.text = count.toString()
        if (count > 0) {
            this.count.visibility = VISIBLE
            alpha = 1f
        } else {
            this.count.visibility = GONE
            alpha = 0.5f
        }
    }

    /**
     * Both image setters re-apply the icon for the current state, so they can be called before or
     * after setChecked.
     */
    fun setImageResource(resource: Int) {
        image = resource
        icon.setImageResource(if (checked) selectedImage else image)
    }

    fun setSelectedImageResource(resource: Int) {
        selectedImage = resource
        icon.setImageResource(if (checked) selectedImage else image)
    }

    /**
     * Unlike onClick, this skips the count check and never notifies the listener.
     */
    fun setChecked(checked: Boolean) {
        this.checked = checked
        isSelected = checked
        count.isSelected = checked
        icon.setImageResource(if (checked) selectedImage else image)
    }

    /**
     * Same as setChecked(Boolean), except it also reports the change to the listener when
     * fireListener is true.
     */
    fun setChecked(checked: Boolean, fireListener: Boolean) {
        this.checked = checked
        isSelected = checked
        count.isSelected = checked
        icon.setImageResource(if (checked) selectedImage else image)
        if (fireListener && changeListener != null) {
            changeListener!!.onCheckedChange(this, checked)
        }
    }

    fun isChecked(): Boolean {
        return checked
    }

    interface CheckedChangeListener {
        fun onCheckedChange(radio: BazzarCategoryRadio, checked: Boolean)
    }
}
