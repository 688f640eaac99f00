/*
 * Formats a count with spaces between groups of three digits, so 1234567 becomes "1 234 567".
 */
package cz.pritanex.pritanex.util

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

object SpaceCountFormater {

    fun format(count: Int): String {
        val f = DecimalFormatSymbols(Locale.getDefault())
        f.groupingSeparator = ' '
        return DecimalFormat("###,###.#", f).format(count)
    }

}
