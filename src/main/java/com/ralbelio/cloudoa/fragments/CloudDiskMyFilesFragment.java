/*
 * Shows one cloud-disk folder tree as a list and lets the user browse into and back out of
 * folders, create folders, rename, delete, upload, download, open and preview files; the "name"
 * and "groupId" arguments select personal or group endpoints. Each server call goes through
 * mJsonLoader with a request code, and onJsonDataGetSuccess dispatches on that code to update the
 * breadcrumb map orderIdList, the header title and the list data. The shared hasRequest flag makes
 * list, preview and folder-creation requests refuse to start while one is running, and both JSON
 * callbacks clear it. Uploads run in an AsyncTask and downloads through the xUtils HTTP client,
 * and each updates state when it finishes.
 */
package com.ralbelio.cloudoa.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.umeng.analytics.MobclickAgent;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FileChooserFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.utils.DialogUtil;
import com.ralbelio.base.utils.FileUtils;
import com.ralbelio.base.utils.NetworkUtil;
import com.ralbelio.base.utils.SharedPreferenceUtil;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.httplibslc.UploadFiles;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.base.utils.network.jsonpaser.JsonUtils;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.account.LoginInfoBean;
import com.ralbelio.cloudoa.account.LoginResult;
import com.ralbelio.cloudoa.data.CloudDiskMyFilesBean;
import com.ralbelio.cloudoa.data.ContactDept;
import com.ralbelio.cloudoa.data.MyFileDetailBean;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.widget.dialog.UpdateFileDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Serves as its own item-click and long-click listener for the list. The base fragment's hooks
 * findViews, initHeader, initContent and setListener build the UI, and the JsonLoader callbacks
 * deliver parsed server responses back here.
 */
public class CloudDiskMyFilesFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {


    /**
     * Request codes passed to mJsonLoader.load and returned in onJsonDataGetSuccess and
     * onJsonDataGetFailed. Each value must stay distinct, because the switch there picks the
     * follow-up step (refresh, push or pop the breadcrumb, open the preview) by code alone.
     */
    private static final int CREATE_DIR_CODE = 1;
    private static final int OPEN_FILE_CHOOSER = 4;
    private static final int RENAME_FILE_CODE = 2;
    private static final int DELETE_FILE_CODE = 3;
    private static final int REQUEST_FILE_LIST_AFTER_CODE = 10;
    private static final int REQUEST_FILE_LIST_BEFORE_CODE = 11;
    private static final int FILE_PREVEW_CODE = 5;
    private static final int REQUEST_FILE_LIST_INIT = 12;
    private static final int REQUEST_FILE_LIST_REFRESH = 13;
    /**
     * Fragment arguments, read in initHeader. "name" is the root title and also decides between
     * personal and group endpoints; "groupId" is sent with list, folder and upload requests.
     */
    private Bundle argBundle;

    private ListView mListView;
    /**
     * Network-state receiver, created anew in each onResume and unregistered in onPause.
     */
    private ConnectionChangeReceiver mReceiver;
    private TextView mTipContentView;
    private ImageView mTipsCloseImgView;
    private LinearLayout mTipsLayout;
    /**
     * Loader whose results arrive in onJsonDataGetSuccess and onJsonDataGetFailed.
     * requestOnlinePreview replaces it with a new instance, and later requests use that instance.
     */
    private JsonLoader mJsonLoader;
    private CloudFileListAdapter mAdapter;
    private String mGroupId;
    /**
     * Listing of the current folder from the last successful list response. The adapter reads its
     * rows, and rename and delete look up file ids in it by list position.
     */
    private CloudDiskMyFilesBean myFilesListBean;
    /**
     * Id of the last tapped item. It is sent as folderId when a folder opens and is pushed onto
     * orderIdList once that listing arrives; the empty string stands for the root.
     */
    private String mClickedFolderId;
    /**
     * Decides whether every row shows its check icon; getView reads it each time a row is bound.
     */
    boolean isMulCheck = false;
    /**
     * Breadcrumb of opened folders, mapping folder id to display name in the order they were
     * opened, with the root under the empty key. The last key is the current folder. After opening
     * A and then B it holds ""→root, "a"→A, "b"→B.
     */
    private Map<String, String> orderIdList = new LinkedHashMap<>();
    /**
     * Busy flag, set when a list, preview or folder-creation request starts and cleared in both
     * JSON callbacks. Taps and back presses made during a request show a toast instead of starting
     * a second request.
     */
    private boolean hasRequest = false;//请求数据时，不允许点击
    private String companyId;
    /**
     * Random id handed to FileChooserFragment as "extra_key_id". A "SELCE_FILE" local broadcast is
     * acted on only when it carries this same id, so results meant for other instances are
     * ignored.
     */
    private String identification = UUID.randomUUID().toString();
    private BroadcastReceiver broadcastReceiver;
    private ProgressDialog mProgressDialog;
    /**
     * Name of the last tapped item. It becomes the header title after a folder opens and the page
     * title of an online preview.
     */
    private String clickedFileName;
    /**
     * Buffer filled by an input dialog's InputCallback and read by its positive-button callback,
     * for both rename and folder creation. It is reset to empty before each dialog opens.
     */
    private String inputNewName;
    private String itemOnlinePreviewName;
    private String mComId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Records an analytics event each time the fragment attaches.
        MobclickAgent.onEvent(mContext, "wodewenjian");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_cloud_disk_my_files, null);
    }

    @Override
    public void findViews() {

        mListView = (ListView) contentView.findViewById(R.id.recycler_view);
        mTipsLayout = (LinearLayout) contentView.findViewById(R.id.ll_floating_tips);
        mTipContentView = (TextView) contentView.findViewById(R.id.tv_content);
        mTipsCloseImgView = (ImageView) contentView.findViewById(R.id.img_close);
        // The offline tip starts hidden; ConnectionChangeReceiver shows it when connectivity is
        // lost.
        mTipsLayout.setVisibility(View.GONE);

        IntentFilter intentFilter = new IntentFilter("SELCE_FILE");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only results whose "extra_key_id" equals this fragment's identification go on to
                // the upload checks.
                if (identification.equals(intent.getStringExtra("extra_key_id"))) {
                    dealSelectedFile(intent);
                }
            }
        };
        // Registered here and removed only in onDetach, so it keeps receiving chooser results
        // across onPause and onResume, unlike the network receiver.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (broadcastReceiver != null) {
            // Removes the chooser-result receiver that findViews registered.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    public void initHeader() {
        // argBundle is first assigned here. initContent and several request paths read it, so this
        // has to run before them, and getArguments must not return null.
        argBundle = getArguments();
        header.setTitle(argBundle.getString("name"));
        companyId = argBundle.getString("companyId");
        // mRightImage2 is the create-folder button and mRightImage the upload button; setListener
        // wires them to createDir and showFileChooser.
        header.mRightImage2.setImageResource(R.drawable.action_create_folder);
        header.mRightImage.setImageResource(R.drawable.action_send_file);
        header.mRightImage2.setVisibility(View.VISIBLE);
        header.mRightImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void initContent() {
        // Relies on argBundle having been set by initHeader.
        mGroupId = argBundle.getString("groupId");
        // The adapter is created here but attached only in refreashListView, after myFilesListBean
        // holds data, because getCount reads that bean.
        mAdapter = new CloudFileListAdapter();
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mJsonLoader = new JsonLoader(mContext, this);
        // Starts the root listing. Its success stores the root under the empty key of orderIdList.
        initRequest();
        mTipContentView.setText(R.string.network_disconnnect_tips);
    }

    @Override
    public void setListener() {
        header.mRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFileChooser();
            }
        });
        header.mRightImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDir();
            }
        });
        mTipContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the offline tip opens the system network settings. The close icon only
                // hides the tip until the next connectivity broadcast.
                NetworkUtil.gotoNetWorkSetting(mContext);
            }
        });
        mTipsCloseImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTipsLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unRegisterReceiver in onPause, so the offline tip tracks connectivity only
        // while the fragment is resumed.
        registerReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        unRegisterReceiver();
    }

    /**
     * 注册网络变化广播
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mReceiver = new ConnectionChangeReceiver();
        mContext.registerReceiver(mReceiver, filter);
    }

    private void unRegisterReceiver() {
        if (mReceiver != null) {
            // mReceiver is replaced on every onResume, so each pause unregisters the instance
            // created by the latest resume.
            mContext.unregisterReceiver(mReceiver);
        }
    }

    /**
     * 初始化和恢复时需要请求
     */
    private void initRequest() {
        // Resets navigation to the root by using an empty folder id and an empty breadcrumb. The
        // map stays empty until REQUEST_FILE_LIST_INIT succeeds, and during that window
        // refreashCurrentPage does nothing.
        mClickedFolderId = "";
        orderIdList.clear();
        requestFilesInfo(REQUEST_FILE_LIST_INIT);

    }

    /**
     * 请求所点击文件夹的文件列表
     * @param requestCode
     */
    private void requestFilesInfo(int requestCode) {
        // While another request is in flight, shows a busy toast and sends nothing.
        if (hasRequest) {
            ToastShow.toastShort("\u6b63\u5728\u8bf7\u6c42\u6570\u636e\u4e2d, \u8bf7\u7a0d\u540e\u91cd\u8bd5");
            return;
        }

        hasRequest = true;
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.DIR_FROM_CLOUD_URL;
        rv.requestDataMap = new HashMap<>();
        rv.requestDataMap.put("folderId", mClickedFolderId);
        // Type "1" together with a folder id is used to list that folder. The back path in
        // requestFilesInfoForParent sends type "0" with the current folder id instead.
        rv.requestDataMap.put("type", "1");
        rv.requestDataMap.put("groupId", mGroupId);

        // The result arrives in onJsonDataGetSuccess under requestCode. The wait dialog shown next
        // is hidden there or in onJsonDataGetFailed.
        mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<CloudDiskMyFilesBean>>() {
        }, JsonLoader.MethodType.MethodType_Post, requestCode);

        showWaitDialog();
    }

    /**
     * Moves one level up in orderIdList and reports the outcome to onBackPressed, which consumes
     * the key unless the result is 0. With two entries the parent is the root, so it reloads
     * through initRequest. With more entries it asks the server and lets the
     * REQUEST_FILE_LIST_BEFORE_CODE success remove the last entry.
     */
    private int requestFilesInfoForParent() {
        int requestType = 0;//0 : already at top; 1 : request start; -1 : another request running

        //如果key的数量为1，直接return 不可以fragment内部back
        if (orderIdList.size() <= 1) {
            //means finished return
            requestType = 0;
        } else if (orderIdList.size() == 2) {
            if (hasRequest) {
                ToastShow.toastShort("\u6b63\u5728\u8bf7\u6c42\u6570\u636e\u4e2d, \u8bf7\u7a0d\u540e\u91cd\u8bd5");
                requestType = -1;
            } else {
                // initRequest clears and rebuilds the breadcrumb, so the root ends up as its only
                // entry again.
                initRequest();
                requestType = 1;
            }
        } else {
            //如果不是顶部
            if (hasRequest) {
                ToastShow.toastShort("\u6b63\u5728\u8bf7\u6c42\u6570\u636e\u4e2d, \u8bf7\u7a0d\u540e\u91cd\u8bd5");
                requestType = -1;
            } else {
                hasRequest = true;
                RequestVo rv = new RequestVo();
                rv.requestUrl = Comments.DIR_FROM_CLOUD_URL;
                rv.requestDataMap = new HashMap<>();
                // Sends the deepest folder id. Its breadcrumb entry is removed only on success, so
                // a failed request leaves the user in the same folder.
                rv.requestDataMap.put("folderId", getCurrentFolderId());
                rv.requestDataMap.put("type", "0");
                rv.requestDataMap.put("groupId", mGroupId);

                mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<CloudDiskMyFilesBean>>() {
                }, JsonLoader.MethodType.MethodType_Post, REQUEST_FILE_LIST_BEFORE_CODE);

                showWaitDialog();
                requestType = 1;
            }
        }
        return requestType;
    }

    /**
     * Reloads the current folder with type "1" after a create, rename, delete or upload. It does
     * nothing while the breadcrumb is empty, that is, before the root listing has arrived. It
     * neither checks nor sets hasRequest.
     */
    private void refreashCurrentPage() {

        if (orderIdList.size()>0) {
            RequestVo rv = new RequestVo();
            rv.requestUrl = Comments.DIR_FROM_CLOUD_URL;
            rv.requestDataMap = new HashMap<>();
            rv.requestDataMap.put("folderId", getCurrentFolderId());
            rv.requestDataMap.put("type", "1");
            rv.requestDataMap.put("groupId", mGroupId);

            mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<CloudDiskMyFilesBean>>() {
            }, JsonLoader.MethodType.MethodType_Post, REQUEST_FILE_LIST_REFRESH);

            showWaitDialog();
        }
    }

    /**
     * 父页面返回键调用onBackPressed，通知本页返回上一级
     * @return
     */
    @Override
    public boolean onBackPressed() {
        //如果按了返回键，返回上级目录
        return requestFilesInfoForParent()!=0;
    }

    /**
     * 点击文件和文件夹响应，文件夹打开下级列表，文件打开下载文件
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are refused while a request runs, so clickedFileName and mClickedFolderId keep the
        // values that the pending success handler will read.
        if (hasRequest) {
            ToastShow.toastShort("\u6b63\u5728\u8fdb\u884c\u5176\u4ed6\u8bf7\u6c42\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
        } else {
            MyFileDetailBean fileDetailBean = (MyFileDetailBean) mAdapter.getItem(position);
            clickedFileName = fileDetailBean.getName();
            mClickedFolderId = fileDetailBean.getId();
            // fileType 0 marks a plain file, matching how the adapter draws rows. Any other value
            // is treated as a folder and listed by its id.
            if (fileDetailBean.getFileType() != 0) {
                //打开下级文件
                requestFilesInfo(REQUEST_FILE_LIST_AFTER_CODE);
            } else {
                openOrDownloadFile(fileDetailBean);
            }
        }
    }

    /**
     * 在线预览或者打开、下载文件
     * @param fileDetailBean
     */
    private void openOrDownloadFile(MyFileDetailBean fileDetailBean) {
        // Names ending in an office or text extension go to online preview. The match is
        // case-sensitive, so "A.DOCX" is not previewed. Everything else opens from a recorded
        // local copy or is downloaded.
        if (fileDetailBean != null) {
            String fileId = fileDetailBean.getId();
            String fileName = fileDetailBean.getName();
            if (fileName.endsWith(".doc") || fileName.endsWith(".docx") || fileName.endsWith(".ppt") || fileName.endsWith(".pptx") || fileName.endsWith(".xlsx") || fileName.endsWith(".xls") || fileName.endsWith(".txt")) {
                //请求文件的在线预览。
                //先请求数据
                if (hasRequest) {
                    ToastShow.toastShort("\u6b63\u5728\u8bf7\u6c42\u5176\u4ed6\u6570\u636e\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                } else {
                    itemOnlinePreviewName = fileDetailBean.getName();
                    requestOnlinePreview(fileId, true);
                }
            } else {
                //先判断本地是否已经下载
                Boolean hasDownloaded = SharedPreferenceUtil.getBoolInfoFromSharedPreferences(mContext, "is_file_download", fileName, false);
                // The download record lives in the "is_file_download" and "download_file_path"
                // preferences and is keyed only by file name. Files with equal names in different
                // folders therefore share one record.
                if (hasDownloaded) {
                    String path = SharedPreferenceUtil.getStringInfoFromSharedPreferences(mContext, "download_file_path", fileName);
                    openFile(fileName, path);
                } else {
                    //点击后下载该文件
                    downloadFile(fileId, fileName);
                }
            }
        }
    }

    /**
     * 文件在线预览方法
     */
    private void requestOnlinePreview(String fileId, boolean isOffice) {
        if (hasRequest) {
            ToastShow.toastShort("\u6b63\u5728\u8bf7\u6c42\u5176\u4ed6\u6570\u636e\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
        } else {
            hasRequest = true;
            // A fresh loader replaces mJsonLoader. Results still return to this fragment because
            // the fragment is passed in as the listener.
            mJsonLoader = new JsonLoader(mContext, this);

            RequestVo rv = new RequestVo();
            // isOffice selects the preview endpoint.
            if (isOffice) {
                rv.requestUrl = Comments.FILE_PREVIEW_URL;
            } else {
                rv.requestUrl = Comments.FILE_PREVIEW_OTHER_URL;
            }
            rv.requestDataMap = new HashMap<>();
            rv.requestDataMap.put("fileId", fileId);

            // The response data is a string map. The FILE_PREVEW_CODE branch reads its
            // "convertPath" entry.
            mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<Map<String, String>>>() {
            }, JsonLoader.MethodType.MethodType_Post, FILE_PREVEW_CODE);

            showWaitDialog();
        }
    }

    /**
     * Opens a menu dialog for the pressed row and returns true, which consumes the long press so
     * onItemClick does not also fire. The delete title and downLoadFile use the captured fileBean.
     * The rename and delete requests look the id up again by position in myFilesListBean.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        //此处启动menu进行操作
        final MyFileDetailBean fileBean = (MyFileDetailBean) mAdapter.getItem(position);
        UpdateFileDialog dialog = new UpdateFileDialog(mContext, position, new UpdateFileDialog.DialogCallback() {
            @Override
            public void renameFile(final int position) {
                // Cleared so text from an earlier dialog is not reused.
                inputNewName = "";
                DialogUtil.buildInputDilog(mContext, mContext.getString(R.string.rename_file),
                        "", "\u65b0\u540d\u79f0", false, 50, 1, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                inputNewName = input.toString();
                            }
                        }, new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Sends whatever inputNewName holds at the moment the button is
                                // pressed.
                                requestRenameFile(inputNewName, position);
                            }
                        });
            }

            @Override
            public void deleteFile(final int position) {

                int fileType = fileBean.getFileType();
                // The confirmation text differs for files (type 0) and for folders.
                String title = mContext.getString(fileType == 0 ? R.string.delete_files_confirm : R.string.delete_folder_confirm);

                DialogUtil.buildSimpleDialog(mContext, title, "\u786e\u5b9a"
                        , "\u53d6\u6d88", true, new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                materialDialog.dismiss();
                                // The dialog is dismissed before the delete request is sent.
                                confirmDeleteFile(position);
                            }
                        }, null).show();

            }

            @Override
            public void downLoadFile(int position) {
                // Same logic as the non-preview branch of openOrDownloadFile, so office and text
                // files are downloaded from this menu rather than previewed.
                String fileId = fileBean.getId();
                String fileName = fileBean.getName();
                Boolean hasDownloaded = SharedPreferenceUtil.getBoolInfoFromSharedPreferences(mContext, "is_file_download", fileName, false);
                if (hasDownloaded) {
                    String path = SharedPreferenceUtil.getStringInfoFromSharedPreferences(mContext, "download_file_path", fileName);
                    openFile(fileName, path);
                } else {
                    //点击后下载该文件
                    downloadFile(fileId, fileName);
                }
            }
        });
        // Sets the bottom animation on the dialog's window before show so it applies to this
        // showing.
        dialog.getWindow().setWindowAnimations(R.style.myDialogAnimBottom);
        dialog.show();
        return true;
    }

    /**
     * 重命名文件/文件夹
     *
     * @param name
     * @param position
     */
    private void requestRenameFile(String name, int position) {
        // Rename leaves hasRequest and the wait dialog untouched. Its success runs
        // refreashCurrentPage.
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.UPDATE_RENAME_URL;
        rv.requestDataMap = new HashMap<>();
        rv.requestDataMap.put("fileId", myFilesListBean.getRows().get(position).getId());
        rv.requestDataMap.put("name", name);

        mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<String>>() {
        }, JsonLoader.MethodType.MethodType_Post, RENAME_FILE_CODE);
    }

    /**
     * @param position 删除的位置
     */
    private void confirmDeleteFile(int position) {
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.FILE_DELETE_URL;
        rv.requestDataMap = new HashMap<>();
        // The file id is taken from the row at this position in the current listing.
        rv.requestDataMap.put("fileId", myFilesListBean.getRows().get(position).getId());
        LoginInfoBean loginDataBean = LoginResult.getInstance().getLoginData();
        // comId here is the login's deptId. createDir and uploads instead use the top id of the
        // first department.
        rv.requestDataMap.put("comId", loginDataBean.getDeptId());
        mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<String>>() {
        }, JsonLoader.MethodType.MethodType_Post, DELETE_FILE_CODE);
    }

    /**
     * Returns the deepest opened folder by walking the LinkedHashMap in insertion order and
     * keeping the last key. Keys "", "a", "b" give "b". An empty map gives "", which is also the
     * root's key.
     */
    private String getCurrentFolderId() {
        Iterator<String> keys = orderIdList.keySet().iterator();
        String folderId = "";
        while (keys.hasNext()) {
            folderId = keys.next();
        }
        return folderId;
    }

    @Override
    public void onJsonDataGetSuccess(Object re_data, int reqcode) {
        super.onJsonDataGetSuccess(re_data, reqcode);
        // Hidden for every code, including rename and delete, which never showed it.
        hideWaitDialog();
        switch (reqcode) {
            // Any change to the current folder is followed by a fresh listing of that folder.
            case CREATE_DIR_CODE:
            case RENAME_FILE_CODE:
            case DELETE_FILE_CODE:
                //在fragment创建文件夹以后，刷新当前页面
                hasRequest = false;

                refreashCurrentPage();

                break;
            case REQUEST_FILE_LIST_BEFORE_CODE:
                hasRequest = false;

                //如果返回上级页面，删除当前的id和名称。
                orderIdList.remove(getCurrentFolderId());
                // After the last key is removed, the new last key is the parent, and its stored
                // name becomes the title. For example, ""→root, "a"→A, "b"→B becomes ""→root,
                // "a"→A with title A.
                String folderTitle = orderIdList.get(getCurrentFolderId());
                header.setTitle(folderTitle);

                VitoJsonTemplateBean<CloudDiskMyFilesBean> preBean = (VitoJsonTemplateBean<CloudDiskMyFilesBean>) re_data;
                refreashListView(reqcode, preBean);
                break;
            case REQUEST_FILE_LIST_AFTER_CODE:
                hasRequest = false;
                //加入parent's name and id
                if (!orderIdList.keySet().contains(mClickedFolderId)) {
                    // The folder is pushed only on success, so a failed open leaves the breadcrumb
                    // unchanged. An id already in the map is not added again, which keeps its
                    // position.
                    orderIdList.put(mClickedFolderId, clickedFileName);
                }

                //更新标题
                header.setTitle(clickedFileName);
                VitoJsonTemplateBean<CloudDiskMyFilesBean> lastBean = (VitoJsonTemplateBean<CloudDiskMyFilesBean>) re_data;
                refreashListView(reqcode, lastBean);
                break;
            case REQUEST_FILE_LIST_INIT:
                hasRequest = false;
                header.setTitle(argBundle.getString("name"));
                // The root is stored under the empty id, which matches the empty folderId sent by
                // initRequest and what getCurrentFolderId returns for it.
                orderIdList.put("", argBundle.getString("name"));
                VitoJsonTemplateBean<CloudDiskMyFilesBean> initBean = (VitoJsonTemplateBean<CloudDiskMyFilesBean>) re_data;
                refreashListView(reqcode, initBean);
                break;
            case REQUEST_FILE_LIST_REFRESH:
                //刷新一下更新文件列表
                hasRequest = false;
                VitoJsonTemplateBean<CloudDiskMyFilesBean> refreashBean = (VitoJsonTemplateBean<CloudDiskMyFilesBean>) re_data;
                refreashListView(reqcode, refreashBean);
                break;
            case FILE_PREVEW_CODE:
                hasRequest = false;

                VitoJsonTemplateBean<Map<String, String>> prevewData = (VitoJsonTemplateBean<Map<String, String>>) re_data;
                //获得到url，跳转到URL解析页面
                BaseFragment fg = (BaseFragment) FragmentFactory.getInstance().createFragment(URLFragment.class);
                Bundle bun = new Bundle();
                bun.putString("BaseUrl", prevewData.getData().get("convertPath"));
                bun.putString("tText", clickedFileName);
                fg.setArguments(bun);
                replaceChildContainer(fg, true);
                break;
            default:
                break;

        }
    }

    private void refreashListView(int requestCode, VitoJsonTemplateBean<CloudDiskMyFilesBean> re_data) {
        // Stores the new listing, then re-sets the adapter so the ListView rereads its count and
        // rows from myFilesListBean.
        myFilesListBean = re_data.getData();
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onJsonDataGetFailed(int re_code, String re_info, int reqcode) {
        // Every failure hides the wait dialog and releases the busy flag, so the user can retry.
        hideWaitDialog();
        hasRequest = false;
        super.onJsonDataGetFailed(re_code, re_info, reqcode);
        switch (reqcode) {
            case CREATE_DIR_CODE:
            case RENAME_FILE_CODE:
            case DELETE_FILE_CODE:
                break;
            default:
                hasRequest = false;
                break;
        }

    }

    /**
     * Shows the file chooser in the child container, passing this fragment's identification. The
     * chosen file returns through the "SELCE_FILE" local broadcast registered in findViews.
     */
    private void showFileChooser() {
        BaseFragment baseFragment = new FileChooserFragment();
        Bundle bundle = new Bundle();
        bundle.putCharSequence("extra_key_id", identification);
        baseFragment.setArguments(bundle);
        replaceChildContainer(baseFragment);
    }

    /**
     * Asks for a folder name and creates it inside the current folder, with CREATE_DIR_CODE so
     * that success refreshes the listing. When the "name" argument equals a fixed string, the
     * personal endpoint is used. Otherwise the group endpoint is used, with orgId and, if
     * available, a comId.
     */
    private void createDir() {
        inputNewName = "";
        DialogUtil.buildInputDilog(mContext, "\u8bf7\u8f93\u5165\u6587\u4ef6\u5939\u540d\u79f0",
                "", "\u6587\u4ef6\u5939", false, 50, 1, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        inputNewName = input.toString();
                    }
                }, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (hasRequest) {
                            ToastShow.toastShort("\u6b63\u5728\u6267\u884c\u5176\u4ed6\u8bf7\u6c42\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff01");
                        } else {
                            hasRequest = true;
                            // The "name" argument must not be null here, or equals throws.
                            if (argBundle.getString("name").equals("\u6211\u7684\u6587\u4ef6")) {
                                RequestVo rv = new RequestVo();
                                rv.requestUrl = Comments.PERSONAL_FOLDER_CREATE_URL;
                                rv.requestDataMap = new HashMap<>();
                                rv.requestDataMap.put("folderId", getCurrentFolderId());
                                rv.requestDataMap.put("name", inputNewName);
                                mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<CloudDiskMyFilesBean>>() {
                                }, JsonLoader.MethodType.MethodType_Post, CREATE_DIR_CODE);
                            } else {
                                //是群组文件
                                RequestVo rv = new RequestVo();
                                rv.requestUrl = Comments.GROUP_FOLDER_CREATE_URL;
                                rv.requestDataMap = new HashMap<>();
                                rv.requestDataMap.put("folderId", getCurrentFolderId());
                                rv.requestDataMap.put("name", inputNewName);
                                rv.requestDataMap.put("orgId", mGroupId);
                                ArrayList<ContactDept> contactDepts = LoginResult.getInstance().getLoginData().getDepts();
                                // A user with no departments sends no comId.
                                if (contactDepts.size() > 0) {
                                    rv.requestDataMap.put("comId", contactDepts.get(0).getDeptTop());
                                }
                                mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<CloudDiskMyFilesBean>>() {
                                }, JsonLoader.MethodType.MethodType_Post, CREATE_DIR_CODE);
                            }

                        }
                    }
                });

    }

    /**
     * 开始上传文件
     *
     * @param data
     */
    private void dealSelectedFile(Intent data) {
        // The broadcast carries a "file" bundle with "path" and "name". Checks run in order:
        // blocked extension, then size, then name length. The first failing check shows a toast
        // and nothing is uploaded.
        Bundle bundle = data.getBundleExtra("file");
        String path = bundle.getString("path");
        String name = bundle.getString("name");
        //加入文件格式限制
        int index = name.lastIndexOf(".");
        // The suffix is everything after the last dot, compared in lower case, so "setup.EXE"
        // gives "exe" and is refused. A name with no dot gives index -1, making the whole name the
        // suffix.
        String suffix = name.substring(index + 1, name.length());//后缀名
        if (suffix.toLowerCase().equals("exe") || suffix.toLowerCase().equals("bat") || suffix.toLowerCase().equals("sh")) {
            ToastShow.toastShow("\u4e0d\u652f\u6301\u4e0a\u4f20\u7684\u6587\u4ef6\u683c\u5f0f", 0);
        } else {
            //加入文件大小验证
            File file = new File(path);
            // 31457280 bytes is 30 × 1024 × 1024, and a file of exactly that size is also refused.
            // A path that does not exist reports length 0 and passes this check.
            if (file.length() >= 31457280L) {
                ToastShow.toastShow("\u6587\u4ef6\u5927\u5c0f\u8d85\u51fa\u9650\u5236\uff0c\u6700\u5927\u9650\u5236\u4e3a30MB", 0);
            } else {
                //加入文件名称长度验证

                if (file.getName().length() >= 50) {
                    // The length limit applies to the file name taken from path, not to the
                    // broadcast's "name"; 50 or more characters is refused.
                    ToastShow.toastShow("\u6587\u4ef6\u540d\u79f0\u957f\u5ea6\u8d85\u51fa\u9650\u5236", 0);
                } else {
                    //上传文件
                    if (argBundle.getString("name").equals("\u6211\u7684\u6587\u4ef6")) {
                        // Upload parameters follow createDir. The personal endpoint gets only the
                        // current folder id; the group one adds orgId and, when available, comId.
                        HashMap<String, String> mHashMap = new HashMap<>();
                        mHashMap.put("folderId", getCurrentFolderId());
                        uploadFile(file, mHashMap, Comments.UPLOAD_FILE_URL);
                    } else {
                        HashMap<String, String> mHashMap = new HashMap<>();
                        mHashMap.put("folderId", getCurrentFolderId());
                        mHashMap.put("orgId", mGroupId);
                        ArrayList<ContactDept> contactDepts = LoginResult.getInstance().getLoginData().getDepts();
                        if (contactDepts.size() > 0) {
                            mHashMap.put("comId", contactDepts.get(0).getDeptTop());
                        }
                        uploadFile(file, mHashMap, Comments.GROUP_UPLOAD_FILE_URL);
                    }
                }
            }
        }
    }

    /**
     * 上传的方法
     *
     * @param file
     * @param mHashMap
     * @param url
     */
    private void uploadFile(final File file, final HashMap<String, String> mHashMap, final String url) {

        // The wait dialog covers the whole upload. doInBackground runs the blocking UploadFileSync
        // off the main thread, and onPostExecute returns to the main thread, where views and
        // toasts can be used.
        showWaitDialog();
        AsyncTask<Integer, Integer, String> asyncTask = new AsyncTask<Integer, Integer, String>() {
            @Override
            protected String doInBackground(Integer... params) {

                return UploadFiles.UploadFileSync(file, url, mHashMap);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                hideWaitDialog();
                // A null response counts as failure. Any other string is parsed as the standard
                // JSON envelope.
                if (s == null) {
                    ToastShow.toastShow("\u4e0a\u4f20\u5931\u8d25", 0);
                } else {
                    ObjectMapper mObjectMapper = JsonUtils.createObjectMapper();
                    VitoJsonTemplateBean resultBean = null;
                    try {
                        resultBean = mObjectMapper.readValue(s, VitoJsonTemplateBean.class);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The folder is refreshed whenever a response string arrived, even if parsing
                    // failed or the server reported an error. Code 0 counts as success; otherwise
                    // the server's msg is shown, or a generic failure text if parsing failed.
                    refreashCurrentPage();
                    if (resultBean != null && resultBean.getCode() == 0) {
                        ToastShow.toastShow("\u4e0a\u4f20\u6210\u529f", 0);
                    } else {
                        ToastShow.toastShow(resultBean != null ? resultBean.getMsg() : "\u4e0a\u4f20\u5931\u8d25", 0);
                    }
                }
            }

        };
        // execute uses the default serial executor, so this upload waits behind any other running
        // AsyncTask in the app.
        asyncTask.execute(1000);

    }

    /**
     * Saves to "<base>/vito_download/<fileName>", where base is external storage when mounted and
     * the app's internal files directory otherwise. Progress is shown as a percentage. On success
     * the saved path is recorded under the file's name, so later taps open the copy instead of
     * downloading again.
     */
    private void downloadFile(String fileId, final String fileName) {

        //系统相关属性定义
        String sdStatus = Environment.getExternalStorageState();
        String sdPath = null;
        boolean isSDcardExist = sdStatus.equals(Environment.MEDIA_MOUNTED);
        if (isSDcardExist) {
            sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            sdPath = mContext.getFilesDir().getAbsolutePath();
        }
        sdPath += "/vito_download";
        final File sddir = new File(sdPath);
        if (!sddir.exists()) {
            sddir.mkdirs();
        }
        final String filePath = sdPath + "/" + fileName;
        try {
            // Resolves both paths canonically and requires the target to lie inside the download
            // directory. A name such as "../a.txt" resolves outside it and is refused with a
            // failure toast. An IOException while resolving also stops the download.
            String dirPath = sddir.getCanonicalPath() + File.separator;
            if (!new File(filePath).getCanonicalPath().startsWith(dirPath)) {
                ToastShow.toastShow("\u4e0b\u8f7d\u5931\u8d25", 0);
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            ToastShow.toastShow("\u4e0b\u8f7d\u5931\u8d25", 0);
            return;
        }

        // The file id is appended to the download URL as the "fileId" query parameter.
        RequestParams rp = new RequestParams(Comments.DOWNLOAD_FILE_URL + "?fileId=" + fileId);
        rp.setSaveFilePath(filePath);
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMessage("\u4e0b\u8f7d\u4e2d...");
        mProgressDialog.setMax(100);
        x.http().get(rp, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                String filePath = result.getAbsolutePath();
                String name = result.getName();//获取文件名称

                // Keyed by result.getName(), which equals fileName when the file is saved at
                // filePath, matching the lookups in openOrDownloadFile and downLoadFile.
                SharedPreferenceUtil.setBoolInfoFromSharedPreferences(mContext, "is_file_download", name, true);
                SharedPreferenceUtil.setStringInfoFromSharedPreferences(mContext, "download_file_path", name, filePath);

                mProgressDialog.dismiss();
                ToastShow.toastShow("\u6587\u4ef6\u5df2\u4e0b\u8f7d\u5230\uff1a" + filePath, 0);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                mProgressDialog.dismiss();
                ToastShow.toastShow("\u4e0b\u8f7d\u5931\u8d25", 0);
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
                // The progress dialog appears only when the request actually starts.
                mProgressDialog.show();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // total is not positive when the length is unknown, and the guard avoids dividing
                // by zero. The percentage is computed in long before the int cast: 512 of 2048
                // bytes gives 512 × 100 / 2048 = 25.
                if (total > 0) {
                    mProgressDialog.setProgress((int) (current * 100L / total));
                }
            }
        });
    }

    /**
     * open file according the file path
     *
     * @param path
     * @param name
     */
    private void openFile(String name, String path) {
        // Opens a local file with an app that handles its MIME type. If the recorded file is gone,
        // the download flag is reset so the next tap downloads it again.
        File file = new File(path);
        if (!file.exists()) {
            SharedPreferenceUtil.setBoolInfoFromSharedPreferences(mContext, "is_file_download", name, false);
            ToastShow.toastShow("\u6587\u4ef6\u53ef\u80fd\u5df2\u7ecf\u88ab\u5220\u9664\u6216\u6539\u540d", 0);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String type = FileUtils.getMIMEType(file);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //7.0以上需要添加临时读取权限
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                //将FilePath 转化为Uri
                Uri contentUri = FileUtils.getFileUri(file);
                intent.setDataAndType(contentUri, type);
            } else {
                // setFlags replaces all flags. Below 7.0 only NEW_TASK is set, along with a plain
                // file URI.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file), type);
            }
            try {
                // Failures such as no app for the type are caught and reported with a toast.
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                ToastShow.toastShort(R.string.openfile_fail);
            }
        }
    }

    /**
     * Shows or hides the floating offline tip on each connectivity broadcast it receives while
     * registered.
     */
    private class ConnectionChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtil.isConnected(context)) {
                mTipsLayout.setVisibility(View.GONE);
            } else {
                mTipsLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rows come straight from myFilesListBean, which must be non-null once the adapter is
     * attached. refreashListView ensures this by assigning the bean before attaching the adapter.
     */
    public class CloudFileListAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return myFilesListBean.getRows().size();
        }

        @Override
        public Object getItem(int position) {
            return myFilesListBean.getRows().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The list position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Reuses recycled row views through the ViewHolder tag instead of inflating and
            // looking up children again.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.listitem_my_files, null);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
                holder.ivMulCheck = (ImageView) convertView.findViewById(R.id.iv_mul_check);
                holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (isMulCheck) {
                holder.ivMulCheck.setVisibility(View.VISIBLE);
            } else {
                holder.ivMulCheck.setVisibility(View.GONE);
            }

            MyFileDetailBean bean = (MyFileDetailBean) getItem(position);

            // A default-locale date-time formatter is created for each row bound.
            SimpleDateFormat formatter = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance();
            // createTime is in seconds and Date expects milliseconds, hence the multiplication by
            // 1000 in long: 60 becomes 60000.
            Date date = new Date(bean.getCreateTime() * 1000L);
            // Files (type 0) get an icon chosen by name and show the date plus a readable size.
            // Other rows get the icon returned for a null name and show only the date.
            if (bean.getFileType() == 0) {
                //files
                holder.ivImage.setImageResource(FileUtils.getFileIconRid(bean.getName()));
                holder.tvDate.setText(formatter.format(date) + "  " + Formatter.formatFileSize(mContext, bean.getFileSize()));
            } else {
                //folders
                holder.ivImage.setImageResource(FileUtils.getFileIconRid(null));
                holder.tvDate.setText(formatter.format(date));
            }

            holder.tvName.setText(bean.getName());

            holder.ivMulCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastShow.toastShow("position\uff1a" + position, 0);

                }
            });

            return convertView;
        }

        /**
         * Holds a row's child views so getView looks them up only when the row is first inflated.
         */
        public class ViewHolder {
            TextView tvName;
            TextView tvDate;
            ImageView ivMulCheck;
            ImageView ivImage;
        }
    }
}
