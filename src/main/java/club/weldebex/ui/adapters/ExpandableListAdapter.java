/*
 * Serves the about screen's ExpandableListView from a header list and a map from header to child
 * texts, both kept by reference. A group position indexes the header list, and a child position
 * indexes the list stored under that header. Every header therefore needs an entry in the map, or
 * getChildrenCount and getChild throw NullPointerException. Rows are inflated only when the list
 * passes in no view to recycle.
 */
package club.weldebex.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import club.weldebex.R;

import java.util.List;
import java.util.Map;

/**
 * About screen: one group per header, its children are the texts stored under that header.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private final LayoutInflater inflater;
    private final List<String> listDataHeader;
    private final Map<String, List<String>> listDataChild;

    public ExpandableListAdapter(Context context, List<String> listDataHeader,
                                 Map<String, List<String>> listDataChild) {
        this.inflater = LayoutInflater.from(context);
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Example: headers [A, B] with the map {A: [x, y], B: [z]} give 2 children for group 0 and
        // 1 for group 1.
        return listDataChild.get(listDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, and hasStableIds returns false, so the list does not expect them
        // to survive data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.list_about_group, parent, false);
        }
        // With no holder, every bind looks the TextView up again.
        TextView header = view.findViewById(R.id.about_group_header);
        header.setText((String) getGroup(groupPosition));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view,
                             ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.list_about_item, parent, false);
        }
        TextView text = view.findViewById(R.id.about_item_text);
        text.setText((String) getChild(groupPosition, childPosition));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets a child click reach an OnChildClickListener.
        return true;
    }
}
