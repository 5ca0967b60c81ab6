/*
 * Two-button reminder dialog whose title, message and button labels default to a ride-grab notice.
 * The constructors keep the defaults, hide the title, or take a type that can hide the left
 * button. setContent, setLeft and setRight update the live views once onCreate has cached them.
 * setTitle only changes the stored string, which onCreate reads, so it affects only a dialog not
 * yet created.
 */
package com.selveno.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selveno.constants.ConstantValue;
import com.selveno.shundao.R;

public class RemindDialog extends AlertDialog {
    Context context;
    View.OnClickListener leftClickListener;
    View.OnClickListener rightClickListener;
    TextView txt_content;
    Button btn_left;
    Button btn_right;
    String title = "提示";
    String content = "抢单成功，预付起步5里程（2km）\n遵守时间，文明乘车";
    String left = "关闭";
    String right = "联系车主";
    /**
     * Must be non-null, because onCreate unboxes it to choose the title's visibility.
     */
    Boolean show_title = true;
    /**
     * SURE hides the left button and its divider; any other value shows both.
     */
    int type = ConstantValue.CANCEL_SURE;

    public RemindDialog(Context context, View.OnClickListener leftClickListener,
            View.OnClickListener rightClickListener) {
        super(context, R.style.mydialog);
        this.context = context;
        this.leftClickListener = leftClickListener;
        this.rightClickListener = rightClickListener;
    }

    public RemindDialog(Context context, View.OnClickListener leftClickListener,
            View.OnClickListener rightClickListener, Boolean show) {
        super(context, R.style.mydialog);
        this.context = context;
        this.leftClickListener = leftClickListener;
        this.rightClickListener = rightClickListener;
        show_title = show;
    }

    /**
     * This is the only constructor that sets type; the others keep the default.
     */
    public RemindDialog(Context context, int type, View.OnClickListener leftClickListener,
            View.OnClickListener rightClickListener) {
        super(context, R.style.mydialog);
        this.context = context;
        this.leftClickListener = leftClickListener;
        this.rightClickListener = rightClickListener;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires an Activity context; any other Context throws ClassCastException here.
        setContentView(((Activity) context).getLayoutInflater()
                .inflate(R.layout.layout_dialog, null));
        ((TextView) findViewById(R.id.title)).setText(title);
        ((TextView) findViewById(R.id.content)).setText(content);
        findViewById(R.id.title).setVisibility(show_title ? View.VISIBLE : View.GONE);
        btn_left = ((Button) findViewById(R.id.btn_left));
        btn_left.setText(left);
        // A null listener leaves the button with no click handler, so a tap neither acts nor
        // dismisses.
        if (leftClickListener != null) btn_left.setOnClickListener(leftClickListener);
        btn_right = ((Button) findViewById(R.id.btn_right));
        btn_right.setText(right);
        if (rightClickListener != null) btn_right.setOnClickListener(rightClickListener);
        // With type SURE only the right button remains.
        if (type == ConstantValue.SURE) {
            findViewById(R.id.btn_left).setVisibility(View.GONE);
            findViewById(R.id.grey_view).setVisibility(View.GONE);
        }
        // Cached only after the content has been set from the field above; a setContent call made
        // before this point just stores the string for this method to use.
        this.txt_content = ((TextView) findViewById(R.id.content));
    }

    /**
     * Only replaces the stored listeners, which onCreate attaches, so it must be called before the
     * dialog is first shown to take effect.
     */
    public void setBothOnclick(View.OnClickListener listener) {// 两个按钮都为一个点击事件
        leftClickListener = listener;
        rightClickListener = listener;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
        if (txt_content != null)
            txt_content.setText(content);
    }

    /**
     * Swapping the context before onCreate changes which Activity inflates the layout.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLeft() {
        return left;
    }

    public void setLeft(String left) {
        this.left = left;
        if (btn_left != null)
            btn_left.setText(left);
    }

    public String getRight() {
        return right;
    }

    public void setRight(String right) {
        this.right = right;
        if (btn_right != null)
            btn_right.setText(right);
    }

    /**
     * If the title view is not found, nothing happens. show_title itself is left unchanged.
     */
    public void hideTitle() {
        if (findViewById(R.id.title) != null)
            findViewById(R.id.title).setVisibility(View.GONE);
    }
}
