/*
 * Shows personnel archive rows and lets the user narrow them either by a local name filter or by
 * people picked from an organisation-tree dialog, whose user ids go to an external IQueryListener.
 * The picker dialog first fetches departments, flattens them with convertList into a list where
 * every department's descendants follow it directly, then fetches people for the first node and
 * files each person under the node matching their first parent id in ContactController's
 * fast-search map. DeptAdapter holds the picked people; tapping a department row, the dialog
 * header or a person changes that selection, and notifyChanged recomputes every Node's selectAll
 * flag from the deepest level up. The dialog's views and adapter live in fields that are set back
 * to null on dismiss, so network callbacks that arrive later check materialDialog or deptAdapter
 * before touching the UI. Confirming copies the adapter's selection into selectedList and writes
 * the names into the organisation field.
 */
package com.ralbelio.cloudoa.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.base.BaseViewHolder;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.jsonbean.VitoListJsonTempBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.ContactAvatarUtil;
import com.ralbelio.base.utils.DialogUtil;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.JsonLoaderCallBack;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.base.widget.AvatarView;
import com.ralbelio.base.widget.RecycleViewDivider;
import com.ralbelio.cloudoa.OApplication;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.account.LoginInfoBean;
import com.ralbelio.cloudoa.account.LoginResult;
import com.ralbelio.cloudoa.base.adapter.BaseArchivesAdpter;
import com.ralbelio.cloudoa.base.viewholder.BaseListViewHolder;
import com.ralbelio.cloudoa.controller.ContactController;
import com.ralbelio.cloudoa.data.ArchivesBean;
import com.ralbelio.cloudoa.data.ContactPersonBean;
import com.ralbelio.cloudoa.data.DepartmentBean;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.utils.DensityUtils;
import com.ralbelio.tim.utils.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * 人事档案列表页
 * 支持按姓名本地查询，以及按组织架构选择人员后通过IQueryListener查询。
 */

public class ArchivesListPage extends
        BaseListPage<ArchivesBean.BaseBean, ArchivesListPage.ArchivesViewHolder, ArchivesListPage.ArchivesAdpter>
        implements JsonLoaderCallBack{
    private static final String TAG = ArchivesListPage.class.getSimpleName();
    /**
     * Request codes passed to JsonLoader and switched on in onJsonDataGetSuccess to tell the
     * department response from the people response.
     */
    private static final int REQEUST_CODE_DPET=100;
    private static final int REQUEST_CODE_PEPOLE=200;
    /**
     * Non-null only while the person picker is showing; the dismiss listener resets it and the
     * views below to null.
     */
    private MaterialDialog materialDialog;
    private RecyclerView recyclerView;
    private TextView mDeptTitle;
    private DeptAdapter deptAdapter;
    private ProgressBar progressBar;
    /**
     * Department tree flattened so each node's descendants sit right after it, each node carrying
     * its levelId; unlike the dialog views it is kept after the dialog closes.
     */
    private List<Node> nodeList;
    /**
     * People confirmed with the dialog's OK button; read by query() when not in keyword mode.
     */
    private List<ContactPersonBean> selectedList;
    private String uid= java.util.UUID.randomUUID().toString();
    /**
     * Check icon in the dialog header, tied to the select-all state of the first department.
     */
    private ImageView topCheckBox;
    private static final String UUID= java.util.UUID.randomUUID().toString();
    private static final int FACTOR=1;
    private String keyId;
    public  ArchivesListPage(Context context) {
        this(context,null);
    }

    public ArchivesListPage(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * Hides the name input by default; the hint is still set so a subclass or caller that shows
     * the input gets the local-query prompt.
     */
    public ArchivesListPage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setInputViewHint("姓名(本地查询)", Color.parseColor("#989898"));
        inputView.setVisibility(GONE);
    }

    /**
     * The four-argument View constructor exists only from API 21, hence the annotation; it applies
     * the same hint and hidden input as the other chain.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ArchivesListPage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setInputViewHint("姓名（本地查询）", Color.parseColor("#989898"));
        inputView.setVisibility(GONE);
    }

    private void initForNetWork(){
        new JsonLoader(getContext(),this);
    }
    /**
     * Makes the organisation field act as a button: with focus in touch mode turned off, a tap
     * fires the click listener and opens the picker instead of the keyboard.
     */
    public void init( BaseFragment fragment){
        edSelectOrg.setVisibility(VISIBLE);
        edSelectOrg.setFocusableInTouchMode(false);
        edSelectOrg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPersonSelector();
            }
        });
        edSelectOrg.setHint("组织架构");
    }

    /**
     * When ContactController holds a selection, only the first entry's name is written into the
     * organisation field.
     */
    public  void  onResume(){
        /**
         * 判断是否查询联系人人词项
         */
        if(ContactController.getInstance().getSelectList().size()>0){
            edSelectOrg.setText(ContactController.getInstance().getSelectList().get(0).getUserName());
            Log.i(TAG,ContactController.getInstance().getSelectList().get(0).toString());
        }
    }
    /**
     * Clears the shared ContactController selection so it doesn't show up again the next time a
     * page resumes.
     */
    public  void  onDestory(){
        ContactController.getInstance().getSelectList().clear();
    }

    @Override
    public ArchivesAdpter getAdapter(List<ArchivesBean.BaseBean> list, Context context) {
        return new ArchivesAdpter(context,list);
    }

    /**
     * Mode 1 filters the already loaded dataList in memory; any other mode hands the query to the
     * listener, which must have been set with setQueryListener first.
     */
    @Override
    public void query(@Nullable String id, @NonNull String key) {

        if(edMode==1){ //keyword查询
            List<ArchivesBean.BaseBean> result = new ArrayList<>();
            //把包含key的实体找出，组合成新的列表
            if (dataList != null && dataList.size() != 0) {
                for (ArchivesBean.BaseBean bean : dataList) {
                    String name = bean.getUserName();
                    if (TextUtils.isEmpty(name)) continue;
                    // Matches both ways. For example key "张三丰" matches name "张三" because the key
                    // contains the name, and key "张" matches it because the name contains the key.
                    // Skipping empty names above matters because an empty name is contained in
                    // every key.
                    if (name.contains(key) || key.contains(name)) {
                        result.add(bean);
                    }
                }
            }
            // Called even when nothing matched, so the list is replaced by an empty result, not
            // left unchanged.
            showQueryResult(result);
        }else {
            // Ids come from the last confirmed dialog selection; if nothing was ever confirmed,
            // the listener gets an empty list.
            List<String> list= new ArrayList<>();
            if(selectedList!=null){
                for(ContactPersonBean bean: selectedList){
                    list.add(bean.getUserId());
                }
            }
            listener.query(key, list);
        }

    }

    @Override
    public void showInfo(List< ArchivesBean.BaseBean> list) {
        super.showInfo(list);
    }

    /**
     * 网络查询结果
     * @param re_data 返回的数据
     * @param reqcode 请求码
     */
    @Override
    public void onJsonDataGetSuccess(Object re_data, int reqcode) {
        // The cast in each branch must match the TypeReference that getDepartment or getPeople
        // passed along with the same request code.
        switch (reqcode){
            case REQEUST_CODE_DPET:
                Log.i(TAG,"获取到部门信息");
                VitoJsonTemplateBean<ArrayList<DepartmentBean>> result= (VitoJsonTemplateBean<ArrayList<DepartmentBean>>) re_data;
                List<DepartmentBean> list= result.getData();
                if(list!=null&&list.size()>0){
                    // convertList removes every department it places from list, so list afterwards
                    // holds only entries whose parent was never found.
                    nodeList = convertList(list);
                    if(nodeList.size()>0&&materialDialog!=null){
                        mDeptTitle.setText(nodeList.get(0).getName());
                    }

                    // Chains the second request: people are loaded for the first node, which is
                    // the first root department in server order.
                    if(nodeList.size()>0){
                        getPeople(this,nodeList.get(0).getId());
                    }

                    if( deptAdapter!=null){
                        deptAdapter.setData(nodeList);
                    }
                }else if(deptAdapter!=null){
                    deptAdapter.setData(null);
                }

                break;

            case REQUEST_CODE_PEPOLE:
                Log.i(TAG,"获取到人员信息");
                // People are only applied while the dialog is still open, because this branch
                // reads the dialog's views, which are null after dismiss.
                if(materialDialog != null){
                    recyclerView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    VitoJsonTemplateBean<VitoListJsonTempBean<ContactPersonBean>> resultData= (VitoJsonTemplateBean<VitoListJsonTempBean<ContactPersonBean>>)re_data;
                    ArrayList<ContactPersonBean> list4Pepole=resultData.getData().getRows();
                    if(list4Pepole!=null&&!list4Pepole.isEmpty()){
                        // Each node's people list is replaced, so a node with no matching person
                        // ends up with an empty list. Work is nodes × people; a person lands in a
                        // node only when the first entry of their fast-search pIds equals the
                        // node's id.
                        for(Node node:nodeList){
                            ArrayList<ContactPersonBean> list2Set=new ArrayList<ContactPersonBean>();
                            for(ContactPersonBean bean:list4Pepole){
                                // The object stored is the one from ContactController's
                                // fast-search map, not the response row; only deptManager is
                                // copied over from the row.
                                ContactPersonBean contactPersonBean= ContactController.getInstance().getFastSearchMap().get(bean.getUserId());
                                if(contactPersonBean!=null&&contactPersonBean.getpIds()!=null&&contactPersonBean.getpIds().size()>0&&contactPersonBean.getpIds().get(0).equals(node.getId())){
                                    contactPersonBean.setDeptManager(bean.getDeptManager());
                                    list2Set.add(contactPersonBean);
                                }
                            }
                            node.setPepoleList(list2Set);
                        }
                        for(Node n:nodeList){
                            Log.i("tag",n.toString());
                        }
                        if(deptAdapter!=null){
                            deptAdapter.notifyDataSetChanged();
                        }

                    }

                }
                break;
        }
    }

    @Override
    public void onJsonDataGetFailed(int re_code, String re_info, int reqcode) {
        // Brings the list back and hides the spinner so the dialog doesn't stay in its loading
        // state after a failed request of either kind.
        if(materialDialog != null){
            recyclerView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
        // Uses the server's message when one is given, otherwise a generic failure text.
        if(TextUtils.isEmpty(re_info)){
            ToastShow.toastShort("请求数据失败");
        }else{
            ToastShow.toastShort(re_info);
        }
    }

    /**
     * Receives the keyword and the user ids of the people confirmed in the picker; the list may be
     * empty.
     */
    public  interface IQueryListener {
        void query(String keyName, List<String> list);
    }

    private IQueryListener listener;

    public void setQueryListener(IQueryListener clickListener) {
        listener = clickListener;
    }

    /**
     * Shows or hides the whole search bar, not just the name input.
     */
    public void setSearchLayoutVisible(boolean isVisible) {
        ll_search_layout.setVisibility(isVisible ? VISIBLE : GONE);
    }
//-----------------------------------扩展模块-----------------------------------

    /**
     * 人员查询选择
     */
    private void showPersonSelector(){
        // Without login data the method does nothing and no dialog opens.
        final LoginInfoBean infoBean= LoginResult.getInstance().getLoginData();
        if( infoBean!=null){

            View view = LayoutInflater.from(getContext()).inflate(com.ralbelio.cloudoa.R.layout.layout_select_person , null);
            // Dialog size is 5/6 of this page's width and 9/10 of its height; adding 0.5 before
            // the int cast rounds to nearest. For example width 1000 gives 833.33 + 0.5 = 833.83,
            // so 833.
            int viewWidth= (int) ((float)getWidth()*(float)5/6+(float)0.5);
            int viewHeight=(int) ((float)getHeight()*(float) 9/10+(float)0.5);
            ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(viewWidth,viewHeight);//dialog中最大的View
            view.setLayoutParams(layoutParams);
            ShapeDrawable drawable=new ShapeDrawable(new OvalShape());
            drawable.getPaint().setColor(ContextCompat.getColor(getContext(),com.ralbelio.cloudoa.R.color.blue));
            drawable.setBounds(70,250,150,280);
            ImageView mDeptLogoView=(ImageView) view.findViewById(com.ralbelio.cloudoa.R.id.dept_img);
            mDeptLogoView.setBackground(drawable);
            mDeptTitle=(TextView) view.findViewById(com.ralbelio.cloudoa.R.id.tv_dept_name);
            progressBar=(ProgressBar)view.findViewById(com.ralbelio.cloudoa.R.id.progress_bar);
            // The overlay is made clickable so that, if shown, it would take touches away from the
            // list below; it starts hidden.
            FrameLayout frameLayout=(FrameLayout)view.findViewById(com.ralbelio.cloudoa.R.id.request_overlay);
            frameLayout.setClickable(true);
            frameLayout.setVisibility(View.GONE);
            recyclerView=(RecyclerView) view.findViewById(com.ralbelio.cloudoa.R.id.recycler_view);
            RecycleViewDivider divider=new RecycleViewDivider(getContext(),RecyclerView.VERTICAL,DensityUtils.dppx(OApplication.getAppContext(),0.5f), ContextCompat.getColor(OApplication.getAppContext(), com.ralbelio.cloudoa.R.color.bg_gray_translucence));
            recyclerView.addItemDecoration(divider);
            LinearLayoutManager layoutManager=new  LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            // Starts with no data; rows arrive through setData when the department response comes
            // in. Tapping a department row toggles that department and its whole subtree.
            deptAdapter=new DeptAdapter(getContext(),null);
            recyclerView.setAdapter(deptAdapter);
            deptAdapter.setItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void itemClick(int position) {
                    refreashListByClick(position);
                }
            });
            TextView mTextView=(TextView) view.findViewById(com.ralbelio.cloudoa.R.id.tv_ok);
            // The dismiss listener set further down also sets deptAdapter to null, so either
            // listener leaves the adapter cleared after the dialog closes.
            materialDialog=DialogUtil.buildCustomeViewDialog(getContext(),view,false).getBuilder().dismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    deptAdapter=null;
                }
            }).build();
            // OK needs the adapter's selection list to exist, which happens on the first add;
            // after everything is deselected the list is empty, so an empty selection is confirmed
            // and the field is cleared. Names are joined with commas, e.g. A, B, C gives "A,B,C".
            // selectedList refers to the adapter's own list object.
            mTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(deptAdapter!=null&&deptAdapter.getSelectedList()!=null){
                        selectedList =deptAdapter.getSelectedList();
                        StringBuilder stringBuilder=new StringBuilder();
                        boolean flag=false;
                        for(ContactPersonBean bean:selectedList){
                            if(flag){
                                stringBuilder.append(","+bean.getUserName());
                            }else{
                                stringBuilder.append(bean.getUserName());
                                flag=true;
                            }
                        }
                        edSelectOrg.setText(stringBuilder.toString());
                        materialDialog.dismiss();
                    }else{
                        ToastShow.toastShort("您未选择任何人员");
                    }
                }
            });

            // The tag records the header state only while there are no nodes; once nodes exist,
            // the first node's selectAll decides whether the tap selects or clears.
            topCheckBox=(ImageView)view.findViewById(com.ralbelio.cloudoa.R.id.check_box);
            topCheckBox.setImageResource(com.ralbelio.cloudoa.R.drawable.pic_115);
            topCheckBox.setTag("false");
            view.findViewById(com.ralbelio.cloudoa.R.id.rl_heder).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When currently selected the icon switches to unselected, then
                    // refreashListByClick(0) clears the first department's subtree; notifyChanged
                    // then sets the icon again from that node's recomputed flag.
                    if(nodeList!=null&&!nodeList.isEmpty()?nodeList.get(0).isSelectAll():"true".equals(topCheckBox.getTag())){//判断图标选中与否
                        topCheckBox.setTag("false");
                        topCheckBox.setImageResource(com.ralbelio.cloudoa.R.drawable.pic_115);
                    }else{
                        topCheckBox.setTag("true");
                        topCheckBox.setImageResource(com.ralbelio.cloudoa.R.drawable.pic_114);
                    }
                    refreashListByClick(0);
                }
            });
            // The window size is set after building so the dialog uses the computed size and not
            // the default dialog width.
            materialDialog.getWindow().setLayout(viewWidth,viewHeight);
            materialDialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(),android.R.color.transparent)));

            // Clearing the view references makes late network callbacks skip UI work; nodeList and
            // selectedList stay in place.
            materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    materialDialog=null;
                    progressBar=null;
                    recyclerView=null;
                    mDeptTitle=null;
                    deptAdapter=null;
                }
            });
            // The dialog opens showing the spinner; the list becomes visible again only when the
            // people response or a failure comes back.
            materialDialog.show();
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            // Starts the chain: departments arrive first, and their success branch then requests
            // people.
            getDepartment(this);
        }

    }
    /**
     * 选择项更改时 刷新界面
     */
    private void refreashListByClick(int position){
        // Nothing happens without nodes; changes are only applied while the dialog's adapter
        // exists.
        if(nodeList==null||nodeList.size()==0) return;
        int startIndex=position;
        Node node=nodeList.get(position);
        int index;
        if(deptAdapter!=null){

            int maxCount=nodeList.size();
            index=position+1;
            // A subtree is the run of following nodes that are deeper than the tapped one, which
            // relies on convertList placing descendants right after their ancestor. For example
            // levels [0,1,2,1,0] with position 1 stop at index 3, so nodes 1 and 2 are toggled.
            while(index<maxCount&&nodeList.get(index).getLevelId()>node.getLevelId()){
                index++;
            }

            // The tapped node's own flag decides the direction for the whole range: a fully
            // selected department clears every person in its subtree, otherwise every person is
            // added.
            if(node.isSelectAll()){ //则做清空操作
                for(int a=startIndex;a<index;a++){
                    Node tempNode=nodeList.get(a);
                    for(ContactPersonBean bean:tempNode.getPepoleList()){
                        deptAdapter.removePersonBean(bean);
                    }
                    tempNode.setSelectAll(false);
                }
            }else{//做全选操作。
                for(int a=startIndex;a<index;a++){
                    Node tempNode=nodeList.get(a);
                    for(ContactPersonBean bean:tempNode.getPepoleList()){
                        deptAdapter.addSelectedPersonbean(bean);
                    }
                    tempNode.setSelectAll(true);
                }

            }
            // notifyChanged recomputes all selectAll flags from the new selection before
            // redrawing; with no data there is nothing to recompute, so only a plain refresh is
            // done.
            if(deptAdapter.getData()!=null){
                deptAdapter.notifyChanged();
            }else{
                deptAdapter.notifyDataSetChanged();
            }
            for(Node b:nodeList){
                Log.i(TAG,b.toString());
            }
        }

    }
    /**
     * GET with no parameters; the result reaches callBack.onJsonDataGetSuccess under
     * REQEUST_CODE_DPET.
     */
    private void getDepartment(JsonLoaderCallBack callBack) {
        JsonLoader jsonLoader=new JsonLoader(getContext(),callBack);
        RequestVo requestVo=new RequestVo();
        requestVo.requestUrl= Comments.CONTACT_DEPARTMENT;
        requestVo.requestDataMap= new HashMap<>();
        jsonLoader.load(requestVo,null,new TypeReference<VitoJsonTemplateBean<ArrayList<DepartmentBean>>>(){}, JsonLoader.MethodType.MethodType_Get,REQEUST_CODE_DPET);
    }
    /**
     * POST for one department; only page 1 with a page size of 500 is requested, so at most 500
     * rows come back for that department.
     */
    private void getPeople(@NonNull JsonLoaderCallBack callBack, @NonNull  String deptId){
        JsonLoader jsonLoader=new JsonLoader(getContext(),callBack);
        RequestVo requestVo=new RequestVo();
        requestVo.requestUrl=Comments.CONTACT_DATA;
        requestVo.requestDataMap= new HashMap<>();
        requestVo.requestDataMap.put("deptId",deptId);
        requestVo.requestDataMap.put("pageSize","500");
        requestVo.requestDataMap.put("pageNo","1");
        jsonLoader.load(requestVo,null,new TypeReference<VitoJsonTemplateBean<VitoListJsonTempBean<ContactPersonBean>>>(){}, JsonLoader.MethodType.MethodType_Post,REQUEST_CODE_PEPOLE);
    }


    /**
     * 把 原始部门信息列表 转化为值树形结构展示的列表
     */
    public static List<Node> convertList(@NonNull List<DepartmentBean> originalData){
        // Changes the caller's list: every placed department is removed from originalData. The
        // first pass appends roots, whose pId is empty or "0", at level 0 in input order. Each
        // later pass puts a department directly after its parent at the parent's level + 1, which
        // keeps every subtree contiguous. For example root A with input order C(pId B), B(pId A):
        // pass 1 places only B, giving [A,B]; pass 2 places C, giving [A,B,C] at levels 0,1,2.
        List<Node> list= new ArrayList<Node>();
        Iterator<DepartmentBean> iterator;
        for(iterator= originalData.iterator();iterator.hasNext();){
            DepartmentBean bean=iterator.next();
            if(TextUtils.isEmpty(bean.getpId())|| bean.getpId().equals("0")){
                Node node=new Node(bean);
                node.setLevelId(0);
                list.add(node);
                iterator.remove();
            }
        }
        // The number of passes is capped at the count of non-root entries, so entries whose parent
        // never shows up, or that form a loop, end the loop and are left out of the result.
        int maxCount=originalData.size();
        int count=0;
        while(!originalData.isEmpty()&&count<maxCount){
            for(iterator=originalData.iterator();iterator.hasNext();){
                DepartmentBean bean=iterator.next();
                String currentPId=bean.getpId();
                for(int a=0;a<list.size();a++){
                    Node node=list.get(a);
                    if(node.getId().equals(currentPId)){
                        Node beanNode=new Node(bean);
                        beanNode.setLevelId(node.getLevelId()+1);
                        list.add(a+1,beanNode);
                        iterator.remove();
                        break;
                    }
                }
            }
            count++;
        }
        if(!originalData.isEmpty()){
            Log.i("tag","有部分人员未匹配到部门中！");
        }

        return list;
    }

    /**
     * A department copy plus the tree and selection state used by the picker; levelId stays -1
     * until convertList sets it.
     */
    public static final  class Node extends  DepartmentBean{
        private int childCount=0;
        private int levelId=-1;
        private int childIndexStart=-1;
        private int childIndexEnd=-1;
        /**
         * Starts as an empty list, so loops over it find no people, and is replaced for every node
         * each time a people response arrives.
         */
        private List<ContactPersonBean> pepoleList=new ArrayList<ContactPersonBean>();
        private  int hasRequest=-1;
        /**
         * Recomputed by changeDeptSelectState: true when all of this node's people are selected
         * and every direct child is itself fully selected.
         */
        private boolean selectAll;

        /**
         * Copies the listed department fields; tree and selection fields keep their defaults.
         */
        public Node(DepartmentBean bean){
            setName(bean.getName());
            setId(bean.getId());
            setUserCount(bean.getUserCount());
            setType(bean.getType());
            setText(bean.getText());
            setEmail(bean.getEmail());
            setChkDisabled(bean.getChkDisabled());
            setpId(bean.getpId());
        }

        public int getChildCount() {
            return childCount;
        }

        public void setChildCount(int childCount) {
            this.childCount = childCount;
        }

        public int getLevelId() {
            return levelId;
        }

        public void setLevelId(int levelId) {
            this.levelId = levelId;
        }

        public int getChildIndexStart() {
            return childIndexStart;
        }

        public void setChildIndexStart(int childIndexStart) {
            this.childIndexStart = childIndexStart;
        }

        public int getChildIndexEnd() {
            return childIndexEnd;
        }

        public void setChildIndexEnd(int childIndexEnd) {
            this.childIndexEnd = childIndexEnd;
        }

        public @NonNull List<ContactPersonBean> getPepoleList() {
            return pepoleList;
        }

        public void setPepoleList(@NonNull List<ContactPersonBean> pepoleList) {
            this.pepoleList = pepoleList;
        }

        public int getHasRequest() {
            return hasRequest;
        }


        public void setHasRequest(int hasRequest) {
            this.hasRequest = hasRequest;
        }

        public boolean isSelectAll() {
            return selectAll;
        }

        public void setSelectAll(boolean selectAll) {
            this.selectAll = selectAll;
        }

        @Override
        public String toString() {
            return "Node{" +
                    "childCount=" + childCount +
                    ", levelId=" + levelId +
                    ", childIndexStart=" + childIndexStart +
                    ", childIndexEnd=" + childIndexEnd +
                    ", pepoleList=" + pepoleList +
                    ", hasRequest=" + hasRequest +
                    ", selectAll=" + selectAll +
                    '}';
        }
    }

    /**
     * Adapter for the dialog's department rows; it also owns the set of selected people shared by
     * the department and person rows.
     */
    private final class DeptAdapter extends BaseRecyclerViewAdapter<Node,DeptViewHolder>{
        /**
         * Null until the first person is added; entries are unique by userId.
         */
        private List<ContactPersonBean> selectedList;//选中的列表
        public DeptAdapter(Context context, @Nullable List<Node> list) {
            super(context, list);
        }

        @Override
        public DeptViewHolder getViewHolder(ViewGroup parent, int viewType, OnItemClickListener listener, OnItemClickListener2 listener2) {
            return new DeptViewHolder(LayoutInflater.from(mContext).inflate(com.ralbelio.cloudoa.R.layout.layout_select_dpt_item,parent,false),listener,listener2);
        }

        /**
         * Accepts null, which is how the dialog is cleared when no departments come back.
         */
        @Override
        public void setData(List<Node> list, Object... objs) {
            this.dataList=list;
            notifyDataSetChanged();
        }

        /**
         * The first row's header part is hidden and every other row shows it.
         */
        @Override
        public void onBindViewHolder(DeptViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            if(position==0){
                holder.mHeaderLayout.setVisibility(View.GONE);
            }else{

                holder.mHeaderLayout.setVisibility(View.VISIBLE);

            }
        }

        public List<ContactPersonBean> getSelectedList() {
            return selectedList;
        }

        /**
         * 判断selectedList中是否已有该对象。
         */
        public boolean hasPerson(ContactPersonBean selectedPersonbean) {
            // Membership is by userId, not by object identity, so a response row and the
            // fast-search object for the same person count as the same person.
            boolean result=false;
            if(selectedList!=null){
                for(ContactPersonBean bean:selectedList){
                    if(selectedPersonbean.getUserId().equals(bean.getUserId())){
                        result=true;
                        break;
                    }
                }
            }
            return result;
        }

        /**
         * Adding a person already present by userId does nothing.
         */
        void addSelectedPersonbean(ContactPersonBean selectedPersonbean) {
            if(selectedList==null){
                selectedList=new ArrayList<>();
                selectedList.add(selectedPersonbean);
            }else{
                if(!hasPerson(selectedPersonbean)){
                    selectedList.add(selectedPersonbean);
                }
            }
        }

        /**
         * 从选择列表中删除ContactPersonBean对象
         */
        void removePersonBean(ContactPersonBean selectedPersonbean) {
            // The break is needed: removing inside a for-each and then continuing would throw
            // ConcurrentModificationException. Only the first entry with that userId is removed,
            // which is enough because adds keep ids unique.
            if(selectedList!=null&&hasPerson(selectedPersonbean)){
                for(ContactPersonBean bean:selectedList){
                    if(bean.getUserId().equals(selectedPersonbean.getUserId())){
                        selectedList.remove(bean);
                        break;
                    }
                }
            }

        }

        /**
         * 通知更改
         */
        public void notifyChanged() {
            // Flags are updated before redrawing so that rebound rows show the new check state.
            changeDeptSelectState();
            notifyDataSetChanged();
        }

        /**
         * 更改部门状态
         */
        private void changeDeptSelectState() {
            // Splits the flat list into blocks, each running from one level-0 node up to the index
            // before the next one, or to the end of the list. Within a block, levels are processed
            // from deepest to 0 so children's flags are set before their parents are checked.
            List<Integer> topNode=new ArrayList<Integer>();//一级节点
            int index;
            for(index=0;index<getData().size();index++){
                if(getData().get(index).getLevelId()==0){
                    topNode.add(index);
                }
            }
            int len=topNode.size();

            //按一级节点划分各部门的边界，并计算其中最深的层级。

            for(int j=0;j<len;j++){
                int startIndex=topNode.get(j);
                int endIndex;
                if(j+1>=len){
                    endIndex=getData().size()-1;
                }else{
                    endIndex=topNode.get(j+1)-1;
                }
                int maxLevel=-1,currentLevel;
                for(index=startIndex;index<=endIndex;index++){
                    currentLevel=getData().get(index).levelId;
                    if(currentLevel>maxLevel){
                        maxLevel=currentLevel;
                    }
                }
                currentLevel=maxLevel;
                while(true){   //对每一个部门做分级处理，从最内层开始。
                    List<Integer> list=new ArrayList<>();//当前层级的部门位置
                    for(index=startIndex;index<=endIndex;index++){
                        Node node=getData().get(index);
                        int nodeLevel=node.getLevelId();
                        if(currentLevel==nodeLevel){
                            list.add(index);
                        }
                    }

                    // A department with no people counts as having all of them selected; one
                    // without children then becomes selectAll from its people alone.
                    for(int i=0;i<list.size();i++){
                        Node cnode=getData().get(list.get(i));
                        List<ContactPersonBean> list2=cnode.getPepoleList();
                        boolean flag=true;
                        for(ContactPersonBean bean:list2){
                            if(!hasPerson(bean)){
                                flag=false;
                                break;
                            }
                        }

                        if(flag){ //本层人员已全选，再看直接子节点是否全选
                            boolean flagLevel=true;
                            boolean hasChild=false;
                            int nodeLevel=cnode.getLevelId();
                            int childLevel=nodeLevel+1;
                            // Scans forward through the subtree: deeper grandchildren are skipped,
                            // direct children are checked, and the first node not deeper than
                            // cnode ends the subtree.
                            for(index=list.get(i)+1;index<getData().size();index++){
                                Node childNode=getData().get(index);
                                int level=childNode.getLevelId();

                                if(level>nodeLevel){
                                    if(childLevel==level){
                                        hasChild=true;
                                        if(!childNode.isSelectAll()){
                                            flagLevel=false;
                                        }
                                    }else{
                                        continue;
                                    }
                                }else{
                                    break;
                                }
                            }
                            if(!hasChild){
                                cnode.setSelectAll(true);
                            }else{
                                cnode.setSelectAll(flagLevel);
                            }
                        }else{
                            cnode.setSelectAll(false);
                        }
                    }

                    // The header icon follows the root of each block as it reaches level 0, so
                    // with several roots the last block processed sets it.
                    if(currentLevel==0&&topCheckBox!=null){
                        topCheckBox.setImageResource(getData().get(startIndex).isSelectAll()?com.ralbelio.cloudoa.R.drawable.pic_114:com.ralbelio.cloudoa.R.drawable.pic_115);
                    }

                    if(currentLevel<=0)
                        break;
                    currentLevel--;
                }

            }
        }
    }


    private final class DeptViewHolder extends BaseViewHolder<Node>{

        private ImageView mCheckImgView;
        private LinearLayout mHeaderLayout;
        private ImageView mPotraitImgView;
        private ImageView mFlagImagView;
        private TextView mNameTextView;
        private TextView mLevelCountTextView;
        private RecyclerView mReCyclerView;
        private PepoleAdapter pepoleAdapter;

        /**
         * Looks up the row's views once; binding happens in setData.
         */
        public DeptViewHolder(View itemView, BaseRecyclerViewAdapter.OnItemClickListener listener, BaseRecyclerViewAdapter.OnItemClickListener2 listener2) {
            super(itemView, listener, listener2);
            mHeaderLayout=(LinearLayout) itemView.findViewById(com.ralbelio.cloudoa.R.id.ll_header);
            mFlagImagView=(ImageView)itemView.findViewById(com.ralbelio.cloudoa.R.id.level_top_img);
            mPotraitImgView=(ImageView)itemView.findViewById(com.ralbelio.cloudoa.R.id.img_protrait);
            mNameTextView=(TextView)itemView.findViewById(com.ralbelio.cloudoa.R.id.level_name);
            mLevelCountTextView=(TextView)itemView.findViewById(com.ralbelio.cloudoa.R.id.level_count);
            mCheckImgView=(ImageView)itemView.findViewById(com.ralbelio.cloudoa.R.id.img_check);
            mReCyclerView=(RecyclerView)itemView.findViewById(com.ralbelio.cloudoa.R.id.list_pepole);
        }
        public PepoleAdapter getPepoleAdapter(){
            return pepoleAdapter;
        }
        @Override
        public void setData(Node data) {
            mNameTextView.setText(data.getName());
            mCheckImgView.setVisibility(View.VISIBLE);
            mLevelCountTextView.setText("(" +data.getUserCount()+"人)");

            ViewGroup.MarginLayoutParams params= new ViewGroup.MarginLayoutParams(itemView.getLayoutParams());
            // Indents each row by 20dp per level, e.g. level 2 gets 40dp.
            params.leftMargin=data.getLevelId()*DensityUtil.dip2px(20);
            itemView.setLayoutParams(params);
            // The nested list's height is fixed to 40dp per person, e.g. 3 people give 120dp, so
            // all people show inside the outer list without scrolling of their own.
            final  int mitemHeight=DensityUtil.dip2px(40);
            ViewGroup.LayoutParams layoutParams=mReCyclerView.getLayoutParams();
            if(layoutParams==null){
                layoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,data.getPepoleList().size()*mitemHeight);
            }else{
                layoutParams.height=data.getPepoleList().size()*mitemHeight;
            }
            mReCyclerView.setLayoutParams(layoutParams);
            mReCyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(),LinearLayoutManager.VERTICAL,false));
            // A new adapter is made on every bind; it uses the node's own people list.
            pepoleAdapter=new PepoleAdapter(itemView.getContext(),data.getPepoleList());
            mReCyclerView.setAdapter(pepoleAdapter);
            if(data.isSelectAll()){
                mCheckImgView.setImageResource(com.ralbelio.cloudoa.R.drawable.pic_114);
            }else{
                mCheckImgView.setImageResource(com.ralbelio.cloudoa.R.drawable.pic_115);
            }
           // Tapping a person toggles them in the shared selection, then notifyChanged recomputes
           // department flags and rebinds every row. Once the dialog is dismissed deptAdapter is
           // null and taps do nothing.
           pepoleAdapter.setItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void itemClick(int position) {
                    ContactPersonBean contactPersonBean=pepoleAdapter.getData().get(position);
                    if(deptAdapter!=null){
                        if(deptAdapter.hasPerson(contactPersonBean)){
                            deptAdapter.removePersonBean(contactPersonBean);
                        }else{
                            deptAdapter.addSelectedPersonbean(contactPersonBean);
                        }
                        deptAdapter.notifyChanged();
                    }
                }
            });
        }

    }

    /**
     * Plain person adapter; selection state is read from deptAdapter when each row binds.
     */
    private final class PepoleAdapter extends BaseRecyclerViewAdapter<ContactPersonBean,PepoleViewHolder>{

        public PepoleAdapter(Context context, @Nullable List<ContactPersonBean> list) {
            super(context, list);
        }

        @Override
        public PepoleViewHolder getViewHolder(ViewGroup parent, int viewType, OnItemClickListener listener, OnItemClickListener2 listener2) {
            return new PepoleViewHolder(LayoutInflater.from(mContext).inflate(com.ralbelio.cloudoa.R.layout.layout_select_persion_item,parent,false),listener,listener2);
        }
    }

    private final class PepoleViewHolder extends  BaseViewHolder<ContactPersonBean>{

        private AvatarView avatarView;
        private ImageView mCheckImgView;

        public PepoleViewHolder(View itemView, BaseRecyclerViewAdapter.OnItemClickListener listener, BaseRecyclerViewAdapter.OnItemClickListener2 listener2) {
            super(itemView, listener, listener2);
            avatarView=(AvatarView) itemView.findViewById(com.ralbelio.cloudoa.R.id.img_protrait);
            mCheckImgView=(ImageView)itemView.findViewById(com.ralbelio.cloudoa.R.id.img_check);
        }

        /**
         * The avatar URL is built from the configured host and the person's image path, with a
         * default drawable as fallback. The check icon follows membership in deptAdapter's
         * selection and is left unchanged when the adapter is null.
         */
        @Override
        public void setData(ContactPersonBean data) {
            ContactAvatarUtil.setAvatar(avatarView,data.getUserId(),data.getUserName(),ContactAvatarUtil.getImgUrl(Comments.getHost(),data.getUserImg()), ContextCompat.getDrawable(itemView.getContext(), com.ralbelio.cloudoa.R.drawable.pic_avatar_default));
            avatarView.setTitle(data.getUserName());
            avatarView.setTitleTextSize(12);
            avatarView.setViewOrientation(0);
            if(deptAdapter!=null){
                if(deptAdapter.hasPerson(data)){
                    mCheckImgView.setVisibility(View.VISIBLE);
                    mCheckImgView.setImageResource(com.ralbelio.cloudoa.R.drawable.pic_114);
                }else{
                    mCheckImgView.setVisibility(View.VISIBLE);
                    mCheckImgView.setImageResource(com.ralbelio.cloudoa.R.drawable.pic_115);
                }
            }




        }

    }

//----------------------------------------默认使用的适配器-----------------------------
    public static final class ArchivesViewHolder extends BaseListViewHolder<ArchivesBean.BaseBean>{
        /**
         * Row view fields come from BaseListViewHolder; this holder only fills them.
         */
        public ArchivesViewHolder(View itemView, BaseRecyclerViewAdapter.OnItemClickListener listener, BaseRecyclerViewAdapter.OnItemClickListener2 listener2) {
            super(itemView, listener, listener2);
        }

        /**
         * The archive id is set but made INVISIBLE, so it keeps its space in the layout. The
         * update-time field shows the join time, and the department field joins department and
         * operator as "dept-operator".
         */
        @Override
        public void setData(ArchivesBean.BaseBean data) {
            title_name.setText(String.format(itemView.getContext().getString(R.string.archives_title), data.getUserName()));
            title_NO.setText(data.getArchiveId());
            title_NO.setVisibility(View.INVISIBLE);
            String joinTime = data.getJoinTime();
            title_update_time.setText(joinTime);
            title_department.setText(data.getOperatorDeptName() +"-"+ data.getOperatorName());
            // A null or empty join time is formatted as an empty string. replace then removes
            // every '-' from the whole formatted text, the resource's own text included, so a
            // dashed date appears without dashes.
            title_create_time.setText(String.format(itemView.getContext().getString(R.string.archives_create_data),TextUtils.isEmpty(joinTime)?"":joinTime).replace("-",""));
        }
    }

    /**
     * Default adapter returned by getAdapter; the base adapter supplies the inflated item view and
     * this class only wraps it in an ArchivesViewHolder.
     */
    public static final class ArchivesAdpter extends BaseArchivesAdpter<ArchivesBean.BaseBean, ArchivesViewHolder>{
        public ArchivesAdpter(Context context, List< ArchivesBean.BaseBean> list) {
            super(context, list);
        }

        @Override
        public ArchivesViewHolder getViewHolder(View itemView, BaseRecyclerViewAdapter.OnItemClickListener listener, BaseRecyclerViewAdapter.OnItemClickListener2 listener2) {
            return new ArchivesViewHolder(itemView, listener, listener2);
        }
    }

}
