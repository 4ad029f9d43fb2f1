/*
 * Builds list items from GroupAppData, each showing the title and a drawable looked up by resource
 * name. When the view for the last position is built, it posts an empty message to an optional
 * Handler.
 */
package com.ralbelio.cloudoa.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbelio.base.entity.GroupAppData;
import com.ralbelio.base.utils.ResourceUtils;
import com.ralbelio.base.utils.ViewFindUtils;
import com.ralbelio.cloudoa.R;

@SuppressLint("UseSparseArrays")
public class SubMenuAdapter extends BaseViewAdapter<GroupAppData> {


	public final class ViewHolder {
		public ImageView imageView1;
		public TextView textView1;
	}

	public SubMenuAdapter(Context mContext, int layoutRes) {
		super(mContext, layoutRes);
	}

	public void setViewDidLoadHanlder(Handler hanlder){
		mViewDidLoadHandler = hanlder;
	}

	private Handler mViewDidLoadHandler;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled convertView is reused as is; only a missing one is obtained from the base
			// adapter.
			convertView = super.getView(position,convertView,parent);
		}
		ImageView iv = ViewFindUtils.hold(convertView, R.id.image);
		TextView tv = ViewFindUtils.hold(convertView, R.id.text);
		GroupAppData tempbean = getItem(position);
		tv.setText(tempbean.getTitleText());
		// The item's image name is resolved as a drawable in the application's own package.
		iv.setImageResource(ResourceUtils.getResourceID(mContext.getResources(), tempbean.getmImageResourceName(), "drawable", mContext.getApplicationContext().getPackageName()));
		// Tell the listener once the last item has been laid out
		if(position == mData.size() -1 && mViewDidLoadHandler != null){
			mViewDidLoadHandler.sendEmptyMessage(0);
		}
		return convertView;
	}
	
}
