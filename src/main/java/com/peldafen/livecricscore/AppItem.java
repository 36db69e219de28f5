/*
 * Holds one app entry as six strings in the order given; the getters expose only the name and
 * link, which AppAdapter uses for a row's text and its tap target.
 */
package com.peldafen.livecricscore;

public class AppItem {
    String id;
    String name;
    String package_name;
    String link;
    String image;
    String live;

    public AppItem(String id, String name, String package_name, String link, String image, String live) {
        this.id = id;
        this.name = name;
        this.package_name = package_name;
        this.link = link;
        this.image = image;
        this.live = live;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }
}
