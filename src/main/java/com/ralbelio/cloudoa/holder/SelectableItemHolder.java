/*
 * Draws a leaf entry of the department tree with the DeptTreeItem name, optional manager text and
 * a checkbox. Unlike the header holder, checking here only sets this node's own selection and
 * never touches parents or children. The box and the node's selected flag are kept in step both
 * ways: the listener copies the box into the node, while setSelect and toggleSelectionMode copy a
 * value into the box.
 */
package com.ralbelio.cloudoa.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unnamed.b.atv.model.TreeNode;
import com.ralbelio.cloudoa.R;

public class SelectableItemHolder extends TreeNode.BaseNodeViewHolder<SelectableHeaderHolder.DeptTreeItem> {

    private CheckBox mNodeSelector;
    private TextView mTvValue, mTvManager;
    private RelativeLayout rl_check;

    private final int mSelectNum;

    public SelectableItemHolder(Context context, int selectNum) {
        super(context);
        mSelectNum = selectNum;
    }

    @Override
    public View createNodeView(final TreeNode node, SelectableHeaderHolder.DeptTreeItem value) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.layout_selectable_item, null, false);
        mTvValue = (TextView) view.findViewById(R.id.node_value);
        mTvManager = (TextView) view.findViewById(R.id.manager_value);
        rl_check = (RelativeLayout) view.findViewById(R.id.rl_check);
        mTvValue.setText(value.name);
        if (value.isManager != null) {
            // When isManager is null the text is left as the layout sets it.
            mTvManager.setText(value.isManager);

        }

        mNodeSelector = (CheckBox) view.findViewById(R.id.node_selector);
        mNodeSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                node.setSelected(isChecked);

            }
        });

        boolean selected = node.isSelected();
        mNodeSelector.setChecked(selected);
        // A selectNum of -1 hides the whole check area, so the entry cannot be selected from its
        // row.
        if (mSelectNum == -1) {
            rl_check.setVisibility(View.GONE);

        }
        return view;
    }


    /**
     * Goes through the checkbox, so when the state changes the listener also updates the node's
     * selected flag.
     */
    public void setSelect(boolean isSelect) {

        mNodeSelector.setChecked(isSelect);
    }

    @Override
    public void toggleSelectionMode(boolean editModeEnabled) {
        mNodeSelector.setChecked(mNode.isSelected());
    }
}
