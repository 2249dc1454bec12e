/*
 * Renders one pager page of a Hot 100 chart entry: a rank counter, album art, title, artist and
 * chart date. On resume, doNextMove flips random numbers through the two rank TextViews with slide
 * and fade animations. Each appear animation re-posts the next step until the countdown in
 * repeatTime ends and the real rank from MainFragment is shown. getSongInfo sets the date, starts
 * the thumbnail download and tags the cover button with the song data. startSongInfoAni animates
 * the album art in or out. When shown, the title and artist animate in, and their end schedules
 * chartRunnable 3 seconds later. chartRunnable steps the rank forward or backward and requests the
 * next entry from the cloud endpoint. mContext and mFragment are static, so every instance shares
 * the values last set by create and onCreate.
 */
package kr.co.teldero.kpopplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.transitionseverywhere.ChangeBounds;
import com.transitionseverywhere.Fade;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.Transition;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;
import com.transitionseverywhere.extra.Scale;

import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class Hot100PageFragment extends Fragment {
	public static final String ARG_PAGE = "page";
    private static final String TAG = "Hot100PageFragment";
    
    /**
     * Static and assigned in create before the instance exists, because onCreate reads it. create
     * must therefore be the factory, and all pages share the latest context passed in.
     */
    private static Context mContext;
    
    private ViewGroup rootView;
    private int mPageNumber;
    
    private LinearLayout mLayoutAlbumartCover;
    private ConstraintLayout mLayoutAlbumart;
    private ImageView mIVLogo;
    private ConstraintLayout mLayoutRanking;
    public ImageView mLayoutMedia; // albumartThumb
    private TextView mTVTitle; // song title
    private TextView mTVArtist; // artist_name;
    private TextView mTVRankingCurNumber;
    private TextView mTVRankingNextNumber;
    private TextView mTVChartChannel;
    private TextView mTVChartDate;
    private Button mBTCover;
    
	private Handler handler = new Handler();
	private UtilCls mUtilCls;
	
	private int countNext = 1;
	/**
	 * Countdown of rank flips. Starting at 10, calls 1 to 9 decrement it to 9 down to 1 and each
	 * shows random numbers. Call 10 reaches 0, shows the real rank and resets it to 10.
	 */
	private int repeatTime = 10;
	
	private AnimationSet mAppear;
	private AnimationSet mDisappear;
	
	/**
	 * Static MainFragment taken from MainActivity in onCreate. doNextMove and chartRunnable read
	 * the channel rank, direction and channel index from it.
	 */
	private static Fragment mFragment;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The page number only comes from arguments set in create. Here it chooses the chart label
        // and background in onCreateView.
        mPageNumber = getArguments().getInt(ARG_PAGE);
        mUtilCls = new UtilCls(mContext);
        
        // mFragment is replaced only when the context is a MainActivity. Otherwise it keeps
        // whatever an earlier instance stored.
        if (mContext instanceof MainActivity){
        	Log.d(TAG, "+++ MainActivity context is ok +++");
        	mFragment = ((MainActivity)mContext).mMainFragment;
        	Log.d(TAG, "+++ onCreate:mFragment : " + mFragment + " +++");
        } 
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.hot100_pager, container, false);
    	initView(layout);
    	rootView = layout;
    	LinearLayout background = (LinearLayout)rootView.findViewById(R.id.layout_hot100_bg);
    	Drawable bgDrawable = null;
    	// Only page 0 has a case. Any other page leaves bgDrawable null, so setBackground clears
    	// the background.
    	switch(mPageNumber){
    	case 0:
    		mTVChartChannel.setText(getText(R.string.hot100_chart_total).toString());
    		bgDrawable = getResources().getDrawable(R.mipmap.hot100_bg_1);
    		break;
    	}
    	background.setBackground(bgDrawable);
    	return rootView;
    }
    
    @Override
    public void onResume() {
    	Log.d(TAG, "+++ onResume +++");
    	// Starts the rank counter animation chain each time the page resumes.
    	doNextMove();
    	super.onResume();
    	
    }
    
    /**
     * Writes the shared static context before building the fragment, so onCreate of this and every
     * other instance sees it.
     */
    public static Hot100PageFragment create(Context context, int pageNumber) {
    	Log.d(TAG, "+++ Hot100PageFragment:position : " + pageNumber + " +++");
    	mContext = context;
        Hot100PageFragment fragment = new Hot100PageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public void initView(ViewGroup layout){
		mLayoutAlbumartCover = (LinearLayout)layout.findViewById(R.id.layout_albumart_cover);
		mLayoutAlbumart = (ConstraintLayout)layout.findViewById(R.id.layout_albumart);
		mLayoutAlbumart.setVisibility(View.VISIBLE);
		mIVLogo = (ImageView)layout.findViewById(R.id.iv_logo);
		mLayoutRanking = (ConstraintLayout)layout.findViewById(R.id.layout_ranking);
		mLayoutRanking.setVisibility(View.VISIBLE);
		mTVRankingCurNumber = (TextView)layout.findViewById(R.id.tv_cur_ranking_number);
		mTVRankingNextNumber = (TextView)layout.findViewById(R.id.tv_next_ranking_number);
		mTVChartChannel = (TextView)layout.findViewById(R.id.tv_chart_channel);
		mTVChartChannel.setVisibility(View.VISIBLE);
		mTVChartDate = (TextView)layout.findViewById(R.id.tv_date);
		mLayoutMedia = (ImageView)layout.findViewById(R.id.media_layout);
		mTVTitle = (TextView)layout.findViewById(R.id.tv_title);
		mTVArtist = (TextView)layout.findViewById(R.id.tv_artist);
		mBTCover = (Button)layout.findViewById(R.id.bt_top100_music);
    }
    
    public void stopShowChannelInfo(){
        handler.removeCallbacks(chartRunnable);
    }
    
    /**
     * Removing first keeps at most one pending chartRunnable. A second call within 3 seconds
     * pushes the rank step back rather than queueing two. Selecting the title is what lets a
     * marquee-configured TextView scroll.
     */
    public void showChartSlide(){
		handler.removeCallbacks(chartRunnable);
		handler.postDelayed(chartRunnable, 3000L);
		mTVTitle.setSelected(true);
    }
    
    public void setChannelName(String name){
    	mTVChartChannel.setText(name);
    	mTVChartChannel.setSelected(true);
    }
    
    /**
     * A null ranking with bShow false hides the album art, empties title and artist, and restarts
     * the rank counter.
     */
    public void hideChartInfo(){
    	stopShowChannelInfo();
    	startSongInfoAni(null, null, null, null, false);
    }
    
    public String getChartDate(){ 
    	return mTVChartDate.getText().toString();
    }
    
    /**
     * The pattern keeps the minutes as a literal 00, so every time within the same hour gets the
     * same stamp. ranking must parse as an integer or parseInt throws before the tag is set.
     */
    public void getSongInfo(String ranking, String videoID, String title, String artist, String thumbStd, String thumbDef, Date date){
    	SimpleDateFormat sdfHotDate = new SimpleDateFormat("yyyy.MM.dd HH:00");
    	String strDate = sdfHotDate.format(date);
    	mTVChartDate.setText( "(" + strDate + ")");
    	// The tag order is ranking, videoID, title, artist, thumbDef, thumbStd. The default
    	// thumbnail comes before the standard one, the reverse of the parameters.
    	String[] strValues = {ranking, videoID, title, artist, thumbDef, thumbStd};
        new DownloadImageTask(getActivity(),thumbStd,thumbDef,Integer.parseInt(ranking),title,artist, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	mBTCover.setTag(strValues);
    }
    
    public int getPageNumber(){ return mPageNumber;}
    
    private int getSlidePosition(){
    	// nextInt(4) gives 0 to 3, one per case, so the LEFT initial value only satisfies the
    	// compiler.
    	int ranTranslation = new Random().nextInt(4);
    	int slide = Gravity.LEFT;
    	
    	switch (ranTranslation){
    	case 0:
    		slide = Gravity.LEFT;
    		break;
    	case 1:
    		slide = Gravity.RIGHT;
    		break;
    	case 2:
    		slide = Gravity.TOP;
    		break;
    	case 3:
    		slide = Gravity.BOTTOM;
    		break;
    	}
    	
    	return slide;
    }
    
    /**
     * beginDelayedTransition captures the current layout, and the visibility and size changes made
     * after it are animated with scale, fade, bounds change and a random slide, all with
     * overshoot. For bShow, the art is set to 100dp and the logo to 30dp. When the transition
     * ends, a second bounds transition grows them to 150dp and 50dp, and title and artist animate
     * in 200 ms later.
     */
    public void startSongInfoAni(final String ranking,final String title,final String artist,final Bitmap albumart,final boolean bShow){
		TransitionSet set = new TransitionSet().addTransition(new Scale(0.5f)).addTransition(new Fade()).addTransition(new ChangeBounds()).addTransition(new Slide(getSlidePosition()));
		set.addListener(new Transition.TransitionListener(){
			@Override
			public void onTransitionStart(Transition transition) {}
			
			@Override
			public void onTransitionResume(Transition transition) {}
			
			@Override
			public void onTransitionPause(Transition transition) {}
			
			@Override
			public void onTransitionEnd(Transition transition) {
				// A null ranking marks a hide request, so nothing follows the hide transition.
				if (ranking == null) return;
				
				handler.post(new Runnable() { 
		            public void run() { 
		            	ChangeBounds resize = new ChangeBounds(); 
		        		TransitionManager.beginDelayedTransition(mLayoutAlbumartCover, resize);
		        		ViewGroup.LayoutParams params = mLayoutAlbumart.getLayoutParams();
		        		params.width = (int) mUtilCls.convertDpToPixel(150f);
		                params.height = (int) mUtilCls.convertDpToPixel(150f);
		                mLayoutAlbumart.setLayoutParams(params);
		                params = mIVLogo.getLayoutParams();
		                params.width = (int) mUtilCls.convertDpToPixel(50f);
		                params.height = (int) mUtilCls.convertDpToPixel(50f);
		                mIVLogo.setLayoutParams(params);
		            } 
		        }); 
				
	            if (bShow){
	            	handler.postDelayed(new Runnable() {
				         @Override
				         public void run() {
				        	mTVTitle.setText(title);
				        	mTVArtist.setText(artist);
				         	// set animation title and artist
				         	setAnimation2View(mTVTitle, ranking);
				         	setAnimation2View(mTVArtist, ranking);
				         }
				    }, 200L);
	            }
			}
			
			@Override
			public void onTransitionCancel(Transition transition) {}
		});
		
		set.setInterpolator(new OvershootInterpolator());
		TransitionManager.beginDelayedTransition(mLayoutAlbumartCover, set);
		
		// Hiding the info restarts the random rank counter while no song is shown.
		if (ranking == null) doNextMove();
    	
		if (!bShow){
			// Title and artist are set directly here with no animation. From hideChartInfo both
			// are null, which leaves the views empty.
			mLayoutAlbumart.setVisibility(View.INVISIBLE);
        	mTVTitle.setText(title);
        	mTVArtist.setText(artist);
		}else{
			ViewGroup.LayoutParams params = mLayoutAlbumart.getLayoutParams();
			params.width = (int) mUtilCls.convertDpToPixel(100f);
	        params.height = (int) mUtilCls.convertDpToPixel(100f);
	        mLayoutAlbumart.setLayoutParams(params);
	        mLayoutAlbumart.setVisibility(View.VISIBLE);
	        mLayoutMedia.setImageDrawable(new BitmapDrawable( mContext.getResources(), albumart ));
	        
	        params = mIVLogo.getLayoutParams();
	        params.width = (int) mUtilCls.convertDpToPixel(30f);
	        params.height = (int) mUtilCls.convertDpToPixel(30f);
	        mIVLogo.setLayoutParams(params);
		}
    }
    
    private void doNextMove(){
    	// Stops the chain when create has never supplied a context.
    	if (mContext==null) return;
    	
    	// countNext cycles upward and wraps to 0 on reaching 10, giving 2 to 9, 0, 1 and so on.
    	countNext++;
    	if ( 10 <= countNext ) countNext = 0;
    	
    	repeatTime -= 1;
    	
    	if ( repeatTime <= 0 ) {
    		
    		// Both views show the real rank and no animation is started, so the appear listener
    		// never re-posts. The chain stops here until something calls doNextMove again.
    		mTVRankingCurNumber.setText(String.valueOf(((MainFragment)mFragment).getChannelRank()));
			mTVRankingNextNumber.setText(String.valueOf(((MainFragment)mFragment).getChannelRank()));
    		repeatTime = 10;
    		return;
    	}
    	
    	// Fresh animation sets are built every step. resetDuration then replaces the 20 ms default
    	// chosen here.
    	setRankingAniEnv();
    	resetDuration();
    	
    	Random random = new Random();
    	
    	// Two independent values from 0 to 99, shown only as filler while the counter spins.
    	int nCurValue = random.nextInt(100);
    	int nNextValue = random.nextInt(100);
    	
    	mTVRankingCurNumber.setText(String.valueOf(nCurValue));
    	mTVRankingCurNumber.setSelected(false);
    	mTVRankingCurNumber.startAnimation(mDisappear);
    	
    	mTVRankingNextNumber.setText(String.valueOf(nNextValue));
    	mTVRankingNextNumber.setSelected(false);
    	mTVRankingNextNumber.startAnimation(mAppear);
    	mTVRankingNextNumber.setVisibility(View.VISIBLE);
    }
    
    private void setRankingAniEnv(){
		mAppear = new AnimationSet(true);
		mDisappear = new AnimationSet(true);
		
		mAppear.setDuration(20);
		mAppear.setFillAfter(true);
		
		mDisappear.setDuration(20);
		mDisappear.setFillAfter(true);
		
		// Four-float TranslateAnimation offsets are absolute pixels. The incoming number rises
		// from 1000px below while the outgoing one leaves 1000px upward.
		TranslateAnimation trAppear  = new TranslateAnimation(0, 0, 1000, 0); 
		AlphaAnimation alphaAppear = new AlphaAnimation(0.0f, 1.0f);
		mAppear.addAnimation(trAppear);
		mAppear.addAnimation(alphaAppear);
		
		TranslateAnimation trDisappear  = new TranslateAnimation(0, 0, 0, -1000); 
		AlphaAnimation alphaDisappear = new AlphaAnimation(1.0f, 0.0f);
		mDisappear.addAnimation(trDisappear);
		mDisappear.addAnimation(alphaDisappear);
		
		mAppear.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The next step runs from the handler queue rather than inside the animation end
				// callback.
				handler.postDelayed(new Runnable() {
			         @Override
			         public void run() {
			        	 doNextMove();
			         }
			    }, 1);
			}
		});
	}
    
    /**
     * Only repeatTime values 1 to 9 reach this method. Values 9 to 5 give 50 ms, 4 and 3 give 100
     * ms, and 2 and 1 give 120 ms, so the counter slows as it nears the real rank.
     */
    private void resetDuration(){
    	
    	if (10 < repeatTime){
    		mAppear.setDuration(30);
    		mDisappear.setDuration(30);
    	}else if(4 < repeatTime){
    		mAppear.setDuration(50);
    		mDisappear.setDuration(50);
    	}else if(2 < repeatTime){
    		mAppear.setDuration(100);
    		mDisappear.setDuration(100);
    	}else if(0 < repeatTime){
    		mAppear.setDuration(120);
    		mDisappear.setDuration(120);
    	}
    }
    
    public void moveNextRank(){
		// hideChartInfo also clears pending runs. chartRunnable is then posted at once, so the
		// rank advances immediately instead of after the 3 second wait.
		handler.removeCallbacks(chartRunnable);
    	hideChartInfo();
    	handler.post(chartRunnable);
    }
    
    /**
     * Steps the channel rank by one in the current direction and wraps it within 1 to 100. Forward
     * from 100 gives 101, which becomes 1. Backward from 1 gives 0, which becomes 100. The new
     * rank is stored in MainFragment before the info is hidden and the next chart entry is
     * requested for this channel and rank.
     */
    private Runnable chartRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(chartRunnable);
            
            int curRank = 0;
            if (mFragment instanceof MainFragment) curRank = ((MainFragment)mFragment).getChannelRank();
            boolean isForward = ((MainFragment)mFragment).getIsForwardDirection();
            if ( isForward ){
            	curRank++;
            }else{
            	curRank--;
            }
            
            if (curRank > 100) curRank = 1;
            if (curRank < 1) curRank = 100; 
            
        	if (mFragment instanceof MainFragment) ((MainFragment)mFragment).setChannelRank(curRank);
    		hideChartInfo();
			CloudProcessCls cloud = new CloudProcessCls(getActivity());
			cloud.getData(Constants.CLOUD_BASE_URL + "hot100?hot100SinglechnID=" + ((MainFragment)mFragment).mCurChannelIdx + "&hot100SingleRank=" + curRank, ((MainFragment)mFragment).mCurChannelIdx, 0);
        }
    };
    
    /**
     * A null id skips the animation entirely, so the view keeps its current visibility. The
     * duration is random from 0 to 499 ms, shared by the slide and the fade. Title and artist both
     * call this, and each end calls showChartSlide. Because showChartSlide removes before posting,
     * only the later end schedules the next rank step.
     */
    private void setAnimation2View(View view,String id){
    	if (id == null) return;
    	
    	Random random = new Random();
    	int duration = random.nextInt(500);
    	
		AnimationSet animation = new AnimationSet(true);
		TranslateAnimation tranAppear  = new TranslateAnimation(0, 0, 1000, 0); 
		AlphaAnimation alphaAppear = new AlphaAnimation(0.0f, 1.0f);
		
		tranAppear.setDuration(duration);
		Interpolator overshootInterpolator = AnimationUtils.loadInterpolator(mContext, android.R.anim.overshoot_interpolator) ;
		tranAppear.setInterpolator(overshootInterpolator);
		alphaAppear.setDuration(duration);
		
		animation.addAnimation(tranAppear);
		animation.addAnimation(alphaAppear);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				showChartSlide();
			}
		});
		
		view.startAnimation(animation);
		view.setVisibility(View.VISIBLE);
    }
    
	/**
	 * Opens the connection on the calling thread, so this must not run on the main thread, where
	 * Android rejects network access. It returns null on an IOException, and also when
	 * BitmapFactory cannot decode the stream.
	 */
	private Bitmap loadImageFromNetwork(String url){
	    URL newurl = null;
		Bitmap mIcon_val = null;
		try {
			newurl = new URL(url);
			mIcon_val = BitmapFactory.decodeStream(newurl.openConnection().getInputStream());
		} catch (IOException e) {
			Log.e(TAG, "+++ error occurred during get image +++");
			e.printStackTrace();
		}
		
		return mIcon_val;
	}
}
