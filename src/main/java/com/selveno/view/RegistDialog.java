/*
 * AlertDialog with two buttons that run listeners supplied by the caller, plus a user number set
 * through setUserNum. setCancelable(false) is applied in onCreate, so the back key does not close
 * it; closing is left to the listeners or the caller.
 */
package com.selveno.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selveno.shundao.R;

public class RegistDialog extends AlertDialog {
    Context context;
    View.OnClickListener leftClickListener;
    View.OnClickListener rightClickListener;

    public RegistDialog(Context context, View.OnClickListener leftClickListener,
            View.OnClickListener rightClickListener) {
        super(context, R.style.registdialog);
        this.context = context;
        this.leftClickListener = leftClickListener;
        this.rightClickListener = rightClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_regist);
        findViewById(R.id.btn_left).setOnClickListener(leftClickListener);
        findViewById(R.id.btn_right).setOnClickListener(rightClickListener);
        this.setCancelable(false);
    }

    /**
     * Call this only after the dialog has been shown, since the text view exists only once
     * onCreate has set the layout.
     */
    public void setUserNum(String usernum) {
        ((TextView) findViewById(R.id.txt_usernum)).setText(usernum);
    }

}
