/*
 * Callback for a task's progress value, start, success and failure.
 */
package cn.rongcloud.guoliao.server;

public interface UpdateProgressListener {
    void update(int progress);
    void start();
    void success();
    void error();
}
