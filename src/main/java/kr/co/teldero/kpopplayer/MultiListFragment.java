/*
 * Shows one of several remote lists (new songs, idols, one artist's songs or music videos, a hot
 * list) in a RecyclerView, chosen by an int type from the arguments or from loadData.
 * getMultiListData posts a request for the current type, and getMusicData appends each reply batch
 * to mMusicList and numbers it, but only while the reply's type still equals mType. Search swaps
 * the shown list for a filtered copy and keeps the full list in mNonFilterData until
 * returnNormalMode puts it back. A bound PlayerService receives the list when a row is played or
 * queued.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 타입별 음원/아티스트 리스트를 보여주는 Fragment
 * 
 */

public class MultiListFragment extends Fragment {

	private static final String TAG = "MultiListFragment";
	private ViewGroup rootView;
	private RecyclerView mMusicListView;
	/**
	 * The list the RecyclerView shows: the full list in normal mode, the filtered list in filter
	 * mode.
	 */
	private ArrayList<MusicInfoCls> mMusicList;
	private MediaAdapter mMusicListAdapter;
	/**
	 * Rank of the last item in the latest type 0 batch; starts at 100000 and is reset to that by
	 * loadData.
	 */
	private int mNewPartialIdx;
	private int mArtistPartialIdx;
	/**
	 * Next display number given to an appended item; the first batch of 50 gets 1 to 50 and the
	 * next batch starts at 51.
	 */
	private int mNumber;
	private CloudProcessCls mCloudCls;
	private UtilCls mUtilCls;
	private boolean isFilterMode;
	private int mType;
	/**
	 * Shallow clone of the full list, taken by filterWithSearchTxt in normal mode; later searches
	 * and returnNormalMode read it.
	 */
	private ArrayList<MusicInfoCls> mNonFilterData;
	/**
	 * A Handler built with no arguments posts to the looper of the thread that creates the
	 * fragment.
	 */
	private Handler handler = new Handler();
	private PlayerService mService;
	private String mArtist;

	/**
	 * Defaults to type 0, numbering from 1; mArtistPartialIdx stays at its default of 0.
	 */
	public MultiListFragment() {
		mNumber = 1;
		mType = 0;
		mNewPartialIdx = 100000;
	}

	/**
	 * mType and mArtist are read from the arguments before onCreateView uses them to build the
	 * first request.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "+++ onCreate +++");
		super.onCreate(savedInstanceState);
		
		Bundle arguments = getArguments();
		if (arguments != null) {
			
			int type = arguments.getInt("type", 0);
			Log.d(TAG, "+++ MultiListFragment():mType, type : " + mType + ", " + type + " +++");
			if (mMusicList != null && mMusicList.size() > 0)
				mMusicList.clear();
			
			mType = type;
			mArtist = arguments.getString("artist");
		}
		
		mCloudCls = new CloudProcessCls(getActivity());
		mUtilCls = new UtilCls(getActivity());
		Intent srv_intent = new Intent(getActivity(), PlayerService.class);
		// Binding is asynchronous: mService stays null until onServiceConnected, so setMusicList
		// and addQueue do nothing before that; onDestroy unbinds the same connection.
		getActivity().bindService(srv_intent, mSrvConn, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "+++ onCreateView +++");

		rootView = (ViewGroup)inflater.inflate(R.layout.multi_list_fragment, container, false);
		// initView must run first, since getMusicData appends to mMusicList and sets adapters on
		// mMusicListView.
		initView(rootView);
		getMultiListData(mType);

		return rootView;
	}
	
	@Override
	public void onDestroy() {
		Log.d(TAG, "+++ onDestroy +++");
		getActivity().unbindService(mSrvConn);
		super.onDestroy();
	}

	// 리스트 타입 변경시 데이터를 다시 로드함
	public void loadData(int type) {
		Log.d(TAG, "+++ loadData:mType, type : " + mType + ", " + type + " +++");
		mNumber = 1;
		mNewPartialIdx = 100000;
		mArtistPartialIdx = 0;
		if (mMusicList != null && mMusicList.size() > 0)
			mMusicList.clear();
		
		// The adapter wraps the same list object that getMusicData appends to; binding reads the
		// fragment's mType, not the type argument.
		mMusicListAdapter = new MediaAdapter(getActivity(), mMusicList, type);
		mMusicListView.setAdapter(mMusicListAdapter);
		mType = type;
		// The new list is not a search result, so back does not bring the old list back.
		isFilterMode = false;
		getMultiListData(type);
	}
	
	// 노말 모드 뷰 초기화
	private void initView(ViewGroup rootView) {
		mMusicListView = (RecyclerView)rootView.findViewById(R.id.recycle_music_list);
		mMusicListView.setHasFixedSize(true);
		LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		mMusicListView.setLayoutManager(manager);
		// Starts empty; no adapter is set until the first batch arrives in getMusicData.
		mMusicList = new ArrayList<MusicInfoCls>();
	}
	
	// 검색모드에서 검색 데이터로 필터링
	public int filterWithSearchTxt(String filter_txt) {
		
		// Returns -1 when a type 0 list is still under 100 items (only a toast, nothing changes),
		// 1 when matches are shown, and 0 when nothing matches (list and mode unchanged).
		int ret_val = 0;
		ArrayList<MusicInfoCls> filter_data = new ArrayList<MusicInfoCls>();
		if (isFilterMode) {
			
			// In filter mode every search runs on the saved full list, so searches replace each
			// other rather than narrow the last result.
			for (MusicInfoCls info : mNonFilterData) {
				// Matching is whole-string, case-insensitive equality on title or artist: "iu"
				// matches artist "IU" but not "IU & Friends".
				if (info.getTitle().equalsIgnoreCase(filter_txt) || info.getArtist().equalsIgnoreCase(filter_txt)) 
					filter_data.add(info);
			}
		}
		else {
			if (mType == 0 && mMusicList.size() < 100) {
				handler.post(new Runnable() {
				    @Override
				    public void run() {
				    	Toast.makeText(getActivity(), getResources().getString(R.string.date_loading), Toast.LENGTH_SHORT).show();
				    }
				});
				ret_val = -1;
				return ret_val;
			}
			
			for (MusicInfoCls info : mMusicList) {
				if (info.getTitle().equalsIgnoreCase(filter_txt) || info.getArtist().equalsIgnoreCase(filter_txt)) 
					filter_data.add(info);
			}
			// The snapshot is taken even when nothing matches, and it holds the same item objects
			// as mMusicList.
			mNonFilterData = (ArrayList<MusicInfoCls>)mMusicList.clone();
		}
		
		if (filter_data.size() > 0) {
			mMusicListAdapter = new MediaAdapter(getActivity(), filter_data, 0);
			mMusicListView.setAdapter(mMusicListAdapter);
			mMusicList = filter_data;
			ret_val = 1;
			isFilterMode = true;
		}
		return ret_val;
	}
	
	// 검색 취소시 검색모드에서 노말 모드로 돌려놓음
	public void returnNormalMode() {
	
		// Relies on mNonFilterData having been set by an earlier filterWithSearchTxt call in
		// normal mode.
		mMusicListAdapter = new MediaAdapter(getActivity(), mNonFilterData, 0);
		mMusicListView.setAdapter(mMusicListAdapter);
		mMusicList = mNonFilterData;
		isFilterMode = false;
	}
	
	public boolean isFilterMode() {
		return isFilterMode;
	}
	
	// 검색모드시 검색 베이스를 리턴
	public String[] getSearchBaseData() {
	
		String[] strData = null;
		// Returns null for a null or empty list; otherwise titles and artists alternate and
		// duplicates are kept, so 2 items give 4 strings.
		if (mMusicList != null && mMusicList.size() > 0) {
			
			List<String> list = new ArrayList<String>();
			for (MusicInfoCls info : mMusicList) {
				list.add(info.getTitle());
				list.add(info.getArtist());
			}
			strData = list.toArray(new String[list.size()]);
		}
		return strData;
	}
	
	// 리스트 데이터 요청
	private void getMultiListData(final int type) {
		
		// The request is built and sent later, on the handler's looper, not inside the caller.
		handler.post(new Runnable() {
		    @Override
		    public void run() {
		    	String strUrl = null;
		    	int req_type = 0;
		    	
		    	// req_type follows the list type for types 1 to 4 and is 0 for type 0; types 2 and
		    	// 3 pass mArtist through Uri.encode so characters such as spaces arrive as percent
		    	// escapes.
		    	switch (type) {
		    		case 0:
		    			// 신곡 리스트 요청 URL
		    			strUrl = Constants.CLOUD_BASE_URL + "hot100" + "?" + "newRelease100";
		    		break;
		    		case 1:
		    			// 아이돌 리스트 요청 URL - 한국어 사용환경 여부를 함께 전달함
		    			strUrl = Constants.CLOUD_BASE_URL + "hot100" + "?" + "artistAll=" + (mUtilCls.isKorean() ? 1 : 0);
		    			req_type = 1;
		    			break;
		    		case 2:
		    			// 아틀스트별 음원 전부 요청
			    		strUrl = Constants.CLOUD_BASE_URL + "hot100" + "?" + "idolSongAll=" + Uri.encode(mArtist);
			    		req_type = 2;
			    		break;
		    		case 3:
		    			// 아틀스트별 뮤직비디오 전부 요청
		    			strUrl = Constants.CLOUD_BASE_URL + "hot100" + "?" + "idolMVAll=" + Uri.encode(mArtist);
		    			req_type = 3;
		    			break;
		    		case 4:
		    			strUrl = Constants.CLOUD_BASE_URL + "hot100" + "?" + "hotAll" ;
		    			req_type = 4;
		    			break;
        		}
		    	CloudProcessCls cloud_cls = new CloudProcessCls(getActivity());
		    	cloud_cls.getData(strUrl, req_type, 5);
		    }
		});
	}
	
	// 리스트 데이터 갱신
	public void getMusicData(ArrayList<MusicInfoCls> musicList, int type) {
		// Replies that match mType are appended to the current list; anything else is dropped
		// below.
		Log.d(TAG, "+++ getMusicData:mType, type, musicList : " + mType + ", " + type + ", " + musicList + " +++");
		
		// A reply for a list type other than the one now shown is dropped, so replies still
		// pending after loadData switches type never land in the new list.
		if (mType != type)
			return;
		
		int count = musicList.size();
		int initial_count = mMusicList.size();
		
		// An empty batch changes nothing; the rank marker below is recorded before the cap check,
		// so even a batch refused by the cap updates it.
		if (count == 0)
			return;
		
		// 리스트 타입별로 마지막 데이터의 Rank 값을 유지
		if (mType == 0)
			mNewPartialIdx = musicList.get(musicList.size() - 1).getRank();
		else if (mType == 1)
			mArtistPartialIdx = musicList.get(musicList.size() - 1).getRank();
		
		// 신곡/아이돌 리스트의 경우 100개 이상이 넘어가면 더이상 추가하지 않음
		if (mType < 2 && initial_count >= 100) {
			// The cap tests the size before appending, so a list of 90 takes a batch of 50 and
			// reaches 140; only the next batch is refused, and numbering restarts at 1.
			mNumber = 1;
			return;
		}
		
		for (MusicInfoCls cls : musicList) {
			// This writes the display number into the reply's own objects.
			cls.setRankStatus(mNumber);
			mNumber++;
		}
		int start_pos = mMusicList.size();
		mMusicList.addAll(start_pos, musicList);
		
		// The first batch gets a new adapter; later batches only report the inserted range, e.g.
		// 50 rows at position 50.
		if (initial_count <= 0) {
			
			mMusicListAdapter = new MediaAdapter(getActivity(), mMusicList, 0);
			mMusicListView.setAdapter(mMusicListAdapter);
		}
		else {
			
			mMusicListAdapter.notifyItemRangeInserted(initial_count, musicList.size());
		}
	}
	
	
	// 플레이어에 리스트 변경을 알림
	private void setMusicList() {
		// Hands the current list to the player, which is the filtered list while searching.
		if (mService != null)
			mService.ISetMusicList(mMusicList);
	}
	
	// 플레이 큐에 추가
	private void addQueue(int position) {
		if (mService != null) {
			
			MusicInfoCls info = mMusicList.get(position);
			// The play order flag comes from MainActivity and is passed through to the service.
			boolean order = ((MainActivity)getActivity()).isPlayMode();
			mService.addQueue(info, mMusicList, order);
		}
	}
	
	// 메뉴 팝업띄움
	private void showMenu(Drawable drawable, final String videoID, final String title, final String artist, final String imgPath, final int position) {
		// A new Drawable from the constant state gives the dialog its own instance, since a
		// Drawable shown in two views at once has shared bounds and callbacks.
		Drawable copiedDrawable = drawable.getConstantState().newDrawable();
		String def_img_path = mMusicList.get(position).getThumbDefPath();
		String std_img_path = mMusicList.get(position).getThumbStdPath();
		PopupMenuDlg dlg = new PopupMenuDlg(getActivity(), copiedDrawable, videoID, title, artist, def_img_path, std_img_path, 0);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				int type = ((PopupMenuDlg)dialog).getType();
				Log.d(TAG, "+++ getType : " + type + " +++");
				// Dialog result 3 queues the row, 1 plays it in the player with the current list;
				// any other result does nothing.
				switch(type) {
					case 3:
						addQueue(position);
						break;
					case 1:
						setMusicList();
						String containerTitle = ((MainActivity)getActivity()).getCurContainerTitle();
						((MainActivity)getActivity()).goYTPlayer(videoID, title, artist, imgPath, Constants.MULTI_LIST_CALLER_ID, containerTitle, 4);
						break;
				}
			}
		});
		dlg.show();
	}
	
	
	ServiceConnection mSrvConn = new ServiceConnection() {
		 
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d(TAG,"+++ RemoteService disconnected +++");
		}

		@Override
		public void onServiceConnected(ComponentName name,	IBinder service) {
			Log.d(TAG,"+++ RemoteService connected +++");
			// The cast to PlayerService.LocalBinder works only when the service runs in the same
			// process.
			PlayerService.LocalBinder mb= (PlayerService.LocalBinder) service;
			mService = mb.getService();
		}
	};
	
	// 리사이클 리스트뷰 Adapter
	private class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.ViewHolder> {
		 
		/**
		 * Keeps the list passed in, not a copy, so appends to mMusicList show up once notified.
		 */
		private ArrayList<MusicInfoCls> musicList;
		private Context context;
	 
		public class ViewHolder extends RecyclerView.ViewHolder {
			private LinearLayout list_item;
			private LinearLayout albumart;
			private TextView title;
			private TextView artist;
			private TextView ranking;
			private ImageView more_btn;
			
			public ViewHolder(View view) {
				super(view);
				list_item = (LinearLayout)view.findViewById(R.id.layout_music_item);
				albumart = (LinearLayout)view.findViewById(R.id.layout_albumart);
				title = (TextView)view.findViewById(R.id.tv_title);
				artist = (TextView)view.findViewById(R.id.tv_artist);
				ranking = (TextView)view.findViewById(R.id.tv_ranking);
				more_btn = (ImageView)view.findViewById(R.id.iv_more);
			}
		}
	 
		public MediaAdapter(Context activity, ArrayList<MusicInfoCls> dataList, int type) {
			musicList = dataList;
			context = activity;
		}
	 
		@Override
		public MediaAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			// Every list type uses the same row layout.
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_list_item, viewGroup, false);
			ViewHolder viewHolder = new ViewHolder(view);
			return viewHolder;
		}
	 
		/**
		 * The branch is chosen by the fragment's mType at bind time; click listeners keep the
		 * position they were bound with.
		 */
		@Override
		public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
			
			// 아틀스트 리스트가 아닌 경우
			if (mType != 1) {
				
				// The thread pool executor lets several thumbnail downloads run in parallel
				// instead of one by one.
				new DownloadImageTask(context, viewHolder.albumart, musicList.get(position).getThumbDefPath())
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
				
				viewHolder.title.setText(musicList.get(position).getTitle());
				
				// Type 4 rows hide the artist line.
				if (mType != 4) {
					viewHolder.artist.setVisibility(View.VISIBLE);
					viewHolder.artist.setText(musicList.get(position).getArtist());
				}
				else
					viewHolder.artist.setVisibility(View.GONE);
				
				viewHolder.list_item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
		
						setMusicList();
						String containerTitle = ((MainActivity)getActivity()).getCurContainerTitle();
						((MainActivity)getActivity()).goYTPlayer(musicList.get(position).getVideoID(), musicList.get(position).getTitle(), musicList.get(position).getArtist(), musicList.get(position).getThumbStdPath(), Constants.MULTI_LIST_CALLER_ID, containerTitle, 4);
					}
				});
				
				
				viewHolder.more_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						showMenu(viewHolder.albumart.getBackground() , musicList.get(position).getVideoID(), musicList.get(position).getTitle(), musicList.get(position).getArtist(), musicList.get(position).getThumbStdPath(), position);
					}});
			}
			// 아틀스트 리스트인 경우
 			else if (mType == 1) {
				
				new DownloadImageTask(context, viewHolder.albumart, musicList.get(position).getThumbStdPath())
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
				
				// Artist rows show the artist as the main line and the title below it, with the
				// larger thumbnail.
				viewHolder.title.setText(musicList.get(position).getArtist());
				viewHolder.artist.setText(musicList.get(position).getTitle());
				
				viewHolder.list_item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						((MainActivity)getActivity()).goArtistDetail(musicList.get(position).getArtist(), musicList.get(position).getTitle(), musicList.get(position).getVideoID(), musicList.get(position).getThumbDefPath(), musicList.get(position).getThumbStdPath(), false);
					}
				});
			}
			
			// Selecting the title is what lets a TextView that uses marquee ellipsizing scroll.
			viewHolder.title.setSelected(true);
			// The tag joins type and position, e.g. "0@12".
			viewHolder.list_item.setTag(mType + "@" + position);
			viewHolder.ranking.setText(String.valueOf(musicList.get(position).getRankStatus()));
		}
	 
		@Override
		public int getItemCount() {
			return musicList.size();
		}
	}
}
