/*
 * Shows a search screen with two vertical lists: saved search terms read from the database, and
 * music results for a query. Binding to PlayerService starts in onCreate and ends in onDestroy.
 * mService stays null until the connection callback fires, so the playback helpers quietly do
 * nothing before then. queryCloudYTSearchData sends the encoded query through CloudProcessCls and
 * hides the history list, while getMusicData puts a non-empty result list into a new MediaAdapter.
 * Tapping a result, or the play choice in its popup menu, first hands the whole result list to the
 * service and then asks MainActivity to open the player.
 */
package kr.co.teldero.kpopplayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SearchFragment extends Fragment {

    private static final String TAG = "SearchFragment";
    private ViewGroup rootView;

    private CloudProcessCls mCloudCls;
    private DBHelper mDBHelper;

    // playlist
    private ArrayList<MusicInfoCls> mMusicList;
    private MediaAdapter mMusicListAdapter;
    private RecyclerView mMusicListView; //조회된 list region
    private LinearLayout mLayoutMusicList;
    private LinearLayout mLayoutPlayer; //player 영역 layout(비디오 혹은 mp3 interface)

    private HistoryAdapter mSearchListAdapter;
    private RecyclerView mSearchListView; //조회된 검색어 list region

    private OverLayPlayerUICtlCls mOverlayPlayerCls;


    /**
     * Null until onServiceConnected runs; every use in this class checks it first.
     */
    private PlayerService mService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "+++ onCreate +++");
        super.onCreate(savedInstanceState);

        mCloudCls = new CloudProcessCls(getActivity());
        mDBHelper = new DBHelper(getActivity(), Constants.DB_NAME, null, Constants.DB_VERSION);

        // BIND_AUTO_CREATE creates the service if it is not running. The binding lasts until the
        // matching unbindService in onDestroy, and the service object arrives later through
        // mSrvConn.
        Intent intent = new Intent(getActivity(), PlayerService.class);
        getActivity().bindService(intent, mSrvConn, Context.BIND_AUTO_CREATE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "+++ onCreateView +++");

        rootView = (ViewGroup) inflater.inflate(
                R.layout.search_fragment, container, false);

        initView(rootView);

        // Must run after initView, because it sets an adapter on mSearchListView, which initView
        // looks up. The history list starts out visible.
        getSearchHistory();

        return rootView;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "+++ onDestroy +++");

        // Pairs with the bindService call in onCreate, made on the same activity.
        getActivity().unbindService(mSrvConn);

        super.onDestroy();

    }

    private void initView(ViewGroup rootView) {

        mLayoutMusicList = rootView.findViewById(R.id.layout_music_list);
        mMusicListView = rootView.findViewById(R.id.recycle_music_list);
        // A fixed size lets RecyclerView skip relaying out the list itself when item content
        // changes.
        mMusicListView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mMusicListView.setLayoutManager(mLayoutManager);

        mSearchListView = rootView.findViewById(R.id.recycle_search_history);
        mSearchListView .setHasFixedSize(true);
        LinearLayoutManager mSearchLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mSearchListView.setLayoutManager(mSearchLayoutManager);

        // Starts empty, so setMusicList hands the service an empty list rather than null if no
        // result has arrived yet.
        mMusicList = new ArrayList<>();

    }

    //media meta 조회를 Cloud 에 요청
    public void queryCloudYTSearchData(String searchText) {

        // Example: searchText "red velvet" gives "...hot100?YTSearch=red%20velvet". Uri.encode
        // escapes spaces and reserved characters, so the text stays one query value.
        String cloud_url = Constants.CLOUD_BASE_URL + "hot100?YTSearch=" +  Uri.encode(searchText);

        Log.d(TAG, "+++ queryCloudData:url : " + cloud_url + " +++" );

        mCloudCls.getData(cloud_url, -1, 10);

        // Hides the history list once a search is sent; picking a history row in HistoryAdapter
        // hides it too.
        mSearchListView.setVisibility(View.INVISIBLE);

    }

    private void getSearchHistory() {
        ArrayList<String> mHistoryList;

        // Rebuilt from the database each time the view is created. A null list is accepted, since
        // HistoryAdapter counts it as zero items.
        mHistoryList = mDBHelper.getSearchHistory();

        mSearchListAdapter = new HistoryAdapter(getActivity(), mHistoryList);
        mSearchListView.setAdapter(mSearchListAdapter);
        mSearchListView.setVisibility(View.VISIBLE);

    }

    private void setMusicList() {

        Log.d(TAG, "+++ setMusicList:mService : " + mService + " +++");
        // Before the service connects, the list is dropped without notice, and callers such as the
        // item click still go on to open the player.
        if(mService != null) {
            Log.d(TAG, "+++ setMusicList:mMusicList : " + mMusicList + " +++");
            mService.ISetMusicList(mMusicList);
        }
    }

    private void addQueue(int idx) {
        if(mService != null) {
            // idx is an adapter position into mMusicList, so it must fall within the list that is
            // current when the menu closes.
            MusicInfoCls mMusicInfo = mMusicList.get(idx);
            // Play mode is read from MainActivity at the moment of the choice and passed along
            // with the item and the whole list.
            boolean mPlayMode = ((MainActivity) getActivity()).isPlayMode();
            //press of more menu. Add music to queue(or playlist). video or mp3 both.
            mService.addQueue(mMusicInfo, mMusicList, mPlayMode);
        }
    }
    /**
     * Opens the per-item popup and acts only when the dialog is dismissed, reading the chosen type
     * from the dialog itself.
     */
    private void showMenu(Drawable mAlbumArt, String videoID, String title, String artist, String imgPath, int idx) {

        // A new drawable from the constant state gives the dialog its own instance, so changing
        // its bounds or state leaves the row's album art background alone.
        Drawable mThumbnail = mAlbumArt.getConstantState().newDrawable();

        // Both thumbnail paths are read from mMusicList at idx, while imgPath is the standard path
        // that was captured when the row was bound.
        String thumbnailPathDef = mMusicList.get(idx).getThumbDefPath();
        String thumbnailPathStd = mMusicList.get(idx).getThumbStdPath();
        PopupMenuDlg mMenuDlg = new PopupMenuDlg(getActivity(), mThumbnail, videoID, title, artist, thumbnailPathDef, thumbnailPathStd, 0);
        mMenuDlg.setCanceledOnTouchOutside(true);
        mMenuDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //selected menu type
                int mType = ((PopupMenuDlg) dialog).getType();
                Log.d(TAG, "+++ getType : " + mType + " +++");

                // Type 1 syncs the list with the service before opening the player; type 3 only
                // queues the item; any other type does nothing.
                switch (mType){
                    case 1:  //play list mode
                        setMusicList();
                        ((MainActivity) getActivity()).goYTPlayer(videoID, title, artist, imgPath, Constants.MULTI_LIST_CALLER_ID,  getString(R.string.queue), 4);
                        break;
                    case 3:  //add queue
                        addQueue(idx);
                        break;
                    default:
                        break;
                }

            }
        });
        mMenuDlg.show();
    }

    /**
     * Shows saved search terms. A tap copies the term into MainActivity's search box and hides
     * this list; the adapter itself sends no query.
     */
    private class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

        private ArrayList<String> searchList;
        private Context context;

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView title;
            private ImageView icon;
            private LinearLayout list_item;

            public ViewHolder(View v) {
                super(v);

                list_item = v.findViewById(R.id.layout_history_item);
                title = v.findViewById(R.id.tv_title);
                icon = v.findViewById(R.id.iv_icon);
            }
        }

        public HistoryAdapter(Context context, ArrayList<String> strHistory ) {
            this.searchList = strHistory;
            this.context = context;
        }

        /**
         * 1. onCreateViewHolder
         * - 아이템 뷰를 위한 뷰홀더 객체를 생성하여 리턴하는 것
         */
        @Override
        public HistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // User Interface(create a new View and ViewHolder)
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.history_list_item, parent, false);

            ViewHolder viewHolder = new ViewHolder(v);
            return viewHolder;
        }


        /**
         * 2. onBindViewHolder
         * - 실제 리스트뷰가 어댑터에 연결된 다음에 뷰 홀더를 통해 아이템 뷰에 관한 참조 획득
         * - 참조가 있어야, 매번 findViewById( )를 호출할 필요가 없음
         * - 실제 '데이터'를 '뷰'와 연결시켜주는 것
         */
        @Override
        public void onBindViewHolder(HistoryAdapter.ViewHolder holder, final int position) {
            holder.title.setText(searchList.get(position));
            holder.icon.setImageResource(R.mipmap.ic_time);

            // position is fixed when the row is bound, and this class never changes searchList
            // after construction, so the click reads the term shown in that row.
            holder.list_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //set history text at edit text
                    ((MainActivity) getActivity()).setSearchTxtFromHistory(searchList.get(position));
                    mSearchListView.setVisibility(View.INVISIBLE);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null history list shows as empty instead of failing.
            if(searchList == null)
                return 0;
            else
                return searchList.size();
        }

    }

    /**
     * Result rows. Each bind starts a thumbnail download and, when the artist is missing, asks the
     * cloud for details about that video.
     */
    private class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.ViewHolder> {

        private ArrayList<MusicInfoCls> musicList;
        private Context context;

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView title;
            private TextView sub_info;
            private ImageView more_btn;
            private LinearLayout albumart;
            private LinearLayout list_item;

            public ViewHolder(View v) {
                super(v);

                list_item = v.findViewById(R.id.layout_music_item);
                albumart = v.findViewById(R.id.layout_albumart);
                title = v.findViewById(R.id.tv_title);
                sub_info = v.findViewById(R.id.tv_subinfo);
                more_btn = v.findViewById(R.id.iv_more);
            }
        }

        public MediaAdapter(Context context, ArrayList<MusicInfoCls> musicList, int lyricCount) {
            this.musicList = musicList;
            this.context = context;
        }

        /**
         * 1. onCreateViewHolder
         * - 아이템 뷰를 위한 뷰홀더 객체를 생성하여 리턴하는 것
         */
        @Override
        public MediaAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // User Interface(create a new View and ViewHolder)
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.search_list_item, parent, false);

            ViewHolder viewHolder = new ViewHolder(v);
            return viewHolder;
        }


        /**
         * 2. onBindViewHolder
         * - 실제 리스트뷰가 어댑터에 연결된 다음에 뷰 홀더를 통해 아이템 뷰에 관한 참조 획득
         * - 참조가 있어야, 매번 findViewById( )를 호출할 필요가 없음
         * - 실제 '데이터'를 '뷰'와 연결시켜주는 것
         */
        @Override
        public void onBindViewHolder(MediaAdapter.ViewHolder viewHolder, final int position) {

            // Each bind starts a new task on the parallel thread pool, so binding the same row
            // again starts another task for its standard thumbnail.
            new DownloadImageTask(context, viewHolder.albumart, musicList.get(position).getThumbStdPath()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // A null or empty artist triggers a detail request keyed by video ID. The request is
            // given this row's sub-info view, its position and the list.
            if(musicList.get(position).getArtist() == null || musicList.get(position).getArtist().isEmpty() ) {
                String url = Constants.CLOUD_BASE_URL + "hot100?YTGetDetailInfoVideoID=" + musicList.get(position).getVideoID();
                new CloudProcessCls(getActivity()).getData(url, viewHolder.sub_info, 100, position, musicList);

            } else {
                viewHolder.sub_info.setText(musicList.get(position).getListID());
            }

            // Sends the full list to the service before opening the player on this row's video,
            // using the same caller ID, queue label and 4 as the popup's play choice.
            viewHolder.list_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setMusicList();
                    //play music or video(video mode)
                    ((MainActivity) getActivity()).goYTPlayer(musicList.get(position).getVideoID(), musicList.get(position).getTitle(), musicList.get(position).getArtist(), musicList.get(position).getThumbStdPath(), Constants.MULTI_LIST_CALLER_ID, getString(R.string.queue), 4);
                }
            });
            viewHolder.title.setText(musicList.get(position).getTitle());
            viewHolder.more_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The album art background at the moment of the tap becomes the dialog's
                    // thumbnail, and showMenu copies it.
                    showMenu(viewHolder.albumart.getBackground(), musicList.get(position).getVideoID(), musicList.get(position).getTitle(), musicList.get(position).getArtist(), musicList.get(position).getThumbStdPath(), position);
                }
            });

            // Selecting the view is what lets a title set up for marquee ellipsizing start
            // scrolling.
            viewHolder.title.setSelected(true);

        }

        @Override
        public int getItemCount() {
            return musicList.size();
        }

    }


    /** Defines callbacks for service binding, passed to bindService() */
    ServiceConnection mSrvConn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "+++ RemoteService disconnected +++");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // We've binded to LocalService, cast the IBinder and get LocalService instance
            Log.d(TAG, "+++ RemoteService connected +++");

            PlayerService.LocalBinder binder = (PlayerService.LocalBinder)service;
            // From here on, setMusicList and addQueue reach the service. onServiceDisconnected
            // only logs, so the reference is kept after a disconnect.
            mService = binder.getService();
        }
    };

    /**
     * An empty list returns early, which keeps the previous results and adapter on screen.
     */
    public void getMusicData(ArrayList<MusicInfoCls> musicList) {
        Log.d(TAG, "+++ getMusicData:musicList.size() " + musicList.size() + " +++ " );

        if(musicList.size() == 0)
            return;

        mMusicListView.setVisibility(View.VISIBLE);
        // The list is kept by reference and shared with the adapter, so adapter positions index
        // mMusicList directly.
        mMusicList = musicList;

        mMusicListAdapter = new MediaAdapter(getActivity(), mMusicList, 0);
        mMusicListView.setAdapter(mMusicListAdapter);

    }

}
