/*
 * Shows a two-choice dialog as soon as it is constructed, plus a third control that only closes
 * it. Tapping either choice first notifies the optional Listener and then dismisses the dialog.
 * Titles given to the constructor replace the layout's text only when they are non-empty.
 */
package com.velvivan.signature.fast.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.velvivan.signature.fast.R;

public class Adddialog extends Dialog {

    private String title1="";
    private String title2="";

    public Adddialog(Context context) {
        super(context, R.style.CustomDialog);
        // show() runs onCreate and initView on the first call, so the dialog is visible before
        // setListener can be chained; this still works because the listener is read when a click
        // happens, not when the views are set up.
        show();
    }

    public Adddialog(Context context,String title1,String title2) {
        super(context, R.style.CustomDialog);
        // The titles must be assigned before show(), since initView reads them while show() is
        // running.
        this.title1=title1;
        this.title2=title2;
        show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add);
        initView();
    }

    private Listener listener;

    private void initView() {
        TextView txt1 = findViewById(R.id.bottompopupwindowadd1);
        txt1.setOnClickListener(v -> {
            if (listener != null) {
                listener.onfirst();
            }
            Adddialog.this.dismiss();
        });

        TextView txt2 = findViewById(R.id.bottompopupwindowadd2);
        txt2.setOnClickListener(v -> {
            if (listener != null) {
                listener.onsecoend();
            }
            Adddialog.this.dismiss();
        });

        findViewById(R.id.qib1).setOnClickListener(v -> Adddialog.this.dismiss());


        // A null or empty title leaves the text that the layout provides.
        if(title1!=null&&!title1.isEmpty()){
            txt1.setText(title1);
        }


        if(title2!=null&&!title2.isEmpty()){
            txt2.setText(title2);
        }
    }

    public Adddialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public interface Listener {
        void onfirst();
        void onsecoend();
    }
}
