/*
 * Tests CreditActivity's balance, its two paged lists and its tab pager. It also exports list
 * helpers that other tests import. row builds an adapter view for one data row and reads its text.
 * pullUp and pullDown act out the user's gestures by calling the refresh listener that the
 * pull-to-refresh library keeps in a private field, read here by reflection, instead of performing
 * a drag. login registers a user and stores the fields the activities read from shared
 * preferences.
 */
package com.selveno.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selveno.ServerTest;
import com.selveno.shundao.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CreditActivityTest extends ServerTest {

	/** Row i's description text as the list shows it. */
	static String row(PullToRefreshListView plv, int i) {
		return row(plv, i, R.id.txt_desc);
	}

	static String row(PullToRefreshListView plv, int i, int id) {
		ListView lv = plv.getRefreshableView();
		// Data row i sits at adapter position header count plus i. The view is built fresh, with
		// no view to recycle.
		return ((TextView) lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv).findViewById(id)).getText().toString();
	}

	/** A user's pull-up at the list end: only possible while the list's mode offers it. */
	static void pullUp(PullToRefreshListView plv) throws Exception {
		// The footer loading layout is offered only in modes that allow pulling from the end, so
		// this fails once the activity has switched the list to a mode without it.
		assertTrue("pull-up offered", plv.getMode().showFooterLoadingLayout());
		listener(plv).onPullUpToRefresh(plv);
	}

	/** A user's pull-down; while the reload is on its way the list is laid out again one pixel lower, as a parent's layout can move it. */
	static void pullDown(PullToRefreshListView plv) throws Exception {
		listener(plv).onPullDownToRefresh(plv);
		ListView lv = plv.getRefreshableView();
		// Shifts the ListView down by one pixel while the reload is still pending.
		lv.layout(lv.getLeft(), lv.getTop() + 1, lv.getRight(), lv.getBottom() + 1);
	}

	@SuppressWarnings("unchecked")
	private static OnRefreshListener2<ListView> listener(PullToRefreshListView plv) throws Exception {
		// Reads a private field of the library by name, so this breaks if the library renames that
		// field.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		return (OnRefreshListener2<ListView>) f.get(plv);
	}

	int login(String phone) throws Exception {
		int id = register(phone, "123456");
		// Stores the id, phone, password and a non-driver flag, the values the activities read
		// back from preferences.
		prefs().edit().putInt("id", id).putString("phone", phone).putString("password", "123456").putBoolean("isdriver", false).commit();
		return id;
	}

	@Test
	public void showsBalanceRecordsAndPagedBills() throws Exception {
		register("13970000002", "123456");
		int id = login("13970000001");
		for (int i = 0; i < 11; i++) {
			// Eleven gifts of cost 1 add eleven consume records. Together with the new-user grant
			// that makes 12, which is one page of 10 and a second page of 2, and a balance of 89.
			post("sendgift", "sid", "" + id, "phone", "13970000002", "cost", "1", "type", "0");
		}
		final CreditActivity a = Robolectric.buildActivity(CreditActivity.class).setup().get();
		// Three asynchronous loads are awaited together: the consume page, the credit record total
		// and the usable balance.
		waitUntil(() -> a.consumeLAdapter.list.size() == 10 && a.recordLAdapter.totalnum == 1
				&& ((TextView) a.findViewById(R.id.txt_use)).getText().toString().equals("可用89里程"));
		assertEquals("靠谱指数30", ((TextView) a.findViewById(R.id.txt_credit)).getText().toString());
		assertEquals("手机验证", row(a.creditrecordListView, 0));
		assertEquals("30", row(a.creditrecordListView, 0, R.id.txt_ralanum)); // 靠谱指数 points, not mileage
		// The record list has only one entry, so no pull-up is offered there.
		assertEquals(Mode.PULL_FROM_START, a.creditrecordListView.getMode());
		assertEquals("发红包给13970000002", row(a.creditconsumeListView, 0));
		assertTrue(row(a.creditconsumeListView, 0, R.id.txt_ralanum).endsWith("里程"));
		pullUp(a.creditconsumeListView);
		waitUntil(() -> a.consumeLAdapter.list.size() == 12);
		// Index 11, the last and oldest row, is the new-user grant.
		assertEquals("新用户赠送", row(a.creditconsumeListView, 11));
		// all loaded: no more pages to pull
		assertEquals(Mode.PULL_FROM_START, a.creditconsumeListView.getMode());

		((RadioButton) ((android.widget.RadioGroup) a.findViewById(R.id.radios)).getChildAt(2)).performClick();
		assertEquals(2, a.viewPager.getCurrentItem());
		a.viewPager.setCurrentItem(1);
		assertTrue(((RadioButton) ((android.widget.RadioGroup) a.findViewById(R.id.radios)).getChildAt(1)).isChecked());
		assertFalse(((RadioButton) ((android.widget.RadioGroup) a.findViewById(R.id.radios)).getChildAt(0)).isChecked());
	}

	@Test
	public void unknownUserIsSentToLogin() throws Exception {
		// An id that the server does not know.
		prefs().edit().putInt("id", 99999).commit();
		final CreditActivity a = Robolectric.buildActivity(CreditActivity.class).setup().get();
		// The activity marks the session as logged out by writing -1 as the id once the server
		// rejects it.
		waitUntil(() -> prefs().getInt("id", 0) == -1);
		assertEquals("未登录或登录已失效", ShadowToast.getTextOfLatestToast());
		Intent next;
		// Drains the started activities until LoginActivity appears, skipping any other activity
		// started before it.
		do {
			next = shadowOf(a).getNextStartedActivity();
		} while (next != null && !LoginActivity.class.getName().equals(next.getComponent().getClassName()));
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
