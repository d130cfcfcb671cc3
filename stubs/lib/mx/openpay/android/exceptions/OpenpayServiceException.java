// Stand-in for the OpenPay Android SDK, a billing service that can't be reached here: it answers unpaid unless a test sets it
// otherwise. Holds only what kbox calls.
package mx.openpay.android.exceptions;

public class OpenpayServiceException extends Exception {
    private final Integer errorCode;

    public OpenpayServiceException(String message, Integer errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public Integer getErrorCode() {
        return errorCode;
    }
}
