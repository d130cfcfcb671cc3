// Stand-in for the OpenPay Android SDK (a billing service). It answers unpaid unless a test sets it otherwise: it can't be had here. Holds only what kbox calls.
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
