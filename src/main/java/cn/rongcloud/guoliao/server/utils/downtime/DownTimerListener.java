/*
 * Defines the callbacks DownTimer makes: one per tick with the milliseconds left, then one at the
 * end.
 */
package cn.rongcloud.guoliao.server.utils.downtime;

public interface DownTimerListener {

    void onTick(long millisUntilFinished);

    void onFinish();
}
