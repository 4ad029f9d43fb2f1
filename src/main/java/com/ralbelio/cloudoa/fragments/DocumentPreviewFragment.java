/*
 * Shows a document attachment: it asks the server for the file's rendered HTML and loads it into a
 * WebView, and a header button either downloads the file to local storage or opens a copy saved
 * earlier. The "file" argument is a colon-separated string: its fourth field is the server path
 * and its first field is the id used for the download URL. getData in initContent uses mFile and
 * mJsonLoader, which initHeader sets. Download state lives in two SharedPreferences tables keyed
 * by file name, is_file_download for the flag and download_file_path for the saved path; they are
 * written when a download succeeds, and the flag is cleared when openFile finds the file gone.
 */
package com.ralbelio.cloudoa.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.joanzapata.pdfview.PDFView;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.FileUtils;
import com.ralbelio.base.utils.SharedPreferenceUtil;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.utils.Comments;

import java.io.File;
import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DocumentPreviewFragment extends BaseFragment{

    private WebView mWebView;
    private ProgressDialog mProgressDialog;

    /**
     * Request code of the HTML preview request.
     */
    private final static int GET_FILE_CODE = 1000;
    JsonLoader mJsonLoader;
    private final String MicrosoftOnlinePreviewUrl = "https://view.officeapps.live.com/op/view.aspx?src=";
    String mFile;
    private PDFView mPDFView;

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_document_preview, null);
    }

    @Override
    public void findViews() {
        mPDFView = (PDFView)contentView.findViewById(R.id.pdfview);

        mWebView = (WebView)contentView.findViewById(R.id.webView);
    }

    @Override
    public void initHeader() {

        mJsonLoader = new JsonLoader(getActivity(),this);

        Bundle bundle = getArguments();
        if(bundle != null){
            mFile = bundle.getString("file");
        }
        header.setTitle("预览附件");
        header.mRightImage3.setVisibility(View.VISIBLE);
        // mRightImage3 becomes the download/open button handled in setListener.
        header.mRightImage3.setBackground(getResources().getDrawable(R.drawable.docu_xiazai));
    }

    @Override
    public void initContent() {
        getData();

        // Loads clicked links inside this WebView and returns true so navigation stays here.
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }
        });
        // JavaScript and a wide viewport are enabled for the server-rendered HTML.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
    }

    private void getData(){
        // The wait dialog is hidden again in both the success and the failure callback.
        showWaitDialog();
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.MY_DOCUMENT_FILE;
        requestVo.requestDataMap = new HashMap<>();
        // Sends the fourth colon-separated field of mFile as the path.
        requestVo.requestDataMap.put("path", mFile.split(":")[3]);
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<String>>(){}, null, GET_FILE_CODE);
    }

    @Override
    public void setListener() {
        header.mRightImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file name is the fourth "/"-separated segment of that path; e.g.
                // "/a/b/c.doc" splits into "", "a", "b", "c.doc", giving "c.doc".
                String name = mFile.split(":")[3].split("/")[3];
                // The stored flag defaults to false, so a name never downloaded goes to
                // downloadFile.
                boolean downloaded = SharedPreferenceUtil.getBoolInfoFromSharedPreferences(mContext, "is_file_download", name,false);
                if(downloaded){
                    openFile(name,SharedPreferenceUtil.getStringInfoFromSharedPreferences(mContext, "download_file_path", name));
                }else{
                    downloadFile(mFile.split(":")[0],name);
                }
            }
        });
    }

    @Override
    public void onJsonDataGetSuccess(Object re_data, int reqcode) {
        super.onJsonDataGetSuccess(re_data, reqcode);
        hideWaitDialog();
        // The response data is an HTML string, loaded directly with no base URL.
        VitoJsonTemplateBean<String> jsonTemplateBean = (VitoJsonTemplateBean<String>)re_data;

        String data = jsonTemplateBean.getData();

        mWebView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
    }

    @Override
    public void onJsonDataGetFailed(int re_code, String re_info, int reqcode) {
        super.onJsonDataGetFailed(re_code, re_info, reqcode);
        hideWaitDialog();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    private void downloadFile(final String fileId, final String fileName) {
        // Saves under external storage when it is mounted, otherwise under the app's internal
        // files directory, in a vito_download folder created if missing.
        boolean isSDcardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        String path ;
        if (isSDcardExist) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();  //获取根目录
        }
        else {
            path = mContext.getFilesDir().getAbsolutePath();
        }

        path = path + "/vito_download";
        File file = new File(path);
        if(!file.exists())file.mkdirs();
        path = path + "/" + fileName;
        // The download URL is the host followed by the first colon field of mFile.
        RequestParams params = new RequestParams(Comments.getHost()+fileId);
        params.setSaveFilePath(path);
        // Horizontal 0–100 dialog; it is shown in onStarted and dismissed on success or error.
        mProgressDialog  = new ProgressDialog(mContext);
        mProgressDialog .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog .setMessage("下载中...");
        mProgressDialog.setMax(100);
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                String filePath = result.getAbsolutePath();
                // The flag and the path are stored under the saved file's name, the same key the
                // click handler looks up.
                String name = result.getName();
                SharedPreferenceUtil.setBoolInfoFromSharedPreferences(mContext, "is_file_download", name,true);
                SharedPreferenceUtil.setStringInfoFromSharedPreferences(mContext, "download_file_path", name,filePath);
                mProgressDialog.dismiss();
                ToastShow.toastShow("文件已下载到："+filePath, Toast.LENGTH_SHORT);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                mProgressDialog.dismiss();
                ToastShow.toastShow("下载失败", Toast.LENGTH_SHORT);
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
                // Progress as a percentage, e.g. 512 of 2048 bytes gives 25; when total is 0 or
                // less, the size is unknown and 0 is shown.
                mProgressDialog.setProgress(total > 0 ? (int) (current * 100 / total) : 0);
            }
        });
    }

    private void openFile(String fileName,String filePath){
        File file = new File(filePath);
        // A recorded file that no longer exists has its flag cleared, so the next tap downloads it
        // again.
        if(!file.exists()){
            SharedPreferenceUtil.setBoolInfoFromSharedPreferences(mContext, "is_file_download", fileName,false);
            ToastShow.toastShow("文件可能已经被删除或改名",Toast.LENGTH_SHORT);
        }else{
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String type = FileUtils.getMIMEType(file);
            // On Android N and later, a content URI with a read grant is used because plain file
            // URIs cannot be passed to other apps there; older versions use a file URI.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileUtils.getFileUri(file);
                intent.setDataAndType(contentUri, type);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file), type);
            }
            // A failure to start a viewer, for example when no app handles the MIME type, shows a
            // toast instead of crashing.
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                ToastShow.toastShort(R.string.openfile_fail);
            }
        }
    }

}
