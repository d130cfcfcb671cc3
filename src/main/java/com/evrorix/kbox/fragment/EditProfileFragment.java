/*
 * Lets the signed-in user edit their profile on three tabs: basic info, location and password.
 * Each tab has a submit button that posts form values to a server path. onCreateView builds the
 * tabs, loads the user model and fills the fields from it. A submit click records its tab index in
 * tabPosition, copies every field into mAppUser, builds that tab's parameters and posts them. The
 * ApiClientResponse callbacks then drive loading, error and success. A valid response stores the
 * user in App and the local database and reloads the host activity; otherwise the tab is shown
 * again with per-field errors.
 */
package com.evrorix.kbox.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.SQLException;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.evrorix.kbox.ApiClientResponse;
import com.evrorix.kbox.App;
import com.evrorix.kbox.R;
import com.evrorix.kbox.activity.RootActivity;
import com.evrorix.kbox.dao.AppUserDataSource;
import com.evrorix.kbox.dao.DataSource;
import com.evrorix.kbox.fragment.root.BaseFragment;
import com.evrorix.kbox.model.AppUser;
import com.evrorix.kbox.view.ErrorView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileFragment extends BaseFragment {

    private TabHost mTabHost;
    private ScrollView mBasicTab;
    private ScrollView mLocationTab;
    private ScrollView mPasswordTab;
    private ProgressBar mLoadingView;
    private ErrorView mErrorView;
    /**
     * Index of the tab whose submit button was pressed last, from 0 to 2, matching the EDIT_*
     * constants. getParams and hideShowView both switch on it, and it indexes updatePaths.
     */
    private int tabPosition = 0;

    /**
     * The constants equal positions in updateButtons and updatePaths; for example, the password
     * button at index 2 posts to the third path.
     */
    private static final int EDIT_BASIC = 0;
    private static final int EDIT_LOCATION = 1;
    private static final int EDIT_PASSWORD = 2;

    /**
     * The order must match the EDIT_* constants, because initView passes each button's array index
     * to updateOnClick as the tab position.
     */
    private int[] updateButtons = {R.id.profile_edit_basic_submit,
            R.id.profile_edit_location_submit,
            R.id.profile_edit_password_submit};

    /**
     * Basic and location tabs post to the same path and differ only in the parameter subset that
     * getParams builds.
     */
    private String[] updatePaths = {"/my/update_info.json", "/my/update_info.json", "/my/update_password.json"};

    private EditText mNameField;
    private EditText mLastNamesField;
    private EditText mMailField;
    private EditText mPhoneField;
    private EditText mAddressField;
    private EditText mPostalCodeField;
    private EditText mOldPasswordField;
    private EditText mPasswordField;
    private EditText mPasswordConfirmationField;

    /**
     * Shared user model: updateView fills the fields from it, updateAppUser overwrites it from the
     * fields before each post, and success persists it.
     */
    private AppUser mAppUser;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_profile_edit, container, false);
        mTabHost = (TabHost) rootView.findViewById(android.R.id.tabhost);
        // TabHost.setup() must run before tabs are added when the host is found with findViewById;
        // initView adds the tabs later through setupTab.
        mTabHost.setup();

        // When isFragmentValid returns false, the inflated layout is returned with no tabs,
        // fields, listeners or user loaded.
        if (isFragmentValid()) init(rootView);
        return rootView;
    }

    /**
     * The order matters: the user must be loaded and the fields bound before updateView copies
     * model values into the fields.
     */
    private void init(View view) {
        initTitle();
        initAppUser();
        initView(view);
        initFields(view);
        initTabContent(view);
        updateView();
    }

    private void initTitle() {
        // The cast assumes the host activity is a RootActivity; any other host throws
        // ClassCastException here and in dismissView.
        RootActivity activity = (RootActivity) getActivity();
        String title = getString(R.string.profile_tile);
        activity.updateTitle(title);
    }

    private void initView(View view) {
        setupTab(view.findViewById(R.id.profile_edit_basic), getActivity().getString(R.string.profile_edit_basic_title));
        setupTab(view.findViewById(R.id.profile_edit_location), getActivity().getString(R.string.profile_edit_location_title));
        setupTab(view.findViewById(R.id.profile_edit_password), getActivity().getString(R.string.profile_edit_password_title));

        mErrorView = (ErrorView) view.findViewById(R.id.profile_edit_error_view);
        mLoadingView = (ProgressBar) view.findViewById(R.id.profile_edit_loading_view);

        for (int i=0; i< updateButtons.length; i++) {
            // A final copy of the loop index is needed for the anonymous listener to capture, so
            // each button reports its own tab position.
            final int pos = i;
            view.findViewById(updateButtons[i]).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) { updateOnClick(v, pos); }
            });
        }
    }

    private void initFields(View v) {
        mNameField = (EditText) v.findViewById(R.id.profile_edit_basic_name);
        mLastNamesField = (EditText) v.findViewById(R.id.profile_edit_basic_last_names);
        mMailField = (EditText) v.findViewById(R.id.profile_edit_basic_mail);
        mPhoneField = (EditText) v.findViewById(R.id.profile_edit_basic_phone);

        mAddressField = (EditText) v.findViewById(R.id.profile_edit_location_address);
        mPostalCodeField = (EditText) v.findViewById(R.id.profile_edit_location_postal_code);

        mOldPasswordField = (EditText) v.findViewById(R.id.profile_edit_password_old_password);
        mPasswordField = (EditText) v.findViewById(R.id.profile_edit_password_new_password);
        mPasswordConfirmationField = (EditText) v.findViewById(R.id.profile_edit_password_new_password_confirmation);
    }

    private void initAppUser() {
        // Replaces mAppUser with whatever AppUserDataSource.getAll returns for App's current user;
        // updateView reads this model right after.
        setAppUser(AppUserDataSource.getAll(App.getInstance(getActivity()).getAppUser()));
    }

    /**
     * The tag string serves both as the TabSpec tag and as the visible label text. The content
     * factory hands back the view already inflated in the layout instead of creating new content.
     */
    private void setupTab(final View view, final String tag) {
        View tabview = createTabView(mTabHost.getContext(), tag);
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag).setIndicator(tabview).setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return view;
            }
        });

        // A tab is added only when a spec was built.
        if (tabSpec != null) mTabHost.addTab(tabSpec);
    }

    private void initTabContent(View v) {
        mBasicTab = (ScrollView) v.findViewById(R.id.profile_edit_basic);
        mLocationTab = (ScrollView) v.findViewById(R.id.profile_edit_location);
        mPasswordTab = (ScrollView) v.findViewById(R.id.profile_edit_password);
    }

    @SuppressLint("InflateParams")
    private static View createTabView(final Context context, final String text) {
        // The indicator is inflated without a parent because addTab attaches it later;
        // SuppressLint silences the lint warning about the null root.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_profile_edit_tabs_bg, null, false);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setText(text);
        return view;
    }

    /**
     * Refreshes mAppUser from every field first, then picks the subset for the current tab. When
     * tabPosition is outside 0 to 2, the incoming list is returned unchanged. The returned list
     * comes from AppUserDataSource.getParams, so callers must use the return value.
     */
    private List<NameValuePair> getParams(List<NameValuePair> params) {
        updateAppUser();
        switch (tabPosition) {
            case EDIT_BASIC:
                params = AppUserDataSource.getParams(AppUserDataSource.getInfo(mAppUser), params);
                break;
            case EDIT_LOCATION:
                params = AppUserDataSource.getParams(AppUserDataSource.getLocation(mAppUser), params);
                break;
            case EDIT_PASSWORD:
                // The old password is added straight from its field because updateAppUser never
                // copies it into the model, and getPassword(mAppUser) cannot supply it.
                params.add(new BasicNameValuePair(AppUserDataSource.getFieldName(AppUserDataSource.COLUMN_OLD_PASSWORD), mOldPasswordField.getText().toString()));
                params = AppUserDataSource.getParams(AppUserDataSource.getPassword(mAppUser), params);
                break;
        }

        return params;
    }

    /**
     * Affects only the tab for tabPosition. A screen view is reported to App when basic or
     * password content becomes visible; the location tab reports none.
     */
    private void hideShowView(int visibility) {
        switch (tabPosition) {
            case EDIT_BASIC:
                if (visibility == View.VISIBLE) { App.getInstance(getActivity()).sendScreen(R.string.profile_edit_basic_info_screen); }
                mBasicTab.setVisibility(visibility);
                break;
            case EDIT_LOCATION:
                mLocationTab.setVisibility(visibility);
                break;
            case EDIT_PASSWORD:
                if (visibility == View.VISIBLE) { App.getInstance(getActivity()).sendScreen(R.string.profile_edit_password_screen); }
                mPasswordTab.setVisibility(visibility);
                break;
        }
    }

    /**
     * Copies all fields regardless of which tab was submitted. Submitting the password tab
     * therefore also carries edited name or address text into mAppUser, and success saves that
     * locally.
     */
    private void updateAppUser() {
        mAppUser.setName(mNameField.getText().toString());
        mAppUser.setLastNames(mLastNamesField.getText().toString());
        mAppUser.setMail(mMailField.getText().toString());
        mAppUser.setPhone(mPhoneField.getText().toString());
        mAppUser.setAddress(mAddressField.getText().toString());
        mAppUser.setPostalCode(mPostalCodeField.getText().toString());
        mAppUser.setPassword(mPasswordField.getText().toString());
        mAppUser.setPasswordConfirmation(mPasswordConfirmationField.getText().toString());
    }

    /**
     * Fills only profile fields from the model; the three password fields keep whatever text they
     * already hold.
     */
    private void updateView()
    {
        mNameField.setText(mAppUser.getName());
        mLastNamesField.setText(mAppUser.getLastNames());
        mMailField.setText(mAppUser.getMail());
        mPhoneField.setText(mAppUser.getPhone());
        mAddressField.setText(mAppUser.getAddress());
        mPostalCodeField.setText(mAppUser.getPostalCode());
    }

    private void updateOnClick(final View view, final int tabPos)
    {
        // Set before getParams and the post, so the path, the parameter subset and the
        // hideShowView calls in the callbacks all refer to the clicked tab.
        tabPosition = tabPos;

        // The activity is captured at click time so the callback's getActivity returns it even
        // after the fragment's own reference changes.
        final Activity activity = getActivity();
        App app = App.getInstance(activity);
        List<NameValuePair> params = new ArrayList<>();

        app.post(updatePaths[tabPosition], getParams(params), new ApiClientResponse() {
            @Override
            public void onSuccess(JSONObject response) {
                success(response, view);
           }

            @Override
            public void onLoading() {
                loading();
            }

            @Override
            public void onLoaded() {
                loaded();
            }

            @Override
            public void onError() {
                error();
            }

            @Override
            public Activity getActivity() {
                return activity;
            }
        });

    }

    /**
     * The response counts as valid when "errors" is missing or null, or is an empty object.
     * Otherwise each known key puts its messages on the matching field. For example,
     * {"errors":{"mail":["taken"]}} has length 1, so it is invalid: the mail field shows the
     * message and the tab becomes visible again. A JSONException, such as "errors" not being an
     * object, routes to error().
     */
    private void success(JSONObject response, View v) {
        try {
            boolean valid = false;
            if (!response.isNull("errors")) {
                JSONObject errors = response.getJSONObject("errors");
                // An errors object holding only keys outside the nine below still leaves valid
                // false, but no field shows a message.
                if (errors.length() == 0) valid = true;

                if (!errors.isNull("name")) {
                    JSONArray field_errors = errors.getJSONArray("name");
                    mNameField.setError(DataSource.getValidationErrors(field_errors));
                }
                if (!errors.isNull("last_names")) {
                    JSONArray field_errors = errors.getJSONArray("last_names");
                    mLastNamesField.setError(DataSource.getValidationErrors(field_errors));
                }
                if (!errors.isNull("mail")) {
                    JSONArray field_errors = errors.getJSONArray("mail");
                    mMailField.setError(DataSource.getValidationErrors(field_errors));
                }
                if (!errors.isNull("phone")) {
                    JSONArray field_errors = errors.getJSONArray("phone");
                    mPhoneField.setError(DataSource.getValidationErrors(field_errors));
                }
                if (!errors.isNull("address")) {
                    JSONArray field_errors = errors.getJSONArray("address");
                    mAddressField.setError(DataSource.getValidationErrors(field_errors));
                }
                if (!errors.isNull("postal_code")) {
                    JSONArray field_errors = errors.getJSONArray("postal_code");
                    mPostalCodeField.setError(DataSource.getValidationErrors(field_errors));
                }
                if (!errors.isNull("old_password")) {
                    JSONArray field_errors = errors.getJSONArray("old_password");
                    mOldPasswordField.setError(DataSource.getValidationErrors(field_errors));
                }
                if (!errors.isNull("password")) {
                    JSONArray field_errors = errors.getJSONArray("password");
                    mPasswordField.setError(DataSource.getValidationErrors(field_errors));
                }
                if (!errors.isNull("password_confirmation")) {
                    JSONArray field_errors = errors.getJSONArray("password_confirmation");
                    mPasswordConfirmationField.setError(DataSource.getValidationErrors(field_errors));
                }
            }
            else valid = true;

            if (valid) {
                // App's user is replaced before the database write, so the in-memory user changes
                // even when the write fails.
                App.getInstance(getActivity()).setAppUser(mAppUser);
                AppUserDataSource dao = new AppUserDataSource(getActivity());
                try {
                    dao.open();
                    dao.updateUser(mAppUser);
                } catch (SQLException e) {
                    Log.e("Kbox", "Database error: " + e.getMessage());
                } finally {
                    dao.close();
                }
                dismissView();
            } else hideShowView(View.VISIBLE);
        }
        catch (JSONException e) { error(); }
    }

    /**
     * Hides only the progress bar. The tab content hidden by loading stays hidden until success
     * shows it again or dismissView reloads the section.
     */
    private void loaded()
    {
        getLoadingView().setVisibility(View.GONE);
    }

    /**
     * Hides any earlier error and the submitted tab's content while the request runs.
     */
    private void loading()
    {
        getErrorView().setVisibility(View.GONE);
        getLoadingView().setVisibility(View.VISIBLE);
        hideShowView(View.GONE);
    }

    /**
     * Shows the error view in place of the spinner and lets App report the server error; the tab
     * content stays hidden.
     */
    private void error()
    {
        getErrorView().setVisibility(View.VISIBLE);
        getLoadingView().setVisibility(View.GONE);
        App.serverError(getActivity());
    }

    private void dismissView()
    {
        // Reloading the drawer and the current section makes the host redisplay the saved user;
        // this is the only exit from the form after a valid save.
        RootActivity activity = (RootActivity)getActivity();
        activity.reloadDrawerListView();
        activity.reloadSection();
    }

    /**
     * The accessors expose views bound in initView and initFields; setters replace only the stored
     * reference, and the layout is left as it is.
     */
    public ErrorView getErrorView() {
        return mErrorView;
    }

    public void setErrorView(ErrorView mErrorView) {
        this.mErrorView = mErrorView;
    }

    public AppUser getAppUser() {
        return mAppUser;
    }

    public void setAppUser(AppUser mAppUser) {
        this.mAppUser = mAppUser;
    }

    public EditText getMailField() {
        return mMailField;
    }

    public void setMailField(EditText mMailField) {
        this.mMailField = mMailField;
    }

    public ProgressBar getLoadingView() {
        return mLoadingView;
    }

    public void setLoadingView(ProgressBar mLoadingView) {
        this.mLoadingView = mLoadingView;
    }

    public ScrollView getBasicTab() {
        return mBasicTab;
    }

    public void setBasicTab(ScrollView mBasicTab) {
        this.mBasicTab = mBasicTab;
    }

    public ScrollView getLocationTab() {
        return mLocationTab;
    }

    public void setLocationTab(ScrollView mLocationTab) {
        this.mLocationTab = mLocationTab;
    }

    public ScrollView getPasswordTab() {
        return mPasswordTab;
    }

    public void setPasswordTab(ScrollView mPasswordTab) {
        this.mPasswordTab = mPasswordTab;
    }

    public EditText getOldPasswordField() {
        return mOldPasswordField;
    }

    public void setOldPasswordField(EditText mOldPasswordField) {
        this.mOldPasswordField = mOldPasswordField;
    }

    public EditText getPasswordField() {
        return mPasswordField;
    }

    public void setPasswordField(EditText mPasswordField) {
        this.mPasswordField = mPasswordField;
    }

    public EditText getPasswordConfirmationField() {
        return mPasswordConfirmationField;
    }

    public void setPasswordConfirmationField(EditText mPasswordConfirmationField) {
        this.mPasswordConfirmationField = mPasswordConfirmationField;
    }

    public EditText getAddressField() {
        return mAddressField;
    }

    public void setAddressField(EditText mAddressField) {
        this.mAddressField = mAddressField;
    }

    public EditText getPostalCodeField() {
        return mPostalCodeField;
    }

    public void setPostalCodeField(EditText mPostalCodeField) {
        this.mPostalCodeField = mPostalCodeField;
    }
}
