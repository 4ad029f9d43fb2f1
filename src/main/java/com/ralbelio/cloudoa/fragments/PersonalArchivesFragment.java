/*
 * Loads archive records for the user id passed in the fragment arguments and shows the first
 * record in a single-record page. requestInfoForQuery posts the id to the archive query URL and
 * parses the reply as a template bean wrapping a list of records. The loader calls back into
 * doThingsByJsonOk or doThingsByJsonFail. Both close the wait dialog. On success the first row
 * goes to showDetailsPage; an empty reply only shows a toast.
 */
package com.ralbelio.cloudoa.fragments;

import android.view.LayoutInflater;
import android.view.View;

import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.ArchivesBean;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.widget.SingleArchivesPage;

import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class PersonalArchivesFragment extends BaseFragment {
    /**
     * Passed to the loader so the reply is tagged; doThingsByJsonOk here does not check it, since
     * this is the only request.
     */
    private static final int REQUEST_ARCHIVES = 1001;

    private SingleArchivesPage singleArchivesPage;

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_personal_archives, null);
    }

    @Override
    public void findViews() {
        singleArchivesPage = contentView.findViewById(R.id.page_single);
    }

    @Override
    public void initHeader() {
        header.setTitle(R.string.archives_title_details);
    }

    @Override
    public void initContent() {
        // The "userId" argument is required; getArguments() returns null when no arguments were
        // set.
        String userId = getArguments().getString("userId");
        requestInfoForQuery(userId);
    }

    @Override
    public void setListener() {

    }


    private void requestInfoForQuery(String userId) {
        // Closed again in both doThingsByJsonOk and doThingsByJsonFail.
        showWaitDialog();
        JsonLoader jsonLoader = new JsonLoader(mContext, this);
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.ARCHIVES_MULTI_QUERY_URL;
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("userid", userId);
        rv.requestDataMap = requestParams;
        // The TypeReference makes the loader parse the body as a template wrapping a list of
        // records, and this fragment receives the parsed object.
        jsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<List<ArchivesBean.BaseBean>>>() {
        }, JsonLoader.MethodType.MethodType_Post, REQUEST_ARCHIVES);
    }

    /**
     * Rebuilt on every successful reply.
     */
    private ArchivesBean archivesBean;//档案详情

    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        super.doThingsByJsonOk(re_data, reqcode);
        hideWaitDialog();
        VitoJsonTemplateBean<List<ArchivesBean.BaseBean>> baseBeanData = (VitoJsonTemplateBean<List<ArchivesBean.BaseBean>>) re_data;
        archivesBean = new ArchivesBean();
        // A null or empty list in the reply leads to the toast branch below.
        archivesBean.setRows(baseBeanData.getData());
        if (archivesBean != null && archivesBean.getRows() != null && archivesBean.getRows().size() > 0) {
            // Only the first row is shown; any further rows are ignored.
            ArchivesBean.BaseBean ArchivesBaseBean = archivesBean.getRows().get(0);
            showDetailsPage(ArchivesBaseBean);
        } else {
            ToastShow.toastShort("未找到相关记录");
        }
    }

    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        super.doThingsByJsonFail(re_code, re_info, reqcode);
        hideWaitDialog();
    }

    private void showDetailsPage(ArchivesBean.BaseBean detailsBean) {
        singleArchivesPage.setVisibility(View.VISIBLE);
        // -1 << 30 is -1073741824, an upward scroll far larger than any page, so the view starts
        // at its top before new content is filled in.
        singleArchivesPage.scrollBy(0, -1 << 30);//先将页面置于顶部
        singleArchivesPage.showInfo(detailsBean);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
