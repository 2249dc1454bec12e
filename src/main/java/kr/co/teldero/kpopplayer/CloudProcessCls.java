/*
 * Fetches a chart page with Jsoup on an AsyncTask worker thread, reads a fixed set of classed
 * cells from each table row, and passes the result to the screen that the numeric type selects.
 * The three getData overloads pack url, channel and type into a string array for GetDataTask. Two
 * of the overloads also store view and list references in instance fields, which posted runnables
 * read later. Parsing runs off the main thread, and every UI update or callback is posted through
 * the Handler, so the object must be built on a thread that has a Looper. Types 0, 100 and 200 act
 * on each row as it is read; the remaining types below 100 collect a MusicInfoCls list that is
 * delivered once, after the last row.
 */
package kr.co.teldero.kpopplayer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CloudProcessCls {
	private static final String TAG = "CloudProcessCls";
	private static final long MILLISECS_PER_DAY = 24 * 60 * 60 * 1000;

	private Context mContext;
	/**
	 * Cached only once, in the constructor, so it stays null if the activity had no such fragment
	 * then. Type 1 results and the rising-rank animation use this copy rather than the activity's
	 * current field.
	 */
	private Hot100ListFragment mHot100Fragment;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, and
	 * runnables posted from doInBackground run there in the order they were posted.
	 */
	private Handler handler = new Handler();

	/**
	 * These fields are set by the view-bound getData overloads and read only when a posted
	 * runnable runs, so a later call on the same object replaces them for any result still
	 * pending.
	 */
	private TextView mTVSubInfo;
	private int mIdx;
	private ArrayList<MusicInfoCls> mMusicList;

	private ImageView mIVRankIndicator;
	private TextView mTVMovedVal;

	public CloudProcessCls(Context context) {
		mContext = context;
		if (mContext instanceof MainActivity)
			if (((MainActivity)mContext).mHot100Fragment != null)
				mHot100Fragment = ((MainActivity)mContext).mHot100Fragment;
	}
	
	/**
	 * channel travels as a string in the task's argument array. For type 0 it picks the
	 * Hot100PageFragment slot, and types 1 and 5 pass it on to their receivers.
	 */
	public void getData(String url, int channel, int type) {
		String[] arg = new String[3];
		arg[0] = url;
		arg[1] = String.valueOf(channel);
		arg[2] = String.valueOf(type);
		new GetDataTask().execute(arg);
	}

	public void getData(String url, TextView tvSubInfo, int type, int idx, ArrayList<MusicInfoCls> musicList) {
		mTVSubInfo = tvSubInfo;
		mIdx = idx;
		mMusicList = musicList;

		String[] arg = new String[3];
		arg[0] = url;
		// -1 fills the channel slot, which the type 100 and 200 paths never read.
		arg[1] = String.valueOf(-1);
		arg[2] = String.valueOf(type);
		new GetDataTask().execute(arg);
	}

	public void getData(String url, ImageView ivRankIndicator, TextView tvMovedVal, int type, int idx, ArrayList<MusicInfoCls> musicList) {
		mIVRankIndicator = ivRankIndicator;
		mTVMovedVal = tvMovedVal;
		mIdx = idx;
		mMusicList = musicList;

		String[] arg = new String[3];
		arg[0] = url;
		arg[1] = String.valueOf(-1);
		arg[2] = String.valueOf(type);
		new GetDataTask().execute(arg);
	}

	/**
	 * The moment in milliseconds, time of day included.
	 */
	private static long getDateToLong(Date date) {
		return date.getTime();
	}

	/**
	 * The result is negative when beforeDate is later.
	 */
	public static int getSignedDiffInSeconds(Date beforeDate, Date afterDate) {
		long beforeTime = getDateToLong(beforeDate);
		long afterTime = getDateToLong(afterDate);

		// Integer division truncates toward zero, so 1999 ms gives 1 and -1999 ms gives -1. The
		// int cast wraps for gaps beyond 2^31 seconds, about 68 years.
		return (int)((afterTime - beforeTime) / 1000);
	}

	private String calcDateDiff(Date date) {
		// 현재 날짜 구하기(GMT 기준)
		long now = System.currentTimeMillis();
		final Date currentDate = new Date(now);
		
		int timegap = getSignedDiffInSeconds(date, currentDate);

		// Example: 10 days is 864000 s, which is over 604800, so the label is 1 week. Exactly one
		// day (86400) is not over 86400, so it reads as 24 hours. Under a minute or a future date
		// gives just_before.
		if(timegap > 24 * 60 * 60 * 365) {
			return String.valueOf(timegap / (24 * 60 * 60 * 365)) + mContext.getString(R.string.years_ago);
		} else if(timegap > 24 * 60 * 60 * 30) {
			// A month counts as 30 days and a year as 365. For example, 45 days is 3888000 s,
			// which is over 2592000, so the label reads 45 / 30 = 1 month.
			return String.valueOf(timegap / (24 * 60 * 60 * 30)) + mContext.getString(R.string.months_ago);
		} else if(timegap > 24 * 60 * 60 * 7) {
			return String.valueOf(timegap / (24 * 60 * 60 * 7)) + mContext.getString(R.string.weeks_ago);
		} else if(timegap > 24 * 60 * 60) {
			return String.valueOf(timegap / (24 * 60 * 60)) + mContext.getString(R.string.days_ago);
		} else {
			if(timegap > 60 * 60) {
				return String.valueOf(timegap / (60 * 60)) + mContext.getString(R.string.hours_ago);
			} else {
				if(timegap > 60) {
					return String.valueOf(timegap / 60) + mContext.getString(R.string.minutes_ago);
				} else {
					return mContext.getString(R.string.just_before);
				}
			}
		}
	}

	private String calcViewCount(int count) {
		// Only the exact Korean-Korea locale uses the finer scale, which adds steps at 10^4, 10^5,
		// 10^7 and 10^8. For example, 25000 gives 2 with ten_thousand there, but 25 with thousand
		// elsewhere. Thresholds are strict, so exactly 1000 prints as 1000 with views.
		if(Locale.getDefault().equals(Locale.KOREA)) {
			if(count > 1000000000) {
				return String.valueOf(count / 1000000000) + mContext.getString(R.string.billion);
			} else if(count > 100000000) {
				return String.valueOf(count / 100000000) + mContext.getString(R.string.hundred_million);
			} else if(count > 10000000) {
				return String.valueOf(count / 10000000) + mContext.getString(R.string.ten_million);
			} else if(count > 1000000) {
				return String.valueOf(count / 1000000) + mContext.getString(R.string.million);
			} else if(count > 100000) {
				return String.valueOf(count / 100000) + mContext.getString(R.string.hundred_thousand);
			} else if(count > 10000) {
				return String.valueOf(count / 10000) + mContext.getString(R.string.ten_thousand);
			} else if(count > 1000) {
				return String.valueOf(count / 1000) + mContext.getString(R.string.thousand);
			} else {
				return String.valueOf(count) + mContext.getString(R.string.views);
			}
		} else {
			if(count > 1000000000) {
				return String.valueOf(count / 1000000000) + mContext.getString(R.string.billion);
			} else if(count > 1000000) {
				return String.valueOf(count / 1000000) + mContext.getString(R.string.million);
			} else if(count > 1000) {
				return String.valueOf(count / 1000) + mContext.getString(R.string.thousand);
			} else {
				return String.valueOf(count) + mContext.getString(R.string.views);
			}
		}
	}

	/**
	 * One task runs per getData call, and its fields unpack the string arguments on the worker
	 * thread.
	 */
	class GetDataTask extends AsyncTask<String, Void, String> {

		private String url = null;
		private int channel;
		private int type;
		private int idx;

		@Override
		protected String doInBackground(String... params) {
			url = params[0];
			channel = Integer.parseInt(params[1]);
			type = Integer.parseInt(params[2]);
			// All three getData overloads pass exactly three arguments, so idx keeps its default
			// of 0 unless a four-element array is executed.
			if(params.length == 4) {
				idx = Integer.parseInt(params[3]);
			}

			try {
				// Sends gzip or deflate and a desktop browser user agent. maxBodySize(0) removes
				// Jsoup's body size limit, so long pages are read in full.
				Connection con = Jsoup.connect(url)
						.header("Accept-Encoding", "gzip, deflate")
						.userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:23.0) Gecko/20100101 Firefox/23.0")
						.maxBodySize(0);
				Document doc = con.get();

				final ArrayList<MusicInfoCls> musicData = new ArrayList<MusicInfoCls>();

				// Only the first element with class chart_list is read, and then every tbody
				// inside it. If no such element exists, table is null and the catch block ends the
				// task with nothing delivered.
				Element table = doc.getElementsByClass("chart_list").first();
				Iterator<Element> ite = table.getElementsByTag("tbody").iterator();

				Elements contents;
				while(ite.hasNext()) {
					contents = ite.next().select("tr");

					Element elementComplete;
					for (Element element : contents) {
						// Each row must carry every one of these classed cells, and rank and
						// favorite must parse as integers. A missing cell or a bad number throws,
						// which abandons the remaining rows and the delivery switch.
						final int rank = Integer.parseInt(element.getElementsByClass("rank").first().ownText());
						final String videoID = element.getElementsByClass("videoID").first().ownText();
						final String thumbDef = element.getElementsByClass("thumbDef").first().ownText();
						final String thumbStd = element.getElementsByClass("thumbStd").first().ownText();
						final String title = element.getElementsByClass("title").first().ownText();
						final String artist = element.getElementsByClass("artist").first().ownText();
						final int favorite = Integer.parseInt(element.getElementsByClass("favorite").first().ownText());
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
						formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
						elementComplete = element.getElementsByClass("date").first();
						// Every ".0" substring is removed before parsing. parse reads from the
						// start of the text, so any characters after the minutes need not match
						// the pattern.
						final String date_str = elementComplete.ownText().replace(".0", "").trim();
						final Date date = formatter.parse(date_str);

						// Type 0 posts one callback per row to the page fragment at index channel,
						// so rows reach it on the main thread one at a time.
						if (type == 0) {
							Hot100PageFragment fragment = ((MainActivity) mContext).mMainFragment.getHot100PageFragments()[channel];
							if (fragment != null) {
								handler.post(new Runnable() {
									public void run() {
										fragment.getSongInfo(String.valueOf(rank), videoID, title, artist, thumbStd, thumbDef, date);
									}
								});
							}
						} else if (type < 100) {
							// Every type below 100 except 0, negatives included, gathers rows
							// here. Only type 7 reads a listID cell into the album ID argument.
							String albumID = null;
							if (type == 7)
								albumID = element.getElementsByClass("listID").first().ownText();

							musicData.add(new MusicInfoCls(rank, videoID, albumID, thumbDef, thumbStd, title, artist, date, -100, 0));
						} else if (type == 100) {
							// Joins the title, the age and the view count with middle dots. With
							// several rows each one posts in turn, so the last row's text is what
							// remains on the view and in the list entry at mIdx.
							String sub_info = title + " · " + calcDateDiff(date) + " · " + calcViewCount(favorite);

							handler.post(new Runnable() {
								public void run() {
									mTVSubInfo.setText(sub_info);

									mMusicList.get(mIdx).setArtist(artist);
									mMusicList.get(mIdx).setListID(sub_info);
								}
							});
						} else if (type == 200) {
							// Hands this row's status and moved value to the views stored by the
							// third getData overload.
							setRankValue(Integer.parseInt(element.getElementsByClass("rank_status").first().ownText()),
									Integer.parseInt(element.getElementsByClass("absolute_val").first().ownText()));
						}
					}
				}

				// Runs only after every row has parsed. A case delivers nothing when the Context
				// is not the expected activity or the receiver is null, and any value without a
				// case falls to default and is dropped.
				switch(type) {
					case 0:
					case 100:
					case 200:
						break;
					case 1:
						if (mContext instanceof MainActivity) {
							handler.post(new Runnable() {
								public void run() {
									// Uses the fragment cached at construction, whereas case 2
									// reads the activity field when the runnable runs.
									if (mHot100Fragment != null) {
										mHot100Fragment.getMusicData(musicData, channel, idx);
									}
								}
							});
						}
						break;
					case 2:
						if (mContext instanceof MainActivity) {
							handler.post(new Runnable() {
								public void run() {
									if (((MainActivity)mContext).mHot100Fragment != null) {
										((MainActivity)mContext).mHot100Fragment.getChartData(musicData);
									}
								}
							});
						}
						break;
					case 3:
						if (mContext instanceof MainActivity) {
							handler.post(new Runnable() {
								public void run() {
									MainFragment fragment = ((MainActivity)mContext).mMainFragment;
									if (fragment != null) {
										fragment.getNewMusicData(musicData);
									}
								}
							});
						}
						break;
					case 4:
						if (mContext instanceof MainActivity) {
							handler.post(new Runnable() {
								public void run() {
									MainFragment fragment = ((MainActivity)mContext).mMainFragment;
									if (fragment != null) {
										fragment.getArtistData(musicData);
									}
								}
							});
						}
						break;
					case 5:
						if (mContext instanceof MainActivity) {
							handler.post(new Runnable() {
								public void run() {
									MultiListFragment fragment = ((MainActivity)mContext).mMultiListFragment;
									if (fragment != null) {
										fragment.getMusicData(musicData, channel);
									}
								}
							});
						}
						break;
					case 6:
						if (mContext instanceof MainActivity) {
							handler.post(new Runnable() {
								public void run() {
									ArtistFragment fragment = ((MainActivity)mContext).mArtistFragment;
									if (fragment != null) {
										fragment.getMusicData(musicData);
									}
								}
							});
						}
						break;
					case 7:
						if (mContext instanceof MainActivity) {
							handler.post(new Runnable() {
								public void run() {
									ArtistFragment fragment = ((MainActivity)mContext).mArtistFragment;
									if (fragment != null) {
										fragment.getAlbumData(musicData);
									}
								}
							});
						}
						break;
					case 8:
						if (mContext instanceof YouTubeActivity) {
							handler.post(new Runnable() {
								public void run() {
									((YouTubeActivity)mContext).setMusicList(musicData);
								}
							});
						}
						break;
					case 9:
						if (mContext instanceof YouTubeActivity) {
							handler.post(new Runnable() {
								public void run() {
									((YouTubeActivity)mContext).setSimilarList(musicData);
								}
							});
						}
						break;
					case 10:
						if (mContext instanceof MainActivity) {
							handler.post(new Runnable() {
								public void run() {
									// Search may have been closed before the answer came.
									if (((MainActivity)mContext).mSearchFragment != null)
										((MainActivity)mContext).mSearchFragment.getMusicData(musicData);
								}
							});
						}
						break;
					case 11:
						if (mContext instanceof MainActivity) {
							handler.post(new Runnable() {
								public void run() {
									MainFragment fragment = ((MainActivity)mContext).mMainFragment;
									if (fragment != null) {
										fragment.getTeaserData(musicData);
									}
								}
							});
						}
						break;
					case 12:
						// Uses only the first row, and only when that row exists and has a
						// non-null title.
						if (musicData.size() > 0 && musicData.get(0).getTitle() != null) {
							if (mContext instanceof YouTubeActivity) {
								handler.post(new Runnable() {
									public void run() {
										((YouTubeActivity) mContext).getIdolGroupPhoto(musicData.get(0).getArtist(), musicData.get(0).getTitle());
									}
								});
							}
						}
						break;
					case 13:
						if (mContext instanceof MainActivity) {
							handler.post(new Runnable() {
								public void run() {
									MainFragment fragment = ((MainActivity)mContext).mMainFragment;
									if (fragment != null) {
										fragment.getIdolData(musicData);
									}
								}
							});
						}
						break;
					case 14:
						if (mContext instanceof MainActivity) {
							handler.post(new Runnable() {
								public void run() {
									ArtistFragment fragment = ((MainActivity)mContext).mArtistFragment;
									if (fragment != null) {
										fragment.getMVData(musicData);
									}
								}
							});
						}
						break;
					case 15:
						if (mContext instanceof MainActivity) {
							handler.post(new Runnable() {
								public void run() {
									MainFragment fragment = ((MainActivity)mContext).mMainFragment;
									if (fragment != null) {
										fragment.getHot30Data(musicData);
									}
								}
							});
						}
						break;
					default:
						break;
				}
			} catch(Exception e) {
				// Network, parse and cast failures all land here and are only logged, so callers
				// get neither a callback nor an error signal.
				Log.e(TAG, "+++ GetDataTask:err : " + e.getMessage() + " +++");
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * doInBackground always returns null and every result goes through the Handler, so nothing
		 * is left to do on completion.
		 */
		@Override
		protected void onPostExecute(String result) {
		}

		/**
		 * rank_status -1, 0 and 1 pick the down, same and up icon. Any other value keeps the
		 * current icon, but the moved value text is still set.
		 */
		private void setRankValue(final int rank_status, final int movedVal) {
			handler.post(new Runnable() {
				public void run() {
					switch(rank_status) {
						case -1:
							mIVRankIndicator.setImageResource(R.mipmap.ic_ranking_down);
							break;
						case 0:
							mIVRankIndicator.setImageResource(R.mipmap.ic_ranking_same);
							break;
						case 1:
							mIVRankIndicator.setImageResource(R.mipmap.ic_ranking_up);
							break;
						default:
							break;
					}
					mTVMovedVal.setText(String.valueOf(movedVal));

					// An upward move of at least SUDDEN_CHANGE_COUNT places, for example up 25
					// against 20, also starts the rising animation. That call is posted again, so
					// it runs after this runnable returns.
					if (rank_status == 1 && movedVal >= Constants.SUDDEN_CHANGE_COUNT) {
						if (mContext instanceof MainActivity) {
							handler.post(new Runnable() {
								public void run() {
									if (mHot100Fragment != null) {
										mHot100Fragment.setHotRaisingAni(mIVRankIndicator);
									}
								}
							});
						}
					}
				}
			});
		}
	}
}
