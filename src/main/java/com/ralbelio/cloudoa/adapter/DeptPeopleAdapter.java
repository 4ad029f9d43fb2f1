/*
 * Lists the people of a department, with check boxes in mode -1 for picking one or several people.
 * Selections live in a local list that is seeded from the ContactController's pending selection
 * when data is set. That list changes on each check box click and is pushed back to the controller
 * by saveSelected. Every change reports the current count to an optional ISelectChanged listener.
 * Rows prefer the controller's cached copy of each person, and the check state is derived by
 * matching user ids against the local list.
 */
package com.ralbelio.cloudoa.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralbelio.base.utils.ContactAvatarUtil;
import com.ralbelio.base.utils.ViewFindUtils;
import com.ralbelio.base.widget.AvatarView;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.account.LoginResult;
import com.ralbelio.cloudoa.controller.ContactController;
import com.ralbelio.cloudoa.data.ContactPersonBean;
import com.ralbelio.cloudoa.utils.Comments;

import java.util.ArrayList;
import java.util.List;

public class DeptPeopleAdapter extends BaseViewAdapter<ContactPersonBean> {

    private static final String TAG = DeptPeopleAdapter.class.getSimpleName();

    private int mMode;
    /**
     * People picked on this page; in single-select mode it holds at most one entry.
     */
    private final List<ContactPersonBean> selectedList = new ArrayList<>();
    private boolean multiSelect;
    /**
     * Whether the logged-in user's own row may be checked; it is set through setMode.
     */
    boolean canSelectSelf;
    private ISelectChanged selectChangedListener;

    public DeptPeopleAdapter(Context context, int layoutResId, boolean multiSelect) {
        super(context, layoutResId);
        this.multiSelect = multiSelect;
        addListener();
        selectedList.clear();
    }

    private void addListener() {
    }

    @Override
    public void setData(List<ContactPersonBean> in_itemdata) {
        super.setData(in_itemdata);
        selectedList.clear();

        if (in_itemdata != null && in_itemdata.size() > 0 && ContactController.getInstance().getSelectList().size() > 0) {
            for (ContactPersonBean tempBean : ContactController.getInstance().getSelectList()) {
                for (ContactPersonBean tempBean2 : in_itemdata) {
                    if (tempBean.getUserId().equals(tempBean2.getUserId())) {
                        selectedList.add(tempBean2);
                        ContactController.getInstance().getSelectList().remove(tempBean);
                    }

                }
            }

        }
        // The listener is told the new count even when it is zero, so a counter shown for earlier
        // data is reset.
        if (selectChangedListener != null)
            selectChangedListener.selectChanged(selectedList.size());

        Log.i("DeptPeopleAdapter", "currentPageCount:" + selectedList.size() +
                "    temp list:" + ContactController.getInstance().getSelectList().size());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = super.getView(position, convertView, parent);
        }
        ContactPersonBean item = getItem(position);
        // The cached person replaces the list item, so the tag, the selection list and the
        // displayed name all use the cache's object.
        ContactPersonBean beanInCache = ContactController.getInstance().getFastSearchMap().get(item.getUserId());
        if (beanInCache != null) {
            item = beanInCache;
        }

        TextView name = ViewFindUtils.hold(convertView, R.id.item_name);
        AvatarView imageView = ViewFindUtils.hold(convertView, R.id.item_image_avatar);
        final CheckBox mCheckBox = ViewFindUtils.hold(convertView, R.id.item_checkbox);
        TextView tvRole = ViewFindUtils.hold(convertView, R.id.item_info);
        // -1: selection mode, 0: normal mode
        if (mMode == -1) {
            mCheckBox.setVisibility(View.VISIBLE);
            mCheckBox.setTag(item);
            // CompoundButton toggles its state before calling the click listener, so isChecked
            // here is the state the user just chose.
            mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactPersonBean perBean = (ContactPersonBean) v.getTag();
                    if (mCheckBox.isChecked()) {
                        if (multiSelect) {
                            if (!selectedList.contains(perBean))
                                selectedList.add(perBean);
                        } else {
                            // In single-select a new check replaces any earlier pick, and
                            // notifyDataSetChanged unchecks the previously checked row on rebind.
                            selectedList.clear();
                            selectedList.add(perBean);
                        }
                    } else {
                        selectedList.remove(perBean);
                    }
                    perBean.setSelect(mCheckBox.isChecked());
                    notifyDataSetChanged();
                    if (selectChangedListener != null)
                        selectChangedListener.selectChanged(selectedList.size());
                }
            });
            //当自己的复选框不可选中
            if (item.getUserId().equals(LoginResult.getInstance().getLoginData().getUserId())) {
                if (canSelectSelf) {
                    mCheckBox.setEnabled(true);
                    mCheckBox.setVisibility(View.VISIBLE);
                } else {
                    mCheckBox.setEnabled(false);
                    mCheckBox.setVisibility(View.INVISIBLE);
                }
            } else {
                mCheckBox.setEnabled(true);
            }
            //当对应联系人已经获取 设置为选中
            if (selectedList.size() > 0) {
                String currentUserId = item.getUserId();
                if (multiSelect) {
                    boolean hasPerson = false;
                    for (ContactPersonBean tempBean : selectedList) {
                        if (tempBean.getUserId().equals(currentUserId)) {
                            hasPerson = true;
                            break;
                        }
                    }
                    mCheckBox.setChecked(hasPerson);
                } else {
                    // In single-select only the first entry counts; for example, with one pick of
                    // user "u1", only the row with id "u1" is checked.
                    if (currentUserId.equals(selectedList.iterator().next().getUserId())) {
                        mCheckBox.setChecked(true);
                    } else {
                        mCheckBox.setChecked(false);
                    }
                }

            } else {
                mCheckBox.setChecked(false);
            }
        } else if (mMode == 0) {
            mCheckBox.setVisibility(View.GONE);
        }
        name.setText(item.getUserName().trim());

        // A value of 1 marks a department manager and shows the admin badge; any other value hides
        // it.
        if (item.getDeptManager() == 1) {
            Resources res = mContext.getResources();
            tvRole.setText(res.getString(R.string.dept_admin));
            tvRole.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.text_small));
            tvRole.setBackgroundResource(R.drawable.bg_contact_dept_admin);
            tvRole.setTextColor(Color.WHITE);
            tvRole.setVisibility(View.VISIBLE);
        } else {
            tvRole.setVisibility(View.GONE);
        }
        // The avatar URL is built from the configured host and the person's image path, and the
        // default drawable is passed along with it.
        String imgUrl = ContactAvatarUtil.getImgUrl(Comments.getHost(), item.getUserImg());
        ContactAvatarUtil.setAvatar(imageView, item.getUserId(), item.getUserName(),
                imgUrl, ContextCompat.getDrawable(mContext, R.drawable.pic_avatar_default));
        return convertView;
    }

    public void setMode(int mode, boolean canSelectSelf) {
        mMode = mode;
        this.canSelectSelf = canSelectSelf;
    }

    /**
     * Copies the selection into the controller one person at a time; the local list is not cleared
     * here.
     */
    public void saveSelected() {
        for (ContactPersonBean tempBean : selectedList) {
            ContactController.getInstance().addOnePerson(tempBean);
            Log.i("DeptPeopleAdapter:", "userId: " + tempBean.getUserId());
        }
    }

    public int getCurrentSelectCount() {
        return selectedList.size();
    }

    /**
     * The current count is reported at once, so the caller's display is correct without waiting
     * for a change.
     */
    public void setSelectChanged(@NonNull ISelectChanged selectChangedListener) {
        this.selectChangedListener = selectChangedListener;
        this.selectChangedListener.selectChanged(selectedList.size());
    }

    public interface ISelectChanged {
        void selectChanged(int count);
    }
}
