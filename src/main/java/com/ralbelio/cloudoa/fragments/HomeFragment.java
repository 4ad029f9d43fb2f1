/*
 * Home screen that shows an auto-scrolling banner of three bundled asset images inside a scroll
 * view. Tapping a slide shows a toast naming its position.
 */
package com.ralbelio.cloudoa.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.flyco.banner.anim.select.ZoomInEnter;
import com.flyco.banner.transform.DepthTransformer;
import com.flyco.banner.widget.Banner.base.BaseBanner;
import com.ralbelio.base.entity.BannerItem;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.widget.VitoOnChangeScrollView;
import com.ralbelio.base.ui.widget.banner.SimpleImageBanner;
import com.ralbelio.cloudoa.R;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {

    protected VitoOnChangeScrollView mScrollView;
    protected LinearLayout mContentLayout;

    protected SimpleImageBanner mImageBanner; // 图片轮播器

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Delegates to BaseFragment unchanged.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater,container,savedInstanceState);
    }

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_home, null);
    }

    @Override
    public void findViews() {

        mScrollView = (VitoOnChangeScrollView) contentView.findViewById(R.id.refresh_scrollview);
        mContentLayout = (LinearLayout) contentView.findViewById(R.id.ll_content);

        mImageBanner = (SimpleImageBanner) contentView.findViewById(R.id.sib_simple_usage);
    }

    @Override
    public void initHeader() {
    }

    @Override
    public void initContent() {
        //initialize banner
        List<BannerItem> imgpath = new ArrayList<BannerItem>();
        // Builds three banner items from assets sq_0.png to sq_2.png; for i = 1 the item points at
        // sq_1.png under the asset URL prefix and gets title img:1 and id id:1.
        for (int i = 0; i < 3; i++) {
            BannerItem bi = new BannerItem();
            bi.imgUrl = "file:///android_asset/" + "sq_" + i + ".png";
            bi.title = "img:" + i;
            bi.id = "id:" + i;
            imgpath.add(bi);
        }

        // Indicators are 6 by 6 with a gap of 12 and a corner radius of 3.5; startScroll begins
        // automatic paging once the source is set.
        mImageBanner
                .setIndicatorWidth(6)
                .setIndicatorHeight(6)
                .setIndicatorGap(12)
                .setIndicatorCornerRadius(3.5f)
                .setSelectAnimClass(ZoomInEnter.class)
                .setTransformerClass(DepthTransformer.class)
                .barPadding(0, 10, 0, 10)
                .setSource(imgpath)
                .startScroll();

        // A click only shows a toast with the position reported by the banner; no navigation
        // happens.
        mImageBanner.setOnItemClickL(new BaseBanner.OnItemClickL() {
            @Override
            public void onItemClick(int position) {
                Toast.makeText(getActivity(), "clicked:" + position, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void setListener() {
    }


}
