/*
 * Shows one notification's details. It reads a notifyId from the fragment arguments and posts it
 * to the notification-detail endpoint through JsonLoader, and the response comes back in
 * doThingsByJsonOk. initViews then fills the screen: it turns the response targets into
 * MemberDataBean items for a horizontal recipient list, toggles the member row and urgent icon
 * from flag strings, builds image URLs for a three-column grid, and shows voice and address rows
 * when they are present. The image URL list is shared between the grid adapter and the tap
 * handler, which opens a photo preview at the tapped position. openFile and downloadFile keep
 * per-file download state in shared preferences keyed by file name, and voice playback goes
 * through the MediaUtil singleton, which is released when the view is destroyed.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.widget.AllShowGridView;
import com.ralbelio.base.utils.FileUtils;
import com.ralbelio.base.utils.SharedPreferenceUtil;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.adapter.RecycleAdapters.NotificationFileAdapter;
import com.ralbelio.cloudoa.adapter.RecycleAdapters.NotificationMembersAdapter;
import com.ralbelio.cloudoa.data.MemberDataBean;
import com.ralbelio.cloudoa.data.NoticeTarget;
import com.ralbelio.cloudoa.data.NotificationDetailData;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.widget.RoundImageView;
import com.ralbelio.tim.utils.MediaUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.iwf.photopicker.PhotoPreview;

import org.codehaus.jackson.type.TypeReference;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NotificationDetailFragment extends BaseFragment {

    private RecyclerView mRecyclerView;

    private TextView mTvTitle;
    private TextView mTvContent;
    private LinearLayout mMemberLayout;
    private ImageView mIvUrgent;

    private LinearLayout mContentLayout;
    private AllShowGridView mGridView;
    private TextView tv_video, tv_address;
    private NotificationMembersAdapter mAdapter;
    /**
     * Rebuilt from the response targets on each initViews call and handed to the member adapter.
     */
    private ArrayList<MemberDataBean> mUserList;

    private LayoutInflater mInflater;
    private NotificationFileAdapter mFileAdapter;
    private JsonLoader mJsonLoader;

    /**
     * Set in initHeader from the arguments and sent as the only request parameter in requestData.
     */
    private String mNotifyId;
    /**
     * Stays null until a successful REQUEST_DATA response arrives, and every initViews helper
     * reads it, so those helpers must only run after that response.
     */
    private NotificationDetailData mDetailData;

    /**
     * Passed to JsonLoader and matched again in doThingsByJsonOk to route the parsed response.
     */
    private static final int REQUEST_DATA = 1001;
    /**
     * Request code for the photo preview activity started from the grid.
     */
    private static final int REQUEST_PREVIEW_CODE = 1002;
    /**
     * Full image URLs (host plus relative path) read by both MyGridAdapter and the grid tap
     * listener, so a grid position is also the index into the preview's photo list.
     */
    private ArrayList<String> mImagePaths = new ArrayList<>();

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_notification_detail, null);
    }

    @Override
    public void findViews() {
        mContentLayout = (LinearLayout) contentView.findViewById(R.id.ll_content);
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);

        mTvTitle = (TextView) contentView.findViewById(R.id.tv_title);
        mTvContent = (TextView) contentView.findViewById(R.id.tv_content);
        mMemberLayout = (LinearLayout) contentView.findViewById(R.id.ll_member);
        mIvUrgent = (ImageView) contentView.findViewById(R.id.iv_urgent);

        mGridView = (AllShowGridView) contentView.findViewById(R.id.all_show_grid);
        tv_video = (TextView) contentView.findViewById(R.id.tv_video);
        tv_address = (TextView) contentView.findViewById(R.id.tv_address);
    }

    @Override
    public void initHeader() {
        // getArguments must be non-null and should hold "notifyId"; a fragment created without
        // arguments throws here.
        Bundle bundle = getArguments();
        bundle.getString("Title");
        mNotifyId = bundle.getString("notifyId");
        header.setTitle("事项通知");
    }

    @Override
    public void initContent() {
        mInflater = LayoutInflater.from(getContext());
        // The loader is given this fragment as its callback target, so results come back through
        // doThingsByJsonOk and doThingsByJsonFail with the request code passed to load.
        mJsonLoader = new JsonLoader(getActivity(), this);

        requestData();
    }

    private void requestData() {
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.QUERY_NOTIFICATION_DETAIL_PATH;
        rv.requestDataMap = new HashMap<>();
        rv.requestDataMap.put("notifyId", mNotifyId);
        // The TypeReference makes the loader parse the body into a VitoJsonTemplateBean wrapping
        // NotificationDetailData, which is what lets doThingsByJsonOk cast getData() to that type.
        mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<NotificationDetailData>>() {
        }, JsonLoader.MethodType.MethodType_Post, REQUEST_DATA);
    }

    @Override
    public void setListener() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
                // The tapped grid index becomes the first photo shown, and the delete button is
                // hidden because the preview only views the notification's images.
                PhotoPreview.builder()
                        .setPhotos(mImagePaths)
                        .setCurrentItem(index)
                        .setShowDeleteButton(false)
                        .start(getActivity(), NotificationDetailFragment.this, REQUEST_PREVIEW_CODE);
            }
        });
    }

    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        super.doThingsByJsonOk(re_data, reqcode);
        VitoJsonTemplateBean in_data = (VitoJsonTemplateBean) re_data;
        // Any nonzero code counts as a failure: the server message is toasted and the method
        // returns before the switch, so no views are filled.
        if (in_data.getCode() != 0) {
            ToastShow.toastShow(in_data.getMsg(), Toast.LENGTH_LONG);
            return;
        }
        switch (reqcode) {
            case REQUEST_DATA:
                mDetailData = (NotificationDetailData) in_data.getData();
                initViews();
                break;

            default:
                break;
        }
    }

    private void initViews() {
        // The detail fields read here and in the helpers must be non-null, because the flag
        // strings are compared with equals and would throw on null.
        mTvTitle.setText(mDetailData.getDetail().getNOTIFY_TITLE());
        mTvContent.setText(mDetailData.getDetail().getNOTIFY_CONTENT());

        List<NoticeTarget> targetList = mDetailData.getTarget();

        mUserList = new ArrayList<>();
        // The target list must be non-null; each target becomes one MemberDataBean carrying its
        // id, name and read state.
        for (NoticeTarget target : targetList) {
            MemberDataBean memberDataBean = new MemberDataBean();
            memberDataBean.setUserId(target.getUSER_ID());
            memberDataBean.setUserName(target.getUSER_NAME());
            // Only the exact string "0" calls setRead(true); any other value leaves the bean's
            // default.
            if (target.getISREAD().equals("0"))
                memberDataBean.setRead(true);
            mUserList.add(memberDataBean);
        }

        // NOTIFY_SECRET "0" hides the recipient row and skips building its adapter; any other
        // value shows the row and fills it.
        if (mDetailData.getDetail().getNOTIFY_SECRET().equals("0")) {
            mMemberLayout.setVisibility(View.GONE);
        } else {
            mMemberLayout.setVisibility(View.VISIBLE);
            initRecyclerView();
        }

        // NOTIFY_URGENT "0" shows the urgent icon; any other value hides it.
        if (mDetailData.getDetail().getNOTIFY_URGENT().equals("0")) {
            mIvUrgent.setVisibility(View.VISIBLE);
        } else {
            mIvUrgent.setVisibility(View.GONE);
        }

        initGridView();
        setRecordView();

    }

    private void initRecyclerView() {
        // The first call creates the adapter and the horizontal layout manager; later calls only
        // swap in the new list and refresh, so the layout manager is set once.
        if (mAdapter == null) {
            mAdapter = new NotificationMembersAdapter(mUserList, getActivity(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setData(mUserList);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void initGridView() {
        String picture = mDetailData.getDetail().getFILE_URL1();
        // A null, empty or "[]" value counts as no pictures and leaves the grid without an
        // adapter.
        if (!TextUtils.isEmpty(picture) && !picture.equals("[]")) {
            // Example: "a.jpg,b.mp4,c.png" splits into three entries; b.mp4 is skipped and the
            // rest become host+"a.jpg" and host+"c.png", so the grid gets two cells.
            String[] pictures = picture.split(",");
            for (String image : pictures) {
                if (image.endsWith(".mp4"))
                    continue;

                // trim removes spaces left around commas, such as in " c.png".
                image = Comments.getHost() + image.trim();
                mImagePaths.add(image);
            }
            mGridView.setNumColumns(3);
            mGridView.setAdapter(new MyGridAdapter());
        }
        // The content block is made visible whether or not any images were found.
        mContentLayout.setVisibility(View.VISIBLE);
    }

    private void setRecordView() {
        final String voice_path = mDetailData.getDetail().getVOICE_PATH();
        if (!TextUtils.isEmpty(voice_path)) {
            // Shows VOICE_REMATE followed by an apostrophe, so "12" is displayed as 12'; with no
            // voice path this row keeps its layout visibility.
            tv_video.setText(mDetailData.getDetail().getVOICE_REMATE() + "'");
            tv_video.setVisibility(View.VISIBLE);
            tv_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stored voice path is relative, so it is prefixed with the host the same
                    // way the image paths are.
                    MediaUtil.getInstance().play(Comments.getHost() + voice_path);

                }
            });
        }

        String address_name = mDetailData.getDetail().getADDRESS_NAME();
        // The address row is shown only when a name is present.
        if (!TextUtils.isEmpty(address_name)) {
            tv_address.setText(address_name);
            tv_address.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        super.doThingsByJsonFail(re_code, re_info, reqcode);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    private class MyGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads mImagePaths on each call, so the count follows the shared list.
            return mImagePaths.size();
        }

        @Override
        public Object getItem(int position) {
            return mImagePaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard view-holder reuse: a cell is inflated only when no recycled view is
            // offered, and otherwise its holder is taken back from the view tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_image, parent, false);
                holder.image = (RoundImageView) convertView.findViewById(R.id.imageView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String path = mImagePaths.get(position);

            // Glide loads the URL asynchronously into the cell and shows the same drawable while
            // loading and on failure.
            Glide.with(holder.image)
                    .load(path)
                    .apply(new RequestOptions()
                            .error(R.mipmap.default_error)
                            .placeholder(R.mipmap.default_error))
                    .into(holder.image);

            return convertView;
        }

        class ViewHolder {
            RoundImageView image;
        }
    }

    private void openFile(String fileName, String filePath) {
        File file = new File(filePath);
        // When the file is missing, the "is_file_download" flag stored under this name is reset to
        // false, undoing what downloadFile's onSuccess recorded.
        if (!file.exists()) {
            SharedPreferenceUtil.setBoolInfoFromSharedPreferences(mContext, "is_file_download", fileName, false);
            ToastShow.toastShow("文件可能已经被删除或改名", Toast.LENGTH_SHORT);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String type = FileUtils.getMIMEType(file);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //授予对文件 URI 的读取权限
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileUtils.getFileUri(file);
                //设置intent的data和Type属性。
                intent.setDataAndType(contentUri, type);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file), type);
            }
            // If no installed app handles the MIME type, startActivity throws; the error is caught
            // and a failure toast is shown.
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                ToastShow.toastShort(R.string.openfile_fail);
            }
        }
    }

    private void downloadFile(final String fileName) {
        //取外部存储器根目录，不可用时取应用内部文件目录
        String resDir;
        // External storage is used only when it is mounted, otherwise the app's internal files
        // directory. Example: external root R gives R/vito_download/ plus fileName.
        boolean isSDcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isSDcardExist) {
            resDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            resDir = mContext.getFilesDir().getAbsolutePath();
        }
        resDir = resDir + "/vito_download";
        //保存目录
        File file = new File(resDir);
        // mkdirs also creates any missing parent folders.
        if (!file.exists()) {
            file.mkdirs();
        }
        //保存文件
        resDir = resDir + "/" + fileName;

        // fileName serves both as the server path relative to the host and as the local file name.
        RequestParams params = new RequestParams(Comments.getHost() + fileName);
        // 自定义保存路径
        params.setSaveFilePath(resDir);
        // 添加到请求队列
        showWaitDialog();
        // The xUtils GET writes the response body to the save path set above and passes that File
        // to onSuccess.
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure the wait dialog is hidden and a retry toast is shown.
                ex.printStackTrace();
                hideWaitDialog();
                ToastShow.toastShort("文件下载失败，请重试");
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(File file) {
                String filePath = file.getAbsolutePath();
                String name = file.getName();
                // Both entries are keyed by the saved file's name: a downloaded flag and its
                // absolute path.
                SharedPreferenceUtil.setBoolInfoFromSharedPreferences(mContext, "is_file_download", name, true);
                SharedPreferenceUtil.setStringInfoFromSharedPreferences(mContext, "download_file_path", name, filePath);
                hideWaitDialog();
                ToastShow.toastShow("文件已下载到：" + filePath, Toast.LENGTH_SHORT);
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
                hideWaitDialog();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the MediaUtil singleton that plays the voice clip from tv_video when this view
        // goes away.
        MediaUtil.getInstance().relese();
    }
}
