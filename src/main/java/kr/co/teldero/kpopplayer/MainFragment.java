/*
 * Builds the home screen: a one-page chart pager, horizontal rows of new releases, artists,
 * teasers, hot songs and idol videos, and an auto-scrolling news strip. onCreateView wires the
 * views, then posts staggered requests through CloudProcessCls and IdolNewsCls tasks. Four seconds
 * later it runs a check that asks again for any row whose adapter is still missing or empty.
 * Results arrive through the public get...Data methods, each of which replaces its row's adapter.
 * The chart page fragments live in a shared array filled by the pager adapter, and the up, down,
 * refresh and rank methods act on the slot picked by mCurChannelIdx. News batches build up in
 * newsList and, once a batch is flagged final, are sorted, shown and scrolled one item every ten
 * seconds until the view is destroyed.
 */
package kr.co.teldero.kpopplayer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Fields set in onCreate (newsList, mDBHelper, the chart array) belong to the fragment instance
 * and survive each rebuild of the view, while view references, adapters and mCloudCls are replaced
 * on every onCreateView.
 */
public class MainFragment extends Fragment {
    private static final String TAG = "MainFragment";
    /**
     * Page count the chart pager reports; with 1, getItem is only asked for position 0, so the
     * adapter fills only slot 0 of mHot100PageFragments.
     */
    private static final int NUM_PAGES = 1;

    private AnimationCls mAniCls;
    private Hot100PageFragment[] mHot100PageFragments; //ViewPager 에 의해 관리되는 차트들...
    private PagerAdapter mHot100PagerAdapter;
    private ViewGroup rootView;
    private ViewPager mPagerHot100;
    private TextView mTVHot100Title;
    private RecyclerView mArtistView;
    private MediaAdapter mArtistAdapter;
    private RecyclerView mNewMusicView; //최신 Update Music
    private MediaAdapter mNewMusicAdapter;
    private RecyclerView mTeaserView; //Teaser
    private MediaAdapter mTeaserAdapter;
    /**
     * Snapshot of the teaser row; a teaser click hands it to the activity's setMusicList before
     * playing.
     */
    private ArrayList<MusicInfoCls> mTeaserList;
    private RecyclerView mHot30View; //핫이슈 뮤직
    private MediaAdapter mHot30Adapter;
    /**
     * Snapshot of the hot row, handed to setMusicList on a hot click in the same way as the teaser
     * list.
     */
    private ArrayList<MusicInfoCls> mHot30List;
    private RecyclerView mIdolView; //아이돌 핫이슈 뮤직
    private MediaAdapter mIdolAdapter;
    private ArrayList<MusicInfoCls> mIdolList;
    private RecyclerView mNewsView; //KPOP 관련 뉴스...
    private RecyclerView.LayoutManager mNewsLayoutManager;
    private NewsAdapter mNewsAdapter;
    public CloudProcessCls mCloudCls; //Cloud 처리...
    /**
     * Index the news strip last scrolled to; newsRunnable moves it 1, 2, ... 11, then back to 0.
     */
    private int mNewsIdx = 0;
    private int mCurSelPosition; //선택한 차트
    /**
     * Each chart channel keeps its own rank cursor, all starting at 1; getChannelRank and
     * setChannelRank pick one by mCurChannelIdx.
     */
    private int mTotalRanking = 1, mMelonRanking = 1, mMnetRanking = 1, mGenieRanking = 1, mBugsRanking = 1, mNaverRanking = 1;
    private DBHelper mDBHelper;
    private boolean mIsMoving2List;
    /**
     * False after goChartUp, true after goChartDown; also readable through getIsForwardDirection.
     */
    public boolean mIsForwardDirection = true;
    /**
     * Page index last reported by onPageSelected; it starts at 0 and selects the chart slot and
     * rank counter used by the chart methods.
     */
    public int mCurChannelIdx;
    private ArrayList<NewsInfoCls> newsList;
    /**
     * Milliseconds between automatic news scrolls, and the pause restarted after each fling.
     */
    private static final int NEWS_SCROLL_TIME = 10000;
    private static final int MAX_NEWS_NUMB = 11;
    /**
     * Built with the fragment, so it posts to the looper of the thread that created the fragment;
     * every delayed runnable here goes through it, which lets onDestroyView and the fling listener
     * cancel newsRunnable by identity.
     */
    private Handler handler = new Handler();
    private NestedScrollView mScrollView;
    private UtilCls mUtilCls;

    @Override
    public void onCreate(Bundle bundle) {
	    Log.d(TAG, "+++ onCreate +++");
		super.onCreate(bundle);

		newsList = new ArrayList<NewsInfoCls>();
        mDBHelper = new DBHelper(getActivity(), Constants.DB_NAME, null, Constants.DB_VERSION);
		// Sized to the channel count while the pager shows NUM_PAGES pages;
		// Hot100PagerAdapter.getItem stores each page it creates at its position, and slots it
		// never creates stay null.
		mHot100PageFragments = new Hot100PageFragment[Constants.CHANNEL_LIST_COUNT]; //Hot100PagerAdapter에서 관리함.
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    Log.d(TAG, "+++ onCreateView +++");
		rootView = (ViewGroup) inflater.inflate(R.layout.main_fragment, container, false);

        // Rebuilt for each view with the current activity, so the requests posted below and the
        // retry runnable use this instance.
        mCloudCls = new CloudProcessCls(getActivity());
        mAniCls = new AnimationCls(getActivity());
        // The news tasks below fill the list again for this view.
        newsList.clear();
        mUtilCls = new UtilCls(getActivity());

        initViews(rootView);

        // The delays are staggered (100, 150, 200, 300, 400, 500 and 600 ms), so the requests
        // start one after another after this method returns; if slot mCurSelPosition (0 at first)
        // still has no page at 100 ms, setChannelInfo just returns.
        handler.postDelayed(new Runnable() {
            public void run() {
	            Log.d(TAG, "+++ before setChannelInfo in onCreate() +++");
                setChannelInfo(mCurSelPosition);
            }
        }, 100);

        //Cloud에서 가져오기...
        handler.postDelayed(new Runnable() {
            public void run() {
		        // Each cloud request pairs a query URL with a fixed third argument, and the retry
		        // runnable repeats the same pairs, so a URL and its value must be changed in both
		        // places together.
		        mCloudCls.getData(Constants.CLOUD_BASE_URL + "hot100?hot30", -1, 15);
            }
        }, 150);

        handler.postDelayed(new Runnable() {
            public void run() {
	            mCloudCls.getData(Constants.CLOUD_BASE_URL + "hot100?teaser", -1, 11);
            }
        }, 200);

        //KPOP Idol News Call...
        handler.postDelayed(new Runnable() {
            public void run() {
                ArrayList<String> idolNewsList = getNewsPreference();
                IdolNewsCls idolNewsCls;

                // Outside the Korean locale only one news task runs, for the K-POP query with the
                // suffix, flagged as last and not multi.
                if(!mUtilCls.isKorean()) {
	                String url = Constants.NEWS_URL_PREFIX + "K-POP" + Constants.NEWS_URL_SUFFIX;
                    String[] params = {url, "true", "false"};
	                idolNewsCls = new IdolNewsCls(getActivity());
	                idolNewsCls.execute(params);
                }else {
	                String isMulti = "false";
	                // getNewsPreference always appends K-POP, so the loop starts at least one
	                // task; one stored name plus K-POP gives two tasks, both multi, with only the
	                // second marked last.
	                if(idolNewsList.size() > 1) isMulti = "true";
	                for(int i = 0; i < idolNewsList.size(); i++) {
		                String name = idolNewsList.get(i);
		                // Each name is URL-encoded into the query, and no suffix is added on this
		                // path.
		                String url = Constants.NEWS_URL_PREFIX + Uri.encode(name);
		                String isLast = "false";
		                // Only the final loop index passes isLast true; the tasks are started in
		                // list order, but each one runs asynchronously.
		                if (i >= idolNewsList.size() - 1) isLast = "true";
		                String[] params = {url, isLast, isMulti};
		                idolNewsCls = new IdolNewsCls(getActivity());
		                idolNewsCls.execute(params);
	                }
                }
            }
        }, 600);

        //Cloud에서 가져오기...
	    handler.postDelayed(new Runnable() {
		    public void run() {
			    mCloudCls.getData(Constants.CLOUD_BASE_URL + "hot100?newRelease30", -1, 3);
		    }
	    }, 300);
	    //Cloud에서 가져오기...
	    handler.postDelayed(new Runnable() {
		    public void run() {
			    int isKor = 0;
			    if(mUtilCls.isKorean()) isKor = 1;
			    // The locale goes as 1 or 0 here but as true or false in the idol query; the retry
			    // runnable sends the same forms.
			    mCloudCls.getData(Constants.CLOUD_BASE_URL + "hot100?artist30Locale=" + isKor, -1, 4);
		    }
	    }, 400);
        //Cloud에서 가져오기...
        handler.postDelayed(new Runnable() {
            public void run() {
                String isLangKor = "false";
                if(mUtilCls.isKorean()) isLangKor = "true";
	            mCloudCls.getData(Constants.CLOUD_BASE_URL + "hot100?idol=" + isLangKor, -1, 13);
            }
        }, 500);

        // After four seconds, request again any row that still has no data.
        handler.postDelayed(checkListDataFromCloudRunnable, 4000);

        // Posted runnables run only after this method returns on the handler's thread, so the
        // pager adapter is already installed when they fire.
        setHot100Pager();
		return rootView;
	}

    @Override
	public void onResume() {
        super.onResume();
	}

    @Override
	public void onPause() {
		super.onPause();
	}

    @Override
    public void onDestroyView() {
        // The news scroll holds this view; the next view posts it again once its news arrives.
        handler.removeCallbacks(newsRunnable);
        super.onDestroyView();
    }

    /**
     * Gives each row a horizontal LinearLayoutManager; only the news manager is kept in a field,
     * because newsRunnable scrolls through it.
     */
    private void initViews(ViewGroup rootView) {
        mTVHot100Title = (TextView) rootView.findViewById(R.id.tv_hot100_title);
	    mPagerHot100 = (ViewPager) rootView.findViewById(R.id.hot100_pager);

        //최신 Update 곡 Layout manager
	    mNewMusicView = (RecyclerView) rootView.findViewById(R.id.view_latest_release);
        // Marks the row's own size as independent of its content, so replacing the adapter does
        // not force a relayout of the row.
        mNewMusicView.setHasFixedSize(true);
        RecyclerView.LayoutManager newMusic = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
	    mNewMusicView.setLayoutManager(newMusic);

        //아티스트별 Hot...
	    mArtistView = (RecyclerView) rootView.findViewById(R.id.view_artist);
	    mArtistView.setHasFixedSize(true);
	    RecyclerView.LayoutManager artist = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
	    mArtistView.setLayoutManager(artist);

        //TEASER
	    mTeaserView = (RecyclerView) rootView.findViewById(R.id.view_teaser);
	    mTeaserView.setHasFixedSize(true);
        RecyclerView.LayoutManager teaser = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
	    mTeaserView.setLayoutManager(teaser);

        //Hot30
	    mHot30View = (RecyclerView) rootView.findViewById(R.id.view_hot);
	    mHot30View.setHasFixedSize(true);
        RecyclerView.LayoutManager hot30 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
	    mHot30View.setLayoutManager(hot30);

	    //K-POP 아이돌...
	    mIdolView = (RecyclerView) rootView.findViewById(R.id.view_idol);
	    mIdolView.setHasFixedSize(true);
	    RecyclerView.LayoutManager idol = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
	    mIdolView.setLayoutManager(idol);

	    mNewsView = (RecyclerView) rootView.findViewById(R.id.view_news);
	    mNewsView.setHasFixedSize(true);
	    mNewsLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
	    mNewsView.setLayoutManager(mNewsLayoutManager);

        // A user fling restarts the ten-second wait, so the auto-scroll does not jump right after
        // a manual swipe; returning false lets RecyclerView still perform the normal fling.
        mNewsView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                handler.removeCallbacks(newsRunnable);
                handler.postDelayed(newsRunnable, NEWS_SCROLL_TIME);

                return false;
            }
        });

        mScrollView = (NestedScrollView) rootView.findViewById(R.id.nsv_main);

        // The cast requires the host to be MainActivity, which handles touches on both arrow
        // buttons; any other host throws ClassCastException here.
        rootView.findViewById(R.id.iv_up_btn).setOnTouchListener((MainActivity) getActivity());
        rootView.findViewById(R.id.iv_down_btn).setOnTouchListener((MainActivity) getActivity());
    }

    /**
     * Runs the empty-row check right away instead of waiting for the four-second post.
     */
    public void checkNCallAgainCloudData() {
        handler.post(checkListDataFromCloudRunnable);
    }

    /**
     * Each test treats a missing adapter and an adapter with zero items alike, so a row whose
     * response held no items is requested again every time this runs.
     */
    private Runnable checkListDataFromCloudRunnable = new Runnable() {
        public void run() {
            //첫 차트 page가 아직 생성되지 않았으면 차트 데이터 다시 요청...
            if(mHot100PageFragments != null && mHot100PageFragments.length > 0 && mHot100PageFragments[0] == null) goChartRefresh();

            if(mTeaserAdapter == null || mTeaserAdapter.getItemCount() == 0) {
                mCloudCls.getData(Constants.CLOUD_BASE_URL + "hot100?teaser", -1, 11);
            }

            if(mHot30Adapter == null || mHot30Adapter.getItemCount() == 0) {
                mCloudCls.getData(Constants.CLOUD_BASE_URL + "hot100?hot30", -1, 15);
            }

            if(mIdolAdapter == null || mIdolAdapter.getItemCount() == 0) {
                String isLangKor = "false";
                if(mUtilCls.isKorean()) isLangKor = "true";
                mCloudCls.getData(Constants.CLOUD_BASE_URL + "hot100?idol=" + isLangKor, -1, 13);
            }

            if(mNewMusicAdapter == null || mNewMusicAdapter.getItemCount() == 0) {
                mCloudCls.getData(Constants.CLOUD_BASE_URL + "hot100?newRelease30", -1, 3);
            }

            if(mArtistAdapter == null || mArtistAdapter.getItemCount() == 0) {
                int isKor = 0;
                if(mUtilCls.isKorean()) isKor = 1;
                mCloudCls.getData(Constants.CLOUD_BASE_URL + "hot100?artist30Locale=" + isKor, -1, 4);
            }
        }
    };

    /**
     * Both methods act only on the current channel's slot and do nothing while that page is
     * absent.
     */
    public void stopChartRunnable() {
        //Hot100PageFragments show stop....
        if(mHot100PageFragments[mCurChannelIdx] != null) mHot100PageFragments[mCurChannelIdx].stopShowChannelInfo();
    }

    public void startChartRunnable() {
        //Hot100PageFragments show start....
        if(mHot100PageFragments[mCurChannelIdx] != null) mHot100PageFragments[mCurChannelIdx].showChartSlide();
    }

    public int getCurSelPosition() {
        return mCurSelPosition;
    }

    /**
     * Reads the title view's current text, so it needs initViews to have run.
     */
    public String getChannelTitle() {
        return mTVHot100Title.getText().toString();
    }

    public boolean getIsForwardDirection() {
	    return mIsForwardDirection;
    }

    /**
     * The direction is set before moveNextRank, so any read of getIsForwardDirection during that
     * call already sees the new value.
     */
    public void goChartUp() {
		mIsForwardDirection = false;
        if(mHot100PageFragments[mCurChannelIdx] != null) mHot100PageFragments[mCurChannelIdx].moveNextRank();
    }

    /**
     * Requests the current channel's chart at its stored rank; with channel 2 and rank 5 the query
     * ends in hot100SinglechnID=2&hot100SingleRank=5, and the channel index also goes as the
     * second argument.
     */
    public void goChartRefresh() {
        mCloudCls.getData(Constants.CLOUD_BASE_URL + "hot100?hot100SinglechnID=" + mCurChannelIdx + "&hot100SingleRank=" + getChannelRank(),
                mCurChannelIdx, 0);
    }

    public void goChartDown() {
        mIsForwardDirection = true;
        if(mHot100PageFragments[mCurChannelIdx] != null) mHot100PageFragments[mCurChannelIdx].moveNextRank();
    }

    /**
     * Batches add to newsList until one arrives with isFinish true; then the whole list is sorted,
     * shown through a new NewsAdapter that shares newsList, and the ten-second scroll is
     * scheduled.
     */
    public void getNewsData(ArrayList<NewsInfoCls> list, boolean isFinish) {
        newsList.addAll(list);

	    Log.d(TAG, "+++ getNewsData:isLast : " + isFinish + " +++");
        if(isFinish) {
            // Sorts by the natural order of NewsInfoCls, which must be Comparable for this call to
            // compile.
            Collections.sort(newsList);
            mNewsAdapter = new NewsAdapter(newsList);
            mNewsView.setAdapter(mNewsAdapter);

            // If a second final batch posts again, newsRunnable's own removeCallbacks drops the
            // extra pending copy, so only one scroll chain continues.
            handler.postDelayed(newsRunnable, NEWS_SCROLL_TIME);
        }
    }

    /**
     * K-POP is always appended after the names stored in the database, so the caller gets at least
     * one name.
     */
    private ArrayList<String> getNewsPreference() {
        ArrayList<String> names = mDBHelper.getNewsPreference();
        names.add("K-POP");

        return names;
    }
    /**
     * Stops the page's current show, names it by index (0 for the total chart, 1 to 5 for the
     * single charts), then requests that chart at the rank getChannelRank returns for
     * mCurChannelIdx; returns early while the slot is empty.
     */
    private void setChannelInfo(int idx) {
	    Log.d(TAG, "+++ setChannelInfo:position, length : " + idx + " ," + mHot100PageFragments.length + " +++");
	    Log.d(TAG, "+++ mHot100PageFragments[position] : " + mHot100PageFragments[idx] + " +++");
        if(mHot100PageFragments[idx] == null) return;

        //일단 이전의 Runnable stop call...
        mHot100PageFragments[idx].stopShowChannelInfo();

        // An index outside 0 to 5 leaves the page name unchanged but still sends the request
        // below.
        switch (idx) {
            case 0 :
                mHot100PageFragments[idx].setChannelName(getText(R.string.hot100_chart_total).toString());
                break;
            case 1 :
                mHot100PageFragments[idx].setChannelName(getText(R.string.hot100_chart_melon).toString());
                break;
            case 2 :
                mHot100PageFragments[idx].setChannelName(getText(R.string.hot100_chart_mnet).toString());
                break;
            case 3 :
                mHot100PageFragments[idx].setChannelName(getText(R.string.hot100_chart_genie).toString());
                break;
            case 4 :
                mHot100PageFragments[idx].setChannelName(getText(R.string.hot100_chart_bugs).toString());
                break;
            case 5 :
                mHot100PageFragments[idx].setChannelName(getText(R.string.hot100_chart_naver).toString());
                break;
        }

        CloudProcessCls cloudCls = new CloudProcessCls(getActivity());
        cloudCls.getData(Constants.CLOUD_BASE_URL + "hot100?hot100SinglechnID=" + idx + "&hot100SingleRank=" + getChannelRank(),
                idx, 0);
    }

    /**
     * Removing pending copies first keeps at most one scroll queued; with mNewsIdx at 11 the
     * increment gives 12, which wraps to 0 and scrolls back to the first item.
     */
    private Runnable newsRunnable = new Runnable() {
        public void run() {
            handler.removeCallbacks(newsRunnable);
            mNewsIdx++;
            if(mNewsIdx > MAX_NEWS_NUMB) mNewsIdx = 0;
            mNewsLayoutManager.smoothScrollToPosition(mNewsView, null, mNewsIdx);

            handler.postDelayed(newsRunnable, NEWS_SCROLL_TIME);
        }
    };

    /**
     * Hides the chart info on every page created so far, not only on the page that was left.
     */
    private void stopHot100Showing() {
        for(int i = 0; i < Constants.CHANNEL_LIST_COUNT; i++)
            if(mHot100PageFragments[i] != null) mHot100PageFragments[i].hideChartInfo();
    }

    private void setHot100Pager() {
        // The page fragments are managed by the activity's support FragmentManager.
        mHot100PagerAdapter = new Hot100PagerAdapter(getActivity().getSupportFragmentManager());
        mPagerHot100.setAdapter(mHot100PagerAdapter);

        mPagerHot100.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The index is stored on every selection, but pages are hidden only when the new
                // page differs from mCurSelPosition.
                mCurChannelIdx = position; //set current index...
                if(mCurSelPosition != position) {
                    //채널 page가 변경되면 이전의 page에서 showing 하고 있던 Slide items stop...
                    stopHot100Showing();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Any index outside 0 to 5 falls back to the total ranking, matching the default branch of
     * setChannelRank.
     */
    public int getChannelRank() {
        switch(mCurChannelIdx) {
            case 0 :
                return mTotalRanking;
            case 1 :
                return mMelonRanking;
            case 2 :
                return mMnetRanking;
            case 3 :
                return mGenieRanking;
            case 4 :
                return mBugsRanking;
            case 5 :
                return mNaverRanking;
        }

        return mTotalRanking;
    }

    /**
     * Case 0 and any unknown index both write mTotalRanking.
     */
    public void setChannelRank(int ranking) {
        switch(mCurChannelIdx) {
            case 1 :
                mMelonRanking = ranking;
                break;
            case 2 :
                mMnetRanking = ranking;
                break;
            case 3 :
                mGenieRanking = ranking;
                break;
            case 4 :
                mBugsRanking = ranking;
                break;
            case 5 :
                mNaverRanking = ranking;
                break;
            default :
                mTotalRanking = ranking;
                break;
        }
    }

    public void getNewMusicData(ArrayList<MusicInfoCls> list) {
        // Only this setter checks that its row view exists; the other setters need initViews to
        // have run.
        if(mNewMusicView == null) return;

	    // The third argument picks the row type in MediaAdapter: 0 new music, 1 artist, 2 teaser,
	    // 3 idol, 4 hot.
	    mNewMusicAdapter = new MediaAdapter(getActivity(), list, 0);
        mNewMusicView.setAdapter(mNewMusicAdapter);
    }

    public void getArtistData(ArrayList<MusicInfoCls> list) {
        mArtistAdapter = new MediaAdapter(getActivity(), list, 1);
        mArtistView.setAdapter(mArtistAdapter);
    }

    public void getTeaserData(ArrayList<MusicInfoCls> list) {
	    // A shallow copy, so later changes to the passed list do not change what a teaser click
	    // hands to the activity; the adapter itself shows the passed list.
	    mTeaserList = (ArrayList<MusicInfoCls>)list.clone();

        mTeaserAdapter = new MediaAdapter(getActivity(), list, 2);
        mTeaserView.setAdapter(mTeaserAdapter);
    }

    public void getHot30Data(ArrayList<MusicInfoCls> list) {
	    mHot30List = (ArrayList<MusicInfoCls>)list.clone();

        mHot30Adapter = new MediaAdapter(getActivity(), list, 4);
        mHot30View.setAdapter(mHot30Adapter);
    }

    public void getIdolData(ArrayList<MusicInfoCls> list) {
	    mIdolList = (ArrayList<MusicInfoCls>) list.clone();

        mIdolAdapter = new MediaAdapter(getActivity(), list, 3);
        mIdolView.setAdapter(mIdolAdapter);
    }

    /**
     * Forwards to slot mCurSelPosition with the rank as text; only the array is null-checked, so
     * that slot must already hold a page.
     */
    public void startSongInfoAni(int rank, String title, String artist, Bitmap bitmap, boolean isForwardDirection) {
        if(mHot100PageFragments == null) return;

        mHot100PageFragments[mCurSelPosition].startSongInfoAni(String.valueOf(rank), title, artist, bitmap, isForwardDirection);
    }

    public Hot100PageFragment[] getHot100PageFragments() { return mHot100PageFragments; }

    /**
     * Creates a fresh Hot100PageFragment for each requested position and records it in the shared
     * array, replacing any earlier page at that index; a page width of 1 makes each page fill the
     * pager.
     */
    private class Hot100PagerAdapter extends FragmentStatePagerAdapter {
        public Hot100PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
	        Log.d(TAG, "+++ getItem:position : " + position + " +++");

            Hot100PageFragment fragment = Hot100PageFragment.create(getActivity(), position);
            mHot100PageFragments[position] = fragment;

            return fragment;
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }

        @Override
        public float getPageWidth(int position) {
            return(1f); //ViewPager... 항상 1이 되도록...
        }
    }

    /**
     * One class serves all five media rows; opt decides the item layout, which views the holder
     * looks up, what a bind fills in and what a click does.
     */
    public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.ViewHolder> {
        private ArrayList<MusicInfoCls> musicList;
        private Context context;
        private int opt;

        public MediaAdapter(Context context, ArrayList<MusicInfoCls> mediaList, int opt) {
            this.musicList = mediaList;
            this.context = context;
            this.opt = opt;
        }

        @Override
        public MediaAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Artist and idol rows use the image-only artist layout; every other opt uses the
            // music layout, which has a title.
            View view;
            //1: artist, 3: idol
            if(opt == 1 || opt == 3)
                view = LayoutInflater.from (parent.getContext()).inflate(R.layout.artist_item, parent, false);
            else
                view = LayoutInflater.from (parent.getContext()).inflate(R.layout.music_item, parent, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MediaAdapter.ViewHolder holder, int position) {
            if(opt == 1 || opt == 3) {
	            // Each bind starts a new image download on the shared thread pool, passing both
	            // thumbnail paths and the item's rank, title and artist.
	            new DownloadImageTask(getActivity(), holder.iv_albumart,
			            musicList.get(position).getThumbStdPath(), musicList.get(position).getThumbDefPath(),
			            musicList.get(position).getRank(), musicList.get(position).getTitle(), musicList.get(position).getArtist(), false)
	             .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else {
	            new DownloadImageTask(getActivity(), holder.layout_albumart,
			            musicList.get(position).getThumbStdPath(), musicList.get(position).getThumbDefPath(),
			            musicList.get(position).getRank(), musicList.get(position).getTitle(), musicList.get(position).getArtist(), false)
	             .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	            holder.title.setText(musicList.get(position).getTitle());
	            //Focus 관련 조치
	            holder.title.requestFocus();
	            holder.title.setSelected(true);
            }

	        // The listener reads musicList at the bound position only when the item is clicked.
	        holder.cover.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View view) {
			        switch (opt) {
                        // Opens the player for this single video with the main-activity caller id
                        // and the new-release title.
                        case 0 : //new music
                                ((MainActivity) getActivity()).goYTPlayer(
                                        musicList.get(position).getVideoID(),
                                        musicList.get(position).getTitle(),
                                        musicList.get(position).getArtist(),
                                        musicList.get(position).getThumbStdPath(),
                                        Constants.MAIN_ACTIVITY_CALLER_ID,
                                        getString(R.string.new100_title),
                                        1);
				        break;
			        // Artist and idol clicks open the artist detail with the same fields and
			        // differ only in the final flag: false here, true for idol.
			        case 1 : //artist
				        ((MainActivity)getActivity()).goArtistDetail(
						        musicList.get(position).getArtist(),
						        musicList.get(position).getTitle(),
						        musicList.get(position).getVideoID(),
						        musicList.get(position).getThumbDefPath(),
						        musicList.get(position).getThumbStdPath(),
						        false);
				        break;
			        case 2 : //teaser
				        ((MainActivity)getActivity()).setMusicList(mTeaserList);
				        String titleTeaser = getString(R.string.teaser);
				        ((MainActivity)getActivity()).goYTPlayer(musicList.get(position).getVideoID(), musicList.get(position).getTitle(), musicList.get(position).getArtist(), musicList.get(position).getThumbStdPath(),  Constants.MULTI_LIST_CALLER_ID, titleTeaser, 1);
				        break;
			        case 3 : //idol
				        ((MainActivity)getActivity()).goArtistDetail(
						        musicList.get(position).getArtist(),
						        musicList.get(position).getTitle(),
						        musicList.get(position).getVideoID(),
						        musicList.get(position).getThumbDefPath(),
						        musicList.get(position).getThumbStdPath(),
						        true);
				        break;
			        case 4 : //hot
				        ((MainActivity)getActivity()).setMusicList(mHot30List);
				        String titleHot = getString(R.string.kpop_hot);
				        ((MainActivity)getActivity()).goYTPlayer(musicList.get(position).getVideoID(), musicList.get(position).getTitle(), musicList.get(position).getArtist(), musicList.get(position).getThumbStdPath(),  Constants.MULTI_LIST_CALLER_ID, titleHot, 4);
				        break;
		        }
	        }
        });

            // The hot row hides the artist line completely; every other row shows the artist text.
            if(opt == 4) {
                holder.artist.setVisibility(View.GONE);
            } else {
                holder.artist.setText(musicList.get(position).getArtist());
            }
        }

        @Override
        public int getItemCount() {
            return musicList.size();
        }

        /**
         * Views missing from the row's layout stay null (title and layout_albumart for artist and
         * idol, iv_albumart for the rest), and onBindViewHolder touches only those its opt branch
         * sets.
         */
        public class ViewHolder extends RecyclerView.ViewHolder{
            TextView title, artist;
            ImageView iv_albumart;
            Button cover;
            LinearLayout layout_albumart;

            public ViewHolder(View itemView) {
                super(itemView);

                if(opt == 1 || opt == 3) {
	                iv_albumart = (ImageView) itemView.findViewById(R.id.iv_albumart);
                }else {
	                title = (TextView) itemView.findViewById(R.id.tv_title);
	                layout_albumart = (LinearLayout) itemView.findViewById(R.id.layout_albumart);
                }

                artist = (TextView) itemView.findViewById(R.id.tv_artist);
                cover = (Button) itemView.findViewById(R.id.bt_music);
            }
        }
    }

    /**
     * Shows the title, summary and source of each item from the list it was given, which is the
     * fragment's newsList.
     */
    private class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {
        private ArrayList<NewsInfoCls> newsList;

        public NewsAdapter(ArrayList<NewsInfoCls> newsList) {
            this.newsList = newsList;
        }

        @Override
        public NewsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from (parent.getContext()).inflate(R.layout.news_item, parent, false);
            return new NewsAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(NewsAdapter.ViewHolder holder, int position) {
            holder.title.setText(newsList.get(position).getTitle());
            holder.summary.setText(newsList.get(position).getSummary());
            holder.source.setText(newsList.get(position).getSource());

            holder.layout_news.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String link = newsList.get(position).getLink();
	                Log.d(TAG, "+++ news link : " + link + " +++");
                    // The link is parsed as it is and sent as an ACTION_VIEW intent through the
                    // fragment's startActivity, so the fragment must be attached.
                    Uri webpage = Uri.parse(link);
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return newsList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout layout_news;
            TextView title;
            TextView summary;
            TextView source;

            public ViewHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.tv_title);
                summary = (TextView) itemView.findViewById(R.id.tv_summary);
                source = (TextView) itemView.findViewById(R.id.tv_source);
                layout_news = (LinearLayout) itemView.findViewById(R.id.layout_news);
            }
        }
    }

    /**
     * Pages within one page width of center shrink toward 0.85 and fade toward 0.5 alpha; pages
     * farther out are made fully transparent.
     */
    private class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.85f;
        private static final float MIN_ALPHA = 0.5f;

        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // For position 0.1 on a 1000 by 2000 page, scaleFactor is max(0.85, 0.9) = 0.9, so
                // vertMargin is 100, horzMargin is 50, and translationX is -50 + 100 / 2 = 0.
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                // Left pages shift right and right pages shift left by the same formula, so the
                // shrunken pages stay close to the center one.
                if (position < 0) {
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }

                //Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(scaleFactor);
                // Alpha maps scale 0.85 to 1 onto 0.5 to 1; at scale 0.9 it is 0.5 + (0.05 / 0.15)
                // * 0.5, about 0.67, and any offset of 0.15 or more gives scale 0.85 and alpha
                // 0.5.
                view.setScaleY(scaleFactor);

                //Fade the page relative to its size.
                view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));

            } else { // (1,+Infinity]
                //This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }
}
