/*
 * Holds one track's play time, video id, title, artist, image path and playing flag, set once in
 * the constructor and only read through getters.
 */
package kr.co.teldero.kpopplayer;

public class MusicDataCls {
	
	private int playTime;
	private String videoID;
	private String title;
	private String artist;
	private String imgPath;
	/**
	 * Captured at construction; nothing in this class changes it later.
	 */
	private boolean isPlaying;
	
	public MusicDataCls(int time, String vid, String title, String artist, String img_path, boolean isPlaying) {
	
		this.playTime = time;
		this.videoID = vid;
		this.title = title;
		this.artist = artist;
		this.imgPath = img_path;
		this.isPlaying = isPlaying;
	}
	
	public int getPlayTime() {
		return playTime;
	}
	
	public String getVideoID() {
		return videoID;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getArtist() {
		return artist;
	}
	
	public String getImgPath() {
		return imgPath;
	}
	
	public boolean getIsPlaying() {
		return isPlaying;
	}
}
