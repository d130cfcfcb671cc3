/*
 * Shows the current user's profile and lets them edit it, log in or log out. On creation it finds
 * the header, error, login-required and loading views. If the app has a session it posts to
 * "/my/info.json", and otherwise it shows the login prompt. The request callbacks switch which
 * views are visible. On success, fields of the response's "element" object are copied onto the
 * AppUser taken from App and written into item views through a field-name-to-view-id map. Retry
 * sends the same request again against the fragment's root view.
 */
package com.evrorix.kbox.fragment.root;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrorix.kbox.ApiClientResponse;
import com.evrorix.kbox.App;
import com.evrorix.kbox.R;
import com.evrorix.kbox.activity.RootActivity;
import com.evrorix.kbox.dao.AppUserDataSource;
import com.evrorix.kbox.fragment.EditProfileFragment;
import com.evrorix.kbox.fragment.LoginFragment;
import com.evrorix.kbox.fragment.SessionFragment;
import com.evrorix.kbox.model.AppUser;
import com.evrorix.kbox.view.ErrorView;
import com.evrorix.kbox.view.HeaderView;
import com.evrorix.kbox.view.LoginRequiredView;
import com.evrorix.kbox.view.ProfileShowItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The error view's retry button, the login prompt's button and the header button are all
 * registered with this fragment as their listener during init.
 */
public class ProfileFragment extends BaseFragment implements ErrorView.OnRetryClickListener, LoginRequiredView.OnLoginClickListener, HeaderView.OnHeaderBtnClickListener{
    
    /**
     * Passed to RootActivity.onSectionAttached when the fragment attaches, so the activity knows
     * the profile section is showing.
     */
    public static final int SECTION = 0;
    private ErrorView errorView;
    private LoginRequiredView loginRequiredView;
    private LinearLayout container;
    private AppUser appUser;
    private ProgressBar mLoadingView;
    private HeaderView mHeaderView;
    /**
     * Maps keys from AppUserDataSource.getHashMap to item view ids, and several keys share one id.
     * It is null until initViewsHashMap runs.
     */
    HashMap<String, Integer> views;
    
    /**
     * The activity is cast to RootActivity, so attaching this fragment to any other activity type
     * throws ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((RootActivity) activity).onSectionAttached(SECTION);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_root_profile, container, false);
        // When isFragmentValid is false the layout is returned bare: no listeners are set, the
        // field views stay null and no request is made.
        if( isFragmentValid()){
            init(rootView);
        }
        return rootView;
    }
    
    /**
     * Every view field must be assigned before requestData, because its callbacks read them
     * through the getters. appUser and views must also exist before success calls updateInfo.
     */
    private void init(View view){
        App.getInstance(getActivity()).sendScreen(R.string.profile_screen);
        initTitle();
        initEditButton(view);
        initErrorView(view);
        initLoginView(view);
        initLoadingView(view);
        initContainer(view);
        initHeader(view); 
        initAppUser();
        initViewsHashMap();
        App app = App.getInstance(getActivity());
        // Without a session only the login prompt is made visible. The header and container keep
        // whatever visibility the layout gives them.
        if( app.hasSession() ){
            requestData(view);
        }else{
            getLoginRequiredView().setVisibility(View.VISIBLE);
        }
    }
    
    private void initTitle(){
        RootActivity activity = (RootActivity) getActivity();
        String title = getString(R.string.profile_tile);
        activity.updateTitle(title);
    }
    
    private void initEditButton(View view){
        Button button = (Button)view.findViewById(R.id.profile_edit_btn);
        button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
               onEditClick(view);
            }
        });
    }
    
    private void initLoadingView(View view){
        this.mLoadingView = (ProgressBar) view.findViewById(R.id.profile_show_loading_view);
    }
    
    private void initErrorView(View view){
        this.errorView = (ErrorView) view.findViewById(R.id.profile_show_error_view);
        this.errorView.setOnRetryClickListener(this);
    }
    
    private void initLoginView(View view){
        LoginRequiredView loginRequired = (LoginRequiredView) view.findViewById(R.id.profile_show_login_required);
        setLoginRequiredView(loginRequired);
        loginRequired.setOnLoginClickListener(this);
    }
    
    private void initHeader(View view){
        HeaderView header = (HeaderView) view.findViewById(R.id.profile_show_header);
        setHeaderView(header);
        header.setOnHeaderBtnClickListener(this);
    }
    
    private void initContainer(View view){
        this.container = (LinearLayout) view.findViewById(R.id.profile_show_container);
    }
    
    private void initAppUser(){
        this.appUser = App.getInstance(getActivity()).getAppUser();
    }
    
    /**
     * "name" and "last_names" both point at the name item, and the four address fields point at
     * the address item, so their values are joined into one line each. The order of the parts
     * follows the iteration order of the map that updateInfo walks, not the order of these puts.
     */
    private void initViewsHashMap(){
        views = new HashMap<String, Integer>();
        views.put("last_names", R.id.profile_show_name);
        views.put("name", R.id.profile_show_name);
        views.put("mail", R.id.profile_show_mail);
        views.put("phone", R.id.profile_show_phone);
        views.put("address", R.id.profile_show_address);
        views.put("county_name", R.id.profile_show_address);
        views.put("state_name", R.id.profile_show_address);
        views.put("postal_code", R.id.profile_show_address);
    }
    
    /**
     * Keys without an entry in views are skipped. For each matched key, the value is appended to
     * the item's existing text with a space between. For example, "Ana" and then "Ruiz" give "Ana
     * Ruiz". Because the text already shown is kept, a second call appends every value again.
     */
    public void updateInfo(View view){
        HashMap<String, String> hash = AppUserDataSource.getHashMap(appUser);
        Set<String> keys = hash.keySet();
        for (String key : keys) {
            if( views.containsKey(key) ){
                // Ids are looked up under the passed root view, and each one must be a
                // ProfileShowItemView that contains a profile_show_item_info TextView.
                ProfileShowItemView itemView = (ProfileShowItemView) view.findViewById(views.get(key));
                TextView infoView = (TextView) itemView.findViewById(R.id.profile_show_item_info);
                String info = infoView.getText().toString();
                if( info.length() > 0 ){
                    info += " ";
                }
                String value = info  + hash.get(key);
                infoView.setText(value);
            }
        }
    }
    
    /**
     * The bundle is built from the user App holds at click time, not from the appUser field. The
     * class name passed with the new EditProfileFragment goes to replaceFragment.
     */
    public void onEditClick(View view){
        Bundle bundle = AppUserDataSource.getBundle(App.getInstance(getActivity()).getAppUser(), new Bundle());
        RootActivity activity = (RootActivity) getActivity();
        activity.replaceFragment(bundle, this.getClass().getName(), new EditProfileFragment());         
    }
    
    /**
     * Posts with an empty parameter list. The captured root view is handed to success so that
     * updateInfo can find the item views. The activity returned to ApiClientResponse is the one
     * current when the request was made.
     */
    private void requestData(final View view){
        final Activity activity = getActivity();
        App app = App.getInstance(activity);
        List<NameValuePair> params = new ArrayList<NameValuePair>(); 
        final ProfileFragment fragment = this;
        app.post("/my/info.json", params, new ApiClientResponse() {
            
            @Override
            public void onSuccess(JSONObject response) {
                fragment.success(response, view);
               
            }
            
            @Override
            public void onLoading() {
                fragment.loading();
            }
            
            @Override
            public void onLoaded(){
                fragment.loaded();
            }
            
            @Override
            public void onError() {
                fragment.error();
            }
            
            @Override
            public Activity getActivity() {
                return activity;
            }
        });
    }
    
    /**
     * A field is copied only when data.isNull is false, and JSONObject.isNull is also true for a
     * missing key. Absent or null fields therefore keep their previous value on appUser. Header
     * and container are shown only after the text is filled.
     */
    private void success(JSONObject response, View view) {
        try {
            JSONObject data = response.getJSONObject("element");
            if( !data.isNull("name") ){
                appUser.setName(data.getString("name"));
            }
            if( !data.isNull("last_names") ){
                appUser.setLastNames(data.getString("last_names"));
            }
            if( !data.isNull("mail") ){
                appUser.setMail(data.getString("mail"));
            }
            if( !data.isNull("address") ){
                appUser.setAddress(data.getString("address"));
            }
            if( !data.isNull("phone") ){
                appUser.setPhone(data.getString("phone"));
            }
            if( !data.isNull("postal_code") ){
                appUser.setPostalCode(data.getString("postal_code"));
            }
            if( !data.isNull("county_name") ){
                appUser.setCountyName(data.getString("county_name"));
            }
            if( !data.isNull("state_name") ){
                appUser.setStateName(data.getString("state_name"));
            }
           
            updateInfo(view);
            getHeaderView().setVisibility(View.VISIBLE);
            getContainer().setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            Log.e("Kbox", e.getLocalizedMessage());
            e.printStackTrace();
            error();
        }
    }

    @Override
    public void onRetry(View v) {
        requestData(getView());
    }
    
    /**
     * Only hides the spinner. Whether the error view or the container shows is decided by success
     * or error.
     */
    private void loaded(){
        getLoadingView().setVisibility(View.GONE);
    }
    
    /**
     * Clearing the error view here means a retry hides the previous failure as soon as loading
     * starts.
     */
    private void loading(){
        getErrorView().setVisibility(View.GONE);
        getLoadingView().setVisibility(View.VISIBLE);
    }
    
    /**
     * Shows the error view and hides the content and spinner. The header is left as it was.
     * App.serverError then receives the activity.
     */
    private void error(){
        getErrorView().setVisibility(View.VISIBLE);
        getContainer().setVisibility(View.GONE);
        getLoadingView().setVisibility(View.GONE);
        App.serverError(getActivity());
    }
    
    /**
     * These accessors return the views found in init. The callbacks reach the views only through
     * them, so a setter swaps the view those callbacks change.
     */
    public ErrorView getErrorView() {
        return errorView;
    }

    public void setErrorView(ErrorView errorView) {
        this.errorView = errorView;
    }

    public LoginRequiredView getLoginRequiredView() {
        return loginRequiredView;
    }

    public void setLoginRequiredView(LoginRequiredView loginRequiredView) {
        this.loginRequiredView = loginRequiredView;
    }

    public LinearLayout getContainer() {
        return container;
    }

    public void setContainer(LinearLayout container) {
        this.container = container;
    }

    public AppUser getAppUser() {
        return appUser;
    }

    public void setAppUser(AppUser appUser) {
        this.appUser = appUser;
    }

    public ProgressBar getLoadingView() {
        return mLoadingView;
    }

    public void setLoadingView(ProgressBar mLoadingView) {
        this.mLoadingView = mLoadingView;
    }

    /**
     * Opens a LoginFragment with an empty bundle. It passes this class name and
     * SessionFragment.CALLBACK_PROFILE to replaceFragmentLogin.
     */
    @Override
    public void onLogin(View v) {
        RootActivity activity = (RootActivity) getActivity();
        Bundle bundle = new Bundle();
        Fragment fragment = new LoginFragment();
        activity.replaceFragmentLogin(bundle, this.getClass().getName(), fragment, SessionFragment.CALLBACK_PROFILE);
        
    }

    /**
     * The header button only calls App.logout. No view in this fragment is changed here.
     */
    @Override
    public void onHeaderBtnClick(View v) {
        App.logout(getActivity());
    }

    public HeaderView getHeaderView() {
        return mHeaderView;
    }

    public void setHeaderView(HeaderView mHeaderView) {
        this.mHeaderView = mHeaderView;
    }

    /**
     * Only delegates to the superclass and adds no menu items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }
}
