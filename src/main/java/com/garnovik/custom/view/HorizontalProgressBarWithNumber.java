/*
 * Horizontal progress bar that draws its progress as a centred whole-number percentage over the
 * bar the platform already paints.
 */
package com.garnovik.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * 水平进度条，中间显示百分比
 */
public class HorizontalProgressBarWithNumber extends ProgressBar {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		// Converts 12sp to pixels for the current display, so the text scales with the user's font
		// setting.
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	// 高度至少容纳百分比文字
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int textHeight = (int) Math.ceil(mPaint.descent() - mPaint.ascent());
		// Raises the measured height to at least the text height, while resolveSize still respects
		// the parent's measure spec.
		setMeasuredDimension(getMeasuredWidth(), resolveSize(Math.max(getMeasuredHeight(), textHeight), heightMeasureSpec));
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Integer percent: progress 37 of max 200 gives 3700/200 = 18%. A max of 0 is treated as
		// 1, so there is never a division by zero.
		String text = getProgress() * 100 / Math.max(1, getMax()) + "%";
		// ascent is negative, so subtracting half of descent plus ascent moves the baseline down
		// until the text's vertical centre sits on the view's middle.
		float y = getHeight() / 2f - (mPaint.descent() + mPaint.ascent()) / 2;
		canvas.drawText(text, getWidth() / 2f, y, mPaint);
	}
}
