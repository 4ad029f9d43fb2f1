/*
 * Shows the user's salary records, switching between a list page and a single-record detail page
 * that share one layout. Loading is a chain of requests through one JsonLoader, all answered in
 * onJsonDataGetSuccess and told apart by request code: server time first, then the year-to-date
 * records, then the salary item list, after which the list is shown. Month queries go through
 * executeQuery and only refresh the list page's query result. Which page is showing is tracked by
 * the title text, which the back and toggle handlers compare against the two title strings.
 */
package com.ralbelio.cloudoa.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.SalaryBean;
import com.ralbelio.cloudoa.data.SalaryItemBean;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.widget.BaseListPage;
import com.ralbelio.cloudoa.widget.SalaryListPage;
import com.ralbelio.cloudoa.widget.SingleSalaryPage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * 工资查询
 */
public class SalaryFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The list and detail pages share the content area, and each switch below makes one visible
     * and hides the other.
     */
    private SalaryListPage listPage;
    private SingleSalaryPage singlePage;
    private TextView mTitleView;
    private TextView rightTxtMenu;
    private JsonLoader mJsonLoader;

    /**
     * Request codes passed to JsonLoader and handed back to the success and failure callbacks,
     * which switch on them to tell the responses apart.
     */
    private static final int REQUEST_CODE_YEAR = 1018;  //  年度明细
    private static final int REQUEST_CODE_MONTH = 1019;  //  月度明细
    private static final int REQUEST_CODE_ITEM = 1020;  //  薪资库

    /**
     * Year-to-date result used for the list/detail toggles and back handling. It stays null until
     * the year request succeeds, and while it is null back presses are not consumed.
     */
    private SalaryBean salaryBean;
    private static final String DATA_FORMAT = "YYYY-MM";
    private ImageView mBackImg;
    private static final int REQUEST_CODE_TIME_STAMP = 1021;
    private String queryKey;

    public SalaryFragment() {

    }

    @Override
    public boolean onBackPressed() {
        //  如果当期处于详情页
        boolean backHandled = false;
        // Back is left to the host only while the overview list shows under the list title. Any
        // other state is toggled back through switchDataView, but only once year data exists;
        // otherwise false is returned as well.
        if (mTitleView.getText().toString().equals(mContext.getText(R.string.salary_title_all)) && listPage.getVisibility() == View.VISIBLE && singlePage.getVisibility() == View.GONE) {
            backHandled = false;
        } else {
            if (salaryBean != null) {
                switchDataView();
                backHandled = true;
            }
        }
        return backHandled;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Attached here and detached in onDestroyView, so the pair stays balanced over each view
        // lifetime.
        listPage.attachFragment(this);
        listPage.setVisibility(View.VISIBLE);
        singlePage.setVisibility(View.GONE);
        mTitleView.setText(R.string.salary_title_all);
        // The loader must exist before setListener and getmTimeStamp, because the title click
        // handler and the first request both use it.
        mJsonLoader = new JsonLoader(mContext, this);
        setListener();
        // Starts the load chain; every later step is started from the success callback.
        getmTimeStamp();
    }

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_salary, null);
    }

    @Override
    public void findViews() {
        listPage = contentView.findViewById(R.id.page_list);
        singlePage = contentView.findViewById(R.id.page_single);
        mTitleView = contentView.findViewById(R.id.tv_title);
        rightTxtMenu = contentView.findViewById(R.id.right_menu);
        mBackImg = contentView.findViewById(R.id.img_back);

    }

    @Override
    public void initHeader() {
        // The base header is hidden because the layout supplies its own title, back image and
        // right menu, found in findViews.
        header.setVisibility(View.GONE);
    }

    @Override
    public void initContent() {

    }

    @Override
    public void setListener() {
        mBackImg.setOnClickListener(this);
        rightTxtMenu.setOnClickListener(this);
        listPage.setItemshowListener(new BaseListPage.OnItemShowListener<SalaryBean.RowsBean>() {
            @Override
            public void show(SalaryBean.RowsBean bean) {
                switchDataViewByItem(bean);
            }
        });
        // Tapping the title reloads the salary items, and that response re-renders the list from
        // the stored year data.
        mTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSaralyItem();
            }
        });
    }

    /**
     * Builds a POST to the salary URL with the date range as parameters; the response is parsed as
     * VitoJsonTemplateBean<SalaryBean> and routed back by the request code. Only month queries
     * show the wait dialog here; the year request goes out without one.
     */
    private void requestDataByDate(int request, String start, String end) {
        if (request == REQUEST_CODE_MONTH) {
            showWaitDialog();
        }
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.SALERY_URL;
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("startDateStr", start);
        requestParams.put("endDatestr", end);
        requestVo.requestDataMap = requestParams;
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<SalaryBean>>() {
        }, JsonLoader.MethodType.MethodType_Post, request);
    }

    /**
     * Asks for the full salary item list (loadAll=true). Its response is handed to the detail page
     * before the list is shown.
     */
    private void requestSaralyItem() {
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.SALARY_ITEM_LIST;
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("loadAll", "true");
        requestVo.requestDataMap = requestParams;
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<SalaryItemBean>>() {
        }, JsonLoader.MethodType.MethodType_Post, REQUEST_CODE_ITEM);
    }

    @Override
    public void onJsonDataGetFailed(int re_code, String re_info, int reqcode) {
        super.onJsonDataGetFailed(re_code, re_info, reqcode);
        hideWaitDialog();
        ToastShow.toastShort("code: " + re_code + "\r\nmsg:" + re_info);
        switch (reqcode) {
            case REQUEST_CODE_YEAR:
                break;
        }
    }

    @Override
    public void onJsonDataGetSuccess(Object re_data, int reqcode) {
        super.onJsonDataGetSuccess(re_data, reqcode);
        hideWaitDialog();
        switch (reqcode) {
            // The year data is stored and then the item request follows, so the list appears only
            // after both responses arrive.
            case REQUEST_CODE_YEAR:
                //  年度数据
                VitoJsonTemplateBean < SalaryBean > result = (VitoJsonTemplateBean<SalaryBean >)re_data;
                salaryBean = result.getData();
                Log.i(ArchivesFragment.class.getSimpleName(), String.valueOf(salaryBean));
                requestSaralyItem();
                break;
            case REQUEST_CODE_MONTH:
                hideWaitDialog();
                //  按月查询结果
                result = (VitoJsonTemplateBean<SalaryBean>) re_data;
                SalaryBean queryResult = result.getData();
                Log.i(ArchivesFragment.class.getSimpleName(), queryResult.toString());
                // Month results replace only what the list page shows. salaryBean is unchanged, so
                // toggling and back still work from the year data.
                listPage.showQueryResult(queryResult.getRows());
                break;
            case REQUEST_CODE_ITEM:
                hideWaitDialog();
                //  薪资项
                VitoJsonTemplateBean<SalaryItemBean> itemResult = (VitoJsonTemplateBean<SalaryItemBean>) re_data;
                SalaryItemBean salaryItemBean = itemResult.getData();
                Log.i(ArchivesFragment.class.getSimpleName(), salaryItemBean.toString());
                singlePage.setItemBean(salaryItemBean);
                // Renders the stored year data now that the item definitions are set. If the year
                // data is null or has no rows, this toasts "未找到相关记录" instead.
                showInfo(salaryBean);
                break;
            case REQUEST_CODE_TIME_STAMP:
                //  服务器时间以 yyMM 开头
                VitoJsonTemplateBean<String> back = (VitoJsonTemplateBean<String>) re_data;
                String data = back.getData();
                // For a server string that starts with "YYMM", year becomes "20YY", start becomes
                // "20YY-01" and end becomes "20YY-MM". The first query therefore covers January
                // through the current month. Parsing needs at least four leading digits.
                String year = "20" + data.substring(0, 2);
                String month = data.substring(2, 4);
                String start = year + "-" + "01";
                String end = year + "-" + month;
                listPage.setInputViewHint(end);
                listPage.setCurrentDate(Integer.parseInt(year), Integer.parseInt(month), 11);
                requestDataByDate(REQUEST_CODE_YEAR, start, end);
                break;
        }
    }

    private void showInfo(SalaryBean salaryBean) {
        // A null bean, null rows and empty rows all end in the not-found toast and leave the pages
        // as they are.
        List<SalaryBean.RowsBean> salaryBeanRows = salaryBean == null ? null : salaryBean.getRows();
        if (salaryBeanRows != null && salaryBeanRows.size() != 0) {
            showList(salaryBeanRows);
        } else {
            ToastShow.toastShort("未找到相关记录");
        }
    }

    /**
     * Public entry point to re-render the stored year data.
     */
    public void showInfo() {
        showInfo(salaryBean);
    }


    private void showSingle(List<SalaryBean.RowsBean> salaryBeanRows) {
        singlePage.setVisibility(View.VISIBLE);
        listPage.setVisibility(View.GONE);
        rightTxtMenu.setVisibility(View.GONE);
        mTitleView.setText(mContext.getText(R.string.salary_title_details));
        // Shows only the first row, so the list must be non-empty.
        singlePage.showInfo(salaryBeanRows.get(0));
    }

    private void showList(List<SalaryBean.RowsBean> salaryBeanRows) {
        listPage.setVisibility(View.VISIBLE);
        singlePage.setVisibility(View.GONE);
        mTitleView.setText(mContext.getText(R.string.salary_title_all));
        rightTxtMenu.setVisibility(View.VISIBLE);
        listPage.showInfo(salaryBeanRows);
    }

    /**
     * Opens the detail page for a tapped list row and hides the toggle menu while details show.
     */
    private void switchDataViewByItem(SalaryBean.RowsBean bean) {
        singlePage.setVisibility(View.VISIBLE);
        // A negative vertical offset scrolls the detail page upward before the row is filled in.
        singlePage.scrollBy(0, -1073741824);
        listPage.setVisibility(View.GONE);
        rightTxtMenu.setVisibility(View.GONE);
        mTitleView.setText(mContext.getText(R.string.salary_title_details));
        singlePage.showInfo(bean);
    }

    /**
     * Toggles by reading the current title: the list title switches to details, the details title
     * switches back, and any other title does nothing. When the rows are null, only the right menu
     * is hidden.
     */
    private void switchDataView() {
        if (salaryBean != null) {
            List<SalaryBean.RowsBean> salaryBeanRows = salaryBean.getRows();
            if (salaryBeanRows == null) {
                rightTxtMenu.setVisibility(View.GONE);
            } else {
                String currentTitle = mTitleView.getText().toString().trim();
                if (mContext.getText(R.string.salary_title_all).equals(currentTitle)) {
                    // The detail page keeps the row it last showed; this branch does not load a
                    // new one.
                    singlePage.setVisibility(View.VISIBLE);
                    singlePage.scrollBy(0, -1073741824);
                    listPage.setVisibility(View.GONE);
                    mTitleView.setText(R.string.salary_title_details);
                } else if (mContext.getText(R.string.salary_title_details).equals(currentTitle)) {
                    listPage.setVisibility(View.VISIBLE);
                    singlePage.setVisibility(View.GONE);
                    mTitleView.setText(R.string.salary_title_all);
                }
            }
        }
    }

    /**
     * 请求服务器时间
     */
    private void getmTimeStamp() {
        showWaitDialog();
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.GET_TIME_STAMP_URL;
        mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<String>>() {
        }, JsonLoader.MethodType.MethodType_Post, REQUEST_CODE_TIME_STAMP);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // The back image delegates to the base fragment's action bar handling.
                onClickActionbarLeftBtn(v);
                break;
            case R.id.right_menu:
                //  切换
                switchDataView();
                break;
        }
    }

    /**
     * Queries a single month by passing the keyword as both the start and the end of the range.
     */
    public void executeQuery(String keyword) {
        requestDataByDate(REQUEST_CODE_MONTH, keyword, keyword);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with attachFragment in onActivityCreated.
        listPage.dettachFragment();
    }
}
