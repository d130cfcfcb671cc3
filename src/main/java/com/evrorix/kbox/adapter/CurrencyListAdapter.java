/*
 * Spinner adapter showing the names of Subscription.Currency entries from its own list. Count,
 * item and id all read that list instead of ArrayAdapter's internal storage.
 */
package com.evrorix.kbox.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.evrorix.kbox.R;
import com.evrorix.kbox.model.Subscription;

import java.util.ArrayList;

public class CurrencyListAdapter extends ArrayAdapter<CharSequence>
    implements ListAdapter {

    private ArrayList<Subscription.Currency> mObjects;

    public CurrencyListAdapter( Context context, ArrayList<Subscription.Currency> objects ) {
        super( context, R.layout.spinner_currency_item );

        this.setmObjects( objects );

        // Drop-down rows use the platform simple_spinner_item layout; the closed spinner uses
        // spinner_currency_item.
        this.setDropDownViewResource( android.R.layout.simple_spinner_item );
    }

    @Override
    public int getCount() {
        return this.getmObjects().size();
    }

    @Override
    public CharSequence getItem(int position) {
        Subscription.Currency currency;

        currency = this.getmObjects().get( position );

        return currency.getName();
    }

    @Override
    public long getItemId( int position ) {
        Subscription.Currency currency;

        currency = this.getmObjects().get( position );

        // The id comes from the currency's key through Long.valueOf rather than from the position,
        // so a currency keeps the same id wherever it sits in the list.
        return Long.valueOf( currency.getKey() );
    }

    public ArrayList<Subscription.Currency> getmObjects() {
        return mObjects;
    }

    public void setmObjects( ArrayList<Subscription.Currency> objects ) {
        this.mObjects = objects;
    }
}
