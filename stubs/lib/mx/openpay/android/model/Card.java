// Stand-in for the OpenPay Android SDK, a billing service that can't be reached here: it answers unpaid unless a test sets it
// otherwise. Holds only what kbox calls.
package mx.openpay.android.model;

public class Card {
    private String holderName;
    private String cardNumber;
    private String cvv2;
    private String expirationMonth;
    private String expirationYear;

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCvv2(String cvv2) {
        this.cvv2 = cvv2;
    }

    public void setExpirationMonth(String expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    public void setExpirationYear(String expirationYear) {
        this.expirationYear = expirationYear;
    }
}
