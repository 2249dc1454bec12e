/*
 * Runs a background fetch of a news search page with Jsoup and turns each news card into a
 * NewsInfoCls. The arguments are the URL, a last-batch flag and a flag that limits the result to
 * three items. The collected list is posted through a Handler to MainFragment.getNewsData on the
 * thread that built the task. onPostExecute does nothing, so callers get their results only
 * through that post.
 */
package kr.co.teldero.kpopplayer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class IdolNewsCls extends AsyncTask<String, Void, String> {
	private static final String TAG = "IdolNewsCls";
	
	/**
	 * new Handler() binds to the Looper of the constructing thread, so the task must be created on
	 * a thread with one, normally the main thread.
	 */
	private Handler handler = new Handler();
	private ArrayList<NewsInfoCls> mNewsList = new ArrayList<NewsInfoCls>();
	private Context mContext;
	private boolean isMultiItems;
	private boolean isLast;
	
	public IdolNewsCls(Context context){
		mContext = context;
	}
	
	@Override
	protected String doInBackground(String... params) {
		try {
			
			// params[0] is the URL and params[1] and params[2] are boolean strings. parseBoolean
			// treats anything other than a case-insensitive true as false.
			isLast = Boolean.parseBoolean(params[1]);
			isMultiItems = Boolean.parseBoolean(params[2]);
			int i = 0;
			String strUrl = params[0];
			String userAgent = "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:23.0) Gecko/20100101 Firefox/23.0";
			// maxBodySize(0) lifts Jsoup's body size limit, so a large result page is parsed whole
			// instead of being cut off.
			Document doc = Jsoup.connect(strUrl).header("Accept-Encoding", "gzip, deflate").userAgent(userAgent).maxBodySize(0).get();
			Elements newsList = doc.getElementsByClass("news-card newsitem cardcommon b_cards2");
			if (newsList != null){
				mNewsList = new ArrayList<NewsInfoCls>();
			}
			
			Log.d(TAG, "+++ div.list.size : " + newsList.size() + " +++");
			for (Element news : newsList) {
				// i counts only cards added, so in multi-item mode cards 0, 1 and 2 are kept and
				// the loop stops when i reaches 3.
				if (isMultiItems && 2 < i) break;
				String title,snippet,source,link,text4time;
				int nTimestamp;
				// A missing element throws here, and only this card is skipped.
				try {
					Element news_sub = news.getElementsByClass("caption").first();
					title = news_sub.getElementsByClass("t_t").first().select("a").first().ownText();
					link = news_sub.getElementsByClass("t_t").first().select("a").attr("href");
					snippet = news_sub.getElementsByClass("snippet").first().ownText();
					source = news_sub.getElementsByClass("source").first().select("a").first().ownText();
					// The relative time is the text of the third span in the source element.
					// getTimeStamp throws on a non-numeric prefix, which also sends the card to
					// the catch.
					text4time = news_sub.getElementsByClass("source").first().select("span").get(2).ownText();
					nTimestamp = getTimeStamp(text4time);
				} catch (Exception e) {
					Log.e(TAG, "+++ news card error : " + e.getMessage() + " +++");
					continue;
				}
				// The display source becomes the outlet name, a dash, the relative time and the
				// localized "before" word.
				source += " - " + text4time + " " +mContext.getString(R.string.before);
				Log.d(TAG, "+++ news:title, link, snippet, time, source : " + title + ", " + snippet  + ", " + source + ", " + text4time + ", " + source + " +++");
				// The image slot is null and the timestamp is in seconds ago.
				NewsInfoCls news_info = new NewsInfoCls(title,snippet,source,link,null,nTimestamp);
				mNewsList.add(news_info);
				i++;
			}
			
		} catch (Exception e) {
			Log.e(TAG, "+++ news error : " + e.getMessage() + " +++");
			e.printStackTrace();
		}
		
		// Posted after a failure too, with what was read, so the last task still builds the row.
		if (mContext instanceof MainActivity){
			handler.post(new Runnable() { 
				public void run() { 
					MainFragment fragment = ((MainActivity)mContext).mMainFragment;
					if (fragment != null) fragment.getNewsData(mNewsList,isLast);
				} 
			});
		}
		return null;
	}
	
	/**
	 * Converts relative-time text into approximate seconds ago. Units are checked in the order
	 * month, week, day, hour, minute, and the first unit found wins. A month counts as 31 days, so
	 * 2 months gives 2*31*24*60*60 = 5356800 and 3 hours gives 10800. Text containing none of the
	 * units returns 0. The number is the text before the unit, and parseInt throws when that
	 * prefix is not an integer.
	 */
	private int getTimeStamp(String strText){
		int nTimestamp = 0;
		
		if (strText.trim().indexOf(mContext.getString(R.string.news_timestamp_month)) != -1){
			// month ago
			int nMonth = Integer.parseInt(strText.substring(0, strText.trim().indexOf(mContext.getString(R.string.news_timestamp_month))));
			int nDay = 31*nMonth;
			int nHour = nDay*24;
			int nMinute = nHour*60;
			nTimestamp = nMinute*60;
		}else if (strText.trim().indexOf(mContext.getString(R.string.news_timestamp_week)) != -1){
			// week ago
			int nWeek = Integer.parseInt(strText.substring(0, strText.trim().indexOf(mContext.getString(R.string.news_timestamp_week))));
			int nDay = 7*nWeek;
			int nHour = nDay*24;
			int nMinute = nHour*60;
			nTimestamp = nMinute*60;
		}else if (strText.trim().indexOf(mContext.getString(R.string.news_timestamp_day)) != -1){
			// day ago
			int nDay = Integer.parseInt(strText.substring(0, strText.trim().indexOf(mContext.getString(R.string.news_timestamp_day))));
			int nHour = nDay*24;
			int nMinute = nHour*60;
			nTimestamp = nMinute*60;
		}else if (strText.trim().indexOf(mContext.getString(R.string.news_timestamp_hour)) != -1){
			int nHour = Integer.parseInt(strText.substring(0, strText.trim().indexOf(mContext.getString(R.string.news_timestamp_hour))));
			int nMinute = nHour*60;
			nTimestamp = nMinute*60;
		}else if (strText.trim().indexOf(mContext.getString(R.string.news_timestamp_minute)) != -1){
			int nMinute = Integer.parseInt(strText.substring(0, strText.trim().indexOf(mContext.getString(R.string.news_timestamp_minute))));
			nTimestamp = nMinute*60;
		}
		
		Log.d(TAG, "+++ getTimeStamp:ret : " + nTimestamp + " +++");
		
		return nTimestamp;
	}
	
    /**
     * The result was already delivered through the handler in doInBackground, so nothing remains
     * to do here.
     */
    protected void onPostExecute(String _links) {

    }
}
