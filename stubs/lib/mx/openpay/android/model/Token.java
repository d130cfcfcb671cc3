// Stand-in for the OpenPay Android SDK (a billing service). It answers unpaid unless a test sets it otherwise: it can't be had here. Holds only what kbox calls.
package mx.openpay.android.model;

public class Token {
    private final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
