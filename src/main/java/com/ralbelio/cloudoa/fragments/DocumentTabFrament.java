/*
 * Hosts two DocumentListFragment tabs, pending and reviewed, in a CommonTabLayout. initHeader
 * copies the title, gwType, type, processKey and url from the arguments. initContent forwards them
 * to both children in separate bundles that differ only in checkOver, false for the first tab and
 * true for the second, which picks the list endpoint each child queries. The children are created
 * through FragmentFactory from a package and class name and passed to setTabData, which shows them
 * in the fl_layout container.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.ralbelio.base.entity.TabEntity;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DocumentTabFrament extends BaseFragment {

    private final HashMap<String, String> tabMap = new HashMap<>();
    CommonTabLayout mTabLayout;
    private int tabNormalColor;
    private int tabCheckedColor;
    private FragmentManager mFragmentManager;
    private LinearLayout mRadioGroup;

    private int currentPageKey = 0;
    private JsonLoader mJsonLoader;
    private boolean isCreateView = false;

    private View.OnClickListener checkedListener;

    private SparseArray<DocumentListFragment> fragmentList = new SparseArray<>(1);
    private SparseArray<TextView> buttonList = new SparseArray<>(1);


    ArrayList<Fragment> mFragments;
    Fragment fg1;
    Fragment fg2;

    private boolean isStatus = false;

    String mTitle;
    String mGwType;
    String mType;
    String mProcessKey;
    String mUrl;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mFragmentManager = getChildFragmentManager();
        tabMap.put("0", "待审核");
        tabMap.put("1", "已审核");
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }


    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg__document_tab, null);
    }

    @Override
    public void findViews() {
        mTabLayout = (CommonTabLayout)contentView.findViewById(R.id.common_tl_fees);



    }

    @Override
    public void initHeader() {


        Bundle bundle = getArguments();
        if (bundle != null) {
            header.setTitle(bundle.getString("tText"));

            mTitle = bundle.getString("tText");
            mGwType = bundle.getString("gwType");
            mType = bundle.getString("type");
            mProcessKey = bundle.getString("processKey");
            mUrl = bundle.getString("url");

            if(!mProcessKey.equals("document_receive")){
                isStatus = true;
            }
        }


    }

    @Override
    public void initContent() {
        tabNormalColor = ContextCompat.getColor(mContext, R.color.gray03);
        tabCheckedColor = ContextCompat.getColor(mContext, R.color.blue);

        mJsonLoader = new JsonLoader(mContext, this);

        ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
        mFragments = new ArrayList<>();

        // Tab order fixes index 0 as the open list and index 1 as the closed list.
        String[] mTitles = {"待审核", "已审核"};


        for (int i =0 ; i<mTitles.length;i++){
            tabEntities.add(new TabEntity(mTitles[i]));
            // A fresh bundle on each pass so each child keeps its own checkOver value instead of
            // sharing one.
            Bundle bundle1 = new Bundle();
            bundle1.putString("tText",mTitle);
            bundle1.putString("gwType",mGwType);
            bundle1.putString("type",mType);
            bundle1.putString("processKey",mProcessKey);
            bundle1.putString("url",mUrl);


            if(i == 0){
                // Built from the package and class name, then given its arguments before it is
                // attached.
                fg1 = FragmentFactory.getInstance().createFragment("com.ralbelio.cloudoa.fragments", "DocumentListFragment");
                bundle1.putBoolean("checkOver",false);
                fg1.setArguments(bundle1);
                mFragments.add(fg1);
            }
            if (i == 1){
                fg2 = FragmentFactory.getInstance().createFragment("com.ralbelio.cloudoa.fragments", "DocumentListFragment");
                bundle1.putBoolean("checkOver",true);
                fg2.setArguments(bundle1);
                mFragments.add(fg2);
            }
        }


        // Binds the tab titles to the two fragments, shown in the fl_layout container of the
        // activity.
        mTabLayout.setTabData(tabEntities, getActivity(), R.id.fl_layout, mFragments);


    }

    @Override
    public void setListener() {
    }

}
