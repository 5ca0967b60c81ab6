/*
 * Robolectric tests that the three input dialogs in this package show the texts they are given and
 * pass typed text on to the click listeners handed to their constructors. Each dialog is held in a
 * one-element array so the anonymous listener, created before the constructor returns, can still
 * reach the dialog object. The shared got array carries the value out of the listener for the
 * assertions.
 */
package com.selveno.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selveno.shundao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	/**
	 * A bare Activity, built once per test instance, serves as the host context for the dialogs.
	 */
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	final String[] got = new String[1];

	@Test
	public void assessDialogHandsBackTheTypedComment() {
		final AssessDialog[] d = new AssessDialog[1];
		// The arguments run content, title, hint, left-button text, right-button text, then the
		// left and right listeners; the assertions below check the first four texts.
		d[0] = new AssessDialog(activity, "为车主评价", "评价车主", "说点什么", "算了", "提交", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d[0].dismiss();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				got[0] = d[0].getContentStr();
			}
		});
		d[0].show();
		assertEquals("为车主评价", ((TextView) d[0].findViewById(R.id.txt_content)).getText().toString());
		assertEquals("评价车主", ((TextView) d[0].findViewById(R.id.title)).getText().toString());
		assertEquals("说点什么", d[0].getConText().getHint().toString());
		assertEquals("算了", ((TextView) d[0].findViewById(R.id.btn_left)).getText().toString());
		d[0].getConText().setText("准时，车很干净");
		// Clicking the right button runs the second listener, which copies the typed comment into
		// got.
		d[0].findViewById(R.id.btn_right).performClick();
		assertEquals("准时，车很干净", got[0]);
		// The left button runs the first listener, whose dismiss is what the final isShowing check
		// observes.
		d[0].findViewById(R.id.btn_left).performClick();
		assertFalse(d[0].isShowing());
	}

	@Test
	public void feedBackAndInviteCodeDialogsHandBackTheirText() {
		final FeedBackDialog[] f = new FeedBackDialog[1];
		// FeedBackDialog takes a single listener, used through its right button. The dialog closes
		// on the left button on its own, since this listener never dismisses it.
		f[0] = new FeedBackDialog(activity, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				got[0] = f[0].getCont();
			}
		});
		f[0].show();
		((EditText) f[0].findViewById(R.id.txt_phone)).setText("地图不准");
		f[0].findViewById(R.id.btn_right).performClick();
		assertEquals("地图不准", got[0]);
		f[0].findViewById(R.id.btn_left).performClick();
		assertFalse(f[0].isShowing());

		final InviCodeDialog[] c = new InviCodeDialog[1];
		c[0] = new InviCodeDialog(activity, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				got[0] = c[0].getCode();
				// clearCode empties the field inside the listener, which the later check that
				// getCode returns "" confirms.
				c[0].clearCode();
			}
		});
		c[0].show();
		((EditText) c[0].findViewById(R.id.txt_code)).setText("A1B2");
		c[0].findViewById(R.id.btn_right).performClick();
		assertEquals("A1B2", got[0]);
		assertEquals("", c[0].getCode());
		c[0].findViewById(R.id.btn_left).performClick();
		assertFalse(c[0].isShowing());
	}
}
