/*
 * Hosts the main screen: three tab pages (home, sign, mine fragments) in a pager that cannot be
 * swiped and is driven by a bottom tab segment, plus a banner and a VIP ad for users who are not
 * VIP. init runs setupTabs, then setupViewPager, then setupBannerAd. The tabs must exist before
 * the pager is linked, because the link is made with a flag that keeps hand-built tabs. Every view
 * is fetched through findCachedView, whose map all setup methods share.
 */
package com.velvivan.signature.fast;

import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.velvivan.signature.fast.ad.AdActivity;
import com.velvivan.signature.fast.adapter.FragmentAdapter;
import com.velvivan.signature.fast.base.BaseFragment;
import com.velvivan.signature.fast.loginAndVip.UserManager;
import com.velvivan.signature.fast.fragment.HomeFragment;
import com.velvivan.signature.fast.loginAndVip.ui.MineFragment;
import com.velvivan.signature.fast.fragment.SignFragment;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITab;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import java.util.ArrayList;
import java.util.HashMap;

public final class MainActivity extends AdActivity {
    /**
     * Maps view ids to views already found. It is created lazily on the first lookup.
     */
    private HashMap<Integer, View> viewCache;

    private void setupViewPager() {
        // The fragment order must match the tab order built in setupTabs: index 0 home, 1 sign, 2
        // mine.
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        fragments.add(new HomeFragment());
        fragments.add(new SignFragment());
        fragments.add(new MineFragment());
        QMUIViewPager pager = (QMUIViewPager) findCachedView(R.id.pager);
        // Swiping is turned off right after this, so pages change only through the tab segment.
        pager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragments));
        ((QMUIViewPager) findCachedView(R.id.pager)).setSwipeable(false);
        ((QMUIViewPager) findCachedView(R.id.pager)).addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int value) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int value) {
                // Only page 0 (home) gets a light-mode status bar; selecting page 1 or 2 switches
                // to dark mode.
                if (value == 0) {
                    QMUIStatusBarHelper.setStatusBarLightMode(MainActivity.this);
                } else {
                    QMUIStatusBarHelper.setStatusBarDarkMode(MainActivity.this);
                }
            }
        });
        ((QMUITabSegment) findCachedView(R.id.tab_segment)).setupWithViewPager((QMUIViewPager) findCachedView(R.id.pager), false);
    }

    private void setupTabs() {
        // One builder makes all three tabs. The style set in the next lines carries over to every
        // build call, and only the icons and label are replaced between builds.
        QMUITabBuilder builder = ((QMUITabSegment) findCachedView(R.id.tab_segment)).tabBuilder();
        builder.setTypeface(null, Typeface.DEFAULT_BOLD);
        builder.setSelectedIconScale(1.0f);
        // Normal and selected text both use 13sp, so the label size does not change on selection.
        builder.setTextSize(QMUIDisplayHelper.sp2px(this, 13), QMUIDisplayHelper.sp2px(this, 13));
        builder.setDynamicChangeIconColor(false);
        builder.skinChangeWithTintColor(false);
        builder.setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.tab1_nor));
        builder.setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.tab1_sel));
        builder.setText("首页");
        QMUITab homeTab = builder.build(this);
        builder.setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.tab2_nor));
        builder.setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.tab2_sel));
        builder.setText("签名");
        QMUITab signTab = builder.build(this);
        builder.setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.tab3_nor));
        builder.setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.tab3_sel));
        builder.setText("我的");
        QMUITab mineTab = builder.build(this);
        ((QMUITabSegment) findCachedView(R.id.tab_segment)).addTab(homeTab);
        ((QMUITabSegment) findCachedView(R.id.tab_segment)).addTab(signTab);
        ((QMUITabSegment) findCachedView(R.id.tab_segment)).addTab(mineTab);
        ((QMUITabSegment) findCachedView(R.id.tab_segment)).notifyDataChanged();
    }

    private void setupBannerAd() {
        // VIP users get no banner or ad.
        if (UserManager.getInstance().isVip()) {
            return;
        }
        // Reached only when the user is not VIP; the banner goes into the layout's banner
        // container.
        FrameLayout bannerContainer = (FrameLayout) findCachedView(R.id.banner_container);
        showSecondPageAd(bannerContainer);
        showVipAd();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_main;
    }

    @Override
    protected void init() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // Order matters: the tabs are built before setupViewPager links the segment to the pager.
        setupTabs();
        setupViewPager();
        setupBannerAd();
    }

    // Looks up views by id once and caches them.
    public View findCachedView(int id) {
        // Because the map is created here, any setup method may be the first caller.
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = this.viewCache.get(id);
        // A null result from findViewById is stored but not treated as a hit, so an id with no
        // view is looked up again on every call.
        if (view != null) {
            return view;
        }
        View foundView = findViewById(id);
        this.viewCache.put(id, foundView);
        return foundView;
    }
}
