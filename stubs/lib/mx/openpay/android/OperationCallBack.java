// Stand-in for the OpenPay Android SDK, a billing service that can't be reached here: it answers unpaid unless a test sets it
// otherwise. Holds only what kbox calls.
package mx.openpay.android;

import mx.openpay.android.exceptions.OpenpayServiceException;
import mx.openpay.android.exceptions.ServiceUnavailableException;

public interface OperationCallBack<T> {
    void onError(OpenpayServiceException error);

    void onCommunicationError(ServiceUnavailableException error);

    void onSuccess(OperationResult<T> operationResult);
}
