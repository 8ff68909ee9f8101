/*
 * Shows a video's thumbnail in an ImageView. The stub image goes in first, then for YouTube videos
 * a background thread downloads the image into the video's thumbnail file, decodes it from that
 * file and sets it on the UI thread. The caller must tag the view with the video's fileId, because
 * that tag decides whether the bitmap is still wanted when it arrives.
 */
package youtubestream.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.facebook.android.R;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import youtubestream.data.VideoData;
import youtubestream.platform.YoutubeVideoPlatform;

public class ImageLoader {

	/**
	 * The context is not kept.
	 */
	public ImageLoader(Context context){
	}

	// fetches the thumbnail in the background, then shows it if the row still shows that video
	public void DisplayImage(final VideoData video, final Activity activity, final ImageView imageView){
		imageView.setImageResource(R.drawable.stub);
		// Videos of other types keep the stub image.
		if (video.fileType != VideoData.VIDEO_TYPE_YOUTUBE){
			return;
		}
		new Thread(){
			public void run(){
				try{
					InputStream is = new URL(YoutubeVideoPlatform.getThumbnailUrl(video)).openStream();
					FileOutputStream out = video.getThumbnailOutputStream();
					byte[] buffer = new byte[4096];
					int len;
					while ((len = is.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					out.close();
					is.close();
					// Decodes from the stored copy, not from the network stream, which is already
					// fully read and closed.
					final Bitmap bitmap = BitmapFactory.decodeStream(video.getThumbnailInputStream());
					activity.runOnUiThread(new Runnable(){
						public void run(){
							if (video.fileId.equals(imageView.getTag())){
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				}catch(Exception e){
					// Any download or decode failure only prints the trace, and the view keeps the
					// stub.
					e.printStackTrace();
				}
			}
		}.start();
	}
}
