/*
 * Holds one news entry's title, summary, source, link, image path and integer timestamp, set once
 * in the constructor and read through getters. Entries compare by timestamp, so a sort puts
 * smaller timestamps first.
 */
package kr.co.teldero.kpopplayer;

public class NewsInfoCls implements Comparable<NewsInfoCls>{
    private String title;
    private String summary;
    private String source;
    private String link;

    private String imgPath;

    private int timestamp;

    public NewsInfoCls(String title, String summary, String source, String tLink, String tStdImgPath, int timestamp){
        this.title = title;
        this.summary = summary;
        this.source = source;
        link = tLink;

        this.imgPath = tStdImgPath;

        this.timestamp = timestamp;
    }

    public String getTitle(){
        return this.title;
    }

    public String getSummary(){
        return this.summary;
    }

    public String getSource(){
        return this.source;
    }

    public String getLink(){
        return this.link;
    }

    public String getImgPath(){
        return this.imgPath;
    }

    public int getTimestamp(){
        return this.timestamp;
    }

    public int compareTo(NewsInfoCls item){
        // Returns the timestamp difference: 100 against 250 gives -150, so the first entry sorts
        // ahead.
        return this.getTimestamp()-item.getTimestamp();
    }
}
