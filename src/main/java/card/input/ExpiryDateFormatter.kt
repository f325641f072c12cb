package card.input

/**
 * Formats a raw 4-digit expiry string into MM/YY format.
 *
 * Example: "1278" → "12/78"
 */
class ExpiryDateFormatter : CardFormatter() {

    override fun format(text: String, cursor: Int): Pair<String, Int> =
        formatWithSeparator(text, '/', cursor, 2, 4)

    override val maxLength: Int
        get() = 5

    override val separator: Char
        get() = '/'

    companion object
}
