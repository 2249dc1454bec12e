/*
 * Downloads a bitmap off the main thread and shows it on a given ImageView or as a LinearLayout
 * background. Whether title is set picks the mode: the two URL constructors leave it null and
 * fetch a single URL, while the thumbnail constructors fetch a default thumbnail and then try a
 * standard one. onPostExecute also passes the result to the Context that created the task.
 * YouTubeActivity gets the drawable as an album cover in URL mode, and MainActivity's fragment
 * starts the song info animation in thumbnail mode when startAni is true. The parameters given to
 * execute are ignored; every input comes from a constructor.
 */
package kr.co.teldero.kpopplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

	private final static String TAG = "DownloadImageTask";

	
	private Context mContext;
	private LinearLayout view;
	private ImageView img;
	private String url;

	private boolean startAni;
	private String thumbDef, thumbStd;
	private int ranking;
	private String title;
	private String artist;
	
	
	public DownloadImageTask(Context context, LinearLayout layout, String url)
	{
		mContext = context;
		this.view = layout;
		this.url = url;
	}
	
	public DownloadImageTask(Context context, ImageView image, String url)
	{
		mContext = context;
		this.img = image;
		this.url = url;
	}
	
	/**
	 * Callers pass thumbStd before thumbDef. This form sets no view or image, so its result only
	 * feeds the animation.
	 */
	public DownloadImageTask(Context context, String thumbStd, String thumbDef, int ranking, String title, String artist, boolean startAni)
	{
		mContext = context;
		this.thumbDef = thumbDef;
		this.thumbStd = thumbStd;
		this.ranking = ranking;
		this.title = title;
		this.artist = artist;
		this.startAni = startAni;
	}
	
	public DownloadImageTask(Context context, LinearLayout layout, String thumbStd, String thumbDef, int ranking, String title, String artist, boolean startAni)
	{
		mContext = context;
		this.view = layout;
		this.thumbDef = thumbDef;
		this.thumbStd = thumbStd;
		this.ranking = ranking;
		this.title = title;
		this.artist = artist;
		this.startAni = startAni;
	}

	public DownloadImageTask(Context context, ImageView image, String thumbStd, String thumbDef, int ranking, String title, String artist, boolean startAni)
	{
		mContext = context;
		this.img = image;
		this.thumbDef = thumbDef;
		this.thumbStd = thumbStd;
		this.ranking = ranking;
		this.title = title;
		this.artist = artist;
		this.startAni = startAni;
	}
	
    @Override
    protected Bitmap doInBackground(String... params) {

    	// A null title selects the single-URL path. A thumbnail constructor called with a null
    	// title also lands here, with url still null.
    	if (title == null)
    		return loadImageFromNetwork(url); 
    	else
    		return loadImageFromNetwork(thumbDef, thumbStd);
    }

    
    @Override
    protected void onPostExecute(Bitmap result) {
    	
    	// result is null when the download failed; the view then keeps the image it has.
    	if (mContext == null)
    		return ;
    	
    	// bd is built even when result is null, so YouTubeActivity can receive a drawable that
    	// holds no bitmap.
    	BitmapDrawable bd = new BitmapDrawable(mContext.getResources(), result);
    	
    	// The ImageView takes precedence when both targets are set, and it is made visible in case
    	// it was hidden while loading.
    	if (img != null && result != null)
    	{
    		img.setImageDrawable(bd);
    		img.setVisibility(View.VISIBLE);
    	}
    	else if (view != null && result != null)
    		view.setBackground(bd);

		if (title == null) {
			if (mContext instanceof MainActivity)
			{
				// nothing more to update on the main screen
			} else if( mContext instanceof YouTubeActivity) {
				((YouTubeActivity)mContext).setAlbumCover(bd);
			}
		} else {
			// result is passed on unchanged, so the animation gets null if both downloads failed.
			if (mContext instanceof MainActivity && startAni)
				((MainActivity) mContext).mMainFragment.startSongInfoAni(ranking, title, artist, result, true);
			
		}
    }


	/**
	 * Returns null if opening or reading the connection throws an IOException, or if BitmapFactory
	 * can't decode the bytes.
	 */
	private Bitmap loadImageFromNetwork(String stringUrl) {

		Bitmap img = null;
		
			try {
				InputStream in = new URL(stringUrl).openConnection().getInputStream();
				img = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
				Log.e(TAG, "+++ error occurred during get image +++");
				e.printStackTrace();
			}
		
		return img;
	}

	private Bitmap loadImageFromNetwork(String stringUrlDef, String stringUrlStd) {

		Bitmap img = null;
		
		// The default image loads first as a fallback. It is returned if the standard URL can't be
		// opened or doesn't decode.
		img = loadDefaultImg(stringUrlDef);

		// Both URLs are fetched one after the other, so a working standard URL still costs two
		// downloads.
		try {
			InputStream in = new URL(stringUrlStd).openConnection().getInputStream();
			Bitmap std = BitmapFactory.decodeStream(in);
			in.close();
			if (std != null) img = std;
		} catch (IOException e) {
			Log.e(TAG, "+++ error occurred during get image +++");
			e.printStackTrace();
		}
		
		return img;
	}
	
	/**
	 * Follows the same steps as the single-URL loader: it returns null on an IOException or an
	 * undecodable stream.
	 */
	private Bitmap loadDefaultImg(String defaultUrl) {

		Bitmap img = null;
		
	
		try {
			InputStream in = new URL(defaultUrl).openConnection().getInputStream();
			img = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			Log.e(TAG, "+++ error occurred during get image +++");
			e.printStackTrace();
		}
		
		return img;
	}
}
