// Stand-in for QMUI arch (not served): an AppCompatActivity whose content sits in a SwipeBackLayout and whose back press goes through doOnBackPressed().
package com.qmuiteam.qmui.arch;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class QMUIActivity extends AppCompatActivity {

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, new SwipeBackLayout(this), false));
    }

    @Override
    public void setContentView(View view) {
        SwipeBackLayout swipeBackLayout = new SwipeBackLayout(this);
        swipeBackLayout.addView(view, view.getLayoutParams() != null ? view.getLayoutParams()
                : new SwipeBackLayout.LayoutParams(SwipeBackLayout.LayoutParams.MATCH_PARENT, SwipeBackLayout.LayoutParams.MATCH_PARENT));
        super.setContentView(swipeBackLayout);
    }

    @Override
    public void onBackPressed() {
        doOnBackPressed();
    }

    protected void doOnBackPressed() {
        super.onBackPressed();
    }
}
