/*
 * Presents search results as a two-level list whose groups never collapse. Each group is a
 * SearchItem shown by its title. Its children are that item's data entries, each with a name and
 * an optional second line. setData replaces the whole list and refreshes it, turning null into an
 * empty list.
 */
package com.lannoren.appmakerstorenative.gadgets.search;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.data.entity.SearchItem;

public class SearchAdapter extends BaseExpandableListAdapter {

    /**
     * Never null, because both the initializer and setData provide an instance.
     */
    private SearchItem.SearchItemsList datas = new SearchItem.SearchItemsList();

    public void setData(SearchItem.SearchItemsList searchItemsList) {
        datas = searchItemsList != null ? searchItemsList : new SearchItem.SearchItemsList();
        notifyDataSetChanged();
    }

    public SearchItem.SearchItemsList getData() {
        return datas;
    }

    @Override
    public int getGroupCount() {
        return datas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose datas list is null counts as childless, so getChild is never asked for its
        // entries.
        return getGroup(groupPosition).datas != null ? getGroup(groupPosition).datas.size() : 0;
    }

    @Override
    public SearchItem getGroup(int groupPosition) {
        return datas.get(groupPosition);
    }

    @Override
    public SearchItem.DataItem getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).datas.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is the entry's own id, not its position.
        return getChild(groupPosition, childPosition).id;
    }

    /**
     * Group ids are only positions, which shift after setData, so ids are not stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Inflates only when no recycled view is offered. Recycled views are rebound just below.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getGroup(groupPosition).title);
        // Groups always stay expanded (group clicks are consumed by SearchMainFragment)
        if (!isExpanded && parent instanceof ExpandableListView) {
            ((ExpandableListView) parent).expandGroup(groupPosition);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        SearchItem.DataItem dataItem = getChild(groupPosition, childPosition);
        TextView text1 = (TextView) convertView.findViewById(android.R.id.text1);
        TextView text2 = (TextView) convertView.findViewById(android.R.id.text2);
        text1.setText(dataItem.name);
        text2.setText(dataItem.text);
        // Visibility is set both ways because a recycled row may carry the state of a previous
        // entry.
        text2.setVisibility(TextUtils.isEmpty(dataItem.text) ? View.GONE : View.VISIBLE);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, so the list reports child clicks.
        return true;
    }
}
