/*
 * Robolectric tests of the playlist pickers and the saved store. The open-by-tags dialog sets and
 * deletes mix playlists, the playlist list adds and removes mix entries, and the publish button
 * shows only for a single playlist. The store survives restarts, an older format and garbage. The
 * ad layout passes touches to a pushed view, and the drum renderer binds its texture before
 * drawing.
 */
package youtubestream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.facebook.android.R;

import java.io.*;
import java.lang.reflect.Proxy;
import java.util.*;

import javax.microedition.khronos.opengles.GL11;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import youtubestream.ad.MyAdWhirlLayout;
import youtubestream.data.*;
import youtubestream.drumview.DrumViewRenderer;
import youtubestream.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class PickersStoreTest {

	private MainActivity activity;

	private void start() {
		activity = AppHost.start().get();
	}

	/**
	 * Stores a playlist of local-file videos under /sdcard/ but leaves it out of the mix; callers
	 * add it through mix() when needed.
	 */
	private static PlayList playList(String tag, String... files) {
		PlayList p = new PlayList();
		p.tag = tag;
		for (String f : files) {
			VideoData v = new VideoData();
			v.fileId = "/sdcard/" + f;
			v.fileType = VideoData.VIDEO_TYPE_LOCALFILE;
			p.addVideo(v);
		}
		MyDataStore.getInstance().playLists.put(p.guid, p);
		return p;
	}

	/**
	 * The live list, so adding to it changes the store's mix directly.
	 */
	private static List<String> mix() {
		return MyDataStore.getInstance().currentPlayListMixIds;
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	// the view with that id in the playlist's row of a list
	private View row(int listId, PlayList p, int id) {
		// Uses the adapter position as the child index, which holds only while every row is laid
		// out from the top, as in these short lists.
		ListView list = (ListView) activity.findViewById(listId);
		return list.getChildAt(((ArrayAdapter<PlayList>) list.getAdapter()).getPosition(p)).findViewById(id);
	}

	@Test
	public void openByTagsOpensTheCheckedPlaylistsAsTheMix() {
		start();
		PlayList a = playList("a", "1.mp4"), b = playList("b", "2.mp4", "3.mp4");
		click(R.id.NavToPlayingViewButton);
		click(R.id.OpenByTagButton);
		assertEquals(2, ((ListView) activity.findViewById(R.id.PlayListList)).getChildCount());
		row(R.id.PlayListList, b, R.id.PlayListCheckBox).performClick();
		click(R.id.OpenByTagOKButton);
		assertEquals(Arrays.asList(b.guid), mix());
		assertEquals(View.GONE, visibility(R.id.OpenByTagView));
		assertEquals(2, activity.videoDataAdapter.getCount());

		click(R.id.OpenByTagButton);
		row(R.id.PlayListList, a, R.id.PlayListCheckBox).performClick();
		click(R.id.OpenByTagCancelButton);
		assertEquals(Arrays.asList(b.guid), mix());
		assertEquals(View.GONE, visibility(R.id.OpenByTagView));

		click(R.id.OpenByTagButton);
		// Delete buttons stay hidden until edit mode is switched on.
		assertEquals(View.INVISIBLE, row(R.id.PlayListList, b, R.id.DeletePlayListButton).getVisibility());
		click(R.id.OpenByTagEditListButton);
		View delete = row(R.id.PlayListList, b, R.id.DeletePlayListButton);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(MyDataStore.getInstance().playLists.containsKey(b.guid));
		// Deleting a playlist also takes it out of the mix and its videos off the list.
		assertTrue(mix().isEmpty());
		assertEquals(0, activity.videoDataAdapter.getCount());
	}

	@Test
	public void playListListMarksTheMixAndItsButtonAddsAndRemoves() {
		start();
		PlayList a = playList("a", "1.mp4"), b = playList("b", "2.mp4");
		mix().add(a.guid);
		activity.updateSearchResultView();
		click(R.id.NavToPlayingViewButton);
		assertEquals(View.VISIBLE, row(R.id.PlayListListView, a, R.id.PlayingHighlightImageView).getVisibility());
		assertEquals(View.INVISIBLE, row(R.id.PlayListListView, b, R.id.PlayingHighlightImageView).getVisibility());
		// The row button appends b after a, so the mix keeps the order in which playlists were
		// added.
		row(R.id.PlayListListView, b, R.id.SelectedImageButton).performClick();
		assertEquals(Arrays.asList(a.guid, b.guid), mix());
		assertEquals(2, activity.videoDataAdapter.getCount());
		// Lets the list rebuild its rows after the change, before the next row lookup.
		shadowOf(Looper.getMainLooper()).idle();
		row(R.id.PlayListListView, a, R.id.SelectedImageButton).performClick();
		assertEquals(Arrays.asList(b.guid), mix());
	}

	@Test
	public void playControllerShowsForASinglePlaylistOnly() {
		start();
		PlayList a = playList("a", "1.mp4"), b = playList("b", "2.mp4");
		mix().add(a.guid);
		activity.updateSearchResultView();
		click(R.id.NavToPlayingViewButton);
		click(R.id.ShowPlayControllerButton);
		assertEquals(View.VISIBLE, visibility(R.id.PlayControllerView));
		assertEquals(View.GONE, visibility(R.id.SearchResultView));
		// Publishing is offered only while the mix holds one playlist; adding a second hides it.
		assertEquals(View.VISIBLE, visibility(R.id.PublishPlaylistButton));
		mix().add(b.guid);
		activity.updateSearchResultView();
		assertEquals(View.INVISIBLE, visibility(R.id.PublishPlaylistButton));
		click(R.id.ClosePlayControlButton);
		assertEquals(View.GONE, visibility(R.id.PlayControllerView));
		assertEquals(View.VISIBLE, visibility(R.id.SearchResultView));
	}

	// MyDataStore as written before its storage limit, cache directory, shuffle and cache switch
	static class OldStore implements Serializable {
		/**
		 * Written as MyDataStore's four older fields with the same serial version 1; the maps are
		 * the live store's, so their contents go into the old-format file.
		 */
		static final long serialVersionUID = 1L;
		Map<String, VideoData> allVideos = MyDataStore.getInstance().allVideos;
		ArrayList<String> currentPlayListMixIds = new ArrayList<String>();
		Map<String, PlayList> playLists = MyDataStore.getInstance().playLists;
		PlayList searchResultPlayList = new PlayList();
	}

	@Test
	public void storeKeepsPlaylistsVideosAndSettingsThroughARestart() throws Exception {
		start();
		PlayList a = playList("a", "1.mp4");
		mix().add(a.guid);
		MyDataStore store = MyDataStore.getInstance();
		// Non-default values for each setting, so reloading shows they were saved.
		store.storageLimitMegaByte = 500;
		store.cacheEnabled = false;
		store.shuffled = true;
		// each save closes its file
		int open = new File("/proc/self/fd").list().length;
		// Twenty saves must raise the count of open descriptors under /proc/self/fd by fewer than
		// ten; a save that left its stream open would add one each time.
		for (int i = 0; i < 20; i++)
			MyDataStore.saveData();
		assertTrue(new File("/proc/self/fd").list().length < open + 10);
		// A restart: from here on, activity and the store instance are the new ones.
		start();
		store = MyDataStore.getInstance();
		assertEquals("/sdcard/1.mp4", store.playLists.get(a.guid).getVideos().get(0).fileId);
		assertEquals(Arrays.asList(a.guid), store.currentPlayListMixIds);
		assertEquals(1, activity.videoDataAdapter.getCount());
		assertEquals(500, store.storageLimitMegaByte);
		assertFalse(store.cacheEnabled);
		assertTrue(store.shuffled);

		// a store written without the newer fields loads with their defaults
		File file = new File(activity.getFilesDir(), "searchResult.obj");
		// For OldStore only, writes the class descriptor by hand under MyDataStore's name: serial
		// version 1, the serializable flag, the field count, then each field's type code, name and
		// type string. Other classes are written normally, so the stream names MyDataStore with
		// just the older fields.
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file)) {
			protected void writeClassDescriptor(ObjectStreamClass desc) throws IOException {
				if (desc.forClass() != OldStore.class) {
					super.writeClassDescriptor(desc);
					return;
				}
				writeUTF("youtubestream.data.MyDataStore");
				writeLong(1L);
				writeByte(ObjectStreamConstants.SC_SERIALIZABLE);
				writeShort(desc.getFields().length);
				for (ObjectStreamField f : desc.getFields()) {
					writeByte(f.getTypeCode());
					writeUTF(f.getName());
					writeObject(f.getTypeString());
				}
			}
		};
		out.writeObject(new OldStore());
		out.close();
		start();
		store = MyDataStore.getInstance();
		assertEquals("a", store.playLists.get(a.guid).tag);
		// The missing newer fields come back as a 32,000 MB limit, caching on and shuffle off.
		assertEquals(32 * 1000, store.storageLimitMegaByte);
		assertTrue(store.cacheEnabled);
		assertFalse(store.shuffled);

		// an unreadable store starts empty
		FileOutputStream garbage = new FileOutputStream(file);
		garbage.write("not a store".getBytes());
		garbage.close();
		start();
		assertTrue(MyDataStore.getInstance().playLists.isEmpty());
	}

	@Test
	public void adLayoutPassesTouchesOnAfterAnAdIsPushed() {
		start();
		click(R.id.NavToPlayingViewButton);
		MyAdWhirlLayout ad = (MyAdWhirlLayout) ((ViewGroup) activity.findViewById(R.id.layout_ad)).getChildAt(0);
		LinearLayout adView = new LinearLayout(activity);
		Button button = new Button(activity);
		boolean[] clicked = { false };
		button.setOnClickListener(v -> clicked[0] = true);
		adView.addView(button);
		ad.pushSubView(adView);
		shadowOf(Looper.getMainLooper()).idle();
		// System.out is captured because the layout prints its touch trace there, and restored
		// before the assertions so a failure doesn't leave it redirected.
		PrintStream stdout = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log));
		// Down and then up at the same point, 10 ms apart, make one tap.
		ad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		ad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		System.setOut(stdout);
		assertTrue(clicked[0]);
		assertTrue(log.toString().contains("DETECT CLICK"));
		assertTrue(log.toString().contains("TOUCHED"));
	}

	@Test
	public void drumViewRendererDrawsItsTextureThroughGLHelper() {
		start();
		DrumViewRenderer renderer = ReflectionHelpers.getField(activity.findViewById(R.id.DrumView), "mRenderer");
		List<String> calls = new ArrayList<String>();
		// A GL11 proxy that records each call's name, with the texture id appended for
		// glBindTexture, and fills 7 into glGenTextures' output array; every call returns null.
		GL11 gl = (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class[] { GL11.class }, (p, m, args) -> {
			if (m.getName().equals("glGenTextures"))
				((int[]) args[1])[0] = 7;
			calls.add(m.getName() + (m.getName().equals("glBindTexture") ? args[1] : ""));
			return null;
		});
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 320, 480);
		calls.clear();
		renderer.onDrawFrame(gl);
		// glDrawArrays must come after binding texture 7; if 7 is never bound, indexOf gives -1
		// and subList throws.
		assertTrue(calls.subList(calls.indexOf("glBindTexture7"), calls.size()).contains("glDrawArrays"));
	}
}
