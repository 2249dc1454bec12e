/*
 * Builds one artist's screen from the arguments bundle: the artist, genres, thumbnail paths and
 * description. For idols it uses a layout with horizontal song, album and MV lists, and for other
 * artists one with vertical song and album lists. After the view is inflated, requests for the
 * lists go out through CloudProcessCls, staggered on a Handler, and the results arrive through
 * getMusicData, getAlbumData and getMVData, each of which installs a new MediaAdapter. The
 * fragment binds to PlayerService in onCreate and unbinds in onDestroy. mService stays null until
 * the connection callback runs, so setMusicList and addQueue check it first. A row tap either
 * hands the row's list to the service and opens the player through MainActivity, or opens
 * PopupMenuDlg, whose dismissal type picks between queueing and playing.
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
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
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

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import kr.co.teldero.kpopplayer.Jsoup.IsThereAppCls;

// 아티스트 View를 제어하는 Fragment
public class ArtistFragment extends Fragment {

    private static final String TAG = "ArtistFragment";

    private ViewGroup rootView;

    /**
     * Assigned only in onServiceConnected, so it is null between bindService and that callback.
     */
    private PlayerService mService;
    private UtilCls mUtilCls;
    private CloudProcessCls mCloudCls;

    /**
     * Built with the fragment, so its Runnables run on that thread's looper after the current work
     * finishes, which for the posts in onCreateView is after the view has been returned.
     */
    private Handler handler = new Handler();

    private ImageView mIVProfilePhoto;
    private ImageView mIVWikiLink;
    private TextView mTVGenres;
    private TextView mTVDescription;
    private LinearLayout mLayoutIdolMore;

    /**
     * Boxed Boolean that is unboxed by the checks below, so setRunEnv must have run before
     * onCreateView or callSongData.
     */
    private Boolean mIsIdol;
    /**
     * Set only for idols, from the text before "@" in thumbDef; it feeds checkNGetPkgName and
     * becomes the tag of the idol-more button.
     */
    private String mIdolEngName;
    private String mArtist;
    private String mGenres;
    private String mThumbStd;
    /**
     * Passed to DownloadImageTask together with mThumbStd and also opened as the wiki link; null
     * or the literal text "null" hides that link.
     */
    private String mThumbDef;
    private String mDescription;

    private RecyclerView mMusicListView;
    private RecyclerView mAlbumListView;
    private RecyclerView mMVListView;

    private ArrayList<MusicInfoCls> mMusicList;
    private ArrayList<MusicInfoCls> mAlbumList;
    private ArrayList<MusicInfoCls> mMVList;

    /**
     * Holds the most recently created adapter; each get...Data call overwrites it, so it does not
     * keep a reference to all three lists.
     */
    private MediaAdapter mMusicListAdapter;

    /**
     * Gives mService its value when the bind completes; the cast works only because the binder
     * comes from PlayerService's LocalBinder.
     */
    ServiceConnection mSrvConn = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "+++ RemoteService disconnected +++");
        }

        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.d(TAG, "+++ RemoteService connected +++");
            PlayerService.LocalBinder myBinder = (PlayerService.LocalBinder) binder;
            mService = myBinder.getService();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUtilCls = new UtilCls(getActivity());
        Bundle bundle = getArguments();
        if (bundle != null) {
            setRunEnv(bundle);
        }

        //서비스에 BIND됨
        Intent intent = new Intent(getActivity(), PlayerService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running; the binding is
        // released by unbindService in onDestroy.
        getActivity().bindService(intent, mSrvConn, Context.BIND_AUTO_CREATE);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The same flag later decides the list orientation in initView, the URLs in callSongData
        // and the caller ids in the get...Data methods, so all of these stay consistent with the
        // inflated layout.
        if(mIsIdol == true) {
            rootView = (ViewGroup) inflater.inflate(R.layout.idol_fragment, container, false);
        } else {
            rootView = (ViewGroup) inflater.inflate(R.layout.artist_fragment, container, false);
        }

        // Must run before the delayed posts below, because the photo task reads mIVProfilePhoto,
        // which initView assigns.
        initView(rootView);

        if(mIsIdol == true) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    //패키지명의 마지막 블록을 대문자로 바꾸고 공백을 "_"로 치환
                    String pkgName = mUtilCls.checkNGetPkgName(mIdolEngName);
                    // Example: "a.b.c d" gives idx 3, last_block "C D", first_block "a.b.", and
                    // the result is "a.b.C_D"; without a dot, idx is -1, so the whole name is
                    // uppercased and spaces are replaced.
                    int idx = pkgName.lastIndexOf(".");
                    String last_block = pkgName.substring(idx+1).toUpperCase();
                    String first_block = pkgName.substring(0,idx+1);
                    String lastLetter = last_block.replaceAll(" ","_");
                    pkgName = first_block + lastLetter;
                    Log.d(TAG, "+++ pkgName : "+pkgName+" +++");

                    // Run on the AsyncTask thread pool so that the work does not wait behind other
                    // serial AsyncTasks.
                    IsThereAppCls isThereAppCls = new IsThereAppCls(getActivity(), pkgName);
                    isThereAppCls.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }, 100);
        }

        //thumb download
        handler.postDelayed(new Runnable() {
            public void run() {
                // Runs 100 ms after the package check is posted, and by then initView has assigned
                // the image view it writes into.
                DownloadImageTask downloadImageTask = new DownloadImageTask(getActivity(), mIVProfilePhoto, mThumbStd, mThumbDef, -1, mGenres, mArtist, false);
                downloadImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }, 200);

        // Only posts the requests; the lists themselves arrive later through the get...Data
        // methods.
        callSongData(mArtist);

        return rootView;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "+++ onDestroy +++");
        // Undoes the bind from onCreate; skipping it would leak the connection when the activity
        // ends.
        getActivity().unbindService(mSrvConn);
        super.onDestroy();
    }

    /**
     * Reloads the fragment for a new artist bundle.
     */
    public void loadData(Bundle bundle) {

        // Replaces the artist fields and the CloudProcessCls before the view is rebuilt, because
        // onCreateView and callSongData read them.
        setRunEnv(bundle);

        // The view is built again, so onCreateView sets the layout, the texts, the store check,
        // the button tags, the photo and the lists for the new artist.
        getFragmentManager().beginTransaction().detach(this).attach(this).commit();

    }

    /**
     * Finds the views and fills them from the fields set by setRunEnv; the idol-only views exist
     * only in idol_fragment, which is why they are looked up inside the idol branch.
     */
    private void initView(ViewGroup rootView) {

        mIVProfilePhoto = (ImageView)rootView.findViewById(R.id.iv_profile_photo);

        mTVGenres = (TextView)rootView.findViewById(R.id.tv_genres);
        mTVGenres.setText(mGenres);
        mTVGenres.requestFocus();

        mTVDescription = (TextView)rootView.findViewById(R.id.tv_description);
        mTVDescription.setText(mDescription);

        mMusicListView = (RecyclerView) rootView.findViewById(R.id.recycle_music_list);
        // Tells RecyclerView that adapter changes do not resize the view itself, so it skips
        // relayout of its parent on updates.
        mMusicListView.setHasFixedSize(true);

        mAlbumListView = (RecyclerView) rootView.findViewById(R.id.view_album);
        mAlbumListView.setHasFixedSize(true);

        //여기서 IDOL인지 아닌지에 따라 Layout 세팅을 따로함
        if(mIsIdol == true) {

            // A LayoutManager can belong to only one RecyclerView, so each list gets its own
            // instance.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                    LinearLayoutManager.HORIZONTAL, false);

            mMusicListView.setLayoutManager(layoutManager);

            layoutManager = new LinearLayoutManager(getActivity(),
                    LinearLayoutManager.HORIZONTAL, false);


            mAlbumListView.setLayoutManager(layoutManager);

            mMVListView = (RecyclerView) rootView.findViewById(R.id.view_mv);
            mMVListView.setHasFixedSize(true);
            layoutManager = new LinearLayoutManager(getActivity(),
                    LinearLayoutManager.HORIZONTAL, false);

            mMVListView.setLayoutManager(layoutManager);

            //버튼에 아티스트명을 Tag로 태깅해 둠
            Button btn;
            btn = (Button) rootView.findViewById(R.id.bt_idol_song);
            btn.setTag(mArtist);
            btn = (Button) rootView.findViewById(R.id.bt_idol_mv);
            btn.setTag(mArtist);

            TextView tv_idol_more = (TextView)rootView.findViewById(R.id.tv_idol_more);
            mLayoutIdolMore = (LinearLayout) rootView.findViewById(R.id.layout_idol_more);
            //한국인지 아닌지에 따라 메시지를 다르게 보여줌
            if(mUtilCls.isKorean()) {

                tv_idol_more.setText(mArtist + getString(R.string.idol_more));
            } else {

                tv_idol_more.setText(getString(R.string.idol_more) + " "+ mArtist +"?");
            }

            btn = (Button) rootView.findViewById(R.id.bt_idol_more);
            btn.setTag(mIdolEngName);

        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                    LinearLayoutManager.VERTICAL, false);

            mMusicListView.setLayoutManager(layoutManager);

            layoutManager = new LinearLayoutManager(getActivity(),
                    LinearLayoutManager.VERTICAL, false);

            mAlbumListView.setLayoutManager(layoutManager);
        }

        mIVWikiLink = (ImageView)rootView.findViewById(R.id.iv_wiki_link);
        // The literal text "null" is treated like a missing value, matching the check in the click
        // handler below.
        if(mThumbDef == null || mThumbDef.equalsIgnoreCase("null")) {
            mIVWikiLink.setVisibility(View.INVISIBLE);
        } else {
            mIVWikiLink.setVisibility(View.VISIBLE);
        }

        mIVWikiLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "+++ wiki link : "+mThumbDef+" +++");
                if(mThumbDef == null || mThumbDef.equalsIgnoreCase("null")) {
                    //nothing...
                } else {
                    Uri uri = Uri.parse(mThumbDef);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                }
            }
        });

        // Each rebuild of the view starts with empty lists until getMusicData and getAlbumData
        // replace them.
        mMusicList = new ArrayList<>();
        mAlbumList = new ArrayList<>();

    }

    /**
     * Sends up to three requests: songs at once, albums after 100 ms and MVs after 200 ms, each
     * tagged with its own code in the third argument of getData.
     */
    private void callSongData(String artist) {
        //Music data download
        handler.post(new Runnable() {
            public void run() {

                // The idol flag picks the idol endpoint or the general artist endpoint; for
                // example, the artist "Big Bang" is encoded as "Big+Bang" in the query string.
                String query = null;
                try {
                    if(mIsIdol) {
                        query = String.format(Constants.CLOUD_BASE_URL + "hot100?idolSong30=%s",
                                URLEncoder.encode(artist, "UTF-8"));
                    } else {
                        query = String.format(Constants.CLOUD_BASE_URL + "hot100?artistAllSongName=%s",
                                URLEncoder.encode(artist, "UTF-8"));
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                mCloudCls.getData(query, -1, 6);

            }
        });

        handler.postDelayed(new Runnable() {
            public void run() {
                //Album data download
                String query = null;
                try {
                    if(mIsIdol) {
                        query = String.format(Constants.CLOUD_BASE_URL + "hot100?idolAlbumAll=%s",
                                URLEncoder.encode(artist, "UTF-8"));
                    } else {
                        query = String.format(Constants.CLOUD_BASE_URL + "hot100?artistAllAlbumName=%s",
                                URLEncoder.encode(artist, "UTF-8"));
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                mCloudCls.getData(query, -1, 7);

            }
        },100);

        handler.postDelayed(new Runnable() {
            public void run() {
                //MV download
                String query = null;
                try {
                    // Only idols have an MV query; other artists leave query as null here.
                    if(mIsIdol) {
                        query = String.format(Constants.CLOUD_BASE_URL + "hot100?idolMV30=%s",
                                URLEncoder.encode(artist, "UTF-8"));
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                mCloudCls.getData(query, -1, 14);

            }
        },200);
    }
    //onCreate에서 한번 불리거나 loadData에서 한번씩 불리거나 하므로 여기서 객채들 새로 생성
    private void setRunEnv(Bundle bundle) {

        // Overwrites every artist field, so one fragment instance can be reused for another artist
        // through loadData.
        mArtist = bundle.getString("artist");
        mGenres = bundle.getString("genres");
        //IDOL인지 아닌지를 확인하기 위해 사용
        mIsIdol = bundle.getBoolean("isIdol");
        //idol의 경우엔 engName과 wikiUrl이 "@"문자로 합쳐져 있기 때문에 나눠줌
        if(mIsIdol) {
            String def = bundle.getString("thumbDef");
            // For idols thumbDef carries two values joined by "@": for example, "A@B" gives the
            // English name "A" and the link "B", so the string must contain "@".
            mIdolEngName = def.split("@")[0];
            mThumbDef = def.split("@")[1];
        } else {
            mThumbDef = bundle.getString("thumbDef");
        }
        Log.d(TAG, "+++ setRunEnv:mThumbDef : "+mThumbDef+" +++");
        String thumbStd = bundle.getString("thumbStd");
        // Drops any query part from the standard thumbnail path: "x.jpg?s=1" becomes "x.jpg", and
        // a path without "?" is kept unchanged.
        int idx = thumbStd.indexOf("?");
        if(idx != -1) {
            thumbStd = thumbStd.substring(0, idx);
        }
        mThumbStd = thumbStd;

        mDescription = bundle.getString("description");

        Log.d(TAG, "+++ onCreate:artist : "+mArtist+" +++");

        // A new CloudProcessCls is created on every call, so a reload uses a fresh instance for
        // its requests.
        mCloudCls = new CloudProcessCls(getActivity());

    }

    //리스트를 서비스에 전달하는 메소드 (MusicInfoCls Type)
    //아티스트의 경우
    private void setMusicList(int opt) {

        // Only opt 0 (artist songs) and 1 (artist albums) send a list; the idol ids 2 to 4 send
        // nothing, and nothing is sent before the service connects.
        if(mService != null) {

            if(opt == 0)
                mService.ISetMusicList(mMusicList);
            else if(opt == 1)
                mService.ISetMusicList(mAlbumList);

        }
    }

    //IDOL MORE 레이아웃 가시성 컨트롤
    public void ctlIdolMoreVisible(boolean isVisible) {
        // GONE removes the layout from measuring, while VISIBLE puts it back; mLayoutIdolMore
        // exists only after initView has run with the idol layout.
        if(isVisible) {
            mLayoutIdolMore.setVisibility(View.VISIBLE);
        } else {
            mLayoutIdolMore.setVisibility(View.GONE);
        }
    }

    //아티스트 화면에 곡 리스트 전달하는 메소드
    public void getMusicData(ArrayList<MusicInfoCls> list) {
        // Caller id 0 marks artist songs and 2 marks idol songs; MediaAdapter uses it to choose
        // the row layout and the click behaviour.
        int caller_id = 0;
        if(mIsIdol) {
            caller_id = 2;
        }

        mMusicList = list;

        mMusicListAdapter = new MediaAdapter(mMusicList, caller_id);
        mMusicListView.setAdapter(mMusicListAdapter);

    }

    //아티스트 화면에 앨범 리스트 전달하는 메소드
    public void getAlbumData(ArrayList<MusicInfoCls> list) {

        // Caller id 1 marks artist albums and 3 marks idol albums, and addQueue and showMenu use
        // it to pick mAlbumList.
        int caller_id = 1;
        if(mIsIdol) {
            caller_id = 3;
        }

        mAlbumList = list;

        mMusicListAdapter = new MediaAdapter(mAlbumList, caller_id);
        mAlbumListView.setAdapter(mMusicListAdapter);
    }

    //아티스트 화면에 MV 리스트 전달하는 메소드
    public void getMVData(ArrayList<MusicInfoCls> list) {
        // MVs always use id 4, which MediaAdapter treats like the other idol ids (2 and above).
        int caller_id = 4;

        mMVList = list;

        mMusicListAdapter = new MediaAdapter(mMVList, caller_id);

        mMVListView.setAdapter(mMusicListAdapter);
    }

    //서비스의 큐에 추가하는 메소드
    private void addQueue(int caller_id, int idx) {

        // caller_id selects the tapped row's list, but the service always receives mMusicList as
        // the list for the queue.
        if(mService != null) {
            MusicInfoCls music = null;
            if (caller_id == 0) {
                music = mMusicList.get(idx);
            } else if (caller_id == 1) {
                music = mAlbumList.get(idx);
            }

            // Casts the host to MainActivity, so this fragment only works inside that activity;
            // the mode is passed on to the service with the track.
            boolean isPlayMode = ((MainActivity)getActivity()).isPlayMode();
            mService.addQueue(music, mMusicList, isPlayMode);
        }
    }

    //PopupMenuDlg를 호출하는 메소드
    private void showMenu(int caller_id, Drawable thumb, String videoID, String listID, String title,
                          String artist, String thumbPath, final int idx) {
        Log.d(TAG, "+++ showMenu:videoID, title, artist, imgPath, idx : " + videoID + ", " + title + ", "
                + artist + ", " + thumbPath + ", " + idx + " +++");
        PopupMenuDlg popupMenuDlg;
        //Clone객체를 만들어서 넘김
        Drawable cloneThumb = thumb.getConstantState().newDrawable();

        // The Def and Std thumbnail paths come from the list the row belongs to (albums for caller_id 1).
        ArrayList<MusicInfoCls> rowList = caller_id == 1 ? mAlbumList : mMusicList;
        // idx is the adapter position of the tapped row, so it indexes the same list the adapter
        // is showing.
        String thumbDefPath = rowList.get(idx).getThumbDefPath();
        String thumbStdPath = rowList.get(idx).getThumbStdPath();

        popupMenuDlg = new PopupMenuDlg(getActivity(), cloneThumb, videoID, title, artist,
                thumbDefPath, thumbStdPath, 0);

        popupMenuDlg.setCanceledOnTouchOutside(true);
        // The user's choice is read when the dialog closes: type 3 queues the row and type 1 hands
        // the list to the service and opens the player; other types do nothing.
        popupMenuDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                int type = ((PopupMenuDlg)dialogInterface).getType();
                Log.d(TAG,"+++ getType : "+type +" +++" );
                if(type == 3) {
                    //Queue에 추가
                    addQueue(caller_id, idx);
                } else if(type == 1) {
                    setMusicList(caller_id);
                    ((MainActivity)getActivity()).goYTPlayer(videoID, listID, title, artist, thumbPath, Constants.HOT100_LIST_CALLER_ID, caller_id);
                }

            }
        });

        popupMenuDlg.show();
    }

    /**
     * Shows one list and wires the row taps; opt is the caller id, and values below 2 mean artist
     * lists with a menu button, while values of 2 and above mean idol cards.
     */
    private class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.ViewHolder> {
        private ArrayList<MusicInfoCls> musicList;
        private int opt;

        public MediaAdapter(ArrayList<MusicInfoCls> musicList, int opt) {
            this.musicList = musicList;
            this.opt = opt;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView title;
            private ImageView albumart;
            private LinearLayout list_item;
            private TextView artist;
            LinearLayout layout_albumart;
            private ImageView more_btn;
            private Button cover;

            public ViewHolder(View v) {
                super(v);
                title = (TextView) v.findViewById(R.id.tv_title);
                albumart = (ImageView) v.findViewById(R.id.iv_albumart);
                list_item = (LinearLayout) v.findViewById(R.id.layout_music_item);
                artist = (TextView) v.findViewById(R.id.tv_artist);
                more_btn = (ImageView) v.findViewById(R.id.iv_more);
                layout_albumart = (LinearLayout) v.findViewById(R.id.layout_albumart);
                cover = (Button) v.findViewById(R.id.bt_music);
            }
        }

        @Override
        public MediaAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v;

            // Idol cards (opt 2 and above) use music_item, and artist lists use song_list_item;
            // the ViewHolder looks up every view id, so views missing from a layout stay null.
            if(opt >= 2)
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_item, parent, false);
            else
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.song_list_item, parent, false);
            MediaAdapter.ViewHolder holder = new MediaAdapter.ViewHolder(v);
            return holder;

        }

        @Override
        public void onBindViewHolder(final MediaAdapter.ViewHolder viewHolder, final int position) {

            // Artist rows load the Def thumbnail into the image view, while idol cards load the
            // Std thumbnail into the layout that holds the image.
            if(opt < 2) {
                DownloadImageTask downloadImageTask = new DownloadImageTask(getActivity(), viewHolder.albumart, musicList.get(position).getThumbDefPath());
                downloadImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                DownloadImageTask downloadImageTask = new DownloadImageTask(getActivity(), viewHolder.layout_albumart, musicList.get(position).getThumbStdPath());
                downloadImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }


            viewHolder.title.setText(musicList.get(position).getTitle());

            // Selecting the title lets a TextView set to marquee scroll its long text.
            viewHolder.title.setSelected(true);

            viewHolder.artist.setText(musicList.get(position).getArtist());

            if(opt < 2) {

                // Hands this adapter's list to the service before opening the player, so playback
                // continues through the same list the user tapped in.
                viewHolder.list_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String videoID = musicList.get(position).getVideoID();
                        String listID = musicList.get(position).getListID();
                        String title = musicList.get(position).getTitle();
                        String artist = musicList.get(position).getArtist();
                        String thumbPath = musicList.get(position).getThumbStdPath();

                        //현재 play중인 리스트를 서비스에 교체해줌
                        setMusicList(opt);
                        ((MainActivity)getActivity()).goYTPlayer(videoID, listID, title, artist, thumbPath, Constants.HOT100_LIST_CALLER_ID, opt);
                    }
                });

                // Passes the row's current image, which may still be a placeholder if the download
                // has not finished.
                viewHolder.more_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Drawable thumb = viewHolder.albumart.getDrawable();
                        showMenu(opt, thumb, musicList.get(position).getVideoID(), musicList.get(position).getListID(),
                                musicList.get(position).getTitle(), musicList.get(position).getArtist(), musicList.get(position).getThumbStdPath(), position);

                    }
                });
            } else {

                // Idol cards open the player with the idol caller constant and do not replace the
                // service's list.
                viewHolder.cover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String videoID = musicList.get(position).getVideoID();
                        String listID = musicList.get(position).getListID();
                        String title = musicList.get(position).getTitle();
                        String artist = musicList.get(position).getArtist();
                        String thumbPath = musicList.get(position).getThumbStdPath();

                        ((MainActivity) getActivity()).goYTPlayer(videoID, listID, title, artist, thumbPath, Constants.KPOP_IDOL_CALLER_ID, opt);


                    }
                });

            }

        }

        @Override
        public int getItemCount() {
            // Counts the list this adapter was built with, not the fragment's current field.
            return musicList.size();
        }
    }

}
