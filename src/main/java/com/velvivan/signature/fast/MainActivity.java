package com.velvivan.signature.fast;

import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.velvivan.signature.fast.adapter.MainPagerAdapter;
import com.velvivan.signature.fast.base.AppSettings;
import com.velvivan.signature.fast.base.BaseActivity;
import com.velvivan.signature.fast.base.UiHelper;
import com.velvivan.signature.fast.fragment.HomeFragment;
import com.velvivan.signature.fast.fragment.MineFragment;
import com.velvivan.signature.fast.fragment.SignFragment;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITab;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import g.e.a.o.f_2;
import g.e.a.o.m;

import java.util.ArrayList;
import java.util.HashMap;

public final class MainActivity extends BaseActivity {
    private HashMap viewCache;

    private final void setupViewPager() {
        ArrayList fragments = new ArrayList();
        fragments.add(new HomeFragment());
        fragments.add(new SignFragment());
        fragments.add(new MineFragment());
        // The tabs and pages are paired by index, so the order home, sign, mine here must match
        // the order the tabs are added in setupTabs.
        QMUIViewPager pager = (QMUIViewPager) findCachedView(ViewIds.pager);
        pager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), fragments));
        ((QMUIViewPager) findCachedView(ViewIds.pager)).setSwipeable(false);
        ((QMUIViewPager) findCachedView(ViewIds.pager)).c(new ViewPager.OnPageChangeListener() {
            @Override
            public void b(int value) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void c(int value) {
                // Page 0 (home) and every other page each trigger their own routine on this
                // activity.
                if (value == 0) {
                    m.l(MainActivity.this);
                } else {
                    m.m(MainActivity.this);
                }
            }
        });
        ((QMUITabSegment) findCachedView(ViewIds.tab_segment)).N((QMUIViewPager) findCachedView(ViewIds.pager), false);
    }

    private final void setupTabs() {
        // One builder is reused for all three tabs, so the text and style settings apply to each
        // tab. Only the icons and title are changed between builds.
        QMUITabBuilder builder = ((QMUITabSegment) findCachedView(ViewIds.tab_segment)).H();
        builder.j(null, Typeface.DEFAULT_BOLD);
        builder.g(1.0f);
        builder.i(f_2.k(this, 13), f_2.k(this, 13));
        builder.b(false);
        builder.k(false);
        builder.e(ContextCompat.getDrawable(this, R.mipmap.tab1_nor));
        builder.f(ContextCompat.getDrawable(this, R.mipmap.tab1_sel));
        builder.h("首页");
        QMUITab homeTab = builder.build(this);
        builder.e(ContextCompat.getDrawable(this, R.mipmap.tab2_nor));
        builder.f(ContextCompat.getDrawable(this, R.mipmap.tab2_sel));
        builder.h("签名");
        QMUITab signTab = builder.build(this);
        builder.e(ContextCompat.getDrawable(this, R.mipmap.tab3_nor));
        builder.f(ContextCompat.getDrawable(this, R.mipmap.tab3_sel));
        builder.h("我的");
        QMUITab mineTab = builder.build(this);
        ((QMUITabSegment) findCachedView(ViewIds.tab_segment)).q(homeTab);
        ((QMUITabSegment) findCachedView(ViewIds.tab_segment)).q(signTab);
        ((QMUITabSegment) findCachedView(ViewIds.tab_segment)).q(mineTab);
        ((QMUITabSegment) findCachedView(ViewIds.tab_segment)).B();
    }

    private final void setupBannerAd() {
        // When ads are disabled, the helper is never attached and no banner or ad is requested.
        if (AppSettings.adsDisabled) {
            return;
        }
        UiHelper uiHelper = UiHelper.getInstance();
        uiHelper.attach(this);
        uiHelper.setEnabled(false);
        FrameLayout bannerContainer = (FrameLayout) findCachedView(ViewIds.banner_container);
        showBannerAd(bannerContainer);
        showAd();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void init() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // The order matters: the tabs must be built before setupViewPager binds the segment to the
        // pager.
        setupTabs();
        setupViewPager();
        setupBannerAd();
    }

    // Looks up views by id once and caches them.
    public View findCachedView(int id) {
        // The map is created on first use. A null lookup result is stored, but get then returns
        // null, so a missing id is looked up again on every call.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View foundView = findViewById(id);
        this.viewCache.put(Integer.valueOf(id), foundView);
        return foundView;
    }
}
