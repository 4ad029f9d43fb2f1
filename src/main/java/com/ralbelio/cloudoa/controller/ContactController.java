/*
 * Keeps app-wide contact-picker state in a lazily created singleton: the full contact list, the
 * department list, the current selection and its listeners. connectUserAndDept must run after the
 * contact list is set: on a background thread it gives each person every ancestor department id
 * (pIds), then on the main thread it marks the controller connected and fills the userId lookup
 * map. The whole-department add and remove methods depend on those pIds. Each selection change
 * sets the person's own select flag and notifies every registered listener.
 */
package com.ralbelio.cloudoa.controller;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.ralbelio.cloudoa.account.LoginResult;
import com.ralbelio.cloudoa.data.ChatGroupBean;
import com.ralbelio.cloudoa.data.ContactPersonBean;
import com.ralbelio.cloudoa.data.DepartmentBean;
import com.ralbelio.cloudoa.utils.Comments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContactController {

    /**
     * The two mode constants are only declared in this class.
     */
    public static final int NORMAL_MODE = 0;
    public static final int SELECT_MODE = -1;



    public interface ContactSelectListener {
        void onSelectChanged();
    }

    private boolean isConnected = false;

    //选好的人列表
    private CopyOnWriteArrayList<ContactPersonBean> mSelectList = new CopyOnWriteArrayList<>();
    //需要展示的人列表
    private ArrayList<ContactPersonBean> mALLContactList = new ArrayList<>();
    //部门表
    private ArrayList<DepartmentBean> mDeptList = new ArrayList<>();

    /**
     * userId to person, filled only when connectUserAndDept finishes.
     */
    private HashMap<String, ContactPersonBean> mFastSearchMap = new HashMap<>();

    private ArrayList<ContactSelectListener> mSelectListeners = new ArrayList<>();

    private HashMap<String, String> mGroupRelationMap = new HashMap<>();

    private HashMap<String, ChatGroupBean> mRelatedGroupInfo = new HashMap<>();


    private static ContactController sInstance;

    /**
     * Creates the instance on first use; afterwards every caller shares the same state until
     * uninit replaces it.
     */
    public static ContactController getInstance() {
        if (sInstance == null)
            sInstance = new ContactController();
        return sInstance;
    }


    public ArrayList<ContactSelectListener> getSelectListeners() {
        return mSelectListeners;
    }

    public ArrayList<ContactPersonBean> getALLContactList() {
        return mALLContactList;
    }

    /**
     * Appends to the existing list instead of replacing it, so calling this twice with the same
     * list doubles every contact.
     */
    public void setALLContactList(ArrayList<ContactPersonBean> ALLContactList) {
        this.mALLContactList.addAll(ALLContactList);
    }

    public ArrayList<DepartmentBean> getDeptList() {
        return mDeptList;
    }

    public void setDeptList(ArrayList<DepartmentBean> deptList) {
        this.mDeptList = deptList;
    }

    public boolean isConnected(){
        return isConnected;
    }

    public List<ContactPersonBean> getSelectList() {
        return mSelectList;
    }

    /**
     * Swaps in a fresh, empty instance, which drops the selection, lists and listeners; references
     * obtained earlier still point to the old instance.
     */
    public void uninit() {
        sInstance = new ContactController();
    }

    public HashMap<String, ChatGroupBean> getRelatedGroupInfo() {
        return mRelatedGroupInfo;
    }

    /**
     * Listeners fire only when the person was not already selected; a duplicate add changes
     * nothing.
     */
    public void addOnePerson(ContactPersonBean contactPersonBean) {
        if (!mSelectList.contains(contactPersonBean)) {
            mSelectList.add(contactPersonBean);
            contactPersonBean.setSelect(true);
            for (ContactSelectListener listener : mSelectListeners) {
                listener.onSelectChanged();
            }
        }
    }

    public void removeOnePerson(ContactPersonBean contactPersonBean) {
        if (mSelectList.contains(contactPersonBean)) {
            mSelectList.remove(contactPersonBean);
            contactPersonBean.setSelect(false);
            for (ContactSelectListener listener : mSelectListeners) {
                listener.onSelectChanged();
            }
        }

    }

    /**
     * Selects every person whose pIds contain this department's id, at any depth, skipping persons
     * without pIds and the logged-in user; pIds exist only after connectUserAndDept has run.
     */
    public void addWholeDept(DepartmentBean departmentBean) {
        //遍历user
        for (ContactPersonBean contactPersonBean : mALLContactList) {
            if (contactPersonBean.getpIds() != null && !contactPersonBean.getUserId().equals(
                    LoginResult.getInstance().getLoginData().getUserId())) {
                if (contactPersonBean.getpIds().contains(departmentBean.getId())) {
                    if (!mSelectList.contains(contactPersonBean)) {
                        mSelectList.add(contactPersonBean);
                        contactPersonBean.setSelect(true);
                    }
                }
            }
        }
        // Listeners are notified once after the loop, even if no one was added.
        for (ContactSelectListener listener : mSelectListeners) {
            listener.onSelectChanged();
        }
    }

    /**
     * Mirrors addWholeDept: deselects matching persons that are currently selected, never touches
     * the logged-in user, then notifies once.
     */
    public void removeWholeDept(DepartmentBean departmentBean) {
        //遍历user
        for (ContactPersonBean contactPersonBean : mALLContactList) {
            if (contactPersonBean.getpIds() != null && !contactPersonBean.getUserId().equals(
                    LoginResult.getInstance().getLoginData().getUserId())) {
                if (contactPersonBean.getpIds().contains(departmentBean.getId())
                        && mSelectList.contains(contactPersonBean)) {
                    mSelectList.remove(contactPersonBean);
                    contactPersonBean.setSelect(false);
                }
            }
        }
        for (ContactSelectListener listener : mSelectListeners) {
            listener.onSelectChanged();
        }
    }


    /**
     * Entries of type USER place a person under their pId; for each one with a non-empty pId, the
     * matching person gets that department and all its ancestors. Each call works on a new copy of
     * deptList because findAllPids removes entries from the list it walks.
     */
    public void connectUserAndDept(final ArrayList<DepartmentBean> deptList) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                for (DepartmentBean departmentBean : deptList) {
                    //遍历user
                    if (departmentBean.getType().equals("USER")) {
                        for (ContactPersonBean contactPersonBean : mALLContactList) {
                            if (contactPersonBean.getUserId().equals(departmentBean.getId()) &&
                                    !TextUtils.isEmpty(departmentBean.getpId())) {
                                ArrayList< DepartmentBean> depts = new ArrayList<>();
                                depts.addAll(deptList);
                                findAllPids(contactPersonBean, departmentBean.getpId(), depts);
                            }
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the main thread after the background walk, so isConnected and the lookup
                // map only become ready once all pIds are set.
                isConnected = true;
                for (ContactPersonBean contactPersonBean : mALLContactList) {
                    mFastSearchMap.put(contactPersonBean.getUserId(), contactPersonBean);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public HashMap<String, ContactPersonBean> getFastSearchMap() {
        return mFastSearchMap;
    }

    // Records pid and all of its ancestors in the person's pIds, walking up the department tree
    private void findAllPids(ContactPersonBean contactPersonBean, String pid, ArrayList<DepartmentBean> depts) {
        // Persons start without pIds; the list is created on the first department found.
        if (contactPersonBean.getpIds() == null) {
            ArrayList<String> pids = new ArrayList<>();
            contactPersonBean.setpIds(pids);
        }
        contactPersonBean.getpIds().add(pid);
        ArrayList<DepartmentBean> otherLevelDept = new ArrayList<>();
        String higherPid = "";
        // Each entry's pId and id must be non-null here. The entry whose id equals pid supplies
        // the next parent up, and the entries directly under pid are dropped from the working
        // copy.
        for (DepartmentBean departmentBean : depts) {
            if (departmentBean.getpId().equals(pid)) {
                otherLevelDept.add(departmentBean);
            }
            if (departmentBean.getId().equals(pid)) {
                higherPid = departmentBean.getpId();
            }
        }
        depts.removeAll(otherLevelDept);
        // Recursion stops at a department whose pId is empty. For example, a user under B, with B
        // under A and A having an empty pId, ends with pIds [B, A].
        if (!TextUtils.isEmpty(higherPid)) {
            findAllPids(contactPersonBean, higherPid, depts);
        }
    }

    //////////////////////////////////////IM部分////////////////////////////////////////////////////

    public void initIMContact(ArrayList<ContactPersonBean> contactList) {

        for (ContactPersonBean bean : contactList) {
        }
        initParticularContacts();
    }

    private void initParticularContacts() {
        for (Map.Entry<String, String> entry : Comments.sParticularContacts.entrySet()) {
        }
    }

    public HashMap<String, String> getGroupRelationMap() {
        return mGroupRelationMap;
    }

    /**
     * Lets callers trigger the same onSelectChanged broadcast after changing selection state
     * outside the add and remove methods.
     */
    public void notifyListeners() {
        for (ContactSelectListener listener : mSelectListeners) {
            listener.onSelectChanged();
        }
    }

}
