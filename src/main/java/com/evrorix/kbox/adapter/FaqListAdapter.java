/*
 * Backs an expandable list in which each FAQ is a group showing its title, with exactly one child
 * row showing its content. Group and child lookups both return the same Faq from the list, so the
 * two rows are two views of one object. Group and child views are inflated once and then reused,
 * with a holder stored as the view's tag to cache the TextView lookup. Each time a child is bound,
 * an event is sent through App using the activity field, which only setActivity assigns.
 */
package com.evrorix.kbox.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.evrorix.kbox.App;
import com.evrorix.kbox.R;
import com.evrorix.kbox.model.Faq;

import java.util.ArrayList;

public class FaqListAdapter extends BaseExpandableListAdapter {

    /**
     * Left null by the constructor and set only by setActivity; getChildView passes it to
     * App.getInstance.
     */
    private Activity activity;
    private Context mContext;
    private ArrayList<Faq> mObjects;

    public FaqListAdapter(Context context, ArrayList<Faq> objects)
    {
        setmContext(context);
        setObjects(objects);
    }

    @Override
    public int getGroupCount() {
        return this.getObjects().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every FAQ has exactly one child, its answer text, so expanding any group shows a single
        // row.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.getObjects().get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is ignored: the child is the same Faq as its group, rendered by its
        // content instead of its title.
        return this.getObjects().get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Combines both positions into one id, e.g. with 5 groups, group 2 child 0 gives 5*2+0 =
        // 10; with one child per group, childPosition is always 0 here.
        long id = (this.getGroupCount() * groupPosition) + childPosition;
        return id;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are derived from positions and change when the list is reordered, so they are
        // declared unstable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Faq item = (Faq)getGroup(groupPosition);
        GroupViewHolder viewHolder;
        // Inflates only when no recycled view is offered; the holder set as the tag lets later
        // reuses skip findViewById.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getmContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_faq_group_item, parent, false);
            viewHolder = new GroupViewHolder();
            viewHolder.titleLabel = (TextView) convertView.findViewById(R.id.faqTitle);
            convertView.setTag(viewHolder);
        }
        else {
            // A recycled group view carries the GroupViewHolder set above, because every group
            // view is inflated by this method.
            viewHolder = (GroupViewHolder)convertView.getTag();
        }
        this.setGroupView(viewHolder, item);
        return convertView;
    }

    private void setGroupView(GroupViewHolder viewHolder, Faq item){
        viewHolder.titleLabel.setText(item.getTitle());
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Faq item = (Faq)this.getChild(groupPosition, childPosition);
        ChildViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getmContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_faq_child_item, parent, false);
            viewHolder = new ChildViewHolder();
            viewHolder.contentLabel = (TextView) convertView.findViewById(R.id.faqContent);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ChildViewHolder)convertView.getTag();
        }
        // Sent on every bind of a child view, including rebinds during scrolling, with the FAQ
        // title as the event's label.
        App.getInstance(activity).sendEvent(R.string.support, R.string.click, item.getTitle());
        this.setChildView(viewHolder, item);
        return convertView;
    }

    private void setChildView(ChildViewHolder viewHolder, Faq item){
        viewHolder.contentLabel.setText(item.getContent());
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows only display the answer and cannot be selected.
        return false;
    }

    static class GroupViewHolder {
        TextView titleLabel;
    }

    static class ChildViewHolder {
        TextView contentLabel;
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public ArrayList<Faq> getObjects() {
        return mObjects;
    }

    public void setObjects(ArrayList<Faq> mObjects) {
        this.mObjects = mObjects;
    }

    /**
     * Must be called before any child view is drawn for App.getInstance to receive an activity
     * rather than null.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
