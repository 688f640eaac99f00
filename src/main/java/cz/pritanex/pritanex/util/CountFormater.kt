/*
 * Shortens counts for display: below 1000 as is, then thousands as "k", millions as "mil", one
 * optional decimal. Example: 1500 → "1.5k", 2_000_000 → "2mil".
 */
package cz.pritanex.pritanex.util

import java.text.DecimalFormat

object CountFormater {
    fun format(count: Int): String {
        return if (count < 1000) {
            count.toString()
        } else if (count < 1_000_000) {
            val df = DecimalFormat("#.#")
            df.format(count.toFloat() / 1_000f) + "k"
        } else {
            val df = DecimalFormat("#.#")
            df.format(count.toFloat() / 1_000_000f) + "mil"
        }
    }
}
