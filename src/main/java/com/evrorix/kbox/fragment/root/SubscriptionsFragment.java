/*
 * Shows the signed-in user's current subscription or, if there is none, a currency picker and a
 * list of plans to buy. On start it checks for a session and shows the login prompt when there is
 * none. Otherwise it posts for the subscription state and, depending on whether the response has
 * "contents", shows the subscription details with a cancel action or fetches currencies, whose
 * spinner selection drives the plan-list request. The integer viewState records which step is
 * running: loading() reads it to choose which panels to hide, and onRetry reads it to repeat the
 * step that failed. All requests share one progress bar and one error view.
 */
package com.evrorix.kbox.fragment.root;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrorix.kbox.ApiClientResponse;
import com.evrorix.kbox.App;
import com.evrorix.kbox.R;
import com.evrorix.kbox.activity.BaseActivity;
import com.evrorix.kbox.activity.RootActivity;
import com.evrorix.kbox.adapter.CurrencyListAdapter;
import com.evrorix.kbox.adapter.SubscriptionListAdapter;
import com.evrorix.kbox.dao.AppUserSubscriptionDataSource;
import com.evrorix.kbox.dao.CurrencyDataSource;
import com.evrorix.kbox.dao.SubscriptionDataSource;
import com.evrorix.kbox.fragment.LoginFragment;
import com.evrorix.kbox.model.AppUserSubscription;
import com.evrorix.kbox.model.Subscription;
import com.evrorix.kbox.view.ErrorView;
import com.evrorix.kbox.view.HeaderView;
import com.evrorix.kbox.view.LoginRequiredView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionsFragment extends BaseFragment implements LoginRequiredView.OnLoginClickListener,
        ErrorView.OnRetryClickListener, AdapterView.OnItemSelectedListener, SubscriptionListAdapter.OnSubscriptionItemSelect,
        HeaderView.OnHeaderBtnClickListener {

    /**
     * Section identifier passed to RootActivity when switching to the login screen, so the
     * activity knows which section requested the login.
     */
    public static final int SECTION = 1;

    /**
     * The view states below are stored in viewState and read by loading(), setHeaderTitle() and
     * onRetry(); any value outside 0 to 4 (such as -1 after a failed parse) matches none of their
     * cases.
     */
    public static final int STATE_PENDING = 0;
    public static final int STATE_CURRENCIES = 1;
    public static final int STATE_LIST = 2;
    public static final int STATE_SUBSCRIPTION = 3;
    public static final int STATE_CANCEL = 4;

    /*
     * Componentes de la IU.
     */
    // Vista informacion de autenticacion.
    private LoginRequiredView loginRequiredView;
    // Vista error.
    private ErrorView errorView;
    // Barra de progreso de carga.
    private ProgressBar progressBar;
    // Vista contenedor informacion.
    private ScrollView infoContainer;
    // Vista contenedor lista.
    private LinearLayout listContainer;
    // Vista sin subscripciones.
    private TextView listNotFound;
    // Lista subscripciones.
    private ListView listView;
    // Monedas.
    private Spinner currencySpinner;
    /**
     * Current step of the screen, one of the STATE_ constants or -1; it must be set before a
     * request starts, because loading() and onRetry() branch on it.
     */
    private int viewState;
    /**
     * Currency last picked in the spinner; it is sent with the plan-list request and copied onto
     * the plan the user taps, and stays null until the first selection.
     */
    private Subscription.Currency currency;
    private HeaderView mHeaderView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view state is reset to PENDING before any request, so the first loading() call hides
        // the login, error and list panels.
        View rootView = inflater.inflate(R.layout.fragment_root_subscriptions, container, false);
        this.setViewState(SubscriptionsFragment.STATE_PENDING);

        // init runs only when the BaseFragment check passes; otherwise the inflated layout is
        // returned with no listeners attached and no request sent.
        if (this.isFragmentValid()) {
            this.init(rootView);
        }
        return rootView;
    }

    /**
     * Order matters: every view must be looked up and stored before render() runs, because render
     * and the request callbacks reach the views through the getters.
     */
    private void init(View rootView) {
        this.initTitle();
        this.initLoginRequiredView(rootView);
        this.initErrorView(rootView);
        this.initProgressBar(rootView);
        this.initListContainer(rootView);
        this.initInfoContainer(rootView);
        this.initHeader(rootView);
        this.render();
    }

    /*
     * Render
     */
    private void render() {
        Activity activity = this.getActivity();
        App app = App.getInstance(activity);

        // Both panels are hidden first so only the branch taken below decides what is visible.
        this.getLoginRequiredView().setVisibility(View.GONE);
        this.getInfoContainer().setVisibility(View.GONE);

        if (app.hasSession() == true) {
            this.requestSubscriptionState();
        } else {
            this.getLoginRequiredView().setVisibility(View.VISIBLE);
        }
    }

    /*
     * initTitle
     */
    private void initTitle() {
        // The cast assumes this fragment is always hosted by a RootActivity; any other host throws
        // ClassCastException here.
        RootActivity activity = (RootActivity) this.getActivity();
        String title = this.getString(R.string.subscriptions_title);
        activity.updateTitle(title);
    }

    private void initHeader(View v) {
        HeaderView headerView = (HeaderView) v.findViewById(R.id.subscriptions_header);
        headerView.setOnHeaderBtnClickListener(this);
        this.setHeaderView(headerView);
    }


    /*
     * initListContainer
     */
    private void initListContainer(View v) {
        LinearLayout listContainer = (LinearLayout) v.findViewById(R.id.subscriptionListContainer);
        this.setListContainer(listContainer);

        this.initCurrencySpinner();
        this.initListView();
        this.initListNotFound();
    }

    private void initCurrencySpinner() {
        // The spinner is looked up inside the list container, so initListContainer must store the
        // container before this runs.
        Spinner subscriptionCurrencySpinner = (Spinner) this.getListContainer().findViewById(R.id.subscriptionCurrencySpinner);
        // Selecting a currency is what starts the plan-list request; Spinner also reports its
        // initial selection once a non-empty adapter is set, which loads the list for the first
        // currency without user action.
        subscriptionCurrencySpinner.setOnItemSelectedListener(this);
        this.setCurrencySpinner(subscriptionCurrencySpinner);
    }

    private void initListView() {
        ListView subscriptionsListView = (ListView) this.getListContainer().findViewById(R.id.subscriptionsListView);
        this.setListView(subscriptionsListView);
    }

    private void initListNotFound() {
        TextView textView = (TextView) this.getListContainer().findViewById(R.id.subscriptionsListNotFound);
        this.setListNotFound(textView);
    }

    /*
     * initLoginRequiredView
     */
    private void initLoginRequiredView(View v) {
        LoginRequiredView loginRequiredView = (LoginRequiredView) v.findViewById(R.id.subscriptionLoginRequieredView);
        loginRequiredView.setOnLoginClickListener(this);
        this.setLoginRequiredView(loginRequiredView);
    }

    /*
     * initErrorView
     */
    private void initErrorView(View v) {
        ErrorView errorView = (ErrorView) v.findViewById(R.id.subscriptionErrorView);
        errorView.setOnRetryClickListener(this);
        this.setErrorView(errorView);
    }

    /*
     * initProgressBar
     */
    private void initProgressBar(View v) {
        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.subscriptionProgressBar);
        this.setProgressBar(progressBar);
    }

    /*
     * initInfoContainer
     */
    private void initInfoContainer(View v) {
        ScrollView infoContainer = (ScrollView) v.findViewById(R.id.subscriptionInfoContainer);
        this.setInfoContainer(infoContainer);
    }

    /*
     * Subscription State
     */
    private void requestSubscriptionState() {
        // Posts with no parameters; the callback forwards progress and errors to the fragment's
        // shared loading(), loaded() and onError(), and the result to subscriptionStateOnSuccess.
        final Activity activity = this.getActivity();
        App app = App.getInstance(activity);
        final SubscriptionsFragment fragment = this;
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        app.post("/my/subscription.json", params, new ApiClientResponse() {

            @Override
            public void onSuccess(JSONObject response) {
                fragment.subscriptionStateOnSuccess(response);
            }

            @Override
            public void onLoading() {
                fragment.loading();
            }

            @Override
            public void onLoaded() {
                fragment.loaded();
            }

            @Override
            public void onError() {
                fragment.onError();
            }

            @Override
            public Activity getActivity() {
                return activity;
            }
        });
    }

    private void subscriptionStateOnSuccess(JSONObject response) {
        AppUserSubscription subscription = null;
        // Starts at -1 so that a JSONException leaves no valid state and the switch below falls to
        // the error view.
        int newState = -1;

        try {
            // isNull is true both when "contents" is absent and when it is JSON null, so either
            // case means the user has no subscription and the screen moves on to the currency
            // picker.
            if (response.isNull("contents") == false) {
                JSONObject data = response.getJSONObject("contents");
                // If getElement throws, control skips the state assignment, newState stays -1 and
                // the error view is shown.
                subscription = AppUserSubscriptionDataSource.getElement(data);
                newState = SubscriptionsFragment.STATE_SUBSCRIPTION;
            } else {
                newState = SubscriptionsFragment.STATE_CURRENCIES;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("Kbox", e.getLocalizedMessage());
        }

        // The header is shown with its button hidden for either outcome; the list state later adds
        // the coupon button back.
        this.getHeaderView().setVisibility(View.VISIBLE);
        this.getHeaderView().hideButton();
        // Stored before dispatching so the following request's loading() and any retry see the new
        // step.
        this.setViewState(newState);

        switch (newState) {
            case SubscriptionsFragment.STATE_CURRENCIES:
                this.requestCurrencies();
                break;
            case SubscriptionsFragment.STATE_SUBSCRIPTION:
                this.renderSubscriptionState(subscription);
                break;
            default:
                this.onError();
                break;
        }
    }

    /**
     * Fills the info panel from the subscription and picks one of three layouts. If the
     * subscription is cancelled, the expiry date is shown. If it is neither cancelled nor
     * "created", the cancel button is shown. If it is "created" and not cancelled, neither is
     * shown.
     */
    private void renderSubscriptionState(AppUserSubscription subscription) {
        TextView nameField = (TextView) this.getInfoContainer().findViewById(R.id.subscriptionSubscriptionTypeNameField);
        nameField.setText(subscription.getSubscriptionTypeName());

        String daysText = this.getActivity().getString(R.string.subscriptions_subscription_days_value, subscription.getSubscriptionDays());
        TextView daysField = (TextView) this.getInfoContainer().findViewById(R.id.subscriptionSubscriptionDaysField);
        daysField.setText(daysText);

        TextView acquiredAtField = (TextView) this.getInfoContainer().findViewById(R.id.subscriptionAcquiredAtField);
        acquiredAtField.setText(AppUserSubscriptionDataSource.getAcquiredAtDate(subscription));

        Button cancelBtn = (Button) this.getInfoContainer().findViewById(R.id.subscriptionCancelBtn);
        View expiresAtContainer = this.getInfoContainer().findViewById(R.id.subscriptionsExpiresAtContainer);
        View expiresAtSeparator = this.getInfoContainer().findViewById(R.id.subscriptionsExpiresAtSeparator);

        // Hide cancel button and expires at
        cancelBtn.setVisibility(View.GONE);
        expiresAtContainer.setVisibility(View.GONE);
        expiresAtSeparator.setVisibility(View.GONE);

        if (AppUserSubscriptionDataSource.elementIsCancelled(subscription) == true) {
            // Set expire date
            TextView expiresAt = (TextView) expiresAtContainer.findViewById(R.id.subscriptionExpiresAtField);
            expiresAt.setText(AppUserSubscriptionDataSource.getExpiresAtDate(subscription));
            expiresAtContainer.setVisibility(View.VISIBLE);
            expiresAtSeparator.setVisibility(View.VISIBLE);
        } else if (AppUserSubscriptionDataSource.elementIsCreated(subscription) == false) {
            cancelBtn.setVisibility(View.VISIBLE);

            final SubscriptionsFragment fragment = this;
            // A fresh listener replaces any earlier one each time the panel is rendered, so
            // repeated renders do not stack handlers.
            cancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    fragment.cancelBtnOnClick(v);
                }
            });
        }

        this.setHeaderTitle();
        this.getInfoContainer().setVisibility(View.VISIBLE);
    }

    /**
     * Maps the view state to a header title: LIST gives the plan-list title and SUBSCRIPTION gives
     * the screen title; in any other state the title stays null and null is passed to setTitle.
     */
    private void setHeaderTitle() {
        String headerTitle = null;
        int headerTitleId = -1;

        switch (this.getViewState()) {
            case SubscriptionsFragment.STATE_LIST:
                headerTitleId = R.string.subscriptions_list_title;
                break;
            case SubscriptionsFragment.STATE_SUBSCRIPTION:
                headerTitleId = R.string.subscriptions_title;
                break;
            default:
                break;
        }

        if(headerTitleId != -1) {
            headerTitle = this.getString(headerTitleId);
        }

        this.getHeaderView().setTitle(headerTitle);
    }

    /*
     * Cancel
     */
    private void cancelBtnOnClick(View v) {
        final Activity activity = this.getActivity();
        final SubscriptionsFragment fragment = this;

        // Asks for confirmation before sending the cancel request; the negative button has no
        // listener, so it only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(activity.getString(R.string.subscriptions_cancel_confirm_title))
                .setMessage(activity.getString(R.string.subscriptions_cancel_confirm_message))
                .setPositiveButton(R.string.subscriptions_cancel_confirm_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        fragment.cancelBtnOnConfirm(dialog, which);
                    }

                })
                .setNegativeButton(R.string.subscriptions_cancel_confirm_no, null)
                .show();
    }

    /**
     * The dialog and button arguments are not used; any confirmation goes straight to the request.
     */
    private void cancelBtnOnConfirm(DialogInterface dialog, int which) {
        this.requestCancel();
    }

    private void requestCancel() {
        final Activity activity = this.getActivity();
        App app = App.getInstance(activity);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        final SubscriptionsFragment fragment = this;

        // Setting CANCEL first makes loading() hide the info panel while the request runs, and
        // lets onRetry re-send the cancel if it fails.
        this.setViewState(SubscriptionsFragment.STATE_CANCEL);

        app.post("/subscriptions/cancel.json", params, new ApiClientResponse() {

            @Override
            public void onSuccess(JSONObject response) {
                fragment.requestCancelOnSuccess(response);
            }

            @Override
            public void onLoading() {
                fragment.loading();
            }

            @Override
            public void onLoaded() {
                fragment.loaded();
            }

            @Override
            public void onError() {
                fragment.onError();
            }

            @Override
            public Activity getActivity() {
                return activity;
            }
        });
    }

    /**
     * Only an explicit true under "cancelled" counts as success; a missing or non-boolean value
     * throws, leaves isCancelled false and shows the error view.
     */
    private void requestCancelOnSuccess(JSONObject response) {
        boolean isCancelled = false;

        try {
            isCancelled = response.getBoolean("cancelled");
        } catch (JSONException e) {
            Log.e("Kbox", e.getLocalizedMessage());
            e.printStackTrace();
        }

        if (isCancelled == false) {
            this.onError();
        } else {
            // On success a toast confirms the cancel, and the state is fetched again to show the
            // updated subscription.
            String message = this.getActivity().getString(R.string.subscriptions_cancel_confirm_label);
            App.showToast(this.getActivity(), message);

            /*
             * Reload
             */
            this.requestSubscriptionState();
        }
    }

    /*
     * Currencies
     */
    private void requestCurrencies() {
        final Activity activity = this.getActivity();
        App app = App.getInstance(activity);
        final SubscriptionsFragment fragment = this;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Both currency and plan-list requests carry the parameters added by getOpenPayParams, and
        // the list request then appends the chosen currency's parameters.
        params = SubscriptionDataSource.getOpenPayParams(params);
        // Clearing the old adapter before the new fetch means a retry never leaves stale
        // currencies selectable while the request runs.
        this.getCurrencySpinner().setAdapter(null);

        app.post("/subscriptions/currencies.json", params, new ApiClientResponse() {

            @Override
            public void onSuccess(JSONObject response) {
                fragment.currenciesOnSuccess(response);
            }

            @Override
            public void onLoading() {
                fragment.loading();
            }

            @Override
            public void onLoaded() {
                fragment.loaded();
            }

            @Override
            public void onError() {
                fragment.onError();
            }

            @Override
            public Activity getActivity() {
                return activity;
            }
        });
    }

    /**
     * A "contents" array that is missing or not an array throws, and the error view is shown
     * instead of the list.
     */
    private void currenciesOnSuccess(JSONObject response) {
        try {
            JSONArray contents = response.getJSONArray("contents");

            CurrencyDataSource currencyHandler = new CurrencyDataSource(this.getActivity());
            CurrencyListAdapter listAdapterCurrency = currencyHandler.getListAdapter(contents);
            this.getCurrencySpinner().setAdapter(listAdapterCurrency);

            // Hides the progress bar here as well as through the callback's onLoaded, so the order
            // in which ApiClient calls them does not leave the bar showing.
            this.loaded();
            this.renderListState();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("Kbox", e.getLocalizedMessage());
            this.onError();
        }
    }

    private void renderListState() {
        String couponLabel = this.getString(R.string.subscriptions_list_redeem_coupon);
        // Switching to LIST before setHeaderTitle is what makes the header show the plan-list
        // title.
        this.setViewState(SubscriptionsFragment.STATE_LIST);
        this.setHeaderTitle();
        this.getHeaderView().showButton(couponLabel);
        this.getListContainer().setVisibility(View.VISIBLE);
    }

    /*
     * Subscriptions
     */
    private void requestSubscriptions() {
        final Activity activity = this.getActivity();
        App app = App.getInstance(activity);
        final SubscriptionsFragment fragment = this;

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params = SubscriptionDataSource.getOpenPayParams(params);
        // Uses the currency stored by onItemSelected; the spinner listener always sets it just
        // before calling here.
        params = CurrencyDataSource.getParams(this.getCurrency(), params);

        // With viewState at LIST, loading() clears the previous plan adapter and the not-found
        // label before the new results arrive.
        this.loading();

        app.post("/subscriptions/list.json", params, new ApiClientResponse() {

            @Override
            public void onSuccess(JSONObject response) {
                fragment.subscriptionsOnSuccess(response);
            }

            @Override
            public void onLoading() {
            }

            @Override
            public void onLoaded() {
            }

            @Override
            public void onError() {
                fragment.onError();
            }

            @Override
            public Activity getActivity() {
                return activity;
            }
        });
    }

    private void subscriptionsOnSuccess(JSONObject response) {
        SubscriptionDataSource subscriptionHandler = new SubscriptionDataSource(this.getActivity());

        try {
            JSONArray contents = response.getJSONArray("contents");

            // An empty array shows the not-found label and leaves the list without an adapter,
            // since loading() already cleared it.
            if (contents.length() == 0) {
                this.getListNotFound().setVisibility(View.VISIBLE);
            } else {
                // The fragment is passed as the item-select listener, so taps on a plan come back
                // to onSubscriptionItemSelect with the current currency.
                SubscriptionListAdapter listAdapter = subscriptionHandler.getListAdapter(contents, this.getCurrency(), this);
                this.getListView().setAdapter(listAdapter);
            }

            this.loaded();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("Kbox", e.getLocalizedMessage());
            this.onError();
        }
    }

    /*
     * Callbacks
     */
    private void loading() {
        switch (this.getViewState()) {
            case SubscriptionsFragment.STATE_LIST:
                this.getListView().setAdapter(null);
                this.getListNotFound().setVisibility(View.GONE);
                break;
            case SubscriptionsFragment.STATE_PENDING:
                this.getLoginRequiredView().setVisibility(View.GONE);
                this.getErrorView().setVisibility(View.GONE);
                this.getListContainer().setVisibility(View.GONE);
                break;
            case SubscriptionsFragment.STATE_CANCEL:
                this.getInfoContainer().setVisibility(View.GONE);
                break;
            default:
                break;
        }

        this.getProgressBar().setVisibility(View.VISIBLE);
    }

    private void loaded() {
        this.getProgressBar().setVisibility(View.GONE);
    }

    /**
     * Hides the progress bar before showing the error view, so the two are never visible together;
     * viewState is left as it was so onRetry can repeat the same step.
     */
    private void onError() {
        this.loaded();
        this.getErrorView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onRetry(View v) {
        // Repeats the request for the step that failed. CANCEL does not call loading() here
        // because requestCancel's callback routes onLoading to it. SUBSCRIPTION and -1 match no
        // case, so nothing is re-sent.
        switch (this.getViewState()) {
            case SubscriptionsFragment.STATE_PENDING:
                this.loading();
                this.requestSubscriptionState();
                break;
            case SubscriptionsFragment.STATE_CURRENCIES:
                this.loading();
                this.requestCurrencies();
                break;
            case SubscriptionsFragment.STATE_LIST:
                this.loading();
                this.requestSubscriptions();
                break;
            case SubscriptionsFragment.STATE_CANCEL:
                this.requestCancel();
                break;
            default:
                break;
        }

        // The error view is hidden after dispatching in every case, including states where nothing
        // was re-requested.
        this.getErrorView().setVisibility(View.GONE);
    }

    @Override
    public void onLogin(View v) {
        RootActivity activity = (RootActivity) this.getActivity();
        Bundle data = new Bundle();
        Fragment fragment = new LoginFragment();
        // Hands the login screen to RootActivity together with this class name and SECTION, so the
        // activity can tie the login back to this section.
        activity.replaceFragmentLogin(data, this.getClass().getName(), fragment, SubscriptionsFragment.SECTION);
    }

    public HeaderView getHeaderView() {
        return mHeaderView;
    }

    public void setHeaderView(HeaderView headerView) {
        this.mHeaderView = headerView;
    }

    /*
     * Getters - Setters
     */
    public LoginRequiredView getLoginRequiredView() {
        return loginRequiredView;
    }

    public void setLoginRequiredView(LoginRequiredView loginRequiredView) {
        this.loginRequiredView = loginRequiredView;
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

    public ScrollView getInfoContainer() {
        return infoContainer;
    }

    public void setInfoContainer(ScrollView infoContainer) {
        this.infoContainer = infoContainer;
    }

    public LinearLayout getListContainer() {
        return listContainer;
    }

    public void setListContainer(LinearLayout listContainer) {
        this.listContainer = listContainer;
    }

    public TextView getListNotFound() {
        return listNotFound;
    }

    public void setListNotFound(TextView listNotFound) {
        this.listNotFound = listNotFound;
    }

    public ListView getListView() {
        return listView;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public int getViewState() {
        return viewState;
    }

    public void setViewState(int viewState) {
        this.viewState = viewState;
    }

    public Spinner getCurrencySpinner() {
        return currencySpinner;
    }

    public void setCurrencySpinner(Spinner spinner) {
        this.currencySpinner = spinner;
    }

    public Subscription.Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Subscription.Currency currency) {
        this.currency = currency;
    }

    /**
     * Reads the chosen currency from the adapter's backing list by position and reloads the plan
     * list; each selection, including the initial one, sends a new request.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        CurrencyListAdapter listAdapter = (CurrencyListAdapter) parent.getAdapter();
        // Assumes the spinner's adapter is always the CurrencyListAdapter set in
        // currenciesOnSuccess.
        Subscription.Currency currency = listAdapter.getmObjects().get(position);
        this.setCurrency(currency);
        this.requestSubscriptions();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onSubscriptionItemSelect(Subscription item) {
        // The current currency is copied onto the plan before it is bundled, so the signup screen
        // receives the plan priced in the chosen currency.
        SubscriptionDataSource.setCurrency(item, this.getCurrency());

        Fragment fragment = new SubscriptionsSignupFragment();
        BaseActivity activity = (BaseActivity) this.getActivity();

        App app = App.getInstance(activity);
        // Records an analytics event with the plan name before navigating.
        app.sendEvent(R.string.subscription, R.string.click, item.getName());

        Bundle data = new Bundle();
        data = SubscriptionDataSource.getBundle(item, data);
        activity.replaceFragment(data, this.getClass().getName(), fragment);
    }

    /**
     * The header button is only shown in the list state with the coupon label, and it opens the
     * coupon-redeem screen with an empty bundle.
     */
    @Override
    public void onHeaderBtnClick(View v) {
        Log.d("Kbox",  "onHeaderBtnClick");
        Bundle data = new Bundle();
        RootActivity activity = (RootActivity) this.getActivity();
        Fragment fragment = new CouponsRedeemFragment();
        activity.replaceFragment(data, this.getClass().getName(), fragment);
    }
}
