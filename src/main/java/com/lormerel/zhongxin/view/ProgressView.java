package com.lormerel.zhongxin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.example.showcar.R;

/**
 * 圆环进度：a ring between the large and the small circle, filled clockwise from the top by
 * progress/max. Attributes from the progress_view styleable; radii default to the view's size.
 */
public class ProgressView extends View {
	private float largeR, smallR;
	private int largeColor, smallColor, progressColor, max, progress, type;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public ProgressView(Context context) {
		this(context, null);
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.progress_view);
		largeR = a.getDimension(R.styleable.progress_view_large_circle_r, 0);
		largeColor = a.getColor(R.styleable.progress_view_large_circle_color, 0xFFDDDDDD);
		smallR = a.getDimension(R.styleable.progress_view_small_circle_r, 0);
		smallColor = a.getColor(R.styleable.progress_view_small_circle_color, Color.WHITE);
		progressColor = a.getColor(R.styleable.progress_view_progress_color, 0xFF1E90FF);
		max = a.getInteger(R.styleable.progress_view_max, 100);
		progress = a.getInteger(R.styleable.progress_view_progress, 0);
		a.recycle();
	}

	/** The scan progress (type 0). */
	public void updateProgress(int progress) {
		updateProgress(progress, 0);
	}

	/**
	 * type 0: scan progress; 1: the final score, drawn red when it is below 60.
	 */
	public void updateProgress(int progress, int type) {
		this.progress = Math.max(0, Math.min(progress, max));
		this.type = type;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float r = largeR > 0 ? largeR : Math.min(cx, cy);
		paint.setColor(largeColor);
		canvas.drawCircle(cx, cy, r, paint);
		paint.setColor(type == 1 && progress < 60 ? Color.RED : progressColor);
		oval.set(cx - r, cy - r, cx + r, cy + r);
		canvas.drawArc(oval, -90, max > 0 ? 360f * progress / max : 0, true, paint);
		paint.setColor(smallColor);
		canvas.drawCircle(cx, cy, smallR > 0 ? smallR : r * 0.8f, paint);
	}
}
