/*
 * Robolectric test that a folder picked in the local-video file dialog loads its video files as a
 * playlist tagged with the folder's name, and that cancelling the dialog adds nothing.
 */
package youtubestream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;

import com.facebook.android.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

import youtubestream.data.MyDataStore;
import youtubestream.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LocalVideosTest {

	@Test
	public void aPickedFolderOfVideosPlaysAsAPlaylistNamedAfterIt() throws Exception {
		MainActivity activity = AppHost.start().get();
		File folder = new File(Environment.getExternalStorageDirectory(), "Holiday");
		folder.mkdirs();
		// Two videos written out of name order plus a text file; the count of 2 and a.mp4 playing
		// first are checked against them.
		for (String name : new String[] { "b.mp4", "a.mp4", "notes.txt" })
			Files.write(new File(folder, name).toPath(), new byte[200]);
		activity.findViewById(R.id.AASearchButton).performClick();

		// choosing nothing changes nothing
		activity.findViewById(R.id.LocalVideoButton).performClick();
		CacheTest.pick("");
		assertTrue(MyDataStore.getInstance().playLists.isEmpty());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.SearchView).getVisibility());

		activity.findViewById(R.id.LocalVideoButton).performClick();
		CacheTest.pick("Holiday");
		CacheTest.pick(null);
		// The folder loads in background work that posts back, so the test polls the adapter.
		AppHost.waitFor(() -> activity.videoDataAdapter.getCount() > 0);
		assertEquals("Holiday", activity.getSinglePlayList().tag);
		assertEquals(2, activity.videoDataAdapter.getCount());
		activity.findViewById(R.id.PlayPauseButton).performClick();
		assertEquals(DataSource.toDataSource(new File(folder, "a.mp4").getPath()),
				shadowOf(activity.videoPlayService.mMediaPlayer).getDataSource());
	}
}
