/*
 * Feedback dialog whose left button closes it and whose right button runs the caller's listener.
 * That listener can read the entered text through getCont. Touches outside the dialog do not
 * dismiss it.
 */
package com.selveno.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.selveno.shundao.R;

public class FeedBackDialog extends Dialog implements android.view.View.OnClickListener {
    Context context;
    View.OnClickListener rightListener;

    public FeedBackDialog(Context context, View.OnClickListener rightListener) {
        super(context, R.style.mydialog);
        this.context = context;
        this.rightListener = rightListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_feedback);
        findViewById(R.id.btn_right).setOnClickListener(rightListener);
        findViewById(R.id.btn_left).setOnClickListener(this);
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        // Only the left button routes here; the right button carries the caller's listener
        // instead.
        if (v.getId() == R.id.btn_left) {
            this.dismiss();
        }
    }

    public String getCont() {
        String con = "";
        // If the input view is not found, an empty string is returned instead of reading it.
        if (findViewById(R.id.txt_phone) != null) {
            con = ((EditText) findViewById(R.id.txt_phone)).getText().toString();
        }
        return con;
    }

}
