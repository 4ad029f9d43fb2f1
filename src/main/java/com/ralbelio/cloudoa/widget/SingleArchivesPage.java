/*
 * Shows one staff archive record. showInfo fills the header through settitleInfo, then clears
 * earlier nodes and rebuilds three titled sections of label-value rows, separated by dividers.
 * Numeric codes for marital status, education and political status become Chinese labels, and
 * unknown codes show 未知. Calling showInfo again replaces the earlier content, because
 * removeAllNode runs before any node is added.
 */
package com.ralbelio.cloudoa.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.account.LoginResult;
import com.ralbelio.cloudoa.data.ArchivesBean;

public class SingleArchivesPage extends BaseSinglePage<ArchivesBean.BaseBean> {

    public SingleArchivesPage(Context context) {
        this(context, null);
    }

    public SingleArchivesPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleArchivesPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SingleArchivesPage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void showInfo(ArchivesBean.BaseBean archivesBean) {
        // A null record is swapped for an empty bean, so the page is still rebuilt from an empty
        // record.
        if (archivesBean == null) {
            archivesBean = new ArchivesBean.BaseBean();
        }
        String joinTime = archivesBean.getJoinTime();
        // The title format is filled with the user name. archiveId passes through unchanged, and
        // department joins dept name and operator name with "-".
        String title = String.format(mContext.getString(R.string.archives_title), archivesBean.getUserName());
        String archiveId = archivesBean.getArchiveId();
        String department = archivesBean.getOperatorDeptName() + "-" + archivesBean.getOperatorName();
        // Dashes are stripped from the join time before formatting, so "a-b-c" becomes "abc"; an
        // empty or null join time gives an empty string.
        String createDate = String.format(mContext.getString(R.string.archives_create_data), TextUtils.isEmpty(joinTime) ? "" : joinTime.replace("-", ""));
        settitleInfo(title, archiveId, department, createDate);
        // Clears the nodes from any earlier call; without it, each call would append another full
        // set of sections.
        removeAllNode();
        BaseNodeView view1 = new BaseNodeView(getContext());
        // Each section is a BaseNodeView titled by setTitle, with TxtInfoLayout rows passed to
        // addNode in display order.
        view1.setTitle("基本信息");
        TxtInfoLayout mTxt1_1 = new TxtInfoLayout(getContext());
        mTxt1_1.setTitleAndContent("姓名", archivesBean.getUserName());
        TxtInfoLayout mTxt1_2 = new TxtInfoLayout(getContext());
        // Only "woman", in any letter case, shows 女; any other value, null included, shows 男.
        String sex = "woman".equalsIgnoreCase(archivesBean.getSex()) ? "女" : "男";
        mTxt1_2.setTitleAndContent("性别", sex);
        TxtInfoLayout mTxt1_3 = new TxtInfoLayout(getContext());
        // The department comes from the logged-in user's login data, not from the record.
        mTxt1_3.setTitleAndContent("部门", LoginResult.getInstance().getLoginData().getDeptName());
        TxtInfoLayout mTxt1_4 = new TxtInfoLayout(getContext());
        mTxt1_4.setTitleAndContent("出生日期", archivesBean.getBirthday());
        TxtInfoLayout mTxt1_5 = new TxtInfoLayout(getContext());
        mTxt1_5.setTitleAndContent("手机号码", archivesBean.getMobile());
        TxtInfoLayout mTxt1_6 = new TxtInfoLayout(getContext());
        mTxt1_6.setTitleAndContent("证件号码", archivesBean.getCardNo());
        TxtInfoLayout mTxt1_7 = new TxtInfoLayout(getContext());
        mTxt1_7.setTitleAndContent("地址", archivesBean.getAddress());
        TxtInfoLayout mTxt1_8 = new TxtInfoLayout(getContext());
        mTxt1_8.setTitleAndContent("E - m a i l", archivesBean.getEmail());
        addNode(view1, mTxt1_1, mTxt1_2, mTxt1_3, mTxt1_4, mTxt1_5, mTxt1_6, mTxt1_7, mTxt1_8);
        // Dividers sit between sections only, with none after the last.
        addDivider();
        BaseNodeView view2 = new BaseNodeView(getContext());
        view2.setTitle("详细信息");
        TxtInfoLayout mTxt2_1 = new TxtInfoLayout(getContext());
        mTxt2_1.setTitleAndContent("民族", archivesBean.getNation());
        TxtInfoLayout mTxt2_2 = new TxtInfoLayout(getContext());
        mTxt2_2.setTitleAndContent("籍贯", archivesBean.getBirthPlace());
        TxtInfoLayout mTxt2_3 = new TxtInfoLayout(getContext());
        String married;
        // Codes 1 to 3 map to the single, married and divorced labels; every other value shows 未知.
        switch (archivesBean.getMarried()) {
            case 1:
                married = "未婚";
                break;
            case 2:
                married = "已婚";
                break;
            case 3:
                married = "离异";
                break;
            default:
                married = "未知";
                break;
        }
        mTxt2_3.setTitleAndContent("婚姻状况", married);
        TxtInfoLayout mTxt2_4 = new TxtInfoLayout(getContext());
        String degree;
        // Education codes 1 to 7 rise from high school to postdoctoral; anything else, 0 included,
        // shows 未知.
        switch (archivesBean.getDegree()) {
            case 1:
                degree = "高中";
                break;
            case 2:
                degree = "中专";
                break;
            case 3:
                degree = "大专";
                break;
            case 4:
                degree = "本科";
                break;
            case 5:
                degree = "硕士";
                break;
            case 6:
                degree = "博士";
                break;
            case 7:
                degree = "博士后";
                break;
            default:
                degree = "未知";
                break;
        }
        mTxt2_4.setTitleAndContent("学历", degree);
        TxtInfoLayout mTxt2_5 = new TxtInfoLayout(getContext());
        mTxt2_5.setTitleAndContent("参加工作时间", archivesBean.getWorkStartTime());
        TxtInfoLayout mTxt2_6 = new TxtInfoLayout(getContext());
        // Shows the raw join time, unlike the header, which strips its dashes.
        mTxt2_6.setTitleAndContent("加入本单位时间", archivesBean.getJoinTime());
        TxtInfoLayout mTxt2_7 = new TxtInfoLayout(getContext());
        // The contract period joins start and end with 至, so start S and end E read S至E.
        mTxt2_7.setTitleAndContent("劳动合同有效期", archivesBean.getContractStart() + "至" + archivesBean.getContractEnd());
        TxtInfoLayout mTxt2_8 = new TxtInfoLayout(getContext());
        mTxt2_8.setTitleAndContent("岗位", archivesBean.getStation());
        TxtInfoLayout mTxt2_9 = new TxtInfoLayout(getContext());
        mTxt2_9.setTitleAndContent("职称", archivesBean.getTitle());
        addNode(view2, mTxt2_1, mTxt2_2, mTxt2_3, mTxt2_4, mTxt2_5, mTxt2_6, mTxt2_7, mTxt2_8, mTxt2_9);
        addDivider();
        BaseNodeView view3 = new BaseNodeView(getContext());
        view3.setTitle("其他信息");
        TxtInfoLayout mTxt3_1 = new TxtInfoLayout(getContext());
        mTxt3_1.setTitleAndContent("教育背景", archivesBean.getEducation());
        TxtInfoLayout mTxt3_2 = new TxtInfoLayout(getContext());
        mTxt3_2.setTitleAndContent("毕业院校", archivesBean.getSchool());
        TxtInfoLayout mTxt3_3 = new TxtInfoLayout(getContext());
        mTxt3_3.setTitleAndContent("专业", archivesBean.getMajor());
        TxtInfoLayout mTxt3_4 = new TxtInfoLayout(getContext());
        String zzmm;
        // Political status codes 1 to 3 map to the masses, league member and party member labels;
        // other codes show 未知.
        switch (archivesBean.getPoliticalStatus()) {
            case 1:
                zzmm = "群众";
                break;
            case 2:
                zzmm = "团员";
                break;
            case 3:
                zzmm = "党员";
                break;
            default:
                zzmm = "未知";
                break;
        }
        mTxt3_4.setTitleAndContent("政治面貌", zzmm);
        TxtInfoLayout mTxt3_5 = new TxtInfoLayout(getContext());
        mTxt3_5.setTitleAndContent("奖惩情况", archivesBean.getPenalties());
        TxtInfoLayout mTxt3_6 = new TxtInfoLayout(getContext());
        mTxt3_6.setTitleAndContent("培训情况", archivesBean.getTrain());
        TxtInfoLayout mTxt3_7 = new TxtInfoLayout(getContext());
        mTxt3_7.setTitleAndContent("工作简历", archivesBean.getWorkExprience());
        TxtInfoLayout mTxt3_8 = new TxtInfoLayout(getContext());
        mTxt3_8.setTitleAndContent("社会关系", archivesBean.getSocial());
        TxtInfoLayout mTxt3_9 = new TxtInfoLayout(getContext());
        mTxt3_9.setTitleAndContent("备注", archivesBean.getRemark());
        TxtInfoLayout mTxt3_10 = new TxtInfoLayout(getContext());
        mTxt3_10.setTitleAndContent("其他", archivesBean.getOther());
        // The third section has ten rows, running from education background to other remarks.
        addNode(view3,
                mTxt3_1,
                mTxt3_2,
                mTxt3_3,
                mTxt3_4,
                mTxt3_5,
                mTxt3_6,
                mTxt3_7,
                mTxt3_8,
                mTxt3_9,
                mTxt3_10
        );
    }
}
