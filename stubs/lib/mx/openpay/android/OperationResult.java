// Stand-in for the OpenPay Android SDK (a billing service). It answers unpaid unless a test sets it otherwise: it can't be had here. Holds only what kbox calls.
package mx.openpay.android;

public class OperationResult<T> {
    private final T result;

    public OperationResult(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }
}
