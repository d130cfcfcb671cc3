package com.evrorix.kbox.adapter;

/**
 * A drawer row: its layout, the ids of its labels with their texts, and its icon view and image.
 */
public class NavigationItem {
    private int view;
    private int[] labels;
    private String[] args;
    private int icon;
    private int iconDrawable;

    public NavigationItem(int view, int[] labels, String[] args, int icon, int iconDrawable) {
        this.view = view;
        // The arrays are stored as given, not copied, so later changes by the caller show here.
        this.labels = labels;
        this.args = args;
        this.icon = icon;
        this.iconDrawable = iconDrawable;
    }

    public int getView() {
        return view;
    }

    public int[] getLabels() {
        return labels;
    }

    public String[] getArgs() {
        return args;
    }

    public int getIcon() {
        return icon;
    }

    public int getIconDrawable() {
        return iconDrawable;
    }
}
