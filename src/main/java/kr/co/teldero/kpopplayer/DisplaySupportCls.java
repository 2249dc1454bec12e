/*
 * Reads the default display's density and size once, at construction, into public fields for other
 * classes to read. The constructor must call getDPI before getResolution, because getResolution
 * divides by the density that getDPI stores. mWidth and mHeight hold the display size in
 * density-independent units. mScreenWidth and mScreenHeight hold the real pixel size, read in
 * whichever way the running SDK level allows.
 */
package kr.co.teldero.kpopplayer;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DisplaySupportCls {
    private final static String TAG = "DisplaySupportCls";

	private Context context;
	private Display mDefaultDisplay;

	public	int mDPI;
	public	int mWidth;
	public	int mHeight;
	public	int mScreenWidth;
	public	int mScreenHeight;
	
	public DisplaySupportCls (Context context)
	{
		this.context = context;

		WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

		mDefaultDisplay = wm.getDefaultDisplay();

		getDPI();
		getResolution();

	}

	
	private void getDPI()
	{
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		Log.i(TAG, "+++ metrics.densityDpi : "+metrics.densityDpi+" +++");
		
		String	result = null;
		
		mDPI = metrics.densityDpi;

		// The label is used only for the log. Densities not listed here, such as 400, leave it
		// null.
		if (metrics.densityDpi == 120) {
			result = "LDPI";
		} else if (metrics.densityDpi == 160) {
			result = "MDPI";
		} else if (metrics.densityDpi == 210 || metrics.densityDpi == 213 || metrics.densityDpi == 240) {
			result = "HDPI";
		} else if (metrics.densityDpi == 320) {
			result = "XHDPI";
		} else if (metrics.densityDpi == 480) {
			result = "XXHDPI";
		} else if (metrics.densityDpi == 640) {
			result = "XXXDPI";
		}
		
		Log.i(TAG, "+++ DPI : "+result+" +++");
	}

@SuppressWarnings("deprecation")
	private void getResolution()
	{
		// Dividing pixels by the density ratio gives dp: a display 1080 pixels wide at 480 dpi has
		// a density of 3.0 and an mWidth of 360. The int cast drops any fraction.
		float density = mDPI/160f;
		
		mWidth = (int)((mDefaultDisplay.getWidth()/density));
		mHeight = (int)(mDefaultDisplay.getHeight()/density);
		
		DisplayMetrics realMetrics = new DisplayMetrics();
		
		try {
			int realWidth , realHeight;
			
			// Real metrics measure the whole display, without subtracting areas such as system
			// bars, which getWidth and getHeight can leave out.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				mDefaultDisplay.getRealMetrics(realMetrics);
				realWidth = realMetrics.widthPixels;
				realHeight = realMetrics.heightPixels;
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// If getMethod throws, the outer catch skips the assignments below, and the screen
				// fields stay 0.
				Method mGetRawH = null, mGetRawW = null;
				mGetRawH = Display.class.getMethod("getRawHeight");
				mGetRawW = Display.class.getMethod("getRawWidth");
				realWidth = 0;
				realHeight = 0;
				try {
					
					realWidth = (Integer) mGetRawW.invoke(mDefaultDisplay);
					realHeight = (Integer) mGetRawH.invoke(mDefaultDisplay);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			} else {
				// On the oldest SDK levels the dp values are copied, so here the screen fields
				// hold dp, not pixels.
				realWidth = mWidth;
				realHeight = mHeight;

			}
			mScreenWidth = realWidth;
			mScreenHeight = realHeight;
			
		Log.d(TAG, "+++ mWidth, mHeight, realWidth, realHeight : "+mWidth+","+mHeight+", "+mScreenWidth+","+mScreenHeight+" +++");
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
}
