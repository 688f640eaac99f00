/*
 * A square view that fills a blue circle centered on its top-right corner, with a radius equal to
 * its width. Only the quarter of the circle inside the bounds is visible.
 */
package cz.pritanex.pritanex.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class QuatCircle : View {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Passing the width spec for both dimensions makes the measured height follow the width,
        // which keeps the view square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        val paint = Paint();
        paint.color = Color.parseColor("#0899ff")
        paint.style = Paint.Style.FILL
        // The center is at (width, 0) and the radius is width. For a 100px view, the arc runs from
        // the top-left corner down to the bottom-right corner.
        canvas.drawCircle(this.width.toFloat(), 0f, this.width.toFloat(), paint)
    }

}
