package com.selveno.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of PickerValue items: the selected item is drawn centred with its neighbours
 * above and below; a vertical drag moves the selection and, on release, fires onSelect. The first
 * item counts as selected right after setData.
 */
public class PickerView extends View {
	private List<PickerValue> data = new ArrayList<PickerValue>();
	private int selected = 0, downSelected;
	private float offset, lastY;
	private onSelectListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public interface onSelectListener {
		void onSelect(String text, int position);
	}

	public PickerView(Context context) {
		this(context, null);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setData(List<PickerValue> list) {
		data = list == null ? new ArrayList<PickerValue>() : list;
		selected = 0;
		offset = 0;
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * Selects the item at index and fires onSelect; does nothing while there are no items.
	 */
	public void setSelected(int index) {
		if (data.isEmpty()) {
			return;
		}
		selected = Math.max(0, Math.min(index, data.size() - 1));
		offset = 0;
		invalidate();
		fire();
	}

	/** The selected item's PickerValue.position, -1 when there are no items. */
	public int getPosition() {
		return data.isEmpty() ? -1 : data.get(selected).position;
	}

	/** The selected item's text, "" when there are no items. */
	public String getValue() {
		return data.isEmpty() ? "" : data.get(selected).value;
	}

	private void fire() {
		if (listener != null) {
			listener.onSelect(getValue(), getPosition());
		}
	}

	private float itemHeight() {
		return getHeight() > 0 ? getHeight() / 5f : 40 * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = itemHeight(), density = getResources().getDisplayMetrics().density;
		for (int i = Math.max(0, selected - 3); i < data.size() && i <= selected + 3; i++) {
			float y = getHeight() / 2f + (i - selected) * h + offset;
			float d = Math.min(1, Math.abs(y - getHeight() / 2f) / (2.5f * h));
			paint.setTextSize((20 - 6 * d) * density);
			paint.setColor(Color.argb((int) (255 * (1 - 0.7f * d)), 51, 51, 51));
			Paint.FontMetrics fm = paint.getFontMetrics();
			canvas.drawText(data.get(i).value, getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float h = itemHeight();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			downSelected = selected;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			while (offset > h / 2 && selected > 0) {
				selected--;
				offset -= h;
			}
			while (offset < -h / 2 && selected < data.size() - 1) {
				selected++;
				offset += h;
			}
			offset = Math.max(-h / 2, Math.min(h / 2, offset));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			offset = 0;
			invalidate();
			if (selected != downSelected && !data.isEmpty()) {
				fire();
			}
			break;
		}
		return true;
	}
}
