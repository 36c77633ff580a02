/*
 * Implements the share-content customization callback with an empty onShare, so no platform's
 * share parameters are altered here.
 */
package com.lormerel.zhongxin.utils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

/*****************************
 * * 功能说明: 自定义授权分享内容回调 *
 *****************************/
public class ShareContentCustomizeDemo implements
		ShareContentCustomizeCallback {
	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
	}
}
