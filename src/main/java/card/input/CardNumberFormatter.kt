package card.input

/**
 * Formats a raw card number string into groups of 4 digits separated by spaces.
 *
 * Example: "1234567812345678" → "1234 5678 1234 5678"
 */
class CardNumberFormatter : CardFormatter() {

    override fun format(text: String, cursor: Int): Pair<String, Int> =
        formatWithSeparator(text, ' ', cursor, GROUP_SIZE, CARD_NUMBER_MAX_LENGTH)

    /**
     * 19 digits plus 4 separators.
     */
    override val maxLength: Int
        get() = 23

    override val separator: Char
        get() = ' '

    companion object {
        /**
         * Separators go after digits 4, 8, 12 and 16 only.
         */
        private const val CARD_NUMBER_MAX_LENGTH = 19
        private const val GROUP_SIZE = 4
    }
}
