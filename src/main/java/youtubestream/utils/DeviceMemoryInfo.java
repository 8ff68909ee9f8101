/*
 * Reports whether external storage is mounted and where its root is, and gives the free bytes on
 * external and internal storage, each counted by StatFs as available blocks times block size.
 */
package youtubestream.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class DeviceMemoryInfo {

	public static boolean canUseExternalMemory(){
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static File getExternalMemoryMoutedPath(){
		return Environment.getExternalStorageDirectory();
	}

	// available bytes on the external storage
	public static long getExteranlMemorySize(){
		return getAvailableSize(getExternalMemoryMoutedPath());
	}

	// available bytes on the internal storage
	public static long getInternalMemorySize(){
		return getAvailableSize(Environment.getDataDirectory());
	}

	private static long getAvailableSize(File path){
		StatFs stat = new StatFs(path.getPath());
		// The cast comes before the multiply, so 12,000,000 blocks of 4,096 bytes give
		// 49,152,000,000 without int overflow.
		return (long)stat.getAvailableBlocks() * stat.getBlockSize();
	}
}
