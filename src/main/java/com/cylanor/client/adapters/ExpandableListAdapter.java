/*
 * Feeds a two-level navigation menu into an expandable list. Each top-level NavigationMenuItem in
 * the list is a group, and the items returned by its getNavigationMenuItemChilds() are that
 * group's children. The list widget asks getGroupCount and getChildrenCount for sizes, then
 * getGroupView and getChildView for rows. Both views fill the same title text and icon image from
 * the item, using different row layouts.
 */
package com.cylanor.client.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylanor.client.R;
import com.cylanor.client.models.NavigationMenuItem;

import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Held by reference and read on every callback, so this list and each group's child list must
     * stay non-null; there is no method here to replace it.
     */
    private List<NavigationMenuItem> navigationMenuItems;

    public ExpandableListAdapter(Context context, List<NavigationMenuItem> navigationMenuItems) {

        this.context = context;
        this.navigationMenuItems = navigationMenuItems;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Two-step lookup, group first and then child; an out-of-range index on either level
        // throws from List.get.
        return this.navigationMenuItems.get(groupPosition).getNavigationMenuItemChilds().get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions, so a child id is unique only within its group and changes when
        // items move, which is why hasStableIds reports false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final NavigationMenuItem navigationMenuItemChild = (NavigationMenuItem)getChild(groupPosition, childPosition);
        // A recycled row offered by the list is reused and only its title and icon are
        // overwritten; a new row is inflated only when none is offered.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.elv_item_child, null);
        }

        ((TextView)convertView.findViewById(R.id.tvItemTitle)).setText(navigationMenuItemChild.getTitle());
        ((ImageView)convertView.findViewById(R.id.ivItemIcon)).setImageResource(navigationMenuItemChild.getIcon());

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // For a group whose child list holds three items this returns 3, and the widget then
        // requests child positions 0 to 2.
        return this.navigationMenuItems.get(groupPosition).getNavigationMenuItemChilds().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.navigationMenuItems.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.navigationMenuItems.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        NavigationMenuItem navigationMenuItemGroup = (NavigationMenuItem)getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.elv_item, null);
        }

        ((TextView)convertView.findViewById(R.id.tvItemTitle)).setText(navigationMenuItemGroup.getTitle());
        ((ImageView)convertView.findViewById(R.id.ivItemIcon)).setImageResource(navigationMenuItemGroup.getIcon());

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
