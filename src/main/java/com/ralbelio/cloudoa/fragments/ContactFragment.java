/*
 * Shows the contact screen in two modes, chosen by the "Mode" argument: a browsing mode (mMode 0)
 * and a person-picking mode (mMode -1). Browsing mode offers rows for friends, groups, company
 * structure, related companies and search, plus a scan button. Picking mode adds checkboxes, a
 * department tree and a bottom bar with a count and a confirm button. initContent fires the
 * contact-list and department requests, and their results come back through onJsonDataGetSuccess
 * keyed by request code; a contact result can start a third request that links users to
 * departments inside ContactController. Picks are split between the adapter's selectedList (people
 * shown on this page) and ContactController's shared select list (everyone else), the shown count
 * is the sum of both, and confirming merges them and notifies the calling page by local broadcast.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.base.BaseViewHolder;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.jsonbean.VitoListJsonTempBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.utils.ContactAvatarUtil;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.base.widget.AvatarView;
import com.ralbelio.base.widget.RecycleViewDivider;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.account.LoginResult;
import com.ralbelio.cloudoa.adapter.DeptExpandAdapter;
import com.ralbelio.cloudoa.controller.ContactController;
import com.ralbelio.cloudoa.data.ContactDept;
import com.ralbelio.cloudoa.data.ContactPersonBean;
import com.ralbelio.cloudoa.data.DepartmentBean;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.widget.stickylistheaders.ExpandableStickyListHeadersListView;
import com.ralbelio.cloudoa.widget.stickylistheaders.StickyListHeadersListView;
import com.ralbelio.tim.utils.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.codehaus.jackson.type.TypeReference;

/**
 * 联系人页面
 */


public class ContactFragment extends BaseFragment implements ContactController.ContactSelectListener {
    /**
     * Request codes handed to JsonLoader.load and echoed back as reqcode in onJsonDataGetSuccess,
     * so the switch there can tell the contact, department and user-department responses apart.
     */
    private static final int DEPT_DATA = 0;
    private final static int CONTACT_LIST = 1;
    private final static int DEPARTMENT = 2;
    private final static int CONNECT = 3;
    private TextView tv_scan;

    private ExpandableStickyListHeadersListView mCompanyListView;
    private RelativeLayout mFriends;
    private RelativeLayout mGroups;
    private TextView mAddFriend;
    private TextView mCreateGroup;
    private LinearLayout mLLMaskView;
    private FrameLayout mLLContentArea;
    private LinearLayout mLLContact;
    /**
     * Set by showMask and cleared by hideMask, tracking whether the mask view is currently inside
     * mLLContentArea.
     */
    boolean isMasked = false;
    private LinearLayout mLLValidArea;
    private LinearLayout ll_search_friend;

    private RecyclerView contactRecyclerView;
    private BroadcastReceiver broadcastReceiver;

    private ContactAdapter contactAdapter;

    /**
     * Argument keys read in initHeader and forwarded in the bundle for DeptContactFragment, so a
     * child department page runs in the same select mode as this one.
     */
    public static final String EXTRA_SELECT_MODE = "Mode";
    public static final String EXTRA_MUL_SELECT = "multiSelect";
    public static final String EXTAR_PARAM_IDENTI = "identification";
    public static final String EXTAR_PARAM_HAS_SELF = "hasSelf";

    private RelativeLayout mSelectView;
    private TextView mSelectTextView;
    private Button mSelectBtn;
    /**
     * 0为普通页面，-1为选择人员页面 *
     */
    private int mMode = 0;
    private boolean multiSelect = true;
    /**
     * 来源页面的广播标识
     **/
    private String beforeIdentification;

    private RelativeLayout mCompany;
    private RelativeLayout relate_company;
    private boolean canSelectSelf;
    /**
     * A fresh random value per fragment instance, used both as this fragment's receiver action and
     * as the identification handed to child department pages, so a child's completion broadcast
     * reaches only this instance.
     */
    private String identification = UUID.randomUUID().toString();

    /**
     * In select mode the shared selection is cleared on back, so picks from an abandoned session
     * do not carry into the next picker; returning false leaves the press unconsumed here.
     */
    @Override
    public boolean onBackPressed() {
        if (mMode == -1) {
            ContactController.getInstance().getSelectList().clear();
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Listens for this instance's own identification action; a child page broadcasting it
        // makes this page save its picks, notify its own caller and close, so one confirm unwinds
        // the chain.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(identification)) {
                    savaSelectAndExit();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(identification);
        // Registered in onAttach and unregistered in onDetach, so the receiver lives exactly as
        // long as the fragment is attached.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, intentFilter);

    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the listener registration made in handleSelectMode; removal is harmless when the
        // fragment was never registered.
        ContactController.getInstance().getSelectListeners().remove(this);
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Reverses showMask: restores the add icon and contact title and takes the mask view back out;
     * the two must alternate, since adding a view that already has a parent throws.
     */
    private void hideMask() {
        header.mRightImage.setImageResource(R.drawable.action_add);
        header.mRightImage.setVisibility(View.VISIBLE);
        header.setTitle(mContext.getString(R.string.contact_title));
        mLLContentArea.removeView(mLLMaskView);
        isMasked = false;
    }

    private void showMask() {
        // The mask is overlaid on the content area, and isMasked records it so hideMask can be
        // paired with this call.
        mLLContentArea.addView(mLLMaskView);
        header.mRightImage.setImageResource(R.drawable.pic_55);
        header.mRightImage.setVisibility(View.VISIBLE);
        isMasked = true;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            if (rootView != null) {
            }
        }
    }

    @Override
    public View getContentView() {
        // Inflated without a parent, so the layout's root layout params are not applied here.
        View v = LayoutInflater.from(mContext).inflate(R.layout.fg_contact, null);
        return v;
    }

    @Override
    public void findViews() {
        ll_search_friend = (LinearLayout) contentView.findViewById(R.id.ll_search_friend);
        mCompanyListView = (ExpandableStickyListHeadersListView) contentView.findViewById(R.id.company_struct);
        mGroups = (RelativeLayout) contentView.findViewById(R.id.my_groups);
        mFriends = (RelativeLayout) contentView.findViewById(R.id.my_friends);
        mCompany = (RelativeLayout) contentView.findViewById(R.id.my_company);
        relate_company = (RelativeLayout) contentView.findViewById(R.id.relate_company);
        mLLContentArea = (FrameLayout) contentView.findViewById(R.id.content_area);
        mLLContact = (LinearLayout) contentView.findViewById(R.id.ll_contact);
        // The groups row is forced visible here; initContent hides it again in select mode.
        mGroups.setVisibility(View.VISIBLE);

        contactRecyclerView = (RecyclerView) contentView.findViewById(R.id.contact_recycler_view);
    }


    @Override
    public void initHeader() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mMode = bundle.getInt(EXTRA_SELECT_MODE);
            // getBoolean without a default returns false when the key is absent, so any arguments
            // bundle without this key turns off the field's default of true.
            multiSelect = bundle.getBoolean(EXTRA_MUL_SELECT);
            beforeIdentification = bundle.getString(EXTAR_PARAM_IDENTI);
            // canSelectSelf decides whether the logged-in user's own row gets a usable checkbox in
            // the adapter.
            canSelectSelf = bundle.getBoolean(EXTAR_PARAM_HAS_SELF, false);

        }

        // mMode is only assigned in this method, so initContent, which branches on it, needs this
        // to have run first.
        if (mMode == 0) {
            header.setTitle(mContext.getString(R.string.contact_title));

            header.mRightImage.setVisibility(View.VISIBLE);
            header.mRightImage.setImageResource(R.drawable.saoyisao);
            header.mRightImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The scan page is added over the child container and pushed on the back
                    // stack, so back returns here; commitAllowingStateLoss avoids an exception if
                    // state was already saved.
                    BaseFragment fg = (BaseFragment) FragmentFactory.getInstance().createFragment(ScanFragment.class);
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.pop_in, R.anim.pop_out);
                    transaction.add(R.id.common_child_container, fg).addToBackStack(ScanFragment.class.getSimpleName()).commitAllowingStateLoss();
                }
            });
        } else {
            // Select mode drops the scan action and uses a fixed picker title instead.
            header.mRightImage.setVisibility(View.GONE);
            header.setTitle("请选择人员");
        }
    }


    @Override
    public void initContent() {
        // Browsing mode shows the search and shortcut rows and hides the department tree; select
        // mode does the reverse, leaving only the tree and the person list.
        if (mMode == 0) {
            ll_search_friend.setVisibility(View.VISIBLE);
            mCompanyListView.setVisibility(View.GONE);
            getLocalData();
        } else {
            mCompanyListView.setVisibility(View.VISIBLE);
            mFriends.setVisibility(View.GONE);
            mGroups.setVisibility(View.GONE);
            mCompany.setVisibility(View.GONE);
            relate_company.setVisibility(View.GONE);
            ll_search_friend.setVisibility(View.GONE);
        }

        // A 0.2dp divider line in the shared divider colour, inset by a 60dp margin.
        RecycleViewDivider divider = new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL, DensityUtil.dip2px(0.2f), ContextCompat.getColor(mContext, R.color.common_divider_color));
        divider.setMargin(DensityUtil.dip2px(60.0f), 0);
        contactRecyclerView.addItemDecoration(divider);
        contactRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter starts with no data; the list arrives later through setList in the
        // CONTACT_LIST response.
        contactAdapter = new ContactAdapter(mContext, null);
        // The adapter needs mode and canSelectSelf before any bind, because onBindViewHolder uses
        // them to decide checkbox visibility.
        contactAdapter.setMode(mMode, canSelectSelf);
        contactAdapter.setSelectChanged(new ISelectChanged() {
            @Override
            public void selectChanged(int count) {
                // mSelectTextView only exists after handleSelectMode, so updates before that,
                // including the immediate call from setSelectChanged, do nothing. The shown number
                // is shared-list size plus page picks: 3 people picked elsewhere and 2 checked
                // here shows 5.
                if (mSelectTextView != null) {
                    mSelectTextView.setText("选择其他人员数量：" + (ContactController.getInstance().getSelectList().size() + count));
                    Log.i(logTag, "selectChanged() --- 当前页面选择数量---：" + count + "   列表中选择的数量：" + ContactController.getInstance().getSelectList().size());
                }
            }
        });
        contactAdapter.setItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void itemClick(int position) {
                // Row taps open the detail page only outside select mode; in select mode selection
                // happens through the checkbox alone.
                if (mMode != -1) {
                    ContactPersonBean contactPersonBean = contactAdapter.getData().get(position);
                    ContactDetailFragment.show(ContactFragment.this, contactPersonBean.getUserId(), contactPersonBean.getUserName());
                }
            }
        });
        contactRecyclerView.setAdapter(contactAdapter);

        // Only the contact request shows the wait dialog; the department request loads silently,
        // and both results are handled in onJsonDataGetSuccess.
        getContactFromServer();
        getDepartment();
        handleSelectMode();
    }


    @Override
    public void setListener() {
        contactRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // State 0 is RecyclerView's idle state: image loads are paused while the list is
                // dragged or flinging and resumed once it stops.
                if (newState == 0) {

                    Glide.with(mContext).resumeRequests();

                } else {
                    Glide.with(mContext).pauseRequests();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });


        ll_search_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseFragment fg = (BaseFragment) FragmentFactory.getInstance().createFragment(SearchContactFragment.class);
                // Search opens as a child page pushed on the back stack.
                replaceChildContainer(fg, true);
            }
        });
    }

    /**
     * Select mode only: registers as a ContactController listener, lifts the contact list by one
     * item height so the bottom bar does not cover its last rows, then adds the inflated bar to
     * the content area and asks the controller to notify listeners.
     */
    private void handleSelectMode() {
        if (mMode == -1) {
            ContactController.getInstance().getSelectListeners().add(this);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mLLContact.getLayoutParams();
            lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.ccp_icontext_item_height);
            mLLContact.setLayoutParams(lp);
            mSelectView = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.ll_contact_select, null);
            mSelectTextView = (TextView) mSelectView.findViewById(R.id.tv_selected);
            mSelectBtn = (Button) mSelectView.findViewById(R.id.btn_select);
            mSelectBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    savaSelectAndExit();
                }
            });
            mLLContentArea.addView(mSelectView);
            ContactController.getInstance().notifyListeners();
        } else {
            // Outside select mode any earlier registration is dropped, so a browsing page never
            // reacts to selection changes.
            ContactController.getInstance().getSelectListeners().remove(this);
        }
    }

    /**
     * Reached from the confirm button or from a child page's broadcast. Page picks are merged into
     * the shared list first, so the caller sees the full selection; the broadcast is sent
     * synchronously, so the caller's receiver has run before closePage.
     */
    private void savaSelectAndExit() {
        if (contactAdapter != null) {
            contactAdapter.saveSelected();
        }
        Intent intent = new Intent();
        intent.setAction(beforeIdentification);
        intent.putExtra("state", "0");
        LocalBroadcastManager.getInstance(mContext).sendBroadcastSync(intent);
        closePage();
        Log.i(logTag, "联系人page ");
    }

    /**
     * Wires the four browsing-mode shortcut rows, each with a label, a local icon and a click that
     * pushes its own child page.
     */
    private void getLocalData() {

        ((TextView) mFriends.findViewById(R.id.item_name)).setText(R.string.my_friends);
        AvatarView friendsImage = (AvatarView) mFriends.findViewById(R.id.item_image);
        friendsImage.setLocalImg(ContextCompat.getDrawable(mContext, R.drawable.pic_50));
        mFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fg = FragmentFactory.getInstance().createFragment(MyFriendListFragment.class);
                replaceChildContainer(fg, true);
            }
        });
        ((TextView) mGroups.findViewById(R.id.item_name)).setText(R.string.my_groups);
        ((AvatarView) mGroups.findViewById(R.id.item_image)).setLocalImg(R.drawable.pic_27);
        mGroups.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fg = FragmentFactory.getInstance().createFragment(MyGroupsFragment.class);
                replaceChildContainer(fg, true);
            }
        });

        ((TextView) mCompany.findViewById(R.id.item_name)).setText(R.string.company_struct);
        AvatarView companyImage = (AvatarView) mCompany.findViewById(R.id.item_image);
        companyImage.setLocalImg(R.drawable.pic_26);
        mCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fg = FragmentFactory.getInstance().createFragment(SelectContactFragment.class);
                Bundle bundle = new Bundle();
                // Company structure is opened for viewing only: selection is disabled through the
                // string "false" and selectNum is -1.
                bundle.putString("selectEnabled", "false");
                bundle.putInt("selectNum", -1);
                fg.setArguments(bundle);
                replaceChildContainer(fg, true);
            }
        });

        ((TextView) relate_company.findViewById(R.id.item_name)).setText(R.string.company_relate);
        AvatarView relateImage = (AvatarView) relate_company.findViewById(R.id.item_image);
        relateImage.setLocalImg(R.drawable.pic_26);
        relate_company.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fg = FragmentFactory.getInstance().createFragment(RelateContactFragment.class);
                replaceChildContainer(fg, true);
            }
        });

    }

    /**
     * Fetches one page of up to 1000 contacts by POST; the result comes back as CONTACT_LIST, and
     * the wait dialog opened here is closed on success or failure.
     */
    private void getContactFromServer() {
        showWaitDialog();
        JsonLoader jsonLoader = new JsonLoader(getActivity(), this);
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.CONTACT_DATA;
        rv.requestDataMap = new HashMap<>();
        rv.requestDataMap.put("pageSize", "1000");
        rv.requestDataMap.put("pageNo", "1");
        jsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<VitoListJsonTempBean<ContactPersonBean>>>() {
        }, JsonLoader.MethodType.MethodType_Post, CONTACT_LIST);
    }

    /**
     * Fetches the department list by POST with no parameters; the result comes back as DEPARTMENT
     * and builds the company tree.
     */
    private void getDepartment() {
        JsonLoader jsonLoader = new JsonLoader(getActivity(), this);
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.CONTACT_DEPARTMENT;
        rv.requestDataMap = new HashMap<>();
        jsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<ArrayList<DepartmentBean>>>() {
        }, JsonLoader.MethodType.MethodType_Post, DEPARTMENT);
    }


    @Override
    public void onJsonDataGetSuccess(Object re_data, int reqcode) {
        hideWaitDialog();
        // Late responses after the fragment is detached are ignored, since the branches below
        // touch views, getString and the adapter.
        if (isAdded()) {
            switch (reqcode) {
                case CONTACT_LIST:
                    hideWaitDialog();
                    @SuppressWarnings("unchecked") VitoJsonTemplateBean<VitoListJsonTempBean<ContactPersonBean>> listJsonTempBean = (VitoJsonTemplateBean<VitoListJsonTempBean<ContactPersonBean>>) re_data;
                    VitoListJsonTempBean<ContactPersonBean> contactTempBean = listJsonTempBean.getData();
                    ArrayList<ContactPersonBean> contactList = contactTempBean.getRows();
                    // The controller's full contact list is filled only while it is empty; later
                    // loads leave it untouched, though the adapter still receives the fresh list.
                    if (ContactController.getInstance().getALLContactList().size() == 0) {
                        ContactController.getInstance().setALLContactList(contactList);
                    }
                    // Until the controller reports users and departments linked, a full
                    // user-department query is sent with queryAll true, and its answer arrives as
                    // CONNECT.
                    if (!ContactController.getInstance().isConnected()) {
                        RequestVo rv = new RequestVo();
                        rv.requestUrl = Comments.CONTACT_AND_DEPT_DATA;
                        rv.requestDataMap = new HashMap<>();
                        rv.requestDataMap.put("queryAll", "true");
                        JsonLoader jsonLoader = new JsonLoader(getContext(), this);
                        jsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<ArrayList<DepartmentBean>>>() {
                        }, JsonLoader.MethodType.MethodType_Post, CONNECT);
                    }
                    // setList also moves matching entries from the shared selection into the
                    // page's own picks and reports the new count.
                    contactAdapter.setList(contactList);
                    //改变联系人 同步IM
                    ContactController.getInstance().initIMContact(ContactController.getInstance().getALLContactList());
                    break;
                case DEPARTMENT:


                    @SuppressWarnings("unchecked")
                    VitoJsonTemplateBean<ArrayList<DepartmentBean>> templateBean = (VitoJsonTemplateBean<ArrayList<DepartmentBean>>) re_data;
                    // Code 0 is treated as success; any other code leaves the tree unbound.
                    if (templateBean.getCode() == 0) {
                        final DeptExpandAdapter companyAdapter = new DeptExpandAdapter(getActivity(), R.layout.layout_contact_expand_item_dept, getString(R.string.company_struct), R.drawable.pic_26);
                        ContactController.getInstance().setDeptList(templateBean.getData());
                        ArrayList<DepartmentBean> firstDeptList = new ArrayList<>();
                        for (DepartmentBean departmentBean : ContactController.getInstance().getDeptList()) {
                            // Only root departments form the first level of the tree: those whose
                            // parent id is empty or "0".
                            if (TextUtils.isEmpty(departmentBean.getpId()) || departmentBean.getpId().equals("0"))
                                firstDeptList.add(departmentBean);
                        }
                        companyAdapter.setData(firstDeptList);
                        mCompanyListView.setAdapter(companyAdapter);
                        // The tree starts with header id 0 collapsed.
                        mCompanyListView.collapse(0L);
                        mCompanyListView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
                            @Override
                            public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
                                ImageView arrowView = (ImageView) header.findViewById(R.id.item_arrow);
                                // The arrow drawable is switched to match the state the header is
                                // about to enter, then the group is expanded or collapsed.
                                if (mCompanyListView.isHeaderCollapsed(headerId)) {
                                    arrowView.setBackgroundResource(R.drawable.click_indicator2);
                                    mCompanyListView.expand(headerId);
                                } else {
                                    arrowView.setBackgroundResource(R.drawable.click_indicator);
                                    mCompanyListView.collapse(headerId);
                                }
                            }
                        });

                        mCompanyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Department pages depend on the user-department links from the
                                // CONNECT response, so taps are refused with a toast until the
                                // controller reports them linked.
                                if (!ContactController.getInstance().isConnected()) {
                                    ToastShow.toastShort("通讯录未初始化完成，请稍后重试。");
                                } else {
                                    if (contactAdapter != null) {
                                        // Page picks go into the shared list before leaving, so
                                        // the department page sees them; refreashPage later moves
                                        // the ones visible here back into the adapter.
                                        contactAdapter.saveSelected();
                                    }
                                    Fragment fg = FragmentFactory.getInstance().createFragment(DeptContactFragment.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("deptId", companyAdapter.getItem(position).getId());
                                    bundle.putString("deptCode", companyAdapter.getItem(position).getText());
                                    bundle.putString("deptName", companyAdapter.getItem(position).getName());
                                    bundle.putInt(EXTRA_SELECT_MODE, mMode);
                                    bundle.putBoolean(EXTRA_MUL_SELECT, multiSelect);
                                    bundle.putBoolean(EXTAR_PARAM_HAS_SELF, canSelectSelf);
                                    bundle.putString(EXTAR_PARAM_IDENTI, identification);
                                    // Passes this page's current pick count on to the department
                                    // page.
                                    bundle.putInt("before_count", contactAdapter == null ? 0 : contactAdapter.getCurrentSelectCount());
                                    fg.setArguments(bundle);
                                    replaceChildContainer(fg, true);
                                }

                            }
                        });
                    }
                    break;
                case CONNECT:
                    @SuppressWarnings("unchecked")
                    VitoJsonTemplateBean<ArrayList<DepartmentBean>> templateBean1 = (VitoJsonTemplateBean<ArrayList<DepartmentBean>>) re_data;
                    // On success the controller links users to departments; on any other code it
                    // stays unlinked and department taps keep being refused.
                    if (templateBean1.getCode() == 0) {
                        ArrayList<DepartmentBean> departmentBeanArrayList = templateBean1.getData();
                        ContactController.getInstance().connectUserAndDept(departmentBeanArrayList);
                    }
                    break;
            }
        }
    }

    @Override
    public void onJsonDataGetFailed(int re_code, String re_info, int reqcode) {
        // Closes the wait dialog opened by getContactFromServer when a request fails.
        super.onJsonDataGetFailed(re_code, re_info, reqcode);
        hideWaitDialog();

    }

    @Override
    public void onSelectChanged() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Rebuilds the page's picks when the page is refreshed: entries in the shared list that match
     * people shown here move back into the adapter. With A, B and C shared and A and B listed
     * here, the page holds A and B, the shared list keeps C, and the count shows 1 + 2 = 3.
     */
    @Override
    public void refreashPage() {
        super.refreashPage();
        if (mSelectTextView != null) {
            int currentPageSelectCount = 0;
            List<ContactPersonBean> selectList = ContactController.getInstance().getSelectList();
            if (contactAdapter != null) {
                // A copy is iterated because diffCurrentPageSelectInfo removes entries from the
                // shared list while it loops over its argument.
                List<ContactPersonBean> tempList = new ArrayList<>();
                for (ContactPersonBean contactPersonBean : selectList) {
                    tempList.add(contactPersonBean);
                }
                contactAdapter.diffCurrentPageSelectInfo(tempList);
                currentPageSelectCount = contactAdapter.getCurrentSelectCount();
            }
            mSelectTextView.setText("选择其他人员数量：" + (ContactController.getInstance().getSelectList().size() + currentPageSelectCount));
            Log.i(logTag, "onResume() --- 当前页面选择数量:" + currentPageSelectCount + "  列表中数量：" + ContactController.getInstance().getSelectList());
        }
    }


    /**
     * Callback from ContactAdapter carrying the number of people currently checked on this page.
     */
    public interface ISelectChanged {
        void selectChanged(int count);
    }

    /**
     * Adapter for the contact list that also keeps the page's own picks in selectedList, matched
     * by userId, while the rest stay in ContactController's shared list.
     */
    private static final class ContactAdapter extends BaseRecyclerViewAdapter<ContactPersonBean, ContactViewHolder> {
        private int mMode;
        private ISelectChanged selectChangedListener;
        /**
         * People checked among the rows of this page; kept apart from the shared list, so the two
         * sizes can be added without counting anyone twice.
         */
        private List<ContactPersonBean> selectedList = new ArrayList<>();
        private boolean canSelectSelf;

        public ContactAdapter(Context context, @Nullable List<ContactPersonBean> list) {
            super(context, list);
        }

        @Override
        public ContactViewHolder getViewHolder(ViewGroup parent, int viewType, BaseRecyclerViewAdapter.OnItemClickListener listener, BaseRecyclerViewAdapter.OnItemClickListener2 clickListener2) {
            return new ContactViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_contact, parent, false), listener, clickListener2);
        }

        @Override
        public void onBindViewHolder(ContactViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // The tag must point at this row's person before setChecked below, because that call
            // triggers the shared listener, which reads the tag to know whom to add or remove.
            holder.mCheckBox.setTag(dataList.get(position));
            ContactPersonBean contactPerson = dataList.get(position);
            holder.mCheckBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
            if (mMode == -1) {
                // The logged-in user's own row gets a usable checkbox only when canSelectSelf is
                // true; otherwise it is disabled and invisible while still taking up its space.
                if (contactPerson.getUserId().equals(LoginResult.getInstance().getLoginData().getUserId())) {
                    if (canSelectSelf) {
                        holder.mCheckBox.setEnabled(true);
                        holder.mCheckBox.setVisibility(View.VISIBLE);
                    } else {
                        holder.mCheckBox.setEnabled(false);
                        holder.mCheckBox.setVisibility(View.INVISIBLE);
                    }

                } else {
                    holder.mCheckBox.setEnabled(true);
                    holder.mCheckBox.setVisibility(View.VISIBLE);
                }

                // The checkbox state is rebuilt from selectedList by userId on every bind, so
                // recycled views never show a stale tick.
                boolean hasPeson = false;
                for (ContactPersonBean temp : selectedList) {
                    if (contactPerson.getUserId().equals(temp.getUserId())) {
                        hasPeson = true;
                        break;
                    }
                }
                holder.mCheckBox.setChecked(hasPeson);
                return;
            }
            // Browsing mode removes the checkbox entirely.
            holder.mCheckBox.setVisibility(View.GONE);
        }

        /**
         * Copies each page pick into the controller's shared list; selectedList itself is left
         * unchanged.
         */
        public void saveSelected() {
            for (ContactPersonBean bean : selectedList) {
                ContactController.getInstance().addOnePerson(bean);
            }
        }

        public int getCurrentSelectCount() {
            return selectedList.size();
        }

        public void setMode(int mode, boolean canSelectSelf) {
            this.mMode = mode;
            this.canSelectSelf = canSelectSelf;
        }

        /**
         * Replaces the data, then moves every shared-list entry whose userId appears in the new
         * list into selectedList. With shared picks X and Y and only Y in the new list,
         * selectedList becomes the listed Y and the shared list keeps X.
         */
        @Override
        public void setList(@Nullable List<ContactPersonBean> list) {
            super.setList(list);
            selectedList.clear();
            // Skips the matching work when the new list is null or empty, or when nothing is
            // selected elsewhere, leaving selectedList empty.
            if (list != null && list.size() > 0 && ContactController.getInstance().getSelectList().size() > 0) {
                for (ContactPersonBean tempBean2 : list) {
                    for (ContactPersonBean tempBean : ContactController.getInstance().getSelectList()) {
                        if (tempBean.getUserId().equals(tempBean2.getUserId())) {
                            selectedList.add(tempBean2);
                            ContactController.getInstance().getSelectList().remove(tempBean);
                            // the list was modified, so stop iterating it
                            break;
                        }
                    }
                }
            }
            // Reports the rebuilt count even when it is zero, so the bottom bar drops old page
            // counts.
            if (selectChangedListener != null) {
                selectChangedListener.selectChanged(selectedList.size());
            }
        }

        /**
         * Reports the current count at once, so the listener starts in step with the adapter.
         */
        public void setSelectChanged(@NonNull ISelectChanged selectChangedListener) {
            this.selectChangedListener = selectChangedListener;
            this.selectChangedListener.selectChanged(selectedList.size());
        }

        private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ContactPersonBean contactPersonBean = (ContactPersonBean) buttonView.getTag();
                // Checking adds a person only if no entry with the same userId exists, so repeated
                // events from rebinding do not create duplicates.
                if (isChecked) {
                    boolean hasPerson = false;
                    for (ContactPersonBean temp : selectedList) {
                        if (temp.getUserId().equals(contactPersonBean.getUserId())) {
                            hasPerson = true;
                            break;
                        }
                    }
                    if (!hasPerson) {
                        //刚开始添加
                        selectedList.add(contactPersonBean);
                    }
                } else {
                    // Unchecking removes the first entry with a matching userId; the loop stops
                    // right after the removal, because going on would iterate a list that was just
                    // changed.
                    for (ContactPersonBean temp : selectedList) {
                        if (temp.getUserId().equals(contactPersonBean.getUserId())) {
                            selectedList.remove(temp);
                            break;
                        }
                    }
                }
                // The selected flag is also stored on the bean itself.
                contactPersonBean.setSelect(isChecked);
                if (selectChangedListener != null) {
                    selectChangedListener.selectChanged(selectedList.size());
                }
            }
        };

        /**
         * Rebuilds selectedList from the given selection: entries whose userId appears in the
         * current data are moved in and removed from the shared list. An empty selection or empty
         * data just clears the page picks, and the rows are then rebound so the checkboxes match.
         */
        public void diffCurrentPageSelectInfo(List<ContactPersonBean> allSelectedList) {
            if (allSelectedList == null || allSelectedList.isEmpty()) {
                selectedList.clear();
            } else {
                if (getData() == null || getData().isEmpty()) {
                    selectedList.clear();
                } else {
                    selectedList.clear();
                    for (ContactPersonBean contactPersonBean : allSelectedList) {
                        for (ContactPersonBean bean : getData()) {
                            if (bean.getUserId().equals(contactPersonBean.getUserId())) {
                                // The entry added is the one from the selection list, not the
                                // matching row bean from this page's data.
                                selectedList.add(contactPersonBean);
                                ContactController.getInstance().getSelectList().remove(contactPersonBean);
                            }
                        }
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Row view for a contact: avatar, name, first department, checkbox and arrow.
     */
    private static final class ContactViewHolder extends BaseViewHolder<ContactPersonBean> {
        private AvatarView mImageAvatarView;
        private TextView mNameView;
        private TextView mDesTextView;
        private AppCompatCheckBox mCheckBox;
        private ImageView mArrowView;

        public ContactViewHolder(View itemView, BaseRecyclerViewAdapter.OnItemClickListener listener, BaseRecyclerViewAdapter.OnItemClickListener2 clickListener2) {
            super(itemView, listener, clickListener2);
            mImageAvatarView = (AvatarView) itemView.findViewById(R.id.item_image_avatar);
            mNameView = (TextView) itemView.findViewById(R.id.item_name);
            mDesTextView = (TextView) itemView.findViewById(R.id.item_desc);
            mCheckBox = (AppCompatCheckBox) itemView.findViewById(R.id.item_checkbox);
            mArrowView = (ImageView) itemView.findViewById(R.id.iv_arrow);
        }

        @Override
        public void setData(ContactPersonBean data) {
            // Used as the avatar when no user image is available.
            Drawable defDrawable = ContextCompat.getDrawable(itemView.getContext(), R.drawable.head_other);
            ContactAvatarUtil.setAvatar(mImageAvatarView, data.getUserId(), data.getUserName(), ContactAvatarUtil.getImgUrl(Comments.getHost(), data.getUserImg()), defDrawable);
            // trim() assumes every contact has a non-null user name.
            mNameView.setText(data.getUserName().trim());

            ArrayList<ContactDept> depts = data.getDepts();
            // Only the first department is shown; a person with no departments gets no description
            // line.
            if (depts != null && depts.size() > 0) {
                mDesTextView.setText(depts.get(0).getDeptName());
                mDesTextView.setVisibility(View.VISIBLE);
            } else {
                mDesTextView.setVisibility(View.GONE);
            }
        }
    }
}
