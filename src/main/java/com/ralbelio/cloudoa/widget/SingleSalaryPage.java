/*
 * Builds a read-only salary slip for one salary row. showInfo first fills the page header, then
 * rebuilds a column of titled sections separated by dividers: basic info, payable pay, other
 * payable, other deductions, and social insurance and tax. It ends with the net amount row. Before
 * the sections are built, the row's SALARY_DETAIL JSON is parsed into extData, and only the
 * base-salary row reads from that map. The user name and department come from the LoginResult
 * singleton, not from the row. setItemBean must be given a non-null bean before showInfo, or the
 * row passed in is replaced by an empty one.
 */
package com.ralbelio.cloudoa.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbelio.base.utils.network.jsonpaser.JsonUtils;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.account.LoginInfoBean;
import com.ralbelio.cloudoa.account.LoginResult;
import com.ralbelio.cloudoa.data.SalaryBean;
import com.ralbelio.cloudoa.data.SalaryItemBean;
import com.ralbelio.cloudoa.utils.DensityUtils;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class SingleSalaryPage extends BaseSinglePage<SalaryBean.RowsBean> {
    private static final String TAG = SingleSalaryPage.class.getSimpleName();

    /**
     * Only checked for null in showInfo. While it is null, every call renders an empty RowsBean
     * instead of the data it was given.
     */
    private SalaryItemBean itemBean;

    /**
     * Holds label-to-amount pairs from the current row's SALARY_DETAIL. Each successful parse
     * replaces the whole map, and a parse that throws leaves it empty.
     */
    private Map<String, String> extData = new HashMap<>();

    /**
     * Every constructor chains to the superclass, and no state of this class is set here, so
     * itemBean starts out null.
     */
    public SingleSalaryPage(Context context) {
        this(context, null);
    }

    public SingleSalaryPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleSalaryPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SingleSalaryPage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * SALARY_DETAIL holds the slip's items as a JSON object of label to amount.
     */
    private void getExtInfo(SalaryBean.RowsBean data) {
        // Clearing first means a failed parse below leaves an empty map rather than the previous
        // row's items, so lookups return null instead of stale amounts.
        extData.clear();
        try {
            // Jackson maps each JSON field to a String entry, so {"基本工资":"5000"} gives one entry
            // keyed by that label. The assignment only happens if readValue returns without
            // throwing.
            extData = JsonUtils.createObjectMapper().readValue(data.getSALARY_DETAIL(), new TypeReference<Map<String, String>>() {
            });
        } catch (Exception e) {
            // Any parse error, including malformed JSON, is only printed. The page still renders,
            // with blank detail amounts.
            e.printStackTrace();
        }
    }

    @Override
    public void showInfo(SalaryBean.RowsBean data) {

        // A missing row or item bean falls back to an empty RowsBean, so the getters below have an
        // object to read. The page is then drawn from whatever defaults that bean holds.
        if (data == null || itemBean == null) {
            data = new SalaryBean.RowsBean();
        }

        // The same date string feeds the title, the issue date and the basic-info row.
        String date = data.getSALARY_DATE_STR();
        LoginInfoBean loginData = LoginResult.getInstance().getLoginData();

        // Passes four header values: the salary_item_title format filled with the date followed
        // directly by the user name; the date with "-10" appended as the issue day;
        // "department-operator" taken from the row; and a fixed note asking for queries before the
        // 11th.
        settitleInfo(
                String.format(getContext().getString(R.string.salary_item_title), date + loginData.getUserName())
                , date + "-10",
                data.getOPERATOR_DEPT_NAME() + "-" + data.getOPERATOR_NAME(),
                "如有疑问请于11号前到财务部咨询核对");


        // Runs before getExtInfo and before every addNode below, so the sections are rebuilt from
        // this row on each call.
        removeAllNode();

        // Must come before the payable section, whose base-salary row reads extData.
        getExtInfo(data);

        // 基本信息
        BaseNodeView infoNodeView = new BaseNodeView(mContext);

        infoNodeView.setTitle("基本信息");
        TxtInfoLayout infoLayoutA = new TxtInfoLayout(mContext);
        infoLayoutA.setTitleAndContent("序号", data.getID());
        TxtInfoLayout infoLayoutB = new TxtInfoLayout(mContext);
        infoLayoutB.setTitleAndContent("姓名", loginData.getUserName());
        TxtInfoLayout infoLayoutC = new TxtInfoLayout(mContext);
        infoLayoutC.setTitleAndContent("部门",loginData.getDeptName());
        TxtInfoLayout infoLayoutD = new TxtInfoLayout(mContext);
        infoLayoutD.setTitleAndContent("发放日期", data.getSALARY_DATE_STR());

        // A plain note under the basic info about paydays shifted by holidays. It is grey so it
        // reads as secondary to the rows above.
        TextView tv = new TextView(mContext);
        tv.setText("如遇法定节假日则推迟节假日结束后3个工作日内发放");
        tv.setTextColor(ContextCompat.getColor(mContext, R.color.gray));

        addNode(infoNodeView, infoLayoutA, infoLayoutB, infoLayoutC, infoLayoutD, tv);

        addDivider();

        // 应发工资
        BaseNodeView infoNodeViewB = new BaseNodeView(mContext);

        infoNodeViewB.setTitle("应发工资");
        TxtInfoLayout infoLayoutBA = new TxtInfoLayout(mContext);
        // Only this row takes its amount from extData. A label missing from the JSON yields null,
        // which TextView shows as empty text.
        infoLayoutBA.setTitleAndContent("基本工资",extData.get("基本工资"));
        TxtInfoLayout infoLayoutBB = new TxtInfoLayout(mContext);
        infoLayoutBB.setTitleAndContent("加班工资", "");

        TxtInfoLayout infoLayoutBC = new TxtInfoLayout(mContext);
        infoLayoutBC.setTitleAndContent("绩效工资","");
        infoLayoutBC.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // Both cells of this row get width 0 with weight 1, so they split the horizontal
        // LinearLayout's width evenly: the label on the left and the subtotal on the right.
        LinearLayout.LayoutParams infoLayoutBCParams
                = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        infoLayoutBCParams.weight = 1;

        TxtInfoLayout infoLayoutBD = new TxtInfoLayout(mContext);
        // The subtotal is the row's INCOME_COUNT with a plus sign in front, shown in red.
        infoLayoutBD.setTitleAndContent("小计","+" + data.getINCOME_COUNT());
        infoLayoutBD.setContentStyle(ContextCompat.getColor(mContext, R.color.red02));
        infoLayoutBD.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        LinearLayout.LayoutParams infoLayoutBDParams
                = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        infoLayoutBDParams.weight = 1;

        // Holds the performance and subtotal cells side by side as the last row of the section.
        LinearLayout infoLayoutBE = new LinearLayout(mContext);
        infoLayoutBE.setOrientation(LinearLayout.HORIZONTAL);

        infoLayoutBE.addView(infoLayoutBC, infoLayoutBCParams);
        infoLayoutBE.addView(infoLayoutBD, infoLayoutBDParams);


        addNode(infoNodeViewB, infoLayoutBA, infoLayoutBB, infoLayoutBE);

        addDivider();

        // 其他应发
        BaseNodeView infoNodeViewC = new BaseNodeView(mContext);

        infoNodeViewC.setTitle("其他应发");
        TxtInfoLayout infoLayoutCA = new TxtInfoLayout(mContext);
        infoLayoutCA.setTitleAndContent("全勤奖", "");

        TxtInfoLayout infoLayoutCB = new TxtInfoLayout(mContext);
        infoLayoutCB.setTitleAndContent("加班补贴","");
        infoLayoutCB.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        LinearLayout.LayoutParams infoLayoutCBParams
                = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        infoLayoutCBParams.weight = 1;

        TxtInfoLayout infoLayoutCC = new TxtInfoLayout(mContext);
        infoLayoutCC.setTitleAndContent("小计", "");
        infoLayoutCC.setContentStyle(ContextCompat.getColor(mContext, R.color.red02));
        infoLayoutCC.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        LinearLayout.LayoutParams infoLayoutCCParams
                = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        infoLayoutCCParams.weight = 1;



        LinearLayout infoLayoutCD = new LinearLayout(mContext);
        infoLayoutCD.setOrientation(LinearLayout.HORIZONTAL);

        infoLayoutCD.addView(infoLayoutCB, infoLayoutCBParams);
        infoLayoutCD.addView(infoLayoutCC, infoLayoutCCParams);

        addNode(infoNodeViewC, infoLayoutCA, infoLayoutCD);

        addDivider();


        // 其他应扣
        BaseNodeView infoNodeViewD = new BaseNodeView(mContext);

        // The two deduction sections pass red02 as the title colour, setting them apart from the
        // payable ones.
        infoNodeViewD.setTitle("其他应扣", R.color.red02);
        TxtInfoLayout infoLayoutDA = new TxtInfoLayout(mContext);
        infoLayoutDA.setTitleAndContent("缺勤扣款", "");

        TxtInfoLayout infoLayoutDAA = new TxtInfoLayout(mContext);
        infoLayoutDAA.setTitleAndContent("事假扣款","");

        TxtInfoLayout infoLayoutDAB = new TxtInfoLayout(mContext);
        infoLayoutDAB.setTitleAndContent("病假扣款","");

        TxtInfoLayout infoLayoutDB = new TxtInfoLayout(mContext);
        infoLayoutDB.setTitleAndContent("迟到扣款", "");
        infoLayoutDB.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        LinearLayout.LayoutParams infoLayoutDBParams
                = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        infoLayoutDBParams.weight = 1;

        TxtInfoLayout infoLayoutDC = new TxtInfoLayout(mContext);
        // The colour given here is set again by setContentStyle on the next line, so both calls
        // apply the same red.
        infoLayoutDC.setTitleAndContent("小计", "", ContextCompat.getColor(getContext(), R.color.red02));
        infoLayoutDC.setContentStyle(ContextCompat.getColor(mContext, R.color.red02));
        infoLayoutDC.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        LinearLayout.LayoutParams infoLayoutDCParams
                = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        infoLayoutDCParams.weight = 1;

        LinearLayout infoLayoutDD = new LinearLayout(mContext);
        infoLayoutDD.setOrientation(LinearLayout.HORIZONTAL);

        infoLayoutDD.addView(infoLayoutDB, infoLayoutDBParams);
        infoLayoutDD.addView(infoLayoutDC, infoLayoutDCParams);

        addNode(infoNodeViewD, infoLayoutDA, infoLayoutDAA, infoLayoutDAB, infoLayoutDD);

        addDivider();

        // 个人社保/个税
        BaseNodeView infoNodeViewE = new BaseNodeView(mContext);

        infoNodeViewE.setTitle("个人社保/个税", R.color.red02);
        TxtInfoLayout infoLayoutEE = new TxtInfoLayout(mContext);
        infoLayoutEE.setTitleAndContent("养老保险", "");

        TxtInfoLayout infoLayoutEF = new TxtInfoLayout(mContext);
        infoLayoutEF.setTitleAndContent("医疗保险","");

        TxtInfoLayout infoLayoutEG = new TxtInfoLayout(mContext);
        infoLayoutEG.setTitleAndContent("失业保险","");

        TxtInfoLayout infoLayoutEH = new TxtInfoLayout(mContext);
        infoLayoutEH.setTitleAndContent("工伤保险", "");

        TxtInfoLayout infoLayoutEI = new TxtInfoLayout(mContext);
        infoLayoutEI.setTitleAndContent("生育保险", "");

        TxtInfoLayout infoLayoutEJ = new TxtInfoLayout(mContext);
        infoLayoutEJ.setTitleAndContent("住房公积金", "");



        TxtInfoLayout infoLayoutEY = new TxtInfoLayout(mContext);
        // The left cell shows the tax as it is. The subtotal beside it shows the tax negated, so a
        // tax of 120 appears on the right with a leading minus.
        infoLayoutEY.setTitleAndContent("个人所得税", "" + data.getTAX());
        infoLayoutEY.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        LinearLayout.LayoutParams infoLayoutEYParams
                = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        infoLayoutEYParams.weight = 1;

        TxtInfoLayout infoLayoutEZ = new TxtInfoLayout(mContext);
        infoLayoutEZ.setTitleAndContent("小计", "" + -data.getTAX(), ContextCompat.getColor(getContext(), R.color.red02));
        infoLayoutEZ.setContentStyle(ContextCompat.getColor(mContext, R.color.red02));
        infoLayoutEZ.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        LinearLayout.LayoutParams infoLayoutEZParams
                = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        infoLayoutEZParams.weight = 1;

        LinearLayout infoLayoutEW = new LinearLayout(mContext);
        infoLayoutEW.setOrientation(LinearLayout.HORIZONTAL);
        infoLayoutEW.addView(infoLayoutEY, infoLayoutEYParams);
        infoLayoutEW.addView(infoLayoutEZ, infoLayoutEZParams);

        addNode(infoNodeViewE, infoLayoutEE, infoLayoutEF, infoLayoutEG, infoLayoutEH, infoLayoutEI,
                infoLayoutEJ,infoLayoutEW);

        addDivider();


        // 实发工资
        TxtInfoLayout realIncomLayout = new TxtInfoLayout(mContext);
        // INCOME_REAL is turned into a string and placed into the money_num format, then shown in
        // red at 18sp.
        realIncomLayout.setTitleAndContent("实发金额",String.format(getContext().getString(R.string.money_num),data.getINCOME_REAL()+""),ContextCompat.getColor(getContext(), R.color.red02),18);
        // setSeparete pushes the label and amount to opposite ends and returns full-width,
        // wrap-height params. Copying them into MarginLayoutParams keeps that size while allowing
        // the margins set below.
        ViewGroup.MarginLayoutParams realIncomeLayoutParam = new ViewGroup.MarginLayoutParams(realIncomLayout.setSeparete());
        // The margins are given in dp and converted through DensityUtils.dppx: 20 above, 30 below
        // and 16 on the left.
        realIncomeLayoutParam.topMargin = DensityUtils.dppx(getContext(), 20);
        realIncomeLayoutParam.bottomMargin = DensityUtils.dppx(getContext(), 30);
        realIncomeLayoutParam.leftMargin = DensityUtils.dppx(getContext(), 16);
        // Added straight to mContainerLayout rather than through addNode, so the amount sits below
        // the last divider, outside any titled section.
        mContainerLayout.addView(realIncomLayout, realIncomeLayoutParam);
    }

    public SalaryItemBean getItemBean() {
        return itemBean;
    }

    /**
     * Needs a non-null bean before showInfo for the given row to be displayed.
     */
    public void setItemBean(SalaryItemBean itemBean) {
        this.itemBean = itemBean;
    }
}
