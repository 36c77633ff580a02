/*
 * Lets the user pick, for each alarm type, which voice plays, including a clip they record
 * themselves. An expandable list fed by VoiceSetAdapter shows alarm groups with voice choices.
 * Picking a voice other than "2" is stored through CurLocDao straight away. Picking "2" opens a
 * four-item option dialog (record, listen, confirm, cancel); recording writes to a temporary file
 * on external storage from a press-and-hold dialog, confirm copies it to a per-alarm file, and
 * cancel deletes it. A child click sets voiceType, alarmType, fileTemPath and filePath, which
 * every later dialog step reads, so that click must come first.
 */
package com.lormerel.zhongxin.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.showcar.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lormerel.zhongxin.adapter.VoiceSetAdapter;
import com.lormerel.zhongxin.adapter.popSettingAdaptr;
import com.lormerel.zhongxin.app.DemoApplication;
import com.lormerel.zhongxin.db.dao.CurLocDao;
import com.lormerel.zhongxin.entity.AlarmType;
import com.lormerel.zhongxin.entity.Car;
import com.lormerel.zhongxin.entity.VoiceType;
import com.lormerel.zhongxin.utils.FileUtils;
import com.lormerel.zhongxin.utils.XNGlobal;
import com.lormerel.zhongxin.view.MyDialog;

import java.io.File;
import java.io.IOException;

/**
 * 报警语音设置
 * 
 */
public class AlermTipVoiceSetAct extends BaseActivity {
	private DemoApplication app;
	private SharedPreferences preferences;
	private Dialog dialog;
	
	/**
	 * Set true when the option dialog is shown, and set false by its dismiss listener and by
	 * dismissDialog.
	 */
	private boolean isShowRecordDialog;
	
	private AlertDialog.Builder builder;
	
	private ListView listView;
	
	private VoiceSetAdapter adapter;
	
	//录音部分
	private int recordState = 0; //录音状态
	
	/**
	 * Static, so one recorder and one player are shared by every instance of this screen; each
	 * press and each listen creates a new object.
	 */
	private static MediaRecorder mRecorder;
	private static MediaPlayer mPlayer;
	private AudioTrack audioTrack;
	private AudioManager audioManager;
	
	/**
	 * Taken from alarmType.dec on each recording click and used to name the saved file.
	 */
	private String fileName;
	/**
	 * Permanent recording for the chosen alarm, e.g. dec "A" gives <external storage>/A.arm.
	 */
	private String filePath;
	/**
	 * One temporary recording path shared by all alarms; it stays on disk until confirm, cancel or
	 * a back-key cancel deletes it.
	 */
	private String fileTemPath;
	@ViewInject(R.id.expandLv_voice_tip_act)
	private ExpandableListView expandableListView;
	@ViewInject(R.id.view_alarm_Empty)
	private View emptyView;
	//声音类型
	VoiceType voiceType;
	
	AlarmType alarmType;
	
	private View viewDownToSay;
	private View container_view;
	private TextView tvTip;
	private Dialog dialogSay;
	private ImageView img_recond_flag;
	
	private Button tvCarNum;
	
	private Car curCar;
	
	@Override
	void onBack() {
		onBackPressed();
	}

	@Override
	void onCarNumClick() {
		Intent intent = new Intent(this,SelectCarActivity.class);
    	startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.act_set_alerm_tip_voise);
		
		app = (DemoApplication) getApplication();
		app.addActivity(this);
		
		init();
	}
	
	/**
	 * Runs after initViews so the injected list and empty view exist before the adapter is set.
	 */
	private void init(){
		initViews();
		
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		adapter = new VoiceSetAdapter(this);
		expandableListView.setAdapter(adapter);
		// The empty placeholder shows only when the adapter reports zero alarm groups.
		if(adapter.getGroupCount() == 0){
			emptyView.setVisibility(View.VISIBLE);
		}else{
			emptyView.setVisibility(View.GONE);
		}
	}
	
	
	private void initViews(){
		// Fills the @ViewInject fields; everything below that touches expandableListView depends
		// on it running first.
		ViewUtils.inject(this);
		setBtnBack();
		tvCarNum = setCarNum();
		setTitle(getResources().getString(R.string.main_tishiy));
		curCar = XNGlobal.getXNGlobal().getCar();
		if(curCar != null){
			tvCarNum.setText(curCar.getFullName());
		}
		expandableListView.setOnChildClickListener(onChildClickListener);
	}
	
	private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
		
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// Both the chosen voice and its alarm group are kept in fields because the option
			// dialog's click handler saves them later.
			voiceType = adapter.getChild(groupPosition, childPosition);
			alarmType = adapter.getGroup(groupPosition);
			
			// Voice type "2" takes the recording path; every other type is saved immediately in
			// the else branch.
			if(voiceType.voicetype.equals("2")){
				// The option dialog is built once and reused for later clicks.
				if(dialog == null){
					
					initVoiceDilog();
				}
				fileName = alarmType.dec;
				// Paths are rebuilt on every click, so filePath always belongs to the alarm just
				// tapped, while the temp path is the same for all.
				fileTemPath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"tem.arm";
				filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+fileName+".arm";
				
				dialog.show();
				isShowRecordDialog = true;
			}else{
				// Stores the alarm's voice under its dec, then calls addAllAlarmTypes on the
				// adapter, as every save path in this screen does.
				CurLocDao.getCurLocDao(AlermTipVoiceSetAct.this).setVoice(alarmType.dec, voiceType.voicetype);
				adapter.addAllAlarmTypes();
			}
			
			// Returning true marks the child click as handled.
			return true;
		}
	};
	
	/**
	 * Builds the option dialog whose rows are handled by onItemClickListener by position.
	 */
	private void initVoiceDilog(){
		dialog = new Dialog(this, R.style.mydialogstyle);
		// Touching outside does not close the dialog, so the back key is the only way to cancel
		// it.
		dialog.setCanceledOnTouchOutside(false);
		View contentView = LayoutInflater.from(this).inflate(R.layout.pop_setting_main, null);
		listView = (ListView) contentView.findViewById(R.id.popListViewSeting);
		listView.setOnItemClickListener(onItemClickListener);
		dialog.setContentView(contentView);
		// Order matters: positions 0 to 3 in onItemClickListener mean record, listen, confirm and
		// cancel.
		String[] strings = {getResources().getString(R.string.ly_luyin),getResources().getString(R.string.ly_shiting),getResources().getString(R.string.home_queding),getResources().getString(R.string.home_quxiao)};
		// This local adapter shadows the VoiceSetAdapter field; the field is what the save paths
		// use.
		popSettingAdaptr adapter = new popSettingAdaptr(strings, this);
		listView.setAdapter(adapter);
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				
				isShowRecordDialog = false;
			}
		});
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Log.d("vivi", "onCancel");
				// A cancelled dialog discards any unconfirmed recording so it is not offered for
				// the next alarm.
				File file = new File(fileTemPath);
        		if(file.exists()){
        			file.delete();
        			Log.d("vivi", "dele");
        		}
				
			}
		});
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Record: close the option dialog and open the press-and-hold recording dialog.
			if(position == 0){
				dismissDialog();
				initDialogSay();
			}else if(position == 1){
				// Listen prefers the unconfirmed temporary recording, then the saved one for this
				// alarm, and shows a toast when neither exists.
				File file = new File(fileTemPath);
        		if(file.exists()){
        			Log.d("vivi", "fileTemPath  exists");
        			play(fileTemPath);
        		}else{
        			Log.d("vivi", "fileTemPath  !exists");
        			File savedFile = new File(filePath);
        			if(savedFile.exists()){
        				Log.d("vivi", "filePath  exists");
        				play(filePath);
        			}else{
        				Toast.makeText(AlermTipVoiceSetAct.this, getResources().getString(R.string.ts_zanwuluyin), Toast.LENGTH_SHORT).show();
        				Log.d("vivi", "filePath  !exists");
        			}
        		}
			}else if(position == 2){
				// Confirm without a new recording only selects an existing saved file; with one,
				// the temp file is copied over the per-alarm file, deleted, and the choice stored.
				File file = new File(fileTemPath);
        		if(!file.exists()){
            		File savedFile = new File(filePath);
            		if(!savedFile.exists()){
            			Toast.makeText(AlermTipVoiceSetAct.this, getResources().getString(R.string.ts_zanwuluyin), Toast.LENGTH_SHORT).show();
            		}else{
            			// 已有该报警的录音：选用它
            			CurLocDao.getCurLocDao(AlermTipVoiceSetAct.this).setVoice(alarmType.dec, voiceType.voicetype);
            			adapter.addAllAlarmTypes();
            		}
            		dismissDialog();
            	}else{
            		File savedFile = new File(filePath);
            		FileUtils.copyfile(file, savedFile, true);
            		file.delete(); // 临时录音已存为该报警的声音，不再留给下一个报警
            		dismissDialog();
            		CurLocDao.getCurLocDao(AlermTipVoiceSetAct.this).setVoice(alarmType.dec, voiceType.voicetype);
    				adapter.addAllAlarmTypes();
            	}
			}else{
				// Cancel row: deletes the temporary recording, as a back-key cancel does.
				File file = new File(fileTemPath);
        		if(file.exists()){
        			file.delete();
        			Log.d("vivi", "dele");
        		}
				dismissDialog();
			}
		}
	};
	
	/**
	 * Closes both the option dialog and the recording dialog, each only if it has been built.
	 */
	private void dismissDialog (){
		if(dialog != null){
			dialog.dismiss();
			isShowRecordDialog = false;
    	}
    	if(dialogSay != null)
    		dialogSay.dismiss();
	}
	/**
	 * Reopens the option dialog after recording so the user can listen or confirm.
	 */
	private void dialogShow(){
		if(dialog != null){
			dialog.show();
    		isShowRecordDialog = true;
    	}
	}
	private void initDialogSay(){
		// The recording dialog and its touch listener are created once and reused.
		if(dialogSay == null){
			dialogSay = new MyDialog(this, R.style.mydialogstyle_duan_oil);
			View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_down_to_say,null);
			dialogSay.setContentView(contentView);
			viewDownToSay = contentView.findViewById(R.id.view_down_say);
	        container_view = contentView.findViewById(R.id.container_view);
	        tvTip = (TextView) contentView.findViewById(R.id.tv_say_tip);
	        img_recond_flag = (ImageView) contentView.findViewById(R.id.img_recond_flag);
	        // 按住录音，松开后停止、试听并回到设置对话框
	        viewDownToSay.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
						switch (event.getAction()) {
						// Each press creates a new recorder writing to the temp path, replacing
						// any earlier unconfirmed clip.
						case MotionEvent.ACTION_DOWN:
							tvTip.setText(getResources().getString(R.string.ly_songkaijieshu));
							img_recond_flag.setImageResource(R.drawable.end_record);
							Log.d("vivi","filePath--"+fileTemPath);  
							initMediaRecorder(fileTemPath);
							break;
						case MotionEvent.ACTION_UP:
							tvTip.setText(getResources().getString(R.string.ly_anzhushuohua));
							img_recond_flag.setImageResource(R.drawable.start_record);
							// recordState is 1 only if start succeeded, so stop is called only on
							// a recorder that is recording.
							if(recordState == 1){
				    			try {
				    				mRecorder.stop();
				    			} catch (RuntimeException e) { // 按得太短，没录到声音：丢弃这段录音
				    				new File(fileTemPath).delete();
				    			}
				    			mRecorder.reset();   // You can reuse the object by going back to setAudioSource() step  
				    			mRecorder.release(); // Now the object cannot be reused  
				    			recordState = 0;
				    		}else{
								// Start failed, so there is nothing to stop and the recorder is
								// only released.
								mRecorder.release();
				    			mRecorder = null;
				    		}
							// The new clip is played back right away, then the option dialog is
							// shown again.
							play(fileTemPath);
							dismissDialog();
							dialogShow();
						default:
							break;
						}
					return true;
				}
			});
		}
		dialogSay.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(dialogSay != null)
			dialogSay.dismiss();
	}
	
	@Override
	public void onBackPressed() {
		// Closes the screen through the application's FinishActivity; onBack also ends here.
		app.FinishActivity(this);
	}
	
	/**
	 * MediaRecorder needs this order: source, output format, output file, encoder, then prepare
	 * and start.
	 */
	private void initMediaRecorder(String filePath) {
		mRecorder  = new MediaRecorder();//创建录音对象
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC); 
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT); 
		mRecorder.setOutputFile(filePath); 
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT); 
		try {
			mRecorder.prepare();
			mRecorder.start();  //开始录音
			// Reached only if prepare and start both succeed; on an exception recordState stays 0.
			recordState = 1;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each call creates a fresh player for the given path; an IOException is swallowed, so a
	 * failed play gives no message.
	 */
	private void play(String path){
	    try {
	        // Sets the music stream to its maximum volume before every playback.
	        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_VIBRATE);
	        mPlayer = new MediaPlayer();
	        mPlayer.setDataSource(path);
	        mPlayer.prepare();
	        mPlayer.start();
	        //设置处理完成监听器
	        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	            @Override
	            public void onCompletion(MediaPlayer mp) {
	                //释放资源(放完的这个，mPlayer 可能已是后来试听的那个)
	                mp.release();
	            }
	        });
	    } catch (IOException e) {
	        
	    }
	}
	
	
	
}
