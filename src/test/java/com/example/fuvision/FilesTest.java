/*
 * Robolectric tests that enter a camera's SD file screen from the main camera list and check
 * listing, paging, download, opening and playback. tapFileButton waits through onlineRow until the
 * camera's row reports it online, clicks its file button and leaves the started intent queued for
 * the test to follow. sent reads the command log the OnlineService singleton keeps per camera, so
 * each assertion about the camera checks what the screens sent during the test.
 */
package com.example.fuvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fuvision.activity.Activity_Replayer;
import com.example.fuvision.activity.Activity_deviceFile;
import com.example.fuvision.activity.Activity_downloadFile;
import com.example.fuvision.activity.Activity_main;
import com.example.fuvision.entity.DevInfo;
import com.example.fuvision.entity.RecordFileEntity;
import com.example.fuvision.util.Configure;
import com.example.fuvision.util.DownloadManager;
import com.example.fuvision.util.TableDownloadFileInfoUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solbetro.betcam.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import x1.Studio.Core.OnlineService;

/** A camera's SD files, opened from the file button of its row in the camera list. */
public class FilesTest extends AppTest {

	/** Opens main, waits for the camera's row to show it online and taps its file button. */
	static Activity_main tapFileButton(String id) {
		Activity_main main = Robolectric.buildActivity(Activity_main.class).setup().get();
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.scrollview)).getRefreshableView();
		// A one-slot array lets the lambda hand back the row it found, as a lambda may capture
		// only effectively final locals.
		View[] row = new View[1];
		waitUntil(() -> (row[0] = onlineRow(list, id)) != null);
		row[0].findViewById(R.id.device_fileBtn).performClick();
		// Peeking leaves the intent queued, so the caller can still follow it to the file screen.
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		return main;
	}

	/**
	 * Searches only the laid-out children, where child i shows adapter position firstVisible + i.
	 * Returns the child whose item is a DevInfo with this id and status "1", else null, also while
	 * the row is off screen, so the caller keeps waiting.
	 */
	static View onlineRow(ListView list, String id) {
		for (int i = 0; i < list.getChildCount(); i++) {
			Object o = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
			if (o instanceof DevInfo && id.equals(((DevInfo) o).getDevid()) && "1".equals(((DevInfo) o).getStatus()))
				return list.getChildAt(i);
		}
		return null;
	}

	/** The row showing list position {@code pos}, scrolled into view. */
	private static View row(ListView list, int pos) {
		// setSelection only asks for the scroll; the wait lets layout bring pos into view, and the
		// child index is pos less the first visible position, e.g. pos 20 with 15 first visible
		// gives child 5.
		list.setSelection(pos);
		waitUntil(() -> list.getFirstVisiblePosition() <= pos && pos <= list.getLastVisiblePosition());
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	private static boolean sent(String devid, String command) {
		// A prefix match, so "doLanReadSdData 3" matches a page 3 request whatever its other
		// arguments.
		return OnlineService.getInstance().lastCommands(devid).stream().anyMatch(c -> c.startsWith(command));
	}

	@Test
	public void lanFilesAreListedPageByPageDownloadedOpenedAndPlayed() {
		saveCamera(LAN_CAM, "Hall", "9999");
		Activity_downloadFile files = follow(tapFileButton(LAN_CAM), Activity_downloadFile.class);
		ListView list = (ListView) files.findViewById(R.id.downloadlistview);
		// 22 entries are a full page of 20 and a second page of 2; the next lines check both
		// requests and that no third page followed.
		waitUntil(() -> list.getCount() == 22);
		assertTrue(sent(LAN_CAM, "doLanReadSdData 1 20") && sent(LAN_CAM, "doLanReadSdData 2 20"));
		assertFalse(sent(LAN_CAM, "doLanReadSdData 3"));
		RecordFileEntity pic = (RecordFileEntity) list.getItemAtPosition(20);
		assertEquals("2024-01-05 18:00:00", pic.getFileTimeStr());
		// 64.00 KB is 65536 bytes over 1024, the length the downloaded file must have below.
		assertEquals("64.00  KB", pic.getFileSize());

		row(list, 20).findViewById(R.id.download_img).performClick();
		// scrolled back to the top at once: the download ends with its row off screen
		list.setSelection(0);
		// Measuring and laying out now makes the visible positions follow the selection at once,
		// so row 20 is off screen when its download ends.
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		assertTrue(list.getLastVisiblePosition() < 20);
		// Waits on the entity, since row 20 has no view while scrolled away.
		waitUntil(() -> pic.getDownloadStatus() == DownloadManager.DOWNLOAD_STATE_FINISH);
		File local = new File(Configure.LOCAL_DATA_PATH + pic.getLocalname());
		assertEquals(65536, local.length());
		assertEquals(100, pic.getDownProgress());
		assertEquals("Downloaded", ((TextView) row(list, 20).findViewById(R.id.file_status)).getText().toString());
		assertEquals(pic.getLocalname(), new TableDownloadFileInfoUtil(files).queryLocalName(pic.getFileName()));

		// A downloaded file opens its local copy through ACTION_VIEW instead of playing from the
		// camera.
		list.performItemClick(row(list, 20), 20, 20);
		Intent open = shadowOf(files).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(local.getPath(), open.getData().getPath());

		// opened again, the screen marks the file as downloaded
		Activity_downloadFile again = Robolectric.buildActivity(Activity_downloadFile.class, files.getIntent()).setup().get();
		ListView list2 = (ListView) again.findViewById(R.id.downloadlistview);
		waitUntil(() -> list2.getCount() == 22);
		assertEquals(DownloadManager.DOWNLOAD_STATE_FINISH, ((RecordFileEntity) list2.getItemAtPosition(20)).getDownloadStatus());
		assertEquals(DownloadManager.DOWNLOAD_STATE_NORMAL, ((RecordFileEntity) list2.getItemAtPosition(21)).getDownloadStatus());

		// Row 0 was never downloaded, so tapping it plays from the card; 262144 bytes is its 256
		// KB size.
		list.performItemClick(row(list, 0), 0, 0);
		Activity_Replayer player = follow(files, Activity_Replayer.class);
		assertEquals(262144L, player.getIntent().getLongExtra("filesize", 0));
		assertTrue(sent(LAN_CAM, "callLanSdData 20240105080000.mp4"));

		// the card is formatted from another phone: the download fails and the file shows as not downloaded
		OnlineService.getInstance().doLanFormatSD(1);
		RecordFileEntity gone = (RecordFileEntity) list2.getItemAtPosition(21);
		row(list2, 21).findViewById(R.id.download_img).performClick();
		waitUntil(() -> gone.getDownloadStatus() == DownloadManager.DOWNLOAD_STATE_NORMAL);
	}

	@Test
	public void withoutAnSdCardTheFileScreenSaysSoAndCloses() {
		saveCamera("ET8908D0004", "Porch", "5678");
		Activity_downloadFile files = follow(tapFileButton("ET8908D0004"), Activity_downloadFile.class);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("No SD card", ((TextView) dialog.findViewById(R.id.dialog_title1)).getText().toString());
		// Without a card, no page of files is asked for.
		assertFalse(sent("ET8908D0004", "doLanReadSdData 1 20"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(files.isFinishing());
	}

	@Test
	public void wanFilesAreListedAndOnePlaysBack() {
		saveCamera(WAN_CAM, "Yard", "abc123");
		// The internet camera opens Activity_deviceFile, where the LAN camera opened
		// Activity_downloadFile.
		Activity files = follow(tapFileButton(WAN_CAM), Activity_deviceFile.class);
		ListView list = (ListView) files.findViewById(R.id.downloadlistview);
		waitUntil(() -> list.getCount() == 3);
		View second = row(list, 1);
		// The time 2024-01-06 11:00:00 is written as the digits of the file name
		// 20240106110000.mp4 that playback asks for below.
		assertEquals("2024-01-06 11:00:00", ((TextView) second.findViewById(R.id.file_time)).getText().toString());
		assertEquals("1.50  MB", ((TextView) second.findViewById(R.id.file_size)).getText().toString());

		list.performItemClick(second, 1, 1);
		Activity_Replayer player = follow(files, Activity_Replayer.class);
		assertEquals("20240106110000.mp4", player.getIntent().getStringExtra("filename"));
		assertTrue(sent(WAN_CAM, "callWanSdData 20240106110000.mp4"));
	}
}
