/*
 * Shows one level of a menu tree as a single-column grid, where each entry either runs an action
 * or opens a deeper level. The menu data either arrives ready-made in the "menu_data" argument or
 * is loaded as GroupAppData from "data_path" with request code 1; both paths end in showContent.
 * Item clicks read the same mMenuData, so it must be set before the grid gets its listener. Deeper
 * levels are new SubMenuFragment instances given the clicked item as their menu_data.
 */
package com.ralbelio.cloudoa.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.ralbelio.base.action.ActionParser;
import com.ralbelio.base.entity.GroupAppData;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.utils.FileUtils;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.adapter.SubMenuAdapter;

import org.codehaus.jackson.type.TypeReference;

/**
 * 子菜单列表
 */
public class SubMenuFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = SubMenuFragment.class.getName();
    /**
     * 显示列表的几个组件
     */
    protected GroupAppData mMenuData;
    protected JsonLoader mJsonLoader;
    protected String mDataPath;
    protected GridView mListView;
    protected ViewGroup mRootViewGroup;

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_submenu_list, null);
    }

    @Override
    public void findViews() {
        mListView = (GridView) contentView.findViewById(R.id.roundList);
    }

    @Override
    public void initHeader() {

    }

    @Override
    public void initContent() {
        // menu_data takes priority, and data_path is read only when no menu_data was passed. With
        // neither, the grid stays empty.
        mMenuData = (GroupAppData) getArguments().getSerializable("menu_data");
        mDataPath = getArguments().getString("data_path");

        // This title can later be replaced by the menu data's own title text in showContent.
        if (getArguments().getString("tText") != null) {
            header.setTitle(getArguments().getString("tText"));
        }

        if (mMenuData != null) {
            showContent();
        } else if (mDataPath != null) {
            mJsonLoader = new JsonLoader(getActivity(), this);
            RequestVo rv = new RequestVo();
            rv.requestUrl = FileUtils.getDataPathDefaultAssets(getActivity(), mDataPath);
            // Request code 1 is what onJsonDataGetSuccess checks before accepting the result.
            mJsonLoader.load(rv, null, new TypeReference<GroupAppData>() {
                    },
                    null, 1);
        }
    }

    @Override
    public void setListener() {

    }

    /**
     * Fills the grid from mMenuData, which must be non-null here. A title in the data overrides
     * the tText argument. An absent or empty child list returns before any adapter or click
     * listener is installed, so nothing becomes clickable.
     */
    public void showContent() {
        if (mMenuData.getTitleText() != null) {
            header.setTitle(mMenuData.getTitleText());
        }

        if (mMenuData.getGroupItemData() == null || mMenuData.getGroupItemData().size() <= 0) {
            return;
        }

        SubMenuAdapter gridadapter = new SubMenuAdapter(getActivity(),
                R.layout.grid_item_layout);
        gridadapter.setData(mMenuData.getGroupItemData());
        // One column makes the grid behave as a plain vertical list.
        mListView.setNumColumns(1);
        mListView.setAdapter(gridadapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the same list handed to the adapter, so it maps directly to the clicked
        // entry.
        GroupAppData itemdata = mMenuData.getGroupItemData().get(position);
        // An action wins over child items, and an entry with neither does nothing.
        if (itemdata.getmAction() != null) {
            ActionParser.getInstance().parseAction(getActivity(), itemdata.getmAction(), true);
        } else if (itemdata.getGroupItemData() != null && itemdata.getGroupItemData().size() > 0) {
            BaseFragment newfg = (BaseFragment) FragmentFactory.getInstance()
                    .createFragment(SubMenuFragment.class);
            Bundle args = new Bundle();
            // The clicked item becomes the whole menu of the new level, so drilling down repeats
            // this fragment one level deeper.
            args.putSerializable("menu_data", mMenuData.getGroupItemData().get(position));
            newfg.setArguments(args);
            replaceChildContainer(newfg,  true);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onJsonDataGetSuccess(Object re_data,int reqcode) {
        // Results are ignored once the fragment is detached, or for any other request code, so
        // showContent never runs on a removed fragment.
        if (isAdded() && re_data != null
                && reqcode == 1) {
            mMenuData = (GroupAppData) re_data;
            showContent();
        }
    }

    @Override
    public void onJsonDataGetFailed(int re_code, String re_info,int reqcode) {
        // Any load failure only shows a toast, and the grid stays empty.
        ToastShow.toastShow("load json error",Toast.LENGTH_SHORT);
    }
}
