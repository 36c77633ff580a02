/*
 * Collects styled pieces in one builder. Each append returns this for chaining, and parse can be
 * called at any time to show everything appended so far.
 */
package com.lormerel.zhongxin.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * 拼接不同字号、颜色的文字。append adds a piece (size in sp, ARGB colour); parse puts the whole
 * text into a TextView.
 */
public class TextParser {
	private Context context;
	private SpannableStringBuilder builder = new SpannableStringBuilder();

	public TextParser(Context context) {
		this.context = context;
	}

	public TextParser append(String text, int size, int color) {
		int start = builder.length();
		builder.append(text);
		int end = builder.length();
		// Converts sp to px with rounding; for example, 16 sp at a scaledDensity of 2.0 gives 32 +
		// 0.5 = 32.5, which the cast truncates to 32.
		int px = (int) (size * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
		builder.setSpan(new AbsoluteSizeSpan(px), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new ForegroundColorSpan(color), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return this;
	}

	public void parse(TextView textView) {
		textView.setText(builder);
	}
}
