// Stand-in for the OpenPay Android SDK, a billing service that can't be reached here: it answers unpaid unless a test sets it
// otherwise. Holds only what kbox calls.
package mx.openpay.android.validation;

import java.util.Calendar;

/**
 * Validates for real: the Luhn check on the number, the CVV's length for the card's brand, and an
 * expiry month that has not passed.
 */
public final class CardValidator {

    public static boolean validateNumber(String number) {
        if (number == null || !number.matches("[0-9]{13,19}")) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    /**
     * American Express (34, 37) takes four digits, every other brand three.
     */
    public static boolean validateCVV(String cvv, String cardNumber) {
        if (cvv == null || cardNumber == null) {
            return false;
        }
        boolean amex = cardNumber.startsWith("34") || cardNumber.startsWith("37");
        return cvv.matches(amex ? "[0-9]{4}" : "[0-9]{3}");
    }

    /**
     * A two-digit year is taken as 20YY; the card is valid through the end of its month.
     */
    public static boolean validateExpiryDate(Integer month, Integer year) {
        if (month == null || year == null || month < 1 || month > 12 || year < 0) {
            return false;
        }
        int fullYear = year < 100 ? 2000 + year : year;
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        int thisMonth = now.get(Calendar.MONTH) + 1;
        return fullYear > thisYear || (fullYear == thisYear && month >= thisMonth);
    }
}
