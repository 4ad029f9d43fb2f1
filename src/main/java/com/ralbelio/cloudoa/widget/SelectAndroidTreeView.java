package com.ralbelio.cloudoa.widget;

import android.content.Context;

import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

/**
 * Tree view of the people pickers. Adds a selection overload that node holders call while their own
 * check box changes.
 */
public class SelectAndroidTreeView extends AndroidTreeView {

    public SelectAndroidTreeView(Context context, TreeNode root) {
        super(context, root);
    }

    /**
     * In selection mode, sets node's selection and shows it in its holder, if that holder has built
     * its view; with includeSubnodes the whole subtree follows.
     */
    public void selectNode(TreeNode node, boolean selected, boolean includeSubnodes) {
        if (!isSelectionModeEnabled()) {
            return;
        }
        node.setSelected(selected);
        TreeNode.BaseNodeViewHolder holder = node.getViewHolder();
        if (holder != null && holder.isInitialized()) {
            holder.toggleSelectionMode(true);
        }
        if (includeSubnodes) {
            for (TreeNode child : node.getChildren()) {
                selectNode(child, selected, true);
            }
        }
    }
}
