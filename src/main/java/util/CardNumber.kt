package util

/**
 * Keeps only the digits of [cardNumber], at most the first [maxDigits] of them.
 */
fun normalizeCardNumber(cardNumber: String, maxDigits: Int): String =
    cardNumber.filter { it.isDigit() }.take(maxDigits)
