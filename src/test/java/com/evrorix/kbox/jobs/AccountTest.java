/*
 * End-to-end Robolectric tests of account flows: registering by form or Facebook, server-side
 * field errors, the legal dialog, wrong passwords, Facebook login, password recovery, logging in
 * from a login-required section, retrying a failed profile load, editing the profile and password,
 * and logging out. Each test builds activities directly or through StandIn, clicks real views and
 * uses StandIn.waitFor to run the main looper until the server's answer has reached the screen.
 * StandIn keeps one server per JVM, so users registered by one test remain for the next; each test
 * therefore uses its own mail.
 */
package com.evrorix.kbox.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrorix.kbox.App;
import com.evrorix.kbox.R;
import com.evrorix.kbox.StandIn;
import com.evrorix.kbox.activity.MainActivity;
import com.evrorix.kbox.activity.RecoverPasswordActivity;
import com.evrorix.kbox.activity.RootActivity;
import com.evrorix.kbox.activity.SessionActivity;
import com.evrorix.kbox.dao.AppUserDataSource;
import com.evrorix.kbox.fragment.dialog.LegalFragment;
import com.evrorix.kbox.fragment.root.ProfileFragment;
import com.evrorix.kbox.fragment.root.SubscriptionsFragment;
import com.evrorix.kbox.server.KboxServer;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static SessionActivity session(int view) {
        // Opens SessionActivity directly on the requested form, register or login, chosen by the
        // INTENT_VIEW_KEY extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionActivity.class).putExtra(SessionActivity.INTENT_VIEW_KEY, view);
        return Robolectric.buildActivity(SessionActivity.class, intent).setup().visible().get();
    }

    /**
     * Fills every register field; the last name is always Diaz and the terms box follows terms.
     */
    private static void fillRegister(SessionActivity s, String name, String mail, String password, String confirmation, boolean terms) {
        StandIn.type(s, R.id.nameField, name);
        StandIn.type(s, R.id.lastNameField, "Diaz");
        StandIn.type(s, R.id.mailField, mail);
        StandIn.type(s, R.id.passwordField, password);
        StandIn.type(s, R.id.passwordConfirmationField, confirmation);
        ((CheckBox) s.findViewById(R.id.registerTermsCheckbox)).setChecked(terms);
    }

    private static CharSequence error(SessionActivity s, int id) {
        // Null when the field shows no error, which the tests use to tell a cleared error from a
        // set one.
        return ((TextView) s.findViewById(id)).getError();
    }

    /**
     * Clicks a link inside the text by calling the onClick of the span at that index in the array
     * getSpans returns.
     */
    private static void clickSpan(TextView view, int index) {
        ((Spanned) view.getText()).getSpans(0, view.length(), ClickableSpan.class)[index].onClick(view);
    }

    @Test
    public void registeringWithTheFormStartsASessionOnTheDeviceAndTheServer() throws Exception {
        KboxServer server = StandIn.start();
        SessionActivity s = session(SessionActivity.VIEW_REGISTER);
        fillRegister(s, "Luis", "luis@example.com", "secret1", "secret1", true);
        s.findViewById(R.id.submitBtn).performClick();
        // Registration is done once the session screen finishes; waitFor keeps running the looper
        // until the server's reply has been handled.
        StandIn.waitFor(s::isFinishing);

        RootActivity root = StandIn.next(s, RootActivity.class);
        assertTrue(App.getInstance(root).hasSession());
        AppUserDataSource users = new AppUserDataSource(root);
        users.open();
        assertEquals("luis@example.com", users.getUser().getMail());
        users.close();
        // The user must exist on both sides: stored on the device and known to the server.
        assertNotNull(server.findUser("luis@example.com"));
    }

    @Test
    public void badRegistrationsShowTheServersErrorsOnTheirFields() throws Exception {
        StandIn.register("taken@example.com");
        SessionActivity s = session(SessionActivity.VIEW_REGISTER);
        // This first submit is of the empty form, so the name, last name, mail and password
        // fields, and the legal text for the unchecked terms, are expected to get errors.
        s.findViewById(R.id.submitBtn).performClick();
        StandIn.waitFor(() -> error(s, R.id.nameField) != null);
        assertNotNull(error(s, R.id.lastNameField));
        assertNotNull(error(s, R.id.mailField));
        assertNotNull(error(s, R.id.passwordField));
        assertNotNull(error(s, R.id.registerLegalText));

        fillRegister(s, "Eva", "taken@example.com", "secret1", "other12", true);
        s.findViewById(R.id.submitBtn).performClick();
        // Waiting for the name error to clear as well as the mail error to appear ensures the
        // second reply, not the first, is on screen.
        StandIn.waitFor(() -> error(s, R.id.nameField) == null && error(s, R.id.mailField) != null);
        assertEquals("has already been taken", error(s, R.id.mailField).toString());
        assertEquals("doesn't match password", error(s, R.id.passwordConfirmationField).toString());
        assertNull(error(s, R.id.registerLegalText));
        assertFalse(App.getInstance(s).hasSession());
        // A refused registration keeps the screen open with no session.
        assertFalse(s.isFinishing());
    }

    @Test
    public void theTermsAndPrivacyLinksOpenTheLegalDialog() throws Exception {
        StandIn.start();
        SessionActivity s = session(SessionActivity.VIEW_REGISTER);
        // Span index 1 is expected to be the second legal link, which opens LegalFragment with id
        // 1 in its arguments.
        clickSpan((TextView) s.findViewById(R.id.registerLegalText), 1);
        StandIn.waitFor(() -> s.getSupportFragmentManager().findFragmentByTag(LegalFragment.class.getName()) != null);
        DialogFragment dialog = (DialogFragment) s.getSupportFragmentManager().findFragmentByTag(LegalFragment.class.getName());
        assertEquals(1, dialog.getArguments().getLong("id"));
    }

    @Test
    public void registeringWithFacebookFillsTheFormAndTiesTheUser() throws Exception {
        KboxServer server = StandIn.start();
        SessionActivity s = session(SessionActivity.VIEW_REGISTER);
        s.findViewById(R.id.fbLoginButton).performClick();
        // Facebook registration fills the form from the profile, giving the name Alex, and hides
        // the password field.
        StandIn.waitFor(() -> ((EditText) s.findViewById(R.id.nameField)).length() > 0);
        assertEquals("Alex", ((EditText) s.findViewById(R.id.nameField)).getText().toString());
        assertEquals("alex.rivera@example.com", ((EditText) s.findViewById(R.id.mailField)).getText().toString());
        assertEquals(View.GONE, s.findViewById(R.id.passwordField).getVisibility());

        // The mail is changed before submitting; the test then checks the server tied the Facebook
        // token to the user with the changed mail.
        StandIn.type(s, R.id.mailField, "alex.fb@example.com");
        ((CheckBox) s.findViewById(R.id.registerTermsCheckbox)).setChecked(true);
        s.findViewById(R.id.submitBtn).performClick();
        StandIn.waitFor(s::isFinishing);
        assertTrue(App.getInstance(s).hasSession());
        assertEquals(LoginManager.STAND_IN_TOKEN, server.findUser("alex.fb@example.com").fbToken);
    }

    @Test
    public void aWrongPasswordIsRefusedAndFacebookLogsIn() throws Exception {
        StandIn.register("bea@example.com");
        SessionActivity s = session(SessionActivity.VIEW_LOGIN);
        Fragment login = s.getSupportFragmentManager().findFragmentById(R.id.container);
        // Detaching and reattaching with commitNow rebuilds the login fragment's view
        // synchronously, so the fields typed below belong to the rebuilt view.
        s.getSupportFragmentManager().beginTransaction().detach(login).commitNow();
        s.getSupportFragmentManager().beginTransaction().attach(login).commitNow();
        StandIn.type(s, R.id.loginMail, "bea@example.com");
        StandIn.type(s, R.id.loginPassword, "wrong99");
        s.findViewById(R.id.loginBtn).performClick();
        // Checked right after the click and before any looper run, so the form is hidden while the
        // request is still pending.
        assertEquals(View.GONE, s.findViewById(R.id.loginLayout).getVisibility());
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(s.getString(R.string.login_invalid), ShadowToast.getTextOfLatestToast());
        assertFalse(App.getInstance(s).hasSession());

        KboxServer server = StandIn.server();
        // If the Facebook registration test has not run in this JVM, no user holds
        // LoginManager.STAND_IN_TOKEN yet, so it is tied to bea's account; either way the Facebook
        // login below finds a user, and the last assertion checks whichever one it logged in.
        if (server.findUser("alex.fb@example.com") == null) {
            server.findUser("bea@example.com").fbToken = LoginManager.STAND_IN_TOKEN;
        }
        s.findViewById(R.id.fbLoginButton).performClick();
        StandIn.waitFor(s::isFinishing);
        assertTrue(App.getInstance(s).hasSession());
        assertEquals(LoginManager.STAND_IN_TOKEN, server.findUser(App.getInstance(s).getAppUser().getMail()).fbToken);
    }

    @Test
    public void recoveringAPasswordAnswersKnownAndUnknownMails() throws Exception {
        StandIn.register("cris@example.com");
        SessionActivity s = session(SessionActivity.VIEW_LOGIN);
        clickSpan((TextView) s.findViewById(R.id.recoverPasswordText), 0);
        RecoverPasswordActivity recover = StandIn.next(s, RecoverPasswordActivity.class);

        // The first submit has an empty mail and must fail with a field error, before any known or
        // unknown mail is tried.
        recover.findViewById(R.id.recoverPasswordBtn).performClick();
        EditText mail = (EditText) recover.findViewById(R.id.recoverPasswordMail);
        StandIn.waitFor(() -> mail.getError() != null);
        StandIn.type(recover, R.id.recoverPasswordMail, "nobody@example.com");
        recover.findViewById(R.id.recoverPasswordBtn).performClick();
        // String.valueOf turns a missing error into the text null, which never equals the expected
        // message, so the wait goes on.
        StandIn.waitFor(() -> "is not registered".equals(String.valueOf(mail.getError())));

        StandIn.type(recover, R.id.recoverPasswordMail, "cris@example.com");
        recover.findViewById(R.id.recoverPasswordBtn).performClick();
        // A known mail finishes the screen and leaves the recover_password_sent toast.
        StandIn.waitFor(recover::isFinishing);
        assertEquals(recover.getString(R.string.recover_password_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loggingInFromALoginRequiredSectionReloadsIt() throws Exception {
        StandIn.register("dani@example.com");
        RootActivity root = StandIn.enter();
        // Without a session, section 1, subscriptions, and section 0, the profile, both show their
        // login-required views.
        root.onNavigationDrawerItemSelected(1);
        StandIn.waitFor(() -> root.getContent() instanceof SubscriptionsFragment);
        assertEquals(View.VISIBLE, root.findViewById(R.id.subscriptionLoginRequieredView).getVisibility());
        root.onNavigationDrawerItemSelected(0);
        StandIn.waitFor(() -> root.getContent() instanceof ProfileFragment && root.findViewById(R.id.profile_show_login_required) != null);
        assertEquals(View.VISIBLE, root.findViewById(R.id.profile_show_login_required).getVisibility());

        root.findViewById(R.id.loginRequiredLoginBtn).performClick();
        // The login form appears inside RootActivity itself, so its fields are looked up there.
        StandIn.waitFor(() -> root.findViewById(R.id.loginBtn) != null);
        StandIn.type(root, R.id.loginMail, "dani@example.com");
        StandIn.type(root, R.id.loginPassword, "secret1");
        root.findViewById(R.id.loginBtn).performClick();
        StandIn.waitFor(() -> root.findViewById(R.id.profile_show_container) != null
                && root.findViewById(R.id.profile_show_container).getVisibility() == View.VISIBLE);
        assertTrue(App.getInstance(root).hasSession());
        // After logging in, the app stays on section 0 and shows the profile in place of the
        // login-required view.
        assertEquals(0, root.getActiveSection());
        assertEquals(View.GONE, root.findViewById(R.id.profile_show_login_required).getVisibility());
    }

    private static String info(RootActivity root, int item) {
        // Finds a profile row by its id, then the info text inside that row.
        return ((TextView) root.findViewById(item).findViewById(R.id.profile_show_item_info)).getText().toString();
    }

    @Test
    public void aProfileThatFailsToLoadRetriesAndShowsTheUserOnce() throws Exception {
        StandIn.loggedIn("eli@example.com");
        // Points secure posts at port 1 so the fresh RootActivity below fails to load the profile
        // and shows its error view.
        StandIn.serverDown(true);
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().visible().get();
        StandIn.waitFor(() -> root.findViewById(R.id.profile_show_error_view).isShown());
        // serverDown(false) reruns StandIn.server, which restores the real secure port before the
        // retry click.
        StandIn.serverDown(false);
        root.findViewById(R.id.profile_show_error_view).performClick();
        StandIn.waitFor(() -> root.findViewById(R.id.profile_show_container).isShown());
        // Every user registered through StandIn.register is Ana Lopez; either order of the name
        // parts is accepted.
        assertTrue(info(root, R.id.profile_show_name).matches("Ana Lopez|Lopez Ana"));
        assertEquals("eli@example.com", info(root, R.id.profile_show_mail));
    }

    @Test
    public void editingTheProfileUpdatesServerDeviceAndDrawer() throws Exception {
        RootActivity root = StandIn.loggedIn("fer@example.com");
        StandIn.waitFor(() -> root.findViewById(R.id.profile_edit_btn).isShown());
        root.findViewById(R.id.profile_edit_btn).performClick();
        StandIn.waitFor(() -> root.findViewById(R.id.profile_edit_basic_name) != null);
        StandIn.type(root, R.id.profile_edit_basic_name, "Fernanda");
        root.findViewById(R.id.profile_edit_basic_submit).performClick();
        StandIn.waitFor(() -> root.getContent() instanceof ProfileFragment && root.findViewById(R.id.profile_show_container).isShown());

        assertEquals("Fernanda", StandIn.server().findUser("fer@example.com").name);
        AppUserDataSource users = new AppUserDataSource(root);
        users.open();
        assertEquals("Fernanda", users.getUser().getName());
        users.close();
        ListView drawer = (ListView) root.findViewById(R.id.navigation_drawer);
        // The drawer's first row is expected to show the edited first name with the stored last
        // name Lopez.
        assertEquals("Fernanda Lopez", ((TextView) drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.navigationItemLabel)).getText().toString());
    }

    @Test
    public void aWrongOldPasswordIsRefusedOnItsField() throws Exception {
        RootActivity root = StandIn.loggedIn("gil@example.com");
        StandIn.waitFor(() -> root.findViewById(R.id.profile_edit_btn).isShown());
        root.findViewById(R.id.profile_edit_btn).performClick();
        StandIn.waitFor(() -> root.findViewById(R.id.profile_edit_password_submit) != null);
        StandIn.type(root, R.id.profile_edit_password_old_password, "nope123");
        StandIn.type(root, R.id.profile_edit_password_new_password, "newpass1");
        StandIn.type(root, R.id.profile_edit_password_new_password_confirmation, "newpass1");
        root.findViewById(R.id.profile_edit_password_submit).performClick();
        EditText old = (EditText) root.findViewById(R.id.profile_edit_password_old_password);
        StandIn.waitFor(() -> old.getError() != null);
        // The refused change must leave the password set at registration on the server.
        assertEquals("secret1", StandIn.server().findUser("gil@example.com").password);
    }

    @Test
    public void loggingOutDeletesTheSessionAndShowsMainActivity() throws Exception {
        RootActivity root = StandIn.loggedIn("hugo@example.com");
        // Gives the app a current Facebook access token, so the test can check that logging out
        // clears it.
        LoginManager.getInstance().logIn();
        StandIn.waitFor(() -> root.findViewById(R.id.header_btn).isShown());
        root.findViewById(R.id.header_btn).performClick();

        // Asserted with no wait after the click, so logout must clear the session, the token and
        // the stored user synchronously.
        assertFalse(App.getInstance(root).hasSession());
        assertNull(AccessToken.getCurrentAccessToken());
        AppUserDataSource users = new AppUserDataSource(root);
        users.open();
        assertNull(users.getUser());
        users.close();
        // Logout must then start MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());
    }
}
