/*
 * SeekBar that ignores touches starting away from the thumb, so a stray tap cannot jump playback.
 * Once a touch is accepted, the platform SeekBar handles the rest of the gesture.
 */
package com.lordetro.captune.view.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class OnlySeekableSeekBar extends SeekBar {

	public OnlySeekableSeekBar(Context context) {
		super(context);
	}

	public OnlySeekableSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OnlySeekableSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int width = getWidth();
			int availableWidth = width - getPaddingLeft() - getPaddingRight();

			int x = (int) event.getX();
			float scale;
			float progress = 0;
			if (x < getPaddingLeft()) {
			    scale = 0.0f;
			} else if (x > width - getPaddingRight()) {
			    scale = 1.0f;
			} else {
			    scale = (float) (x - getPaddingLeft()) / (float) availableWidth;
			}
			progress += scale * getMax();

			if (progress < 0) {
			    progress = 0;
			} else if (progress > getMax()) {
			    progress = getMax();
			}

			// only accept touches that start near the current thumb position
			if (Math.abs(progress - getProgress()) < 10 && super.onTouchEvent(event)) {
			    return true;
			} else {
			    return false;
			}
		}

		return super.onTouchEvent(event);
	}

}
