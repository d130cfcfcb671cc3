/*
 * Sign-up form that posts name, last names, mail, password, confirmation, terms flag and an
 * optional Facebook token to the users endpoint. A Facebook login, or a token already present when
 * the view is built, fills the name and mail fields, stores the token and hides both password
 * fields; a Facebook logout undoes this. The server reply either marks per-field validation errors
 * or is stored as the session through the SessionFragment base, followed by an optional trial
 * dialog before sessionCallback. loading and loaded swap the form for the progress bar around each
 * request and each Facebook step.
 */
package com.evrorix.kbox.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.evrorix.kbox.ApiClientResponse;
import com.evrorix.kbox.App;
import com.evrorix.kbox.R;
import com.evrorix.kbox.activity.BaseActivity;
import com.evrorix.kbox.dao.AppUserDataSource;
import com.evrorix.kbox.dao.DataSource;
import com.evrorix.kbox.dao.LegalTextDataSource;
import com.evrorix.kbox.dao.TrialDataSource;
import com.evrorix.kbox.model.AppUser;
import com.evrorix.kbox.view.FacebookView;
import com.evrorix.kbox.view.FacebookViewResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment
extends SessionFragment {

    /**
     * One instance per view creation; updateAppUser refills it from the fields before every
     * submit.
     */
    private AppUser appUser;

    private View container;
    private View progressBar;

    private EditText nameField;
    private EditText lastNameField;
    private EditText mailField;
    private EditText passwordField;
    private EditText passwordConfirmationField;
    private TextView legalText;
    private CheckBox termsCheckbox;
    private FacebookView fbView;
    /**
     * Non-null only after a Facebook profile has been applied. It is sent with the sign-up and
     * cleared by reset on logout.
     */
    private String fbToken;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        Activity activity = getActivity();
        // Records the sign-up screen view with the app's analytics.
        App.getInstance(activity).sendScreen(R.string.sign_up_screen);
        // Progress bar and form are looked up before initFb, because initFb can start the Facebook
        // flow at once, and that flow's callbacks call loaded and write to the fields.
        initAppUser();
        initProgressBar(view);
        initContainer(view);
        initFb(view);
    }

    private void initFb(View view) {
        fbView = (FacebookView) view.findViewById(R.id.registerFbView);
        FacebookViewResponse response = new FacebookViewResponse() {
            @Override
            public void success(LoginResult result) {
                fbSuccess(result);
            }
            @Override
            public void loading() { RegisterFragment.this.loading(); }
            @Override
            public void loaded() { RegisterFragment.this.loaded(); }
            @Override
            public void error(FacebookException error) { requestOnError(); }
            @Override
            public void cancel() { RegisterFragment.this.loaded(); }

            @Override
            public void logout() {
                reset();
            }
        };
        fbView.setView(response, this);
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A token left from an earlier login prefills the form without a new login. fbSuccess does
        // not use its LoginResult, so null is passed.
        if (accessToken != null) {
            Profile profile = Profile.getCurrentProfile();
            fbView.setProfile(profile);
            fbSuccess(null);
        }
    }

    /**
     * Runs on Facebook logout: clears the prefilled fields and the token and shows the password
     * fields again, returning to a plain mail sign-up.
     */
    private void reset() {

        nameField.setText(null);
        lastNameField.setText(null);
        mailField.setText(null);
        fbToken = null;

        int visibility = View.VISIBLE;

        passwordField.setVisibility(visibility);
        passwordConfirmationField.setVisibility(visibility);
    }

    /**
     * Logs the Facebook sign-up click, then asks the Graph API for the user's email using the
     * current token. The fields are filled only when that request completes, in setProfile.
     */
    private void fbSuccess(LoginResult result) {
        Activity activity = getActivity();
        App.getInstance(activity).sendEvent(R.string.sign_up, R.string.click, R.string.facebook);
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        this.fbView.getUserEmail(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                setProfile(object);
            }
        });
    }

    /**
     * Fields are filled only when a current Profile exists. loaded runs in both cases to bring
     * back the form hidden during the Facebook steps.
     */
    private void setProfile(JSONObject response) {
        Profile profile = Profile.getCurrentProfile();
        if (profile != null) {
            this.fbView.setProfile(profile);

            this.nameField.setText(profile.getFirstName());
            this.lastNameField.setText(profile.getLastName());

            this.fbToken = AccessToken.getCurrentAccessToken().getToken();
            String mail = null;

            // A reply without an "email" key throws, mail stays null, and the mail field keeps
            // whatever was typed.
            try {
                mail = response.getString("email");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (mail != null) {
                this.mailField.setText(mail);
            }

            // The password fields are emptied and hidden, so a Facebook sign-up sends empty
            // password strings along with the token.
            this.passwordField.setText(null);
            this.passwordConfirmationField.setText(null);

            int visibility = View.GONE;

            this.passwordField.setVisibility(visibility);
            this.passwordConfirmationField.setVisibility(visibility);
        }
        loaded();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode,  data);
        // Login results come back through the activity, so they must be passed to the Facebook
        // view's manager for the login callbacks to fire.
        this.fbView.getManager().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the Facebook view's tracker once the fragment is destroyed.
        this.fbView.getTracker().stopTracking();
    }

    private void initAppUser() {
        AppUser appUser = new AppUser();
        setAppUser(appUser);
    }

    private void initContainer(View view) {
        View container = view.findViewById(R.id.registerContainer);
        initFields(container);
        initLegal(container);
        initSubmitBtn(container);
        setContainer(container);
    }

    private void initFields(View view) {
        EditText nameField = (EditText) view.findViewById(R.id.nameField);
        setNameField(nameField);
        EditText lastNameField = (EditText) view.findViewById(R.id.lastNameField);
        setLastNameField(lastNameField);
        EditText mailField = (EditText) view.findViewById(R.id.mailField);
        setMailField(mailField);
        EditText passwordField = (EditText) view.findViewById(R.id.passwordField);
        setPasswordField(passwordField);
        EditText passwordConfirmationField = (EditText) view.findViewById(R.id.passwordConfirmationField);
        setPasswordConfirmationField(passwordConfirmationField);
        CheckBox termsCheckbox = (CheckBox) view.findViewById(R.id.registerTermsCheckbox);
        setTermsCheckbox(termsCheckbox);
    }

    private void initLegal(View view) {
        View legalContainer = view.findViewById(R.id.registerLegalConatiner);
        initLegalText(legalContainer);
    }

    /**
     * Builds the legal line from three pieces appended to the TextView: a leading space plus the
     * terms label, a plain connector padded with spaces, and the privacy label. The terms span
     * starts at index 1, so the leading space is not a link; for a label "Terms" the text is "
     * Terms" and the span covers 1 to 6. The privacy span covers its whole text.
     * LinkMovementMethod is what lets ClickableSpans receive taps, and this TextView also carries
     * any terms validation error.
     */
    private void initLegalText(View view) {
        TextView legalText = (TextView) view.findViewById(R.id.registerLegalText);

        String text = null;
        int flag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;

        text = " " + getString(R.string.register_legal_terms_label);
        int start = 1;
        int end = text.length();
        Spannable spanText = Spannable.Factory.getInstance().newSpannable(text);
        final RegisterFragment fragment = this;
        ClickableSpan clickableTerms = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                fragment.termsLabelOnClick(view);
            }
        };
        spanText.setSpan(clickableTerms, start, end, flag);
        legalText.append(spanText);

        text = " " + getString(R.string.register_legal_label2) + " ";
        legalText.append(text);

        text = getString(R.string.register_legal_privacy_label);
        start = 0;
        end = text.length();
        spanText = Spannable.Factory.getInstance().newSpannable(text);
        ClickableSpan clickablePrivacy = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                fragment.privacyLabelOnClick(view);
            }
        };
        spanText.setSpan(clickablePrivacy, start, end, flag);
        legalText.append(spanText);

        legalText.setMovementMethod(LinkMovementMethod.getInstance());
        setLegalText(legalText);
    }

    private void privacyLabelOnClick(View view) {
        showLegalDialog(LegalTextDataSource.ID_PRIVACY);
    }

    private void termsLabelOnClick(View view) {
        showLegalDialog(LegalTextDataSource.ID_TERMS);
    }

    /**
     * The dialog is opened with an empty Bundle and the given legal text id.
     */
    private void showLegalDialog(long id) {
        Bundle bundle = new Bundle();
        Activity activity = getActivity();
        LegalTextDataSource.showLegalDialog(id, (BaseActivity) activity, bundle);
    }

    private void initSubmitBtn(View view) {
        Button submitBtn = (Button) view.findViewById(R.id.submitBtn);
        final RegisterFragment fragment = this;
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.submitBtnOnClick(view);
            }
        });
    }

    private void submitBtnOnClick(View view) {
        Activity activity = getActivity();
        // Logs the submit click with analytics before sending the request.
        App.getInstance(activity).sendEvent(R.string.sign_up, R.string.click, R.string.submit);
        requestData();
    }

    private void initProgressBar(View view) {
        View progressBar = view.findViewById(R.id.registerProgressBar);
        setProgressBar(progressBar);
    }

    /**
     * Copies the fields into appUser, turns it into POST parameters, and hides the form before
     * posting. onLoading and onLoaded do nothing because loading and loaded already handle the
     * views. Any JSON reply goes to requestOnSuccess and a failed request to requestOnError.
     */
    private void requestData() {
        updateAppUser();
        final Activity activity = getActivity();
        App app = App.getInstance(activity);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        AppUserDataSource.getParams(getAppUser(), params);

        loading();

        String url = "/users/create.json";
        app.post(url, params, new ApiClientResponse() {
            @Override
            public void onSuccess(JSONObject response) {
                requestOnSuccess(response);
            }
            @Override
            public void onLoading() {

            }
            @Override
            public void onLoaded() {

            }
            @Override
            public void onError() {
                requestOnError();
            }
            @Override
            public Activity getActivity() {
                return activity;
            }
        });
    }

    /**
     * Text is copied exactly as typed; every check on it is left to the server's reply.
     */
    private void updateAppUser() {
        AppUser appUser = getAppUser();
        appUser.setName(getNameField().getText().toString());
        appUser.setLastNames(getLastNameField().getText().toString());
        appUser.setMail(getMailField().getText().toString());
        appUser.setPassword(getPasswordField().getText().toString());
        appUser.setPasswordConfirmation(getPasswordConfirmationField().getText().toString());
        appUser.setTermsAndConditions(getTermsCheckbox().isChecked());
        appUser.setFbToken(fbToken);
    }

    /**
     * Clears the marks left by the previous attempt; loading calls this, so each submit starts
     * with no errors shown.
     */
    private void resetFields() {
        getNameField().setError(null);
        getLastNameField().setError(null);
        getMailField().setError(null);
        getPasswordField().setError(null);
        getPasswordConfirmationField().setError(null);
        getLegalText().setError(null);
    }

    private void loading() {
        resetFields();
        getContainer().setVisibility(View.GONE);
        getProgressBar().setVisibility(View.VISIBLE);
    }

    private void loaded() {
        getContainer().setVisibility(View.VISIBLE);
        getProgressBar().setVisibility(View.GONE);
    }

    /**
     * The reply must contain an "errors" object. Without it a JSONException marks the attempt as
     * failed. Each known field key is checked on its own, so several fields can be marked at once.
     * For example, errors {"mail": [...], "name": null} marks only the mail field, leaves success
     * false, and requestOnError then restores the form and also shows the generic server error.
     */
    private void requestOnSuccess(JSONObject response) {
        boolean success = true;
        JSONArray errors = null;

        try {
            JSONObject jsonErrors = response.getJSONObject("errors");
            String field = "name";
            if (!jsonErrors.isNull(field)) {
                success = false;
                errors = jsonErrors.getJSONArray(field);
                getNameField().setError(DataSource.getValidationErrors(errors));
            }
            field = "last_names";
            if (!jsonErrors.isNull(field)) {
                success = false;
                errors = jsonErrors.getJSONArray(field);
                getLastNameField().setError(DataSource.getValidationErrors(errors));
            }
            field = "mail";
            if (!jsonErrors.isNull(field)) {
                success = false;
                errors = jsonErrors.getJSONArray(field);
                getMailField().setError(DataSource.getValidationErrors(errors));
            }
            field = "password";
            if (!jsonErrors.isNull(field)) {
                success = false;
                errors = jsonErrors.getJSONArray(field);
                getPasswordField().setError(DataSource.getValidationErrors(errors));
            }
            field = "password_confirmation";
            if (!jsonErrors.isNull(field)) {
                success = false;
                errors = jsonErrors.getJSONArray(field);
                getPasswordConfirmationField().setError(DataSource.getValidationErrors(errors));
            }
            field = "terms_and_conditions";
            if (!jsonErrors.isNull(field)) {
                success = false;
                errors = jsonErrors.getJSONArray(field);
                getLegalText().setError(DataSource.getValidationErrors(errors));
            }
        } catch (JSONException exception) {
            success = false;
            Log.e("Kbox", exception.getLocalizedMessage());
            exception.printStackTrace();
        }

        if (success) {
            boolean isDialog = false;

            // If the session cannot be stored, the form just comes back. If it is stored,
            // sessionCallback runs at once when no trial dialog is shown, or waits for the
            // dialog's button, which also logs the completion event.
            if (setAppSession(response)) {
                try {
                    Activity activity = getActivity();
                    DialogInterface.OnClickListener responseListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            Activity activity = getActivity();
                            App.getInstance(activity).sendEvent(R.string.sign_up, R.string.complete, R.string.submit);
                            sessionCallback();
                        }
                    };
                    isDialog = TrialDataSource.renderTrialDialog(response, activity, responseListener);
                    if (!isDialog) {
                        sessionCallback();
                    }

                } catch (JSONException exception) {
                    exception.printStackTrace();
                    Log.e("Kbox", exception.getLocalizedMessage());
                    // The session is stored, so the flow goes on without the trial dialog.
                    sessionCallback();
                }
            } else {
                loaded();
            }
        } else {
            requestOnError();
        }
    }

    /**
     * Shared end for network failures, Facebook errors and rejected sign-ups: the form is shown
     * again and the generic server error is reported.
     */
    private void requestOnError() {
        loaded();
        App.serverError(getActivity());
    }

    public AppUser getAppUser() {
        return appUser;
    }

    public void setAppUser(AppUser appUser) {
        this.appUser = appUser;
    }

    public View getContainer() {
        return container;
    }

    public void setContainer(View container) {
        this.container = container;
    }

    public View getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(View progressBar) {
        this.progressBar = progressBar;
    }

    public EditText getNameField() {
        return nameField;
    }

    public void setNameField(EditText nameField) {
        this.nameField = nameField;
    }

    public EditText getLastNameField() {
        return lastNameField;
    }

    public void setLastNameField(EditText lastNameField) {
        this.lastNameField = lastNameField;
    }

    public EditText getMailField() {
        return mailField;
    }

    public void setMailField(EditText mailField) {
        this.mailField = mailField;
    }

    public EditText getPasswordField() {
        return passwordField;
    }

    public void setPasswordField(EditText passwordField) {
        this.passwordField = passwordField;
    }

    public EditText getPasswordConfirmationField() {
        return passwordConfirmationField;
    }

    public void setPasswordConfirmationField(EditText passwordConfirmationField) {
        this.passwordConfirmationField = passwordConfirmationField;
    }

    public TextView getLegalText() {
        return legalText;
    }

    public void setLegalText(TextView legalText) {
        this.legalText = legalText;
    }

    public CheckBox getTermsCheckbox() {
        return termsCheckbox;
    }

    public void setTermsCheckbox(CheckBox termsCheckbox) {
        this.termsCheckbox = termsCheckbox;
    }

}
