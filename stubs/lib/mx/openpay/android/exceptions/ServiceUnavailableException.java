// Stand-in for the OpenPay Android SDK (a billing service). It answers unpaid unless a test sets it otherwise: it can't be had here. Holds only what kbox calls.
package mx.openpay.android.exceptions;

public class ServiceUnavailableException extends Exception {
    public ServiceUnavailableException(String message) {
        super(message);
    }
}
