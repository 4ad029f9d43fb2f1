/*
 * A form row, built on LinearLayout, that renders one column of an approval form from an
 * ApprovalProcessColBean. setShowTypeData reads the column's show type, length, required flag and
 * check type, and sets up the inner EditText, indicator image and signature image for text,
 * number, select, date, file, signature or hidden input. Values come back out through
 * getInputData, which turns each show type into trimmed text, the id of the chosen drop-down entry
 * or an uploaded file URL; checkInputOk and noNull support validation. Photo, media and signature
 * pickers return their results by local broadcast, the file is uploaded through UploadFileUtiles,
 * and dealJsonForSuccess stores the returned URL. setShowTypeData must run before the value and
 * validation methods, and attachFragment and registerSelectListener must be called before it for
 * the features that depend on them.
 */
package com.ralbelio.cloudoa.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringDef;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.PatternsCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FileChooserFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.ui.fragments.GalleryFragment;
import com.ralbelio.base.utils.FileUtils;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.jsonpaser.UUidUtils;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.WritePadActivity;
import com.ralbelio.cloudoa.data.ApprovalProcessBean;
import com.ralbelio.cloudoa.data.ApproversInfoBean;
import com.ralbelio.cloudoa.data.UploadImageBean;
import com.ralbelio.cloudoa.data.approval.AttachmentBean;
import com.ralbelio.cloudoa.data.approval.SignerBean;
import com.ralbelio.cloudoa.fragments.ApprovalInitialFragment;
import com.ralbelio.cloudoa.fragments.PayeeFragment;
import com.ralbelio.cloudoa.fragments.SelectSignerFragment;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.utils.StringUtils;
import com.ralbelio.cloudoa.utils.UploadFileUtiles;
import com.ralbelio.cloudoa.widget.dialog.DateSelectDialogWrapper;
import com.ralbelio.cloudoa.widget.dialog.DateTimeSelectDialogWrapper;
import com.ralbelio.cloudoa.widget.dialog.ListSelectDialogWrapper;
import com.ralbelio.encrypt.MD5;
import com.ralbelio.tim.utils.DensityUtil;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GifSizeFilter;
import com.zhihu.matisse.engine.impl.Glide4Engine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Each instance holds the state of one column: colBean, the drop-down list, the uploaded URL and
 * the attachment. The picker receiver is the only field shared across instances.
 */
public class ApprovalTxtItemLayout extends LinearLayout {

	private static final String TAG = ApprovalTxtItemLayout.class.getSimpleName();

	// 文本, 类似于姓名 年龄 之类的
	public static final String TYPE_TXT = "text";
	// 下拉, 类似于学历 多选类, 用于单选
	public static final String TYPE_SELECT = "select";
	// 多行数据的 文本, 用于入职原因之类的长段的文字.
	public static final String TYPE_TXT_AREA = "textarea";
	// 日期时间选择
	public static final String TYPE_DATA_TIME_BOX = "datetimebox";
	// 日期选择
	public static final String TYPE_DATA_BOX = "datebox";
	// 文件选择, 上传照片图片 之类的附件
	public static final String TYPE_FILE = "file";
	// 为空, 整体布局隐藏
	public static final String TYPE_HIDDEN = "hidden";
	// 整数类型的
	public static final String TYPE_INT = "integer";

	/**
	 * TYPE_NUMBER has the same value as TYPE_CHECK_NUM, and TYPE_INT the same as TYPE_CHECK_INT,
	 * so one string serves as both a show type and a check type.
	 */
	public static final String TYPE_NUMBER = "number";

	public static final String TYPE_SIGN = "sign";

	/**
	 * These two values appear only in the ItemType StringDef, as allowed arguments to setItemType.
	 */
	public static final String TYPE_TABLE_MAIN = "main";
	public static final String TYPE_TABLE_SUB = "sub";

	/**
	 * Check types are compared against colBean.getCheckType(). setShowTypeData uses them to shape
	 * input, and checkInputOk uses the email, mobile, cardNo, zipCode and url values to validate
	 * it.
	 */
	public static final String TYPE_CHECK_NUM = "number";
	public static final String TYPE_CHECK_INT = "integer";
	public static final String TYPE_CHECK_EMAIL = "email";
	public static final String TYPE_CHECK_MOBILE = "mobile";
	public static final String TYPE_CHECK_POSTCODE = "zipCode";
	public static final String TYPE_CHECK_URL = "url";
	public static final String TYPE_CHECK_ID_CARD = "cardNo";

	/**
	 * absNumber and posNumber only strip leading zeros while the user types, and checkInputOk does
	 * not test them. notNull feeds the required marker and noNull.
	 */
	public static final String TYPE_CHECK_NO_NEGTIVE = "absNumber";
	public static final String TYPE_CHECK_POSITIVE = "posNumber";
	public static final String TYPE_CHECK_NONULL = "notNull";

	private BaseFragment attachedFragment;//用于跳转上传照片，视频等。上传图片需要一个Fragment。

	private TextView subTitleView;
	private EditText editText;
	private ImageView showListImg;
	private View tv_require;

	/**
	 * Set by setShowTypeData. getInputData, isInputText, checkInputOk and getColNameId dereference
	 * it with no null check, so they must not run before it is set.
	 */
	private ApprovalProcessBean.ApprovalProcessColBean colBean;

	// 附件上传后返回的地址.
	private String mUploadFileUrl;
	private String identification = UUID.randomUUID().toString();

	/**
	 * Shared by all rows: the row that opens a picker drops the receiver of any other row, so only
	 * that row gets the picked file.
	 */
	private static BroadcastReceiver broadcastReceiver;

	// 下拉列表的时候的存在的字段.
	private List<ApproversInfoBean.ApprovalDropDownBean> dropDownList;

	/**
	 * Non-null while a download started by downloadFile is running. The xUtils callbacks set it
	 * back to null, and downloadFile refuses a second download while it is set.
	 */
	private Callback.Cancelable cancelable;
	private MaterialDialog materialDialog;

	/**
	 * While true, a click on the file picker shows a toast instead of opening a picker. The upload
	 * result handlers reset it to false.
	 */
	private boolean dealing = false;

	private SelectChangedListener mSelectChangedListener;

	private int isSeal = 0;//签章方式，0手写,1预设值签章
	private boolean hasSetSignerInfo = false;
	private List<SignerBean> signerBeanList;
	private ImageView contentImg;
	/**
	 * Stored by setItemType and returned by getItemType. Nothing else in this class reads it.
	 */
	private String itemType;

	/**
	 * Set by setAttachmentInfo. The download click in setInputData only proceeds when this is
	 * non-null and filePath is non-empty.
	 */
	private AttachmentBean attachmentBean;
	/**
	 * True only for the uppercase-amount text columns chosen in setShowTypeData. isNeedToCapital
	 * exposes it.
	 */
	private boolean isNeedChange = false;

	/**
	 * The raw value that setInputData passed to a file row. downloadFile uses it as the download
	 * path when attachmentBean is null.
	 */
	private String filePath;

	/**
	 * For select rows it receives the id of the entry whose text matches the field. For integer
	 * and number rows it receives the text parsed as a double, so "12" arrives as "12.0".
	 */
	public interface SelectChangedListener {
		void onChanged(String value);
	}

	public ApprovalTxtItemLayout(Context context) {
		this(context, null);
	}

	public ApprovalTxtItemLayout(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Every constructor ends in initView, so the child views exist before any setter runs. The
	 * four-argument form is available only from API 21.
	 */
	public ApprovalTxtItemLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ApprovalTxtItemLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView(context);
	}

	private Context mContext;

	/**
	 * Must be called before a file, signer or skipSelect row is used. The skipSelect click calls
	 * attachedFragment.replaceChildContainer without a null check.
	 */
	public void attachFragment(@NonNull BaseFragment fragment) {
		attachedFragment = fragment;
	}

	/**
	 * Inflates the row layout into this view and caches its children. The indicator starts hidden,
	 * and only the file type shows it again.
	 */
	private void initView(Context context) {
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.layout_item_approval_txt, this);
		subTitleView = (TextView) findViewById(R.id.tv_sub_title);
		editText = (EditText) findViewById(R.id.edit_view);

		showListImg = (ImageView) findViewById(R.id.img_indicator);
		showListImg.setVisibility(GONE);

		tv_require = findViewById(R.id.tv_require);

		contentImg = (ImageView) findViewById(R.id.img_content);
	}

	/**
	 * The hint is cleared after the full setup, so it also removes any hint set by a check type
	 * branch.
	 */
	public void setShowTypeData(ApprovalProcessBean.ApprovalProcessColBean bean, boolean isShowHint) {
		setShowTypeData(bean);
		if (!isShowHint) {
			editText.setHint("");
		}
	}

	/**
	 * Steps run in a fixed order: the show-type switch, the length filter, the required marker,
	 * the change listener and then the check type. A later step replaces the input type, filters
	 * or hint set by an earlier one, so moving a step changes the result.
	 */
	public void setShowTypeData(ApprovalProcessBean.ApprovalProcessColBean bean) {

		colBean = bean;

		final String colNameCh = colBean.getColNameCh();

		String showType = colBean.getShowType();

		String mTalbKey = colBean.getTableKey();

		subTitleView.setText(colNameCh);

		// Certain select columns of certain tables are shown as plain text. isInputText and
		// getInputData apply the same override, so the value is read the same way it was set up.
		if (getViewType(colNameCh, showType, mTalbKey)) {
			showType = TYPE_TXT;
		}

		switch (showType) {
			case TYPE_NUMBER:

				// The precision is the number of decimal places allowed. It defaults to 2, and the
				// value comes from the precision entry that
				// StringUtils.transStringToMap(properties, ",", ":") finds. A missing entry
				// becomes "null", parseInt throws, and the catch keeps 2. It sits in a one-element
				// array so the anonymous watcher can read it.
				String properties = colBean.getProperties();
				final int[] mapper = new int[1];
				mapper[0] = 2;
				try {
					if (!TextUtils.isEmpty(properties)) {
						mapper[0] = Integer.parseInt(
								String.valueOf(
										StringUtils.transStringToMap(properties, ",", ":").get("precision")
								)
						);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				editText.setHint("请输入" + colBean.getColNameCh());
				editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
				editText.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_input_approval));
				//限制输入内容的长度
				editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
				editText.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Truncates the decimals to the precision. With precision 2, "12.345" has
						// its dot at index 2, and 6 - 1 - 2 = 3 > 2, so it becomes subSequence(0,
						// 5) = "12.34". setText runs the watcher again on the shorter text, which
						// then passes.
						if (s.toString().contains(".")) {
							int splitPostion = s.toString().indexOf(".");
							if (s.length() - 1 - splitPostion > mapper[0]) {
								s = s.toString().subSequence(0, mapper[0] + 1 + splitPostion);
								editText.setText(s);
								editText.setSelection(s.length());
							}
						}
						//验证小数点在首位 要输入0
						if (s.toString().trim().equals(".")) {
							// A lone "." becomes "0.", and the caret moves to the end.
							s = "0" + s;
							editText.setText(s);
							editText.setSelection(s.length());
						}
						//验证首位在0， 后面不能在输入数字
						if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
							// A leading zero followed by anything other than a dot is cut back to
							// "0". For example, "05" becomes "0", while "0.5" is kept.
							if (!s.toString().substring(1, 2).equals(".")) {
								editText.setText(s.subSequence(0, 1));
								editText.setSelection(1);
								return;
							}
						}

					}

					@Override
					public void afterTextChanged(Editable s) {
						//金额大写
						String colName = colBean.getColName();
						// These lowercase-amount columns forward every change, as raw text, to the
						// numberChangeListerer if one is set.
						if ("amountLow".equals(colName)
								|| "amount_number".equals(colName)
								|| "total".equals(colName)
								|| "total_lower".equals(colName)
								|| "amount".equals(colName)
								|| "money_lower".equals(colName)) {

							if (listerer != null) {
								listerer.numberChange(String.valueOf(s));
							}
						}

					}
				});
				break;

			case TYPE_TXT:
				String colName = colBean.getColName();
				// The uppercase-amount columns swallow every touch, so the user cannot edit them.
				// Their text must be set in code, such as through setChineseNumber or
				// setInputData.
				if ("amountUp".equals(colName)
						|| "amount_words".equals(colName)
						|| "payTotal".equals(colName)
						|| "money_upper".equals(colName)
						|| "total_upper".equals(colName)) {

					isNeedChange = true;
					//自动联动,输入框不可编辑
					editText.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View view, MotionEvent motionEvent) {
							return true;
						}
					});

				} else {
					isNeedChange = false;
					editText.setHint("请输入" + colBean.getColNameCh());
					editText.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_input_approval));

				}

				break;
			case TYPE_INT:
				editText.setHint(TYPE_INT);
				editText.setHint("请输入" + colBean.getColNameCh());
				// Signed integers with at most 10 characters. No later length filter applies to
				// this type unless a check type replaces it.
				editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
				editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
				break;
			case TYPE_HIDDEN:
				editText.setHint(TYPE_HIDDEN);
				// The whole row is hidden, and getInputData returns "" for it.
				setVisibility(GONE);
				break;
			case TYPE_FILE:
				editText.setHint("请选择" + colBean.getColNameCh());

				editText.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						return true;
					}
				});

				// The cast assumes the inflated EditText's parent is a LinearLayout, which holds
				// as long as the layout keeps that structure.
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) editText.getLayoutParams();
				layoutParams.gravity = Gravity.CENTER_VERTICAL;

				showListImg.setVisibility(View.VISIBLE);
				showListImg.setScaleType(ImageView.ScaleType.FIT_XY);
				// A column name that contains 图 uses the photo gallery flow. Any other name uses
				// the Matisse media picker when clicked.
				if (bean.getColNameCh().contains("图")) {
					showListImg.setImageResource(R.drawable.punch_take_photo);
					selectPhoto();
				} else {
					showListImg.setImageResource(R.drawable.attachment);
				}

				// The indicator becomes a 54dp square, converted to pixels by DensityUtil.
				showListImg.getLayoutParams().width = DensityUtil.dip2px(54);
				showListImg.getLayoutParams().height = DensityUtil.dip2px(54);
				showListImg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Casting the context to Activity requires this row to be inflated with an
						// Activity context. The keyboard is hidden before a picker opens over it.
						InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
						View currentFocus = ((Activity) mContext).getCurrentFocus();
						if (imm != null) {
							if (currentFocus != null) {
								imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							}
						}
						if (dealing) {
							ToastShow.toastShort("正在上传附件...");
						} else {
							if (attachedFragment != null) {
								if (bean.getColNameCh().contains("图")) {
									selectPhoto();
								} else {
									selectPictureAndVideo();
								}
							}
						}
					}
				});

				break;
			case TYPE_SELECT:
				// The text is cleared and touches are swallowed until setDropDownData installs the
				// listener that opens the selection dialog.
				editText.setText("");
				editText.setHint("请选择" + colBean.getColNameCh());
				editText.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						return true;
					}
				});

				showListImg.setVisibility(GONE);
				break;
			case "skipSelect"://跳转选择
				editText.setHint("请选择" + colBean.getColNameCh());
				// The field is not focusable, so a tap fires the click listener instead of opening
				// the keyboard.
				editText.setFocusable(false);
				editText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens PayeeFragment as a child and writes the String it returns into the
						// field. The result is accepted only with RESULT_OK and the request code
						// 1111 that was registered here.
						BaseFragment fg = (BaseFragment) FragmentFactory.getInstance().createFragment(PayeeFragment.class);
						fg.setCustomFragmentBackListener(1111, new BaseFragment.ICustomFragmentBackListener() {
							@Override
							public void OnFragmentBackDataEvent(int requestCode, int resultCode, Object backData) {
								// requestCode must be 1111 on both sides.
								if (resultCode == Activity.RESULT_OK && requestCode == 1111) {
									String data = (String) backData;
									editText.setText(data);
								}
							}
						});

						attachedFragment.replaceChildContainer(fg, true);
					}
				});

				showListImg.setVisibility(GONE);
				break;
			case TYPE_DATA_BOX:
				// Touch-down is swallowed, and only ACTION_UP opens the date dialog, so one tap
				// opens one dialog.
				editText.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
							onDateSelectClick();
						}
						return true;
					}
				});

				editText.setHint("请选择" + colBean.getColNameCh());
				showListImg.setVisibility(GONE);
				showListImg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						onDateSelectClick();
					}
				});
				break;
			case TYPE_DATA_TIME_BOX:
				editText.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
							DateTimeSelectDialogWrapper.show(mContext, 10, new DateTimeSelectDialogWrapper.DateSelectorFinishListener() {
								@Override
								public void finish(int year, int month, int day, int hour, int minute) {
									// Every part is zero-padded and the seconds are always ":00".
									// For example, hour 9 and minute 7 give "09:07:00" after the
									// padded date.
									editText.setText(String.format("%04d", year) + "-" + String.format("%02d", month) + "-"
											+ String.format("%02d", day) + " " + String.format("%02d", hour) +
											":" + String.format("%02d", minute) + ":00");
								}
							});
						}
						return true;
					}
				});
				editText.setHint("请选择" + colBean.getColNameCh());
				showListImg.setVisibility(GONE);
				showListImg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						DateTimeSelectDialogWrapper.show(mContext, 10, new DateTimeSelectDialogWrapper.DateSelectorFinishListener() {
							@Override
							public void finish(int year, int month, int day, int hour, int minute) {
								editText.setText(String.format("%04d", year) + "-" + String.format("%02d", month) + "-"
										+ String.format("%02d", day) + " " + String.format("%02d", hour) +
										":" + String.format("%02d", minute) + ":00");
							}
						});
					}
				});
				break;
			case TYPE_TXT_AREA:
				// If the EditText has no layout params, new wrap-content params are set on this
				// row itself. Otherwise the EditText's height becomes wrap content, so it grows
				// past its 100dp minimum.
				LinearLayout.LayoutParams editLayoutParams = (LinearLayout.LayoutParams) editText.getLayoutParams();
				if (editLayoutParams == null) {
					editLayoutParams = new LinearLayout.LayoutParams(-1, -2);
					setLayoutParams(editLayoutParams);
				} else {
					editLayoutParams.height = -2;
				}
				editText.setHint("请输入" + colBean.getColNameCh());
				editText.setMinHeight(DensityUtil.dip2px(100));
				editText.setGravity(Gravity.LEFT);
				editText.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_input_approval));
				break;
			case TYPE_SIGN://签章
				// Handwriting mode labels the field, tags it "singer_hand", and opens the write
				// pad when the text or the image receives ACTION_UP. getInputData logs this tag.
				if (isSeal == 0) {//手写
					editText.setText("手写签名");
					editText.setTag("singer_hand");
					editText.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
								case MotionEvent.ACTION_UP:
									drawImg();
									break;
							}
							return true;
						}
					});
					contentImg.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
								case MotionEvent.ACTION_UP:
									drawImg();
									break;
							}
							return true;
						}
					});
				} else if (isSeal == 1) {//云端
					editText.setText("预设值签章");
					editText.setTag("singer_perset");
				}
				editText.setTextColor(ContextCompat.getColor(mContext, R.color.common_main_color));
				editText.setGravity(Gravity.CENTER);
				break;
		}

		// The column length limits only text and textarea rows. It replaces any filter set
		// earlier, and a check type branch can replace it in turn.
		String colLength = colBean.getColLength();

		if (TYPE_TXT.equals(showType) || TYPE_TXT_AREA.equals(showType)) {
			if (!TextUtils.isEmpty(colLength)) {

				try {
					// The value is parsed as a double and truncated, so "50.0" gives a
					// 50-character limit. A non-numeric value is ignored and leaves the earlier
					// filters in place.
					int length = (int) Double.parseDouble(colLength);
					editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}

		String isRequire = colBean.getIsRequire();

		boolean needMust = isNeedMust(colNameCh, mTalbKey);

		// The asterisk shows when isRequire is "0" or "notNull" and isNeedMust does not exempt the
		// column. Otherwise it is INVISIBLE, which keeps its space. isEssential reads this
		// visibility.
		if ("0".equals(isRequire) && needMust) {
			tv_require.setVisibility(VISIBLE);
		} else if ("notNull".equals(isRequire) && needMust) {
			tv_require.setVisibility(VISIBLE);
		} else {
			tv_require.setVisibility(INVISIBLE);
		}


		//设置这个输入框注册监听事件
		if (mSelectChangedListener != null) {
			// This watcher is added only if registerSelectListener ran before this method. A
			// listener registered later is never called for changes to this row.
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					String string = s.toString();
					if (mSelectChangedListener != null) {
						// Reports the id of the first drop-down entry whose text equals the field.
						// If nothing matches, the listener is not called.
						if (colBean.getShowType().equals("select")) {
							if (dropDownList != null) {
								for (ApproversInfoBean.ApprovalDropDownBean bean : dropDownList) {
									if (bean.getText().equals(string)) {
										mSelectChangedListener.onChanged("" + bean.getId());
										break;
									}
								}
							}
						} else if (colBean.getShowType().equals("integer")
								|| colBean.getShowType().equals("number")) {
							try {
								mSelectChangedListener.onChanged("" + Double.parseDouble(string));
							} catch (NumberFormatException e) {
								e.printStackTrace();
							} catch (Exception e) {
								// do nothing.
							}
						}
					}
				}
			});
		}

		String checkType = colBean.getCheckType();
		if (!TextUtils.isEmpty(checkType)) {

			if (TYPE_CHECK_EMAIL.equals(checkType)) {
				editText.setHint("请输入邮箱");
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			} else if (TYPE_CHECK_MOBILE.equals(checkType)) {
				editText.setHint("请输入手机号");
				editText.setInputType(InputType.TYPE_CLASS_PHONE);
				editText.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Text that does not start with 1 has a 1 prepended and is cut to 11
						// characters. Typing "3" into an empty field gives "13" with the caret
						// after the 3. Clearing the field also gives "1", so the field is never
						// empty.
						if (!s.toString().startsWith("1")) {
							//对模块中的文字进行设置
							s = "1" + s;
							if (s.length() > 11) {
								s = s.subSequence(0, 11);
							}
							int selectionStart = editText.getSelectionStart();
							editText.setText(s);

							if (selectionStart <= 0) {
								editText.setSelection(1);
							} else {
								editText.setSelection(selectionStart + 1);
							}
						}
					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});
				// This 11-character limit replaces the column length filter applied earlier.
				editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
			} else if (TYPE_CHECK_INT.equals(checkType)) {
				editText.setInputType(InputType.TYPE_CLASS_NUMBER + InputType.TYPE_NUMBER_FLAG_SIGNED);
			} else if (TYPE_CHECK_NUM.equals(checkType)) {

				// Same precision parsing and truncation as the number show type, default 2. It
				// does not add a length limit.
				String properties = colBean.getProperties();
				final int[] mapper = new int[1];
				mapper[0] = 2;
				try {
					if (!TextUtils.isEmpty(properties)) {
						mapper[0] = Integer.parseInt(
								String.valueOf(
										StringUtils.transStringToMap(properties, ",", ":").get("precision")
								)
						);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
				editText.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						if (s.toString().contains(".")) {
							int splitPostion = s.toString().indexOf(".");
							if (s.length() - 1 - splitPostion > mapper[0]) {
								s = s.toString().subSequence(0, mapper[0] + 1 + splitPostion);
								editText.setText(s);
								editText.setSelection(s.length());
							}
						}
						//验证小数点在首位 要输入0
						if (s.toString().trim().equals(".")) {
							s = "0" + s;
							editText.setText(s);
							editText.setSelection(s.length());
						}
						//验证首位在0， 后面不能在输入数字
						if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
							if (!s.toString().substring(1, 2).equals(".")) {
								editText.setText(s.subSequence(0, 1));
								editText.setSelection(1);
								return;
							}
						}
					}

					@Override
					public void afterTextChanged(Editable editable) {

					}
				});

			} else if (TYPE_CHECK_POSTCODE.equals(checkType)) {
				// Only digits are accepted, up to 6, and checkInputOk later requires a non-zero
				// first digit.
				editText.setHint("请输入邮政编码");
				editText.setKeyListener(new NumberKeyListener() {
					//添加所有的可能会输入的字符
					@NonNull
					@Override
					protected char[] getAcceptedChars() {
						char[] data =
								new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};
						return data;
					}

					@Override
					public int getInputType() {
						return InputType.TYPE_CLASS_NUMBER;
					}
				});
				editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
			} else if (TYPE_CHECK_NO_NEGTIVE.equals(checkType)) {
				editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
				editText.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// A leading zero is removed once more characters follow. For example, "05"
						// becomes "5", and the caret moves back one place to follow it.
						if (s.toString().startsWith("0")) {
							if (s.length() > 1) {
								//对模块中的文字进行设置
								s = s.subSequence(1, s.toString().length());
								int selectionStart = editText.getSelectionStart();
								editText.setText(s);
								//对光标位置进行设置
								editText.setSelection(selectionStart - 1);
							}

						}
					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});
			} else if (TYPE_CHECK_POSITIVE.equals(checkType)) {
				editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
				editText.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Same as absNumber, except that a lone "0" is cleared as well, and the
						// caret index is clamped at 0.
						if (s.toString().startsWith("0")) {
							if (s.length() > 1) {
								//对模块中的文字进行设置
								s = s.subSequence(1, s.toString().length());
								int selectionStart = editText.getSelectionStart();
								editText.setText(s);
								//对光标位置进行设置
								editText.setSelection(Math.max(selectionStart - 1, 0));
							} else if (s.length() == 1) {
								editText.setText("");
							}
						}
					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});
			} else if (TYPE_CHECK_URL.equals(checkType)) {
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
			} else if (TYPE_CHECK_ID_CARD.equals(checkType)) {
				// Digits and lowercase x only, up to 18 characters. checkInputOk checks only the
				// length.
				editText.setHint("请输入身份证号");
				editText.setKeyListener(new NumberKeyListener() {
					//添加所有的可能会输入的字符
					@NonNull
					@Override
					protected char[] getAcceptedChars() {
						char[] data =
								new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', 'x'};
						return data;
					}

					@Override
					public int getInputType() {
						return InputType.TYPE_CLASS_TEXT;
					}
				});

				editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});

				editText.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// x 只允许出现在最后一位
						int xPosition = s.toString().indexOf("x");
						// An x anywhere in the first 17 positions causes the last character to be
						// dropped. Typing x as the 5th character removes that x, because it is the
						// last one typed.
						if (xPosition >= 0 && xPosition < 17) {
							s = s.subSequence(0, s.length() - 1);
							editText.setText(s);

							editText.setSelection(s.length());
						}
					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});
			}
		}
	}
	/**
	 *
	 * @param colNameCh 中文名
	 * @param mTalbKey 主表/明细标记
	 * @return 判断是否是必填要有*号
	 */
	private boolean isNeedMust(String colNameCh, String mTalbKey) {
		// Columns are required by default. Only the meeting-minutes number column in the expend,
		// payment and buyOnCredit tables is exempt.
		boolean needMust = true;

		if ("expend".equals(mTalbKey)
				&& "会议纪要文号".equals(colNameCh)) {
			//支出申请-会议纪要文号
			needMust = false;
		} else if ("payment".equals(mTalbKey)
				&& "会议纪要文号".equals(colNameCh)) {
			//审核前-付款申请-会议纪要文号
			needMust = false;
		} else if ("buyOnCredit".equals(mTalbKey)
				&& "会议纪要文号".equals(colNameCh)) {
			//审核前-赊购登记申请-会议纪要文号
			needMust = false;
		}
		return needMust;
	}

	/**
	 * Returns true only for a select column whose Chinese name and table key match one of the
	 * listed pairs. Callers then treat that column as TYPE_TXT.
	 */
	private boolean getViewType(String colNameCh, String showType, String mTalbKey) {
		boolean reset = false;
		if (TYPE_SELECT.equals(showType)
				&& "合同编号".equals(colNameCh)
				&& "procurePlanBase".equals(mTalbKey)) {//采购计划表中的合同编号变为普通文本显示

			reset = true;
		} else if (TYPE_SELECT.equals(showType)
				&& "规格".equals(colNameCh)
				&& "outputorder".equals(mTalbKey)) {
			reset = true;
		} else if (TYPE_SELECT.equals(showType)
				&& "规格".equals(colNameCh)
				&& "product_out".equals(mTalbKey)) {
			reset = true;
		} else if (TYPE_SELECT.equals(showType)
				&& "合同编号（订单号）".equals(colNameCh)
				&& "product_out".equals(mTalbKey)) {
			reset = true;
		} else if (TYPE_SELECT.equals(showType)
				&& "合同编号（订单号）".equals(colNameCh)
				&& "product_sell_out".equals(mTalbKey)) {
			reset = true;
		} else if (TYPE_SELECT.equals(showType)
				&& "规格".equals(colNameCh)
				&& "product_sell_out".equals(mTalbKey)) {
			reset = true;
		}
		return reset;
	}

	//是否需要需大写
	public boolean isNeedToCapital() {
		// True only for the uppercase-amount text columns, whose text is locked against touch.
		return isNeedChange;
	}

	public ApprovalProcessBean.ApprovalProcessColBean getBean() {
		return colBean;
	}

	public void setChineseNumber(String chineseNumber) {
		// Null or empty input clears the field instead of showing "null".
		editText.setText(TextUtils.isEmpty(chineseNumber) ? "" : chineseNumber);
	}

	private void selectFile() {
		IntentFilter intentFilter = new IntentFilter("SELCE_FILE");
		if (broadcastReceiver != null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
		}
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (identification.equals(intent.getStringExtra("extra_key_id"))) {
					Bundle bundle = intent.getBundleExtra("file");
					String path = bundle.getString("path");
					String name = bundle.getString("name");
					int index = name.lastIndexOf(".");
					String extension = name.substring(index + 1);

					HashMap<String, String> mHashMap = new HashMap<>();
					mHashMap.put("msgId", UUidUtils.getUUID());
					mHashMap.put("md5", MD5.getFileMD5(path));

					File file = new File(path);

					upload(file,false);
				}
			}
		};
		LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, intentFilter);

		BaseFragment fileChooserFragment = new FileChooserFragment();
		Bundle bundle = new Bundle();
		bundle.putCharSequence("extra_key_id", identification);
		fileChooserFragment.setArguments(bundle);
		attachedFragment.replaceChildContainer(fileChooserFragment);
	}

	/**
	 * On a non-null response, dealJsonForSuccess stores the URL and clears the wait state. A null
	 * response or a failure shows a toast, dismisses any dialog, resets dealing and hides the
	 * fragment's wait dialog.
	 */
	private void upload(File file, boolean needMoreInfo) {

		UploadFileUtiles.getInstance().upload(file, false, new UploadFileUtiles.InterfaceUpload() {
			@Override
			public void uploadSuccess(VitoJsonTemplateBean<List<UploadImageBean>> response) {
				if (response != null) {
					dealJsonForSuccess(response);
				} else {
					ToastShow.toastShort("上传出现出错，请重试");
					if (materialDialog != null && materialDialog.isShowing()) {
						materialDialog.dismiss();
						materialDialog = null;
					}
					dealing = false;
					if (attachedFragment != null) {
						attachedFragment.hideWaitDialog();
					}
				}
			}

			@Override
			public void uploadFail() {
				ToastShow.toastShort("上传出现出错，请重试");
				if (materialDialog != null && materialDialog.isShowing()) {
					materialDialog.dismiss();
					materialDialog = null;
				}
				dealing = false;
				if (attachedFragment != null) {
					attachedFragment.hideWaitDialog();
				}
			}
		});
	}

	/**
	 * The list is stored for the dialog, for getInputData and for the change listener. An empty
	 * list leaves the row without any selection handler.
	 */
	public void setDropDownData(@NonNull List<ApproversInfoBean.ApprovalDropDownBean> list) {
		dropDownList = list;
		if (dropDownList != null && !dropDownList.isEmpty()) {
			// 如果只有一个, 直接显示该项.
			if (dropDownList.size() == 1) {
				// With exactly one entry, that entry is filled in. For the two store-type columns,
				// the initial fragment is also asked to reload the linked data for that entry's
				// id.
				editText.setText(dropDownList.get(0).getText());
				//如果此控件是“店铺类型”或“经销商类型”，则联动请求经销商类别
				if ((colBean.getColName().equals( "STORE_TYPE_ONE" )
						|| colBean.getColName().equals( "STORE_TYPE" ))
						&& attachedFragment instanceof ApprovalInitialFragment) {
					ApprovalInitialFragment fragment = (ApprovalInitialFragment) attachedFragment;
					fragment.resetData(dropDownList.get(0).getId(), colBean.getColName());
				}
			} else {//多于一个的时候，就默认显示“请选择”
				editText.setText("");
			}
			// Both the indicator and the field open the same dialog. The field reacts only on
			// ACTION_UP and swallows all touches.
			showListImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					showSelectDialog();
				}
			});

			editText.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
						showSelectDialog();
					}
					return true;
				}
			});
		}
	}

	/**
	 * Builds the labels in list order, so a dialog index maps directly back to dropDownList.
	 */
	private void showSelectDialog() {
		String[] items = new String[dropDownList.size()];
		for (int index = 0; index < dropDownList.size(); index++) {
			ApproversInfoBean.ApprovalDropDownBean bean = dropDownList.get(index);
			items[index] = bean.getText();
		}
		String currentStr = editText.getText().toString().trim();
		// The last entry whose text equals the current field text is preselected. -1 means nothing
		// matches, as with an empty field.
		int selectIndex = -1;
		for (int index = 0; index < items.length; index++) {
			if (items[index].equals(currentStr)) {
				selectIndex = index;
			}
		}
		ListSelectDialogWrapper.show(mContext, "请选择", items, selectIndex, new ListSelectDialogWrapper.DataSelectorFinishListener() {
			@Override
			public void finish(int index, String item, boolean isAuto) {
				editText.setText(item);

				//如果此控件是“店铺类型”或“经销商类型”，则联动请求经销商类别
				if ((colBean.getColName().equals( "STORE_TYPE_ONE" )
						|| colBean.getColName().equals( "STORE_TYPE" ))
						&& attachedFragment instanceof ApprovalInitialFragment) {
					ApprovalInitialFragment fragment = (ApprovalInitialFragment) attachedFragment;
					// The index from the dialog is used on dropDownList, which is valid because
					// items was built in the same order.
					fragment.resetData(dropDownList.get(index).getId(), colBean.getColName());
				}
			}
		},false);
	}

	// 判断这个是不是输入内容
	public boolean isInputText() {
		// Applies the same select-to-text override as setShowTypeData, so the answer matches how
		// the row was set up.
		String showType = colBean.getShowType();
		final String colNameCh = colBean.getColNameCh();
		if (getViewType(colNameCh, showType, colBean.getTableKey())) {
			showType = TYPE_TXT;
		}

		return TYPE_TXT.equals(showType);
	}

	/**
	 * Returns the value that belongs to the column's show type. Empty text gives "" for most
	 * types, but null for number and sign, and a show type not listed here keeps "".
	 */
	public String getInputData() {
		String value = "";
		String showType = colBean.getShowType();
		final String colNameCh = colBean.getColNameCh();

		if (getViewType(colNameCh, showType, colBean.getTableKey())) {
			showType = TYPE_TXT;
		}

		switch (showType) {
			case TYPE_TXT:
				value = editText.getText().toString().trim();
				break;
			case "skipSelect":
				value = editText.getText().toString().trim();
				break;
			// Maps the shown text back to the id of the first matching entry. Text that matches no
			// entry gives "".
			case TYPE_SELECT:
				String string = editText.getText().toString().trim();
				value = "";
				if (dropDownList != null) {
					for (ApproversInfoBean.ApprovalDropDownBean bean : dropDownList) {
						if (bean.getText().equals(string)) {
							value = bean.getId();
							break;
						}
					}
				}
				break;
			case TYPE_TXT_AREA:
				value = editText.getText().toString().trim();
				break;
			case TYPE_DATA_TIME_BOX:
				value = editText.getText().toString().trim();
				break;
			case TYPE_DATA_BOX:
				value = editText.getText().toString().trim();
				break;
			case TYPE_HIDDEN:
				value = "";
				break;
			// The URL comes from the last successful upload, and it is null if nothing has been
			// uploaded.
			case TYPE_FILE:
				value = mUploadFileUrl;
				break;
			case TYPE_NUMBER:
				if (TextUtils.isEmpty(editText.getText().toString().trim())) {
					value = null;
				} else {
					value = editText.getText().toString().trim();
				}
				break;
			case TYPE_INT:
				value = editText.getText().toString().trim();
				break;
			// Without an uploaded URL, the text counts only if it contains "/", which is the
			// signer path that setSignerImg or selectSinger writes. The "手写签名" label gives null.
			// The log line requires the tag set in setShowTypeData or setSignerImg.
			case TYPE_SIGN://电子签名
				Log.i(TAG, "签名控件状态值： " + editText.getTag().toString());
				if (TextUtils.isEmpty(mUploadFileUrl)) {
					value = editText.getText().toString().trim();
					if (TextUtils.isEmpty(value)) {
						value = null;
					} else {
						if (!value.contains("/")) {
							value = null;
						}
					}
				} else {
					value = mUploadFileUrl;
				}
				break;
		}

		return value;
	}

	/**
	 * Shows a saved value read-only: the hint is cleared, and every touch on the field is
	 * swallowed.
	 */
	public void setInputData(@Nullable String dataStr) {

		if (TextUtils.isEmpty(dataStr)) {
			dataStr = "";
		}
		editText.setHint("");
		editText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:

						break;
					default:
						break;
				}
				return true;
			}
		});

		// Switches on the raw show type, without the select-to-text override.
		String showType = colBean.getShowType();

		switch (showType) {
			case TYPE_TXT:

				LinearLayout.LayoutParams editLayoutParams = (LinearLayout.LayoutParams) editText.getLayoutParams();
				if (editLayoutParams == null) {
					editLayoutParams = new LinearLayout.LayoutParams(-1, -2);
					setLayoutParams(editLayoutParams);
				} else {
					editLayoutParams.height = -2;
				}

				editText.setText(dataStr);
				break;
			case TYPE_INT:
				editText.setText(dataStr);
				break;
			case TYPE_HIDDEN:
				break;
			case TYPE_NUMBER:
				editText.setText(dataStr);
				break;
			case TYPE_FILE:
				// Only the last path segment is shown. For example, "/upload/a/report.pdf" shows
				// "report.pdf", while a path ending in "/" or with no slash is shown whole.
				filePath = dataStr;
				int indexOf = filePath.lastIndexOf("/");
				if (indexOf != -1 && indexOf < filePath.length() - 1) {
					editText.setText(filePath.substring(indexOf + 1));
				} else {
					editText.setText(filePath);
				}

				// The indicator now downloads and opens the file instead of picking one. This
				// needs setAttachmentInfo to have supplied an attachment.
				showListImg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						if (attachmentBean != null && !TextUtils.isEmpty(filePath)) {
							downloadFile();
						} else {
							ToastShow.toastShort("附件信息丢失或不存在！");
						}
					}
				});
				break;
			case TYPE_SELECT:
				editText.setText(dataStr);
				showListImg.setVisibility(GONE);
				break;
			case TYPE_TXT_AREA:
				editText.setText(dataStr);
				break;
			case TYPE_DATA_TIME_BOX:
				editText.setText(dataStr);
				showListImg.setVisibility(GONE);
				break;
			case TYPE_DATA_BOX:
				editText.setText(dataStr);
				showListImg.setVisibility(GONE);
				break;
			case TYPE_SIGN://电子签名
				editText.setVisibility(GONE);
				showListImg.setVisibility(GONE);
				contentImg.setVisibility(VISIBLE);
				if (!TextUtils.isEmpty(dataStr)) {
					// The value's first character is dropped before it is joined to the host, so a
					// host ending in "/" and a value starting with "/" join with a single slash.
					String contentImgUrl = Comments.getHost() + dataStr.substring(1);
					Glide.with(mContext).asBitmap().load(contentImgUrl).into(contentImg);
				}
				break;
		}
	}

	/**
	 * Shows the name with its extension when there is one, for example "report" and "pdf" give
	 * "report.pdf". The bean is kept for downloadFile.
	 */
	public void setAttachmentInfo(@Nullable AttachmentBean info) {
		attachmentBean = info;
		if (attachmentBean != null) {
			if (TextUtils.isEmpty(attachmentBean.getFileExt())) {
				editText.setText(attachmentBean.getFileName());
			} else {
				editText.setText(attachmentBean.getFileName() + "." + attachmentBean.getFileExt());
			}
		}
	}

	/**
	 * Unlike getColName, this dereferences colBean with no null check.
	 */
	public String getColNameId() {
		return colBean.getColName();
	}

	public String getColChineseName() {
		return colBean == null ? "" : colBean.getColNameCh();
	}

	public String getColName() {
		return colBean == null ? "" : colBean.getColName();
	}

	public String getShowType() {
		return colBean == null ? "" : colBean.getShowType();
	}

	/**
	 * The previous receiver, of any row, is dropped first, so only one row listens for a picker.
	 * onDetachedFromWindow unregisters whichever receiver is current.
	 */
	private void selectPictureAndVideo() {
		if (broadcastReceiver != null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
		}
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Reads the picked file's path from the broadcast, shows the fragment's wait
				// dialog and uploads it.
				String path = intent.getStringExtra("path");

				if (attachedFragment != null) {
					attachedFragment.showWaitDialog("正在上传文件");
				}

				HashMap<String, String> mHashMap = new HashMap<>();
				mHashMap.put("msgId", UUidUtils.getUUID());
				mHashMap.put("md5", MD5.getFileMD5(path));

				File file = new File(path);
				upload(file,false);
			}
		};

		IntentFilter intentFilter = new IntentFilter("picture_video_code");
		LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, intentFilter);

		if (null != attachedFragment) {
			// Matisse is set for a single pick of any media type with camera capture enabled. The
			// GIF filter takes 320 by 320 and 5 MB, the original-size limit is 10 and thumbnails
			// are scaled by 0.85. The result is requested with code 0 through the attached
			// fragment.
			Matisse.from(attachedFragment)
					.choose(MimeType.ofAll(), false)
					.showSingleMediaType(true)
					.theme(R.style.Matisse_Dracula)
					.countable(false)
					.capture(true)
					.captureStrategy(new CaptureStrategy(true, "com.zhongkai.cloudoa.fileprovider", "vitooa"))
					.addFilter(new GifSizeFilter(320, 320, 5 * 1024 * 1024))
					.maxSelectable(1)
					.originalEnable(true)
					.maxOriginalSize(10)
					.thumbnailScale(0.85f)
					.autoHideToolbarOnSingleTap(true)
					.imageEngine(new Glide4Engine())
					.forResult(0);
		}
	}

	/**
	 * Replaces the shared receiver with one that waits for the gallery's "select-action"
	 * broadcast, then opens the gallery through the attached fragment.
	 */
	private void selectPhoto() {
		if (broadcastReceiver != null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
		}
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ArrayList<GalleryFragment.Image> list = intent.getParcelableArrayListExtra("select-result");
				// Only the first selected image is uploaded. An empty result does nothing and
				// leaves the receiver registered.
				if (list.size() > 0) {
					if (attachedFragment != null) {
						attachedFragment.showWaitDialog("正在上传文件");
					}

					HashMap<String, String> mHashMap = new HashMap<>();
					mHashMap.put("msgId", UUidUtils.getUUID());
					mHashMap.put("md5", MD5.getFileMD5(list.get(0).getPath()));

					File file = new File(list.get(0).getPath());
					upload(file,false);
				}

			}
		};

		IntentFilter intentFilter = new IntentFilter("select-action");
		LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, intentFilter);
		if (attachedFragment != null) {
			GalleryFragment.openGallery(attachedFragment, false, -1, true);
		}
	}

	private void onDateSelectClick() {

		DateSelectDialogWrapper.show(mContext, new DateSelectDialogWrapper.DateSelectorFinishListener() {
					@Override
					public void finish(int year, int month, int day) {
						// The parts are joined without padding, so month 3 and day 5 end in
						// "-3-5", unlike the padded date-time format.
						String clockDate = year + "-" + month + "-" + day;
						editText.setText(clockDate);
					}
				});
	}

	public void setItemType(@ItemType String type) {
		itemType = type;
	}

	public String getItemType() {
		return itemType;
	}

	/**
	 * True when the column is marked required, with isRequire "0" or check type notNull, and is
	 * not exempted by isNeedMust. Returns false when no bean is set.
	 */
	public boolean noNull() {
		return colBean != null &&
				(colBean.getIsRequire().equals( "0" )
						|| "notNull".equals( colBean.getCheckType() ))
				&& isNeedMust( colBean.getColNameCh(), colBean.getTableKey() );
	}

	/**
	 * Returns true when there is no check type or the check type is not tested here. Only email,
	 * mobile, ID card, postcode and URL inputs can fail.
	 */
	public boolean checkInputOk() {

		boolean result = true;

		String checkType = colBean.getCheckType();

		if (!TextUtils.isEmpty(checkType)) {
			String inputStr = editText.getText().toString();
			if (TYPE_CHECK_EMAIL.equals(checkType)) {
				result = PatternsCompat.EMAIL_ADDRESS.matcher(inputStr).matches();
			} else if (TYPE_CHECK_MOBILE.equals(checkType)) {
				String mobileRegex = "^1[3|4|5|6|7|8|9][0-9]{9}$";
				Pattern pattern = Pattern.compile(mobileRegex);
				result = pattern.matcher(inputStr).matches();
			} else if (TYPE_CHECK_ID_CARD.equals(checkType)) {
				// The ID card check looks at the length only: any 18 accepted characters pass.
				if (inputStr.length() != 18) {
					result = false;
				}
			} else if (TYPE_CHECK_POSTCODE.equals(checkType)) {
				// A postcode is six digits whose first digit is not 0. Empty input or a length
				// other than 6 fails before the regex runs.
				String postcodeRegex = "^[1-9]\\d{5}$";
				if(!TextUtils.isEmpty(inputStr) && inputStr.length() == 6){
					Pattern pattern = Pattern.compile(postcodeRegex);
					result = pattern.matcher(inputStr).matches();
				}else{
					result = false;
				}
			}else if(TYPE_CHECK_URL.equals(checkType)){
				result = PatternsCompat.WEB_URL.matcher(inputStr).matches();
			}
		}


		return result;
	}

	public boolean isProcess() {
		// True only when isRequire is exactly "0". The notNull check type is not considered here.
		return colBean == null ? false : "0".equals(colBean.getIsRequire());
	}

	/**
	 * Builds the download URL from the host and the attachment URL, or filePath as a fallback,
	 * adding a slash only when the path lacks one. It saves the file under Download on external
	 * storage as the encoded name plus the attachment's extension.
	 */
	private void downloadFile(){
		if (colBean != null
				&& TYPE_FILE.equals(colBean.getShowType())
				&& (attachmentBean != null || !TextUtils.isEmpty(filePath)) ) {
			String url;
			String filename;
			if(attachmentBean != null){
				String path = attachmentBean.getFileUrl();
				if(path.startsWith("/")){
					url = Comments.getHost() + path.substring(1);
				}else{
					url = Comments.getHost() + path;
				}
				// The single-argument URLEncoder.encode uses the platform default charset, and the
				// encoded name becomes the local file name.
				filename = URLEncoder.encode(attachmentBean.getFileName());
			}else{
				if(filePath.startsWith("/")){
					url = Comments.getHost() + filePath.substring(1);
				}else{
					url = Comments.getHost() + filePath;
				}

				filename = URLEncoder.encode(editText.getText().toString());
			}

			String suffix = attachmentBean.getFileExt();

			// Only one download per row runs at a time. A second click while cancelable is set
			// only shows a toast.
			if (cancelable != null) {
				ToastShow.toastShort("正在下载附件");
			} else {
				File file = new File(Environment.getExternalStorageDirectory(),
						"Download" + File.separator + filename + "." + suffix);
				if (file.exists()) {
					// An existing local copy is opened only if its MD5 matches the attachment's.
					// Otherwise it is deleted and downloaded again.
					if (attachmentBean != null && MD5.getFileMD5(file).equals(attachmentBean.getFileMd5())) {
						openFile(file);
						return;
					} else {
						file.delete();
					}
				}
				ToastShow.toastShort("开始下载文件...");
				RequestParams requestParams = new RequestParams(url);
				requestParams.setSaveFilePath(file.getAbsolutePath());
				// xUtils saves the response to the target path. onSuccess opens the file, and
				// onFinished, onError and onCancelled clear cancelable so the next click can start
				// a download again.
				cancelable = x.http().get(requestParams, new Callback.ProgressCallback<File>() {
					@Override
					public void onSuccess(File result) {
						openFile(result);
						ToastShow.toastShort("附件下载完成");
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						cancelable = null;
						ToastShow.toastShort("文件下载失败或者文件丢失!");
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {
						cancelable = null;
					}

					@Override
					public void onFinished() {
						cancelable = null;
					}

					@Override
					public void onWaiting() {

					}

					@Override
					public void onStarted() {

					}

					@Override
					public void onLoading(long total, long current, boolean isDownloading) {

					}
				});
			}
		}
	}

	/**
	 * Opens the file with ACTION_VIEW, a read-URI grant and a MIME type from FileUtils. If no app
	 * can handle it, nothing happens.
	 */
	private void openFile(File result) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = FileUtils.getMIMEType(result);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(FileUtils.getFileUri(result), type);
		if (intent.resolveActivity(mContext.getPackageManager()) != null) {
			mContext.startActivity(intent);
		}
	}

	public void registerSelectListener(SelectChangedListener listener) {
		mSelectChangedListener = listener;
	}

	public void destory() {
		// Only the listener reference is cleared. The watcher added earlier stays on the EditText,
		// but it checks for null before calling.
		mSelectChangedListener = null;
	}

	/**
	 * Clears the waiting state first, whatever the outcome. Only code 0 with at least one data
	 * item stores the first item's URL, shows its file name and tags the field as upload finished.
	 */
	private void dealJsonForSuccess(VitoJsonTemplateBean<List<UploadImageBean>> resultBean) {

		if (materialDialog != null && materialDialog.isShowing()) {
			materialDialog.dismiss();
			materialDialog = null;
		}
		dealing = false;
		if (attachedFragment != null) {
			attachedFragment.hideWaitDialog();
		}

		if (resultBean != null && resultBean.getCode() == 0 && resultBean.getData() != null && resultBean.getData().size() > 0) {

			UploadImageBean uploadImageBean = resultBean.getData().get(0);
			mUploadFileUrl = uploadImageBean.getFileUrl();
			if (TextUtils.isEmpty(uploadImageBean.getFileExt())) {
				editText.setText(uploadImageBean.getFileName());
			} else {
				editText.setText(uploadImageBean.getFileName() + "." + uploadImageBean.getFileExt());
			}
			// An empty URL in an otherwise successful response shows a retry toast, and
			// getInputData then returns this empty value.
			if (mUploadFileUrl == null || mUploadFileUrl.isEmpty()) {
				ToastShow.toastShort("请重试！");
			} else {
				if (TextUtils.isEmpty(uploadImageBean.getFileExt())) {
					editText.setText(uploadImageBean.getFileName());
				} else {
					editText.setText(uploadImageBean.getFileName() + "." + uploadImageBean.getFileExt());
				}
				ToastShow.toastShort("上传完成!");
				editText.setTag("singer_perset_upload_over");//上传完成
			}

		} else {
			ToastShow.toastShow(resultBean.getMsg(), 0);
		}
	}
	public void needSigner(int isSeal) {
		this.isSeal = 0;//固定为手写签名
	}

	/**
	 * 设置签章，可能为空，为空就是用户未上传签章，需要手写。不为空就是选择手写或预设值签章
	 */
	public void setSignerImg(@Nullable List<SignerBean> signerBeanList) {
		hasSetSignerInfo = true;
		if (signerBeanList != null && !signerBeanList.isEmpty()) {
			editText.setText("请选择签章");
			this.signerBeanList = signerBeanList;
			// With several signers, a tap on the text or the image opens the signer picker, and
			// the field is tagged as having several.
			if (this.signerBeanList.size() > 1) {
				editText.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							selectSinger();
						}
						return true;
					}
				});
				contentImg.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							selectSinger();
						}
						return true;
					}
				});
				editText.setTag("singer_perset_has_more");//2多个
			} else {
				// A single signer is shown right away. Its path is kept as the field text so
				// getInputData accepts it for containing "/", and touches on the image are
				// swallowed.
				SignerBean signerBean = this.signerBeanList.get(0);
				editText.setVisibility(GONE);
				contentImg.setVisibility(VISIBLE);
				// Drops the path's first character before joining it to the host, so a host ending
				// in "/" and a path starting with "/" join with a single slash.
				Uri uri = Uri.parse(Comments.getHost() + signerBean.getPath().substring(1));
				Glide.with(mContext).asBitmap().load(uri).into(contentImg);
				editText.setText(signerBean.getPath());
				contentImg.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
				editText.setTag("singer_perset_has_one");//3只有一个
			}
		} else {//空
			editText.setTag("singer_perset_empty");//0空
			editText.setText("手写签名");
			editText.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_UP:
							drawImg();
							break;
					}
					return true;
				}
			});
			contentImg.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_UP:
							drawImg();
							break;
					}
					return true;
				}
			});
		}
	}

	/**
	 * A local receiver, separate from the shared field, waits for the write pad's image path. It
	 * shows the image, unregisters itself so it handles only one result, and uploads the file.
	 */
	private void drawImg() {
		BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String drawImgPath = intent.getStringExtra("extraFilePath");
				editText.setVisibility(GONE);
				contentImg.setVisibility(VISIBLE);
				File file = new File(drawImgPath);
				Glide.with(mContext).asBitmap().load(file).into(contentImg);
				LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this);
				upload(file,false);
			}
		};
		IntentFilter intentFilter = new IntentFilter("action_write_pad");
		LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, intentFilter);
		Intent intent = new Intent();
		intent.setClass(mContext, WritePadActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * A local receiver waits for the chosen signer. It shows the signer's image, keeps its path as
	 * the field text and unregisters itself after one result.
	 */
	private void selectSinger() {
		BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				editText.setVisibility(GONE);
				contentImg.setVisibility(VISIBLE);
				SignerBean signerBean = (SignerBean) intent.getSerializableExtra("extra_singer");
				editText.setText(signerBean.getPath());
				// Drops the host's last character instead of the path's first. For a host ending
				// in "/" and a path starting with "/", this gives the same URL as setSignerImg.
				Uri uri = Uri.parse(Comments.getHost().substring(0, Comments.getHost().length() - 1) + signerBean.getPath());
				Glide.with(mContext).asBitmap().load(uri).into(contentImg);
				LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this);
				editText.setTag("singer_perset_seleted");//4已选择
			}
		};
		IntentFilter intentFilter = new IntentFilter("action_select_singer");
		LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, intentFilter);
		SelectSignerFragment selectSignerFragment = new SelectSignerFragment();
		Bundle bundle = new Bundle();
		// The list is copied into an ArrayList so it can go into the Bundle as a Serializable.
		bundle.putSerializable(SelectSignerFragment.EXTRA_SIGNER, new ArrayList<>(signerBeanList));
		selectSignerFragment.setArguments(bundle);
		if (null != attachedFragment) {
			attachedFragment.replaceChildContainer(selectSignerFragment);
		}
	}

	public boolean isEssential() {
		// Mirrors the asterisk that setShowTypeData set up, so it is only meaningful after that
		// call.
		return tv_require.getVisibility() == View.VISIBLE;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Unregisters whichever picker receiver is current, even one installed by another row, and
		// clears the shared field so it is not unregistered twice.
		if (broadcastReceiver != null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
	}

	@StringDef({TYPE_TXT, TYPE_SELECT, TYPE_TXT_AREA, TYPE_DATA_TIME_BOX, TYPE_DATA_BOX, TYPE_FILE, TYPE_HIDDEN,
			TYPE_TABLE_MAIN, TYPE_TABLE_SUB, TYPE_CHECK_NUM
	})
	public @interface ItemType {

	}

	/**
	 * Receives the raw text of the lowercase-amount number columns on every change. It is called
	 * only if it was set before typing starts.
	 */
	public numberChangeListerer listerer;
	public void setNumberChangeListerer(numberChangeListerer lis){
		listerer = lis;
	}
	public interface numberChangeListerer{
		void numberChange(String str);
	}

}
