/*
 * Tests FeedBackActivity's handling of feedback text. Empty input is refused at once with a toast.
 * Whitespace-only input gets past the client, and the server's refusal arrives asynchronously. A
 * valid message finishes the activity after the server thanks the user.
 */
package com.selveno.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.selveno.ServerTest;
import com.selveno.shundao.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FeedBackActivityTest extends ServerTest {

	@Test
	public void sendsFeedbackAndRefusesEmptyText() throws Exception {
		prefs().edit().putInt("id", register("13979000001", "123456")).commit();
		final FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		a.findViewById(R.id.btn_send).performClick();
		// The empty-text refusal is synchronous, so the toast is read right after the click with
		// no wait.
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		((EditText) a.findViewById(R.id.txt_feedback)).setText("希望增加夜间模式");
		a.findViewById(R.id.btn_send).performClick();
		waitUntil(() -> a.isFinishing());
		assertEquals("反馈成功，谢谢您的意见", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void blankFeedbackIsRefusedByServer() throws Exception {
		prefs().edit().putInt("id", register("13979000002", "123456")).commit();
		final FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		((EditText) a.findViewById(R.id.txt_feedback)).setText("   ");
		a.findViewById(R.id.btn_send).performClick();
		// Three spaces pass the client's emptiness check, so this message comes from the server's
		// reply.
		waitUntil(() -> "请输入1-200字的内容".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!a.isFinishing());
	}
}
