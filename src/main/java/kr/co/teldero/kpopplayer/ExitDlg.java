/*
 * Shows an exit confirmation dialog with an optional banner ad and records which button closed it.
 * onCreate inflates the layout and loads the banner only when an AdRequest was supplied. Its
 * listener hides the progress spinner once the ad arrives. onClick stores the choice and
 * dismisses, and the caller reads that choice with getType after the dialog closes.
 */
package kr.co.teldero.kpopplayer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class ExitDlg extends Dialog implements View.OnClickListener{
	private Context mContext;
	private AdView mAdView;
	private AdRequest mAdRequest;
	private ProgressBar mProgress;
	
	private int mReturnType = 1; // 0: exit confirmed, 1: cancelled
	
	public ExitDlg(Context context) {
		super(context,R.style.AlertDialogCustom);
		mContext = context;
		// The transparent window background means only the shapes drawn by the inflated layout are
		// visible, not the default dialog frame.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}
	
	/**
	 * Use this constructor when an ad is wanted: the banner in onCreate loads mAdRequest, which
	 * the other constructor leaves null, and then no ad is requested.
	 */
	public ExitDlg(Context context,AdRequest adRequest) {
		super(context,R.style.AlertDialogCustom);
		mContext = context;
		mAdRequest = adRequest;
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before content is added, so this must
		// stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setContentView(R.layout.exit_menu);
		
		mAdView = (AdView) findViewById(R.id.adView);
		if (mAdRequest != null)
			mAdView.loadAd(mAdRequest);
		// mProgress is looked up further down but is only touched when the ad-loaded callback
		// fires, which happens after onCreate has returned.
		mAdView.setAdListener(new AdListener(){
			public void onAdLoaded(){
				mProgress.setVisibility(View.INVISIBLE);
			}
		});
		AdView adView = new AdView(mContext);
		adView.setAdSize(AdSize.SMART_BANNER);
		
		mProgress = (ProgressBar)findViewById(R.id.progress_loader);
		
		Button bt_yes = (Button) findViewById(R.id.bt_yes);
		bt_yes.setOnClickListener(this);
		Button bt_no = (Button) findViewById(R.id.bt_no);
		bt_no.setOnClickListener(this);
	}
	
	public void onClick(View v) {
		// Both buttons dismiss the dialog. A click from any other view id changes neither
		// mReturnType nor the dialog.
		switch (v.getId()){
		case R.id.bt_yes:
			mReturnType = 0;
			dismiss();
			break;
		case R.id.bt_no:
			mReturnType = 1;
			dismiss();
			break;
		}
		
	}
	
	/**
	 * Stays 1 unless the yes button was pressed, so closing the dialog with back or an outside
	 * touch reads as cancelled.
	 */
	public int getType(){
		return mReturnType;
	}
}
