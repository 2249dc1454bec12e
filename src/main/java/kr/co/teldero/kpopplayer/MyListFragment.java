/*
 * Shows saved playlists from the local database in one RecyclerView, lets the user add a playlist
 * through an inline text row, open one to list its songs, delete playlists or songs, and hand
 * songs to the bound PlayerService. onCreate reads the "type" argument, creates the DBHelper and
 * binds the service; onCreateView wires the views and installs the playlist adapter through
 * getMylist(0). Tapping a playlist sets mType to 1, and getMusicList swaps in a MediaAdapter whose
 * list is the same object as mMusicList. mService is null until the binding callback runs, so
 * every service call checks it first.
 */
package kr.co.teldero.kpopplayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class MyListFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "MyListFragment";

    /**
     * Which list is on screen: 0 for the playlist folders, 1 for the songs of one playlist;
     * getMusicList acts only when it is 1.
     */
    private int mType;
    /**
     * ID of the playlist whose songs are showing, stored by getMusicList.
     */
    private int mPlayListID;

    //The RecycleView for showing the list
    private RecyclerView mMusicListView;

    /**
     * Starts as an empty list in initView; once a playlist is opened it is the very list
     * MediaAdapter holds, so removing a row through the adapter also removes it here and the
     * positions used by addQueue and showMenu stay aligned.
     */
    private ArrayList<MusicInfoCls>     mMusicList ;
    private MediaAdapter                mMusicListAdapter;
    /**
     * Replaced with a new instance on each getMylist(0) call; checkNCreatePlayListTitle and
     * removeItemFromLibrary edit its list in place.
     */
    private PlayListAdapter             mPlayListAdapter;

    //module for supporting a DB task.
    private DBHelper mDBHelper;

    //Layout for new playlist
    private LinearLayout mLayoutCreatePlayList;
    /**
     * The text-entry row for a new playlist's title; its visibility is the state isCreateListMode
     * reports.
     */
    private LinearLayout mLayoutCreatePlaylistRoot;

    //Views for inupt playlist
    private TextView    mTVCreatePlaylist;
    private EditText    mETPlaylist;

    private ViewGroup rootView;

    /**
     * Null until onServiceConnected runs, since binding completes asynchronously.
     */
    private PlayerService mService;

    ServiceConnection mSrvConn = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "+++ RemoteService disconnected +++");
        }

        public void onServiceConnected(ComponentName name, IBinder boundService) {
            Log.d(TAG, "+++ RemoteService connected +++");
            // Casting to PlayerService.LocalBinder works only for a binder returned by a service
            // in this same process.
            PlayerService.LocalBinder localBinder = (PlayerService.LocalBinder) boundService;
            mService = localBinder.getService();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "+++ onCreate +++");
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Without arguments, mType keeps its default of 0.
        if (bundle != null) {
            mType = bundle.getInt("type", 0);
        }

        // Initialize DBHelper
        mDBHelper = new DBHelper(getActivity(), Constants.DB_NAME, null, Constants.DB_VERSION);


        //Attach to Service,
        Intent serviceInt = new Intent(getActivity(), PlayerService.class);
        // BIND_AUTO_CREATE creates the service if needed; the connection arrives later through
        // mSrvConn, and the matching unbindService is in onDestroy.
        getActivity().bindService(serviceInt, mSrvConn, Context.BIND_AUTO_CREATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "+++ onCreateView +++");
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.my_list_fragment, container, false);

        //load layout items
        initView(rootView);

        //Get Root list & update view
        getMylist(0);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        // The "create playlist" row opens the entry row; the confirm text runs the same title
        // check as the keyboard's Done key.
        switch (view.getId()){
            case R.id.layout_create_playlist:
                ctlAddPlayListLayer(true);
                break;
            case R.id.tv_create_playlist:
                checkNCreatePlayListTitle();
                break;
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "+++ onDestroy +++");

        //detach from the service
        getActivity().unbindService(mSrvConn);

        super.onDestroy();
    }

    private void initView(ViewGroup rootView){
        mMusicListView = (RecyclerView)rootView.findViewById(R.id.recycle_music_list);

        // Tells RecyclerView that item changes never resize the view itself, so inserts and
        // removals skip a full layout pass.
        mMusicListView.setHasFixedSize(true);

        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mMusicListView.setLayoutManager(mLayoutManager);

        // Load music information set and adapter
        mMusicList = new ArrayList<>();

        mLayoutCreatePlayList = (LinearLayout)rootView.findViewById(R.id.layout_create_playlist);
        mLayoutCreatePlayList.setOnClickListener(this);

        mLayoutCreatePlaylistRoot = (LinearLayout)rootView.findViewById(R.id.layout_create_playlist_root);
        // The entry row starts hidden; ctlAddPlayListLayer swaps it with the "create" row.
        mLayoutCreatePlaylistRoot.setVisibility(View.INVISIBLE);

        mTVCreatePlaylist = (TextView)rootView.findViewById(R.id.tv_create_playlist);
        mTVCreatePlaylist.setOnClickListener(this);

        mETPlaylist = (EditText)rootView.findViewById(R.id.et_playlist);
        mETPlaylist.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key confirms the title just as the confirm text does; returning true
                // consumes the action, and any other action falls through to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkNCreatePlayListTitle();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Validates the typed title and, if it passes, stores the playlist and appends it to the
     * on-screen list. An empty field or a title the database reports as taken shows a toast and
     * changes nothing; whitespace-only text does not count as empty.
     */
    private void checkNCreatePlayListTitle(){
        String playlistTxt = mETPlaylist.getText().toString();
        Log.d(TAG, "+++ checkNCreatePlayListTitle:playlistTxt : " + playlistTxt + " +++");

        if (playlistTxt == null || playlistTxt.equalsIgnoreCase("")){
            //show toast : input playlist title
            Toast.makeText(getActivity(), getString(R.string.input_playlist_title), Toast.LENGTH_SHORT).show();

            return;
        }

        if (mDBHelper.checkDuplicated(playlistTxt)){
            //Show pop-up : Duplicated title
            Toast.makeText(getActivity(), getString(R.string.input_playlist_duplicated), Toast.LENGTH_SHORT).show();
            return;
        }

        //create a new playlist and initialize view
        mDBHelper.addPlaylistTitle(playlistTxt);
        // Clearing the field before hiding the row means the next opening starts blank.
        mETPlaylist.setText("");
        hideKeyboard();

        ctlAddPlayListLayer(false);

        //update playlist view
        PlayListClass newPL = new PlayListClass(mDBHelper.getPlayListID(playlistTxt), playlistTxt, 0, null);
        mPlayListAdapter.addPlayList(newPL);
        // After the append the new row is the last one: three playlists become four and index 3 is
        // announced.
        mPlayListAdapter.notifyItemInserted(mPlayListAdapter.getItemCount()-1);
        mPlayListAdapter.notifyItemRangeChanged(mPlayListAdapter.getItemCount(), mPlayListAdapter.getItemCount()+1);
    }

    public boolean isCreateListMode(){
        // True while the title-entry row is visible.
        return (mLayoutCreatePlaylistRoot.getVisibility() == View.VISIBLE);
    }

    /**
     * Swaps the "create" row and the entry row; INVISIBLE rather than GONE keeps each row's space,
     * so the list below does not shift. Showing also raises the keyboard, while hiding leaves the
     * keyboard alone, so callers hide it separately.
     */
    public void ctlAddPlayListLayer(boolean show){
        Log.d(TAG, "+++ ctlAddPlayListLayer:show : " + show + " +++");
        if (show){
            mLayoutCreatePlayList.setVisibility(View.INVISIBLE);
            mLayoutCreatePlaylistRoot.setVisibility(View.VISIBLE);

            showKeyboard();

        } else {
            mLayoutCreatePlayList.setVisibility(View.VISIBLE);
            mLayoutCreatePlaylistRoot.setVisibility(View.INVISIBLE);
        }
    }

    private void showKeyboard(){
        // Focus must be on the field before showSoftInput, which targets that view; SHOW_FORCED
        // keeps the keyboard up until it is hidden explicitly.
        mETPlaylist.setCursorVisible(true);
        mETPlaylist.requestFocus();
        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mgr != null) {
            mgr.showSoftInput(mETPlaylist, InputMethodManager.SHOW_FORCED);
        }
    }

    private void hideKeyboard(){
        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the field's window token so the keyboard for that window is dismissed.
        mgr.hideSoftInputFromWindow(mETPlaylist.getWindowToken(), 0);
    }

    public int getCurType(){
        return mType;
    }

    /**
     * Only type 0 is handled: it reads the playlist folders from the database again, builds a
     * fresh PlayListAdapter and sets mType to 0; any other value leaves the view and mType
     * unchanged.
     */
    public void getMylist(int type) {
        if (type == 0) {
            //root list
            ArrayList<PlayListClass> playList = mDBHelper.getPlayListFolder();
            Log.d(TAG, "+++ getMylist:playList.size() : " + playList.size() + " +++");
            mPlayListAdapter = new PlayListAdapter(getActivity(), playList);
            mMusicListView.setAdapter(mPlayListAdapter);

            mType = type;
        }
    }

    private void getMusicList(int playlistID){
        // Runs only when mType is 1, which the playlist row's click handler sets just before
        // calling here.
        if (mType == 1) {
            //songs of the selected playlist
            ArrayList<MusicInfoCls> musicList = mDBHelper.getPlayList(playlistID);
            Log.d(TAG, "+++ getMusicList:musicList.size() : " + musicList.size() + " +++");

            // A fresh adapter per opened playlist; storing the same list in mMusicList keeps the
            // adapter and the service calls on one data set.
            mMusicListAdapter = new MediaAdapter(musicList);
            mMusicListView.setAdapter(mMusicListAdapter);

            mMusicList = musicList;
            mPlayListID = playlistID;
        }
    }

    //Set the current music list to the service.
    private void setMusicList() {
        // Hands the whole current song list to the service; if the service is not bound yet, the
        // call is skipped with no feedback.
        if (mService != null) {
            mService.ISetMusicList(mMusicList);
        }
    }

    //Add an item of the current music list to the service queue.
    private void addQueue(int position) {
        if (mService != null) {
            // position indexes mMusicList, the list behind the visible rows.
            MusicInfoCls item = mMusicList.get(position);
            // The host activity must be MainActivity; its play-mode flag goes to the service with
            // the item and the whole list.
            boolean isPlayMode = ((MainActivity)getActivity()).isPlayMode();
            mService.addQueue(item, mMusicList, isPlayMode);
        }
    }

    private void showMenu(Drawable drawable, String videoID, String title, String singer, String imgPath, int position){
        // The dialog gets its own Drawable built from the row image's shared constant state, so
        // changes to the dialog's copy, such as its bounds, leave the row's image untouched.
        Drawable newDrawable = drawable.getConstantState().newDrawable();
        String defaultImagePath = mMusicList.get(position).getThumbDefPath();
        String standardImagePath = mMusicList.get(position).getThumbStdPath();

        PopupMenuDlg playlistDlg = new PopupMenuDlg(getActivity(), newDrawable, videoID, title, singer, defaultImagePath, standardImagePath, 1);
        playlistDlg.setCanceledOnTouchOutside(true);
        playlistDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // The dialog records which option was chosen: 1 pushes the list to the service and
                // opens the player, 3 queues the song, 4 deletes it, and any other value does
                // nothing.
                int clickType = ((PopupMenuDlg)dialogInterface).getType();
                Log.d(TAG, "+++ getType : " + clickType + " +++");
                switch (clickType){
                    case 1:
                        setMusicList();
                        ((MainActivity)getActivity()).goYTPlayer(videoID, title, singer,
                                imgPath, Constants.MULTI_LIST_CALLER_ID, getString(R.string.queue), 4);
                        break;
                    case 3:
                        addQueue(position);
                        break;
                    case 4:
                        // The song's rank is the key deletePlayListItem uses, while position is
                        // only its row index.
                        int rank = mMusicList.get(position).getRank();
                        deleteItem(rank, position);
                        break;
                }

            }
        });
        playlistDlg.show();
    }

    //delete an item from a playlist
    private void deleteItem(int rank, int idx){
        //delete an item of playlist : db
        mDBHelper.deletePlayListItem(rank);

        //delete an item of playlist : adapter
        mMusicListAdapter.notifyItemRemoved(idx);
        // The adapter's list is mMusicList itself, so this single removal keeps both in step.
        mMusicListAdapter.deletePlayList(idx);
        // Rows from idx onward are rebound because each row's click handlers captured its position
        // at bind time, and those positions shift down by one after the removal.
        mMusicListAdapter.notifyItemRangeChanged(idx, mMusicListAdapter.getItemCount());
    }


    private void showMenu(View view, String title, int id, int position){
        // Anchored to the tapped more button, with entries from mylist_folder_more.
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Only the remove entry is handled; returning true marks it consumed, and anything
                // else returns false.
                if (menuItem.getItemId() == R.id.menu_remove){
                    removeItemFromLibrary(title, id, position);
                    return true;
                }
                return false;
            }
        });
        popupMenu.inflate(R.menu.mylist_folder_more);

        popupMenu.show();
    }

    /**
     * Deletes the playlist folder by its database ID, then drops row idx from the adapter and
     * rebinds the rows after it so their captured positions stay current.
     */
    private void removeItemFromLibrary(String title, int id, int idx){
        //delete an item of playlist : db
        mDBHelper.deletePlayListFolder(id);

        //delete an item of playlist : adapter
        mPlayListAdapter.notifyItemRemoved(idx);
        mPlayListAdapter.deletePlayList(idx);
        mPlayListAdapter.notifyItemRangeChanged(idx, mPlayListAdapter.getItemCount());
    }

    /**
     * Rows for the songs of one playlist, drawn from song_list_item; its list is the same object
     * as mMusicList.
     */
    private class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.ViewHolder> {
        private ArrayList<MusicInfoCls> musicList;

        public MediaAdapter(ArrayList<MusicInfoCls> musicList) {
            this.musicList = musicList;
        }

        @Override
        public MediaAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // create a new view
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.song_list_item, viewGroup, false);

            return new ViewHolder(v);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position) {
            // load a thumbnail
            new DownloadImageTask(MyListFragment.this.getActivity(), viewHolder.albumart, musicList.get(position).getThumbDefPath()).executeOnExecutor
                    (AsyncTask.THREAD_POOL_EXECUTOR);

            viewHolder.title.setText(musicList.get(position).getTitle());
            // Selected state is what lets a marquee-ellipsized title scroll; plain ellipsizing
            // ignores it.
            viewHolder.title.setSelected(true);
            viewHolder.artist.setText(musicList.get(position).getArtist());

            viewHolder.list_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each field is read at tap time, using the position captured when the row was
                    // bound.
                    String videoID = musicList.get(position).getVideoID();
                    String title = musicList.get(position).getTitle();
                    String artist = musicList.get(position).getArtist();
                    String thumbnail = musicList.get(position).getThumbStdPath();

                    // The service receives the whole list before MainActivity opens the player,
                    // and the current container title is passed along as the previous one.
                    setMusicList();
                    String prevContainer = ((MainActivity)getActivity()).getCurContainerTitle();
                    ((MainActivity)getActivity()).
                            goYTPlayer(videoID, title, artist, thumbnail, Constants.HOT100_LIST_CALLER_ID,
                                    prevContainer, 4);
                }
            });

            viewHolder.more_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes whatever thumbnail drawable the download task has set on the row by
                    // the time of the tap.
                    showMenu(viewHolder.albumart.getDrawable(), musicList.get(position).getVideoID(), musicList.get(position).getTitle(), musicList.get(position).getArtist(), musicList.get(position).getThumbStdPath(), position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return musicList.size();
        }

        /**
         * Removes only from the list; the caller sends the RecyclerView notifications.
         */
        public void deletePlayList(int idx){
            musicList.remove(idx);
        }



        // provide a view holder with the layout items
        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView title;
            private TextView artist;
            private ImageView more_btn;
            private ImageView albumart;
            private LinearLayout list_item;

            /**
             * Looks up the row's views once per holder, so binding does not search the view tree
             * again.
             */
            public ViewHolder(View v) {
                super(v);
                title = (TextView)v.findViewById(R.id.tv_title);
                albumart = (ImageView)v.findViewById(R.id.iv_albumart);
                list_item = (LinearLayout)v.findViewById(R.id.layout_music_item);
                artist = (TextView)v.findViewById(R.id.tv_artist);
                more_btn = (ImageView)v.findViewById(R.id.iv_more);
            }

        }

    }


    /**
     * Rows for the playlist folders, reusing the song_list_item layout: the title shows the
     * playlist name and the artist line shows its song count.
     */
    private class PlayListAdapter extends RecyclerView.Adapter<PlayListAdapter.ViewHolder> {
        private ArrayList<PlayListClass> playList;
        /**
         * Context handed to the thumbnail download tasks.
         */
        private Context context;


        public PlayListAdapter(Context context, ArrayList<PlayListClass> playList) {
            this.playList = playList;
            this.context = context;
        }

        @Override
        public PlayListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // create a new view
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.song_list_item, viewGroup, false);

            return new ViewHolder(v);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // load a thumbnail, or the folder icon when the playlist has none
            if (playList.get(position).getImgDef() == null){
                // A playlist with no default image gets the folder icon.
                holder.albumart_img.setImageResource(R.mipmap.ic_mylist_folder);
            } else {
                new DownloadImageTask(this.context, holder.albumart, playList.get(position).getImgDef()).executeOnExecutor
                        (AsyncTask.THREAD_POOL_EXECUTOR);
            }

            holder.title.setText(playList.get(position).getName());
            // The subtitle is the playlist's song count between two fixed labels.
            holder.artist.setText("노래 " + playList.get(position).getCount() + " 곡");

            // Opening a playlist sets mType to 1 first, because getMusicList does nothing unless
            // it is 1.
            holder.list_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //set a playlist type
                    mType = 1;

                    // Appends the playlist name to the current container title, so a title A and a
                    // playlist B become "A/B".
                    String title = ((MainActivity)getActivity()).getCurContainerTitle()+"/"+playList.get(position).getName();

                    //set a current container title
                    ((MainActivity)getActivity()).setContainerTitle(title);

                    //open the playlist
                    getMusicList(playList.get(position).getID());
                }
            });

            holder.more_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the anchor view, the name, the database ID and the row index to the
                    // popup menu.
                    showMenu(v, playList.get(position).getName(), playList.get(position).getID(), position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return playList.size();
        }

        /**
         * Removes only from the list; callers send the notifications.
         */
        public void deletePlayList(int idx){
            playList.remove(idx);
        }

        /**
         * Appends at the end; checkNCreatePlayListTitle announces the insertion.
         */
        public void addPlayList(PlayListClass playListClass){
            playList.add(playListClass);
        }



        // provide a view holder with the layout items
        public class ViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout list_item;
            /**
             * The layout wrapping the album image; albumart_img is the image view inside it.
             */
            private LinearLayout albumart;
            private TextView title;
            private TextView artist;
            private ImageView more_btn;

            private ImageView albumart_img;

            public ViewHolder(View v) {
                super(v);

                list_item       = (LinearLayout)v.findViewById(R.id.layout_music_item);
                albumart        = (LinearLayout)v.findViewById(R.id.layout_albumart);
                albumart_img    = (ImageView)v.findViewById(R.id.iv_albumart);

                title = (TextView)v.findViewById(R.id.tv_title);
                artist = (TextView)v.findViewById(R.id.tv_artist);
                more_btn = (ImageView)v.findViewById(R.id.iv_more);
            }

        }
    }
}
