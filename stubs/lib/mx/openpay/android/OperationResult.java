// Stand-in for the OpenPay Android SDK, a billing service that can't be reached here: it answers unpaid unless a test sets it
// otherwise. Holds only what kbox calls.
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
