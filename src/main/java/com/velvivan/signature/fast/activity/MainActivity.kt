/*
 * Main screen with four bottom tabs over a non-swipeable pager of four fragments, a banner ad and,
 * for non-VIP users, a promotional dialog. init sets a fade transition, builds the tabs, then the
 * pages, and initPages binds the tabs to the pager. Tab order must therefore match fragment order:
 * home, documents, signature library, mine. queryVipCardConfig posts a form request. On a 200 code
 * with a non-empty image URL, it loads the image with Glide and shows it in a dialog whose action
 * opens the VIP center.
 */
package com.velvivan.signature.fast.activity

import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.velvivan.signature.fast.base.BaseFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.velvivan.signature.fast.R
import com.velvivan.signature.fast.ad.AdActivity
import com.velvivan.signature.fast.adapter.FragmentAdapter
import com.velvivan.signature.fast.fragment.DocFragment
import com.velvivan.signature.fast.fragment.HomeFragment
import com.velvivan.signature.fast.fragment.SignFragment
import com.velvivan.signature.fast.loginAndVip.UserManager
import com.velvivan.signature.fast.loginAndVip.model.VipCardConfigModel
import com.velvivan.signature.fast.loginAndVip.ui.ActivityTipsDialog
import com.velvivan.signature.fast.loginAndVip.ui.MineFragment
import com.velvivan.signature.fast.loginAndVip.ui.VipCenterActivity
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.tab.QMUITab
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder
import com.rxjava.rxlife.RxLife
import kotlinx.android.synthetic.main.activity_main.*
import rxhttp.wrapper.param.RxHttp

class MainActivity : AdActivity() {
    override fun init() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        initTabs()
        initPages()
        queryVipCardConfig()
        showSecondPageAd(bannerView)
    }

    override fun getContentViewId(): Int = R.layout.activity_main

    /**
     * 初始化Tab
     */
    private fun initTabs() {
        pager.setSwipeable(false)//禁止左右滑动
        // The same pixel size, 10sp converted to pixels, is given for normal and selected text, so
        // labels keep their size when selected.
        val selectedTextSize = QMUIDisplayHelper.sp2px(this, 10)
        val windowTabBuilder = tabs.tabBuilder()
        // One builder serves all four tabs, so the grey #CACACA normal color, blue #49A7FC
        // selected color and text size set here apply to each.
        windowTabBuilder.setSelectedIconScale(1f)
            .setTextSize(selectedTextSize, selectedTextSize)
            .setColor(
                Color.parseColor("#CACACA"),
                Color.parseColor("#49A7FC")
            )
            .setDynamicChangeIconColor(false)
            .skinChangeWithTintColor(false)
        tabs.addTab(getTab(windowTabBuilder, R.mipmap.tab1_nor, R.mipmap.tab1_sel, "首页"))
        tabs.addTab(getTab(windowTabBuilder, R.mipmap.tab2_nor, R.mipmap.tab2_sel, "文档"))
        tabs.addTab(getTab(windowTabBuilder, R.mipmap.tab3_nor, R.mipmap.tab3_sel, "签名库"))
        tabs.addTab(getTab(windowTabBuilder, R.mipmap.tab4_nor, R.mipmap.tab4_sel, "我的"))
        // Refreshes the tab segment once, after all four tabs have been added.
        tabs.notifyDataChanged()
    }

    /**
     * 封装、获取Tab
     */
    private fun getTab(
        builder: QMUITabBuilder, @DrawableRes normalDrawableId: Int, @DrawableRes selectedDrawableId: Int,
        title: String
    ): QMUITab {
        // The shared builder is mutated on each call, so every tab overwrites the previous tab's
        // icons and text before build.
        return builder.setNormalDrawable(ContextCompat.getDrawable(this, normalDrawableId))
            .setSelectedDrawable(ContextCompat.getDrawable(this, selectedDrawableId))
            .setText(title)
            .build(this)
    }

    /**
     * 初始页面
     */
    private fun initPages() {
        val fragments = ArrayList<BaseFragment>()
        fragments.add(HomeFragment())
        fragments.add(DocFragment())
        fragments.add(SignFragment())
        fragments.add(MineFragment())
        pager.adapter = FragmentAdapter(supportFragmentManager, fragments)
        // A limit equal to the page count keeps all four fragments alive, so switching tabs does
        // not recreate them.
        pager.offscreenPageLimit = fragments.size
        // Passing false keeps the titles set in initTabs instead of taking titles from the pager
        // adapter.
        tabs.setupWithViewPager(pager, false)
    }

    private fun queryVipCardConfig() {
        val userInfo = UserManager.getInstance()
        // VIP users never send the request, so they never see the promotion.
        if (userInfo.isVip()) {
            return
        }
        RxHttp.postForm("api/vip/queryVipCardConfig")
            .add("key", "YOUR_VIP_CARD_CONFIG_KEY")
            .asClass(VipCardConfigModel::class.java)
            .to(RxLife.toMain(this)).subscribe({ data ->
                if (data.code != 200) {
                    return@subscribe
                }
                // A missing or empty image URL means there is nothing to show, so no dialog
                // appears.
                if (data.obj.imageUrl.isNullOrEmpty()) {
                    return@subscribe
                }
                Glide.with(mContext).load(data.obj.imageUrl)
                    .into(object : CustomTarget<Drawable>() {
                        // The dialog only opens after the image has finished loading, and it uses
                        // the loaded drawable.
                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                            ActivityTipsDialog.showDialog(mContext, resource, object : ActivityTipsDialog.VipTipListener {
                                override fun doEvent() {
                                    VipCenterActivity.show(mContext)
                                }
                            })
                        }

                        // Left empty because this target keeps no reference to the drawable.
                        override fun onLoadCleared(placeholder: Drawable?) {}
                    })
            }, {
                // Offline or a failed request: no promotion dialog, as for a non-200 answer.
            })
    }
}
