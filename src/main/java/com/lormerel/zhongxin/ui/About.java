/*
 * Shows the About screen with the app version and rows that open the operation guide, open
 * ChangeUserAct, or run an online update check. The update row stores a fresh XNUpdateManager
 * among XNGlobal's shared objects. A worker thread then fetches it and calls checkUpdate, and its
 * callbacks post messages to the handler, which shows toasts or the new-version badge on the main
 * thread. The activity registers itself with the application, and back navigation finishes it
 * through FinishActivity.
 */
package com.lormerel.zhongxin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.showcar.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lormerel.zhongxin.app.DemoApplication;
import com.lormerel.zhongxin.utils.XNGlobal;
import com.lormerel.zhongxin.utils.XNUpdateManager;

/**
 * 
 * @description TODO 本类用于：关于
 */
public class About extends BaseActivity {
	@ViewInject(R.id.View_online_update)
	private View View_online_update;// 在线升级
	@ViewInject(R.id.View_msg)
	private View View_msg;
	@ViewInject(R.id.View_operate_guider)
	private View View_operate_guider; // 操作指南
	@ViewInject(R.id.img_vision_new)
	private ImageView img_vision_new; // 版本更新检测图

	@ViewInject(R.id.tv_vision)
	private TextView tv_vision; // 版本号
	private String chkServerVer; // 服务器返回版本

	private DemoApplication app;
	/**
	 * Created on the main thread, so the worker's messages run here. Code 1 shows the badge only
	 * when chkServerVer is non-empty, 2 (from noNewVisible) shows a toast, and other codes such as
	 * 3 do nothing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (!TextUtils.isEmpty(chkServerVer))
					img_vision_new.setVisibility(View.VISIBLE);
				else
					img_vision_new.setVisibility(View.GONE);
				break;
			case 2:
				Toast.makeText(About.this, getResources()
						.getString(R.string.new_vision), Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}

		}

	};
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		private Intent intent;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The update row replaces the manager stored in onCreate, so each click checks with a
			// new instance.
			case R.id.View_online_update:
				// 在线升级
				XNGlobal.setShareObject("UpdateManager", new XNUpdateManager(
						About.this));
				// checkUpdate runs off the UI thread; its results come back only through handler
				// messages.
				new Thread() {
					@Override
					public void run() {
						final XNUpdateManager mUpdateManager = (XNUpdateManager) XNGlobal
								.getShareObject("UpdateManager");
						mUpdateManager.setUpdateVision(new XNUpdateManager.UpdateVision() {
							@Override
							public void update() {
							}

							@Override
							public void cancelUpdate() {
							}

							@Override
							public void noNewVisible() {
								handler.sendEmptyMessage(2);
							}

							@Override
							public void checkCompeleted() {
								handler.sendEmptyMessage(3);
							}
						});
						mUpdateManager.checkUpdate();
					}
				}.start();
				break;
			case R.id.View_operate_guider:
				// 操作指南
				intent = new Intent(About.this, OperateGuiderActivity.class);
				About.this.startActivity(intent);
				break;
			case R.id.View_msg:
				intent = new Intent(About.this, ChangeUserAct.class);
				About.this.startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.act_about);
		init();
		// Stored under "UpdateManager", the same key the update click overwrites and then reads
		// back.
		XNGlobal.setShareObject("UpdateManager", new XNUpdateManager(this));
	}

	private void init() {
		initViews();
		app = (DemoApplication) getApplication();
		app.addActivity(About.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initViews() {
		ViewUtils.inject(this);
		setBtnBack();
		setTitle(getResources().getString(R.string.about));
		
		View_online_update.setOnClickListener(onClickListener);
		View_msg.setOnClickListener(onClickListener);
		View_operate_guider.setOnClickListener(onClickListener);
		tv_vision.setText("V" + XNGlobal.getVer());
		XNGlobal xnGlobal = XNGlobal.getXNGlobal();

		xnGlobal.getCar();
	}



	/**
	 * Both the title back button and the system back key finish the screen through the
	 * application's FinishActivity.
	 */
	@Override
	void onBack() {
		app.FinishActivity(About.this);
	}

	@Override
	void onCarNumClick() {
		Intent intent = new Intent(About.this, SelectCarActivity.class);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		onBack();
	}
}
