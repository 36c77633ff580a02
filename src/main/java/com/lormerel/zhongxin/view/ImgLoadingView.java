package com.lormerel.zhongxin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image of the loading dialog (layout loading, id imgLoading). BaseActivity gives it the
 * frame animation R.anim.loading as background and starts it.
 */
public class ImgLoadingView extends ImageView {

	public ImgLoadingView(Context context) {
		super(context);
	}

	public ImgLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
