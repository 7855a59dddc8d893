/*
 * A dialog with two tappable rows that report the tap to an optional Listener and then close. The
 * constructor shows the dialog at once, which triggers onCreate and wires the rows; setListener
 * returns the dialog, so it can be chained after construction.
 */
package com.velvivan.signature.fast.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.velvivan.signature.fast.R;

public class Sharedialog extends Dialog {
    public Sharedialog(Context context) {
        super(context, R.style.CustomDialog);
        show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        // With no listener set, a tap only dismisses the dialog.
        findViewById(R.id.ll_first).setOnClickListener(view -> {
            if(listener != null){
                listener.onfirst();
            }
            dismiss();
        });

        findViewById(R.id.ll_second).setOnClickListener(view -> {
            if(listener != null){
                listener.onsecoend();
            }
            dismiss();
        });
    }
    private  Listener listener;
    public  interface  Listener{
        void onfirst();
        void onsecoend();
    }

    public Sharedialog setListener(Listener listener) {
        this.listener = listener;
        return  this;
    }
}
