/*
 * Declares three callbacks keyed by a request code: one producing a result that may throw
 * HttpException, and two receiving success or failure.
 */
package cn.rongcloud.guoliao.server.network.async;

import cn.rongcloud.guoliao.server.network.http.HttpException;

public interface OnDataListener {

	public Object doInBackground(int requestCode, String id)
            throws HttpException;

	public void onSuccess(int requestCode, Object result);

	public void onFailure(int requestCode, int state, Object result);

}
