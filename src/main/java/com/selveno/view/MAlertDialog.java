/*
 * Single-button alert whose title and content are filled in after creation. The button dismisses
 * it, while outside touches are ignored.
 */
package com.selveno.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selveno.shundao.R;

public class MAlertDialog extends Dialog implements android.view.View.OnClickListener {
    private TextView txt_title;
    private TextView txt_content;

    public MAlertDialog(Context context) {
        super(context, R.style.mydialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_malert);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.btn_right).setOnClickListener(this);
        txt_title = (TextView) findViewById(R.id.title);
        txt_content = (TextView) findViewById(R.id.content);
    }

    @Override
    public void onClick(View v) {
        // Only btn_right uses this listener.
        this.dismiss();
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitle(String title) {
        // For String arguments this overload wins over Dialog's setTitle(CharSequence), so it
        // writes to the layout's title view and not the window title. txt_title exists only after
        // onCreate, and a null title keeps the current text.
        if (title != null) {
            txt_title.setText(title);
        }
    }

    public void setContent(String content) {
        // Before onCreate the call is silently skipped, and the text is not kept for later.
        if (txt_content != null) {
            txt_content.setText(content);
        }
    }

}
