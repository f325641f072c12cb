package card.input

import util.normalizeCardNumber

/**
 * Detects the card type from a partial card number using BIN ranges.
 */
class CardTypeDetector {

    // True when the prefix and some number of the range start one another.
    private operator fun IntRange.contains(prefix: String): Boolean =
        map { it.toString() }.any { it.startsWith(prefix) || prefix.startsWith(it) }

    fun detect(cardNumber: String): CardType {
        val normalized = normalizeCardNumber(cardNumber, 4)
        if (normalized.isEmpty()) return CardType.UNKNOWN
        return when {
            // The first match wins. A short prefix shared by several ranges, such as "3", is
            // reported as the earlier one (AMEX).
            VISA_RANGES.any { range -> normalized in range } -> CardType.VISA
            AMEX_RANGES.any { range -> normalized in range } -> CardType.AMEX
            JCB_RANGES.any { range -> normalized in range } -> CardType.JCB
            MASTERCARD_RANGES.any { range -> normalized in range } -> CardType.MASTER_CARD
            else -> CardType.UNKNOWN
        }
    }

    companion object {
        private val VISA_RANGES: Array<IntRange> = arrayOf(4..4)
        private val AMEX_RANGES: Array<IntRange> = arrayOf(34..34, 37..37)
        private val JCB_RANGES: Array<IntRange> = arrayOf(3528..3589)
        private val MASTERCARD_RANGES: Array<IntRange> = arrayOf(51..55, 2221..2720)
    }
}
