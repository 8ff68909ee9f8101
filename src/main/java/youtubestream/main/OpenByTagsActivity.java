/*
 * Drives the open-by-tags panel, a checklist of stored playlists whose state lives in static
 * fields shared with PlayListDataAdapter. The adapter's checkboxes edit tmpSelectedPlayListIds.
 * The OK button copies that list into the data store's current mix, saves and refreshes the search
 * results. Cancel only hides the panel and leaves the selection for next time. The edit button
 * flips editMode and rebuilds the list, so rows show or hide their delete buttons.
 */
package youtubestream.main;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.facebook.android.R;

import java.util.ArrayList;

import youtubestream.data.MyDataStore;
import youtubestream.data.PlayList;

public class OpenByTagsActivity 
{
	private static Button openByTagCancelButton;
	private static Button openByTagEditButton;
	private static Button openByTagOpenButton;
	public static PlayListDataAdapter playListDataAdapter;
	public static ListView playListListView;
	public static boolean searching = false;
	public static ProgressDialog progressDialog;
	public static boolean editMode = false;
	
	/**
	 * Scratch selection of playlist guids; it is copied into currentPlayListMixIds only on OK.
	 */
	public static ArrayList<String> tmpSelectedPlayListIds = new ArrayList<String>();
	
	public OpenByTagsActivity()
	{
		playListListView = (ListView)MainActivity.mainActivity.findViewById(R.id.PlayListList);
		openByTagOpenButton = (Button)MainActivity.mainActivity.findViewById(R.id.OpenByTagOKButton);
		openByTagOpenButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// the checked playlists become the current mix
				MyDataStore.getInstance().currentPlayListMixIds.clear();
				MyDataStore.getInstance().currentPlayListMixIds.addAll(tmpSelectedPlayListIds);
				MyDataStore.saveData();
				MainActivity.mainActivity.updateSearchResultView();
				MainActivity.mainActivity.findViewById(R.id.OpenByTagView).setVisibility(View.GONE);
			}
		});
		openByTagCancelButton = (Button)MainActivity.mainActivity.findViewById(R.id.OpenByTagCancelButton);
		openByTagCancelButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				MainActivity.mainActivity.findViewById(R.id.OpenByTagView).setVisibility(View.GONE);
			}
		});
		openByTagEditButton = (Button)MainActivity.mainActivity.findViewById(R.id.OpenByTagEditListButton);
		openByTagEditButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				editMode = !editMode;
				updateInterface();
			}
		});
	}
	
	/**
	 * Uses the button and list view assigned by the constructor, so an instance must be built
	 * first.
	 */
	public void updateInterface()
	{
		if(editMode)
			openByTagEditButton.setText("Done");
		else
			openByTagEditButton.setText("Edit");
			
		
		// A fresh adapter over a copy of the map's values, so the rows reflect the current
		// playlists and editMode on each call.
		playListDataAdapter = new PlayListDataAdapter(MainActivity.mainActivity, R.layout.editable_row_with_check, new ArrayList<PlayList>(MyDataStore.getInstance().playLists.values()));

		playListListView.setAdapter(playListDataAdapter);
		playListListView.setSelection(0);
		playListDataAdapter.notifyDataSetChanged();

	}
}
