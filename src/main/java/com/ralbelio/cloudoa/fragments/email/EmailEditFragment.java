/*
 * Edits an email as a new message, a reply, a reply-all, a forward or a reopened draft, then saves
 * it as a draft or sends it to the server. initContent reads the arguments and rewrites the sender
 * and recipient lists for the operation type. It then either fetches the email detail or asks
 * EmailSignatureHelper for the signature; both paths end in initEmailViews, which fills the form
 * only once mEmailSignBean is set. Sending or saving goes through uploadFiles, which uploads local
 * attachments one at a time and re-enters from the upload callback until none is local, then calls
 * saveOrSendEmailDraft. mExitDirect links the back-press sheet to request outcomes.
 */
package com.ralbelio.cloudoa.fragments.email;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.doodle.android.chips.ChipsView;
import com.doodle.android.chips.model.Contact;
import com.ipaulpro.afilechooser.utils.FileUtils;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.ui.widget.AllShowGridView;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.ViewFindUtils;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.httplibslc.UpLoadFilesCallBack;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.base.utils.network.jsonpaser.JsonUtils;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.account.LoginResult;
import com.ralbelio.cloudoa.adapter.EmailFileAdapter;
import com.ralbelio.cloudoa.data.email.EmailConsigneeBean;
import com.ralbelio.cloudoa.data.email.EmailDetailBean;
import com.ralbelio.cloudoa.data.email.EmailFileItemBean;
import com.ralbelio.cloudoa.data.email.EmailSignBean;
import com.ralbelio.cloudoa.helpers.EmailSignatureHelper;
import com.ralbelio.cloudoa.helpers.UploadFileHelper;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.tim.utils.BeanCloneUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.richeditor.RichEditor;

import org.codehaus.jackson.type.TypeReference;

/**
 * 
 * 邮件编辑界面
 */
public class EmailEditFragment extends BaseFragment implements EmailSignatureHelper.EmailSignatureCallBack,BaseFragment.ICustomFragmentBackListener{

	/**
	 * Each chip carries a Contact whose display name and email address are read back when building
	 * the request lists and when pre-selecting contacts in the picker.
	 */
	protected ChipsView mReciverView;
	protected ChipsView	mCcView;
	protected ChipsView	mBccView;

	/**
	 * The subject and the editor's HTML must both be non-empty before any upload or request;
	 * uploadFiles and saveOrSendEmailDraft each check this.
	 */
	protected TextView	mSenderView;
	protected EditText	mSubjectView;
	protected RichEditor	mContentView;

	/**
	 * The grid and the count label sit inside the rl_files container, which is shown only while
	 * the adapter holds at least one attachment.
	 */
	protected AllShowGridView mFileGridView;
	protected TextView		mFileSumView;

	/**
	 * Set from the arguments through BeanCloneUtil.cloneTo or from the detail response. While it
	 * is null, initEmailViews fills only the sender and the signature.
	 */
	EmailDetailBean						mEmailDetailBean;
	/**
	 * Stays null until a signature callback arrives; initEmailViews requests it again while it is
	 * null.
	 */
	EmailSignBean							mEmailSignBean;
	/**
	 * Null when an existing email is reopened, in which case genRequestMethodName chooses by
	 * mFolderType instead.
	 */
	String 										mOperType;		//操作类型：新建、回复、回复所有人、转发
	/**
	 * Holds server-side attachments and locally picked files together; local items carry isLocal
	 * true until their upload succeeds.
	 */
	EmailFileAdapter					mEmailFileAdapter;
	/**
	 * Created on the first upload pass and reused afterwards.
	 */
	UploadFileHelper					mUploadFileHelper;
	/**
	 * True when saving a draft, false when sending; the upload callback and the success toast both
	 * read it.
	 */
	boolean									mActIsSave;
	/**
	 * Kept so that a second back press can dismiss the sheet that is already open.
	 */
	AlertView 								mAlertView;

	/**
	 * Responses come back to this fragment through doThingsByJsonOk and doThingsByJsonFail, keyed
	 * by the request codes below.
	 */
	JsonLoader								mJsonLoader;

	/**
	 * -1 means no email id was passed in the arguments.
	 */
	Long 										mEmailNumber=(long) -1;
	/**
	 * Request codes that let the JSON callbacks tell a detail fetch apart from a send or save.
	 */
	int 											EMAIL_GETDETAIL=0,EMAIL_SENDORSAVE=1;
	/**
	 * Only positive values from the arguments are stored, so it stays 0 when absent; the value 3
	 * selects the draft request methods.
	 */
	int 											mFolderType;
	
	/**
	 * Passed to the contact picker and matched again in OnFragmentBackDataEvent to pick the chip
	 * view to fill.
	 */
	public static int REQUEST_RECIVER=0,REQUEST_CC=1,REQUEST_BCC=2;
	private static final int OPEN_FILE_CHOOSER = 4;
	/**
	 * Each upload uses UPLOAD_FILE plus the adapter position as its code. For example, the item at
	 * position 2 uploads with 202, and the callback subtracts 200 to find position 2 again.
	 */
	int UPLOAD_FILE=200,mExitDirect=-1;				//上传文件请求码基数; mExitDirect: -1 返回时询问, 0 保存后退出, 1 直接退出
	
	/**
	 * Returns true to consume the back press. An open sheet is dismissed. With mExitDirect -1 a
	 * Save/Drop sheet is shown. With mExitDirect 0 or 1 it returns false and leaves the back press
	 * to the host.
	 */
	@Override
	public boolean onBackPressed() {
		boolean result=false;
		if(this.mAlertView!=null&&this.mAlertView.isShowing()){
			// The dismissal runs as a posted task on the next loop pass rather than inside this
			// call.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					mAlertView.dismiss();
				}
			});
			result=true;
		}else if(mExitDirect==-1){
			mAlertView = new AlertView(null, null, "取消", null,
					new String[]{getString(R.string.save),getString(R.string.drop)}, getActivity(), AlertView.Style.ActionSheet,
					new OnItemClickListener(){
					@Override
					public void onItemClick(Object o,int position){
						// Positions 0 and 1 follow the order of the two-button array; any other
						// position, such as -1, takes no action.
						if(position==-1){
						}else if(position==0){
							// Save moves to state 0 and draft mode, then starts the upload/save
							// chain. On success, doThingsByJsonOk sets state 1 and presses back
							// again; on failure the state returns to -1.
							mExitDirect=0;
							mActIsSave=true;
							mAlertView.dismissImmediately();
							uploadFiles(true);
						}else if(position==1){
							// The state is set to 1 before the back press is forwarded, so if this
							// method is reached again it returns false instead of reopening the
							// sheet.
							mExitDirect=1;
							mAlertView.dismissImmediately();
							getActivity().onBackPressed();
						}
					}
			});
			mAlertView.show();
			result=true;
		}else if(mExitDirect==1){
			result=false;
		}
		return result;
	}
	
	@Override
	public View getContentView() {
		return LayoutInflater.from(mContext).inflate(R.layout.fg_email_edit,
				null);
	}

	@Override
	public void findViews() {
		mReciverView=(ChipsView) contentView.findViewById(R.id.tet_reciver);
		mCcView=(ChipsView) contentView.findViewById(R.id.tet_cc);
		mBccView=(ChipsView) contentView.findViewById(R.id.tet_bcc);
		
		mSenderView=(TextView) contentView.findViewById(R.id.tv_sender);
		mSubjectView=(EditText) contentView.findViewById(R.id.tv_subject);
		mContentView=(RichEditor) contentView.findViewById(R.id.et_content);
		
		mFileGridView=(AllShowGridView) contentView.findViewById(R.id.grid_file);
		mFileSumView=(TextView) contentView.findViewById(R.id.tv_filetip);
	}

	@Override
	public void initHeader() {
		// initContent gives this header image the send icon, so tapping it sends rather than
		// saves.
		header.mRightImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rightMenuClick();	
			}
		});
	}

	@Override
	public void initContent() {
		mContentView.setEditorHeight(200);
		mContentView.setEditorFontSize(22);
		header.setTitle(R.string.email_detail);
		header.mRightImage.setImageResource(R.drawable.action_send);
		header.mRightImage.setVisibility(View.VISIBLE);

		// Two columns; tapping an attachment removes it.
		mEmailFileAdapter=new EmailFileAdapter(getActivity(), R.layout.grid_email_file_item);
		mFileGridView.setAdapter(mEmailFileAdapter);
		mFileGridView.setNumColumns(2);
		mFileGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// After removal the count label is refreshed, or the whole rl_files container is
				// hidden once the last file is gone.
				mEmailFileAdapter.removeData(position);
				mEmailFileAdapter.notifyDataSetChanged();
				if(mEmailFileAdapter!=null&&mEmailFileAdapter.getCount()>0){
					ViewFindUtils.find(rootView, R.id.rl_files).setVisibility(View.VISIBLE);
					mFileSumView.setText(String.format(getString(R.string.email_files_tip), String.valueOf(mEmailFileAdapter.getCount())));
				}else{
					ViewFindUtils.find(rootView, R.id.rl_files).setVisibility(View.GONE);
				}
			}
		});
		
		if(getArguments()!=null){
			// The default of -1 makes a missing key leave mEmailNumber unchanged.
			if(getArguments().getLong("email_id", -1)!=-1){
				mEmailNumber=getArguments().getLong("email_id");
			}
			if(getArguments().getString("tText")!=null){
				header.setTitle(getArguments().getString("tText"));
			}
			if(getArguments().getInt("folder_type")>0){
				mFolderType=getArguments().getInt("folder_type");
			}
			if(getArguments().getSerializable("email_detail")!=null){
				// The bean is rewritten below, while initEmailViews later reads the argument's own
				// bean for the quoted sender and recipient strings.
				mEmailDetailBean=BeanCloneUtil.cloneTo((EmailDetailBean)getArguments().getSerializable("email_detail"));
			}
			if(getArguments().getString("reply_type")!=null){
				mOperType=getArguments().getString("reply_type");
			}
			
			// Rewrites the working bean for the operation. Each branch replaces the From list with
			// a single entry built from the logged-in user.
			if(mOperType!=null){
				// Reply: the original From list becomes the To list and Cc is cleared, while Bcc
				// is left as it was. The sender email falls back to a fixed literal when the login
				// data has none.
				if(mOperType.equals(Comments.EMAIL_REPLY_OPERS_REPLY)){
					ArrayList<EmailConsigneeBean> newto=mEmailDetailBean.getFromAddressList();
					mEmailDetailBean.setToAddressList(newto);
					mEmailDetailBean.setCcAddressList(null);
					
					ArrayList<EmailConsigneeBean> newfrom=new ArrayList<>();
					EmailConsigneeBean tempfrom=new EmailConsigneeBean();
					tempfrom.setEmail(LoginResult.getInstance().getLoginData().getEmail()!=null?
							LoginResult.getInstance().getLoginData().getEmail():"user@mail.example");
					tempfrom.setPersonal(LoginResult.getInstance().getLoginData().getUserName());
					newfrom.add(tempfrom);
					mEmailDetailBean.setFromAddressList(newfrom);
				}else if(mOperType.equals(Comments.EMAIL_REPLY_OPERS_REPLYALL)){
					// Reply-all: newto is the original From list object itself and grows in place.
					// Each original To entry is appended unless its personal name equals the first
					// sender's. For example, From [A] and To [B, A'] where A' has A's name gives
					// To [A, B]. Cc is kept.
					ArrayList<EmailConsigneeBean> newto=mEmailDetailBean.getFromAddressList();
					for(int i=0;i<mEmailDetailBean.getToAddressList().size();i++){
						if(mEmailDetailBean.getToAddressList().get(i).getPersonal()==null||!mEmailDetailBean.getToAddressList().get(i).getPersonal()
								.equals(mEmailDetailBean.getFromAddressList().get(0).getPersonal()))
							newto.add(mEmailDetailBean.getToAddressList().get(i));
					}
					mEmailDetailBean.setToAddressList(newto);
					ArrayList<EmailConsigneeBean> newfrom=new ArrayList<>();
					EmailConsigneeBean tempfrom=new EmailConsigneeBean();
					tempfrom.setEmail(LoginResult.getInstance().getLoginData().getEmail());
					tempfrom.setPersonal(LoginResult.getInstance().getLoginData().getUserName());
					newfrom.add(tempfrom);
					mEmailDetailBean.setFromAddressList(newfrom);
				}else if(mOperType.equals(Comments.EMAIL_REPLY_OPERS_REPEAT)){
					mEmailDetailBean.setToAddressList(null);
					mEmailDetailBean.setCcAddressList(null);
					mEmailDetailBean.setBccAddressList(null);
					ArrayList<EmailConsigneeBean> newfrom=new ArrayList<>();
					EmailConsigneeBean tempfrom=new EmailConsigneeBean();
					tempfrom.setEmail(LoginResult.getInstance().getLoginData().getEmail());
					tempfrom.setPersonal(LoginResult.getInstance().getLoginData().getUserName());
					newfrom.add(tempfrom);
					mEmailDetailBean.setFromAddressList(newfrom);
				}else if(mOperType.equals(Comments.EMAIL_REPLY_OPERS_NEW)){
					mEmailDetailBean=new EmailDetailBean();
					EmailConsigneeBean tempfrom=new EmailConsigneeBean();
					ArrayList<EmailConsigneeBean> newfrom=new ArrayList<>();
					tempfrom.setEmail(LoginResult.getInstance().getLoginData().getEmail());
					tempfrom.setPersonal(LoginResult.getInstance().getLoginData().getUserName());
					newfrom.add(tempfrom);
					mEmailDetailBean.setFromAddressList(newfrom);
				}
			}
		}
		
		mJsonLoader=new JsonLoader(getActivity(), this);
		mJsonLoader.setIsAllHtml(true);
		// The detail is fetched only when an id was given and no bean came with the arguments;
		// otherwise the signature is requested directly. Both paths reach initEmailViews.
		if(mEmailNumber!=-1&&mEmailDetailBean==null){
			getData();
		}else{
			EmailSignatureHelper.getInstance().getData(this, getActivity());
		}
	}

	@Override
	public void setListener() {
		contentView.findViewById(R.id.iv_addfile).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFileAddClick();
			}
		});
		contentView.findViewById(R.id.iv_add_reciver).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onReciveClick();
			}
		});
		contentView.findViewById(R.id.iv_add_cc).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCcClick();
			}
		});
		contentView.findViewById(R.id.iv_add_bcc).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBccClick();
			}
		});
	}

	/**
	 * Fills the form from mEmailDetailBean and mEmailSignBean. Without a signature it requests one
	 * and returns, and the signature callbacks call back here, so this method runs to completion
	 * only once a signature exists.
	 */
	void initEmailViews(){
		if(mEmailSignBean==null){
			EmailSignatureHelper.getInstance().getData(this, getActivity());
			return;
		}
		
		if(mEmailDetailBean!=null){
			// A recipient with no personal name gets its email as the chip label; the name is also
			// written back into the bean entry.
			ArrayList<EmailConsigneeBean> toPersonList=mEmailDetailBean.getToAddressList(),
					ccPersonList=mEmailDetailBean.getCcAddressList(),
					bccPersonList=mEmailDetailBean.getBccAddressList();
			if(toPersonList!=null){
				for(int i=0;i<toPersonList.size();i++){
					EmailConsigneeBean temp=toPersonList.get(i);
					if(temp.getPersonal()==null)
						temp.setPersonal(temp.getEmail());
					mReciverView.addChip(temp.getPersonal(), "", new Contact(null, null, temp.getPersonal(), temp.getEmail(), null));
				}
			}
			if(ccPersonList!=null){
				for(int i=0;i<ccPersonList.size();i++){
					EmailConsigneeBean temp=ccPersonList.get(i);
					if(temp.getPersonal()==null)
						temp.setPersonal(temp.getEmail());
					mCcView.addChip(temp.getPersonal(), "", new Contact(null, null, temp.getPersonal(), temp.getEmail(), null));
				}
			}
			if(bccPersonList!=null){
				for(int i=0;i<bccPersonList.size();i++){
					EmailConsigneeBean temp=bccPersonList.get(i);
					if(temp.getPersonal()==null)
						temp.setPersonal(temp.getEmail());
					mBccView.addChip(temp.getPersonal(), "", new Contact(null, null, temp.getPersonal(), temp.getEmail(), null));
				}
			}
			// The sender label reads as "name email", taken from the first From entry.
			if(mEmailDetailBean.getFromAddressList()!=null&&mEmailDetailBean.getFromAddressList().get(0)!=null){
				mSenderView.setText(mEmailDetailBean.getFromAddressList().get(0).getPersonal()+" "+mEmailDetailBean.getFromAddressList().get(0).getEmail());
			}
			if(mEmailDetailBean.getSubject()!=null)
				mSubjectView.setText(mEmailDetailBean.getSubject());
			
			// For replies and forwards the body is the signature followed by a quoted header. The
			// header is filled with the original sender, a time label (send time if a send date
			// exists, else receive time) and the matching date, the original recipients, the
			// subject and the original text.
			if(mOperType!=null&&(mOperType.equals(Comments.EMAIL_REPLY_OPERS_REPEAT)||
					mOperType.equals(Comments.EMAIL_REPLY_OPERS_REPLY)||
					mOperType.equals(Comments.EMAIL_REPLY_OPERS_REPLYALL))){//转发、回复和回复所有人
				// The From and To strings come from the argument bean, because initContent has
				// already replaced the working bean's lists.
				EmailDetailBean original=(EmailDetailBean)getArguments().getSerializable("email_detail");
				String strsign = String.format(getString(R.string.email_sign_str),
						mEmailSignBean.getSignContent());
				String str = String.format(getString(R.string.email_reply_header),
						original.getFromStr(),  //发信人
						getString(mEmailDetailBean.getSendDate()!=null?R.string.email_sendtime:R.string.email_recivetime), //时间
						mEmailDetailBean.getSendDate()!=null?mEmailDetailBean.getSendDate():mEmailDetailBean.getReceivedDate(),    
						original.getToStr(),  //收信人
						mEmailDetailBean.getSubject(),   //主题
						mEmailDetailBean.getEmailText()); //内容
				mContentView.setHtml(strsign+str);
			}else if(mOperType!=null&&mOperType.equals(Comments.EMAIL_REPLY_OPERS_NEW)){    //新建邮件的界面
				String strsign = String.format(getString(R.string.email_sign_str),
						mEmailSignBean.getSignContent());
				mContentView.setHtml(strsign);
			}else{
				mContentView.setHtml(mEmailDetailBean.getEmailText());			//否则只是简单的html
			}
			// Forwards get the forward prefix on the subject and keep the original attachments;
			// replies get the reply prefix only.
			if(mOperType!=null&&mOperType.equals(Comments.EMAIL_REPLY_OPERS_REPEAT)){
				mSubjectView.setText(getString(R.string.email_repeat_text)+mEmailDetailBean.getSubject());
				if(mEmailDetailBean.getFileList()!=null&&mEmailDetailBean.getFileList().size()>0){
					mEmailFileAdapter.setData(mEmailDetailBean.getFileList());
					mEmailFileAdapter.notifyDataSetChanged();
					ViewFindUtils.find(rootView, R.id.rl_files).setVisibility(View.VISIBLE);
					mFileSumView.setText(String.format(getString(R.string.email_files_tip), String.valueOf(mEmailFileAdapter.getCount())));
				}
			}else if(mOperType!=null&&(mOperType.equals(Comments.EMAIL_REPLY_OPERS_REPLY)||
					mOperType.equals(Comments.EMAIL_REPLY_OPERS_REPLYALL))){
				mSubjectView.setText(getString(R.string.email_reply_text)+mEmailDetailBean.getSubject());
			}
		}else{
			// With no bean at all, the sender is just the login email and the body is just the
			// signature.
			mSenderView.setText(LoginResult.getInstance().getLoginData().getEmail());  //TODO 邮箱账号最好去保存下来，方便再次调用
			String str = String.format(getString(R.string.email_sign_str), 
					mEmailSignBean.getSignContent());
			mContentView.setHtml(str);
		}
	}
	
	/**
	 * Builds a JSON map from the form and posts it with the method name chosen by
	 * genRequestMethodName. By this point uploadFiles has already uploaded every local attachment.
	 */
	void saveOrSendEmailDraft(boolean issave){
		if(mSubjectView.getText()==null||mSubjectView.getText().length()==0||mContentView.getHtml()==null||mContentView.getHtml().length()==0){
			ToastShow.toastShort(R.string.email_draft_null);
			return;
		}
		
		// The lists are rebuilt from the chips, so they reflect the user's edits rather than the
		// bean's lists.
		ArrayList<EmailConsigneeBean> toPersonList=new ArrayList<>(),
				ccPersonList=new ArrayList<>(),
				bccPersonList=new ArrayList<>();
		for(int i=0;i<mReciverView.getChips().size();i++){
			EmailConsigneeBean temp=new EmailConsigneeBean();
			temp.setPersonal(mReciverView.getChips().get(i).getContact().getDisplayName());
			temp.setEmail(mReciverView.getChips().get(i).getContact().getEmailAddress());
			toPersonList.add(temp);
		}
		for(int i=0;i<mCcView.getChips().size();i++){
			EmailConsigneeBean temp=new EmailConsigneeBean();
			temp.setPersonal(mCcView.getChips().get(i).getContact().getDisplayName());
			temp.setEmail(mCcView.getChips().get(i).getContact().getEmailAddress());
			ccPersonList.add(temp);
		}
		for(int i=0;i<mBccView.getChips().size();i++){
			EmailConsigneeBean temp=new EmailConsigneeBean();
			temp.setPersonal(mBccView.getChips().get(i).getContact().getDisplayName());
			temp.setEmail(mBccView.getChips().get(i).getContact().getEmailAddress());
			bccPersonList.add(temp);
		}

		Map<String,Object> tempmap=new HashMap<>();
		// number is sent only when a bean exists, and folderType only when it is positive.
		if(mEmailDetailBean!=null)
			tempmap.put("number", String.valueOf(mEmailDetailBean.getNumber()));  
		if(mFolderType>0)
			tempmap.put("folderType", String.valueOf(mFolderType));     
		
		tempmap.put("subject", mSubjectView.getText().toString());   
		tempmap.put("emailText", mContentView.getHtml());  
		// Empty recipient lists are left out of the map.
		if(toPersonList!=null&&toPersonList.size()>0)
			tempmap.put("toAddressList", toPersonList);  
		if(ccPersonList!=null&&ccPersonList.size()>0)
			tempmap.put("ccAddressList", ccPersonList);  
		if(bccPersonList!=null&&bccPersonList.size()>0)
			tempmap.put("bccAddressList", bccPersonList);  
		
		// Attachments are split by fileId: -1 goes to fileList and any other value to
		// oldAttachFiles. Both keys are sent whenever at least one attachment exists, even if one
		// of the lists is empty.
		if(mEmailFileAdapter.getCount()>0){
			List<EmailFileItemBean> newlist=new ArrayList<>();
			List<EmailFileItemBean> oldlist=new ArrayList<>();
			
			for(EmailFileItemBean temp:mEmailFileAdapter.getData()){
				if(temp.getFileId()!=-1)
					oldlist.add(temp);
				else 
					newlist.add(temp);
			}
			tempmap.put("fileList", newlist);  
			
			tempmap.put("oldAttachFiles", oldlist);  
		}
		
		// The result returns under EMAIL_SENDORSAVE to doThingsByJsonOk or doThingsByJsonFail.
		RequestVo rv=new RequestVo();
		rv.requestUrl=Comments.PUBLIC_URL;
		rv.requestDataMap=new HashMap<>();
		rv.requestDataMap.put("method", genRequestMethodName(issave));
		rv.requestDataMap.put("json", JsonUtils.writeValueAsString(tempmap));
		mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean>(){}, JsonLoader.MethodType.MethodType_Post, EMAIL_SENDORSAVE);
	}
	
	/**
	 * Requests the email detail by number and folder type; a successful result stores the bean and
	 * calls initEmailViews.
	 */
	void getData(){
		RequestVo rv=new RequestVo();
		rv.requestUrl=Comments.GET_EMAIL_DETAIL_URL;
		rv.requestDataMap=new HashMap<>();
		rv.requestDataMap.put("number", String.valueOf(mEmailNumber));
		rv.requestDataMap.put("folderType", String.valueOf(mFolderType));
		mJsonLoader.setIsAllHtml(true);
		mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<EmailDetailBean>>(){}, JsonLoader.MethodType.MethodType_Post, EMAIL_GETDETAIL);
	}

	/**
	 * 根据操作类型和是否保存草稿生成请求方法名
	 * @param issave
	 * @return
	 */
	String genRequestMethodName(boolean issave){
		// Save: new gives saveDraftEmail; reply, reply-all and forward give
		// saveReplyForwardDraftEmail; no type with folder 3 gives saveDraftAgainEmail. Send: reply
		// and reply-all give replyEmail, forward gives forwardEmail, new gives sendEmail, and no
		// type with folder 3 gives draftSendEmail. Any other combination returns null.
		String re=null;
		if(issave){
			if(mOperType!=null){
				if(mOperType.equals(Comments.EMAIL_REPLY_OPERS_NEW)){
					re="saveDraftEmail";
				}else if(mOperType.equals(Comments.EMAIL_REPLY_OPERS_REPLY)||
						mOperType.equals(Comments.EMAIL_REPLY_OPERS_REPLYALL)||
						mOperType.equals(Comments.EMAIL_REPLY_OPERS_REPEAT)){
					re="saveReplyForwardDraftEmail";
				}
			}else{
				if(mFolderType==3)
					re="saveDraftAgainEmail";
			}
		}else{
			if(mOperType!=null){
				if(mOperType.equals(Comments.EMAIL_REPLY_OPERS_REPLY)||mOperType.equals(Comments.EMAIL_REPLY_OPERS_REPLYALL)){
					re="replyEmail";
				}else if(mOperType.equals(Comments.EMAIL_REPLY_OPERS_REPEAT)){
					re="forwardEmail";
				}else if(mOperType.equals(Comments.EMAIL_REPLY_OPERS_NEW)){
					re="sendEmail";
				}
			}else{
				if(mFolderType==3)
					re="draftSendEmail";
			}
		}
		return re;
	}
	
	/**
	 * The wait dialog is hidden first, and results that arrive after the fragment is detached are
	 * ignored. Code 0 means success.
	 */
	@Override
	public void doThingsByJsonOk(Object re_data, int reqcode) {
		super.doThingsByJsonOk(re_data, reqcode);
		hideWaitDialog();
		if(isAdded()){
        	if(((VitoJsonTemplateBean)re_data).getCode()==0){
          	// A completed send or save sets state 1 and presses back, so onBackPressed returns
          	// false and the screen closes without showing the sheet.
          	if(reqcode==this.EMAIL_SENDORSAVE){
          		ToastShow.toastShort(mActIsSave?R.string.email_draft_save_ok:R.string.email_send_ok);
          		mExitDirect=1;
          		getActivity().onBackPressed();
          	}else if(reqcode==this.EMAIL_GETDETAIL){
          		mEmailDetailBean=(EmailDetailBean) ((VitoJsonTemplateBean)re_data).getData();
          		initEmailViews();
          	}
          }else{
          	// A non-zero code resets the state to -1 so the next back press asks again, then shows
          	// the server message.
          	mExitDirect=-1;
          	ToastShow.toastShort(((VitoJsonTemplateBean)re_data).getMsg());
          }
        }
	}
	
	@Override
	public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
		super.doThingsByJsonFail(re_code, re_info, reqcode);
		// A network failure also resets the state to -1 so a pending save-and-exit does not leave
		// the screen stuck.
		mExitDirect=-1;
		hideWaitDialog();
		ToastShow.toastShort(re_info);
	}

	/**
	 * Maps each consignee to EmailConsigneeBean.getStrTag. Null or empty input returns null, not
	 * an empty array.
	 */
	String[] genNameTags(ArrayList<EmailConsigneeBean> in_data){
		String[] ss=null;
		if(in_data!=null&&in_data.size()>0){
			ss=new String[in_data.size()];
			for(int i=0;i<in_data.size();i++){
				EmailConsigneeBean temp=in_data.get(i);
				ss[i]=EmailConsigneeBean.getStrTag(temp);
			}
		}
		return ss;
	}
	
	@Override
	public void getEmailSignatureOk(EmailSignBean data) {
		mEmailSignBean=data;
		initEmailViews();
	}

	@Override
	public void getEmailSignatureFail() {
		// A default signature text is stored on failure, so initEmailViews does not keep
		// requesting the signature.
		mEmailSignBean=new EmailSignBean();
		mEmailSignBean.setSignContent(getString(R.string.email_default_sign));
		initEmailViews();
	}
	
	/**
	 * 
	 * 添加文件
	 */
	private void onFileAddClick() {
		// Opens the system chooser with FileUtils' get-content intent; the picked file returns in
		// onActivityResult under OPEN_FILE_CHOOSER.
		Intent intent = Intent.createChooser(FileUtils.createGetContentIntent(),
				"Select a file");
		startActivityForResult(intent, OPEN_FILE_CHOOSER);
	}
	
	/***
	 * 添加收件人
	 */
	private void onReciveClick(){
		// The current chips are passed as selected_item so the picker starts with them marked. Its
		// result comes back under REQUEST_RECIVER.
		ArrayList<EmailConsigneeBean> selectedList=new ArrayList<>();
		for(int i=0;i<mReciverView.getChips().size();i++){
			EmailConsigneeBean temp=new EmailConsigneeBean();
			temp.setPersonal(mReciverView.getChips().get(i).getContact().getDisplayName());
			temp.setEmail(mReciverView.getChips().get(i).getContact().getEmailAddress());
			selectedList.add(temp);
		}
		BaseFragment fg = (BaseFragment) FragmentFactory.getInstance().createFragment(
				EmailContactRootFragment.class);
		Bundle bun = new Bundle();
		bun.putString("header_tittle", getString(R.string.add)+getString(R.string.email_receiver));
		bun.putSerializable("selected_item", selectedList);
		fg.setArguments(bun);
		fg.setCustomFragmentBackListener(REQUEST_RECIVER, this);
		this.replaceChildContainer(fg, true);
	}
	
	private void onCcClick(){
		// Same flow as the recipient picker, returning under REQUEST_CC.
		ArrayList<EmailConsigneeBean> selectedList=new ArrayList<>();
		for(int i=0;i<mCcView.getChips().size();i++){
			EmailConsigneeBean temp=new EmailConsigneeBean();
			temp.setPersonal(mCcView.getChips().get(i).getContact().getDisplayName());
			temp.setEmail(mCcView.getChips().get(i).getContact().getEmailAddress());
			selectedList.add(temp);
		}
		
		BaseFragment fg = (BaseFragment) FragmentFactory.getInstance().createFragment(
				EmailContactRootFragment.class);
		Bundle bun = new Bundle();
		bun.putString("header_tittle", getString(R.string.please_select)+getString(R.string.email_cc));
		bun.putSerializable("selected_item", selectedList);
		fg.setArguments(bun);
		fg.setCustomFragmentBackListener(REQUEST_CC, this);
		this.replaceChildContainer(fg, true);
	}
	
	private void onBccClick(){
		// Same flow as the recipient picker, returning under REQUEST_BCC.
		ArrayList<EmailConsigneeBean> selectedList=new ArrayList<>();
		for(int i=0;i<mBccView.getChips().size();i++){
			EmailConsigneeBean temp=new EmailConsigneeBean();
			temp.setPersonal(mBccView.getChips().get(i).getContact().getDisplayName());
			temp.setEmail(mBccView.getChips().get(i).getContact().getEmailAddress());
			selectedList.add(temp);
		}
		
		BaseFragment fg = (BaseFragment) FragmentFactory.getInstance().createFragment(
				EmailContactRootFragment.class);
		Bundle bun = new Bundle();
		bun.putString("header_tittle", getString(R.string.please_select)+getString(R.string.email_bcc));
		bun.putSerializable("selected_item", selectedList);
		fg.setArguments(bun);
		fg.setCustomFragmentBackListener(REQUEST_BCC, this);
		this.replaceChildContainer(fg, true);
	}
	
	private void rightMenuClick() {
		// The header button always sends; only the back-press sheet saves.
		mActIsSave=false;
		uploadFiles(false);
	}
	/**
	 * On success the first list item holds the response map, and its returned path and name are
	 * stored on the adapter item at re_code minus 200. That item is marked non-local and
	 * uploadFiles runs again. With items [server, local, local], the passes upload 201 and then
	 * 202, and the third pass sends.
	 */
	UpLoadFilesCallBack mUpLoadFilesCallBack=new UpLoadFilesCallBack() {
		@SuppressWarnings("unchecked")
		@Override
		public void onUpLoadFileOk(ArrayList in_list, int re_code) {
			Map<String, String> tempdata=
					(Map<String, String>)((VitoJsonTemplateBean<Map<String, String>>)in_list.get(0)).getData();
			int temp=re_code-UPLOAD_FILE;
			EmailFileItemBean tempbean=mEmailFileAdapter.getItem(temp);
			tempbean.setFilePath(tempdata.get("returnFilePath"));
			tempbean.setFileName(tempdata.get("fileName"));
			tempbean.setLocal(false);
			uploadFiles(mActIsSave);
		}
		@Override
		public void onUpLoadFileFaile(int re_code, String re_info) {
			// A failed upload stops the chain, resets the exit state and hides the dialog.
			mExitDirect=-1;
			hideWaitDialog();
			ToastShow.toastShort(re_info);
		}
		@Override
		public Object OperReDataInBG(Object in_obj) {
			return in_obj;
		}
	};
	
	/**
	 * Each pass uploads the first local attachment it finds and returns; the success callback
	 * calls back in. Only when no local item is left does it call saveOrSendEmailDraft with
	 * issave.
	 */
	private void uploadFiles(boolean issave) {
		if(mSubjectView.getText()==null||mSubjectView.getText().length()==0||mContentView.getHtml()==null||mContentView.getHtml().length()==0){
			// Empty content resets the state to -1 so that an attempted save-and-exit falls back
			// to asking on the next back press.
			mExitDirect=-1;
			ToastShow.toastShort(R.string.email_draft_null);
			return;
		}
		// The dialog is shown on every pass; the response callbacks hide it.
		showWaitDialog();
		if (mUploadFileHelper == null)
			mUploadFileHelper = new UploadFileHelper(getActivity(), mUpLoadFilesCallBack);
		
		// 逐个上传本地文件，上传成功的回调会再次进入这里，全部上传完后才发送
		List<File> files = new ArrayList<File>();
		// A fresh files list is built on each pass, so each upload carries exactly one file.
		for(int i=0;i<mEmailFileAdapter.getCount();i++){
			if(mEmailFileAdapter.getItem(i).isLocal()){
				File file = new File(mEmailFileAdapter.getItem(i).getLocalpath());
				files.add(file);
				mUploadFileHelper.doUpload(files,
						new TypeReference<VitoJsonTemplateBean<Map<String, String>>>() {}, UPLOAD_FILE+i, Comments.UPLOAD_EMAI_URL);
				return;
			}
		}
		saveOrSendEmailDraft(issave);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks are ignored.
		if (resultCode != Activity.RESULT_OK)
			return;

		switch (requestCode) {
			case OPEN_FILE_CHOOSER:
				// Nine attachments at most, counting both server-side and local ones.
				if(mEmailFileAdapter!=null&&mEmailFileAdapter.getCount()==9){
					ToastShow.toastShort(R.string.email_files_max);
					return;
				}
				
				// Get the URI of the selected file
				final Uri uri = data.getData();
				// Get the file path from the URI
				final File file = FileUtils.getFile(getActivity(), uri);
				// A null file means the URI could not be resolved to a path.
				if(file==null){
					ToastShow.toastShort("文件不可用");
					return;
				}
				String filename;
				filename=file.getName();
				
				EmailFileItemBean tempbean=new EmailFileItemBean();
				tempbean.setLocal(true);
				tempbean.setLocalpath(file.getAbsolutePath());
				tempbean.setFileName(filename);
				
				File localfile=new File(file.getAbsolutePath());
				// The file must exist and be readable. A duplicate is detected by absolute path
				// among local items only, so a server attachment with the same name does not block
				// it.
				if(localfile.exists()&&localfile.canRead()){
					for(int i=0;i<mEmailFileAdapter.getCount();i++){
						if(mEmailFileAdapter.getItem(i).isLocal()){
							if(mEmailFileAdapter.getItem(i).getLocalpath().equals(tempbean.getLocalpath())){
								ToastShow.toastShort("已经添加对应的本地文件");
								return;
							}
						}
					}
					// The container is shown and the count label updated after the add.
					mEmailFileAdapter.addData(tempbean);
					mEmailFileAdapter.notifyDataSetChanged();
					if(mEmailFileAdapter!=null&&mEmailFileAdapter.getCount()>0){
						ViewFindUtils.find(rootView, R.id.rl_files).setVisibility(View.VISIBLE);
						mFileSumView.setText(String.format(getString(R.string.email_files_tip), String.valueOf(mEmailFileAdapter.getCount())));
					}else{
						ViewFindUtils.find(rootView, R.id.rl_files).setVisibility(View.GONE);
					}
				}else{
					ToastShow.toastShort("文件不可用");
				}
			break;
		}
	}
	
	/**
	 * 查看是否已存在相同邮箱的联系人
	 * @param in_email
	 * @param in_view
	 * @return
	 */
	boolean isExistInChipView(String in_email,ChipsView in_view){
		// Compares email addresses exactly with equals, so addresses that differ only in letter
		// case count as different.
		for(ChipsView.Chip tempchip:in_view.getChips()){
			if(tempchip.getContact().getEmailAddress().equals(in_email)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 返回数据过来
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void OnFragmentBackDataEvent(int requestCode, int resultCode, Object backData) {
		// Only results marked OK are handled. The returned contacts are merged into the chip view
		// matching the request code: addresses already present are skipped, and chips already in
		// the view are never removed.
		if(resultCode==Activity.RESULT_OK){
			if(requestCode==REQUEST_RECIVER){
				List<EmailConsigneeBean> backlist=(List<EmailConsigneeBean>) backData;
				for(int i=0;i<backlist.size();i++){
					EmailConsigneeBean temp=backlist.get(i);
					if(temp.getPersonal()==null)
						temp.setPersonal(temp.getEmail());
					if(!isExistInChipView(temp.getEmail(), this.mReciverView)){
						mReciverView.addChip(temp.getPersonal(), "", new Contact(null, null, temp.getPersonal(), temp.getEmail(), null));
					}
				}
			}else if(requestCode==REQUEST_CC){
				List<EmailConsigneeBean> backlist=(List<EmailConsigneeBean>) backData;
				for(int i=0;i<backlist.size();i++){
					EmailConsigneeBean temp=backlist.get(i);
					if(temp.getPersonal()==null)
						temp.setPersonal(temp.getEmail());
					if(!isExistInChipView(temp.getEmail(), this.mCcView)){
						mCcView.addChip(temp.getPersonal(), "", new Contact(null, null, temp.getPersonal(), temp.getEmail(), null));
					}
				}
			}else if(requestCode==REQUEST_BCC){
				List<EmailConsigneeBean> backlist=(List<EmailConsigneeBean>) backData;
				for(int i=0;i<backlist.size();i++){
					EmailConsigneeBean temp=backlist.get(i);
					if(temp.getPersonal()==null)
						temp.setPersonal(temp.getEmail());
					if(!isExistInChipView(temp.getEmail(), this.mBccView)){
						mBccView.addChip(temp.getPersonal(), "", new Contact(null, null, temp.getPersonal(), temp.getEmail(), null));
					}
				}
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Resize mode while this screen is visible, so the window shrinks above the keyboard; the
		// keyboard stays hidden on entry.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
	@Override
	public void onPause() {
		super.onPause();
		// The activity window is shared, so pan mode is set again when this screen leaves.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
}
