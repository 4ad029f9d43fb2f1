/*
 * Shows one email fetched from the server using the number and folder type passed in the
 * arguments, and offers delete, the reply-type actions and attachment opening. initContent reads
 * the arguments, wires the attachment grid and calls getData. The JSON response comes back through
 * onJsonDataGetSuccess, which stores mEmailDetailBean and fills the views in showEmailDetail.
 * Delete and the reply actions both go through doEmailOper, which does nothing until that bean is
 * set. Tapping an attachment opens a copy already saved under the download directory, or downloads
 * it first and opens it when the download succeeds.
 */
package com.ralbelio.cloudoa.fragments.email;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.ui.widget.AllShowGridView;
import com.ralbelio.base.utils.FileUtils;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.ViewFindUtils;
import com.ralbelio.base.utils.network.httplibslc.HttpRequest;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.adapter.EmailFileAdapter;
import com.ralbelio.cloudoa.data.email.EmailConsigneeBean;
import com.ralbelio.cloudoa.data.email.EmailDetailBean;
import com.ralbelio.cloudoa.data.email.EmailFileItemBean;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.widget.EmailShowPersonsView;
import com.zzhoujay.richtext.RichText;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class EmailShowFragment extends BaseFragment
{
    protected TextView mTittleView;     //标题
    protected TextView mExpandView;     //展开按钮
    protected EmailShowPersonsView mSendersView;  //发件人
    protected EmailShowPersonsView mCcView;  //抄送人
    protected EmailShowPersonsView mReceiversView;  //收件人

    protected TextView mContentView;    //内容
    protected ExpandableLinearLayout mExpandableLayout; //伸缩布局
    protected AllShowGridView mFileGridView;  //附件
    protected TextView mFileSumView;  //附件数量
    protected TextView mDateView; //时间

    /**
     * Folder type from the arguments; it is sent with the detail, delete and download requests and
     * passed on to the edit screen.
     */
    int mFolderType;

    /**
     * Holds the attachment list shown in the grid; the grid click handler reads items from it by
     * position.
     */
    EmailFileAdapter mEmailFileAdapter;

    @Override
    public boolean onBackPressed()
    {
        // Back is consumed only while the reply action sheet is open. The sheet is dismissed and
        // the reference cleared, so the next back press returns false and is left to the caller.
        if (mAlertView != null && mAlertView.isShowing())
        {
            mAlertView.dismiss();
            mAlertView = null;
            return true;
        }
        return false;
    }

    @Override
    public View getContentView()
    {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_email_show, null);
    }

    @Override
    public void findViews()
    {
        mTittleView = (TextView) contentView.findViewById(R.id.tv_tittle);
        mExpandView = (TextView) contentView.findViewById(R.id.tv_expand);
        mSendersView = (EmailShowPersonsView) contentView.findViewById(R.id.senders_view);
        mCcView = (EmailShowPersonsView) contentView.findViewById(R.id.ccview_view);
        mReceiversView = (EmailShowPersonsView) contentView.findViewById(R.id.receivers_view);

        mContentView = (TextView) contentView.findViewById(R.id.tv_content);
        mExpandableLayout = (ExpandableLinearLayout) contentView.findViewById(R.id.expandableLayout);
        mDateView = (TextView) contentView.findViewById(R.id.tv_email_date);

        mFileGridView = (AllShowGridView) contentView.findViewById(R.id.grid_file);
        mFileSumView = (TextView) containerView.findViewById(R.id.tv_filetip);
    }

    @Override
    public void initHeader()
    {
    }

    @Override
    public void initContent()
    {
        // Starts collapsed; showEmailDetail re-initialises the layout once the content has been
        // filled in.
        mExpandableLayout.collapse();
        mJsonLoader = new JsonLoader(getActivity(), this);

        // The arguments must be present. A missing email_id reads as 0 and is still sent as the
        // email number.
        mEmailNumber = getArguments().getLong("email_id");
        mFolderType = getArguments().getInt("folder_type");

        header.setTitle(R.string.email_detail);

        mEmailFileAdapter = new EmailFileAdapter(getActivity(), R.layout.grid_email_file_item);
        mFileGridView.setAdapter(mEmailFileAdapter);
        // Two attachments per row.
        mFileGridView.setNumColumns(2);

        mFileGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                boolean isSDcardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
                String sdDir;
                if (isSDcardExist)
                {
                    sdDir = Environment.getExternalStorageDirectory().getAbsolutePath(); //获取跟目录
                } else
                {
                    // With no mounted external storage, the app's internal files directory is used
                    // as the base instead.
                    sdDir = mContext.getFilesDir().getAbsolutePath();
                }

                // Must resolve to the same path downloadFile saves to, otherwise a saved
                // attachment is never found and is downloaded again on every tap.
                String targetDir = sdDir + "/" + Comments.EMAIL_DOWNLOAD_DIR;
                // Only the last path segment of the server file name is used, matching
                // downloadFile.
                String fileName = new File(mEmailFileAdapter.getItem(position).getFileName()).getName();
                // Shortened the same way as in downloadFile, so the saved name is found.
                if (fileName.length() > 80)
                {
                    // For a 90-character name ending in .pdf, this keeps the first 75 characters
                    // plus .pdf, 79 in all; a name with no dot is cut to 75.
                    int index = fileName.lastIndexOf(".");
                    fileName = fileName.substring(0, 75) + (index < 0 ? "" : fileName.substring(index));
                }
                File orignfile = new File(targetDir + File.separator + fileName);
                // An existing copy is opened directly; otherwise the download callback opens the
                // file after it succeeds.
                if (orignfile.exists())
                {
                    openFile(orignfile);
                } else
                {
                    downloadFile(mEmailFileAdapter.getItem(position));
                    Log.i(TAG, "download start");
                }
            }
        });

        ((TextView) ViewFindUtils.find(rootView, R.id.tv_email_date_tip)).setText(String.format(getString(R.string.str_maohao), getString(R.string.email_time)));

        // The load is started after the adapter and listeners are set up, so the response can fill
        // them.
        getData();
    }

    @Override
    public void setListener()
    {
        contentView.findViewById(R.id.iv_op_del).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onDelClick();
            }
        });
        contentView.findViewById(R.id.tv_expand).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onExpandClick();
            }
        });

        contentView.findViewById(R.id.iv_op_re).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onReplyClick();

            }
        });
    }

    /**
     * 打开文件
     *
     * @param file
     */
    private void openFile(File file)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String type = FileUtils.getMIMEType(file);
        if (Build.VERSION.SDK_INT >= 24)
        {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileUtils.getFileUri(file);
            intent.setDataAndType(contentUri, type);
        } else
        {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), type);
        }
        // A failure to start the viewer, such as no app for the MIME type, ends in a toast instead
        // of a crash.
        try
        {
            startActivity(intent);
        } catch (Exception e)
        {
            e.printStackTrace();
            ToastShow.toastShort(R.string.openfile_fail);
        }
    }

    /* 数据 */

    JsonLoader mJsonLoader;
    /**
     * Boxed; filled from the long argument in initContent and sent as the number parameter.
     */
    Long mEmailNumber;

    int mExitDirect = -1;
    /**
     * Request codes passed to JsonLoader.load and handed back to onJsonDataGetSuccess, so the
     * detail response can be told apart from the delete response.
     */
    int EMAIL_GETDETAIL = 0;
    int EMAIL_DELETE = 1;

    /**
     * Posts the email number and folder type. The response is parsed as a VitoJsonTemplateBean
     * wrapping EmailDetailBean and comes back with reqcode EMAIL_GETDETAIL.
     */
    void getData()
    {
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.GET_EMAIL_DETAIL_URL;
        rv.requestDataMap = new HashMap<>();
        rv.requestDataMap.put("number", String.valueOf(mEmailNumber));
        rv.requestDataMap.put("folderType", String.valueOf(mFolderType));
        mJsonLoader.setIsAllHtml(true);
        mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<EmailDetailBean>>()
        {
        }, JsonLoader.MethodType.MethodType_Post, EMAIL_GETDETAIL);
    }

    @Override
    public void onJsonDataGetSuccess(Object re_data, int reqcode)
    {
        super.onJsonDataGetSuccess(re_data, reqcode);
        // The response can arrive after the fragment is detached. The handlers below call
        // getString and getActivity, which need it attached, so it returns early.
        if (!isAdded())
        {
            return;
        }
        // Only code 0 is acted on; any other code leaves the screen unchanged here.
        if (((VitoJsonTemplateBean) re_data).getCode() == 0)
        {
            if (reqcode == EMAIL_GETDETAIL)
            {
                mEmailDetailBean = (EmailDetailBean) ((VitoJsonTemplateBean) re_data).getData();
                showEmailDetail();
            } else if (reqcode == EMAIL_DELETE)
            {
                ToastShow.toastShort(R.string.email_delete_tip);
                // After a delete, the screen is left through the activity's back handling.
                getActivity().onBackPressed();
            }
        }
    }

    @Override
    public void onJsonDataGetFailed(int re_code, String re_info, int reqcode)
    {
        super.onJsonDataGetFailed(re_code, re_info, reqcode);
    }

    /**
     * Null until the detail response arrives; doEmailOper checks it before acting.
     */
    EmailDetailBean mEmailDetailBean;

    void showEmailDetail()
    {
        RichText.from(mEmailDetailBean.getEmailText()).into(mContentView);

        mTittleView.setText(mEmailDetailBean.getSubject());
        genPersonsData(mEmailDetailBean.getFromAddressList());
        mSendersView.setNameColorRid(R.color.colorPrimary);
        // The from and to lists must be non-null, because genPersonsData iterates them directly;
        // only the cc list is checked before use.
        mSendersView.setData(String.format(getString(R.string.str_maohao), getString(R.string.email_sender)), genPersonsData(mEmailDetailBean.getFromAddressList()));
        mReceiversView.setData(String.format(getString(R.string.str_maohao), getString(R.string.email_receiver)), genPersonsData(mEmailDetailBean.getToAddressList()));

        if (mEmailDetailBean.getCcAddressList() != null && mEmailDetailBean.getCcAddressList().size() > 0)
        {
            mCcView.setVisibility(View.VISIBLE);
            mCcView.setData(String.format(getString(R.string.str_maohao), getString(R.string.email_cc)), genPersonsData(mEmailDetailBean.getCcAddressList()));
        } else
        {
            mCcView.setVisibility(View.GONE);
        }
        ((TextView) ViewFindUtils.find(rootView, R.id.tv_email_date_tip)).setText(String.format(getString(R.string.str_maohao), getString(mEmailDetailBean.getSendDate() != null ? R.string.email_sendtime : R.string.email_recivetime)));
        mDateView.setText(mEmailDetailBean.getSendDate() != null ? mEmailDetailBean.getSendDate() : mEmailDetailBean.getReceivedDate());

        // The attachment section is hidden when the list is null or empty; otherwise the count is
        // formatted into the tip and the grid is refilled.
        if (mEmailDetailBean.getFileList() != null && mEmailDetailBean.getFileList().size() > 0)
        {
            ViewFindUtils.find(rootView, R.id.rl_files).setVisibility(View.VISIBLE);
            mFileSumView.setText(String.format(getString(R.string.email_files_tip), String.valueOf(mEmailDetailBean.getFileList().size())));
            mEmailFileAdapter.setData(mEmailDetailBean.getFileList());
            mEmailFileAdapter.notifyDataSetChanged();
        } else
        {
            ViewFindUtils.find(rootView, R.id.rl_files).setVisibility(View.GONE);
        }

        // Called last, so the expandable layout is set up after all of its content is in place.
        mExpandableLayout.initLayout();
    }

    private void onExpandClick()
    {
        mExpandableLayout.toggle();
        // The label is chosen from the state after the toggle.
        if (!mExpandableLayout.isExpanded())
        {
            mExpandView.setText(R.string.email_unexpand);
        } else
        {
            mExpandView.setText(R.string.email_expand);
        }
    }

    /**
     * Kept so onBackPressed can dismiss the sheet; it is reset to null only there.
     */
    AlertView mAlertView;

    private void onReplyClick()
    {
        // The sheet lists EMAIL_REPLY_OPER_NAMES, and the tapped position indexes
        // EMAIL_REPLY_OPERS, so the two arrays must keep the same order and length.
        mAlertView = new AlertView(null, null, "取消", null, Comments.EMAIL_REPLY_OPER_NAMES, getActivity(), AlertView.Style.ActionSheet, new OnItemClickListener()
        {
            @Override
            public void onItemClick(Object o, int position)
            {
                // The cancel position is skipped, so it is never used as an array index.
                if (position != AlertView.CANCELPOSITION)
                {
                    doEmailOper(Comments.EMAIL_REPLY_OPERS[position]);
                }
            }
        });
        mAlertView.show();

    }

    private void onDelClick()
    {
        // Deletion runs only after confirmation. The positive button sends EMAIL_DEL_OPERS[0],
        // which doEmailOper treats as a delete only if it equals EMAIL_DEL_OPERS_DEL.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.email_delete_request);
        builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();

            }
        });
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                doEmailOper(Comments.EMAIL_DEL_OPERS[0]);
            }
        });
        builder.create().show();
    }

    /**
     * Turns each recipient into a map with name from getPersonal and value from the address, which
     * is the shape passed to EmailShowPersonsView.setData. The output keeps the input order, and
     * an empty list gives an empty result.
     */
    List<Map<String, String>> genPersonsData(ArrayList<EmailConsigneeBean> in_data)
    {
        List<Map<String, String>> datalist = new ArrayList<>();
        for (EmailConsigneeBean temp : in_data)
        {
            Map<String, String> senders = new HashMap<>();
            senders.put("name", temp.getPersonal());
            senders.put("value", temp.getEmail());
            datalist.add(senders);
        }
        return datalist;
    }

    /**
     * Dispatches on an operation string. The delete string posts a delete request that is answered
     * under EMAIL_DELETE. Each of the three reply strings opens EmailEditFragment as a child,
     * passing the detail bean, the operation string as reply_type and the folder type. Any other
     * string, or a call before the detail has loaded, does nothing.
     */
    void doEmailOper(String in_oper)
    {
        if (mEmailDetailBean != null)
        {
            if (in_oper.equals(Comments.EMAIL_DEL_OPERS_DEL))
            {
                RequestVo rv = new RequestVo();
                rv.requestUrl = Comments.DELETE_EMAIL_URL;
                rv.requestDataMap = new HashMap<>();
                rv.requestDataMap.put("number", String.valueOf(mEmailNumber));
                rv.requestDataMap.put("folderType", String.valueOf(mFolderType));
                mJsonLoader.setIsAllHtml(true);
                mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean>()
                {
                }, JsonLoader.MethodType.MethodType_Post, EMAIL_DELETE);
            } else if (in_oper.equals(Comments.EMAIL_REPLY_OPERS_REPLY))
            {
                Fragment fg = FragmentFactory.getInstance().createFragment(EmailEditFragment.class);
                Bundle bun = new Bundle();
                bun.putSerializable("email_detail", mEmailDetailBean);
                bun.putString("reply_type", in_oper);
                bun.putInt("folder_type", mFolderType);
                fg.setArguments(bun);
                replaceChildContainer(fg, true);
            } else if (in_oper.equals(Comments.EMAIL_REPLY_OPERS_REPLYALL))
            {
                Fragment fg = FragmentFactory.getInstance().createFragment(EmailEditFragment.class);
                Bundle bun = new Bundle();
                bun.putSerializable("email_detail", mEmailDetailBean);
                bun.putString("reply_type", in_oper);
                bun.putInt("folder_type", mFolderType);
                fg.setArguments(bun);
                replaceChildContainer(fg, true);
            } else if (in_oper.equals(Comments.EMAIL_REPLY_OPERS_REPEAT))
            {
                Fragment fg = FragmentFactory.getInstance().createFragment(EmailEditFragment.class);
                Bundle bun = new Bundle();
                bun.putSerializable("email_detail", mEmailDetailBean);
                bun.putString("reply_type", in_oper);
                bun.putInt("folder_type", mFolderType);
                fg.setArguments(bun);
                replaceChildContainer(fg, true);
            }
        }
    }

    /**
     * 下载附件到手机内存
     */
    private void downloadFile(EmailFileItemBean in_data)
    {

        //获取sd卡是否存在
        boolean isSDcardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        String sdDir;
        if (isSDcardExist)
        {
            sdDir = Environment.getExternalStorageDirectory().getAbsolutePath(); //获取跟目录
        } else
        {
            sdDir = mContext.getFilesDir().getAbsolutePath();
        }

        // Same directory the grid click handler checks for an existing copy.
        String targetDir = sdDir + File.separator + Comments.EMAIL_DOWNLOAD_DIR;

        File file = new File(targetDir);
        if (!file.exists())
        {
            // Creates the whole directory chain on the first download.
            file.mkdirs();
        }

        // 文件名过长时截短，保留后缀
        String fileName = new File(in_data.getFileName()).getName();
        if (fileName.length() > 80)
        {
            int index = fileName.lastIndexOf(".");
            String suffix = index < 0 ? "" : fileName.substring(index, fileName.length());
            fileName = fileName.substring(0, 75) + suffix;
        }
        final String target = targetDir + File.separator + fileName;

        RequestParams params = new RequestParams(Comments.EMAIL_DOWNLOAD_URL);
        // The number comes from the loaded detail bean, so mEmailDetailBean must be set. The full
        // server file name is sent, not the shortened local one.
        params.addBodyParameter("number", String.valueOf(mEmailDetailBean.getNumber()));
        params.addBodyParameter("folderType", String.valueOf(mFolderType));
        params.addBodyParameter("fileName", in_data.getFileName());
        params.addBodyParameter("fileId", String.valueOf(in_data.getFileId()));
        // The response body is written to the shortened local path and handed to onSuccess as a
        // File.
        params.setSaveFilePath(target);
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("下载中...");
        progressDialog.setMax(100);

        // The callbacks show, advance and close the progress dialog. Success opens the saved file;
        // an error shows a toast.
        x.http().get(params, new Callback.ProgressCallback<File>()
        {
            @Override
            public void onSuccess(File result)
            {
                progressDialog.dismiss();
                ToastShow.toastShow("ok", 0);
                openFile(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {
                ex.printStackTrace();
                progressDialog.dismiss();
                ToastShow.toastShort(R.string.downloadfile_fail);
            }

            @Override
            public void onCancelled(CancelledException cex)
            {

            }

            @Override
            public void onFinished()
            {

            }

            @Override
            public void onWaiting()
            {

            }

            @Override
            public void onStarted()
            {
                progressDialog.show();

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading)
            {
                // Skipped when total is 0 to avoid dividing by zero; for 512 of 2048 bytes, the
                // bar shows 25.
                if (total != 0)
                {
                    progressDialog.setProgress((int) (current * 100 / total));
                }
            }
        });
    }

    /**
     * 下载附件到手机内存
     */
    void downloadByDownloadManager(EmailFileItemBean in_data, String in_localpath)
    {
        // Same four parameters as downloadFile, but HttpRequest.generatReqUrl encodes them into
        // the request URL for the system download service.
        Map<String, String> params = new HashMap<>();
        params.put("number", String.valueOf(mEmailDetailBean.getNumber()));
        params.put("folderType", String.valueOf(mFolderType));
        params.put("fileName", in_data.getFileName());
        params.put("fileId", String.valueOf(in_data.getFileId()));

        mDownloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(HttpRequest.generatReqUrl(Comments.EMAIL_DOWNLOAD_URL, params)));
        //设置允许使用的网络类型，这里只允许wifi
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);

        //仅在下载完成时显示通知
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION);
        request.setTitle(in_data.getFileName());
        // The system download service makes the request itself, so the session id is attached as a
        // Cookie header to carry the logged-in session.
        request.addRequestHeader("Cookie", HttpRequest.SESSIONID_name + "=" + HttpRequest.JSESSIONID);
        request.addRequestHeader("Content-Type", "application/json;charset=UTF-8");

        // Saves to the caller's path. The enqueue id is only logged, so completion is not tracked
        // here.
        request.setDestinationUri(Uri.fromFile(new File(in_localpath)));

        Long id = mDownloadManager.enqueue(request);
        Log.i(TAG,String.valueOf(id));

    }

    DownloadManager mDownloadManager;
}
