/*
 * Holds one playlist's database ID, name, song count and default image path; a null image path
 * makes the playlist list show the folder icon.
 */
package kr.co.teldero.kpopplayer;

public class PlayListClass {
    private int id;
    private String name;
    private int count;
    private String img_def;

    public PlayListClass(int mID, String mName, int mCount, String mImg_def){
        this.id = mID;
        this.name = mName;
        this.count = mCount;
        this.img_def = mImg_def;
    }

    public int getID(){
        return id;
    }

    public String getName(){
        return name;
    }

    public int getCount(){
        return count;
    }

    public String getImgDef(){
        return img_def;
    }
}
