/*
 * Checks the card form: formatters reshape the text as each key is typed, the validator judges
 * number, expiry, month and CVV against a fixed date, and the detector picks the type from the
 * leading digits.
 */
package card.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardInputTest {

    /**
     * Each key is inserted at the cursor one at a time, so the watcher reformats after every
     * keystroke, as it would on a device.
     */
    private static EditText typeInto(CardFormatter formatter, String keys) {
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        edit.addTextChangedListener(new CardTextWatcher(edit, formatter));
        for (char key : keys.toCharArray()) {
            edit.getText().insert(edit.getSelectionEnd(), String.valueOf(key));
        }
        return edit;
    }

    @Test
    public void cardNumberIsGroupedAsTyped() {
        EditText edit = typeInto(new CardNumberFormatter(), "4111111111");
        // Ten digits are grouped in fours, and the cursor ends at 12: ten digits plus two spaces.
        assertEquals("4111 1111 11", edit.getText().toString());
        assertEquals(12, edit.getSelectionEnd());
    }

    @Test
    public void expiryGetsSlashAsTyped() {
        assertEquals("12/3", typeInto(new ExpiryDateFormatter(), "123").getText().toString());
    }

    @Test
    public void cardChecks() {
        Calendar today = Calendar.getInstance();
        // Only year, month and day are set; with March 2026 as today, month 3 of 2026 is still
        // valid and month 2 is expired.
        today.set(2026, Calendar.MARCH, 15);
        CardValidator validator = new CardValidator(today);
        // The two numbers differ only in their last digit.
        assertTrue(validator.isValidCardNumber("4111111111111111"));
        assertFalse(validator.isValidCardNumber("4111111111111112"));
        assertTrue(validator.isNotExpired("3", "2026"));
        assertFalse(validator.isNotExpired("2", "2026"));
        assertTrue(validator.isValidMonth("12"));
        assertFalse(validator.isValidMonth("13"));
        assertTrue(validator.isValidCvv("123"));
        assertFalse(validator.isValidCvv("12a"));
    }

    @Test
    public void typeIsDetectedFromTheFirstDigits() {
        CardTypeDetector detector = new CardTypeDetector();
        // The detector is given spaced text, as the number formatter would show it.
        assertEquals(CardType.JCB, detector.detect("3530 1113 3330 0000"));
        assertEquals(CardType.UNKNOWN, detector.detect("9999 0000"));
    }
}
