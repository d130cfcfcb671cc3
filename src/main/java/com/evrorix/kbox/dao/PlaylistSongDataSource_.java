/*
 * Concrete subclass that wires the shared SQLite helper and a Context into the inherited fields.
 * Objects come only from getInstance_. rebind repeats the wiring for a new Context.
 */
package com.evrorix.kbox.dao;

import android.content.Context;

import com.evrorix.kbox.util.db.SQLiteHelper_;

public final class PlaylistSongDataSource_
    extends PlaylistSongDataSource
{

    private Context context_;

    private PlaylistSongDataSource_(Context context) {
        context_ = context;
        init_();
    }

    public static PlaylistSongDataSource_ getInstance_(Context context) {
        return new PlaylistSongDataSource_(context);
    }

    /**
     * Sets both inherited fields that database access relies on; both the constructor and rebind
     * go through here.
     */
    private void init_() {
        dbHelper = SQLiteHelper_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
