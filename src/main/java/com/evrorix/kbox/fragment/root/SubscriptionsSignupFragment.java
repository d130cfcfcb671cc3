/*
 * Collects card and billing details for a subscription purchase, turns the card into an Openpay
 * token, and posts the token with those details to the app's signup endpoint. The init step binds
 * the form, header, error view and progress bar, then fetches the country list to fill the
 * spinner. Only when that fetch succeeds does the view state move from Countries to Data.
 * Submitting checks the card fields locally, stores the values in one shared Payment, requests a
 * token, and on success sends the signup request. The loading, loaded and onError helpers switch
 * the form, spinner and error view, onRetry repeats whichever request the view state names, and a
 * successful signup ends by reloading the section in RootActivity.
 */
package com.evrorix.kbox.fragment.root;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.evrorix.kbox.ApiClientResponse;
import com.evrorix.kbox.App;
import com.evrorix.kbox.R;
import com.evrorix.kbox.activity.RootActivity;
import com.evrorix.kbox.dao.CountryDataSource;
import com.evrorix.kbox.dao.DataSource;
import com.evrorix.kbox.dao.PaymentDataSource;
import com.evrorix.kbox.dao.SubscriptionDataSource;
import com.evrorix.kbox.dao.TrialDataSource;
import com.evrorix.kbox.model.AppUser;
import com.evrorix.kbox.model.Country;
import com.evrorix.kbox.model.Payment;
import com.evrorix.kbox.model.Subscription;
import com.evrorix.kbox.view.ErrorView;
import com.evrorix.kbox.view.HeaderView;

import io.card.payment.CardIOActivity;

import java.util.ArrayList;
import java.util.List;

import mx.openpay.android.Openpay;
import mx.openpay.android.OperationCallBack;
import mx.openpay.android.OperationResult;
import mx.openpay.android.exceptions.OpenpayServiceException;
import mx.openpay.android.exceptions.ServiceUnavailableException;
import mx.openpay.android.model.Card;
import mx.openpay.android.model.Token;
import mx.openpay.android.validation.CardValidator;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionsSignupFragment extends BaseFragment implements HeaderView.OnHeaderBtnClickListener, ErrorView.OnRetryClickListener {
    /**
     * Request code handed to startActivityForResult for the card scanner; onActivityResult acts
     * only when it sees this same value.
     */
    public static final int RESULT_CARD = 100;
    /**
     * Client built in initOpenpay; generateToken uses it to exchange the Card for a token, so it
     * must exist before any submit.
     */
    private Openpay openpay;
    /**
     * Selects what onRetry repeats: Countries until the country list has loaded, Data from then
     * on.
     */
    private ViewState viewState;
    private Subscription subscription;
    /**
     * One Payment shared by submit, the scanner result, the token step and the signup params.
     * Submit overwrites a value only when its input is non-empty or valid, so clearing a field
     * keeps whatever the Payment held before.
     */
    private Payment payment;
    /**
     * Form container: loading() hides it, and renderDataState, requestSignupOnError or a rejected
     * signup show it again.
     */
    private View form;
    private EditText nameField, lastNamesField, cardNumberField, monthField,
            yearField, cvvField, streetField, zipField, stateField, cityField;
    private Spinner countryField;
    private ErrorView errorView;
    private ProgressBar progressBar;
    private HeaderView headerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_root_subscriptions_signup, container, false);

        // Binding runs only when isFragmentValid passes; otherwise the inflated layout is returned
        // with no fields, listeners or requests set up.
        if(isFragmentValid())
            init(rootView);

        return rootView;
    }

    private void init(View rootView){
        // Starting at Countries means a retry before the list arrives fetches countries again
        // rather than attempting a signup.
        setViewState(ViewState.Countries);
        initPayment();
        initOpenpay();
        initSubscription();
        initTitle();
        initForm(rootView);
        // Must come after initSubscription, because the header title is formatted with the
        // subscription's name.
        initHeader(rootView);
        initErrorView(rootView);
        initProgressBar(rootView);
        // Runs last because it calls loading(), which uses the header, form and progress bar
        // fields set by the steps above.
        requestCountries();
    }

    private void initOpenpay(){
        openpay = new Openpay("YOUR_OPENPAY_MERCHANT_ID", "YOUR_OPENPAY_PUBLIC_KEY", true);
    }

    private void initPayment() {
        Payment payment = new Payment();
        setPayment(payment);
    }

    private void initSubscription(){
        // The subscription being bought is read from the fragment arguments through
        // SubscriptionDataSource.
        Subscription subscription = SubscriptionDataSource.getElement(getArguments());
        setSubscription(subscription);
    }

    private void initTitle(){
        // Casts the host to RootActivity; dismissView makes the same cast to reload the section.
        RootActivity activity = (RootActivity) getActivity();
        String title = getString(R.string.subscriptions_title);
        activity.updateTitle(title);
    }

    private void initForm(View rootView) {
        View form = rootView.findViewById(R.id.subscriptionSignupForm);
        // Only first name and last names are prefilled, from the signed-in user; all other fields
        // start empty until typed or filled by the scanner.
        AppUser user = App.getInstance(getActivity()).getAppUser();
        initNameField(form, user);
        initLastNamesField(form, user);
        initCardNumberField(form);
        initScanBtn(form);
        initMonthField(form);
        initYearField(form);
        initCvvField(form);
        initStreetField(form);
        initZipField(form);
        initCountryField(form);
        initStateField(form);
        initCityField(form);
        initSubmitBtn(form);
        setForm(form);
    }

    private void initNameField(View form, AppUser user) {
        EditText nameField = (EditText) form.findViewById(R.id.subscriptionSignupName);
        nameField.setText( user.getName() );
        setNameField(nameField);
    }

    private void initLastNamesField(View form, AppUser user) {
        EditText lastNamesField = (EditText) form.findViewById(R.id.subscriptionSignupLastNames);
        lastNamesField.setText( user.getLastNames() );
        setLastNamesField(lastNamesField);
    }

    private void initCardNumberField(View form) {
        EditText cardNumberField = (EditText) form.findViewById(R.id.subscriptionSignupCardNumber);
        setCardNumberField(cardNumberField);
    }

    private void initScanBtn(View form) {
        Button scanBtn = (Button) form.findViewById(R.id.subscriptionSignupScanBtn);
        scanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanBtnOnClick(view);
            }
        });
    }

    private void scanBtnOnClick(View view) {
        // Opens the card.io scanner with CVV required; its result comes back through
        // onActivityResult under RESULT_CARD, where PaymentDataSource copies the card into the
        // Payment and renderPayment shows it.
        Intent scanIntent = new Intent(getActivity(), CardIOActivity.class);
        scanIntent.putExtra("io.card.payment.appToken", "YOUR_CARD_IO_APP_TOKEN");
        scanIntent.putExtra("io.card.payment.requireCVV", true);

        startActivityForResult(scanIntent, RESULT_CARD);
    }

    private void initMonthField(View form) {
        EditText monthField = (EditText) form.findViewById(R.id.subscriptionSignupMonth);
        setMonthField(monthField);
    }

    private void initYearField(View form) {
        EditText yearField = (EditText) form.findViewById(R.id.subscriptionSignupYear);
        setYearField(yearField);
    }

    private void initCvvField(View form) {
        EditText cvvField = (EditText) form.findViewById(R.id.subscriptionSignupCvv);
        setCvvField(cvvField);
    }

    private void initStreetField(View form) {
        EditText streetField = (EditText) form.findViewById(R.id.subscriptionSignupStreet);
        setStreetField(streetField);
    }

    private void initZipField(View form) {
        EditText zipField = (EditText) form.findViewById(R.id.subscriptionSignupZip);
        setZipField(zipField);
    }

    private void initCountryField(View form) {
        Spinner countryField = (Spinner) form.findViewById(R.id.subscriptionSignupCountry);
        setCountryField(countryField);
    }

    private void initStateField(View form) {
        EditText stateField = (EditText) form.findViewById(R.id.subscriptionSignupState);
        setStateField(stateField);
    }

    private void initCityField(View form) {
        EditText cityField = (EditText) form.findViewById(R.id.subscriptionSignupCity);
        setCityField(cityField);
    }

    private void initSubmitBtn(View form) {
        Button submitBtn = (Button) form.findViewById(R.id.subscriptionSignupSubmitBtn);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitBtnOnClick(view);
            }
        });
    }

    private void submitBtnOnClick(View view) {
        // Failures only clear this flag instead of returning early, so one press marks every bad
        // field at once.
        boolean valid = true;
        // The chosen Country is passed with the payment to PaymentDataSource.updateElement once
        // every check passes.
        Country country = (Country) getCountryField().getSelectedItem();
        Payment payment = getPayment();
        String tmpStr = getNameField().getText().toString();

        // Empty names are not rejected here; the Payment keeps its earlier value and the server's
        // field errors, drawn by renderErrors, cover a missing name.
        if (!tmpStr.isEmpty()){
            payment.setName( tmpStr );
        }

        tmpStr = getLastNamesField().getText().toString();

        if (!tmpStr.isEmpty()){
            payment.setLastNames( tmpStr );
        }

        tmpStr = getCardNumberField().getText().toString();

        // CVV is checked only after the number passes, because validateCVV needs the card number;
        // an invalid number sets only the number error and leaves the CVV field's earlier error
        // untouched.
        if (CardValidator.validateNumber( tmpStr )){
            cardNumberField.setError(null);
            payment.setCardNumber( tmpStr );

            tmpStr = getCvvField().getText().toString();

            if (CardValidator.validateCVV( tmpStr, payment.getCardNumber() )){
                cvvField.setError( null );

                payment.setCvv( tmpStr );
            }else{
                String error = getString( R.string.openpay_card_cvv_error );

                cvvField.setError( error );

                valid = false;
            }
        }else{
            String error = getString( R.string.openpay_card_number_error );

            cardNumberField.setError( error );

            valid = false;
        }

        // Address fields are optional on the device: text is stored only when non-empty, and a
        // blank field leaves the previous value.
        tmpStr = getStreetField().getText().toString();

        if (tmpStr.length()>0){
            payment.setStreet( tmpStr );
        }

        tmpStr = getStateField().getText().toString();

        if (tmpStr.length()>0){
            payment.setState( tmpStr );
        }

        tmpStr = getCityField().getText().toString();

        if (tmpStr.length()>0){
            payment.setCity( tmpStr );
        }

        tmpStr = getZipField().getText().toString();

        if (tmpStr.length()>0){
            payment.setZip( tmpStr );
        }

        // Both stay 0 when their field is empty, so validateExpiryDate receives 0 for any missing
        // part.
        int month = 0;
        int year = 0;

        tmpStr = getMonthField().getText().toString();

        if (tmpStr.length()>0){
            month = Integer.parseInt( tmpStr );

            payment.setMonth( tmpStr );
        }

        tmpStr = getYearField().getText().toString();

        if (tmpStr.length()>0){
            year = Integer.parseInt( tmpStr );
            payment.setYear( tmpStr );
        }

        // The validator judges month and year as a pair, so a failure puts the same message on
        // both fields.
        if (CardValidator.validateExpiryDate( month, year )){
            monthField.setError( null );
            yearField.setError( null );
        }else{
            valid = false;

            String error = getString( R.string.openpay_card_date_error );

            monthField.setError( error );
            yearField.setError( error );
        }

        tmpStr = getStreetField().getText().toString();

        if (tmpStr.length()>0){
            payment.setStreet( tmpStr );
        }

        tmpStr = getCityField().getText().toString();

        if (tmpStr.length()>0){
            payment.setCity( tmpStr );
        }

        tmpStr = getStateField().getText().toString();

        if (tmpStr.length()>0){
            payment.setState( tmpStr );
        }

        // Only a fully valid form reaches the network: updateElement stores the country with the
        // payment before generateToken reads the payment to build its Card.
        if (valid){
            PaymentDataSource.updateElement( payment, country );

            generateToken();
        }
    }

    private void generateToken() {
        // Hides the form and disables the header while the token call runs; each callback then
        // leads to requestSignup, which calls loading again, or to requestSignupOnError, which
        // brings the form back.
        loading();
        Card card = PaymentDataSource.getCard( getPayment() );

        openpay.createToken( card, new OperationCallBack<Token>(){
            @Override
            public void onError(OpenpayServiceException error) {
                generateTokenOnError( error );
            }

            @Override
            public void onCommunicationError(ServiceUnavailableException error) {
                // A network failure during tokenizing ends on the same generic error view as a
                // failed signup, without logging.
                requestSignupOnError();
            }

            @Override
            public void onSuccess(OperationResult<Token> operationResult) {
                generateTokenOnSuccess( operationResult.getResult() );
            }
        });
    }

    private void generateTokenOnSuccess(Token token) {
        // Only the token id is kept, stored on the shared Payment before requestSignup builds its
        // params from that Payment.
        getPayment().setToken( token.getId() );

        requestSignup();
    }

    private void generateTokenOnError(OpenpayServiceException error){
        // Logs the Openpay error code under the "Kbox" tag, then falls back to the generic error
        // view.
        Log.e( "Kbox", "generateTokenOnError Code:  " + error.getErrorCode()  );

        requestSignupOnError();
    }

    private void initHeader(View rootView) {
        HeaderView headerView = (HeaderView) rootView.findViewById( R.id.subscriptions_signup_header );
        // The header button is handled by onHeaderBtnClick, which closes the screen.
        headerView.setOnHeaderBtnClickListener(this);

        initTitle(headerView);

        setHeaderView(headerView);
    }

    /**
     * This overload sets the header label from a format string filled with the subscription name;
     * the no-argument initTitle sets the activity title instead.
     */
    private void initTitle(HeaderView headerView){
        Subscription subscription = getSubscription();
        String label = getString( R.string.subscriptions_signup_title, subscription.getName() );

        headerView.setTitle( label );
    }

    private void initErrorView(View rootView) {
        ErrorView errorView = (ErrorView) rootView.findViewById(R.id.subscriptionSignupErrorView);
        // Retry presses arrive at onRetry, which uses viewState to pick the request to repeat.
        errorView.setOnRetryClickListener( this );

        setErrorView( errorView );
    }

    private void initProgressBar(View rootView) {
        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.subscriptionSignupProgressBar);

        setProgressBar( progressBar );
    }

    private void requestCountries() {
        final Activity activity = getActivity();
        final App app = App.getInstance(activity);
        // The country request is a POST with an empty parameter list.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        loading();

        // Final reference so the anonymous ApiClientResponse can call back into this fragment;
        // onLoading and onLoaded stay empty because loading() and loaded() are called from here.
        final SubscriptionsSignupFragment fragment = this;

        app.post("/locations/countries.json", params, new ApiClientResponse() {
            @Override
            public void onSuccess(JSONObject response) {
                fragment.requestCountriesOnSuccess( response );
            }

            @Override
            public void onLoading() {}

            @Override
            public void onLoaded() {}

            @Override
            public void onError() {
                // A failed fetch leaves viewState at Countries and the form hidden, so a retry
                // fetches the countries again.
                fragment.onError();
            }

            @Override
            public Activity getActivity() {
                return activity;
            }
        });
    }

    private void requestCountriesOnSuccess(JSONObject response){
        try{
            // The country array must sit under "contents"; a missing key throws JSONException,
            // which ends in onError with the state still at Countries.
            JSONArray data = response.getJSONArray( "contents" );
            ArrayAdapter<Country> adapter = CountryDataSource.getListAdapter(getActivity(), data);

            getCountryField().setAdapter( adapter );

            loaded();
            // The only path that moves viewState to Data and reveals the form.
            renderDataState();
        }catch (JSONException ex){
            Log.e("Kbox", ex.getLocalizedMessage());
            ex.printStackTrace();
            onError();
        }
    }

    private void requestSignup() {
        final Activity activity = getActivity();
        final App app = App.getInstance(activity);
        Payment payment = getPayment();
        Subscription subscription = getSubscription();
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        // Payment params come first, then subscription params, in one list; resetErrors clears
        // field errors left from an earlier server reply before the form is hidden.
        PaymentDataSource.getParams( payment, params );
        SubscriptionDataSource.getSignupParams( subscription, params );
        resetErrors();
        loading();

        final SubscriptionsSignupFragment fragment = this;

        app.post("/subscriptions/openpay_signup.json", params, new ApiClientResponse() {
            @Override
            public void onSuccess(JSONObject response) {
                fragment.requestSignupOnSuccess( response );
            }

            @Override
            public void onLoading() {}

            @Override
            public void onLoaded() {}

            @Override
            public void onError() {
                fragment.requestSignupOnError();
            }

            @Override
            public Activity getActivity() {
                return activity;
            }
        });
    }

    private void requestSignupOnSuccess(JSONObject response) {
        try{
            boolean handledResponse;
            // The reply must hold both "success" and an "errors" object; if either is missing, the
            // JSONException goes to the catch and requestSignupOnError runs, even on a reply with
            // success true.
            boolean success = response.getBoolean( "success" );
            JSONObject errors = response.getJSONObject( "errors" );
            String key = "openpay_card_errors";
            JSONArray errorNames = errors.names();
            int errorsSize = 0;

            handledResponse = false;

            // On success an analytics event with the subscription name is sent, then
            // renderSuccess; the form stays hidden since the screen is closing.
            if (success){
                App.getInstance(getActivity()).sendEvent( R.string.subscription, R.string.purchase, getSubscription().getName() );

                renderSuccess(response);
                handledResponse = true;
            }else{
                if (errorNames != null){
                    errorsSize = errorNames.length();
                }

                // Openpay card errors take priority over field errors: with errors
                // {"openpay_card_errors":["x"],"name":["y"]} only the dialog appears and the name
                // field is not marked.
                if (errors.has( key )){
                    JSONArray openpayErrors = errors.getJSONArray( key );

                    renderOpenpayErrors(openpayErrors);

                    handledResponse = true;
                }else if (errorsSize > 0){
                    renderErrors(errors);

                    handledResponse = true;
                }

                // After a rejection the form returns so fields can be corrected; handled replies
                // then only stop the spinner through loaded, and unhandled ones go to
                // requestSignupOnError.
                getForm().setVisibility( View.VISIBLE );
            }

            if (!handledResponse){
                requestSignupOnError();
            }else{
                loaded();
            }
        }catch (JSONException ex){
            Log.e("Kbox", ex.getLocalizedMessage());
            ex.printStackTrace();
            requestSignupOnError();
        }
    }

    private void requestSignupOnError(){
        // Shows the form before the error view, so the user's entries and the retry control are
        // visible together.
        getForm().setVisibility( View.VISIBLE );
        onError();
    }

    /**
     * Maps server error keys to fields: exp_month to month, exp_year to year, cvv2 to CVV, and
     * each other key to the field of the same name. isNull is true for absent keys and JSON null,
     * so only reported fields are marked. Each value must be an array, which
     * DataSource.getValidationErrors turns into one message. Keys not listed here, such as any
     * country error, mark nothing, yet the caller still counts the reply as handled.
     */
    private void renderErrors(JSONObject errors) throws JSONException {
        String tmpStr = "name";
        JSONArray errorList;
        String errMsg;

        if (!errors.isNull(tmpStr)){
            errorList = errors.getJSONArray( tmpStr );
            errMsg = DataSource.getValidationErrors( errorList );
            getNameField().setError( errMsg );
        }

        tmpStr = "last_names";

        if (!errors.isNull(tmpStr)){
            errorList = errors.getJSONArray( tmpStr );
            errMsg = DataSource.getValidationErrors( errorList );
            getLastNamesField().setError( errMsg );
        }

        tmpStr = "card_number";

        if (!errors.isNull(tmpStr)){
            errorList = errors.getJSONArray( tmpStr );
            errMsg = DataSource.getValidationErrors( errorList );
            getCardNumberField().setError( errMsg );
        }

        tmpStr = "exp_month";

        if (!errors.isNull(tmpStr)){
            errorList = errors.getJSONArray( tmpStr );
            errMsg = DataSource.getValidationErrors( errorList );
            getMonthField().setError( errMsg );
        }

        tmpStr = "exp_year";

        if (!errors.isNull(tmpStr)){
            errorList = errors.getJSONArray( tmpStr );
            errMsg = DataSource.getValidationErrors( errorList );
            getYearField().setError( errMsg );
        }

        tmpStr = "cvv2";

        if (!errors.isNull(tmpStr)){
            errorList = errors.getJSONArray( tmpStr );
            errMsg = DataSource.getValidationErrors( errorList );
            getCvvField().setError( errMsg );
        }

        tmpStr = "street";

        if (!errors.isNull(tmpStr)){
            errorList = errors.getJSONArray( tmpStr );
            errMsg = DataSource.getValidationErrors( errorList );
            getStreetField().setError( errMsg );
        }

        tmpStr = "state";

        if (!errors.isNull(tmpStr)){
            errorList = errors.getJSONArray( tmpStr );
            errMsg = DataSource.getValidationErrors( errorList );
            getStateField().setError( errMsg );
        }

        tmpStr = "city";

        if (!errors.isNull(tmpStr)){
            errorList = errors.getJSONArray( tmpStr );
            errMsg = DataSource.getValidationErrors( errorList );
            getCityField().setError( errMsg );
        }

        tmpStr = "zip";

        if (!errors.isNull(tmpStr)){
            errorList = errors.getJSONArray( tmpStr );
            errMsg = DataSource.getValidationErrors( errorList );
            getZipField().setError( errMsg );
        }
    }

    private void renderOpenpayErrors(JSONArray errors) throws JSONException {
        // Android's JSONArray.join quotes string elements, so ["a","b"] becomes "a", "b" with the
        // quote marks kept in the message.
        String msg = errors.join( ", " );
        String title = getString( R.string.subscriptions_signup_openpay_error_title );

        msg = getString( R.string.subscriptions_signup_openpay_error_message, msg );

        // The OK button has no listener and only closes the dialog; the caller has already made
        // the form visible again.
        new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(msg)
                .setNeutralButton(android.R.string.ok, null)
                .show();
    }

    private void renderSuccess(JSONObject response) throws JSONException {
        Activity activity = getActivity();
        // TrialDataSource decides from the reply whether to show a trial dialog; if it does,
        // pressing its button reaches dismissView through trialDialogOnDismiss, otherwise a toast
        // appears and the view closes at once.
        boolean rendered = TrialDataSource.renderTrialDialog(response, activity, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                trialDialogOnDismiss(dialogInterface, i);
            }
        });

        if (!rendered){
            String msg = getString( R.string.subscriptions_signup_success_msg );

            App.showToast( activity, msg );
            dismissView();
        }
    }

    private void trialDialogOnDismiss(DialogInterface dialogInterface, int i) {
        dismissView();
    }

    /**
     * Reached only after the countries load; from here on, onRetry repeats the signup instead of
     * the country fetch.
     */
    private void renderDataState() {
        setViewState( ViewState.Data );
        getForm().setVisibility( View.VISIBLE );
    }

    /**
     * After a scan only the number and CVV are copied into the fields; a null value leaves its
     * field unchanged, and the expiry fields are not filled here.
     */
    private void renderPayment(){
        Payment payment = getPayment();
        String tmpStr = payment.getCardNumber();

        if (tmpStr != null){
            getCardNumberField().setText( tmpStr );
        }

        tmpStr = payment.getCvv();

        if (tmpStr != null){
            getCvvField().setText( tmpStr );
        }
    }

    private void resetErrors(){
        getNameField().setError( null );
        getLastNamesField().setError( null );
        getCardNumberField().setError( null );
        getMonthField().setError( null );
        getYearField().setError( null );
        getCvvField().setError( null );
        getStreetField().setError( null );
        getZipField().setError( null );
        getStateField().setError( null );
        getCityField().setError( null );
    }

    /**
     * loaded() does not show the form again, so each caller decides whether the form comes back
     * after loading.
     */
    private void loading(){
        getHeaderView().disable();
        getForm().setVisibility( View.GONE );
        getProgressBar().setVisibility( View.VISIBLE );
    }

    private void loaded(){
        getHeaderView().enable();
        getProgressBar().setVisibility( View.GONE );
    }

    /**
     * The header is re-enabled with the error view, so the screen can still be closed after any
     * failure.
     */
    private void onError(){
        loaded();
        getErrorView().setVisibility( View.VISIBLE );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult( requestCode, resultCode, data );

        // Dispatches by request code only; other codes fall through with nothing done.
        switch (requestCode){
            case RESULT_CARD:
                PaymentDataSource.setElementCard( getPayment(), data );
                renderPayment();
            break;
        }
    }

    @Override
    public void onRetry(View view) {
        // The new request's loading() hides the form before the error view is hidden below; in
        // Data state the signup is resent with the token already stored on the Payment.
        ViewState viewState = getViewState();

        switch (viewState){
            case Countries:
                requestCountries();
                break;
            case Data:
                requestSignup();
                break;
        }

        getErrorView().setVisibility( View.GONE );
    }

    private void dismissView(){
        // Closing asks RootActivity to reload its section; the header button, the success toast
        // path and the trial dialog all end here.
        RootActivity activity = (RootActivity) getActivity();

        activity.reloadSection();
    }

    @Override
    public void onHeaderBtnClick(View view) {
        dismissView();
    }

    /**
     * Countries while the country list is loading or has failed, Data once the spinner holds the
     * list.
     */
    public enum ViewState{
        Countries,
        Data
    }

    /**
     * Plain accessors; most of the fields below are set once during init, while viewState changes
     * when the countries load.
     */
    public ViewState getViewState() {
        return viewState;
    }

    public void setViewState(ViewState viewState) {
        this.viewState = viewState;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    public Payment getPayment() {
        return payment;
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
    }

    public View getForm() {
        return form;
    }

    public void setForm(View form) {
        this.form = form;
    }

    public EditText getNameField() {
        return nameField;
    }

    public void setNameField(EditText field) {
        this.nameField = field;
    }

    public EditText getLastNamesField() {
        return lastNamesField;
    }

    public void setLastNamesField(EditText field) {
        this.lastNamesField = field;
    }

    public EditText getCardNumberField() {
        return cardNumberField;
    }

    public void setCardNumberField(EditText cardNumberField) {
        this.cardNumberField = cardNumberField;
    }

    public EditText getMonthField() {
        return monthField;
    }

    public void setMonthField(EditText monthField) {
        this.monthField = monthField;
    }

    public EditText getYearField() {
        return yearField;
    }

    public void setYearField(EditText yearField) {
        this.yearField = yearField;
    }

    public EditText getCvvField() {
        return cvvField;
    }

    public void setCvvField(EditText cvvField) {
        this.cvvField = cvvField;
    }

    public EditText getStreetField() {
        return streetField;
    }

    public void setStreetField(EditText streetField) {
        this.streetField = streetField;
    }

    public EditText getZipField() {
        return zipField;
    }

    public void setZipField(EditText zipField) {
        this.zipField = zipField;
    }

    public Spinner getCountryField() {
        return countryField;
    }

    public void setCountryField(Spinner countryField) {
        this.countryField = countryField;
    }

    public EditText getStateField() {
        return stateField;
    }

    public void setStateField(EditText stateField) {
        this.stateField = stateField;
    }

    public EditText getCityField() {
        return cityField;
    }

    public void setCityField(EditText cityField) {
        this.cityField = cityField;
    }

    public ErrorView getErrorView() {
        return errorView;
    }

    public void setErrorView(ErrorView errorView) {
        this.errorView = errorView;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public HeaderView getHeaderView() {
        return headerView;
    }

    public void setHeaderView(HeaderView headerView) {
        this.headerView = headerView;
    }
}
