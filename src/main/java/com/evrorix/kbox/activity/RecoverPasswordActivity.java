/*
 * Puts the typed e-mail into a throwaway AppUser, turns it into request params and posts them
 * through App. The anonymous ApiClientResponse then drives the progress bar and the field's error
 * from the reply.
 */
package com.evrorix.kbox.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.evrorix.kbox.ApiClientResponse;
import com.evrorix.kbox.App;
import com.evrorix.kbox.R;
import com.evrorix.kbox.dao.AppUserDataSource;
import com.evrorix.kbox.dao.DataSource;
import com.evrorix.kbox.model.AppUser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to send a password reset to an e-mail; its errors show on the field.
 */
public class RecoverPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText mailField;
    private View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover_password);
        mailField = (EditText) findViewById(R.id.recoverPasswordMail);
        progressBar = findViewById(R.id.recoverPasswordProgressBar);
        findViewById(R.id.recoverPasswordBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Captured for the callbacks, where this would mean the anonymous handler.
        final Activity activity = this;
        AppUser appUser = new AppUser();
        appUser.setMail(mailField.getText().toString());
        // The field's text is sent as typed, even when empty; any check happens on the server.
        List<NameValuePair> params = AppUserDataSource.getRecoverParams(appUser, new ArrayList<NameValuePair>());
        App.getInstance(this).post("/users/recover_password.json", params, new ApiClientResponse() {
            @Override
            public void onLoading() {
                // Clears the previous attempt's message so it does not stay over a corrected
                // address.
                mailField.setError(null);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(JSONObject content) {
                // optBoolean gives false when success is missing or not a boolean, so such a reply
                // falls through to the errors branch.
                if (content.optBoolean("success")) {
                    App.showToast(activity, getString(R.string.recover_password_sent));
                    finish();
                    return;
                }
                try {
                    // Expects {"errors":{"mail":[...]}} and shows the messages that
                    // getValidationErrors builds from the array.
                    mailField.setError(DataSource.getValidationErrors(content.getJSONObject("errors").getJSONArray("mail")));
                } catch (JSONException e) {
                    // A reply with neither success nor mail errors, for example errors on another
                    // key only, is shown as a generic server error.
                    onError();
                }
            }

            @Override
            public void onError() {
                // Reached for transport failures and for unreadable replies from onSuccess.
                App.serverError(activity);
                App.showToast(activity, getString(R.string.error_retry));
            }

            @Override
            public void onLoaded() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public Activity getActivity() {
                return activity;
            }
        });
    }
}
