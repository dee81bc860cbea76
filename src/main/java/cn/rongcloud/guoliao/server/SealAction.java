package cn.rongcloud.guoliao.server;

import android.content.Context;

import cn.rongcloud.guoliao.server.network.http.HttpException;
import cn.rongcloud.guoliao.server.response.GetUserInfoByIdResponse;

/**
 * The older synchronous requests used by BaseChatActivity screens (run through AsyncTaskManager).
 */
public class SealAction extends BaseAction {

    public SealAction(Context context) {
        super(context);
    }

    public Object getToken() throws HttpException {
        // ApiService has no token endpoint; the IM token comes with the login reply instead.
        throw new HttpException("no token endpoint");
    }

    public Object getUserInfoById(String userId) throws HttpException {
        String json = httpManager.get(getURL("chat/user/info", userId));
        return jsonToBean(json, GetUserInfoByIdResponse.class);
    }
}
