/*
 * Binds stored playlists to checkbox rows for the open-by-tags list. Each row's checkbox reads and
 * edits OpenByTagsActivity.tmpSelectedPlayListIds by guid. In edit mode a delete button, after
 * confirmation, removes the playlist from the data store, the selection, the current mix and the
 * adapter, then saves and refreshes the main screens.
 */
package youtubestream.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.facebook.android.R;

import java.util.List;

import youtubestream.data.MyDataStore;
import youtubestream.data.PlayList;

public class PlayListDataAdapter extends ArrayAdapter<PlayList>
{
	/**
	 * This is the same list handed to ArrayAdapter, so removals through the adapter also change
	 * what items.get returns.
	 */
	private List<PlayList> items;
	private LayoutInflater inflater_;

	public PlayListDataAdapter(Context context, int textViewResourceId, List<PlayList> items) 
	{
		super(context, textViewResourceId, items);
		this.items = items;
		inflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View view = convertView;
		// A recycled row is reused as it is; only a missing row is inflated.
		if (view == null) {
			view = inflater_.inflate(R.layout.editable_row_with_check, null);
		}

		final PlayList playList = items.get(position);

		CheckBox playListCheckBox = (CheckBox) view.findViewById(R.id.PlayListCheckBox);
		// a recycled row still carries the listener of its previous playlist
		playListCheckBox.setOnCheckedChangeListener(null);
		playListCheckBox.setText(playList.tag);
		// The checked state is rebuilt from the selection on every bind, so it survives row
		// recycling and scrolling.
		playListCheckBox.setChecked(OpenByTagsActivity.tmpSelectedPlayListIds.contains(playList.guid));

		playListCheckBox.setOnCheckedChangeListener(
			new CompoundButton.OnCheckedChangeListener(){
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
					System.out.println("onCheckedChanged called");
					System.out.println(playList.tag);
					if(isChecked){
						// The guard keeps each guid in the selection at most once, so a single
						// remove on uncheck clears it.
						if(!OpenByTagsActivity.tmpSelectedPlayListIds.contains(playList.guid))
							OpenByTagsActivity.tmpSelectedPlayListIds.add(playList.guid);
					}else{
						OpenByTagsActivity.tmpSelectedPlayListIds.remove(playList.guid);
					}
				}
			}
		);
		
		Button deletePlayListButton = (Button) view.findViewById(R.id.DeletePlayListButton);

		if(OpenByTagsActivity.editMode)
			deletePlayListButton.setVisibility(View.VISIBLE);
		else
			deletePlayListButton.setVisibility(View.INVISIBLE);
		
		deletePlayListButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				new AlertDialog.Builder(MainActivity.mainActivity)
		        	.setTitle("Are you sure to delete this playlist?")
		        	.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                	
			            	MyDataStore.getInstance().playLists.remove(playList);
			            	OpenByTagsActivity.tmpSelectedPlayListIds.remove(playList.guid);
			            	MyDataStore.getInstance().currentPlayListMixIds.remove(playList.guid);
			            	MyDataStore.getInstance().playLists.remove(playList.guid);
			            	// Goes through the static adapter in OpenByTagsActivity, which is this
			            	// adapter when the rows were built by its updateInterface.
			            	OpenByTagsActivity.playListDataAdapter.remove( playList );
			            	OpenByTagsActivity.playListDataAdapter.notifyDataSetChanged();
			            	// Saved only after every in-memory list has dropped the playlist.
			            	MyDataStore.saveData();
			            	MainActivity.mainActivity.updateSearchResultView();
			            	MainActivity.mainActivity.updateInterface();
		                }
		            })
		            .setNegativeButton("Cancel", null)
		            .show();
			}
		});

		return view;
	}
}
