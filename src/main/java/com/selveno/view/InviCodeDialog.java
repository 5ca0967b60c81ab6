/*
 * Dialog for entering an invitation code. The left button dismisses it and the right button runs
 * the caller's listener, which reads the code with getCode and can reset the field with clearCode.
 * Touches outside the dialog do not close it.
 */
package com.selveno.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selveno.shundao.R;

public class InviCodeDialog extends Dialog implements android.view.View.OnClickListener {
    Context context;
    View.OnClickListener rightListener;

    public InviCodeDialog(Context context, View.OnClickListener rightListener) {
        super(context, R.style.mydialog);
        this.context = context;
        this.rightListener = rightListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_invicode);
        this.setCanceledOnTouchOutside(false);
        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(rightListener);
    }

    @Override
    public void onClick(View v) {
        // Only the left button is wired to this listener, so every click that reaches here
        // dismisses the dialog.
        this.dismiss();
    }

    public String getCode() {
        EditText txt_code = (EditText) this.findViewById(R.id.txt_code);
        // Returns an empty string, not null, when the field cannot be found.
        return txt_code != null ? txt_code.getText().toString() : "";
    }

    public void clearCode(){
        // Clears the field only when it is found; otherwise the call does nothing.
        if (findViewById(R.id.txt_code) != null) {
            ((TextView) findViewById(R.id.txt_code)).setText("");
        }
    }
}
