/*
 * Login screen that signs in with mail and password or with a Facebook access token. Both the
 * login button and a Facebook success end in doLogin, which posts mail, password and, when set,
 * fb_token to /users/login.json. The response goes to setAppSession; when it returns true, a
 * completion event fires and sessionCallback runs. fbToken is shared state: fbSuccess sets it,
 * reset clears it, and every later post includes it until then. Activity results must be forwarded
 * to the Facebook manager for its callbacks to fire.
 */
package com.evrorix.kbox.fragment;

import android.app.Activity;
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
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.evrorix.kbox.ApiClientResponse;
import com.evrorix.kbox.App;
import com.evrorix.kbox.R;
import com.evrorix.kbox.activity.RecoverPasswordActivity;
import com.evrorix.kbox.view.FacebookView;
import com.evrorix.kbox.view.FacebookViewResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginFragment extends SessionFragment {

    private EditText mLoginText;
    private EditText mPasswordText;
    private RelativeLayout mLayout;
    private ProgressBar mProgressBar;
    private TextView mRecoverPasswordText;
    /**
     * Null until a Facebook login succeeds; once set, it is also sent with plain mail and password
     * logins until reset clears it.
     */
    private String fbToken;
    /**
     * onActivityResult and onDestroy dereference this view, so they rely on onCreateView having
     * run initFb.
     */
    private FacebookView fbView;

    public ProgressBar getmProgressBar() {
        return mProgressBar;
    }

    public void setmProgressBar(ProgressBar mProgressBar) {
        this.mProgressBar = mProgressBar;
    }

    public EditText getmLoginText() {
        return mLoginText;
    }

    public void setmLoginText(EditText mLoginText) {
        this.mLoginText = mLoginText;
    }

    public EditText getmPasswordText() {
        return mPasswordText;
    }

    public void setmPasswordText(EditText mPasswordText) {
        this.mPasswordText = mPasswordText;
    }

    public RelativeLayout getmLayout() {
        return mLayout;
    }

    public void setmLayout(RelativeLayout mLayout) {
        this.mLayout = mLayout;
    }

    public TextView getmRecoverPasswordText() {
        return mRecoverPasswordText;
    }

    public void setmRecoverPasswordText(TextView mRecoverPasswordText) {
        this.mRecoverPasswordText = mRecoverPasswordText;
    }

    private void setLayout(View view) {
        setmLayout((RelativeLayout) view.findViewById(R.id.loginLayout));
    }

    private void setProgressBar(View view) {
        setmProgressBar((ProgressBar) view.findViewById(R.id.loginProgressBar));
    }

    private void setFields(View view) {
        setmLoginText((EditText) view.findViewById(R.id.loginMail));
        setmPasswordText((EditText) view.findViewById(R.id.loginPassword));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        init(rootView);
        return rootView;
    }

    /**
     * initElements runs before initFb because an existing Facebook session makes initFb log in at
     * once, and doLogin and loading() read the fields, layout and progress bar.
     */
    private void init(View view) {
        App.getInstance(getActivity()).sendScreen(R.string.log_in_screen);
        initBundle();
        initButtons(view);
        initElements(view);
        initRecoverText(view);
        initFb(view);
    }

    private void initElements(View view) {
        setLayout(view);
        setProgressBar(view);
        setFields(view);
    }

    private void initFb(View view) {
        fbView = (FacebookView) view.findViewById(R.id.loginFbView);

        fbView.setView(new FacebookViewResponse() {
            @Override
            public void success(LoginResult result) {
                fbSuccess(result);
            }

            @Override
            public void logout() {
                // Only the token is cleared; the form's visibility is not changed here.
                Log.e("Kbox", "Facebook Logout should not fire on app login.");
                reset();
            }

            @Override
            public void loading() {
                LoginFragment.this.loading();
            }

            @Override
            public void loaded() {
                LoginFragment.this.loaded();
            }

            @Override
            public void error(FacebookException error) {
                Log.e("Kbox", "Facebook Error" + error.getLocalizedMessage());
                loginOnError();
            }

            @Override
            public void cancel() {
                // Restores the form and drops any token, so the next button login is sent without
                // fb_token.
                LoginFragment.this.loaded();
                reset();
            }
        }, this);

        // Log in right away when a Facebook session already exists
        AccessToken token = AccessToken.getCurrentAccessToken();
        // fbSuccess ignores its argument and reads the current token itself, so passing null is
        // enough here.
        if (token != null) fbSuccess(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the Facebook manager never receives the login result and no
        // FacebookViewResponse callback fires.
        fbView.getManager().onActivityResult(requestCode, resultCode, data);
    }

    public void reset() {
        fbToken = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the access-token tracker that fbView holds once the fragment goes away.
        fbView.getTracker().stopTracking();
    }

    private void fbSuccess(LoginResult result) {
        // Expects a current access token, because getToken is called on it directly.
        AccessToken token = AccessToken.getCurrentAccessToken();
        App.getInstance(getActivity()).sendEvent(R.string.log_in, R.string.click, R.string.facebook);
        fbToken = token.getToken();
        doLogin();
    }

    private void initRecoverText(View view) {
        setmRecoverPasswordText((TextView) view.findViewById(R.id.recoverPasswordText));
        // The leading space is kept out of the link: for a string of n characters the label has
        // n+1, and the span covers positions 1 to n+1.
        String label = " " + getString(R.string.login_password_recovery);
        int length = label.length();
        Spannable span = Spannable.Factory.getInstance().newSpannable(label);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                recoverSpanOnClick(widget);
            }
        }, 1, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps.
        mRecoverPasswordText.setMovementMethod(LinkMovementMethod.getInstance());
        mRecoverPasswordText.setText(span);
    }

    private void recoverSpanOnClick(View widget) {
        startRecoverActivity();
    }

    private void startRecoverActivity() {
        Intent intent = new Intent(getActivity(), RecoverPasswordActivity.class);
        startActivity(intent);
    }

    private void initButtons(View view) {
        Button loginBtn = (Button) view.findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginButtonClick(v);
            }
        });
    }

    public void loginButtonClick(View view) {
        App.getInstance(getActivity()).sendEvent(R.string.log_in, R.string.click, R.string.submit);
        doLogin();
    }

    /**
     * Mail and password are always sent, even on the Facebook path, where they may be empty.
     */
    private void doLogin() {
        final Activity activity = getActivity();
        App app = App.getInstance(activity);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("mail", getmLoginText().getText().toString()));
        params.add(new BasicNameValuePair("password", getmPasswordText().getText().toString()));

        if (fbToken != null) params.add(new BasicNameValuePair("fb_token", fbToken));

        app.post("/users/login.json", params, new ApiClientResponse() {
            @Override
            public void onSuccess(JSONObject response) {
                success(response);
            }

            @Override
            public void onLoading() {
                loading();
            }

            // Left empty, so the progress bar keeps showing after the request; loaded() is called
            // instead by the failure branch of success and by loginOnError.
            @Override
            public void onLoaded() {

            }

            @Override
            public void onError() {
                loginOnError();
            }

            @Override
            public Activity getActivity() {
                return activity;
            }
        });
    }

    private void success(final JSONObject response) {
        // setAppSession decides whether the response produced a session; only then does the
        // completion event fire and sessionCallback hand control on.
        if (setAppSession(response)) {
            loginEvent();
            sessionCallback();
        } else {
            // A rejected login brings the form back before the toast explains it.
            loaded();
            App.showToast(getActivity(), getString(R.string.login_invalid));
        }
    }

    private void loginEvent() {
        App.getInstance(getActivity()).sendEvent(R.string.log_in, R.string.complete, R.string.submit);
    }

    private void loading() {
        // Hides the whole form while the spinner shows, so it cannot be submitted again.
        getmLayout().setVisibility(View.GONE);
        getmProgressBar().setVisibility(View.VISIBLE);
    }

    private void loaded() {
        getmProgressBar().setVisibility(View.GONE);
        getmLayout().setVisibility(View.VISIBLE);
    }

    /**
     * Used for both network errors and Facebook errors: restores the form, then lets App report
     * the failure.
     */
    private void loginOnError() {
        loaded();
        App.serverError(getActivity());
    }

}
