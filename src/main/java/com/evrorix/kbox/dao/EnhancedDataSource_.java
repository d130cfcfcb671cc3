/*
 * Creates EnhancedDataSource instances bound to a context: the private constructor and rebind both
 * store the context and run init_, which fetches a database helper from SQLiteHelper_.getInstance_
 * and copies the context into the inherited field.
 */
package com.evrorix.kbox.dao;

import android.content.Context;

import com.evrorix.kbox.util.db.SQLiteHelper_;

public final class EnhancedDataSource_
    extends EnhancedDataSource
{

    private Context context_;

    private EnhancedDataSource_(Context context) {
        context_ = context;
        init_();
    }

    public static EnhancedDataSource_ getInstance_(Context context) {
        return new EnhancedDataSource_(context);
    }

    private void init_() {
        dbHelper = SQLiteHelper_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
