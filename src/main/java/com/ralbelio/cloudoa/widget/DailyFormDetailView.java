/*
 * Edits one column of a daily report template inside a CreateDailyFragment, which must be set
 * before any add button is pressed. The column type chooses the layout: a text area, or a picture
 * or file section whose add button registers a local broadcast receiver on the fragment and opens
 * the gallery or the file chooser. A chosen item is uploaded, and on success its display name and
 * returned URL are appended to paired lists and the row list is redrawn. getTableData later turns
 * the text or the joined URLs into a DailyTableData for the column key, checking emptiness only
 * when the required flag asks for it.
 */
package com.ralbelio.cloudoa.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FileChooserFragment;
import com.ralbelio.base.ui.fragments.GalleryFragment;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.DailyTableBean;
import com.ralbelio.cloudoa.data.DailyTableData;
import com.ralbelio.cloudoa.data.UploadImageBean;
import com.ralbelio.cloudoa.fragments.CreateDailyFragment;
import com.ralbelio.cloudoa.utils.UploadFileUtiles;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DailyFormDetailView extends RelativeLayout {
    /**
     * Column description whose type, name, key and required flag drive both the layout and
     * getTableData.
     */
    private DailyTableBean.DailyModelCol mData;
    private Context mContext;
    private EditText et_content;
    /**
     * picList and fileList hold uploaded URLs and picPath and filePath the display names; entries
     * at the same index belong together, so every add and every remove changes both lists of a
     * pair.
     */
    private ArrayList<String> picList = new ArrayList<>();
    private ArrayList<String> picPath = new ArrayList<>();
    private ArrayList<String> fileList = new ArrayList<>();
    private ArrayList<String> filePath = new ArrayList<>();
    private LinearLayout ll_addFile;
    private CreateDailyFragment mFragment;
    /**
     * Random per instance; it is sent to the file chooser and compared with the id on the result,
     * so when several file fields share a fragment only the field that opened the chooser uploads.
     */
    private String identification = UUID.randomUUID().toString();

    public DailyFormDetailView(Context context, DailyTableBean.DailyModelCol data) {
        this(context, null, data);
    }

    public DailyFormDetailView(Context context, AttributeSet attrs, DailyTableBean.DailyModelCol data) {
        this(context, attrs, 0, data);
    }

    public DailyFormDetailView(Context context, AttributeSet attrs, int defStyleAttr, DailyTableBean.DailyModelCol data) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mData = data;
        initView();
    }

    private void initView() {
        View view = View.inflate(mContext, R.layout.layout_daily_detail_view, this);
        LinearLayout ll_text = (LinearLayout) view.findViewById(R.id.ll_text);
        LinearLayout ll_file = (LinearLayout) view.findViewById(R.id.ll_file);
        ll_addFile = (LinearLayout) view.findViewById(R.id.ll_addFile);
        TextView tv_colName = (TextView) view.findViewById(R.id.tv_colName);
        et_content = (EditText) view.findViewById(R.id.et_content);
        TextView tv_keyName = (TextView) view.findViewById(R.id.tv_keyName);
        final ImageView iv_add = (ImageView) view.findViewById(R.id.iv_add);

        String colType = mData.getColType();
        // An unlisted type changes no visibility and wires no add button, leaving the inflated
        // layout unchanged.
        switch (colType) {
            // Only the text area shows the column name; the picture and file sections show a fixed
            // title instead.
            case "textarea":
                ll_text.setVisibility(View.VISIBLE);
                ll_file.setVisibility(View.GONE);
                tv_colName.setText(mData.getColName());
                break;
            case "picture":
                ll_text.setVisibility(View.GONE);
                ll_file.setVisibility(View.VISIBLE);
                tv_keyName.setText("图片");
                iv_add.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        onPicEditClick("picture");
                    }
                });
                break;
            case "file":
                ll_text.setVisibility(View.GONE);
                ll_file.setVisibility(View.VISIBLE);
                tv_keyName.setText("附件");
                iv_add.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPicEditClick("file");
                    }
                });
                break;
        }
    }

    /**
     * The fragment holds one receiver at a time: any earlier one, possibly from another field, is
     * unregistered first, so the field clicked last handles the next result.
     */
    private void onPicEditClick(final String fileType) {
        if (mFragment.broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mFragment.broadcastReceiver);
            mFragment.broadcastReceiver = null;
        }
        mFragment.broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    case "select-action":
                        // Only the first selected image is uploaded, and an empty selection does
                        // nothing.
                        final ArrayList<GalleryFragment.Image> list = intent.getParcelableArrayListExtra("select-result");
                        if (list.size() > 0) {
                            final String path = list.get(0).getPath();
                            final String name = list.get(0).getName();
                            uploadFile(path, name, true);
                        }
                        break;
                    case "SELCE_FILE":
                        // only handle results of the chooser opened by this view
                        String id = intent.getStringExtra("extra_key_id");
                        if (identification.equals(id)) {
                            final Bundle file = intent.getBundleExtra("file");
                            String path = file.getString("path");
                            String name = file.getString("name");
                            uploadFile(path, name, false);
                        }
                        break;
                }
            }
        };
        // The receiver is registered before the picker opens, and one filter covers both the
        // gallery and file chooser actions.
        IntentFilter intentFilter = new IntentFilter("select-action");
        intentFilter.addAction("SELCE_FILE");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mFragment.broadcastReceiver, intentFilter);
        if (fileType.equals("picture")) {
            // The gallery result comes back as the select-action broadcast handled above.
            GalleryFragment.openGallery(mFragment, false, -1, true);
        } else {
            // The chooser receives this field's identification under extra_key_id, and its
            // SELCE_FILE broadcast carries that id back.
            FileChooserFragment fragment = new FileChooserFragment();
            Bundle bundle = new Bundle();
            bundle.putCharSequence("extra_key_id", identification);
            fragment.setArguments(bundle);
            mFragment.replaceChildContainer(fragment);
        }

    }

    /**
     * Shows the fragment's wait dialog for the whole upload; the success and failure callbacks
     * both hide it.
     */
    private void uploadFile(final String path, final String name, final boolean isImage) {
        mFragment.showWaitDialog();
        UploadFileUtiles.getInstance().upload(new File(path), isImage, new UploadFileUtiles.InterfaceUpload() {
            @Override
            public void uploadSuccess(VitoJsonTemplateBean<List<UploadImageBean>> response) {
                mFragment.hideWaitDialog();
                // A null response shows the error toast; a response with no data or an empty first
                // URL adds nothing and shows no toast.
                if (response != null) {
                    List<UploadImageBean> data = response.getData();
                    if (data != null && data.size() > 0) {
                        // Only the first returned entry is used.
                        String fileUrl = data.get(0).getFileUrl();
                        if (!TextUtils.isEmpty(fileUrl)) {
                            ToastShow.toastShort("上传成功");
                            // Name and URL are appended together so their indexes stay matched,
                            // then the rows are redrawn.
                            if (isImage) {
                                picPath.add(name);
                                picList.add(fileUrl);
                            } else {
                                filePath.add(name);
                                fileList.add(fileUrl);
                            }
                            addPicView(isImage);
                        }
                    }
                } else {
                    ToastShow.toastShort("上传出现出错，请重试");
                }
            }

            @Override
            public void uploadFail() {
                ToastShow.toastShort("上传出现出错，请重试");
                mFragment.hideWaitDialog();
            }
        });
    }

    /**
     * Rebuilds the rows from the display names of the given type; a field is either picture or
     * file, so the two kinds never share ll_addFile.
     */
    private void addPicView(final boolean isImage) {
        ll_addFile.removeAllViews();
        ArrayList<String> list = isImage ? picPath : filePath;
        for (int i = 0; i < list.size(); i++) {
            final int currentI = i;
            String name = list.get(i);
            View inflate = View.inflate(mContext, R.layout.layout_add_daily_pic, null);
            TextView tv_picName = (TextView) inflate.findViewById(R.id.tv_picName);
            ImageView iv_delete = (ImageView) inflate.findViewById(R.id.iv_delete);
            tv_picName.setText(name);
            iv_delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // currentI was captured when the rows were built; rebuilding right after each
                    // removal renumbers the rows so the next delete removes the right entry.
                    if (isImage) {
                        picPath.remove(currentI);
                        picList.remove(currentI);
                    } else {
                        filePath.remove(currentI);
                        fileList.remove(currentI);
                    }
                    addPicView(isImage);
                }
            });
            ll_addFile.addView(inflate);
        }
    }

    /**
     * Must be called before the add button is used, because onPicEditClick and uploadFile call
     * into the fragment; any type other than CreateDailyFragment makes the cast throw.
     */
    public void setCurrentFragment(BaseFragment fragment) {
        mFragment = (CreateDailyFragment) fragment;
    }

    /**
     * Returns the value for this column, or null when a checked field is empty, the required flag
     * is neither "0" nor "1", or the type is unknown; callers must treat null as no usable value.
     */
    public DailyTableData getTableData() {
        DailyTableData data = null;
        String isRequired = mData.getIsRequired();
        String colType = mData.getColType();
        // With flag "0" an empty field shows a toast and yields null; with flag "1" below, empty
        // values are returned as empty strings.
        if ("0".equals(isRequired)) {
            // Maps textarea, picture and file to 0, 1 and 2; any other type stays -1 and matches
            // no case, so data stays null.
            int type = -1;
            switch (colType) {
                case "textarea":
                    type = 0;
                    break;
                case "picture":
                    type = 1;
                    break;
                case "file":
                    type = 2;
                    break;
            }
            switch (type) {
                case 0:
                    // The text is trimmed first, so input made only of whitespace counts as empty.
                    String content = et_content.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        ToastShow.toastShort("请填写完整信息");
                    } else {
                        data = new DailyTableData(mData.getColKey(), content);
                    }
                    break;
                case 1:
                    if (picList.size() == 0) {
                        ToastShow.toastShort("请选择图片");
                    } else {
                        // Joins URLs with commas and no trailing comma: ["u1","u2","u3"] becomes
                        // "u1,u2,u3".
                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < picList.size(); i++) {
                            if (i == picList.size() - 1) {
                                builder.append(picList.get(i));
                            } else {
                                builder.append(picList.get(i) + ",");
                            }
                        }
                        data = new DailyTableData(mData.getColKey(), builder.toString());
                    }
                    break;
                case 2:
                    if (fileList.size() == 0) {
                        ToastShow.toastShort("请选择文件");
                    } else {
                        // Same comma join, applied to the file URLs.
                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < fileList.size(); i++) {
                            if (i == fileList.size() - 1) {
                                builder.append(fileList.get(i));
                            } else {
                                builder.append(fileList.get(i) + ",");
                            }
                        }
                        data = new DailyTableData(mData.getColKey(), builder.toString());
                    }
                    break;
            }
        } else if ("1".equals(isRequired)) {
            // Same type mapping as in the branch above.
            int type = -1;
            switch (colType) {
                case "textarea":
                    type = 0;
                    break;
                case "picture":
                    type = 1;
                    break;
                case "file":
                    type = 2;
                    break;
            }
            switch (type) {
                case 0:
                    // No emptiness check in this branch, so an untouched field gives an empty
                    // string.
                    String content = et_content.getText().toString().trim();
                    data = new DailyTableData(mData.getColKey(), content);
                    break;
                case 1:
                    // An empty list joins to an empty string and still produces a DailyTableData.
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < picList.size(); i++) {
                        if (i == picList.size() - 1) {
                            builder.append(picList.get(i));
                        } else {
                            builder.append(picList.get(i) + ",");
                        }
                    }
                    data = new DailyTableData(mData.getColKey(), builder.toString());
                    break;
                case 2:
                    StringBuilder builder2 = new StringBuilder();
                    for (int i = 0; i < fileList.size(); i++) {
                        if (i == fileList.size() - 1) {
                            builder2.append(fileList.get(i));
                        } else {
                            builder2.append(fileList.get(i) + ",");
                        }
                    }
                    data = new DailyTableData(mData.getColKey(), builder2.toString());
                    break;
            }
        }
        return data;
    }

}
