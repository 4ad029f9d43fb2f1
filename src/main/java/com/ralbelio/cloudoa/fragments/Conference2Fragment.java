/*
 * Shows a three-tab meeting screen: the first tab is a native list of the user's meetings, and the
 * other two tabs load an approvals page in a WebView with checkStatus=0 or checkStatus=1.
 * JsonLoader requests come back through doThingsByJsonOk and are told apart by request code: code
 * 0 fills the list, and REQ_CODE_COUNT updates the two badge counters. Both codes post to the same
 * QUERYMEETINGLISTBYUSERID URL. The page in the WebView calls back into this fragment through
 * action_refresh. A meetDetail.html flag, shared between the WebViewClient, the refresh callback
 * and onBackPressed, decides whether Back steps the WebView back.
 */
package com.ralbelio.cloudoa.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.base.BaseViewHolder;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.utils.CookieHelper;
import com.ralbelio.base.utils.VTTimeUtil;
import com.ralbelio.base.utils.ViewFindUtils;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.base.utils.network.jsonpaser.UUidUtils;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.ConferenceListBean;
import com.ralbelio.cloudoa.data.MeetingInfoBean;
import com.ralbelio.cloudoa.utils.Comments;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * 会议审核
 */
public class Conference2Fragment extends BaseFragment {
    /**
     * Static, so one CookieManager is created per process and shared by every instance of this
     * fragment once it is installed as the default CookieHandler.
     */
    private static CookieManager cookieManager = null;
    private TextView tv_noData;
    private RecyclerView rv_meetingList;
    private Button btn_addMeeting;
    private ConferenceAdatper mAdatper;
    private JsonLoader mJsonLoader;
    private boolean hasCreatePermission = false;
    /**
     * Request code for the badge-count call. Code 0 is used for the full list request.
     */
    private static final int REQ_CODE_COUNT = 1;
    private WebView mwebView;
    private LinearLayout meet_ll;
    private TextView text1;
    private TextView text2;
    private TextView text3;
    /**
     * Set when the WebView navigates to a URL containing meetDetail.html. Cleared by onBackPressed
     * after going back, and by action_refresh.
     */
    private boolean isInMeetDetail;
    private boolean etail2;
    private TextView jioabiao;
    private TextView confenerce_ioabiao;

    private TextView tv_bottom1;
    private TextView tv_bottom2;
    private TextView tv_bottom3;
    /**
     * Selected tab, "1" to "3", set by the tab click listeners. It stays null until a tab is
     * tapped, and onBackPressed then treats it like "3".
     */
    private String currentType;
    private Handler mHand = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the first instance installs the cookie manager. Later instances reuse it and do not
        // reset the process-wide default handler.
        if (cookieManager == null) {
            cookieManager = new CookieManager();
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
            CookieHandler.setDefault(cookieManager);
        }

    }

    @Override
    public View getContentView() {
        return View.inflate(mContext, R.layout.fg_conference2, null);
    }

    @Override
    public void findViews() {
        rv_meetingList = ViewFindUtils.find(rootView, R.id.rv_meetingList);
        tv_noData = ViewFindUtils.find(rootView, R.id.tv_noData);
        btn_addMeeting = ViewFindUtils.find(rootView, R.id.btn_addMeeting);

        meet_ll = ViewFindUtils.find(rootView, R.id.meet_ll);
        mwebView = ViewFindUtils.find(rootView, R.id.mwebView);
        text1 = ViewFindUtils.find(rootView, R.id.text1);
        text2 = ViewFindUtils.find(rootView, R.id.text2);
        text3 = ViewFindUtils.find(rootView, R.id.text3);
        jioabiao = ViewFindUtils.find(rootView, R.id.jioabiao);
        confenerce_ioabiao = ViewFindUtils.find(rootView, R.id.confenerce_ioabiao);

    }

    @Override
    public void initHeader() {
        header.setTitle("会议");
        header.mRightImage.setImageResource(R.drawable.huiyi);
        header.mRightImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void initContent() {
        // The WebView is configured before any tab can load a page into it.
        initWebview(mwebView);

        mJsonLoader = new JsonLoader(mContext, this);
        // getDataCount uses mJsonLoader, so it must run after the loader is created on the
        // previous line.
        getDataCount();
        // 获取列表数据
        rv_meetingList.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter starts with no lists. getItemCount returns 0 while they are null, so no row
        // is bound before setData runs.
        mAdatper = new ConferenceAdatper(mContext, null);
        mAdatper.setItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void itemClick(int position) {
                MeetingInfoBean data = mAdatper.getData(position);
                // getData returns null for a position outside all three sections, and then the
                // click does nothing.
                if (data != null) {
                    String eventId = data.getEventId();
                    Fragment meetingDetailsFragment = FragmentFactory.getInstance().createFragment(MeetingDetailsFragment.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("eventId", eventId);

                    // classify is the section name that onBindViewHolder wrote onto the bean
                    // ("repeate", "notStarted" or "outOfDate"), so a row that has been displayed
                    // always carries it.
                    bundle.putString("classify", data.getClassify());
                    meetingDetailsFragment.setArguments(bundle);
                    replaceChildContainer(meetingDetailsFragment, true);
                }
            }
        });
        rv_meetingList.setAdapter(mAdatper);
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebview(final WebView wv) {

        WebSettings webSettings = wv.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);


        // The same fragment object is exposed to page scripts under three names, so the page can
        // reach action_refresh through any of them.
        wv.addJavascriptInterface(this, "vito");
        wv.addJavascriptInterface(this, "js");
        wv.addJavascriptInterface(this, "vitoMeetingCount");
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.i(TAG, "shouldOverrideUrlLoading: ");
                // Only marks entry into the detail page. Leaving it is tracked by onBackPressed
                // and action_refresh, not by later navigations.
                if (request.getUrl().toString().contains("meetDetail.html")) {
                    isInMeetDetail = true;
                }
                // Keeps the default handling, so the WebView itself loads the URL after the flag
                // is updated.
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
    }

    /**
     * Called from page JavaScript on a non-UI thread, which is why the work is posted to the UI
     * thread. It reloads the list for the current tab, clears the detail flag and refreshes the
     * badges.
     */
    @JavascriptInterface
    public void action_refresh() {
        // 刷新页面
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Tab "3" maps to loudUrl("2"), which is checkStatus=1. Any other value, including
                // null, maps to loudUrl("1"), which is checkStatus=0.
                loudUrl("3".equals(currentType) ? "2" : "1");
                isInMeetDetail = false;
                getDataCount();
            }
        });
    }


    /**
     * Shows the wait dialog. The matching hide is in the code-0 branch of doThingsByJsonOk, or in
     * doThingsByJsonFail.
     */
    private void getMeetingList() {
        showWaitDialog();
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.QUERYMEETINGLISTBYUSERID;
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<ConferenceListBean>>() {
                }, JsonLoader.MethodType.MethodType_Post,
                0);
    }


    /**
     * 请求日程权限
     */

    @SuppressWarnings("rawtypes")
    private void requesetPermission() {
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.COMMON_PERMISSION_URL;
        requestVo.requestDataMap = new HashMap<String, String>();
        String uuid = UUidUtils.getUUID();
        requestVo.requestDataMap.put("msgId", uuid);
        requestVo.requestDataMap.put("uri", Comments.CALENDR_ADD_PERMISSION);
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<String>>() {
                }, JsonLoader.MethodType.MethodType_Post,
                1);
    }


    /**
     * Wires the calendar icon, the create button and the three tabs. Each tab records currentType
     * before its page is loaded, so a later action_refresh reloads the same tab.
     */
    @Override
    public void setListener() {
        header.mRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入日历
                Fragment fragment = FragmentFactory.getInstance().createFragment(ConferenceCalendarFragment.class);
                replaceChildContainer(fragment, true);
            }
        });
        btn_addMeeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入发起会议 页面
                Fragment fragment = FragmentFactory.getInstance().createFragment(CreateMeetingFragment.class);
                replaceChildContainer(fragment, true);
            }
        });

        // Tab 1 only swaps visibility back to the native list. It does not reload the list.
        text1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 会议通知
                mwebView.setVisibility(View.GONE);
                meet_ll.setVisibility(View.VISIBLE);
                // 设置当前位置
                currentType = "1";
                onSettextcolor(1);
            }
        });

        // Tab 2 loads approvals with checkStatus=0.
        text2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 待我审批
                currentType = "2";
                mwebView.setVisibility(View.VISIBLE);
                meet_ll.setVisibility(View.GONE);
                loudUrl("1");
                onSettextcolor(2);
            }
        });

        // Tab 3 loads approvals with checkStatus=1. action_refresh maps currentType "3" back to
        // this same URL.
        text3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 我的审批
                currentType = "3";
                mwebView.setVisibility(View.VISIBLE);
                meet_ll.setVisibility(View.GONE);
                loudUrl("2");
                onSettextcolor(3);
            }
        });

    }

    /**
     * Colours the selected tab blue and the others black. A value outside 1 to 3 leaves all three
     * black.
     */
    private void onSettextcolor(int top) {

        text1.setTextColor(top == 1 ? getResources().getColor(R.color.blue) : getResources().getColor(R.color.black));
        text2.setTextColor(top == 2 ? getResources().getColor(R.color.blue) : getResources().getColor(R.color.black));
        text3.setTextColor(top == 3 ? getResources().getColor(R.color.blue) : getResources().getColor(R.color.black));
    }


    /**
     * type "1" loads checkStatus=0, and any other value loads checkStatus=1. runOnUiThread runs
     * the load at once when the caller is already on the UI thread, as the click listeners are.
     */
    private void loudUrl(String type) {
        // The cookie sync for the host runs before either page load is posted.
        CookieHelper.syncSessionCookie(Comments.getHost());
        if ("1".equals(type)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mwebView.loadUrl(Comments.getHost()
                            + "oa/approval/app/approvals.html?checkStatus=0");
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mwebView.loadUrl(Comments.getHost()
                            + "oa/approval/app/approvals.html?checkStatus=1");
                }
            });

        }
    }


    /**
     * Routes each response by request code. The cast assumes the TypeReference that the matching
     * request passed to JsonLoader.
     */
    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        super.doThingsByJsonOk(re_data, reqcode);
        // Response to getMeetingList. Only this branch hides the wait dialog on success, since
        // only that request showed it.
        if (reqcode == 0) {
            hideWaitDialog();
            VitoJsonTemplateBean<ConferenceListBean> plainListResult_conferenceListBean = (VitoJsonTemplateBean<ConferenceListBean>) re_data;
            ConferenceListBean data = plainListResult_conferenceListBean.getData();
            int notStartedCount = data.getNotStartedCount();
            int outOfDateCount = data.getOutOfDateCount();
            int repeateCount = data.getRepeateCount();

            // Emptiness is decided by the three server counts, not by the list sizes. For example,
            // notStartedCount 2 with the other two counts 0 shows the list.
            if (notStartedCount == 0 && outOfDateCount == 0 && repeateCount == 0) {
                tv_noData.setVisibility(View.VISIBLE);
                rv_meetingList.setVisibility(View.GONE);
            } else {
                tv_noData.setVisibility(View.GONE);
                rv_meetingList.setVisibility(View.VISIBLE);
                ArrayList<MeetingInfoBean> repeate = data.getRepeate();
                ArrayList<MeetingInfoBean> notStarted = data.getNotStarted();
                ArrayList<MeetingInfoBean> outOfDate = data.getOutOfDate();
                mAdatper.setData(repeate, notStarted, outOfDate);

            }
        } else if (reqcode == REQ_CODE_COUNT) {
            // Response to getDataCount. The same bean type is read, but only two counters are used
            // here.
            VitoJsonTemplateBean<ConferenceListBean> plainListResult_conferenceListBean = (VitoJsonTemplateBean<ConferenceListBean>) re_data;
            ConferenceListBean Data = plainListResult_conferenceListBean.getData();
            int count = Data.getNotStartedCount();
            int meetingCount = Data.getMeetingCount();

            // A count of 0 or less hides the badge. A count of 5 shows the text "5".
            if (meetingCount <= 0) {
                jioabiao.setVisibility(View.GONE);
            } else {
                jioabiao.setVisibility(View.VISIBLE);
                jioabiao.setText(String.valueOf(meetingCount));
            }
            if (count <= 0) {
                confenerce_ioabiao.setVisibility(View.GONE);
            } else {
                confenerce_ioabiao.setVisibility(View.VISIBLE);
                confenerce_ioabiao.setText(String.valueOf(count));
            }


        }
    }

    /**
     * Hides the dialog for any failed request code, including the count request, which never
     * showed it.
     */
    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        super.doThingsByJsonFail(re_code, re_info, reqcode);
        hideWaitDialog();
    }

    /**
     * Returns true only when it stepped the WebView back out of a meetDetail.html page. Otherwise
     * it returns false and the press is left to the caller.
     */
    @Override
    public boolean onBackPressed() {
        boolean isFromWeb = false;
        // On tab 1 the native list is visible, so Back is never consumed here.
        if ("1".equals(currentType)) {
        } else if ("2".equals(currentType)) {
            if (isInMeetDetail) {
                isInMeetDetail = false;
                mwebView.goBack();
                isFromWeb = true;
            }
        } else {
            // Tab "3" and the null case (no tab tapped yet) share this branch, which is the same
            // as the tab-2 handling. Only one goBack is done per press.
            if (isInMeetDetail) {
                isInMeetDetail = false;
                mwebView.goBack();
                isFromWeb = true;
            }

        }
        return isFromWeb;
    }

    /**
     * Shows three server lists as one scrolling list in the order repeate, notStarted, outOfDate.
     * Positions are mapped by offset: with sizes 2, 3 and 1, positions 0-1 are repeate, 2-4 are
     * notStarted (index position - 2) and 5 is outOfDate (index 5 - 2 - 3 = 0).
     */
    private class ConferenceAdatper extends BaseRecyclerViewAdapter<MeetingInfoBean, BaseViewHolder> {

        private List<MeetingInfoBean> repeate;
        private List<MeetingInfoBean> notStarted;
        private List<MeetingInfoBean> outOfDate;

        public ConferenceAdatper(Context context, @Nullable List<MeetingInfoBean> data) {
            super(context, data);
        }

        @Override
        public BaseViewHolder getViewHolder(ViewGroup parent, int viewType, OnItemClickListener listener, OnItemClickListener2 clickListener2) {
            // Inflated without a parent, so the item view gets its layout params from the
            // RecyclerView, not from the root of the item layout.
            View view = View.inflate(mContext, R.layout.adapter_layout_conference, null);
            return new ConferenceViewHolder(view, listener, clickListener2);
        }

        /**
         * Stamps each bean with its section name and gives the first bean of each section a
         * section title, then binds it. The title is written onto the bean itself, so it stays on
         * that object for later binds.
         */
        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {

            // The size checks are implied by the range checks. A position outside all three ranges
            // binds nothing.
            if (repeate.size() > 0 && position >= 0 && position < repeate.size()) {
                ConferenceViewHolder conferenceViewHolder = (ConferenceViewHolder) holder;
                MeetingInfoBean meetingInfoBean = repeate.get(position);
                meetingInfoBean.setClassify("repeate");
                if (position == 0) {
                    meetingInfoBean.setClassifyTitle("定期会议");
                }
                conferenceViewHolder.setData(meetingInfoBean);
            } else if (notStarted.size() > 0 && position >= repeate.size() && position < repeate.size() + notStarted.size()) {
                ConferenceViewHolder conferenceViewHolder = (ConferenceViewHolder) holder;
                MeetingInfoBean meetingInfoBean = notStarted.get(position - repeate.size());
                meetingInfoBean.setClassify("notStarted");
                if (position == repeate.size()) {
                    meetingInfoBean.setClassifyTitle("未开始会议");
                }
                conferenceViewHolder.setData(meetingInfoBean);
            } else if (outOfDate.size() > 0 && position >= repeate.size() + notStarted.size() && position < repeate.size() + notStarted.size() + outOfDate.size()) {
                ConferenceViewHolder conferenceViewHolder = (ConferenceViewHolder) holder;
                MeetingInfoBean meetingInfoBean = outOfDate.get(position - repeate.size() - notStarted.size());
                meetingInfoBean.setClassify("outOfDate");
                if (position == repeate.size() + notStarted.size()) {
                    meetingInfoBean.setClassifyTitle("已过期会议");
                }
                conferenceViewHolder.setData(meetingInfoBean);
            }
        }

        /**
         * Sums the three sizes and counts a null list as 0. This is what keeps onBindViewHolder
         * from being called before setData.
         */
        @Override
        public int getItemCount() {
            return (repeate == null ? 0 : repeate.size()) + ((notStarted == null ? 0 : notStarted.size()) + (outOfDate == null ? 0 : outOfDate.size()));
        }

        /**
         * Keeps references to the given lists and replaces any null list with an empty one. The
         * bind and lookup code calls size() on all three without null checks, so this replacement
         * is needed.
         */
        public void setData(@Nullable List<MeetingInfoBean> repeate, List<MeetingInfoBean> notStarted, List<MeetingInfoBean> outOfDate) {
            this.repeate = repeate;
            this.notStarted = notStarted;
            this.outOfDate = outOfDate;

            if (this.repeate == null) {
                this.repeate = new ArrayList<MeetingInfoBean>();
            }

            if (this.notStarted == null) {
                this.notStarted = new ArrayList<MeetingInfoBean>();
            }


            if (this.outOfDate == null) {
                this.outOfDate = new ArrayList<MeetingInfoBean>();
            }

            // Redraws the whole list, because all three sections may have changed together.
            notifyDataSetChanged();
        }

        /**
         * Uses the same section mapping as onBindViewHolder, so a click at position p returns the
         * bean shown at p. It returns null when p is outside every section.
         */
        public MeetingInfoBean getData(int position) {
            MeetingInfoBean meetingInfoBean = null;
            if (repeate.size() > 0 && position >= 0 && position < repeate.size()) {
                meetingInfoBean = repeate.get(position);
            } else if (notStarted.size() > 0 && position >= repeate.size() && position < repeate.size() + notStarted.size()) {
                meetingInfoBean = notStarted.get(position - repeate.size());
            } else if (outOfDate.size() > 0 && position >= repeate.size() + notStarted.size() && position < repeate.size() + notStarted.size() + outOfDate.size()) {
                meetingInfoBean = outOfDate.get(position - repeate.size() - notStarted.size());
            }
            return meetingInfoBean;
        }
    }

    /**
     * Binds one meeting row: owner marker, optional section header, title with participant count,
     * participants, and a start time.
     */
    private class ConferenceViewHolder extends BaseViewHolder<MeetingInfoBean> {

        private TextView tv_meetingName;
        private TextView tv_meetingPersonnel;
        private ImageView iv_isMe;
        private TextView tv_time;
        private TextView tv_classify;
        private View v_division;

        public ConferenceViewHolder(View itemView, BaseRecyclerViewAdapter.OnItemClickListener listener, BaseRecyclerViewAdapter.OnItemClickListener2 clickListener2) {
            super(itemView, listener, clickListener2);

            v_division = itemView.findViewById(R.id.v_division);
            tv_classify = itemView.findViewById(R.id.tv_classify);
            tv_meetingName = (TextView) itemView.findViewById(R.id.tv_meetingName);
            tv_meetingPersonnel = (TextView) itemView.findViewById(R.id.tv_meetingPersonnel);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            iv_isMe = itemView.findViewById(R.id.iv_isMe);
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public void setData(MeetingInfoBean data) {
            // The marker is shown when own is 0 and hidden for any other value.
            int own = data.getOwn();
            if (own == 0) {
                iv_isMe.setVisibility(View.VISIBLE);
            } else {
                iv_isMe.setVisibility(View.GONE);
            }

            String classifyTitle = data.getClassifyTitle();
            // A row that starts a section shows its title instead of the divider. Other rows show
            // the divider.
            if (TextUtils.isEmpty(classifyTitle)) {
                tv_classify.setVisibility(View.GONE);
                v_division.setVisibility(View.VISIBLE);
            } else {
                tv_classify.setText(classifyTitle);
                tv_classify.setVisibility(View.VISIBLE);
                v_division.setVisibility(View.GONE);
            }

            // For example, a title of "周会" with a count of 5 gives "周会(5人)".
            tv_meetingName.setText(data.getTitle() + "(" + data.getCount() + "人)");
            tv_meetingPersonnel.setText(data.getJoinUserName());

            String classify = data.getClassify();
            String startTime = data.getStartTime();
            // If startTime fails to parse, longTime stays 0 and the row shows the time formatted
            // from 0.
            long longTime = 0;
            try {
                longTime = VTTimeUtil.getLongTime(startTime, "yyyy-MM-dd HH:mm:ss");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String strTime = VTTimeUtil.getStrTime(longTime, "MM-dd HH:mm");


            // Rows outside the outOfDate section get a relative label. Rows with an empty
            // classify, and outOfDate rows, fall to the plain time.
            if (!TextUtils.isEmpty(classify) && !classify.equals("outOfDate")) {
                int index = -1;
                try {
                    // index stays -1 if parsing fails, which falls through to the plain MM-dd
                    // HH:mm time in black.
                    index = VTTimeUtil.getIndex(startTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // An index of 0, 1 or 2 selects the today, tomorrow or day-after label with HH:mm,
                // in orange.
                if (index == 0) {
                    tv_time.setText("今天 " + VTTimeUtil.getStrTime(Long.valueOf(longTime), "HH:mm"));
                    tv_time.setTextColor(ContextCompat.getColor(mContext, R.color.txt_color_orange));
                } else if (index == 1) {

                    tv_time.setText("明天 " + VTTimeUtil.getStrTime(Long.valueOf(longTime), "HH:mm"));
                    tv_time.setTextColor(ContextCompat.getColor(mContext, R.color.txt_color_orange));
                } else if (index == 2) {

                    tv_time.setText("后天 " + VTTimeUtil.getStrTime(Long.valueOf(longTime), "HH:mm"));
                    tv_time.setTextColor(ContextCompat.getColor(mContext, R.color.txt_color_orange));
                } else {
                    // The colour is set in every branch because holders are recycled. Without it,
                    // an orange colour from an earlier bind would stay on this row.
                    tv_time.setText(strTime);
                    tv_time.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                }

            } else {
                // Same format as the fallback above. Past meetings never get the relative label.
                tv_time.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                tv_time.setText(strTime);
            }
        }
    }


    /**
     * Sends two requests to the same URL: code 0 refills the list with the wait dialog shown, and
     * REQ_CODE_COUNT updates the badges.
     */
    @Override
    public void refreashPage() {
        super.refreashPage();
        getMeetingList();
        getDataCount();
    }

    /**
     * Same request as getMeetingList, but without the wait dialog and with REQ_CODE_COUNT, so the
     * response only updates the two badge counters.
     */
    private void getDataCount() {

        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.QUERYMEETINGLISTBYUSERID;
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<ConferenceListBean>>() {
                }, JsonLoader.MethodType.MethodType_Post,
                REQ_CODE_COUNT);

    }
}
