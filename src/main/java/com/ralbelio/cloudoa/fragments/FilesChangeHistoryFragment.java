/*
 * Fetches the file change history from the server with one GET request and lists each entry's
 * message in a ListView. requestChangesInfo starts the load through JsonLoader and shows a wait
 * dialog. The loader reports back through onJsonDataGetSuccess or onJsonDataGetFailed, and both
 * hide the dialog. On a zero result code the rows are stored in mChangeList, and only then is
 * MyAdapter created and attached, so the adapter never reads the list before the response has
 * filled it.
 */
package com.ralbelio.cloudoa.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.FileUtils;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.ChangeDetailBean;
import com.ralbelio.cloudoa.data.ChangeListBean;
import com.ralbelio.cloudoa.utils.Comments;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

public class FilesChangeHistoryFragment extends BaseFragment
{
    ListView mLvContent;
    private MyAdapter mAdapter;
    JsonLoader mJsonLoader;
    /**
     * Filled from the response rows; every adapter method reads it directly, so it must be
     * assigned before the adapter is attached.
     */
    private ArrayList<ChangeDetailBean> mChangeList;

    /**
     * Request code passed to the loader and matched again in onJsonDataGetSuccess to pick out this
     * response.
     */
    private final static int CHANGE_INFO = 0;

    @Override
    public boolean onBackPressed()
    {
        return false;
    }

    @Override
    public View getContentView()
    {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_files_change, null);
    }

    @Override
    public void findViews()
    {
        mLvContent = (ListView) contentView.findViewById(R.id.lv_content);
    }

    @Override
    public void initHeader()
    {
        header.setTitle("文件动态");
    }

    @Override
    public void initContent()
    {
        requestChangesInfo();
    }

    @Override
    public void setListener()
    {

    }

    /**
     * 请求数据
     */
    private void requestChangesInfo()
    {
        mJsonLoader = new JsonLoader(getActivity(), this);
        RequestVo rv = new RequestVo();
        // The URL is built from the CHANGE_INFO_URL path through FileUtils; no parameters are
        // sent, so the map stays empty.
        rv.requestUrl = FileUtils.getDataPathDefaultHttp(getActivity(), Comments.CHANGE_INFO_URL);
        rv.requestDataMap = new HashMap<String, Object>();
        // The empty anonymous TypeReference subclass keeps the full generic type
        // VitoJsonTemplateBean<ChangeListBean> available at runtime, so Jackson can deserialize
        // the body into it.
        mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<ChangeListBean>>()
        {
        }, JsonLoader.MethodType.MethodType_Get, CHANGE_INFO);

        showWaitDialog();
    }

    @Override
    public void onJsonDataGetSuccess(Object re_data, int reqcode)
    {
        super.onJsonDataGetSuccess(re_data, reqcode);
        hideWaitDialog();
        switch (reqcode)
        {
            case CHANGE_INFO:
                VitoJsonTemplateBean<ChangeListBean> changeBean = (VitoJsonTemplateBean<ChangeListBean>) re_data;
                // A code of 0 marks success; any other code shows the server's message as a toast
                // and leaves the list and adapter as they were.
                if(changeBean.getCode() == 0)
                {
                    // The cast needs getRows() to hold an ArrayList at runtime, or it throws
                    // ClassCastException.
                    mChangeList = (ArrayList<ChangeDetailBean>) changeBean.getData().getRows();
                    // A new adapter is made for each successful response and replaces any earlier
                    // one on the list view.
                    mAdapter = new MyAdapter();
                    mLvContent.setAdapter(mAdapter);
                } else
                {
                    ToastShow.toastShow(changeBean.getMsg(), 0);
                }
                break;
        }
    }

    @Override
    public void onJsonDataGetFailed(int re_code, String re_info, int reqcode)
    {
        super.onJsonDataGetFailed(re_code, re_info, reqcode);
        hideWaitDialog();
    }

    class MyAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return mChangeList.size();
        }

        @Override
        public ChangeDetailBean getItem(int position)
        {
            return mChangeList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The row position serves as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;

            // A row is inflated only when the ListView offers no recycled view; a recycled view
            // brings its ViewHolder in its tag, so findViewById is skipped, and every row then
            // gets the same drawable with only the message text differing.
            if(convertView == null)
            {
                convertView = View.inflate(getActivity(), R.layout.listitem_changed_files, null);

                holder = new ViewHolder();
                holder.ivIamge = (ImageView) convertView.findViewById(R.id.iv_image);
                holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            //显示图片
            holder.ivIamge.setImageResource(R.drawable.pic_50);
            //显示文字
            holder.tvContent.setText(getItem(position).getMessage());

            return convertView;
        }

        /**
         * Caches the two child views of a row so recycled rows need no lookups.
         */
        class ViewHolder
        {
            ImageView ivIamge;
            TextView tvContent;
        }
    }

}
