package cn.rongcloud.guoliao.ui.widget.linkpreview;

import java.util.ArrayList;
import java.util.List;

/**
 * What TextCrawler read from a page: its address, the site it came from, title, description and
 * pictures (full URLs).
 */
public class SourceContent {
    String finalUrl = "";
    String cannonicalUrl = "";
    String title = "";
    String description = "";
    final List<String> images = new ArrayList<String>();

    public String getFinalUrl() {
        return finalUrl;
    }

    public String getCannonicalUrl() {
        return cannonicalUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getImages() {
        return images;
    }
}
