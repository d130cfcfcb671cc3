/*
 * Feeds a list view with one row per subscription, showing its name, its price formatted by
 * SubscriptionDataSource for the adapter's currency, and a trial label when the subscription has a
 * trial. getView inflates a row only when no recycled view is offered, keeps the row's child views
 * in a ViewHolder stored as the view's tag, and hands binding to setView. Each row's sign-up
 * button reports that row's subscription to an optional selection callback; with no callback set,
 * taps do nothing.
 */
package com.evrorix.kbox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evrorix.kbox.R;
import com.evrorix.kbox.dao.SubscriptionDataSource;
import com.evrorix.kbox.model.Subscription;
import com.evrorix.kbox.model.Trial;

import java.util.ArrayList;

public class SubscriptionListAdapter extends BaseAdapter implements ListAdapter {

    private Context mContext;
    /**
     * Stored by reference with no copy, so count and items are read straight from the caller's
     * list on every call.
     */
    private ArrayList<Subscription> mObjects;
    private Subscription.Currency mCurrency;
    private OnSubscriptionItemSelect mOnSubscriptionItemSelect;

    /**
     * Called from signupBtnOnSelect with the subscription bound to the tapped row at the moment of
     * the tap.
     */
    public interface OnSubscriptionItemSelect {
        void onSubscriptionItemSelect(Subscription item);
    }

    /**
     * Passes a null callback, so sign-up buttons in this adapter's rows have no effect.
     */
    public SubscriptionListAdapter(Context context, ArrayList<Subscription> objects, Subscription.Currency currency) {
        this(context, objects, currency, null);
    }

    public SubscriptionListAdapter(Context context, ArrayList<Subscription> objects, Subscription.Currency currency, OnSubscriptionItemSelect onSubscriptionItemSelect) {
        setmContext(context);
        setmObjects(objects);
        setmCurrency(currency);
        setmOnSubscriptionItemSelect(onSubscriptionItemSelect);
    }

    @Override
    public int getCount() {
        return getmObjects().size();
    }

    @Override
    public Object getItem(int position) {
        return getmObjects().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the model's id rather than the position, so the same subscription
        // keeps its id wherever it sits in the list.
        Subscription el = (Subscription) getItem(position);

        return el.getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Subscription item = (Subscription) getItem(position);
        ViewHolder holder;

        // A null convertView means there is no recycled row, so a new one is inflated without
        // attaching it to the parent; the list view adds it itself.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getmContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_subscription_item, parent, false);

            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.listSubscriptionName);
            holder.priceView = (TextView) convertView.findViewById(R.id.listSubscriptionPrice);
            holder.trialLabel = (TextView) convertView.findViewById(R.id.listSubscriptionTrial);
            holder.signupBtn = (Button) convertView.findViewById(R.id.listSubscriptionSingupBtn);

            convertView.setTag(holder);
        }
        else {
            // A recycled row carries its holder in the tag, which holds because every row built
            // above stores one before it is returned.
            holder = (ViewHolder) convertView.getTag();
        }

        setView(holder, item);

        return convertView;
    }

    private void setView(final ViewHolder vh, Subscription item) {
        // The click listener reads the item from the holder at tap time, so the holder must be
        // updated on every bind or a recycled row would report the subscription it showed before.
        vh.item = item;
        // Hidden first so a recycled row that showed a trial does not keep the label for a
        // subscription without one.
        vh.trialLabel.setVisibility(View.GONE);
        vh.nameView.setText(item.getName());
        vh.priceView.setText(SubscriptionDataSource.getPrice(item, getmCurrency()));

        Trial trial = item.getTrial();
        if (trial != null) {
            // The trial's day count fills the format argument of the string resource.
            String text = getmContext().getString(R.string.subscriptions_item_trial, trial.getDays());
            vh.trialLabel.setText(text);
            vh.trialLabel.setVisibility(View.VISIBLE);
        }

        // A new listener replaces the previous one on each bind; it captures the holder, not the
        // item, so the current item is looked up when the button is pressed.
        vh.signupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signupBtnOnSelect(view, vh);
            }
        });
    }


    private void signupBtnOnSelect(View view, ViewHolder vh) {
        if (getmOnSubscriptionItemSelect() != null) {
            Subscription item = vh.item;

            getmOnSubscriptionItemSelect().onSubscriptionItemSelect(item);
        }
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public ArrayList<Subscription> getmObjects() {
        return mObjects;
    }

    public void setmObjects(ArrayList<Subscription> mObjects) {
        this.mObjects = mObjects;
    }

    public Subscription.Currency getmCurrency() {
        return mCurrency;
    }

    public void setmCurrency(Subscription.Currency mCurrency) {
        this.mCurrency = mCurrency;
    }

    public OnSubscriptionItemSelect getmOnSubscriptionItemSelect() {
        return mOnSubscriptionItemSelect;
    }

    public void setmOnSubscriptionItemSelect(OnSubscriptionItemSelect mOnSubscriptionItemSelect) {
        this.mOnSubscriptionItemSelect = mOnSubscriptionItemSelect;
    }

    static class ViewHolder {
        Subscription item;
        TextView nameView;
        TextView priceView;
        TextView trialLabel;
        Button signupBtn;
    }
}
