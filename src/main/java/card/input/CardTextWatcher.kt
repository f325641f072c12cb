/*
 * Reformats an EditText on every edit with a CardFormatter and puts the cursor back where the user
 * expects it. beforeTextChanged records whether the edit deleted exactly one separator.
 * afterTextChanged then strips separators, formats the text and writes it back with setText.
 * Either callback acts only while ignoreChanges is true, and the flag is cleared around the
 * watcher's own setText.
 */
package card.input

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class CardTextWatcher(
        private val editText: EditText,
        private val formatter: CardFormatter,
) : TextWatcher {

    private var isDeleting = false
    private var deletionIndex: Int? = null

    private var ignoreChanges = true

    /**
     * Counts separators, not digits, before cursor; subtracting the count maps a cursor in
     * formatted text to one in separator-free text.
     */
    private fun countDigitsBefore(s: String, cursor: Int) =
            s.substring(0, cursor).count { it == formatter.separator }

    // Removes the character just before the deleted separator.
    private fun getCharAtIndex(s: String): String {
        val index = requireNotNull(deletionIndex) - 1
        return s.removeRange(index..index)
    }

    private fun String.stripSeparators(): String = replace(oldValue = formatter.separator.toString(), newValue = "")

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        if (ignoreChanges) {
            // Uses s as it was before the edit, so s[start] is the character about to be removed.
            isDeleting = count == 1 && after == 0 && s[start] == formatter.separator
            deletionIndex = if (isDeleting) start else null
        }
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Logic handled in beforeTextChanged and afterTextChanged
    }

    override fun afterTextChanged(s: Editable) {
        if (!ignoreChanges) return
        ignoreChanges = false

        var rawText = s.toString()

        var cursor = editText.selectionEnd
        val stickyCursor =
                if (isDeleting) {
                    // Backspacing over the space in "1234 5678" leaves "12345678" with the cursor
                    // at 4. Index 3 is removed, giving "1235678" and cursor 3, which formats to
                    // "1235 678" with shift 0.
                    rawText = getCharAtIndex(rawText)
                    cursor--
                    val stickyCursorPosition = cursor - countDigitsBefore(rawText, cursor)
                    stickyCursorPosition
                } else {
                    val unstickyCursorPosition = cursor - countDigitsBefore(rawText, cursor)
                    unstickyCursorPosition
                }

        val (formatted, shiftCursorPosition) = formatter.format(
                text = rawText.stripSeparators(),
                cursor = stickyCursor,
        )

        editText.setText(formatted)
        // Typing "5" after "1234" gives cursor 5 and shift 1, so the selection lands at 6, after
        // the new space.
        editText.setSelection((stickyCursor + shiftCursorPosition).coerceAtMost(maximumValue = formatter.maxLength,))
        ignoreChanges = true
    }
}
