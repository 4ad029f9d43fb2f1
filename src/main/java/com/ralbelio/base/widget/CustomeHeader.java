/*
 * Provides a reusable top bar that, on construction, inflates its layout into itself and looks up
 * the title, back image, cancel text, three right images and menu row. It also sizes a status-bar
 * spacer, paints itself white and wires the back image to the hosting Activity's back press.
 * Callers then adjust it through public setters: title text, size, spacing, padding and margins,
 * image loading into the right slots, extra right-hand text items, or modes that hide parts of the
 * bar. Every setter works on views found once in findViews, so it assumes construction has
 * finished and the layout contains each looked-up id.
 */
package com.ralbelio.base.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbelio.base.R;
import com.ralbelio.base.utils.AppUtil;
import com.ralbelio.base.utils.glidetransform.GlideUtil;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.xutils.common.util.DensityUtil;

/**
 * @Description 公用的header 使用时候只需要设置 当前activity 的标题 还有返回图标特征 右图片是否存在
 */
public final class CustomeHeader extends RelativeLayout {

    private static final String TAG = CustomeHeader.class.getSimpleName();

    /**
     * Title view; setClickAction attaches its listener here and setTitleTexSpace uses its spacing
     * setter.
     */
    private TextSpaceView mTitle; //标题
    public TextView mTvBack; //"取消"
    public ImageView mLeftImage; //返回
    public ImageView mRightImage; //右边按钮1
    public ImageView mRightImage2; //右边按钮2
    public ImageView mRightImage3; //右边按钮3
    public TextView mBagTextView;
    private RelativeLayout rl_title_layout;
    /**
     * Right-hand row; setRightText appends views to it and hideAllMenu hides it as a whole.
     */
    private LinearLayout mMenusLayout;

    private View contentView;

    public CustomeHeader(Context context) {
        this(context, null);
    }

    public CustomeHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomeHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this header as root attaches the layout's views directly under it, which
        // is what lets findViewById below resolve them.
        contentView = LayoutInflater.from(context).inflate(R.layout.actionbar_layout_base, this);
        // findViews must run before initContent and addlistener, which dereference the fields it
        // sets; the two shorter constructors chain into this one.
        findViews();
        initContent();
        addlistener();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomeHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Repeats the same three steps for callers that pass a default style resource; this
        // overload needs API 21.
        super(context, attrs, defStyleAttr, defStyleRes);
        contentView = LayoutInflater.from(context).inflate(R.layout.actionbar_layout_base, this);
        findViews();
        initContent();
        addlistener();
    }

    /**
     * Spacer whose height findViews sets to the status bar height, or to zero below API 19.
     */
    private View statusBarHolder;

    //设置头部布局
    private void findViews() {

        mTitle = (TextSpaceView) findViewById(R.id.title);
        mBagTextView = (TextView) findViewById(R.id.tv_bag);
        mLeftImage = (ImageView) findViewById(R.id.img_left_back);
        mTvBack = (TextView) findViewById(R.id.tv_left_back);
        mRightImage = (ImageView) findViewById(R.id.iv_right_1);
        mRightImage2 = (ImageView) findViewById(R.id.iv_right_2);
        mRightImage3 = (ImageView) findViewById(R.id.iv_right_3);
        rl_title_layout = (RelativeLayout) findViewById(R.id.rl_title_layout);
        mMenusLayout = (LinearLayout) findViewById(R.id.ll_menus);
        // CENTER_INSIDE only scales images down and keeps their aspect ratio, so loaded pictures
        // of any size fit without cropping.
        mRightImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mRightImage2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mRightImage3.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        statusBarHolder = findViewById(R.id.statu_bar_holder);
        // On API 21 and above the spacer is white like the bar; older versions use
        // common_txt_color.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            statusBarHolder.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
        } else { //所有小于5.0的版本
            statusBarHolder.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.common_txt_color));
        }

        //获取status_bar_fake 的布局属性
        ViewGroup.LayoutParams layoutParams = statusBarHolder.getLayoutParams();
        // Stays 0 below API 19, collapsing the spacer; otherwise 0.5 is added before the int cast
        // truncates, rounding a positive height to nearest, e.g. 24.6 becomes 25.
        int statusBarHeight = 0;
        //当系统版本为4.4或者4.4以上时可以使用沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //获取到状态栏的高度
            statusBarHeight = (int) (AppUtil.getStatusBarHeight(getContext()) + 0.5);
        }
        // Without params a new full-width LinearLayout.LayoutParams with the computed height is
        // attached; with params from the layout only their height field is changed in place.
        if (layoutParams == null) {//如果是第一次设置 肯定获取不到
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
            statusBarHolder.setLayoutParams(layoutParams);
        } else {//已有布局属性时 直接设置为状态栏高度
            layoutParams.height = statusBarHeight;
        }

    }

    private void initContent() {
        // Forces a white background and a visible back image whatever the layout declares.
        setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
        mLeftImage.setVisibility(View.VISIBLE);
    }

    private void addlistener() {
        //设置点击事件
        addLeftClickListener();
    }

    /**
     * 设置标题
     */
    public void setTitle(String str) {
        mTitle.setText(str);
    }

    //获取标题
    public String getTilteStr() {
        // The text is trimmed, so spaces at either end of what setTitle stored are not returned.
        return mTitle.getText().toString().trim();
    }

    /**
     * 设置标题的大小   加粗体
     */
    public void setTitleSize(int textSizeSp, boolean isFakeBold) {
        mTitle.setTextSize(textSizeSp);
        // Fake bold thickens strokes on the title's paint without switching to a bold typeface.
        mTitle.getPaint().setFakeBoldText(isFakeBold);
    }

    /**
     * 标题的两个文字间的间距
     */
    public void setTitleTexSpace(float textSpace) {
        mTitle.setSpacing(textSpace);
    }

    /**
     * 标题的内间距
     */
    public void setTitlePadding(int left, int top, int right, int bottom) {
        mTitle.setPadding(left, top, right, bottom);
    }

    /**
     * Turns the back image into a logo slot: it shows the drawable with wrap-content width, full
     * height and 10dp left padding, while the title and all three right images are hidden. The
     * back-press listener from the constructor stays attached to that image.
     */
    public void showTitleImg(@DrawableRes int ResId) {
        mLeftImage.setImageResource(ResId);
        mTitle.setVisibility(View.GONE);
        mRightImage.setVisibility(View.GONE);
        mRightImage2.setVisibility(View.GONE);
        mRightImage3.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLeftImage.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        mLeftImage.setPadding(DensityUtil.dip2px(10), 0, 0, 0);
    }


    /**
     * Source-retained marker for onlyShowTitle's argument; it is not present at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface HorizontalType {
    }

    /**
     * color is a resolved color int, not a resource id.
     */
    public void setTitle(String str, int color) {
        mTitle.setText(str);
        mTitle.setTextColor(color);
    }

    public void setTitle(@StringRes int resId) {
        // Context.getText keeps any styling of the string resource.
        mTitle.setText(getContext().getText(resId));
    }

    /**
     * 只显示标题，标题靠左，隐藏其余按钮
     */
    public void onlyShowTitle(@HorizontalType int type) {
        // 23dp converted to pixels becomes both side margins of the title container, and the title
        // is aligned to that container's left edge.
        int pixelsLeft = DensityUtil.dip2px(23);
        ((RelativeLayout.LayoutParams) mTitle.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ((RelativeLayout.LayoutParams) rl_title_layout.getLayoutParams()).setMargins(pixelsLeft, 0, pixelsLeft, 0);
        // Only the title remains; the back image and the right-hand row are hidden.
        hideAllMenu();
    }

    /**
     * 右侧文字
     *
     * @param content 文字内容
     * @return 添加的文字控件
     */
    public TextView setRightText(String content) {
        // Each call appends one more 16sp TextView, centered with a 15dp right margin, so two
        // calls leave two items; it is returned for the caller to style or give a listener.
        TextView view = new TextView(getContext());
        view.setText(content);
        view.setTextSize(16);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.CENTER;
        param.rightMargin = DensityUtil.dip2px(15);
        mMenusLayout.addView(view, param);
        return view;
    }

    /**
     * 设置标题左右边距
     */
    public void setTitleMargin() {
        RelativeLayout.LayoutParams paramsLeft = (RelativeLayout.LayoutParams) rl_title_layout.getLayoutParams();
        // 50dp on each side leaves room for the back and right-hand controls; setLayoutParams is
        // called so the change triggers a new layout.
        paramsLeft.setMargins(DensityUtil.dip2px(50), 0, DensityUtil.dip2px(50), 0);
        rl_title_layout.setLayoutParams(paramsLeft);
    }


    private void addLeftClickListener() {
        // The cast needs the header's context to be an Activity; otherwise a ClassCastException is
        // thrown when the image is clicked.
        mLeftImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ((Activity) getContext()).onBackPressed();
            }
        });
    }

    /**
     * 隐藏返回按钮
     */
    public void hideBackView() {
        mLeftImage.setVisibility(View.GONE);
        // Disabling as well as hiding stops the image from handling clicks if it becomes visible
        // again.
        mLeftImage.setEnabled(false);
    }

    /**
     * 显示文字按钮
     */
    public void showTextBackView() {
        // The cancel text has no click handler until addLeftTextClickListener is called.
        mTvBack.setVisibility(View.VISIBLE);
        mTvBack.setText("取消");
    }

    /**
     * 设置文字按钮颜色
     */
    public void setTextBackColor(@ColorRes int textBackColorResId) {
        mTvBack.setTextColor(getResources().getColor(textBackColorResId));
    }

    public void addLeftTextClickListener() {
        // Same back-press behaviour and Activity requirement as the back image.
        mTvBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ((Activity) getContext()).onBackPressed();
            }
        });
    }

    /**
     * 隐藏所有选项
     */
    public void hideAllMenu() {
        mLeftImage.setVisibility(View.GONE);
        mMenusLayout.setVisibility(View.GONE);
    }


    /**
     * 加载右侧图片1
     */
    public void loadImgRight01(String imgUrl, Drawable placeHolder) {
        GlideUtil.load(getContext(), imgUrl, placeHolder, mRightImage);
    }

    /**
     * The resource id is turned into a Drawable through ContextCompat, then handed to
     * GlideUtil.load with the first right image as target.
     */
    public void loadImgRight01(String url, @DrawableRes int placeHolder) {
        GlideUtil.load(getContext(), url, ContextCompat.getDrawable(getContext(), placeHolder), mRightImage);
    }

    /**
     * Same as the resource overload, but the source is a local file.
     */
    public void loadImgRight01(File file, @DrawableRes int placeHolder) {
        GlideUtil.load(getContext(), file, ContextCompat.getDrawable(getContext(), placeHolder), mRightImage);
    }

    /**
     * 加载右侧图片2
     */
    public void loadImgRight02(String imgUrl, Drawable placeHolder) {
        GlideUtil.load(getContext(), imgUrl, placeHolder, mRightImage2);
    }

    public void loadImgRight02(String imgUrl, @DrawableRes int placeHolder) {
        // Same resolution as loadImgRight01, targeting the second right image.
        GlideUtil.load(getContext(), imgUrl, ContextCompat.getDrawable(getContext(), placeHolder), mRightImage2);
    }

    /**
     * 加载右侧图片3
     */
    public void loadImgRight03(String imgUrl, Drawable placeHolder) {
        GlideUtil.load(getContext(), imgUrl, placeHolder, mRightImage3);
    }

    public void loadImgRight03(String imgUrl, @DrawableRes int placeHolder) {
        // Same resolution, targeting the third right image.
        GlideUtil.load(getContext(), imgUrl, ContextCompat.getDrawable(getContext(), placeHolder), mRightImage3);
    }

    public void setClickAction(OnClickListener listener) {
        // The listener goes on the title only, not on the whole header.
        mTitle.setOnClickListener(listener);
    }

}
