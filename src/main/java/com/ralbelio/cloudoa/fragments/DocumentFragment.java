/*
 * Hosts the document screens as two tabs, one for issued documents and one for received documents.
 * Each tab is a DocumentListFragment configured through its arguments to list the pending items of
 * one process. The tab listener records the selected kind in currentType, and the header's archive
 * button uses it to open the archive list of that kind. On each refreashPage, the fragment
 * requests pending counts for both kinds, shows them as tab badges and refreshes whichever child
 * list is visible.
 */
package com.ralbelio.cloudoa.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.ralbelio.base.entity.TabEntity;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.DocumentCountBean;
import com.ralbelio.cloudoa.utils.Comments;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

public class DocumentFragment extends BaseFragment {

    /**
     * Created in initContent and reused for every count request, so refreashPage depends on
     * initContent having run.
     */
    private JsonLoader mJsonLoader;

    //tabLayout
    private CommonTabLayout tl_tab;
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    /**
     * Holds GW_TYPE_FAWEN or GW_TYPE_RECEIVE. It starts at "0", the kind of the first tab.
     */
    private String currentType="0";
    public static final String GW_TYPE_FAWEN="0";
    public static final String GW_TYPE_RECEIVE="1";

    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_document, null);
    }

    @Override
    public void findViews() {
        tl_tab=(CommonTabLayout) contentView.findViewById(R.id.tl_tab);
    }

    @Override
    public void initHeader() {

        Bundle bundle = getArguments();
        // The title text is supplied by the opener under "tText".
        header.setTitle(bundle.getString("tText"));

        TextView btn=header.setRightText("归档");
        btn.setTextColor(getResources().getColor(R.color.change_title_cl));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DocumentListFragment f = new DocumentListFragment();

                Bundle bundle=new Bundle();
                // Builds the archive list for the selected tab's kind, using its gwType and
                // processKey with checkOver and showHeader both true. The list opens on top of
                // this page in the child container.
                if(currentType.equals("0")) {
                    bundle.putString("tText", "发文归档");
                    bundle.putString("gwType", "0");
                    bundle.putBoolean("checkOver",true);
                    bundle.putString("processKey","document_post");
                    bundle.putBoolean("showHeader",true);
                }else{
                    bundle.putString("tText", "收文归档");
                    bundle.putString("gwType", "1");
                    bundle.putBoolean("checkOver",true);
                    bundle.putString("processKey","document_receive");
                    bundle.putBoolean("showHeader",true);
                }
                f.setArguments(bundle);
                replaceChildContainer(f,true);
            }
        });
    }

    @Override
    public void initContent() {
        mJsonLoader=new JsonLoader(mContext,this);


        // The child fragments must exist before initTabLayout hands them to the tab layout.
        initFragment();
        initTabLayout();
    }

    private void initFragment(){
        if(fragmentList == null){
            fragmentList = new ArrayList<Fragment>();
        }
        // Both tabs use the same list fragment and differ only in title, gwType and processKey.
        // Type "5", checkOver false and showHeader false are shared, so the embedded lists show
        // pending items without their own header.
        Bundle bundle=new Bundle();
        bundle.putString("tText", "待办发文");
        bundle.putString("gwType", "0");
        bundle.putString("type", "5");
        bundle.putBoolean("checkOver",false);
        bundle.putString("processKey","document_post");
        bundle.putBoolean("showHeader",false);
        DocumentListFragment documentListFragment=new DocumentListFragment();
        documentListFragment.setArguments(bundle);
        fragmentList.add(documentListFragment);

        Bundle bundle_receive=new Bundle();
        bundle_receive.putString("tText", "待办收文");
        bundle_receive.putString("gwType", "1");
        bundle_receive.putString("type", "5");
        bundle_receive.putBoolean("checkOver",false);
        bundle_receive.putString("processKey","document_receive");
        bundle_receive.putBoolean("showHeader",false);
        DocumentListFragment receivetListFragment=new DocumentListFragment();
        receivetListFragment.setArguments(bundle_receive);
        fragmentList.add(receivetListFragment);
    }

    private void initTabLayout(){
        mTabEntities.clear();
        mTabEntities.add(new TabEntity("发文管理"));
        mTabEntities.add(new TabEntity("收文管理"));
        // The fragments are shown in the R.id.content_fragment container, and tab i maps to
        // fragmentList entry i, so titles and fragments must be kept in the same order.
        tl_tab.setTabData(mTabEntities,getActivity(),R.id.content_fragment,fragmentList);
    }

    @Override
    public void setListener() {
        tl_tab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Positions other than 0 and 1 leave currentType unchanged.
                if(position==0){
                    currentType=GW_TYPE_FAWEN;
                }else if(position==1){
                    currentType=GW_TYPE_RECEIVE;
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }


    @Override
    public boolean onBackPressed() {

        return false;
    }

    @Override
    public void refreashPage() {
        super.refreashPage();
        getDocumentCount();
        if(fragmentList!=null|| fragmentList.size()>0){
            // Only children that are added and not hidden are refreshed, so the tab in view
            // reloads and the hidden tab is skipped.
            for (Fragment f : fragmentList) {
                BaseFragment fg = (BaseFragment) f;
                if (fg != null) {
                    if (fg.isAdded() && !fg.isHidden())
                        fg.refreashPage();
                }

            }
        }
    }

    /**
     * Sends a GET with no parameters under request code 2, which doThingsByJsonOk uses to
     * recognise the count response.
     */
    private void getDocumentCount() {

        RequestVo mRequestVo = new RequestVo();
        mRequestVo.requestUrl = Comments.GETDOCWAITCOUNT;
        mRequestVo.requestDataMap = new HashMap<String, String>();
        mJsonLoader.load(mRequestVo, null,
                new TypeReference<VitoJsonTemplateBean<DocumentCountBean>>(){},
                JsonLoader.MethodType.MethodType_Get, 2);
    }

    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        super.doThingsByJsonOk(re_data, reqcode);
        // Responses with other request codes are ignored here.
        if(reqcode==2) {
            VitoJsonTemplateBean<DocumentCountBean> countResult = (VitoJsonTemplateBean<DocumentCountBean>) re_data;

            int fwCount = countResult.getData().getFwCount();
            int swCount = countResult.getData().getSwCount();

            // A count of zero or less hides the badge, and a positive count shows it. For example,
            // fwCount 3 puts 3 on the first tab, while swCount 0 clears the second.
            if (fwCount <= 0) {
                tl_tab.hideMsg(0);
            } else {
                tl_tab.showMsg(0, fwCount);
            }
            if (swCount <= 0) {
                tl_tab.hideMsg(1);
            } else {
                tl_tab.showMsg(1, swCount);
            }
        }
    }


    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        super.doThingsByJsonFail(re_code, re_info, reqcode);
    }
}
