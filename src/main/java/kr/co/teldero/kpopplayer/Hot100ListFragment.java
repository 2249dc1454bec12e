/*
 * Shows a channel's top-100 chart as a list that fills page by page from the cloud service, a
 * detail panel for the selected song with a rank-history chart, and a play button that opens the
 * player. getHot100Data asks CloudProcessCls for the channel's list, and getMusicData appends each
 * accepted page to mMusicList and asks again. Selecting a row runs timed steps: the panel opens,
 * showDetailInfo requests that song's history, and getChartData turns a history into a line chart
 * plus peak, average and sudden-change labels. The bound PlayerService receives the displayed list
 * before playback or queueing. Search swaps mMusicList for a filtered list while mNonFilterData
 * keeps the full one.
 */
package kr.co.teldero.kpopplayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.transitionseverywhere.ChangeBounds;
import com.transitionseverywhere.Fade;
import com.transitionseverywhere.TransitionSet;
import com.transitionseverywhere.extra.Scale;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Hot100ListFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "Hot100ListFragment";

    /**
     * mChnID is the only channel whose pages are accepted, mPartialRank is set to the list size
     * plus one after each page, and mCurSelIdx indexes mMusicList for the selected row.
     */
    private int mChnID, mPartialRank, mCurSelIdx;
    private LinearLayout mLayoutRoot, mAlbumartCover, mLayoutAlbumart, mLayoutMusicList, mLayoutPlayBtnCover, mLayoutMusicDetailCover;
    private ConstraintLayout mLayoutDetailInfo, mLayoutPlayBtn;
    private TextView mTVTitle, mTVArtist, mTVSuddenChange, mTVPeakRanking, mTVDayRanking;
    private ImageView mIVSuddenChange;
    private CloudProcessCls mCloudCls;
    private RecyclerView mMusicListView;
    private MediaAdapter mMusicListAdapter;
    private AnimationCls mAnimationCls;
    private PlayerService mService;
    /**
     * mMusicList is the list the adapter shows and the service receives, which is the filtered
     * list during a search. mNonFilterData is the full-list snapshot taken when a search starts.
     * mRankHistory keeps the last history charted, because the x-axis formatter reads it later, at
     * draw time.
     */
    private ArrayList<MusicInfoCls> mMusicList, mNonFilterData, mRankHistory;
    /**
     * Every delayed UI step in this class is posted through this one handler, bound to the looper
     * of the thread that creates the fragment.
     */
    private Handler handler = new Handler();
    private UtilCls mUtilCls;
    private CombinedChart mChart;
    /**
     * Maps chart y values back to rank labels: index i holds 100 - i, so y 99 shows "1" and y 0
     * shows "100".
     */
    private String[] mRanks = new String[100];
    private ViewGroup rootView;
    private boolean isFilterMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments mChnID stays 0 until loadChannelData sets a channel.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mChnID = bundle.getInt("chnID", 0);
            Log.d(TAG, "+++ Hot100ListFragment():mChnID : " + mChnID + " +++");
        }

        mUtilCls = new UtilCls(getActivity());
        mCloudCls = new CloudProcessCls(getActivity());
        mAnimationCls = new AnimationCls(getActivity());
        mMusicList = new ArrayList<>();

        // Binding completes asynchronously, so mService stays null until onServiceConnected runs,
        // and every use of it checks for null first.
        Intent intent = new Intent(getActivity(), PlayerService.class);
        getActivity().bindService(intent, mSrvConn, Context.BIND_AUTO_CREATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "+++ onCreateView +++");

        rootView = (ViewGroup) inflater.inflate(R.layout.hot100_list_fragment, container, false);
        initView(rootView);
        // Adds 40 to the list's weight without checking visibility, giving the list the panel's
        // share at start; showMusicDetailLayer later takes it back.
        hideMusicDetailLayer();

        // Only the first page is requested here; getMusicData requests the rest.
        getHot100Data();

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_music_item:
                // The row's tag is expected to hold its position as text.
                mCurSelIdx = Integer.parseInt(v.getTag().toString());

                showMusicDetail(mCurSelIdx);
                break;
            case R.id.bt_play:
                showPlayer();
                break;
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "+++ onDestroy +++");
        // Pairs with the bindService call in onCreate.
        getActivity().unbindService(mSrvConn);
        super.onDestroy();
    }

    public void loadChannelData(int ChnID) {
        mChnID = ChnID;
        mPartialRank = 0;
        mCurSelIdx = 0;
        // The new chart is not a search result, so back does not bring the old one back.
        isFilterMode = false;

        // An emptied list makes the next accepted page take the first-page branch in getMusicData,
        // which builds a fresh adapter and selects row 0.
        mMusicList.clear();

        mMusicListAdapter = new MediaAdapter(getActivity(), mMusicList, ChnID);
        mMusicListView.setAdapter(mMusicListAdapter);

        resetMusicDetail();
        getHot100Data();
    }

    private void resetMusicDetail() {
        // Clears the panel and gives the 40 weight back to the list only if the panel was visible,
        // so the list weight stays in step with the panel's visibility.
        mLayoutAlbumart.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        mTVTitle.setText("");
        mTVArtist.setText("");

        if (mLayoutDetailInfo.getVisibility() == View.VISIBLE) {
            LinearLayout.LayoutParams MusicListParams = (LinearLayout.LayoutParams) mLayoutMusicList.getLayoutParams();
            MusicListParams.weight += 40;
            mLayoutMusicList.setLayoutParams(MusicListParams);
        }

        mLayoutDetailInfo.setVisibility(View.GONE);
        mLayoutPlayBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * Receives the local binder once the service is bound and keeps its PlayerService for playback
     * and queue calls.
     */
    ServiceConnection mSrvConn = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            Log.d(TAG, "+++ RemoteService connected +++");

            PlayerService.LocalBinder mLocalBinder = (PlayerService.LocalBinder) binder;
            mService = mLocalBinder.getService();
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "+++ RemoteService disconnected +++");
        }
    };

    private void initView(ViewGroup rootView) {
        mLayoutRoot = (LinearLayout) rootView.findViewById(R.id.layout_root);
        mLayoutDetailInfo = (ConstraintLayout) rootView.findViewById(R.id.layout_detail_info);

        mLayoutMusicDetailCover = (LinearLayout) rootView.findViewById(R.id.layout_music_detail_cover);
        // Touches on the detail cover go to the gesture detector, so a fling there closes the
        // panel.
        mLayoutMusicDetailCover.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return gesture.onTouchEvent(event);
            }
        });

        mMusicListView = (RecyclerView) rootView.findViewById(R.id.recycle_music_list);
        mMusicListView.setHasFixedSize(true);
        LinearLayoutManager mRVLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        mMusicListView.setLayoutManager(mRVLayoutManager);

        mAlbumartCover = (LinearLayout) rootView.findViewById(R.id.layout_albumart_cover);
        mLayoutAlbumart = (LinearLayout) rootView.findViewById(R.id.layout_albumart);
        mTVTitle = (TextView) rootView.findViewById(R.id.tv_title);
        mTVArtist = (TextView) rootView.findViewById(R.id.tv_artist);

        mTVPeakRanking = (TextView) rootView.findViewById(R.id.tv_peak_ranking);
        mTVDayRanking = (TextView) rootView.findViewById(R.id.tv_day_ranking);

        mIVSuddenChange = (ImageView) rootView.findViewById(R.id.iv_sudden_change);
        mTVSuddenChange = (TextView) rootView.findViewById(R.id.tv_sudden_change);

        mLayoutMusicList = (LinearLayout) rootView.findViewById(R.id.layout_music_list);

        mLayoutPlayBtnCover = (LinearLayout) rootView.findViewById(R.id.layout_play_btn_cover);
        mLayoutPlayBtn = (ConstraintLayout) rootView.findViewById(R.id.layout_play_btn);
        // INVISIBLE rather than GONE keeps the button's space, so the cover layout does not shift
        // when the button appears.
        mLayoutPlayBtn.setVisibility(View.INVISIBLE);

        Button mPlayBtn = (Button) rootView.findViewById(R.id.bt_play);
        mPlayBtn.setOnClickListener(this);

        // Only fills the label table; the chart itself is configured in getChartData.
        initRankingChart();
    }

    private void setMusicList() {
        // Does nothing while the service is not yet connected.
        if (mService != null) mService.ISetMusicList(mMusicList);
    }

    private void showPlayer() {
        Log.d(TAG, "+++ showPlayer +++");

        // mCurSelIdx indexes mMusicList, which during a search is the filtered list, so the index
        // must come from the adapter currently shown.
        String videoID = mMusicList.get(mCurSelIdx).getVideoID();
        String title = mMusicList.get(mCurSelIdx).getTitle();
        String artist = mMusicList.get(mCurSelIdx).getArtist();
        String thumbPath = mMusicList.get(mCurSelIdx).getThumbStdPath();

        // The full displayed list goes to the service before the player opens.
        setMusicList();

        String curContainerTitle = ((MainActivity)getActivity()).getCurContainerTitle();
        ((MainActivity)getActivity()).goYTPlayer(videoID, title, artist, thumbPath, Constants.HOT100_LIST_CALLER_ID, curContainerTitle, 2);
    }

    private void showDetailInfo(int idx) {
        if (mMusicList == null || mMusicList.size() == 0) return;

        String thumbPath = mMusicList.get(idx).getThumbStdPath();
        String title = mMusicList.get(idx).getTitle();
        String artist = mMusicList.get(idx).getArtist();

        // The thumbnail downloads on the thread pool, so title and artist appear before the image
        // does.
        DownloadImageTask mDlImgTask = new DownloadImageTask(getActivity(), mLayoutAlbumart, thumbPath);
        mDlImgTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        mTVTitle.setText(title);
        mTVTitle.setSelected(true);
        mTVArtist.setText(artist);
        mLayoutAlbumart.setTag(thumbPath);

        mAnimationCls.setTextAnimation(mTVTitle, 10000, 0);
        mAnimationCls.fadeInAnimation(mTVArtist);

        String url = null;

        try {
            // The title is URL-encoded as UTF-8 so spaces and non-ASCII characters survive in the
            // query string; the channel number goes in as digits.
            url = String.format(Constants.CLOUD_BASE_URL + "hot100?hot100HistorychnID=" + mChnID + "&hot100HistoryTitle=%s", URLEncoder.encode(title, "UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Passes 2 here, where the full-list request in getHot100Data passes 1.
        mCloudCls.getData(url, mChnID, 2);
    }

    private void showMusicDetail(final int idx) {
        // Posts three steps: the panel opens after 100 ms, then details and play button both at
        // 1000 ms. With equal delays the handler runs them in post order, so the details are
        // filled before the button shows. Each tap posts a new set of three.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showMusicDetailLayer();
            }
        }, 100);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showDetailInfo(idx);
            }
        }, 1000);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showPlayBtn();
            }
        }, 1000);
    }

    private void showMusicDetailLayer() {
        // Animates the weight and visibility changes that follow as one layout transition.
        TransitionManager.beginDelayedTransition(mLayoutRoot);

        // The weight is taken only while the panel is hidden, so picking another row with the
        // panel open does not shrink the list again; weight w hidden becomes w - 40 shown.
        if (mLayoutDetailInfo.getVisibility() == View.GONE) {
            LinearLayout.LayoutParams MusicListParams = (LinearLayout.LayoutParams) mLayoutMusicList.getLayoutParams();
            MusicListParams.weight -= 40;
            mLayoutMusicList.setLayoutParams(MusicListParams);
        }

        mLayoutDetailInfo.setVisibility(View.VISIBLE);
    }

    private void hideMusicDetailLayer() {
        TransitionManager.beginDelayedTransition(mLayoutRoot);

        // No visibility check here; onFling checks before calling, while onCreateView calls it
        // once at start.
        LinearLayout.LayoutParams MusicListParams = (LinearLayout.LayoutParams) mLayoutMusicList.getLayoutParams();
        MusicListParams.weight += 40;
        mLayoutMusicList.setLayoutParams(MusicListParams);
        mLayoutDetailInfo.setVisibility(View.GONE);
    }

    private void showPlayBtn() {
        // Scales, fades and moves the button in together with an overshoot, so it pops into place.
        TransitionSet transition = new TransitionSet()
                .addTransition(new Scale(0))
                .addTransition(new Fade())
                .addTransition(new ChangeBounds());

        transition.setInterpolator(new OvershootInterpolator());
        // Uses the Transitions Everywhere TransitionManager, unlike the platform one used for the
        // detail panel.
        com.transitionseverywhere.TransitionManager.beginDelayedTransition(mLayoutPlayBtnCover, transition);
        mLayoutPlayBtn.setVisibility(View.VISIBLE);
    }

    private void hidePlayBtn() {
        TransitionSet transition = new TransitionSet()
                .addTransition(new Scale(0))
                .addTransition(new Fade())
                .addTransition(new ChangeBounds());

        transition.setInterpolator(new OvershootInterpolator());
        com.transitionseverywhere.TransitionManager.beginDelayedTransition(mLayoutPlayBtnCover, transition);
        mLayoutPlayBtn.setVisibility(View.INVISIBLE);
    }
    /**
     * Walks the history from the last index down to 0, so entries come out in rising x: index i is
     * plotted at x = size - 1 - i, which puts index 0 at the right end. y is 100 - rank so better
     * ranks plot higher. It also finds the best rank, the integer average and, at indexes 1 then
     * 0, rank[1] - rank[0]. Example ranks 5, 20, 30 at indexes 0, 1, 2 give entries (0,70),
     * (1,80), (2,95), peak 5, average 55 / 3 = 18 and a change of 20 - 5 = 15.
     */
    private void treatRankData(ArrayList<MusicInfoCls> musicData, ArrayList<Entry> values) {
        // Kept in a field so the x-axis formatter can map an x value back to its entry's hour
        // after this method returns.
        mRankHistory = musicData;

        Log.d(TAG, "+++ generateLineData():musicData.size() : " + mRankHistory.size() + " +++");

        // An empty history leaves the entry list empty and the labels unchanged.
        if (mRankHistory.size() == 0) return;

        // 101 starts above every rank from 1 to 100, so the first rank read always replaces it.
        int ranking = 101, ranking_sum = 0, ranking_val = 0;

        for (int i = (mRankHistory.size() - 1); i >= 0; i--) {
            Date date = mRankHistory.get(i).getInfoDate();
            int hour = mUtilCls.getHour(date);
            int tempRanking = mRankHistory.get(i).getRank();

            if (tempRanking < ranking) ranking = tempRanking;

            ranking_sum += tempRanking;

            // difference between the last two ranks
            if (i <= 1) ranking_val = (ranking_val == 0) ? tempRanking : (ranking_val - tempRanking);

            float xPosition = (float) (mRankHistory.size() - 1) - i;
            values.add(new Entry(xPosition, (100 - tempRanking)));
        }

        Log.d(TAG, "+++ getChartData():ranking_val : " + ranking_val + " +++");

        // A positive value means the rank number at index 0 is smaller than at index 1, so the
        // song moved up; the change of 15 in the example shows the rise label if
        // SUDDEN_CHANGE_COUNT is at most 15.
        if (Math.abs(ranking_val) >= Constants.SUDDEN_CHANGE_COUNT) {
            if (ranking_val > 0) {
                mIVSuddenChange.setImageResource(R.mipmap.ic_trading_up);
                mTVSuddenChange.setText(getString(R.string.sudden_raise));
            } else {
                mIVSuddenChange.setImageResource(R.mipmap.ic_trading_down);
                mTVSuddenChange.setText(getString(R.string.sudden_descent));
            }

            controlSuddenInfo(true);
        } else {
            controlSuddenInfo(false);
        }

        // With one entry the loop leaves ranking_val equal to that rank, which may have set the
        // rise or fall label; this branch replaces it with text only and no icon.
        if (mRankHistory.size() == 1) {
            mTVSuddenChange.setText("NEW");
            mIVSuddenChange.setVisibility(View.GONE);
            mTVSuddenChange.setVisibility(View.VISIBLE);
        }

        mTVPeakRanking.setText(String.valueOf(ranking) + "위");
        // Integer division truncates the average, as in 55 / 3 = 18.
        mTVDayRanking.setText(String.valueOf((ranking_sum / mRankHistory.size())) + "위");
    }

    private void controlSuddenInfo(boolean bShow) {
        if (bShow) {
            mIVSuddenChange.setVisibility(View.VISIBLE);
            mTVSuddenChange.setVisibility(View.VISIBLE);
        } else {
            mIVSuddenChange.setVisibility(View.GONE);
            mTVSuddenChange.setVisibility(View.GONE);
        }
    }

    private void initRankingChart() {
        for (int i = 0; i < 100; i++) {
            mRanks[i] = String.valueOf(100 - i);
        }
    }

    private void getHot100Data() {
        // The request runs from the handler after the current work finishes, and its URL carries
        // only the channel number.
        handler.post(new Runnable() {
            @Override
            public void run() {
                String url = Constants.CLOUD_BASE_URL + "hot100?hot100AllChnID=" + mChnID;
                mCloudCls.getData(url, mChnID, 1);
            }
        });
    }

    public void getMusicData(ArrayList<MusicInfoCls> cloudMusicData, int ChnID, int partialRank) {
        // This drops responses for a channel that is no longer selected, for example after
        // loadChannelData switched channels while a request was in flight.
        if (mChnID != ChnID) return;

        int cloudMusicSize = cloudMusicData.size();
        int originMusicSize = mMusicList.size();

        // The cap is checked before adding, so a page is always added whole; once the list holds
        // 100 or more, later pages are ignored and no further request is made.
        if (originMusicSize >= 100)
            return;

        int InsertedStartRange = mMusicList.size();
        // Appends at the end of the same list object the adapter holds, so the adapter needs only
        // a notification.
        mMusicList.addAll(InsertedStartRange, cloudMusicData);

        // The first page gets a fresh adapter and fills the detail panel with row 0.
        if (originMusicSize <= 0) {
            mMusicListAdapter = new MediaAdapter(getActivity(), mMusicList, 0);
            mMusicListView.setAdapter(mMusicListAdapter);
            showMusicDetail(0);
        } else {
            // For example, 50 rows plus a page of 50 notifies positions 50 to 99 as inserted.
            mMusicListAdapter.notifyItemRangeInserted(originMusicSize, cloudMusicData.size());
        }

        // For example, 100 rows set this to 101.
        mPartialRank = mMusicList.size() + 1;

        // Each accepted page that brought rows requests the next one. Loading continues until the
        // list reaches 100, a page comes back empty or the channel changes.
        if (cloudMusicSize > 0)
            getHot100Data();
    }

    public void returnNormalMode() {
        // Needs mNonFilterData to have been set by a filterWithSearchTxt call made outside filter
        // mode. It shows that snapshot and makes it the working list again, so row indexes refer
        // to the full list.
        mMusicListAdapter = new MediaAdapter(getActivity(), mNonFilterData, 0);
        mMusicListView.setAdapter(mMusicListAdapter);
        mMusicList = mNonFilterData;
        isFilterMode = false;
    }

    /**
     * Returns 1 when matches are shown, 0 when nothing matched and the list stays as it was, and
     * -1 while the list is still under 100 rows outside filter mode. A match is whole,
     * case-insensitive equality with the title or the artist, not a substring: "iu" matches the
     * artist "IU" but not "IU & Friends".
     */
    public int filterWithSearchTxt(String target) {
        int result = 0;
        ArrayList<MusicInfoCls> filterMusicList = new ArrayList<>();

        if (isFilterMode == true) {
            // In filter mode the search runs over the full snapshot, so a new search replaces the
            // earlier results rather than narrowing them.
            for (MusicInfoCls music : mNonFilterData) {
                if (music.getTitle().equalsIgnoreCase(target) || music.getArtist().equalsIgnoreCase(target)) {
                    filterMusicList.add(music);
                }
            }
        } else {
            if (mMusicList.size() < 100) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted through the handler so the toast shows from the handler's thread.
                        Toast.makeText(getActivity(), getResources().getString(R.string.date_loading), Toast.LENGTH_SHORT).show();
                    }
                });
                return -1;
            }

            for (MusicInfoCls music : mMusicList) {
                if (music.getTitle().equalsIgnoreCase(target) || music.getArtist().equalsIgnoreCase(target)) {
                    filterMusicList.add(music);
                }
            }

            // The snapshot is a new list holding the same MusicInfoCls objects, and it is taken
            // even when nothing matches.
            mNonFilterData = (ArrayList<MusicInfoCls>) mMusicList.clone();
        }

        if (filterMusicList.size() > 0) {
            mMusicListAdapter = new MediaAdapter(getActivity(), filterMusicList, 0);
            mMusicListView.setAdapter(mMusicListAdapter);
            mMusicList = filterMusicList;
            isFilterMode = true;
            result = 1;

            // Fills the detail panel with the first match.
            showMusicDetail(0);
        }

        return result;
    }

    public boolean isFilterMode() {
        return isFilterMode;
    }

    /**
     * Returns null for an empty list, otherwise two strings per song, its title then its artist,
     * in list order with duplicates kept. During a search it covers only the filtered songs.
     */
    public String[] getSearchBaseData() {
        String[] searchBaseData = null;

        if (mMusicList == null || mMusicList.size() <= 0)
            return searchBaseData;

        List<String> baseData = new ArrayList<>();

        for (MusicInfoCls music : mMusicList) {
            baseData.add(music.getTitle());
            baseData.add(music.getArtist());
        }

        searchBaseData = baseData.toArray(new String[baseData.size()]);

        return searchBaseData;
    }

    public void showChartAnimation() {
        // The dp sizes are converted to pixels for the device density before going to
        // AnimationCls.
        mAnimationCls.setImgAnimation(mAlbumartCover, (int) mUtilCls.convertDpToPixel(80), (int) mUtilCls.convertDpToPixel(50), true);
    }

    /**
     * Rebuilds the whole chart setup on each call, then replaces its data; touch is off, so the
     * chart only plays its one-second x-axis animation.
     */
    public void getChartData(final ArrayList<MusicInfoCls> musicData) {
        mChart = (CombinedChart) rootView.findViewById(R.id.chart);
        mChart.getDescription().setEnabled(false);
        mChart.setBackgroundColor(Color.TRANSPARENT);
        mChart.setDrawGridBackground(false);
        mChart.setDrawBorders(true);
        mChart.setBorderColor(Color.LTGRAY);
        mChart.setBorderWidth(0.3f);
        mChart.setDrawBarShadow(false);
        mChart.setHighlightFullBarEnabled(false);

        mChart.getAxisRight().setEnabled(true);

        mChart.animateX(1000, Easing.EasingOption.EaseOutQuad);
        mChart.setTouchEnabled(false);

        Legend legend = mChart.getLegend();
        legend.setTextColor(Color.LTGRAY);
        legend.setWordWrapEnabled(true);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(true);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Maps y back through mRanks; the modulo keeps any non-negative value's index
                // within 0 to 99.
                return mRanks[(int) value % mRanks.length];
            }
        });
        rightAxis.setTextColor(Color.LTGRAY);
        rightAxis.setGridColor(Color.LTGRAY);
        rightAxis.setDrawGridLines(false);
        rightAxis.setGranularity(1f);
        rightAxis.setAxisMinimum(0f);
        rightAxis.setEnabled(true);

        // The data set is attached to this axis, which is configured with the same minimum and
        // labels as the right one but not drawn.
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return mRanks[(int) value % mRanks.length];
            }
        });
        leftAxis.setTextColor(Color.LTGRAY);
        rightAxis.setGridColor(Color.LTGRAY);
        leftAxis.setDrawGridLines(false);
        leftAxis.setGranularity(1f);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setEnabled(false);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setTextColor(Color.LTGRAY);
        xAxis.setGridColor(Color.LTGRAY);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisMinimum(0f);
        // A granularity of 1 keeps x labels on whole entry positions, since entries sit at x 0, 1,
        // 2 and so on.
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                String strTime = " ";
                // Inverts x = size - 1 - i; with 3 entries, x 0 maps to index 2. Positions outside
                // the history get a blank label.
                int xPosition = (mRankHistory.size() - 1) - (int) value;

                if (xPosition >= 0 && xPosition < mRankHistory.size()) {
                    Date date = mRankHistory.get(xPosition).getInfoDate();
                    int hour = mUtilCls.getHour(date);
                    strTime = String.valueOf(hour) + "시";
                }

                return strTime;
            }
        });

        CombinedData data = new CombinedData();
        generateLineData(musicData, data);

        // The x values run from 0 to size - 1, so 3 entries give an axis maximum of 2.
        xAxis.setAxisMaximum(data.getXMax());
        mChart.setData(data);
        mChart.invalidate();
    }

    private void generateLineData(ArrayList<MusicInfoCls> musicData, CombinedData data) {
        ArrayList<Entry> values = new ArrayList<>();

        // Fills the entries and the peak, average and change labels before the data set is built.
        treatRankData(musicData, values);

        LineData d = new LineData();

        // One green line with circles and value labels; the data set's label text comes from
        // resources.
        LineDataSet set = new LineDataSet(values, getString(R.string.realtime_rank));
        set.setColor(Color.rgb(3, 198, 35));
        set.setLineWidth(1f);
        set.setCircleColor(Color.rgb(3, 198, 35));
        set.setCircleRadius(3f);
        set.setFillColor(Color.TRANSPARENT);
        set.setValueTextColor(Color.GREEN);
        set.setMode(LineDataSet.Mode.LINEAR);
        set.setDrawValues(true);
        set.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // value is the entry's y. It is mapped back to the rank number the same way as
                // the axis labels.
                int rankIdx = (int) value % mRanks.length;
                return mRanks[rankIdx];
            }
        });
        set.setValueTextSize(10f);
        set.setValueTextColor(getResources().getColor(R.color.colorWhite));
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        d.addDataSet(set);

        data.setData(d);
    }

    /**
     * Slides the view up from 1000 px below its resting place while fading it in over one second
     * with an overshoot. The repeat count is set to infinite, and onBindViewHolder clears it when
     * a row is rebound.
     */
    public void setHotRaisingAni(View raisingIcon) {
        AnimationSet mAnimationSet = new AnimationSet(true);

        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 1000, 0);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);

        translateAnimation.setDuration(1000);
        translateAnimation.setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.anim.overshoot_interpolator));

        alphaAnimation.setDuration(1000);

        mAnimationSet.addAnimation(translateAnimation);
        mAnimationSet.addAnimation(alphaAnimation);
        mAnimationSet.setRepeatCount(Animation.INFINITE);

        raisingIcon.startAnimation(mAnimationSet);
    }

    private void addQueue(int idx) {
        // Does nothing until the service is connected; it passes the song, the whole displayed
        // list and the activity's play mode.
        if (mService != null) {
            MusicInfoCls music = mMusicList.get(idx);
            boolean isPlayMode = ((MainActivity)getActivity()).isPlayMode();

            mService.addQueue(music, mMusicList, isPlayMode);
        }
    }

    private void showMenu(Drawable drawable, final String videoID, final String title, final String artist, String imgDefPath, final String imgStdPath, final int idx) {
        ((MainActivity)getActivity()).hideKeyboard();

        Log.d(TAG, "+++ showMenu:videoID, title, artist, imgPath, idx : " + videoID + ", " + title + ", " + artist + ", " + imgDefPath + ", " + imgStdPath + ", " + idx + " +++");

        // The dialog gets its own Drawable built from the row's shared state, rather than the
        // instance the row view holds.
        Drawable copiedDrawable = drawable.getConstantState().newDrawable();

        PopupMenuDlg popupMenuDlg = new PopupMenuDlg(getActivity(), copiedDrawable, videoID, title, artist, imgDefPath, imgStdPath, 0);

        popupMenuDlg.setCanceledOnTouchOutside(true);
        // The chosen action is read from the dialog after it closes.
        popupMenuDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                int type = ((PopupMenuDlg) dialog).getType();
                Log.d(TAG, "+++ getType : " + type + " +++");

                // 1: play, 3: add to queue
                if (type == 1) {
                    setMusicList();

                    String curContainerTitle = ((MainActivity)getActivity()).getCurContainerTitle();
                    ((MainActivity)getActivity()).goYTPlayer(videoID, title, artist, imgStdPath, Constants.HOT100_LIST_CALLER_ID,curContainerTitle, 2);
                } else if (type == 3) {
                    addQueue(idx);
                }
            }
        });

        popupMenuDlg.show();
    }

    /**
     * Holds the list it is given rather than a copy, so rows appended to that list show after a
     * notify call.
     */
    private class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.ViewHolder> {
        private ArrayList<MusicInfoCls> musicList;
        private Context context;

        public MediaAdapter(Context context, ArrayList<MusicInfoCls> musicList, int ChnID) {
            this.musicList = musicList;
            this.context = context;
        }

        @Override
        public MediaAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_list_item, parent, false);
            ViewHolder holder = new ViewHolder(view);

            return holder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Every bind starts a new download, including when a row scrolls back into view.
            DownloadImageTask mDlImgTask = new DownloadImageTask(context, holder.albumart, musicList.get(position).getThumbDefPath());
            mDlImgTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            holder.title.setText(musicList.get(position).getTitle());
            holder.title.setSelected(true);
            holder.artist.setText(musicList.get(position).getArtist());

            holder.list_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured at bind time and used as an index into mMusicList,
                    // which is the list this adapter was built on.
                    mCurSelIdx = position;
                    showMusicDetail(mCurSelIdx);
                }
            });

            holder.ranking.setText(String.valueOf(musicList.get(position).getRank()));
            int rankStatus = musicList.get(position).getRankStatus();

            // Status -1, 0 and 1 mean down, same and up. The rise animation starts only for an
            // upward move of at least SUDDEN_CHANGE_COUNT; a reused row drops the last song's.
            holder.ranking_indicator.clearAnimation();
            if (rankStatus == -100) {
                // rank status unknown: fetch it from the server
                String fullURL = Constants.CLOUD_BASE_URL + "hot100?getRankStatusChnID=" + mChnID + "&getRankStatusTitle=" + Uri.encode(musicList.get(position).getTitle());
                CloudProcessCls mCloudCls = new CloudProcessCls(getActivity());
                // The request is handed the row's indicator and text views, its position and the
                // list.
                mCloudCls.getData(fullURL, holder.ranking_indicator, holder.changed_ranking, 200, position, musicList);
            } else {
                if (rankStatus == -1) {
                    holder.ranking_indicator.setImageResource(R.mipmap.ic_ranking_down);
                } else if (rankStatus == 0) {
                    holder.ranking_indicator.setImageResource(R.mipmap.ic_ranking_same);
                } else if (rankStatus == 1) {
                    holder.ranking_indicator.setImageResource(R.mipmap.ic_ranking_up);
                }

                // The moved value is shown for every known status.
                holder.changed_ranking.setText(String.valueOf(musicList.get(position).getMovedVal()));

                if (rankStatus == 1 && musicList.get(position).getMovedVal() >= Constants.SUDDEN_CHANGE_COUNT) {
                    setHotRaisingAni(holder.ranking_indicator);
                }
            }

            holder.more_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the row's current background drawable so the menu can show the same
                    // artwork.
                    showMenu(holder.albumart.getBackground(), musicList.get(position).getVideoID(), musicList.get(position).getTitle(), musicList.get(position).getArtist(), musicList.get(position).getThumbDefPath(), musicList.get(position).getThumbStdPath(), position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return musicList.size();
        }

        /**
         * Looks up each row's views once so binds reuse them.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout list_item, albumart;
            private TextView title, artist, ranking, changed_ranking;
            private ImageView ranking_indicator, more_btn;

            public ViewHolder(View itemView) {
                super(itemView);

                list_item = (LinearLayout) itemView.findViewById(R.id.layout_music_item);
                albumart = (LinearLayout) itemView.findViewById(R.id.layout_albumart);
                title = (TextView) itemView.findViewById(R.id.tv_title);
                artist = (TextView) itemView.findViewById(R.id.tv_artist);
                ranking = (TextView) itemView.findViewById(R.id.tv_ranking);
                ranking_indicator = (ImageView) itemView.findViewById(R.id.iv_ranking_change);
                changed_ranking = (TextView) itemView.findViewById(R.id.tv_changed_ranking);
                more_btn = (ImageView) itemView.findViewById(R.id.iv_more);
            }
        }
    }

    /**
     * A fling in any direction or at any speed closes the open panel and hides the play button.
     * onDown returns true so the detector receives the rest of the gesture.
     */
    final GestureDetector gesture = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.d(TAG, "+++ onFling:velocityY :  " + velocityY + " +++");
            if (mLayoutDetailInfo.getVisibility() == View.VISIBLE) {
                hideMusicDetailLayer();
                hidePlayBtn();
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    });
}
