/*
 * Walks the user through a four-step signature guide. For steps 2 to 4, the next button slides
 * that step's image in from the right and the previous button slides it back out to the right; no
 * image moves for step 1. Both buttons share the step field, which selects the image to animate.
 * Going past step 4 returns RESULT_OK to the caller and closes the screen.
 */
package com.velvivan.signature.fast.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvivan.signature.fast.R;
import com.velvivan.signature.fast.ad.AdActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import com.qmuiteam.qmui.util.QMUIDirection;
import com.qmuiteam.qmui.util.QMUIViewHelper;

import java.util.HashMap;

public final class SignatureStepActivity extends AdActivity {
    private HashMap<Integer, View> viewCache;
    /**
     * This is the current step, from 1 to 4 while the guide is shown. The next button can raise it
     * to 5, which finishes the activity.
     */
    private int step = 1;

    private void animateRightToLeft(View view) {
        // Both animations last 200 ms: slideIn enters from the right, and slideOut leaves toward
        // the right.
        QMUIViewHelper.slideIn(view, 200, null, true, QMUIDirection.RIGHT_TO_LEFT);
    }

    private void animateLeftToRight(View view) {
        QMUIViewHelper.slideOut(view, 200, null, true, QMUIDirection.LEFT_TO_RIGHT);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_signature_step;
    }

    @Override
    protected void init() {
        ((QMUITopBarLayout) findCachedView(R.id.top_bar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findCachedView(R.id.tv_sign_step_pre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The counter is lowered first, so each branch names the step being returned to
                // and removes the image above it. For example, going from 2 back to 1 hides the
                // previous button and slides out the step 2 image.
                step = step - 1;
                ImageView stepImage;
                if (step == 1) {
                    findCachedView(R.id.tv_sign_step_pre).setVisibility(View.GONE);
                    stepImage = (ImageView) findCachedView(R.id.iv_sign_step2);
                } else if (step == 2) {
                    // Going from 3 back to 2 removes the step 3 image. Going from 4 back to 3 also
                    // restores the next button's label before the step 4 image leaves.
                    stepImage = (ImageView) findCachedView(R.id.iv_sign_step3);
                } else if (step == 3) {
                    ((TextView) findCachedView(R.id.tv_sign_step_next)).setText("下一步");
                    stepImage = (ImageView) findCachedView(R.id.iv_sign_step4);
                } else {
                    return;
                }
                animateLeftToRight(stepImage);
            }
        });
        findCachedView(R.id.tv_sign_step_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                step = step + 1;
                ImageView stepImage;
                // Example: from step 1 the counter becomes 2, the previous button appears and the
                // step 2 image slides in.
                if (step == 2) {
                    findCachedView(R.id.tv_sign_step_pre).setVisibility(View.VISIBLE);
                    stepImage = (ImageView) findCachedView(R.id.iv_sign_step2);
                } else if (step == 3) {
                    stepImage = (ImageView) findCachedView(R.id.iv_sign_step3);
                } else if (step == 4) {
                    ((TextView) findCachedView(R.id.tv_sign_step_next)).setText("知道了");
                    // At step 4 the next button gets its final label, so the following tap reaches
                    // step 5.
                    stepImage = (ImageView) findCachedView(R.id.iv_sign_step4);
                } else if (step == 5) {
                    // Past the last step: report success and close.
                    setResult(RESULT_OK);
                    finish();
                    return;
                } else {
                    return;
                }
                animateRightToLeft(stepImage);
            }
        });
        showVipAd();
        showSecondPageAd((FrameLayout) findCachedView(R.id.banner_container));
    }

    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = this.viewCache.get(id);
        if (view != null) {
            return view;
        }
        View foundView = findViewById(id);
        this.viewCache.put(id, foundView);
        return foundView;
    }
}
