/*
 * Joins the parts by string concatenation, so negative hours keep their minus sign.
 */
package textformat.support.relative.time

/** Builds a time-difference text: prefix, number of hours, unit (e.g. prefix + 8 + unit). */
object RelativeTimeFormatter {

    fun formatRelative(prefix: String, hours: Int, unit: String): String = prefix + hours + unit
}
