/*
 * Holds queue panel layout state. Visibility is saved to and restored from a Bundle under a single
 * key. Heights are taken from measured views.
 */
package com.evrorix.kbox.dao;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.evrorix.kbox.model.QueueLayout;

public class QueueLayoutDataSource extends DataSource {

    public final static String COLUMN_IS_VISIBLE = "queue_layout_is_visible";

    public QueueLayoutDataSource (Context c) {
        super(c);
    }

    public static QueueLayout getElement(Bundle bundle) {
        QueueLayout el = new QueueLayout();
        // A Bundle without the key restores the panel as hidden.
        el.setVisible(bundle.getBoolean(COLUMN_IS_VISIBLE, false));
        return el;
    }

    /**
     * Relies on measured heights, so it gives meaningful numbers only after the views have been
     * measured. Visible height is the parent's height minus the container's: a parent of 1200 and
     * a container of 400 give 800.
     */
    public static QueueLayout updateElement(QueueLayout el, View container, View parent) {
        el.setHeight(container.getMeasuredHeight());
        el.setParentHeight(parent.getMeasuredHeight());
        int visibleHeight = el.getParentHeight() - el.getHeight();
        el.setVisibleHeight(visibleHeight);
        return el;
    }

    public static Bundle getBundle(QueueLayout el, Bundle bundle) {
        bundle.putBoolean(COLUMN_IS_VISIBLE, el.isVisible());
        return bundle;
    }
}
