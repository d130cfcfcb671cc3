/*
 * Robolectric tests of the subscription screens, run against a server whose users, coupons and
 * card refusals are read and changed through StandIn.server(). They cover an active subscription's
 * details and cancellation, a refused cancel, the plans listed for each currency, the signup
 * form's card checks and payment outcomes, a card read back from the scanner, and coupon
 * redemption. signup() brings a fresh account to the signup fragment of the first plan, and card()
 * fills and submits that fragment's card fields. The other helpers read views by id, so each one
 * must run after the screen holding those views is showing.
 */
package com.evrorix.kbox.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrorix.kbox.R;
import com.evrorix.kbox.StandIn;
import com.evrorix.kbox.activity.RootActivity;
import com.evrorix.kbox.fragment.root.CouponsRedeemFragment;
import com.evrorix.kbox.fragment.root.SubscriptionsFragment;
import com.evrorix.kbox.fragment.root.SubscriptionsSignupFragment;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import mx.openpay.android.Openpay;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionsTest {

    /**
     * Reads a view's text by id; the cast fails for any view that is not a TextView.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Accepts the latest dialog and then waits once, so the work started by the button can run
     * before the caller checks the outcome.
     */
    static void confirm() throws Exception {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> true);
    }

    @Test
    public void anActiveSubscriptionShowsItsStatusAndCancels() throws Exception {
        RootActivity root = StandIn.loggedIn("sub@example.com", 2, 1);
        StandIn.waitFor(() -> root.findViewById(R.id.subscriptionInfoContainer).isShown());
        // A yearly plan reports 365 days, the acquired date is filled in rather than "-", and
        // while the subscription is active only the cancel button shows, not the expiry row.
        assertEquals("Yearly", text(root, R.id.subscriptionSubscriptionTypeNameField));
        assertEquals(root.getString(R.string.subscriptions_subscription_days_value, 365), text(root, R.id.subscriptionSubscriptionDaysField));
        assertFalse(text(root, R.id.subscriptionAcquiredAtField).equals("-"));
        assertTrue(root.findViewById(R.id.subscriptionCancelBtn).isShown());
        assertFalse(root.findViewById(R.id.subscriptionsExpiresAtContainer).isShown());

        root.findViewById(R.id.subscriptionCancelBtn).performClick();
        confirm();
        StandIn.waitFor(() -> root.getString(R.string.subscriptions_cancel_confirm_label).equals(ShadowToast.getTextOfLatestToast()));
        // After a confirmed cancel the expiry row replaces the cancel button, and the server
        // records the status as "cancelled".
        StandIn.waitFor(() -> root.findViewById(R.id.subscriptionsExpiresAtContainer).isShown());
        assertFalse(root.findViewById(R.id.subscriptionCancelBtn).isShown());
        assertEquals("cancelled", StandIn.server().findUser("sub@example.com").subscription.getString("status"));
    }

    @Test
    public void aRefusedCancelShowsTheErrorView() throws Exception {
        RootActivity root = StandIn.loggedIn("late@example.com", 2, 1);
        StandIn.waitFor(() -> root.findViewById(R.id.subscriptionCancelBtn).isShown());
        // The server already has this subscription marked cancelled before the click, so the app's
        // cancel is refused and its error view appears.
        StandIn.server().findUser("late@example.com").subscription.put("status", "cancelled");
        root.findViewById(R.id.subscriptionCancelBtn).performClick();
        confirm();
        StandIn.waitFor(() -> root.findViewById(R.id.subscriptionErrorView).isShown());
    }

    static ListView plans(Activity a) {
        return (ListView) a.findViewById(R.id.subscriptionsListView);
    }

    static View plan(Activity a, int position) {
        return plans(a).getAdapter().getView(position, null, plans(a));
    }

    @Test
    public void withoutASubscriptionTheCurrenciesAndTheirPlansShow() throws Exception {
        RootActivity root = StandIn.loggedIn("plans@example.com", 0, 1);
        Spinner currencies = (Spinner) root.findViewById(R.id.subscriptionCurrencySpinner);
        StandIn.waitFor(() -> plans(root).getAdapter() != null && plans(root).getAdapter().getCount() == 2);
        // Three currencies are offered; the default selection lists two plans, and the first is
        // Monthly with an MXN price and a 7-day trial.
        assertEquals(3, currencies.getAdapter().getCount());
        assertEquals("Monthly", ((TextView) plan(root, 0).findViewById(R.id.listSubscriptionName)).getText().toString());
        assertTrue(((TextView) plan(root, 0).findViewById(R.id.listSubscriptionPrice)).getText().toString().contains("MXN"));
        assertEquals(root.getString(R.string.subscriptions_item_trial, 7),
                ((TextView) plan(root, 0).findViewById(R.id.listSubscriptionTrial)).getText().toString());

        // The currency at index 2 has no plans and shows the not-found label, while index 1 has
        // exactly one.
        currencies.setSelection(2);
        StandIn.waitFor(() -> root.findViewById(R.id.subscriptionsListNotFound).isShown());
        currencies.setSelection(1);
        StandIn.waitFor(() -> plans(root).getAdapter() != null && plans(root).getAdapter().getCount() == 1);
    }

    /**
     * Logs in the given mail, waits for the two default plans, presses signup on the first, and
     * returns only once the signup fragment shows with its country spinner filled.
     */
    static RootActivity signup(String mail) throws Exception {
        RootActivity root = StandIn.loggedIn(mail, 0, 1);
        StandIn.waitFor(() -> plans(root).getAdapter() != null && plans(root).getAdapter().getCount() == 2);
        plan(root, 0).findViewById(R.id.listSubscriptionSingupBtn).performClick();
        StandIn.waitFor(() -> root.getContent() instanceof SubscriptionsSignupFragment
                && ((Spinner) root.findViewById(R.id.subscriptionSignupCountry)).getAdapter() != null);
        return root;
    }

    /**
     * Overwrites all four card fields and submits, so each call is a full new attempt and fields
     * left over from the previous attempt do not carry into it.
     */
    static void card(Activity a, String number, String month, String year, String cvv) {
        StandIn.type(a, R.id.subscriptionSignupCardNumber, number);
        StandIn.type(a, R.id.subscriptionSignupMonth, month);
        StandIn.type(a, R.id.subscriptionSignupYear, year);
        StandIn.type(a, R.id.subscriptionSignupCvv, cvv);
        a.findViewById(R.id.subscriptionSignupSubmitBtn).performClick();
    }

    /**
     * Returns the error set on the field, or null when the field passed validation.
     */
    static CharSequence error(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getError();
    }

    /**
     * One year past the current year, so an expiry built from it is always in the future whenever
     * the test runs.
     */
    static String nextYear() {
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1);
    }

    @Test
    public void signingUpRefusesBadCardsThenAnswersUnpaidUnlessBillingIsSetToPay() throws Exception {
        RootActivity root = signup("pay@example.com");
        // The name, last names and country come filled in from the account.
        assertEquals("Ana", text(root, R.id.subscriptionSignupName));
        assertEquals("Lopez", text(root, R.id.subscriptionSignupLastNames));
        assertEquals("México", ((Spinner) root.findViewById(R.id.subscriptionSignupCountry)).getSelectedItem().toString());

        // This number differs from the one accepted later only in its last digit, and it is
        // flagged on the card-number field.
        card(root, "4111111111111112", "12", nextYear(), "123");
        assertNotNull(error(root, R.id.subscriptionSignupCardNumber));
        card(root, "4111111111111111", "12", nextYear(), "12");
        assertNotNull(error(root, R.id.subscriptionSignupCvv));
        // Month "1" with year 2001 is in the past, and the error lands on the month field; after
        // all three refusals the form is still showing.
        card(root, "4111111111111111", "1", "2001", "123");
        assertNotNull(error(root, R.id.subscriptionSignupMonth));
        assertTrue(root.findViewById(R.id.subscriptionSignupForm).isShown());

        // A valid card submitted before Openpay.setAcceptsPayments(true) ends in the error view,
        // and the server stores no subscription.
        card(root, "4111111111111111", "12", nextYear(), "123");
        StandIn.waitFor(() -> root.findViewById(R.id.subscriptionSignupErrorView).isShown());
        assertNull(StandIn.server().findUser("pay@example.com").subscription);

        // With payments accepted but the server refusing cards, the server's refusal text appears
        // in the alert's message.
        StandIn.server().refuseCards("Insufficient funds");
        Openpay.setAcceptsPayments(true);
        root.findViewById(R.id.subscriptionSignupSubmitBtn).performClick();
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        assertTrue(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString().contains("Insufficient funds"));
        ShadowAlertDialog.getLatestDialog().dismiss();

        // Once the refusal is lifted the subscription is created; the alert title matches the
        // plan's 7-day trial, and its neutral button leads back to the subscription details for
        // Monthly.
        StandIn.server().refuseCards(null);
        root.findViewById(R.id.subscriptionSignupSubmitBtn).performClick();
        StandIn.waitFor(() -> StandIn.server().findUser("pay@example.com").subscription != null
                && ShadowAlertDialog.getLatestDialog().isShowing());
        assertEquals("7 days free", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        StandIn.waitFor(() -> root.getContent() instanceof SubscriptionsFragment && root.findViewById(R.id.subscriptionInfoContainer).isShown());
        assertEquals("Monthly", text(root, R.id.subscriptionSubscriptionTypeNameField));
    }

    @Test
    public void aScannedCardFillsNumberAndCvv() throws Exception {
        RootActivity root = signup("scan@example.com");
        root.findViewById(R.id.subscriptionSignupScanBtn).performClick();
        // The scan button starts CardIOActivity for a result; returning a CreditCard under the
        // scanResult extra fills the number and CVV fields.
        Intent scan = shadowOf(root).getNextStartedActivityForResult().intent;
        assertEquals(CardIOActivity.class.getName(), scan.getComponent().getClassName());
        CreditCard card = new CreditCard("5555555555554444", 12, 2030, "321", null, null);
        shadowOf(root).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("io.card.payment.scanResult", card));
        assertEquals("5555555555554444", text(root, R.id.subscriptionSignupCardNumber));
        assertEquals("321", text(root, R.id.subscriptionSignupCvv));
    }

    @Test
    public void aCouponIsRefusedUnlessTheServerKnowsIt() throws Exception {
        RootActivity root = StandIn.loggedIn("coupon@example.com", 0, 1);
        StandIn.waitFor(() -> root.findViewById(R.id.header_btn) != null && root.findViewById(R.id.header_btn).isShown());
        // header_btn is looked up inside subscriptions_header because other headers, such as the
        // queue's, use the same id.
        root.findViewById(R.id.subscriptions_header).findViewById(R.id.header_btn).performClick();
        StandIn.waitFor(() -> root.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CouponsRedeemFragment);
        StandIn.type(root, R.id.couponsRedeemCodeField, "FREEMONTH");
        root.findViewById(R.id.couponsRedeemSubmitBtn).performClick();
        // A code the server does not know gives the error toast and leaves the redeem form open.
        StandIn.waitFor(() -> root.getString(R.string.coupon_redeem_error_msg).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(root.findViewById(R.id.couponsRedeemContainer).isShown());

        // Once the server knows the code, the same submit succeeds and the details screen reports
        // the coupon's 30 days.
        StandIn.server().addCoupon("FREEMONTH", 30);
        root.findViewById(R.id.couponsRedeemSubmitBtn).performClick();
        StandIn.waitFor(() -> root.getString(R.string.coupon_redeem_success_msg).equals(ShadowToast.getTextOfLatestToast()));
        StandIn.waitFor(() -> root.findViewById(R.id.subscriptionInfoContainer) != null && root.findViewById(R.id.subscriptionInfoContainer).isShown());
        assertEquals(root.getString(R.string.subscriptions_subscription_days_value, 30), text(root, R.id.subscriptionSubscriptionDaysField));
    }
}
