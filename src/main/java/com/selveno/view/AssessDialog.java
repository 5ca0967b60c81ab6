/*
 * Dialog that shows a fixed message, a text box and two buttons, each routed to a listener
 * supplied by the caller. The constructors only store their arguments. onCreate builds the view
 * from them, so the strings take effect only when the dialog is first created. The caller reads
 * what was typed through getContentStr, or reaches the EditText directly through getConText.
 */
package com.selveno.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selveno.shundao.R;

public class AssessDialog extends Dialog {
	Context context;
    EditText edit_content;
    String title;
    String content = "";
    String hint;
    String left;
    String right;
    View.OnClickListener leftClickListener;
    View.OnClickListener rightClickListener;

    public AssessDialog(Context context, String content, View.OnClickListener leftClickListener,
            View.OnClickListener rightClickListener) {
        super(context, R.style.mydialog);
        this.context = context;
        this.content = content;
        this.leftClickListener = leftClickListener;
        this.rightClickListener = rightClickListener;
    }

    /**
     * Any label passed as null here keeps the text the layout already defines.
     */
    public AssessDialog(Context context, String content, String title, String hint, String left,
            String right, View.OnClickListener leftClickListener, View.OnClickListener rightClickListener) {
        super(context, R.style.mydialog);
        this.context = context;
        this.content = content;
        this.title = title;
        this.hint = hint;
        this.left = left;
        this.right = right;
        this.leftClickListener = leftClickListener;
        this.rightClickListener = rightClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_assess_dialog);
        ((TextView) this.findViewById(R.id.txt_content)).setText(content);
        edit_content = (EditText) findViewById(R.id.edit_content);
        // Each optional string replaces the layout's text only when it is non-null. With the short
        // constructor, the title, hint and button labels all stay as the layout defaults.
        if (title != null) {
            ((TextView) findViewById(R.id.title)).setText(title);
        }
        if (hint != null) {
            edit_content.setHint(hint);
        }
        if (left != null) {
            ((TextView) findViewById(R.id.btn_left)).setText(left);
        }
        if (right != null) {
            ((TextView) findViewById(R.id.btn_right)).setText(right);
        }
        // Listeners are attached as given. Neither button dismisses the dialog by itself, so
        // closing it is up to the caller's listeners.
        findViewById(R.id.btn_left).setOnClickListener(leftClickListener);
        findViewById(R.id.btn_right).setOnClickListener(rightClickListener);
    }

    /**
     * edit_content is assigned only in onCreate, so call this after the dialog has been created;
     * before that the field is null.
     */
    public String getContentStr() {
        return edit_content.getText().toString();
    }

    public EditText getConText() {
        return edit_content;
    }

}
