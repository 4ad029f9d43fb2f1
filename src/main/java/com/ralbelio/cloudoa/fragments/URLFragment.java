/*
 * Hosts a WebView that loads a page URL assembled from the fragment arguments, and exposes the
 * fragment itself to page scripts as a bridge for history steps, orientation, file choosing and
 * upload, map location picking and re-login. initContent builds temp_url from argument keys and
 * either loads it at once or, for the attendance title, first asks the server for a permission
 * flag and picks the page in onJsonDataGetSuccess or onJsonDataGetFailed. Script bridge methods
 * are called off the main thread, so those that touch views hand work over through mHand,
 * runOnUiThread or mWebView.post. A script file pick stores the callback name, id and type in
 * fields that onActivityResult reads to check and upload the file, and UploadAsyncTask hands the
 * server reply back to the page as a javascript: URL. Downloaded files are remembered in shared
 * preferences by file name, so a later download of the same name opens the saved copy.
 */
package com.ralbelio.cloudoa.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.umeng.analytics.MobclickAgent;
import com.ralbelio.base.BaseLoginCtrller;
import com.ralbelio.base.LoginCtrllerRef;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.utils.CookieHelper;
import com.ralbelio.base.utils.FileUtils;
import com.ralbelio.base.utils.SharedPreferenceUtil;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.httplibslc.UploadFiles;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.base.utils.network.jsonpaser.JsonUtils;
import com.ralbelio.base.utils.network.jsonpaser.UUidUtils;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.SelectLocationActivity;
import com.ralbelio.cloudoa.account.LoginResult;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.utils.VitoUtil;
import com.ralbelio.encrypt.MD5;

import java.io.File;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 显示 url
 * 包含webview 内含back
 */
public class URLFragment extends BaseFragment implements Handler.Callback {
    /**
     * Single-Uri callback handed over by the older hidden openFileChooser hooks of the chrome
     * client; stored by openFileChooserImpl.
     */
    public ValueCallback<Uri> mUploadMessage;
    /**
     * Request codes given to startActivityForResult; onActivityResult branches on them to tell a
     * map pick, a single-file pick (shared by the script chooser and the older hooks) and the
     * array-callback chooser apart.
     */
    public static final int REQUEST_MAP_CODE = 1003;
    public static final int FILECHOOSER_RESULTCODE = 1001;
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 1002;
    /**
     * Array callback from onShowFileChooser; onActivityResult answers it, with an empty array when
     * nothing was picked, and then clears it.
     */
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    private static final String TAG = URLFragment.class.getName();
    private static final String SCHEMA_ASSERT_H5 = "file:///android_asset/";
    private static final String SCHEMA_SD_H5 = "file:///";
    /**
     * Values of chooserType: "img" limits picks to images, "file" and "" allow any file;
     * checkFileTypeAfter and the three-argument openFileChooser compare against them.
     */
    private static final String CHOOSE_TYPE_IMG = "img";
    private static final String CHOOSE_TYPE_NORMAL = "file";
    private static final String CHOOSE_TYPE_DEFAULT = "";
    /**
     * Static, so it is created once per process in onCreate and installed as the default java.net
     * CookieHandler shared by every instance of this fragment.
     */
    private static CookieManager cookieManager = null;

    /**
     * What value of mHand messages; value 2 in handleMessage triggers the page's play button.
     */
    private final int MSG_GOBACK = 1;
    /**
     * Created in initContent before the WebView is set up, because onPageFinished and the bridge
     * methods send messages to it.
     */
    private Handler mHand = null;
    private WebView mWebView;
    private View mRootView = null;
    private NumberProgressBar progressBar;      //h5加载页面的进度
    /**
     * Whether the header title follows the page title; read from the "bWebTittle" argument.
     */
    private boolean mIsWebName = true;
    /**
     * Set by the page through isGoback; when false, onBackPressed and goback leave the history
     * untouched and report the back press as not consumed.
     */
    private boolean mCanGoback = true;
    /**
     * Full start URL built in initContent; action_refresh reloads it and shouldInterceptRequest
     * falls back to it for requests outside the host.
     */
    private String temp_url = "";
    /**
     * Registered under the script name "AndroidJS".
     */
    JSInterface mJSInterface = new JSInterface();
    /**
     * Broadcast action sent after action_refresh.
     */
    private String BRO_ACTION = "CONFERENCE_OK";

    private Bundle bun;
    /**
     * Created only for the attendance permission request; its results arrive in
     * onJsonDataGetSuccess or onJsonDataGetFailed.
     */
    private JsonLoader mJsonLoader;

    /**
     * Created fresh for each download and driven by the download callbacks.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Told about each page start; set through setPageChangedListener.
     */
    private IPageChangedListener pageChangedListener;

    /**
     * Callback for callers that need the URL of each page as it starts loading.
     */
    public interface IPageChangedListener
    {
        /**
         * webpage just change
         * @param newUrl
         */
        void pageChanged(String newUrl);
    }

    /**
     * Answer to the permission request sent from initContent for the attendance title. The cast
     * relies on the TypeReference given in that request. A data string of "true" loads the
     * administrator statistics page, any other non-null string the personal page, and null loads
     * nothing, so the WebView stays blank.
     */
    @Override
    public void onJsonDataGetSuccess(Object re_data, int reqcode) {
        super.onJsonDataGetSuccess(re_data, reqcode);
        hideWaitDialog();
        VitoJsonTemplateBean<String> permissionInfo = (VitoJsonTemplateBean<String>) re_data;
        String hasPermission = permissionInfo.getData();
        if (hasPermission != null) {
            if (hasPermission.equals("true")) {
                loadUrl(Comments.getHost() + "quarter/attendanceStatistics/administratorsSta.HTML");
            } else {
                loadUrl(Comments.getHost() + "quarter/attendanceStatistics/personalStatistics.HTML");
            }
        }
    }

    /**
     * Only result code 1 falls back to the personal statistics page; any other failure hides the
     * wait dialog and loads nothing.
     */
    @Override
    public void onJsonDataGetFailed(int re_code, String re_info, int reqcode) {
        super.onJsonDataGetFailed(re_code, re_info, reqcode);
        hideWaitDialog();
        if (re_code == 1) {
            loadUrl(Comments.getHost() + "quarter/attendanceStatistics/personalStatistics.HTML");
        }
    }

    /**
     * Records an analytics event for two specific titles; other titles or no arguments record
     * nothing.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle != null) {
            String title = bundle.getString("tText");
            if ("待我审批".equals(title)) {
                MobclickAgent.onEvent(mContext, "daiwoshenpi");
            } else if ("公文流转".equals(title)) {
                MobclickAgent.onEvent(mContext, "gongwenliuzhuan");
            }
        }
    }

    /**
     * Takes the file name from the last path segment, for example ".../docs/a.pdf" gives "a.pdf".
     * If that name was recorded as downloaded it opens the saved path, otherwise it downloads; two
     * URLs ending in the same name therefore share one record.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            boolean result = SharedPreferenceUtil.getBoolInfoFromSharedPreferences(mContext, "is_file_download", fileName, false);
            if (result) {
                String filePath = SharedPreferenceUtil.getStringInfoFromSharedPreferences(getActivity(), "download_file_path", fileName);
                openFile(fileName, filePath);
                return;
            }
            downloadFile(fileName, url);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check keeps later instances from replacing the process-wide handler; ACCEPT_ALL
        // stores cookies from any server.
        if (cookieManager == null) {
            cookieManager = new CookieManager();
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
            CookieHandler.setDefault(cookieManager);
        }
        setSwipeBackEnable(false);
    }

    /**
     * Needs findViews to have run, since mWebView is only set there.
     */
    public void reloadUrl() {
        mWebView.reload();
    }

    /**
     * Steps back goBackcount pages at once, a count the page sets through goBackCompact, clamped
     * to the history size. Example: five history entries give max 4, so a count of 3 makes three
     * goBack calls and a count of 7 is clamped to 4. Returns true when the WebView took the back
     * press, false to let the host handle it.
     */
    @Override
    public boolean onBackPressed() {
        boolean mbuBack = false;
        if (mWebView.canGoBack() && mCanGoback) {
            WebBackForwardList webBackForwardList = mWebView.copyBackForwardList();
            // Size minus one is the most steps the history can hold behind the newest entry.
            int max = webBackForwardList.getSize()-1;
            if(goBackcount <= max){
                for (int i = 0; i < goBackcount; i++) {
                    mWebView.goBack();
                }
            } else{
                if (max > 0) {
                    goBackcount = max;
                } else {
                    goBackcount = 0;
                }
                for (int i = 0; i < goBackcount; i++) {
                    mWebView.goBack();
                }
            }
            // Reset so a later plain back press steps only once unless the page sets a new count.
            goBackcount = 1;
            mbuBack=true;
        } else {
            mbuBack=false;
        }
        return mbuBack;
    }

    private int goBackcount = 1;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_GOBACK:
                if(isAdded())
                getActivity().onBackPressed();
                break;
            case 2:
                String play_buttom = "javascript:$('#play_button').trigger('click');";
                mWebView.loadUrl(play_buttom);
                break;
        }
        return false;
    }

    @JavascriptInterface
    public void goBackCompact(String in_str) {
        // Non-numeric input throws NumberFormatException back to the script call; for example "3"
        // makes the next back press go three pages back.
        goBackcount = Integer.parseInt(in_str);
        // Handed to mHand so the back press runs on the main thread rather than the script bridge
        // thread.
        mHand.sendEmptyMessage(MSG_GOBACK);
    }

    @JavascriptInterface
    public void action_refresh() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadUrl(temp_url);
                SharedPreferenceUtil.setBoolInfoFromSharedPreferences(getContext(), "",
                        "waitConference", true);
                Intent intent = new Intent();
                intent.setAction(BRO_ACTION);
                getActivity().sendBroadcast(intent);
            }
        });
    }

    @JavascriptInterface
    public void over() {
        // Passing null with POP_BACK_STACK_INCLUSIVE pops every entry of the activity's fragment
        // back stack.
        getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Pops back to and including the "HomeFragment" entry, adds orderNo to this fragment's
     * arguments and dispatches on the "returnType" argument; it needs arguments to be set, and an
     * empty or unknown returnType does nothing more.
     */
    @JavascriptInterface
    public void cancel(String orderNo, String money) {
        getActivity().getSupportFragmentManager().popBackStack("HomeFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Bundle bundle = getArguments();
        bundle.putString("orderNo", orderNo);
        String returnType = bundle.getString("returnType");
        if (!TextUtils.isEmpty(returnType)) {
            if (returnType.equals("payment")) {
                jumpToPayment(bundle, money);
            } else if (returnType.equals("order")) {
                jumpToOrder(bundle, money);
            }
        }
    }

    @JavascriptInterface
    public void showDialog() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * While shown, the window resizes for the soft keyboard so page inputs stay visible; onPause
     * switches back to panning for other screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Loads without the cookie sync done by loadUrl.
     */
    private void openURL(String URL) {
        mWebView.loadUrl(URL);
    }

    @JavascriptInterface
    public void back() {
        mHand.sendEmptyMessage(MSG_GOBACK);
    }

    @JavascriptInterface
    public void goLandscape() {
        Intent landAction = new Intent("main_execute");
        landAction.putExtra("TYPE", "GoLandscape");
        LocalBroadcastManager.getInstance(mContext).sendBroadcastSync(landAction);
    }

    @JavascriptInterface
    public void goPortrait() {
        Intent portraitAction = new Intent("main_execute");
        portraitAction.putExtra("TYPE", "GoPortrait");
        LocalBroadcastManager.getInstance(mContext).sendBroadcastSync(portraitAction);
    }

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_url, null);
    }

    /**
     * Needs contentView to hold the fg_url layout; the progress bar stays hidden until
     * onProgressChanged reports a load below 100.
     */
    @Override
    public void findViews() {
        mWebView = (WebView) contentView.findViewById(R.id.vitowebView);
        progressBar = (NumberProgressBar) contentView.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void initHeader() {
        // The right image opens the "rightBtnUrl" argument in a new fragment.
        header.mRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightMenuClick();
            }
        });
    }

    /**
     * Sets up the handler and WebView before any load, because page callbacks post to mHand. With
     * no arguments it shows about:blank; otherwise it applies the header options and builds
     * temp_url.
     */
    @Override
    public void initContent() {
        mHand = new Handler(this);
        initWebView(mWebView);

        bun = getArguments();
        if (bun == null) {
            mWebView.loadUrl("about:blank");
        } else {
            // Only the presence of "rightBtnText" matters; its text is not used.
            if (bun.getString("rightBtnText") != null) {
                header.mRightImage.setVisibility(View.VISIBLE);
            }
            if (bun.getString("tText") != null) {
                header.setTitle(bun.getString("tText"));
            }
            if (bun.getString("bWebTittle") != null) {
                // Boolean.valueOf is true only for "true", ignoring case, so a value such as "yes"
                // shows the fixed title.
                mIsWebName = Boolean.valueOf(bun.getString("bWebTittle"));
            } else {
                mIsWebName = true;
            }
            if (bun.getString("needActionBar") != null && bun.getString("needActionBar").equals("false")) {
                if (header != null)
                    header.setVisibility(View.GONE);
            }
            // "BaseUrl" is relative to the host and wins over "WholeUrl", which is used as is;
            // with neither, temp_url holds only the appended parameters.
            if (bun.getString("BaseUrl") != null) {
                temp_url += Comments.getHost();
                temp_url += bun.getString("BaseUrl");
            } else if (bun.getString("WholeUrl") != null) {
                temp_url += bun.getString("WholeUrl");
            }
            // Parameters are appended in this fixed order with "&" or "?" as written, whatever the
            // base URL already holds. Example: BaseUrl "a.html?x=1" with need_userid "uid" gives
            // host + "a.html?x=1&uid=" + the user id; the "&" parameters expect the base to carry
            // a query already, and preResult and noticeId expect it not to. The mobile and user id
            // come from the login data.
            if (bun.getString("need_mobile") != null) {
                temp_url += "&" + bun.getString("need_mobile") + "=" + LoginResult.getInstance().getLoginData().getMobile();
            }
            if (bun.getString("need_userid") != null) {
                temp_url += "&" + bun.getString("need_userid") + "=" + LoginResult.getInstance().getLoginData().getUserId();
            }
            if (bun.getString("preResult") != null) {
                temp_url += "?preResult=" + bun.getString("preResult");
            }
            if (bun.getString("timeId") != null) {
                temp_url += "&timeId=" + bun.getString("timeId");
            }
            if (bun.getString("attId") != null) {
                temp_url += "&attId=" + bun.getString("attId");
            }
            if (bun.getString("inorout") != null) {
                temp_url += "&inorout=" + bun.getString("inorout");
            }
            if (bun.getString("yesterday") != null) {
                temp_url += "&yesterday=" + bun.getString("yesterday");
            }
            if (bun.getString("fromStr") != null) {
                temp_url += "&fromStr=" + bun.getString("fromStr");
            }
            if (bun.getString("noticeId") != null) {
                temp_url += "?noticeId=" + bun.getString("noticeId");
            }

            Log.i("ch", "temp_url......." + temp_url);

            String tText = bun.getString("tText");
            if (tText != null) {
                if (tText.equals("智慧公交")) {
                    initLocationClient();
                }
            }
            // For the attendance title the start URL is not loaded; a POST asks whether the user
            // may see the company list, and the page is chosen in the JSON callbacks once the wait
            // dialog closes.
            if (tText != null && tText.equals("考勤")) {
                mJsonLoader = new JsonLoader(mContext, this);
                RequestVo rv = new RequestVo();
                rv.requestUrl = Comments.COMMON_PERMISSION_URL;
                rv.requestDataMap = new HashMap<>();
                rv.requestDataMap.put("msgId", UUidUtils.getUUID());
                rv.requestDataMap.put("uri", "/view/quarter/attendanceStatistics/attendCompanyList");
                mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<String>>() {
                        },
                        JsonLoader.MethodType.MethodType_Post, 0);
                showWaitDialog();
            } else {
                loadUrl(temp_url);
            }
        }
    }

    @Override
    public void setListener() {

    }

    private void initLocationClient() {
    }

    /**
     * Opens "rightBtnUrl" as the relative "BaseUrl" of a new URLFragment.
     */
    private void rightMenuClick() {
        Bundle bun = getArguments();
        if (bun.getString("rightBtnUrl") != null) {
            startOtherFG("BaseUrl", bun.getString("rightBtnUrl"));
        }
    }

    /**
     * @param in_url url 带入的参数需要带http://等等
     */
    private void loadUrl(String in_url) {
        // Every load from the arguments, the permission callbacks, action_refresh and re-login
        // passes through here, so the host session cookie sync precedes each of them.
        CookieHelper.syncSessionCookie(Comments.getHost());
        mWebView.loadUrl(in_url);
    }

    /**
     * The new fragment gets only the given key, plus "right_need_userid" renamed to "need_userid";
     * no other argument is carried over. Needs this fragment to have arguments.
     */
    private void startOtherFG(String in_key, String in_url) {
        Fragment fg = FragmentFactory.getInstance().createFragment(URLFragment.class);
        Bundle bun = new Bundle();
        bun.putString(in_key, in_url);

        Bundle bun_pre = getArguments();
        if (bun_pre.getString("right_need_userid") != null) {
            bun.putString("need_userid", bun_pre.getString("right_need_userid"));
        }
        fg.setArguments(bun);
        replaceChildContainer(fg, true);
    }

    /**
     * Registered under the script name "AndroidJS".
     */
    public class JSInterface {
        @JavascriptInterface
        public void doSth() {
        }
    }


    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    private void initWebView(final WebView wv) {
        wv.setInitialScale(25);
        wv.setDownloadListener(new MyWebViewDownLoadListener());
        WebSettings webSettings = wv.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);//可以读取插件
        String dir = mContext.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationDatabasePath(dir);
        webSettings.setBlockNetworkImage(false);//加载图片
        webSettings.setBlockNetworkLoads(false);//网络
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheMaxSize(1024 * 1024 * 16);
        String appCachePath = mContext.getDir("cache", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setDatabaseEnabled(true);
        String databasePath = mContext.getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(databasePath);
        webSettings.setGeolocationEnabled(true);//允许请求定位。
        wv.addJavascriptInterface(URLFragment.this, "vito");
        wv.addJavascriptInterface(this, "js");
        wv.addJavascriptInterface(mJSInterface, "AndroidJS");
        wv.addJavascriptInterface(URLFragment.this, "vitoMeetingCount");
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if(pageChangedListener != null)
                {
                    pageChangedListener.pageChanged(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // One millisecond after each page finishes, message 2 clicks the page's play
                // button; the header title is refreshed from the final page title.
                mHand.sendEmptyMessageDelayed(2, 1);
                updateWebTittle(mWebView.getTitle());
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error stops the load.
                handler.cancel();
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.i(TAG, "Load web page, onReceivedError { " + errorCode + ", " + description + ", " + failingUrl);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("", "shouldOverrideUrlLoading->" + url);
                // Links ending in ".apk" go to an ACTION_VIEW intent outside the WebView; all
                // others get the default handling.
                if (url.endsWith(".apk")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mContext.startActivity(intent);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                Log.i("-->", "地址：" + request.getUrl());
                String url = request.getUrl().toString();
                if (url.contains("type=0")) {
                    Log.i("-->", "地址：111111111111111111111111111111111111111111111111");
                    gosygPage = true;
                    SharedPreferenceUtil.setBoolInfoFromSharedPreferences(getContext(), "", "gosygPage", gosygPage);
                }
                if (url.contains(Comments.getHost())) {
                    return super.shouldInterceptRequest(view, request);
                } else {
                    return super.shouldInterceptRequest(view, temp_url);
                }
            }
        });
        // Replaces the client built by the field initializer below before setWebChromeClient, so
        // this one is what the WebView uses.
        m_chromeClient = new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // Asks the user each time; allowing grants and retains the permission for that
                // origin, cancelling refuses without retaining.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("是否允许访问您的地理位置信息？");
                DialogInterface.OnClickListener dialogButtonOnClickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int clickedButton) {
                        if (DialogInterface.BUTTON_POSITIVE == clickedButton) {
                            callback.invoke(origin, true, true);
                        } else if (DialogInterface.BUTTON_NEGATIVE == clickedButton) {
                            callback.invoke(origin, false, false);
                        }
                    }
                };
                builder.setPositiveButton("允许", dialogButtonOnClickListener);
                builder.setNegativeButton("取消", dialogButtonOnClickListener);
                builder.show();
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                updateWebTittle(title);
            }

            @Override
            public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
                                                 WebStorage.QuotaUpdater quotaUpdater) {
                // Doubles what is needed, for example 4 MB required grants 8 MB.
                quotaUpdater.updateQuota(requiredStorage * 2);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Hidden at 100 and shown with the percentage for any other value.
                if (progressBar != null) {
                    if (100 == newProgress) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(newProgress);
                    }
                }
            }

            @Override
            public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                                                long currentQuota, long estimatedSize, long totalUsedQuota,
                                                WebStorage.QuotaUpdater quotaUpdater) {
                // Fixed at 5 * 1024 * 1024 = 5,242,880 bytes, whatever size is asked for.
                quotaUpdater.updateQuota(5 * 1024 * 1024);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Shows the alert as a toast prefixed "web:" and confirms at once so the script
                // continues; returning true keeps the WebView from showing its own dialog.
                ToastShow.toastShow("web:" + message, Toast.LENGTH_SHORT);
                result.confirm();
                return true;
            }

            // These three overloads are not on the public WebChromeClient API and carry no
            // @Override; all of them ignore acceptType and capture and open an image chooser.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooserImpl(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooserImpl(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                        String capture) {
                openFileChooserImpl(uploadMsg);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                // Always offers images, whatever fileChooserParams asks for; returning true
                // commits to answering filePathCallback in onActivityResult.
                openFileChooserImplForAndroid5(filePathCallback);
                return true;
            }
        };

        if (Build.VERSION.SDK_INT >= 19) {
            // Lets desktop developer tools inspect this WebView on API 19 and above.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        wv.setWebChromeClient(m_chromeClient);
    }


    /**
     * Stores the callback for onActivityResult and wraps an image-only GET_CONTENT in a chooser.
     */
    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
        mUploadMessageForAndroid5 = uploadMsg;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");

        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    /**
     * Uses the same request code as the script chooser, so its result goes through the type check
     * and upload branch of onActivityResult.
     */
    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
    }

    /**
     * Replaced in initWebView before it is set on the WebView.
     */
    WebChromeClient m_chromeClient = new WebChromeClient() {
        /**
         * 应用缓存空间不足时将配额翻倍
         */
        @Override
        public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota,
                                             WebStorage.QuotaUpdater quotaUpdater) {
            quotaUpdater.updateQuota(spaceNeeded * 2);
        }
    };

    /**
     * 更新标题栏标题
     */
    private void updateWebTittle(String in_str) {
        if (mIsWebName) {
            if (!mWebView.canGoBack()) {
                // Needs arguments to be set.
                if (getArguments().getString("tText") != null) {
                    header.setTitle(getArguments().getString("tText"));
                } else {
                    header.setTitle(in_str);
                }
            } else {
                header.setTitle(in_str);
            }
        } else {
            if (getArguments().getString("tText") != null) {
                header.setTitle(getArguments().getString("tText"));
            } else {
                header.setTitle(R.string.app_name);
            }
        }
        if ("待审批".equals(in_str) || "已审批".equals(in_str))
            header.setVisibility(View.GONE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing data gives an empty array, which still answers the callback.
        if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mUploadMessageForAndroid5)
                return;
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            if (result != null) {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
            } else {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
            }
            mUploadMessageForAndroid5 = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE && resultCode == Activity.RESULT_OK) {
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            if (result != null) {
                String path = VitoUtil.getFileAbsolutePath(getActivity(), result);
                File file = new File(path);
                String filename = file.getName();
                //文件类型检查
                if (checkFileTypeAfter(filename)) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("md5", MD5.getFileMD5(file));
                    map.put("msgId", UUidUtils.getUUID());
                    uploadFile(file, map, Comments.UPLOAD_IMG_PATH);
                }

            }
        } else if (requestCode == REQUEST_MAP_CODE && resultCode == Activity.RESULT_OK) {
            // The map screen returns name, address, latitude and longitude; they are passed to the
            // page's getAddressInfo with longitude before latitude, the strings escaped for single
            // quotes.
            Bundle bundle = data.getExtras();//取出选中的位置信息
            String name = bundle.getString("name");
            String address = bundle.getString("address");
            double lat = bundle.getDouble("lat");
            double lon = bundle.getDouble("lon");
            mWebView.loadUrl("javascript:getAddressInfo('" + escapeJs(name) + "','" + escapeJs(address) + "','" + lon + "','" + lat + "')");
        }
    }

    /**
     * 转义后可放入 javascript 单引号字符串
     */
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * chooserType must have been set by a script openFileChooser call, since it starts null. For
     * "img" the suffix must match isImg exactly, so "photo.JPG" fails on case; "file" and ""
     * accept anything; any other type is rejected with a toast.
     */
    private boolean checkFileTypeAfter(@NonNull String filename) {
        boolean checkPass = false;
        if (chooserType.equals(CHOOSE_TYPE_IMG)) {
            String fileSuffix = getFileSuffix(filename);
            if (isImg(fileSuffix)) {
                checkPass = true;
            } else {
                ToastShow.toastShort("请选择一张图片或者支持的图片类型");
            }
        } else if (CHOOSE_TYPE_NORMAL.equals(chooserType) || CHOOSE_TYPE_DEFAULT.equals(chooserType)) {
            checkPass = true;
        } else {
            ToastShow.toastShort("不支持的选择类型");
        }
        return checkPass;
    }

    /**
     * 将用户选择的文件上传
     */
    private static class UploadAsyncTask extends AsyncTask<Integer, Integer, String> {
        private BaseFragment mFragment;
        private File file;
        private HashMap<String, String> mParams;
        private String url;
        private String jsCallbackId;
        private String jsFileChooserCallback;
        private WebView mWebView;

        public UploadAsyncTask(BaseFragment fragment, WebView webView, File file, HashMap<String, String> mHashMap, String url,
                               String jsFileChooserCallback, String jsCallbackId) {
            mFragment = fragment;
            this.file = file;
            mParams = mHashMap;
            this.url = url;
            this.jsCallbackId = jsCallbackId;
            this.jsFileChooserCallback = jsFileChooserCallback;
            this.mWebView = webView;
        }

        @Override
        protected String doInBackground(Integer... params) {
            return UploadFiles.UploadFileSync2(file, url, mParams);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            mFragment.hideWaitDialog();
            // An empty or missing reply shows an error; a reply parsed with code 0 calls the page
            // function with the whole raw reply and the callback id, and any other code shows the
            // server message.
            if (s == null || s.length() == 0) {
                ToastShow.toastShow(mFragment.getContext().getString(R.string.stamp_error), Toast.LENGTH_SHORT);
                Log.i("UrlFragment", mFragment.getContext().getString(R.string.stamp_error) + "--upload_files");
            } else {
                ObjectMapper objectMapper = JsonUtils.createObjectMapper();
                VitoJsonTemplateBean resultBean = null;
                try {
                    resultBean = objectMapper.readValue(s, VitoJsonTemplateBean.class);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (resultBean != null && resultBean.getCode() == 0) {
                    String jsInvoke = "javascript:" + jsFileChooserCallback + "('" + escapeJs(s) + "','" + escapeJs(jsCallbackId) + "')";
                    Log.i(TAG, jsInvoke);
                    mWebView.loadUrl(jsInvoke);
                    // Clears only this task's copy; the fragment field keeps its value.
                    jsFileChooserCallback = null;
                    ToastShow.toastShow("上传成功", Toast.LENGTH_SHORT);
                } else {
                    ToastShow.toastShow(resultBean != null ? resultBean.getMsg()
                            : mFragment.getContext().getString(R.string.stamp_error), Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * Shows the wait dialog that onPostExecute later hides, then starts the task.
     */
    private void uploadFile(File file, HashMap<String, String> mHashMap, String url) {
        showWaitDialog("上传中...", false);
        UploadAsyncTask uploadAsyncTask = new UploadAsyncTask(this, mWebView, file, mHashMap, url,
                jsFileChooserCallback, jsCallbackId);
        uploadAsyncTask.execute(new Integer[]{1000});
    }

    /**
     * 下载文件
     */
    private void downloadFile(final String fileName, String url) {
        boolean isSDcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        String sdDir;
        if (isSDcardExist) {
            sdDir = Environment.getExternalStorageDirectory().getAbsolutePath();//获取跟目录
        } else {
            sdDir = mContext.getFilesDir().getAbsolutePath();
        }
        String targetDir = sdDir + "/vito_download";
        File file = new File(targetDir);
        if (!file.exists()) {//判断文件目录是否存在
            file.mkdirs();
        }
        String target = targetDir + "/" + fileName;
        RequestParams requestParams = new RequestParams(url);
        requestParams.setSaveFilePath(target);
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMessage("下载中...");
        mProgressDialog.setMax(100);
        // 文件下载
        x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                String filePath = result.getAbsolutePath();
                String name = result.getName();
                SharedPreferenceUtil.setBoolInfoFromSharedPreferences(getActivity(), "is_file_download", name, true);
                SharedPreferenceUtil.setStringInfoFromSharedPreferences(getActivity(), "download_file_path", name, filePath);
                mProgressDialog.dismiss();
                openFile(name, filePath);
                ToastShow.toastShow("文件已下载到：" + filePath, Toast.LENGTH_SHORT);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                mProgressDialog.dismiss();
                ToastShow.toastShort("文件下载失败，请重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
                mProgressDialog.show();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                if (total > 0) {
                    // Skipped while the total size is unknown; for example 512 of 2048 bytes gives
                    // 25.
                    mProgressDialog.setProgress((int) (current * 100 / total));
                }
            }
        });

    }

    private void openFile(String fileName, String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            SharedPreferenceUtil.setBoolInfoFromSharedPreferences(getActivity(), "is_file_download", fileName, false);
            ToastShow.toastShow("文件可能已经被删除或改名", Toast.LENGTH_SHORT);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        //调用getMIMEType()来取得MimeType
        String type = FileUtils.getMIMEType(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileUtils.getFileUri(file);
            intent.setDataAndType(contentUri, type);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //设置intent的data和Type属性。
            intent.setDataAndType(Uri.fromFile(file), type);
        }

        // With no app able to view the type, the error is caught and a toast is shown.
        try {
            //跳转
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastShow.toastShort(R.string.openfile_fail);
        }
    }

    /**
     * 获取文件后缀名
     *
     * @param filename 文件名
     * @return .suffix
     */
    private static final String getFileSuffix(String filename) {
        if (TextUtils.isEmpty(filename)) {
            return "";
        }
        return filename.contains(".") ? filename.substring(filename.lastIndexOf("."), filename.length()) : "";
    }

    /**
     * 是否是图片文件
     *
     * @param fileSuffix 文件后缀
     */
    private static final boolean isImg(String fileSuffix) {
        return ".gif".equals(fileSuffix) || ".png".equals(fileSuffix) || ".jpg".equals(fileSuffix) || ".jpeg".equals(fileSuffix)
                || ".bmp".equals(fileSuffix);
    }

    /**
     * 是否是目标文档
     *
     * @param fileSuffix 文件后缀
     */
    private static final boolean isTargetFile(String fileSuffix) {
        return ".txt".equals(fileSuffix) || ".doc".equals(fileSuffix) || ".docx".equals(fileSuffix) || ".xsl".equals(fileSuffix)
                || ".xlsx".equals(fileSuffix) || ".pdf".equals(fileSuffix);
    }

    /**
     * Logs the history and steps back a single page, ignoring goBackcount; returns false when
     * there is no history or the page blocked going back.
     */
    public boolean goback(){
        WebBackForwardList backList = mWebView.copyBackForwardList();
        Log.i("test","---"+backList.getSize()+"个历史页面---");
        for(int i = 0; i < backList.getSize();i++){
            WebHistoryItem item = backList.getItemAtIndex(i);
            Log.i("test","history_url： "+item.getOriginalUrl());
        }
        Log.i("test","------");
        if (mWebView.canGoBack() && mCanGoback) {
            mWebView.goBack();
            return true;
        } else{
            return false;
        }

    }

    public void setPageChangedListener(IPageChangedListener listener) {
        pageChangedListener = listener;
    }

    /**
     * Run on its own thread, started by webNeedLogin, because reLoginSync blocks. The write lock
     * makes overlapping runs wait for each other, and UI work is posted to the WebView since this
     * is off the main thread. After the attempt it hides the dialog, clears the flag, unlocks and
     * reloads the first history entry.
     */
    private Runnable reloginRunnable = new Runnable() {
        @Override
        public void run() {
            needReLogin = true;
            writeReadLock.writeLock().lock();
            if (needReLogin) {    //如果在等待锁之前，标示位已经被改了状态了，说明已经有人登陆成功了，直接return。
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        showWaitDialog(true);
                    }
                });
                // With no controller, or when the synchronous re-login fails, notifyRelogin is
                // called instead; only IOException is caught.
                BaseLoginCtrller loginCtrller = LoginCtrllerRef.getCtrller();
                try {
                    if (loginCtrller != null) {
                        if (!loginCtrller.reLoginSync()) {
                            BaseLoginCtrller.notifyRelogin();
                        }
                    } else {
                        BaseLoginCtrller.notifyRelogin();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            hideWaitDialog();
                        }
                    });

                    needReLogin = false;
                    try {
                        writeReadLock.writeLock().unlock();
                    } catch (IllegalMonitorStateException e) {
                        e.printStackTrace();
                    }

                    /**
                     * 重新登录之后，重新加载历史记录中的第一个页面。
                     * */
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            WebBackForwardList currentList = mWebView.copyBackForwardList();
                            // Entry 0 is the oldest page in the history, and its original URL is
                            // the one requested before any redirect.
                            if (currentList.getSize() > 0) {
                                WebHistoryItem temp = currentList.getItemAtIndex(0);
                                String url = temp.getOriginalUrl();
                                loadUrl(url);
                            }
                        }
                    });
                }
            } else {
                needReLogin = false;
                try {
                    writeReadLock.writeLock().unlock();
                } catch (IllegalMonitorStateException e) {
                    e.printStackTrace();
                }
            }


        }
    };

    @JavascriptInterface
    public void isGoback(String in_isgo) {
        // Only the exact string "true" allows going back; anything else blocks it, and null
        // throws.
        if (in_isgo.equals("true")) {
            mCanGoback = true;
        } else {
            mCanGoback = false;
        }
    }

    /**
     * Only set to true, in shouldInterceptRequest, and mirrored to preferences there.
     */
    private boolean gosygPage;

    /**
     * 打开地图界面
     */
    private void openBaiduMapActivity() {
        Intent mapIntent = new Intent();
        mapIntent.setClass(getActivity(), SelectLocationActivity.class);
        this.startActivityForResult(mapIntent, REQUEST_MAP_CODE);
    }

    @JavascriptInterface
    public void openMapActivity() {
        openBaiduMapActivity();
    }

    private void jumpToPayment(Bundle bundle, String money) {
    }

    private void jumpToOrder(Bundle bundle, String money) {
    }


    /**
     * Name of the page function that receives the upload reply; copied into each UploadAsyncTask.
     */
    String jsFileChooserCallback;

    /**
     * 基本函数，只能选择任意文件
     *
     * @param jsFileChooserCallback
     */
    @JavascriptInterface
    public void openFileChooser(final String jsFileChooserCallback, final String jsCallbackId) {
        Log.i("openFileChooser - 2", "callback: " + jsFileChooserCallback + "     id: " + jsCallbackId);
        URLFragment.this.jsFileChooserCallback = jsFileChooserCallback;
        URLFragment.this.jsCallbackId = jsCallbackId;
        URLFragment.this.chooserType = CHOOSE_TYPE_DEFAULT;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");

        startActivityForResult(Intent.createChooser(intent, "请选择文件"), FILECHOOSER_RESULTCODE);
    }

    /**
     * Id handed back unchanged to the page function with the upload reply.
     */
    String jsCallbackId;
    //图片(本地文件)
    //ANY(任意文件)
    String chooserType;

    /**
     * 指定选择类型：img 为图片，file 或空为任意文件
     */
    @JavascriptInterface
    public void openFileChooser(final String jsFileChooserCallback, final String jsCallbackId, final String chooserType) {
        Log.i("openFileChooser - 3", "callback: " + jsFileChooserCallback + "     id: " + jsCallbackId + "  type:" + chooserType);
        URLFragment.this.jsFileChooserCallback = jsFileChooserCallback;
        URLFragment.this.jsCallbackId = jsCallbackId;
        // Null is turned into the default first, because switching on a null String throws. An
        // unknown type shows a toast and opens no chooser, though the three fields were already
        // overwritten.
        URLFragment.this.chooserType = (null == chooserType ? CHOOSE_TYPE_DEFAULT : chooserType);

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        switch (URLFragment.this.chooserType) {
            case CHOOSE_TYPE_IMG:   //图片文件
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "请选择图片"), FILECHOOSER_RESULTCODE);
                break;
            case CHOOSE_TYPE_NORMAL:    //文件
            case CHOOSE_TYPE_DEFAULT:
                intent.setType("*/*");
                startActivityForResult(Intent.createChooser(intent, "请选择文件"), FILECHOOSER_RESULTCODE);
                break;
            default:
                ToastShow.toastShort("未找到匹配的类型type" + chooserType);
                break;
        }
    }

    /**
     * Set and cleared by reloginRunnable around each re-login attempt.
     */
    private boolean needReLogin = false;
    private ReentrantReadWriteLock writeReadLock = new ReentrantReadWriteLock();

    @JavascriptInterface
    public void webNeedLogin() {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                new Thread(reloginRunnable).start();
            }
        });
    }

    /**
     * 获取当前页面地址
     */
    public String getCurrentPageUrl()
    {
        return mWebView.getUrl();
    }
}
