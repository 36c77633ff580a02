package com.lormerel.zhongxin.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.example.showcar.R;

/**
 * A dialog without title or frame that shows the caller's own view.
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;

		public Builder(Context context) {
			this.context = context;
		}

		/** The dialog (style mydialogstyle) showing contentView. */
		public MyDialog create(View contentView) {
			MyDialog dialog = new MyDialog(context, R.style.mydialogstyle);
			dialog.setContentView(contentView);
			return dialog;
		}
	}
}
