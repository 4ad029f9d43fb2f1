/*
 * Builds a checkable tree once in the constructor. It flattens the nodes depth-first into
 * mAllNodes and records each node's children, depth and open state in maps keyed by the node
 * itself. The visible rows are rebuilt from those maps whenever expansion changes. Item clicks on
 * the ListView toggle a row open or closed. Checkbox clicks write the checked flag onto the node
 * and its whole subtree, so a caller reads the selection by walking getAllNodes.
 */
package com.ralbelio.cloudoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbelio.base.utils.Util;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.ChooseNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A checkable tree in a ListView, built from a flat list of nodes: a node's parent is the node
 * whose id is its pId, and nodes without such a parent are the roots. Nodes above
 * defaultExpandLevel start expanded (1: the roots are open, their children shown). A tap on a row
 * with children opens or closes it; ticking a row ticks or unticks it and everything under it.
 * Open rows with children show iconExpand, closed ones iconNoExpand, leaves no icon.
 */
public class SimpleTreeAdapter extends BaseAdapter {

    private Context mContext;
    private int mIconExpand;
    private int mIconNoExpand;

    /** Every node, parents before their children. */
    private List<ChooseNode> mAllNodes = new ArrayList<>();
    /** The rows on screen: the nodes whose ancestors are all open. */
    private List<ChooseNode> mVisibleNodes = new ArrayList<>();
    /**
     * Every input node has an entry here, possibly an empty list, so lookups for those nodes never
     * return null; children keep their input order.
     */
    private Map<ChooseNode, List<ChooseNode>> mChildren = new HashMap<>();
    /**
     * Depth from the root, 0 for roots; getView multiplies it into the row's indent.
     */
    private Map<ChooseNode, Integer> mLevels = new HashMap<>();
    /**
     * Membership means open; it is consulted only for nodes that have children.
     */
    private Set<ChooseNode> mExpanded = new HashSet<>();

    public SimpleTreeAdapter(ListView listView, Context context, List<ChooseNode> nodes, int defaultExpandLevel,
                             int iconExpand, int iconNoExpand) {
        mContext = context;
        mIconExpand = iconExpand;
        mIconNoExpand = iconNoExpand;
        buildTree(nodes, defaultExpandLevel);
        // Registering here replaces any item click listener already set on the ListView.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggleExpand(position);
            }
        });
    }

    public List<ChooseNode> getAllNodes() {
        return mAllNodes;
    }

    private void buildTree(List<ChooseNode> nodes, int defaultExpandLevel) {
        // With duplicate ids, the later node wins in byId, so children that name that id go under
        // the later node.
        Map<String, ChooseNode> byId = new HashMap<>();
        for (ChooseNode node : nodes) {
            byId.put(node.getId(), node);
            mChildren.put(node, new ArrayList<ChooseNode>());
        }
        List<ChooseNode> roots = new ArrayList<>();
        for (ChooseNode node : nodes) {
            ChooseNode parent = byId.get(node.getpId());
            // A node whose pId matches no id, or its own id, becomes a root. Nodes that point at
            // each other in a loop reach no root and never enter mAllNodes.
            if (parent == null || parent == node) {
                roots.add(node);
            } else {
                mChildren.get(parent).add(node);
            }
        }
        for (ChooseNode root : roots) {
            // For example, defaultExpandLevel 1 opens only the roots, so depth-1 rows show and
            // depth-2 rows stay hidden.
            addWithChildren(root, 0, defaultExpandLevel);
        }
        refreshVisibleNodes();
    }

    private void addWithChildren(ChooseNode node, int level, int defaultExpandLevel) {
        // Preorder placement puts every parent immediately before its subtree, which
        // refreshVisibleNodes relies on.
        mAllNodes.add(node);
        mLevels.put(node, level);
        if (level < defaultExpandLevel) {
            mExpanded.add(node);
        }
        for (ChooseNode child : mChildren.get(node)) {
            addWithChildren(child, level + 1, defaultExpandLevel);
        }
    }

    /**
     * Walks the preorder list once. A closed node hides its children, and a hidden node passes
     * hiding on to its own children, so a whole subtree drops out. For example, with R open, its
     * child A closed and X under A, R and A show while X and everything below X are hidden.
     */
    private void refreshVisibleNodes() {
        mVisibleNodes.clear();
        Set<ChooseNode> hidden = new HashSet<>();
        for (ChooseNode node : mAllNodes) {
            if (hidden.contains(node)) {
                hidden.addAll(mChildren.get(node));
                continue;
            }
            mVisibleNodes.add(node);
            if (!mExpanded.contains(node)) {
                hidden.addAll(mChildren.get(node));
            }
        }
    }

    private void toggleExpand(int position) {
        ChooseNode node = mVisibleNodes.get(position);
        // Leaf rows ignore taps.
        if (mChildren.get(node).isEmpty()) {
            return;
        }
        // remove returns false when the node was closed, so this single step flips the state
        // either way.
        if (!mExpanded.remove(node)) {
            mExpanded.add(node);
        }
        // The visible list must be rebuilt before notifying, since getCount and getItem read it.
        refreshVisibleNodes();
        notifyDataSetChanged();
    }

    private void setCheckedWithChildren(ChooseNode node, boolean checked) {
        // Rows hidden under closed nodes are changed too, so opening them later shows the new
        // state.
        node.setChecked(checked);
        for (ChooseNode child : mChildren.get(node)) {
            setCheckedWithChildren(child, checked);
        }
    }

    @Override
    public int getCount() {
        return mVisibleNodes.size();
    }

    @Override
    public ChooseNode getItem(int position) {
        return mVisibleNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_departperson, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
            holder.name = (TextView) convertView.findViewById(R.id.poi_name);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select_tree);
            // Attached once per inflated view; the node comes from the tag set on every bind, so a
            // recycled checkbox acts on the row it currently shows.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCheckedWithChildren((ChooseNode) v.getTag(), ((CheckBox) v).isChecked());
                    // Redraws so that visible descendants pick up the flag just cascaded.
                    notifyDataSetChanged();
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ChooseNode node = getItem(position);
        if (mChildren.get(node).isEmpty()) {
            holder.icon.setImageDrawable(null);
        } else {
            holder.icon.setImageResource(mExpanded.contains(node) ? mIconExpand : mIconNoExpand);
        }
        // Indents by 20 dp per level; for example, depth 2 gets 40 dp of left padding.
        holder.icon.setPadding(Util.dpToPx(mContext.getResources(), 20) * mLevels.get(node), 0, 0, 0);
        holder.name.setText(node.getName());
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.checkBox.setTag(node);
        // The checked state is reapplied from the node on each bind because recycled checkboxes
        // keep their last state.
        holder.checkBox.setChecked(node.isChecked());
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView name;
        CheckBox checkBox;
    }
}
