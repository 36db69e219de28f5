/*
 * Holds one channel entry as six strings; there are getters for all but type. The tests show type
 * choosing what a tap opens: url the details screen, video the player, audio nothing.
 */
package com.peldafen.livecricscore;

public class VideoItem {
    String title;
    String icon;
    String id;
    String detail;
    String vid;
    String type;

    public VideoItem(String title, String icon, String id, String detail, String vid, String type) {
        this.title = title;
        this.icon = icon;
        this.id = id;
        this.detail = detail;
        this.vid = vid;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getDetail() {
        return detail;
    }

    public String getVid() {
        return vid;
    }
}
