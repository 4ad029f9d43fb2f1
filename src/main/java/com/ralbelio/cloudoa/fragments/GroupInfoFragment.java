/*
 * Shows a group's settings and lets the user edit them. The group id comes from the fragment
 * arguments, and requestPeople fetches that group's details and members. doThingsByJsonOk picks
 * its branch by request code: it fills the name field and the member grid, and shows either the
 * disband entry or the quit entry, depending on whether the group's user id matches the logged-in
 * user. For that user a placeholder member with id "-1" is added to the grid. Tapping it copies
 * the members into ContactController's shared select list, registers this fragment as a listener
 * and opens ContactFragment. onSelectChanged diffs the new selection against the loaded members
 * into the static addlist and dellist, and the save button set up in onResume posts the name with
 * the comma-joined ids.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.suke.widget.SwitchButton;
import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.account.LoginResult;
import com.ralbelio.cloudoa.adapter.GroupMemberAdapter;
import com.ralbelio.cloudoa.controller.ContactController;
import com.ralbelio.cloudoa.data.ContactPersonBean;
import com.ralbelio.cloudoa.data.GroupDetailBean;
import com.ralbelio.cloudoa.data.GroupInfoBaseBean;
import com.ralbelio.cloudoa.data.GroupUserBean;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.widget.AlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class GroupInfoFragment extends BaseFragment implements ContactController.ContactSelectListener{

    /**
     * Request codes passed to JsonLoader.load and handed back as reqcode, so doThingsByJsonOk and
     * doThingsByJsonFail know which request answered.
     */
    private static final int REQUEST_PEOPLE = 0;
    private static final int DISBAND_GROUP = 1;
    private static final int QUIT_GROUP = 2;
    private static final int UPDATE_GROUP_INFO = 3;

    RecyclerView mMemberRecyclerView;
    EditText mEtGroupName;
    SwitchButton mSbChatTop, mSbNoDisturb;
    LinearLayout mLLClearHis, mLLDisbandGroup, mLLQuitGroup, mLLGroupDisk;
    /**
     * Placeholder grid entry whose user id becomes "-1" in initContent. It is appended only when
     * the user is admin, and itemClick recognizes it by that id.
     */
    ContactPersonBean mEditPerson = new ContactPersonBean();
    GroupMemberAdapter mGroupMemberAdapter;
    /**
     * contactPersonBeen is what the adapter shows, placeholder included. copycontactPersonBeen
     * keeps the members as loaded and is the baseline that onSelectChanged compares against.
     */
    ArrayList<ContactPersonBean> contactPersonBeen = new ArrayList<>();
    ArrayList<ContactPersonBean> copycontactPersonBeen = new ArrayList<>();

    /**
     * Set when the placeholder is tapped. onResume then shows the save button, and onBackPressed
     * asks before leaving.
     */
    boolean isEdited = false;
    private String mLocalGroupId;
    boolean isAdmin = false;

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_groupinfo, null);
    }

    @Override
    public void findViews() {
        mEtGroupName = (EditText) contentView.findViewById(R.id.et_group_name);
        mSbChatTop = (SwitchButton) contentView.findViewById(R.id.sb_chat_top);
        mSbNoDisturb = (SwitchButton) contentView.findViewById(R.id.sb_no_disturb);
        mLLClearHis = (LinearLayout) contentView.findViewById(R.id.clear_history);
        mLLDisbandGroup = (LinearLayout) contentView.findViewById(R.id.disband_group);
        mLLQuitGroup = (LinearLayout) contentView.findViewById(R.id.quit_group);
        mLLGroupDisk = (LinearLayout) contentView.findViewById(R.id.group_disk);
        mMemberRecyclerView = (RecyclerView) contentView.findViewById(R.id.grid_member);
    }

    @Override
    public void initHeader() {
        header.setTitle(R.string.group_setting);
        // requestPeople reads this id, so it has to be set before initContent runs. getArguments
        // must hold a "localGroupId" entry.
        mLocalGroupId = getArguments().getString("localGroupId");
    }

    @Override
    public void initContent() {
        // The reply arrives later in doThingsByJsonOk under REQUEST_PEOPLE. addlist and dellist
        // are static and would otherwise still hold changes from an earlier instance.
        requestPeople();
        //清空集合
        addlist.clear();
        dellist.clear();
        mSbChatTop.setOnCheckedChangeListener(mChatTopOnCheckedChangeListener);
        mSbNoDisturb.setOnCheckedChangeListener(mNoDisturbOnCheckedChangeListener);
        mLLClearHis.setOnClickListener(mClearHisOnClickListener);
        mLLQuitGroup.setOnClickListener(mQuitOnClickListener);
        mLLDisbandGroup.setOnClickListener(mDisbandOnClickListener);
        mLLGroupDisk.setOnClickListener(mGroupDiskOnClickListener);
        // Created empty. Its list is set and it is attached to the RecyclerView only after the
        // member reply arrives.
        mGroupMemberAdapter = new GroupMemberAdapter(mContext, null);
        mEditPerson.setUserId("-1");
    }

    @Override
    public void setListener() {

    }

    private void requestPeople() {
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.GROUP_USER;
        requestVo.requestDataMap = new HashMap<>();
        requestVo.requestDataMap.put("groupId", mLocalGroupId);
        JsonLoader loader = new JsonLoader(getActivity(), this);
        // The reply is parsed as a VitoJsonTemplateBean wrapping a GroupInfoBaseBean, which is the
        // type the REQUEST_PEOPLE branch casts getData to.
        loader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<GroupInfoBaseBean>>() {
        }, JsonLoader.MethodType.MethodType_Post, REQUEST_PEOPLE);
        showWaitDialog();
    }

    private SwitchButton.OnCheckedChangeListener mChatTopOnCheckedChangeListener = new SwitchButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        }
    };

    private SwitchButton.OnCheckedChangeListener mNoDisturbOnCheckedChangeListener = new SwitchButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(SwitchButton view, boolean isNotDisturb) {
        }
    };

    private View.OnClickListener mClearHisOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    private View.OnClickListener mQuitOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing is sent until the positive button is pressed. The quit request carries both
            // the group id and the logged-in user's id.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.quit_group_confirm);
            builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    RequestVo requestVo = new RequestVo();
                    requestVo.requestUrl = Comments.QUIT_GROUP;
                    requestVo.requestDataMap = new HashMap<>();
                    requestVo.requestDataMap.put("groupId", mLocalGroupId);
                    requestVo.requestDataMap.put("userId", LoginResult.getInstance().getLoginData().getUserId());
                    JsonLoader loader = new JsonLoader(getActivity(), GroupInfoFragment.this);
                    loader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean>() {
                    }, JsonLoader.MethodType.MethodType_Post, QUIT_GROUP);
                    showWaitDialog();
                }
            });
            // Cancel is drawn in red and OK in the primary colour. The disband and back-press
            // dialogs use the same scheme.
            builder.setNegativeTextColor(ContextCompat.getColor(getActivity(), android.R.color.holo_red_light));
            builder.setPositiveTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
            builder.create().show();
        }
    };

    private View.OnClickListener mDisbandOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.disband_group_confirm);
            builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    RequestVo requestVo = new RequestVo();
                    requestVo.requestUrl = Comments.DISBAND_GROUP;
                    requestVo.requestDataMap = new HashMap<>();
                    // Disbanding sends the group id under the key "id", while the member request
                    // and the quit request use "groupId".
                    requestVo.requestDataMap.put("id", mLocalGroupId);
                    JsonLoader loader = new JsonLoader(getActivity(), GroupInfoFragment.this);
                    loader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean>() {
                    }, JsonLoader.MethodType.MethodType_Post, DISBAND_GROUP);
                    showWaitDialog();
                }

            });
            builder.setNegativeTextColor(ContextCompat.getColor(getActivity(), android.R.color.holo_red_light));
            builder.setPositiveTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
            builder.create().show();
        }
    };

    private View.OnClickListener mGroupDiskOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the group's file list. Passing the group id makes it start in that group's
            // folder.
            Fragment fg = FragmentFactory.getInstance().createFragment(CloudDiskMyFilesFragment.class);
            Bundle bundle = new Bundle();
            bundle.putString("name", getResources().getString(R.string.group_files));
            bundle.putString("groupId", mLocalGroupId); //初始化进入当前群组的父目录
            fg.setArguments(bundle);
            replaceChildContainer(fg, true);
        }
    };

    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        hideWaitDialog();
        VitoJsonTemplateBean templateBean = (VitoJsonTemplateBean) re_data;
        if (templateBean.getCode() == 0) {
            Fragment fg;
            switch (reqcode) {
                case REQUEST_PEOPLE: {
                    GroupInfoBaseBean groupInfoBaseBean = (GroupInfoBaseBean) templateBean.getData();
                    GroupDetailBean groupDetailBean = groupInfoBaseBean.getGroupDetail();
                    ArrayList<GroupUserBean> groupUserBeen = groupInfoBaseBean.getGroupUsers();
                    mEtGroupName.setText(groupDetailBean.getGroupName());
                    // Each member is looked up in ContactController's fast-search map by user id.
                    // Ids not found there are skipped, so both lists hold only known contacts, in
                    // reply order.
                    for (GroupUserBean groupUserBean : groupUserBeen) {
                        ContactPersonBean personBean = ContactController.getInstance().getFastSearchMap().get(groupUserBean.getUserId());
                        if (personBean != null) {
                            contactPersonBeen.add(personBean);
                            copycontactPersonBeen.add(personBean);
                        }
                    }

                    // With no user id in the group detail, neither branch runs. The name field,
                    // the disband and quit entries keep their layout state, and no placeholder is
                    // added.
                    if (groupDetailBean.getUserId() != null) {
                        if (groupDetailBean.getUserId().equals(LoginResult.getInstance().getLoginData().getUserId())) {
                            isAdmin = true;
                            mEtGroupName.setEnabled(true);
                            mLLDisbandGroup.setVisibility(View.VISIBLE);
                            mLLQuitGroup.setVisibility(View.GONE);
                            // Added after every member, so the placeholder shows last in the grid.
                            contactPersonBeen.add(mEditPerson);
                        } else {
                            mEtGroupName.setEnabled(false);
                            mLLDisbandGroup.setVisibility(View.GONE);
                            mLLQuitGroup.setVisibility(View.VISIBLE);
                        }
                    }
                    mGroupMemberAdapter.setList(contactPersonBeen);

                    mGroupMemberAdapter.setItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
                        @Override
                        public void itemClick(int position) {
                            // Only a tap on the placeholder (id "-1") does anything. Taps on real
                            // members are ignored.
                            if (mGroupMemberAdapter.getData() != null && !mGroupMemberAdapter.getData().isEmpty()) {
                                if (mGroupMemberAdapter.getData().get(position).getUserId().equals(String.valueOf(-1))) {
                                    isEdited = true;
                                    Fragment fragment = FragmentFactory.getInstance().createFragment(ContactFragment.class);
                                    // The placeholder is taken out before copying so that the
                                    // picker's select list holds only real members.
                                    // onSelectChanged puts it back.
                                    if (contactPersonBeen.contains(mEditPerson)) {
                                        contactPersonBeen.remove(mEditPerson);
                                    }
                                    ContactController.getInstance().getSelectList().clear();
                                    ContactController.getInstance().getSelectList().addAll(contactPersonBeen);
                                    // Registered so that onSelectChanged runs when the picker
                                    // changes the selection. onResume removes the registration
                                    // when this fragment is shown again.
                                    ContactController.getInstance().getSelectListeners().add(GroupInfoFragment.this);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("Mode", -1);
                                    fragment.setArguments(bundle);
                                    replaceChildContainer(fragment, true);
                                }
                            }

                        }
                    });
                    mMemberRecyclerView.setAdapter(mGroupMemberAdapter);
                }
                break;

                case DISBAND_GROUP:
                    // Disband and quit both end the same way: a toast, then a switch to the group
                    // list.
                    ToastShow.toastLong(R.string.disband_group_success);
                    fg = FragmentFactory.getInstance().createFragment(MyGroupsFragment.class);
                    replaceChildContainer(fg, true);
                    break;

                case QUIT_GROUP:
                    ToastShow.toastLong(R.string.quit_group_success);
                    fg = FragmentFactory.getInstance().createFragment(MyGroupsFragment.class);
                    replaceChildContainer(fg, true);
                    break;

                case UPDATE_GROUP_INFO:
                    ToastShow.toastLong(R.string.update_group_success);
                    fg = FragmentFactory.getInstance().createFragment(MyGroupsFragment.class);
                    replaceChildContainer(fg, true);
                    // After a save the shared selection is emptied, so the next picker session
                    // starts blank.
                    if (ContactController.getInstance().getSelectList() != null)
                        ContactController.getInstance().getSelectList().clear();
                    break;
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unregistering on every resume means selection changes made after returning here no
        // longer reach onSelectChanged.
        ContactController.getInstance().getSelectListeners().remove(this);
        if (isEdited) {
            header.mRightImage.setImageResource(R.drawable.action_sava);
            header.mRightImage.setVisibility(View.VISIBLE);
            header.mRightImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A name that is empty after trimming is rejected with a toast, and no request
                    // is sent.
                    if (mEtGroupName.getText().toString().trim().length() == 0) {
                        ToastShow.toastLong("请输入一个群名称");
                    } else {
                        RequestVo requestVo = new RequestVo();
                        requestVo.requestUrl = Comments.UPDATE_GROUP_INFO;
                        requestVo.requestDataMap = new HashMap<>();
                        requestVo.requestDataMap.put("id", mLocalGroupId);
                        // getList removes repeated ids before joining. For example, dellist [a, b,
                        // a] becomes [a, b] and is sent as "a,b,". Several ids keep a trailing
                        // comma, while a single id is sent alone. An empty diff leaves the key
                        // out.
                        if (getList(dellist).size() > 0) {
                            if (getList(dellist).size() > 1) {
                                String del = "";
                                for (int i = 0; i < getList(dellist).size(); i++) {
                                    String s = getList(dellist).get(i).toString();
                                    del = del + s + ",";
                                }
                                requestVo.requestDataMap.put("delUsers", del);
                            } else {
                                requestVo.requestDataMap.put("delUsers", getList(dellist).get(0).toString());
                            }
                        }
                        if (getList(addlist).size() > 0) {
                            if (getList(addlist).size() > 1) {
                                String add = "";
                                for (int i = 0; i < getList(addlist).size(); i++) {
                                    String s = getList(addlist).get(i).toString();
                                    add = add + s + ",";
                                }
                                requestVo.requestDataMap.put("joinUsers", add);
                            } else {
                                requestVo.requestDataMap.put("joinUsers", getList(addlist).get(0).toString());
                            }
                        }
                        // The name is always sent, trimmed, so saving with no member changes still
                        // updates it.
                        requestVo.requestDataMap.put("name", mEtGroupName.getText().toString().trim());
                        JsonLoader loader = new JsonLoader(getActivity(), GroupInfoFragment.this);
                        loader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean>() {
                        }, JsonLoader.MethodType.MethodType_Post, UPDATE_GROUP_INFO);
                        showWaitDialog();
                    }
                }
            });
        }
    }

    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        hideWaitDialog();
        ToastShow.toastLong(R.string.operation_failed);
        Log.d("qh", "doThingsByJsonFail" + reqcode + re_info);
    }

    @Override
    public void onSelectChanged() {
        //oldList是原本的的数据
        ArrayList<String> oldlist = new ArrayList<>();
        for (int i = 0; i < copycontactPersonBeen.size(); i++) {
            String userId = copycontactPersonBeen.get(i).getUserId();
            oldlist.add(userId);
        }
        if (isAdmin)
            oldlist.add(mEditPerson.getUserId());

        //选择后的数据
        contactPersonBeen.clear();
        contactPersonBeen.addAll(ContactController.getInstance().getSelectList());
        if (isAdmin)
            contactPersonBeen.add(mEditPerson);
        //对数据进行处理相比较，做提交
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < contactPersonBeen.size(); i++) {
            String userId = contactPersonBeen.get(i).getUserId();
            list.add(userId);
        }
        //排序
        Collections.sort(list);
        Collections.sort(oldlist);
        //每次都与原始成员比较，先清掉上一次的差异
        addlist.clear();
        dellist.clear();
        //比较
        if(!list.equals(oldlist)){
            getUncontain(list,oldlist);
        }
        // The adapter receives the same list object again, and the notify call redraws the grid,
        // placeholder included.
        mGroupMemberAdapter.setData(contactPersonBeen);
        mGroupMemberAdapter.notifyDataSetChanged();
    }
//新列表中新增的成员放入addlist，被移除的成员放入dellist
    private static List addlist = new ArrayList();
    /**
     * Both lists are static, so every instance of this fragment shares them and they outlive it.
     * initContent and onSelectChanged clear them.
     */
    private static List dellist = new ArrayList();

    /**
     * Puts ids found only in newList into addlist, and ids found only in oldlist into dellist.
     * Example: old [-1,a,b] and new [-1,b,c] give add [c] and del [a]. Nothing is cleared here,
     * and repeated ids are appended as often as they occur.
     */
    public static void getUncontain(ArrayList<String> newList, ArrayList<String> oldlist) {
        Iterator it1 = newList.iterator();
        while (it1.hasNext()) {
            String str1 = (String) it1.next();
            if (!oldlist.contains(str1)) {
                addlist.add(str1);
            }
        }
        Iterator it2 = oldlist.iterator();
        while (it2.hasNext()) {
            String str2 = (String) it2.next();
            if (!newList.contains(str2)) {
                dellist.add(str2);
            }
        }
    }

    /**
     * Returns a new list holding each element once, in order of first appearance. For example, [c,
     * a, c] gives [c, a]. The argument is not modified.
     */
    public ArrayList getList(List arr) {
        List list = new ArrayList();
        Iterator it = arr.iterator();
        while (it.hasNext()) {
            Object obj = it.next();
            if (!list.contains(obj)) {
                list.add(obj);
            }
        }
        return (ArrayList) list;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when unsaved edits made it show the dialog. With no edits it returns
        // false and does nothing else.
        boolean handled = false;
        if (isEdited) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.operation_unsaved);
            builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Confirming discards the edits: it empties the shared selection and pops the
                    // back stack at once, without sending the diff.
                    ContactController.getInstance().getSelectList().clear();
                    getFragmentManager().popBackStackImmediate();
                }
            });
            builder.setNegativeTextColor(ContextCompat.getColor(getActivity(), android.R.color.holo_red_light));
            builder.setPositiveTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
            builder.create().show();
            handled = true;
        }
        return handled;
    }
}
