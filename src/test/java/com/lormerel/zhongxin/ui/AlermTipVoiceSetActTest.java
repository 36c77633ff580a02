/*
 * Sets alarm tones in AlermTipVoiceSetAct, with the power-cut group (type 5) open on its three
 * tone rows. Choosing a tone stores a voicetype on the type's CurLocDao row: "0" is default, "1"
 * is no prompt and "2" is own recording. The own-recording row opens a menu. Its items are used
 * here as: 0 records into tem.arm, 1 says there is no recording, and 2 confirms. Confirming keeps
 * the recording as <dec>.arm in external storage. A later alarm of that type, sent through
 * DemoApplication.sendNotificationAlarm, plays the kept file.
 */
package com.lormerel.zhongxin.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.showcar.R;
import com.lormerel.zhongxin.AppRun;
import com.lormerel.zhongxin.app.DemoApplication;
import com.lormerel.zhongxin.db.dao.CurLocDao;
import com.lormerel.zhongxin.entity.AlarmType;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Alarm tones: default, no prompt, and an own recording kept as the type's sound. */
@RunWith(RobolectricTestRunner.class)
public class AlermTipVoiceSetActTest {
	private ExpandableListView list;
	/**
	 * Reads the stored voicetype of a type after each choice.
	 */
	private CurLocDao dao;

	@Rule
	public final AppRun.PlatformRule platformRule = new AppRun.PlatformRule();

	@Before
	public void setUp() throws Exception {
		AppRun.login("demo", "123456");
		dao = CurLocDao.getCurLocDao(RuntimeEnvironment.getApplication());
		AlermTipVoiceSetAct act = Robolectric.buildActivity(AlermTipVoiceSetAct.class).setup().get();
		list = act.findViewById(R.id.expandLv_voice_tip_act);
		// the first type, power cut (5), opened on its three tones
		list.expandGroup(0);
		// Lets the list lay out the three child rows of the opened group before they are clicked.
		AppRun.settle(50);
	}

	private String tone() {
		// Child 0 is the open group's own row, which shows the tone chosen for the type.
		return ((TextView) list.getChildAt(0).findViewById(R.id.tv_vocie)).getText().toString();
	}

	/** Clicks tone row 0 default, 1 no prompt, 2 own recording of the open group. */
	private void pick(int child) throws Exception {
		// The tone rows sit at visible positions 1 to 3 under group 0, and the row's index is
		// passed as the id.
		list.performItemClick(list.getChildAt(1 + child), 1 + child, child);
		AppRun.settle(50);
	}

	private static void item(ListView pop, int position) {
		// Clicks a popup row through a view that the adapter builds for it, so the click does not
		// need the dialog's list to have laid out its children.
		pop.performItemClick(pop.getAdapter().getView(position, null, pop), position, position);
	}

	@Test
	public void defaultAndNoPromptAreStoredForTheType() throws Exception {
		assertEquals("默认声音", tone());
		pick(1);
		assertEquals("1", dao.getAlarmType("5").voicetype);
		assertEquals("不提示", tone());
		pick(0);
		assertEquals("0", dao.getAlarmType("5").voicetype);
		assertEquals("默认声音", tone());
	}

	@Test
	public void recordingIsKeptAsTheTypesSound() throws Exception {
		File dir = Environment.getExternalStorageDirectory();
		File tem = new File(dir, "tem.arm"), kept = new File(dir, "5.arm");
		pick(2);
		Dialog menu = ShadowDialog.getLatestDialog();
		ListView pop = menu.findViewById(R.id.popListViewSeting);
		item(pop, 1);
		// Before anything has been recorded, item 1 only reports that there is no recording.
		assertEquals("暂无录音", ShadowToast.getTextOfLatestToast());

		item(pop, 0);
		Dialog say = ShadowDialog.getLatestDialog();
		View hold = say.findViewById(R.id.view_down_say);
		// Pressing the hold area starts recording and changes the tip to "release to end".
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals("松开结束", ((TextView) say.findViewById(R.id.tv_say_tip)).getText().toString());
		// Robolectric's MediaRecorder writes nothing: the file gets what the microphone would give
		byte[] voice = { 35, 33, 65, 77, 82, 10, 1, 2, 3 };
		dir.mkdirs();
		Files.write(tem.toPath(), voice);
		// Gives the file a 300 ms duration, so that Robolectric's MediaPlayer can open it when the
		// recording ends.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tem.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(300, 0));
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, 10, 10, 0));
		// Ending a recording leaves the menu open for confirming.
		assertTrue(menu.isShowing());

		item(pop, 2);
		assertEquals("2", dao.getAlarmType("5").voicetype);
		// Confirming stores the bytes of the temporary recording under the type's own name.
		assertArrayEquals(voice, Files.readAllBytes(kept.toPath()));
		AppRun.settle(50);
		assertEquals("个性录音", tone());

		// the next power-cut alarm sounds the recording
		DemoApplication app = (DemoApplication) RuntimeEnvironment.getApplication();
		app.sendNotificationAlarm(dao.getAlarmType("5"));
		// Reads the notification posted with id 1 from Robolectric's NotificationManager.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		// The notification's sound points at the kept file of type 5.
		assertEquals(Uri.parse(kept.getAbsolutePath()), n.sound);
	}

	/** The recording kept from an earlier time is chosen by confirming it. */
	@Test
	public void keptRecordingIsChosenByConfirming() throws Exception {
		File dir = Environment.getExternalStorageDirectory();
		dir.mkdirs();
		Files.write(new File(dir, "5.arm").toPath(), new byte[] { 35, 33, 65, 77, 82, 10 });
		pick(2);
		item(ShadowDialog.getLatestDialog().findViewById(R.id.popListViewSeting), 2);
		// Item 2 confirms an existing 5.arm even though nothing was recorded in this run.
		assertEquals("2", dao.getAlarmType("5").voicetype);
	}

	/** A confirmed recording belongs to its type: the next type has none to confirm. */
	@Test
	public void confirmedRecordingIsNotOfferedToTheNextType() throws Exception {
		File dir = Environment.getExternalStorageDirectory();
		pick(2);
		ListView pop = ShadowDialog.getLatestDialog().findViewById(R.id.popListViewSeting);
		dir.mkdirs();
		// The temporary recording is written before confirming, as a finished recording would
		// leave it.
		Files.write(new File(dir, "tem.arm").toPath(), new byte[] { 35, 33, 65, 77, 82, 10 }); // as the recording leaves it
		item(pop, 2);
		assertEquals("2", dao.getAlarmType("5").voicetype);

		list.collapseGroup(0);
		list.expandGroup(1);
		AppRun.settle(50);
		AlarmType next = (AlarmType) list.getExpandableListAdapter().getGroup(1);
		list.performItemClick(list.getChildAt(4), 4, 2); // its own-recording row
		AppRun.settle(50);
		// The same popup list is clicked for the second type's menu.
		item(pop, 2);
		assertEquals("暂无录音", ShadowToast.getTextOfLatestToast());
		// Confirming for type 5 used up the temporary recording, so the next type gets no file of
		// its own.
		assertFalse(new File(dir, next.dec + ".arm").exists());
	}
}
