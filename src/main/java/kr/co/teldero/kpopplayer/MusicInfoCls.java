/*
 * Carries one music list entry and can be passed through Parcels and Bundles. Parcel support
 * covers only rank, video id, list id, both thumbnail paths, title and artist: an entry rebuilt
 * from a Parcel has a null info_date and zero rank_status and moved_val. Reading and writing must
 * keep the same field order, or fields land in the wrong place.
 */
package kr.co.teldero.kpopplayer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * @description 
 *         음원데이터를 담은 클래스. Parcelable로 구현
 * 
 */

public class MusicInfoCls implements Parcelable {

	private int rank;
	private String videoID;
	private String listID;
	private String thumbDefPath;
	private String thumbStdPath;
	private String title;
	private String artist;
	private Date info_date;
	/**
	 * The display number, overwritten by MultiListFragment.getMusicData as it appends each batch.
	 */
	private int rank_status;
	private int moved_val;
	
	public MusicInfoCls(int rank, String vid, String lid, String defImgPath, String stdImgPath, 
			String title, String artist, Date info_date, int rank_status, int moved_val) {
		
		this.rank = rank;
		this.videoID = vid;
		this.listID = lid;
		this.thumbDefPath = defImgPath;
		this.thumbStdPath = stdImgPath;
		this.title = title;
		this.artist = artist;
		this.info_date = info_date;
		this.rank_status = rank_status;
		this.moved_val = moved_val;
	}
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them.
	 */
	public MusicInfoCls(Parcel src) {
		
		rank = src.readInt();
		videoID = src.readString();
		listID = src.readString();
		thumbDefPath = src.readString();
		thumbStdPath = src.readString();
		title = src.readString();
		artist = src.readString();
	}

	@Override
	public int describeContents() {
		// Zero means the Parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeInt(rank);
		dest.writeString(videoID);
		dest.writeString(listID);
		dest.writeString(thumbDefPath);
		dest.writeString(thumbStdPath);
		dest.writeString(title);
		dest.writeString(artist);
	}
	
	/**
	 * Android needs this static CREATOR to rebuild entries and arrays of entries from a Parcel.
	 */
	public static final Parcelable.Creator<MusicInfoCls> CREATOR = new Parcelable.Creator<MusicInfoCls>() { 
		public MusicInfoCls createFromParcel(Parcel src) {
			return new MusicInfoCls(src);
		}
		
		public MusicInfoCls[] newArray(int size) {
			return new MusicInfoCls[size];
		}
	};
	
	// getter setter
	public int getRank() {
		return rank;
	}
	
	public String getVideoID() {
		return videoID;
	}
	
	public String getListID() {
		return listID;
	}
	
	public String getThumbDefPath() {
		return thumbDefPath;
	}
	
	public String getThumbStdPath() {
		return thumbStdPath;
	}

	public String getTitle() {
		return title;
	}

	public String getArtist() {
		return artist;
	}
	
	public Date getInfoDate() {
		return info_date;
	}
	
	public int getRankStatus() {
		return rank_status;
	}
	
	public int getMovedVal() {
		return moved_val;
	}

	public void setRankStatus(int rank_status) {
		this.rank_status = rank_status;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public void setListID(String listID) {
		this.listID = listID;
	}	
}
