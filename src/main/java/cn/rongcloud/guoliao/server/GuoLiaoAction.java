/*
 * Sends app account requests as blocking calls: a request bean is turned into JSON, posted to a
 * path under the server URL, and the reply is parsed into a response bean.
 */
package cn.rongcloud.guoliao.server;

import android.content.Context;

import cn.rongcloud.guoliao.server.network.http.HttpException;
import cn.rongcloud.guoliao.server.request_new.SetPassBean;
import cn.rongcloud.guoliao.server.response_new.CurreryReponse;

/**
 * Synchronous app requests (run through AsyncTaskManager).
 */
public class GuoLiaoAction extends BaseAction {

    public GuoLiaoAction(Context context) {
        super(context);
    }

    /** Sets the login password (ApiService "chat/user/pass/set"). */
    public Object set(SetPassBean bean) throws HttpException {
        // A network or parse failure reaches the caller as HttpException.
        String json = httpManager.post(getURL("chat/user/pass/set"), BeanTojson(bean));
        return jsonToBean(json, CurreryReponse.class);
    }
}
