/*
 * Draws each visible node of a tree of internal email contacts, where every ListElement carries an
 * EmailInnerItemBean in mUserData. getView binds a row recycled through a ViewHolder tag, sets the
 * name, chooses the left icon from branch expansion or leaf selection, and indents it by level.
 * getSelectList collects selected nodes from the adapter's current items, and mOrignData is only
 * stored and returned for the caller.
 */
package com.ralbelio.cloudoa.adapter.treeview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbelio.base.ui.adapter.BaseViewAdapter;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.email.EmailInnerItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 树形目录中本地邮件联系人数据适配器，继承 BaseViewAdapter<ListElement>
 **/
@SuppressLint("UseSparseArrays")
public class DepartPersonAdapter extends BaseViewAdapter<ListElement> {

	Context mContext;

	public DepartPersonAdapter(Context context, int viewType) {
		super(context, viewType);
	}

	private ArrayList<ListElement> mOrignData;
	public void setmOrignData(ArrayList<ListElement> mOrignData ) {
		this.mOrignData  = mOrignData;
	}

	public ArrayList<ListElement> getmOrignData(){
		return mOrignData;
	}

	/**
	 * Returns a fresh list of every node in mData with isSelected set, keeping display order and
	 * including flagged branches.
	 */
	public List<ListElement> getSelectList(){
		List<ListElement> re = new ArrayList<>();
		for(ListElement tempdata : mData){
			if(tempdata.isSelected){
				re.add(tempdata);
			}
		}
		return re;
	}


	
	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		
		ViewHolder viewholder = null;
		
		// The holder is created once per inflated row and stored as its tag; reused rows get it
		// back from getTag.
		if(convertView==null) {

			convertView = super.getView(position, convertView, parent);

			viewholder = new ViewHolder();

			viewholder.nameView = (TextView) convertView.findViewById(R.id.poi_name);
			viewholder.leftPicView = (ImageView) convertView.findViewById(R.id.item_icon);
			viewholder.cb_select_tree = (CheckBox) convertView.findViewById(R.id.cb_select_tree);

			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		// The checkbox stays hidden on each bind so that reused rows cannot show one.
		viewholder.cb_select_tree.setVisibility(View.GONE);
		
		ListElement tempbean = getItem(position);
		// mUserData must be an EmailInnerItemBean for either branch, or the cast fails.
		if(tempbean.hasChildren==true){
			viewholder.nameView.setText(((EmailInnerItemBean)tempbean.mUserData).getName());

			viewholder.leftPicView.setImageResource(R.drawable.open);

			viewholder.leftPicView.setPadding(tempbean.getLevel() * 20, 0, 0, 0);
		}
		else{
			viewholder.nameView.setText(((EmailInnerItemBean)tempbean.mUserData).getName());
			viewholder.leftPicView.setPadding(tempbean.getLevel() * 20, 0, 0, 0);

		}
		// Only leaves are handled here: pic_114 when selected, pic_115 otherwise; branch icons are
		// settled by the expansion check that follows.
		if( tempbean.hasChildren == false && tempbean.isSelected ){
			viewholder.leftPicView.setImageResource(R.drawable.pic_114);
		}else if(  tempbean.hasChildren == false && ! tempbean.isSelected  ){
			viewholder.leftPicView.setImageResource(R.drawable.pic_115);
		}


		if (tempbean.isHasChildren() && tempbean.isExpanded() == false) {
			viewholder.leftPicView.setImageResource(R.drawable.close);
			viewholder.leftPicView.setVisibility(View.VISIBLE);
		} else if (tempbean.isHasChildren() && tempbean.isExpanded() == true) {
			viewholder.leftPicView.setImageResource(R.drawable.open);
			viewholder.leftPicView.setVisibility(View.VISIBLE);
		}

		// The final left padding overrides level * 20: indentionBase * level + 10, so level 1
		// gives 110 pixels and level 3 gives 310.
		viewholder.leftPicView.setPadding(indentionBase*tempbean.level+10,
				viewholder.leftPicView.getPaddingTop(), viewholder.leftPicView.getPaddingRight(),
				viewholder.leftPicView.getPaddingBottom());

		return convertView;
	}

	public final class ViewHolder {
        public TextView nameView;
		public CheckBox cb_select_tree;
		public ImageView leftPicView;

    }

	int indentionBase = 100;
	
	
}
