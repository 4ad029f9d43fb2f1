/*
 * Shows a row of approvers or copy recipients in a four-column grid and records the user's choices
 * for submission. setData(boolean, list) fills it from one of two sources: an admin-preset node
 * list, where nodes with several candidates are resolved through a pick dialog, or a rule list
 * that caps how many people may be added by hand. setData(String) sets up copy-recipient mode and
 * fetches default recipients over the network. In the hand-picked modes customSelectList ends with
 * a placeholder whose node id is -1, drawn as the add button; contacts chosen in a child fragment
 * go in before it, and long-press removes entries. getSelectData, isPreset and getSelectCcData
 * turn the current list into request data, and attachFragment must be called before adding
 * contacts or loading copy recipients, since both go through that fragment.
 */
package com.ralbelio.cloudoa.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringDef;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.base.BaseViewHolder;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.utils.ContactAvatarUtil;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.JsonLoaderCallBack;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.base.utils.network.jsonpaser.JsonUtils;
import com.ralbelio.base.widget.AvatarView;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.ApproversInfoBean;
import com.ralbelio.cloudoa.data.ContactPersonBean;
import com.ralbelio.cloudoa.data.MemberDataBean;
import com.ralbelio.cloudoa.fragments.ApprovalInitialFragment;
import com.ralbelio.cloudoa.fragments.SelectContactFragment;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.widget.dialog.ListSelectDialogWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * Acts as its own JsonLoaderCallBack, so the copy-recipient request made in getCSUser reports back
 * to onJsonDataGetSuccess or onJsonDataGetFailed.
 */
public class ApprovalListItemLayout extends LinearLayout implements JsonLoaderCallBack {

    private final String UUID = java.util.UUID.randomUUID().toString();
    private TextView mSubTitleView;
    private RecyclerView mRecyclerView;
    private TextView mDesTextView;

    private Context mContext;

    private BaseFragment attachedFragment;

    /**
     * True when the list came from admin presets through setData(true, ...); read by isPreset,
     * getSelectData and hasPersetUserInfo.
     */
    private boolean hasSet;
    /**
     * Preset node list, non-null only in preset mode, where it is also the adapter's list, so
     * choices made through the pick dialog are written into these same beans.
     */
    private List<ApproversInfoBean.ApproverBean> approvalList;
    /**
     * Rule nodes from setData(false, ...); its size is the most approvers that may be added by
     * hand, and its entries supply node id, name and order to each added person in turn.
     */
    private List<ApproversInfoBean.ApproverBean> customRuleApproverList;
    /**
     * Hand-picked entries followed by the add placeholder; this is the adapter's list in rule and
     * copy-recipient modes.
     */
    private List<ApproversInfoBean.ApproverBean> customSelectList;
    private ItemListAdapter itemListAdapter;

    // 记录选择的用户（只记录自动填充的数据，单人选择无效）

    private int tempCurrentSelctedIndex = -1;

    public ApprovalListItemLayout(Context context) {
        this(context, null);
    }

    public ApprovalListItemLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ApprovalListItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ApprovalListItemLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Head count; in hand-picked modes it is the list size minus the placeholder, and initView
     * keeps the view GONE.
     */
    private TextView tv_count;

    private void initView(Context context) {
        Log.i("xljx", "initView");
        mContext = context;

        LayoutInflater.from(mContext).inflate(R.layout.layout_item_approval_list, this);
        mSubTitleView = (TextView) findViewById(R.id.tv_sub_title);
        mDesTextView = (TextView) findViewById(R.id.tv_des);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_count.setVisibility(GONE);

        // Four avatars per row.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 4);
        mRecyclerView.setLayoutManager(gridLayoutManager);

        // Starts with no data; setData supplies the list.
        itemListAdapter = new ItemListAdapter(mContext, null);
        itemListAdapter.setItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener2() {
            @Override
            public void itemClick(final int position) {
                // An empty preset list with no rule makes every tap do nothing.
                if (approvalList != null && approvalList.isEmpty() && customRuleApproverList == null) {
                    // 审批人未设置，且没有自定义规则，不允许编辑
                } else if (approvalList != null && approvalList.size() > 0) {
                    // Preset mode: a tap opens the pick dialog only for a node with more than one
                    // candidate, because setData has already selected lone candidates.
                    final ApproversInfoBean.ApproverBean approverBean = itemListAdapter.getData().get(position);
                    // 审批人已设置且只有一个可能选择，不需要编辑
                    final ArrayList<ApproversInfoBean.ApproverUserBean> itemUserList = approverBean.getUsers();
                    if (itemUserList != null && itemUserList.size() > 1) {
                        String[] userNameList = new String[itemUserList.size()];
                        // Reset, so the dialog opens with no preselection unless one candidate is
                        // already marked selected.
                        tempCurrentSelctedIndex = -1;
                        for (int i = 0; i < itemUserList.size(); i++) {
                            final ApproversInfoBean.ApproverUserBean userBean = itemUserList.get(i);
                            userNameList[i] = userBean.getName();
                            if (userBean.isSelect()) {
                                tempCurrentSelctedIndex = i;
                            }
                        }

                        ListSelectDialogWrapper.show(mContext, "请选择", userNameList, tempCurrentSelctedIndex, new ListSelectDialogWrapper.DataSelectorFinishListener() {
                            @Override
                            public void finish(int index, String data, boolean isAuto) {
                                // Marks exactly the chosen candidate and clears the rest, so
                                // convertBean later finds one selected user for this node;
                                // choosing index 2 of 3 leaves only the third flagged.
                                tempCurrentSelctedIndex = index;
                                for (int indexInner = 0; indexInner < itemUserList.size(); indexInner++) {
                                    if (indexInner == tempCurrentSelctedIndex) {
                                        itemUserList.get(indexInner).setSelect(true);
                                    } else {
                                        itemUserList.get(indexInner).setSelect(false);
                                    }
                                }
                                approverBean.setUsers(itemUserList);
                                // Redraws just this cell so the holder shows the newly chosen
                                // name.
                                itemListAdapter.notifyItemChanged(position);
                            }
                        }, false);
                    }
                } else {
                    // 没有设置审批人
                    // 是否是自定义规则
                    boolean isCustomRule = approvalList == null && customRuleApproverList != null;
                    // 是否是添加按钮
                    boolean isAddButton = (position == itemListAdapter.getItemCount() - 1);
                    // hasNoRule covers copy-recipient mode, where neither list has been set.
                    boolean hasNoRule = (approvalList == null && customRuleApproverList == null);
                    // Only the last cell, the add placeholder, opens contact selection; other taps
                    // in these modes do nothing.
                    if ((isCustomRule || hasNoRule) && isAddButton) {
                        final BaseFragment fg = (BaseFragment) FragmentFactory.getInstance().createFragment(SelectContactFragment.class);
                        Bundle bun = new Bundle();
                        // Arguments read by SelectContactFragment; their meaning lies in that
                        // fragment.
                        bun.putString("selectEnabled", "true");
                        bun.putInt("selectNum", 0);
                        fg.setArguments(bun);
                        // Request code 1111 is checked again in the callback so that only this
                        // fragment's result is handled.
                        fg.setCustomFragmentBackListener(1111, new BaseFragment.ICustomFragmentBackListener() {
                            @Override
                            public void OnFragmentBackDataEvent(int code, int ret, Object userData) {
                                // Only a RESULT_OK reply with code 1111 and a non-null list
                                // changes the selection; each member is reduced to an id and name
                                // pair for reshowSelectedContactList.
                                if (ret == Activity.RESULT_OK && code == 1111) {
                                    ArrayList<MemberDataBean> list = (ArrayList<MemberDataBean>) userData;
                                    if (list != null) {
                                        ArrayList<ContactPersonBean> selects = new ArrayList<>();
                                        for (MemberDataBean bean : list) {
                                            ContactPersonBean contactPersonBean = new ContactPersonBean();
                                            contactPersonBean.setUserId(bean.getUserId());
                                            contactPersonBean.setUserName(bean.getUserName());
                                            selects.add(contactPersonBean);
                                        }
                                        reshowSelectedContactList(selects);
                                    }
                                }
                            }
                        });
                        // Without an earlier attachFragment call the selection screen is never
                        // shown.
                        if (attachedFragment != null) {
                            attachedFragment.replaceChildContainer(fg);
                        }
                    }
                }
            }

            @Override
            public void itemLongClick(int position) {
                // Deletion happens only in hand-picked modes, when the last entry is the
                // placeholder and the pressed cell comes before it, so the placeholder itself
                // cannot be removed.
                if (customSelectList != null && !customSelectList.isEmpty()) {
                    final ApproversInfoBean.ApproverBean approverBean = customSelectList.get(customSelectList.size() - 1);
                    // 可以删除
                    if (approverBean.getNodeId().equals("-1") && position < customSelectList.size() - 1) {
                        // 删除这个并向前移动一个
                        ApproversInfoBean.ApproverBean beanDelete = customSelectList.remove(position);
                        // 刷新以下列表
                        itemListAdapter.notifyDataSetChanged();
                        // 从后向前遍历（跳过最后的添加按钮），节点信息依次继承
                        for (int i = customSelectList.size() - 1 - 1; i >= position; i--) {
                            // Walking back to front lets each entry copy its predecessor's node
                            // info before that predecessor is overwritten. Example: for
                            // [A,B,C,D,add], a long-press on B leaves [A,C,D,add]; i=2 gives D the
                            // node of C, then i=1 gives C the node of B, so node order is kept.
                            ApproversInfoBean.ApproverBean tempBean = customSelectList.get(i);
                            if (i == position) {
                                // 被删除的位置，继承被删除的节点信息
                                tempBean.setNodeId(beanDelete.getNodeId());
                                tempBean.setNodeName(beanDelete.getNodeName());
                                tempBean.setOrderNum(beanDelete.getOrderNum());
                            } else {
                                ApproversInfoBean.ApproverBean tempBeanPre = customSelectList.get(i - 1);
                                tempBean.setNodeId(tempBeanPre.getNodeId());
                                tempBean.setNodeName(tempBeanPre.getNodeName());
                                tempBean.setOrderNum(tempBeanPre.getOrderNum());
                            }
                        }
                        // 震动反馈
                        Vibrator vib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                        // Vibrates for 200 ms as feedback, which needs the vibrate permission.
                        vib.vibrate(200);

                        // 刷新
                        itemListAdapter.setList(customSelectList);
                    }
                }
            }
        });
        mRecyclerView.setAdapter(itemListAdapter);
    }

    private void reshowSelectedContactList(ArrayList<ContactPersonBean> selectList) {
        // count is the total after adding: the new picks plus the existing entries, with the
        // placeholder left out.
        int count = selectList.size() + ((customSelectList.size() - 1));

        int realAddCount = selectList.size();
        if (customRuleApproverList != null) {
            // Past the rule cap, only the free slots are filled, taken from the front of the
            // selection. Example: with a cap of 3, one person already added (list size 2) and four
            // picked, count is 5 > 3, so realAddCount = 3 - 1 = 2.
            if (count > customRuleApproverList.size()) {
                // 超过最大数量需要截取
                int overCount = customRuleApproverList.size() - ((customSelectList.size() - 1));
                // Clamped so that a list already at or past the cap adds nothing.
                overCount = overCount < 0 ? 0 : overCount;
                realAddCount = overCount;
                ToastShow.toastLong("允许添加审批人的最大数量为" + customRuleApproverList.size() + "个");
            }
        }

        List<ApproversInfoBean.ApproverBean> approverBeanList = new ArrayList<>();

        List<ContactPersonBean> tempList = new ArrayList<>();
        for (int i = 0; i < realAddCount; i++) {
            final ContactPersonBean personBean = selectList.get(i);
            // 添加重复的过滤
            if (!tempList.contains(personBean)) {
                tempList.add(personBean);
                ApproversInfoBean.ApproverBean approverBean = new ApproversInfoBean.ApproverBean();
                if (customRuleApproverList != null && !customRuleApproverList.isEmpty()) {
                    // Index size + i - 1 is the existing count plus i, which is the next free rule
                    // node; with one entry already added, the first pick takes rule node 1.
                    ApproversInfoBean.ApproverBean ruleNode = customRuleApproverList.get(customSelectList.size() + i - 1);
                    approverBean.setNodeId(ruleNode.getNodeId());
                    approverBean.setNodeName(ruleNode.getNodeName());
                    approverBean.setOrderNum(ruleNode.getOrderNum());

                }
                approverBean.setDirectorDeptId("");
                approverBean.setRoleName("");
                // Hand-added entries carry a single candidate, which the holder marks selected
                // when it binds.
                approverBean.setUserType("userId");

                ApproversInfoBean.ApproverUserBean approverUserBean = new ApproversInfoBean.ApproverUserBean();
                approverUserBean.setId(personBean.getUserId());
                approverUserBean.setName(personBean.getUserName());

                ArrayList<ApproversInfoBean.ApproverUserBean> approverUserBeans = new ArrayList<>();
                approverUserBeans.add(approverUserBean);
                approverBean.setUsers(approverUserBeans);

                approverBeanList.add(approverBean);
            }
        }
        tempList.clear();
        if (customSelectList != null && customSelectList.size() >= 1) {
            // In copy-recipient mode each new person is compared with the existing entries by
            // first user id; the inner loop stops at the first match, and the bean goes in before
            // the placeholder only if isAdd has been set.
            if (type.equals(TYPE_CC)) {
                // 抄送人去除已存在的重复人员
                for (int i = 0; i < approverBeanList.size(); i++) {
                    ApproversInfoBean.ApproverBean newBean = approverBeanList.get(i);
                    ArrayList<ApproversInfoBean.ApproverUserBean> newUsers = newBean.getUsers();

                    if (newUsers != null && !newUsers.isEmpty()) {
                        boolean isAdd = false;
                        for (int j = 0; j < customSelectList.size(); j++) {
                            ApproversInfoBean.ApproverBean existingBean = customSelectList.get(j);
                            ArrayList<ApproversInfoBean.ApproverUserBean> existingUsers = existingBean.getUsers();

                            if (existingUsers != null && !existingUsers.isEmpty()) {
                                if (newUsers.get(0).getId().equals(existingUsers.get(0).getId())) {
                                    // 存在重复
                                    break;
                                }
                            } else {
                                isAdd = true;
                            }
                        }
                        if (isAdd) {
                            customSelectList.add(customSelectList.size() - 1, newBean);
                        }
                    }
                }
            } else {
                // Approver mode inserts all new entries just before the placeholder.
                customSelectList.addAll(customSelectList.size() - 1, approverBeanList);
            }
        }

        // Resetting the list redraws the grid; the count below leaves out the placeholder.
        itemListAdapter.setList(customSelectList);

        tv_count.setText((customSelectList.size() - 1) + "人");
    }


    /**
     * Needed before contact selection and before the copy-recipient request, because both use this
     * fragment.
     */
    public void attachFragment(@NonNull BaseFragment fragment) {
        this.attachedFragment = fragment;
    }

    /**
     * Preset mode shows the given nodes as they are; rule mode starts with only the add
     * placeholder and treats the list as the cap and the node source.
     */
    public void setData(boolean hasSet, @NonNull List<ApproversInfoBean.ApproverBean> list) {
        this.hasSet = hasSet;
        mSubTitleView.setText("审批人：");
        if (hasSet) {
            approvalList = list;
            customRuleApproverList = null;

            mDesTextView.setText("审批人已由管理员预置");
            for (ApproversInfoBean.ApproverBean approverBean : approvalList) {
                ArrayList<ApproversInfoBean.ApproverUserBean> beanTempList = approverBean.getUsers();
                // 只有一个直接选择
                if (beanTempList.size() == 1) {
                    beanTempList.get(0).setSelect(true);
                }
            }
            itemListAdapter.setList(approvalList);

            if (approvalList == null || approvalList.isEmpty()) {
                tv_count.setText("0人");
            } else {
                tv_count.setText(approvalList.size() + "人");
            }
        } else {

            approvalList = null;
            // Rule mode: the list may be null or empty, and its size becomes the cap in
            // reshowSelectedContactList.
            customRuleApproverList = list;

            if (customRuleApproverList == null || customRuleApproverList.isEmpty()) {
                mDesTextView.setText("管理员未定义选择人员规则!");
            } else {
                mDesTextView.setText("允许添加的最大人员数量为" + customRuleApproverList.size() + "人");
            }

            // Starts with only the add placeholder, marked by node id -1, which the holder draws
            // as the add button.
            customSelectList = new ArrayList<>();
            ApproversInfoBean.ApproverBean bean = new ApproversInfoBean.ApproverBean();
            bean.setNodeId("-1");
            customSelectList.add(bean);

            itemListAdapter.setList(customSelectList);
            tv_count.setText("0人");
        }
    }

    /**
     * 抄送人使用
     */
    public void setData(String processkey) {
        mSubTitleView.setText("抄送人：");
        mDesTextView.setText("审批通过后，通知抄送人");

        // Starts the request before customSelectList is rebuilt below; onJsonDataGetSuccess
        // prepends the fetched people to customSelectList as it stands when the response is
        // handled.
        getCSUser(processkey);

        customSelectList = new ArrayList<>();
        ApproversInfoBean.ApproverBean bean = new ApproversInfoBean.ApproverBean();
        bean.setNodeId("-1");
        customSelectList.add(bean);

        itemListAdapter.setList(customSelectList);
        tv_count.setText("0人");
    }

    private void getCSUser(String processkey) {
        // Uses the attached fragment's context, so attachFragment must have been called first.
        JsonLoader mJsonLoader = new JsonLoader(attachedFragment.getContext(), this);

        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.QUERYPROCESSCOPYPERSON;

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("processkey", processkey);

        // The process key is sent as a JSON body by POST, and request code 0 ties the reply to
        // onJsonDataGetSuccess.
        rv.isAsJsonContent = true;
        rv.jsonParam = JsonUtils.writeValueAsString(hashMap);
        mJsonLoader.load(rv,
                null,
                new TypeReference<VitoJsonTemplateBean<ArrayList<ContactPersonBean>>>() {
                },
                JsonLoader.MethodType.MethodType_Post, 0);
    }

    @Override
    public void onJsonDataGetSuccess(Object re_data, int reqcode) {
        // Only request code 0, the one issued by getCSUser, is handled.
        if (reqcode == 0) {
            if (re_data != null && re_data instanceof VitoJsonTemplateBean) {
                VitoJsonTemplateBean<ArrayList<ContactPersonBean>> bean =
                        (VitoJsonTemplateBean<ArrayList<ContactPersonBean>>) re_data;
                if (bean != null) {
                    ArrayList<ContactPersonBean> data = bean.getData();
                    if (data != null && data.size() > 0) {
                        // Each returned contact becomes an entry with one candidate and no node
                        // id, so the holder draws it as a person and not as the add button.
                        List<ApproversInfoBean.ApproverBean> list = new ArrayList<>();
                        for (int i = 0; i < data.size(); i++) {
                            ApproversInfoBean.ApproverBean approverBean = new ApproversInfoBean.ApproverBean();
                            approverBean.setDirectorDeptId("");
                            approverBean.setRoleName("");
                            approverBean.setUserType("userId");

                            ArrayList<ApproversInfoBean.ApproverUserBean> approverUserBeans = new ArrayList<>();
                            ContactPersonBean p = data.get(i);
                            ApproversInfoBean.ApproverUserBean approverUserBean = new ApproversInfoBean.ApproverUserBean();
                            approverUserBean.setId(p.getUserId());
                            approverUserBean.setName(p.getUserName());
                            approverUserBeans.add(approverUserBean);

                            approverBean.setUsers(approverUserBeans);
                            list.add(approverBean);
                        }
                        // Inserted at the front, keeping the placeholder last.
                        customSelectList.addAll(0, list);
                        itemListAdapter.setList(customSelectList);
                    }
                }
            }
        }
    }

    @Override
    public void onJsonDataGetFailed(int re_code, String re_info, int reqcode) {
        // A failure only shows the returned message as a toast.
        ToastShow.toastShort(re_info);
    }

    /**
     * Type values; TYPE_CC turns on the user-id duplicate check in reshowSelectedContactList.
     */
    public static final String TYPE_APPROVAL = "approval";
    public static final String TYPE_CC = "ccUser";

    @StringDef({TYPE_APPROVAL,
            TYPE_CC})
    public @interface Type {
    }

    /**
     * Defaults to approval mode.
     */
    private String type = TYPE_APPROVAL;

    // 设置类型，不需要选择图标
    public void setType(@Type String type) {
        // Every setType call hides the adapter's indicators, whatever the type.
        this.type = type;
        if (itemListAdapter != null) {
            itemListAdapter.showIndicator(false);
        }
    }

    public String getType() {
        // Falls back to approval when type is null or empty.
        return TextUtils.isEmpty(type) ? TYPE_APPROVAL : type;
    }

    /**
     * True only in preset mode when some node after the first has no selected candidate, because
     * convertBean drops such nodes. Example: three preset nodes with the third unselected give two
     * converted entries, and 3 > 2. A null result, from an unselected first node, counts as false.
     */
    public boolean isPreset() {
        boolean isPreset = false;

        if (hasSet && approvalList != null) {
            ArrayList<ApprovalInitialFragment.ApproverBean> convertList = convertBean(itemListAdapter.getData());
            if (convertList == null) {
                isPreset = false;
            } else {
                isPreset = approvalList.size() > convertList.size();
            }
        }

        return isPreset;
    }

    @Nullable
    public ArrayList<ApprovalInitialFragment.ApproverBean> getSelectData() {
        // Null when the first preset node is unselected or when only the placeholder is present.
        ArrayList<ApprovalInitialFragment.ApproverBean> list = null;
        if (hasSet && approvalList != null) {
            list = convertBean(itemListAdapter.getData());
        } else {
            if (customSelectList != null && customSelectList.size() > 1) {
                List<ApproversInfoBean.ApproverBean> tempList = new ArrayList<>();
                for (ApproversInfoBean.ApproverBean b : customSelectList) {
                    tempList.add(b);
                }
                // 最后是占位使用的，剔除
                tempList.remove(tempList.size() - 1);
                // Converts the copy made without the placeholder.
                list = convertBean(tempList);
            }
        }
        return list;
    }

    // 由后台生成的暂不可以修改
    public boolean hasPersetUserInfo() {
        // True exactly in preset mode.
        return hasSet && approvalList != null;
    }

    // 转换真实数据
    private static ArrayList<ApprovalInitialFragment.ApproverBean> convertBean(@NonNull List<ApproversInfoBean.ApproverBean> orgList) {
        // The first pass returns null when the first node has no selected candidate; later
        // incomplete nodes do not stop the conversion.
        ArrayList<ApprovalInitialFragment.ApproverBean> resultList;
        // 审批人是否选择完毕
        boolean hasSelectOver = true;

        // 判断审批人是否选择完整
        for (ApproversInfoBean.ApproverBean approverBean : orgList) {
            ArrayList<ApproversInfoBean.ApproverUserBean> approverUserBeans = approverBean.getUsers();
            if (approverUserBeans == null) {
                hasSelectOver = false;
            } else {
                boolean hasOneSelect = false;
                for (ApproversInfoBean.ApproverUserBean userBean : approverUserBeans) {
                    if (userBean.isSelect()) {
                        hasOneSelect = true;
                        break;
                    }
                }
                if (!hasOneSelect) {
                    hasSelectOver = false;
                }
            }

            // 第一个审批人没有选择，中断
            if (!hasSelectOver && orgList.indexOf(approverBean) == 0) {
                // indexOf finds the first equal element, so this check fires for the node at the
                // head of the list.
                return null;
            }
        }

        resultList = new ArrayList<>();
        for (int i = 0; i < orgList.size(); i++) {
            ApproversInfoBean.ApproverBean approverBean = orgList.get(i);
            ApproversInfoBean.ApproverUserBean selectedUser = null;
            // The second pass takes the first selected candidate of each node and skips nodes
            // without one. The order number is the node's position plus one, counting skipped
            // nodes, so [selected, unselected, selected] yields order numbers 1 and 3.
            for (ApproversInfoBean.ApproverUserBean userBean : approverBean.getUsers()) {
                if (userBean.isSelect()) {
                    selectedUser = userBean;
                    break;
                }
            }

            if (selectedUser != null) {
                ApprovalInitialFragment.ApproverBean bean = new ApprovalInitialFragment.ApproverBean(
                        1,
                        approverBean.getNodeId(),
                        i + 1,
                        selectedUser.getId(),
                        approverBean.getUserType());
                resultList.add(bean);
            }
        }
        return resultList;
    }

    public String getSelectCcData() {
        // Empty string when the list is null or empty; otherwise the first candidate id of each
        // entry joined by commas, such as id1,id2.
        String selectedStr = "";
        if (customSelectList != null && !customSelectList.isEmpty()) {
            // The trailing placeholder is removed from a copy, so customSelectList still ends
            // with the add entry.
            List<ApproversInfoBean.ApproverBean> ccList = new ArrayList<>(customSelectList);
            ccList.remove(ccList.size() - 1);
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < ccList.size(); i++) {
                ApproversInfoBean.ApproverBean b = ccList.get(i);
                if (i == 0) {
                    // Each entry before the placeholder is expected to have at least one user.
                    builder.append(b.getUsers().get(0).getId());
                } else {
                    builder.append(",")
                            .append(b.getUsers().get(0).getId());
                }
            }

            selectedStr = builder.toString();
        }
        return selectedStr;
    }

    public boolean hasSet() {
        return this.hasSet;
    }

    private class ItemListAdapter extends BaseRecyclerViewAdapter<ApproversInfoBean.ApproverBean, ItemListViewHolder> {

        /**
         * Cleared by setType; the last cell never shows the indicator.
         */
        private boolean showIndicator = true;

        public ItemListAdapter(Context context, @Nullable List<ApproversInfoBean.ApproverBean> list) {
            super(context, list);
        }

        @Override
        public ApprovalListItemLayout.ItemListViewHolder getViewHolder(ViewGroup parent, int viewType,
                                                                       BaseRecyclerViewAdapter.OnItemClickListener listener,
                                                                       BaseRecyclerViewAdapter.OnItemClickListener2 listener2) {
            return new ApprovalListItemLayout.ItemListViewHolder(
                    LayoutInflater.from(mContext).inflate(R.layout.layout_list_item_approval, parent, false), listener, listener2);
        }

        @Override
        public void onBindViewHolder(ApprovalListItemLayout.ItemListViewHolder holder, int position) {
            // Runs after the base binding, so the indicator visibility chosen here is the last one
            // set in this method.
            super.onBindViewHolder(holder, position);
            if (position == getItemCount() - 1) {
                holder.img_indicator.setVisibility(View.GONE);
            } else {
                if (showIndicator) {
                    holder.img_indicator.setVisibility(View.VISIBLE);
                } else {
                    holder.img_indicator.setVisibility(View.GONE);
                }
            }
            // Logs the selection state of every entry on each bind and leaves the data unchanged.
            for (ApproversInfoBean.ApproverBean bean : dataList) {
                ArrayList<ApproversInfoBean.ApproverUserBean> beanTempList = bean.getUsers();
                if (beanTempList != null && beanTempList.size() > 0) {
                    Log.i("xljx-test", "" + beanTempList.get(0).isSelect());
                } else {
                    Log.i("xljx-test", "null");
                }
            }
        }

        public void showIndicator(boolean show) {
            this.showIndicator = show;
        }
    }

    private class ItemListViewHolder extends BaseViewHolder<ApproversInfoBean.ApproverBean> {
        private AvatarView avatar_view;
        private TextView tv_sub_name;
        private TextView tv_sub_class;
        private ImageView img_indicator;

        public ItemListViewHolder(View itemView, BaseRecyclerViewAdapter.OnItemClickListener listener,
                                  BaseRecyclerViewAdapter.OnItemClickListener2 listener2) {
            super(itemView, listener, listener2);
            avatar_view = (AvatarView) itemView.findViewById(R.id.avatar_view);
            tv_sub_name = (TextView) itemView.findViewById(R.id.tv_sub_name);
            tv_sub_class = (TextView) itemView.findViewById(R.id.tv_sub_class);
            img_indicator = (ImageView) itemView.findViewById(R.id.img_indicator);
        }

        @Override
        public void setData(ApproversInfoBean.ApproverBean data) {
            // An entry with no node id, or with any id other than -1, is a real node; -1 marks the
            // add placeholder.
            if (TextUtils.isEmpty(data.getNodeId()) || !data.getNodeId().equals("-1")) {
                // 审批人
                ArrayList<ApproversInfoBean.ApproverUserBean> beanTempList = data.getUsers();
                if (beanTempList.size() == 0) {
                } else {
                    int roundSelectIndex = -1;
                    if (beanTempList.size() == 1) {
                        // Binding marks a lone candidate selected, so hand-added and fetched
                        // entries are selected once they have been bound.
                        beanTempList.get(0).setSelect(true);
                    }
                    for (int i = 0; i < beanTempList.size(); i++) {
                        final ApproversInfoBean.ApproverUserBean userBean = beanTempList.get(i);
                        if (userBean.isSelect()) {
                            // 找到选择的，显示选择的名字
                            roundSelectIndex = i;
                            break;
                        }
                    }
                    // No candidate selected: shows the add icon with a prompt to choose a person.
                    if (roundSelectIndex < 0) {
                        // 没有选择
                        Drawable invitePic = ContextCompat.getDrawable(itemView.getContext(), R.drawable.add_person);
                        ContactAvatarUtil.setAvatar(avatar_view, "", invitePic, invitePic);
                        tv_sub_name.setText("选择人员");

                        tv_sub_class.setText("");
                        tv_sub_class.setVisibility(INVISIBLE);
                        img_indicator.setVisibility(INVISIBLE);
                    } else {
                        // Shows the chosen candidate's avatar and name, with the node name as a
                        // subtitle when there is one.
                        ContactAvatarUtil.setAvatar(avatar_view, data.getUsers().get(roundSelectIndex).getId(),
                                data.getUsers().get(roundSelectIndex).getName(), null, null);
                        tv_sub_name.setText(data.getUsers().get(roundSelectIndex).getName());
                        String className = data.getNodeName();
                        if (TextUtils.isEmpty(className)) {
                            tv_sub_class.setText("");
                            tv_sub_class.setVisibility(View.GONE);
                        } else {
                            tv_sub_class.setText(className);
                            tv_sub_class.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // Set for every real node, after either branch above.
                img_indicator.setVisibility(View.VISIBLE);
            } else {
                // 添加的按钮
                Drawable invitePic = ContextCompat.getDrawable(itemView.getContext(), R.drawable.add_person);
                ContactAvatarUtil.setAvatar(avatar_view, "", invitePic, invitePic);
                tv_sub_name.setText("添加人员");
                tv_sub_class.setText("");
                tv_sub_class.setVisibility(INVISIBLE);

                img_indicator.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Only delegates to LinearLayout.
     */
    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
    }

    public List<ApproversInfoBean.ApproverBean> getRuleData() {
        // Returns the preset list, which is null outside preset mode.
        return approvalList;
    }
}
