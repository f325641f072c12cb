package card.input

/**
 * Base for formatters that group input characters with a separator.
 *
 * Subclasses: [CardNumberFormatter], [ExpiryDateFormatter].
 */
abstract class CardFormatter {

    abstract fun format(text: String, cursor: Int): Pair<String, Int>

    abstract  val maxLength: Int

    abstract  val separator: Char

    /**
     * Inserts [separator] after every [groupSize] characters while below [maxDigits], and returns
     * the text with the number of separators inserted at or before [cursor].
     */
    protected fun formatWithSeparator(
            text: String,
            separator: Char,
            cursor: Int,
            groupSize: Int,
            maxDigits: Int
    ): Pair<String, Int> {
        val builder = StringBuilder()
        var shiftCursorPosition = 0
        for (i in 0..text.lastIndex) {
            builder.append(text[i])
            // No separator follows the group ending at maxDigits or beyond. A length that is a
            // multiple of groupSize below that limit gets a trailing one, so "1234" becomes "1234
            // ".
            if ((i + 1) % groupSize == 0 && i + 1 < maxDigits) {
                builder.append(separator)
                // Counts separators at or before cursor. For example, "12345678" with cursor 5
                // gives a shift of 1.
                if (i + 1 <= cursor)
                    shiftCursorPosition++
            }
        }

        return builder.toString() to shiftCursorPosition
    }
}
