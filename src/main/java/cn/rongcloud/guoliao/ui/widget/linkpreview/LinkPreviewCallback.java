package cn.rongcloud.guoliao.ui.widget.linkpreview;

/**
 * Told when a link preview starts and when it is ready (both on the main thread); isNull is true
 * when the page could not be read, and the content then holds only the link.
 */
public interface LinkPreviewCallback {
    void onPre();

    void onPos(SourceContent sourceContent, boolean isNull);
}
