/*
 * Draws a department tree node that has children: a name, an arrow image chosen by the node's
 * depth, and a checkbox that spreads selection through the tree. Checking a node selects its
 * direct children through SelectAndroidTreeView; unchecking clears every ancestor and, when the
 * user pressed the box, every descendant as well. createNodeView must run before toggle or
 * toggleSelectionMode, since it sets the level, arrow view and checkbox those methods use.
 */
package com.ralbelio.cloudoa.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.unnamed.b.atv.model.TreeNode;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.widget.SelectAndroidTreeView;

import java.util.List;

public class SelectableHeaderHolder extends TreeNode.BaseNodeViewHolder<SelectableHeaderHolder.DeptTreeItem> {

    private ImageView arrowView;
    private CheckBox nodeSelector;
    private TextView tvValue;

    private int mLevel;
    /**
     * A positive value hides the checkbox in selection mode; see toggleSelectionMode.
     */
    private final int mSelectNum;

    public SelectableHeaderHolder(Context context, int selectNum) {
        super(context);
        mSelectNum = selectNum;
    }

    @Override
    public View createNodeView(final TreeNode node, DeptTreeItem value) {
        mLevel = node.getLevel();
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.layout_selectable_header, null, false);
        tvValue = (TextView) view.findViewById(R.id.node_value);
        tvValue.setText(value.name);

        arrowView = (ImageView) view.findViewById(R.id.arrow_icon);

        // Levels 1 and 2 each get their own collapsed arrow and all other levels share one; toggle
        // swaps each for its expanded pair.
        switch (mLevel) {

            case 1:
                arrowView.setBackgroundResource(R.drawable.arrow02);
                break;
            case 2:
                arrowView.setBackgroundResource(R.drawable.arrow04);
                break;
            default:
                arrowView.setBackgroundResource(R.drawable.arrow06);
                break;
        }

        nodeSelector = (CheckBox) view.findViewById(R.id.node_selector);
        nodeSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                node.setSelected(isChecked);
                // Only direct children are passed to selectNode here.
                if (isChecked) {
                    List<TreeNode> children = node.getChildren();
                    for (TreeNode n : children) {
                        ((SelectAndroidTreeView) getTreeView()).selectNode(n, isChecked, false);
                    }
                } else {
                    toggleParentNode(node, isChecked);
                    // An uncheck made from code rather than by a press stops after clearing the
                    // ancestors, so descendants keep their selection; only a real press also
                    // clears them.
                    if (!buttonView.isPressed()) return;
                    toggleChildrenNode(node, isChecked);
                }
            }
        });

        boolean selected = node.isSelected();
        // The listener is already attached, so if the inflated box starts unchecked, restoring a
        // selected node flips it and runs the listener, selecting the direct children.
        nodeSelector.setChecked(selected);

        return view;
    }

    /**
     * Moves up one parent per call and deselects it, stopping after the first ancestor that has no
     * parent; for a node with three ancestors that is three selectNode calls, the last on the
     * topmost one. The node passed in must have a parent.
     */
    private void toggleParentNode(TreeNode node, boolean isChecked) {
        TreeNode parentNode = node.getParent();
        getTreeView().selectNode(parentNode, isChecked);
        if (parentNode.getParent() != null) {
            toggleParentNode(parentNode, isChecked);
        }
    }


    /**
     * Depth first over all descendants, recursing only into children that have children of their
     * own.
     */
    private void toggleChildrenNode(TreeNode node, boolean isChecked) {


        List<TreeNode> children = node.getChildren();
        for (TreeNode n : children) {
            getTreeView().selectNode(n, isChecked);
            if (n.getChildren() !=null&&n.getChildren().size()!=0) {
                toggleChildrenNode(n, isChecked);
            }
        }

    }

    public static class DeptTreeItem {
        public int icon;
        public String name;
        public String id;
        public String pid;
        public String type;
        public String pic;
        public String isManager;
        public boolean check;

        public DeptTreeItem(int icon, String name, String id, String pid, String type, String pic, String isManager) {
            this.check = false;
            this.icon = icon;
            this.name = name;
            this.id = id;
            this.pid = pid;
            this.type = type;
            this.pic = pic;
            this.isManager = isManager;
        }
    }

    /**
     * Uses mLevel and arrowView set in createNodeView; active shows the expanded drawable of the
     * level's pair.
     */
    @Override
    public void toggle(boolean active) {

        switch (mLevel) {

            case 1:
                arrowView.setBackgroundResource(active ? R.drawable.arrow03 : R.drawable.arrow02);
                break;
            case 2:
                arrowView.setBackgroundResource(active ? R.drawable.arrow05 : R.drawable.arrow04);
                break;
            default:
                arrowView.setBackgroundResource(active ? R.drawable.arrow07 : R.drawable.arrow06);
                break;
        }
//for change arrow drawable upon toggling
    }

    /**
     * A positive mSelectNum keeps the box hidden even with edit mode on; in every case the box is
     * then synced to the node's selected flag.
     */
    @Override
    public void toggleSelectionMode(boolean editModeEnabled) {
        nodeSelector.setVisibility(editModeEnabled ? View.VISIBLE : View.GONE);
        if (mSelectNum > 0) {
            nodeSelector.setVisibility(View.GONE);

        }

        nodeSelector.setChecked(mNode.isSelected());
    }
}
