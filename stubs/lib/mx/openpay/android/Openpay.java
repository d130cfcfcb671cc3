// Stand-in for the OpenPay Android SDK, a billing service that can't be reached here: it answers unpaid unless a test sets it
// otherwise. Holds only what kbox calls.
package mx.openpay.android;

import android.os.Handler;
import android.os.Looper;

import mx.openpay.android.exceptions.OpenpayServiceException;
import mx.openpay.android.model.Card;
import mx.openpay.android.model.Token;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Card tokens are refused (card declined) unless a test's own call has set payments to be
 * accepted. The ids of the tokens it issues can be checked with isIssued.
 */
public class Openpay {
    private static boolean acceptsPayments = false;
    private static final Set<String> ISSUED = new HashSet<String>();

    /**
     * This stub ignores all three arguments; the OpenPay SDK uses them to reach its service.
     */
    public Openpay(String merchantId, String apiKey, boolean sandbox) {
    }

    public static void setAcceptsPayments(boolean accepts) {
        acceptsPayments = accepts;
    }

    public static synchronized boolean isIssued(String tokenId) {
        return ISSUED.contains(tokenId);
    }

    public void createToken(final Card card, final OperationCallBack<Token> callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!acceptsPayments) {
                    callBack.onError(new OpenpayServiceException("The card was declined", 3001));
                    return;
                }
                Token token = new Token("tok" + UUID.randomUUID().toString().replace("-", ""));
                synchronized (Openpay.class) {
                    ISSUED.add(token.getId());
                }
                callBack.onSuccess(new OperationResult<Token>(token));
            }
        });
    }
}
