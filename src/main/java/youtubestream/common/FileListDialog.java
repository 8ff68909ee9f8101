/*
 * Builds a one-level file browser on an AlertDialog. show lists a folder and keeps `files` and the
 * row labels as parallel lists, so a tapped row index maps straight to its File. onClick then
 * either reopens show on a subfolder or hands the choice to the listener. The listener and
 * directorySelect are read only when a row or button is tapped, so they can be set at any point
 * before that.
 */
package youtubestream.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the files of a folder. A tapped folder opens (or is chosen when directorySelect is set),
 * a tapped file is chosen, Select chooses the folder shown and Cancel chooses nothing (null).
 */
public class FileListDialog implements DialogInterface.OnClickListener {

	public interface onFileListDialogListener {
		public void onClickFileList(File file);
	}

	private Context context;
	private onFileListDialogListener listener;
	private boolean directorySelect = false;
	private File currentDirectory;
	private List<File> files;

	public FileListDialog(Context context){
		this.context = context;
	}

	public void setOnFileListDialogListener(onFileListDialogListener listener){
		this.listener = listener;
	}

	public void setDirectorySelect(boolean directorySelect){
		this.directorySelect = directorySelect;
	}

	public void show(String path, String title){
		currentDirectory = new File(path);
		files = new ArrayList<File>();
		ArrayList<String> names = new ArrayList<String>();
		// The parent row goes in first, so index 0 is ".." whenever a parent exists; with
		// directorySelect set, tapping it chooses the parent folder itself.
		if (currentDirectory.getParentFile() != null){
			files.add(currentDirectory.getParentFile());
			names.add("..");
		}
		File[] children = currentDirectory.listFiles();
		// listFiles returns null when the path is not a readable folder, so the dialog then shows
		// at most the ".." row.
		if (children != null){
			// Sorts by File's natural order, which compares full paths, so entries of one folder
			// come out in name order.
			Arrays.sort(children);
			for (File child : children){
				files.add(child);
				names.add(child.isDirectory() ? child.getName() + "/" : child.getName());
			}
		}
		new AlertDialog.Builder(context)
			.setTitle(title)
			.setItems(names.toArray(new String[]{}), this)
			.setPositiveButton("Select", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					listener.onClickFileList(currentDirectory);
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					listener.onClickFileList(null);
				}
			})
			.show();
	}

	/**
	 * `which` is the tapped row index, which lines up with `files` because show added each file
	 * and its label together.
	 */
	public void onClick(DialogInterface dialog, int which){
		File file = files.get(which);
		if (file.isDirectory() && !directorySelect){
			// Opens a fresh dialog for the subfolder and uses its absolute path as the title; the
			// tapped list dialog closes on its own after an item is chosen.
			show(file.getAbsolutePath(), file.getAbsolutePath());
		}else{
			listener.onClickFileList(file);
		}
	}
}
