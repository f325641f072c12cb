/*
 * Checks card form fields given as strings. The card number is checked by length and the Luhn
 * checksum. The expiry is checked by month, two-digit year, MM/YY shape and a comparison with the
 * injected calendar. The CVV is checked by length and integer parsing.
 */
package card.input

import java.util.Calendar

/**
 * Validates card number, expiry date and CVV fields.
 */
class CardValidator(private val today: Calendar) {

    /**
     * Doubles digits whose index has the same parity as size, which is every second digit
     * leftwards from the one before the last. For 16 digits, indices 0, 2 and so on up to 14 are
     * doubled. Results above 9 lose 9, so 7 becomes 14 and then 5.
     */
    private fun List<Int>.doubleEverySecond(): List<Int> = mapIndexed { index, value ->
        if ((size - index + 1) % 2 != 0) {
            when {
                value < 5 -> value * 2
                else -> (value * 2) - 9
            }
        } else {
            value
        }
    }

    /**
     * Luhn algorithm — validates that the card number passes the checksum.
     */
    private fun String.passesLuhn(): Boolean = luhnSum() % 10 == 0

    private fun String.luhnSum(): Int {
        val digits = toDigits()
        return digits.doubleEverySecond().sum()
    }

    private fun String.toDigits(): List<Int> = map { Character.getNumericValue(it) }

    fun isValidCardNumber(value: String): Boolean {
        // Length counts characters, so a 12 to 19 character string passes this step whatever those
        // characters are.
        if (value.length !in 12..19) return false
        return value.passesLuhn()
    }

    fun isNotExpired(month: String, year: String): Boolean {
        require(month.length in 1..2)
        require(year.length == 4)
        // Moves the shared today calendar in place to the first of its month at hour 0. The expiry
        // is the first of its month at hour 1, so an expiry in the current month still passes and
        // the month before fails.
        today.set(Calendar.DAY_OF_MONTH, 1)
        today.set(Calendar.HOUR, 0)
        today.set(Calendar.MINUTE, 0)
        today.set(Calendar.SECOND, 0)

        // Calendar.MONTH counts from 0, hence month - 1. A non-numeric month or year passes the
        // length checks but throws from toInt.
        val expiryDate = Calendar.getInstance().apply {
            set(Calendar.YEAR, year.toInt())
            set(Calendar.MONTH, month.toInt() - 1)
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR, 1)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
        }

        return today.before(expiryDate)
    }

    fun isValidMonth(value: String): Boolean {
        if (value.length !in 1..2 || value.toIntOrNull() == null) return false
        return value.toInt() in 1..12
    }

    fun isValidYearShort(value: String) = value.length == 2 && value.toIntOrNull() != null

    fun isValidExpiryFormat(value: String) = value.length == 5 && value[2] == '/'

    fun isValidCvv(value: String): Boolean {
        val length = value.length
        return length in 3..4 && value.toIntOrNull() != null
    }
}
