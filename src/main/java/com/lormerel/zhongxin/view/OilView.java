/*
 * Draws three gauges from three int fields; each update method sets one field and calls
 * invalidate, so the whole view redraws.
 */
package com.lormerel.zhongxin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 仪表盘：water temperature (50-130 ℃) on the left, speed (0-240 km/h) in the middle and fuel
 * (0-100 %) on the right, each a 270° dial with a needle and its value.
 */
public class OilView extends View {
	/**
	 * water starts at 50, the low end of its dial, so each gauge starts empty.
	 */
	private int speed, water = 50, oil;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public OilView(Context context) {
		super(context);
	}

	public OilView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 车速 km/h */
	public void update(int speed) {
		this.speed = speed;
		invalidate();
	}

	/** 水温 ℃ */
	public void updateWater(int water) {
		this.water = water;
		invalidate();
	}

	/** 油量 % */
	public void updateOil(int oil) {
		this.oil = oil;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each dial is centered in one third of the width, with a radius capped by half that third
		// or half the height. The speed dial is larger, at 0.9 of that radius against 0.7.
		float third = getWidth() / 3f, r = Math.min(third / 2f, getHeight() / 2f);
		float cy = getHeight() / 2f;
		drawDial(canvas, third / 2f, cy, r * 0.7f, water, 50, 130, "℃", Color.rgb(255, 120, 0));
		drawDial(canvas, third * 1.5f, cy, r * 0.9f, speed, 0, 240, "km/h", Color.rgb(30, 144, 255));
		drawDial(canvas, third * 2.5f, cy, r * 0.7f, oil, 0, 100, "%", Color.rgb(40, 180, 40));
	}

	private void drawDial(Canvas canvas, float cx, float cy, float r, int value, int min, int max, String unit, int color) {
		// The value is clamped before mapping, e.g. 120 km/h of 0 to 240 gives 135°, and water 150
		// ℃ is treated as 130 and gives 270°. The text still shows the unclamped value.
		float sweep = 270f * (Math.max(min, Math.min(value, max)) - min) / (max - min);
		oval.set(cx - r, cy - r, cx + r, cy + r);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(r / 8);
		paint.setColor(Color.LTGRAY);
		// Angles run clockwise from the right, so starting at 135° and sweeping 270° leaves the
		// gap at the bottom.
		canvas.drawArc(oval, 135, 270, false, paint);
		paint.setColor(color);
		canvas.drawArc(oval, 135, sweep, false, paint);
		// The needle points at the end of the colored arc and reaches 0.8 of the radius.
		double angle = Math.toRadians(135 + sweep);
		paint.setStrokeWidth(r / 20);
		canvas.drawLine(cx, cy, cx + (float) (Math.cos(angle) * r * 0.8), cy + (float) (Math.sin(angle) * r * 0.8), paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(r / 3);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(value + unit, cx, cy + r * 0.7f, paint);
	}
}
