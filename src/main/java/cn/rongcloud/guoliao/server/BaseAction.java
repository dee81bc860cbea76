/*
 * Base for action classes that call the server. It keeps the Context and the SyncHttpClient
 * obtained from getInstance, wraps JsonMananger for converting JSON to a bean, JSON to a list and
 * a bean to JSON, and builds request URLs by joining the host, an action path and optional extra
 * segments.
 */
package cn.rongcloud.guoliao.server;

import android.content.Context;

import cn.rongcloud.guoliao.server.network.http.HttpException;
import cn.rongcloud.guoliao.server.network.http.SyncHttpClient;
import cn.rongcloud.guoliao.server.utils.json.JsonMananger;

import java.util.List;

public class BaseAction {

    protected SyncHttpClient httpManager;

    protected Context mContext;

    public BaseAction(Context context) {
        this.mContext = context;
        httpManager = SyncHttpClient.getInstance(context);
    }

    public <T> T jsonToBean(String json, Class<T> clazz) throws HttpException {
        return JsonMananger.jsonToBean(json, clazz);
    }

    public <T> List<T> jsonToList(String jsonArr, Class<T> clazz) throws HttpException {
        return JsonMananger.jsonToList(jsonArr, clazz);
    }
    public String BeanTojson(Object bean) throws HttpException {
        return JsonMananger.beanToJson(bean);
    }

    private static final String DOMAIN = "https://chat-server.example";

    private static final String DOMAIN1 = DOMAIN;
    /**
     * 获取URL
     */
    protected String getURL(String action) {
        return getURL(action, new String[]{});
    }

    /**
     * Joins segments with exactly one slash between them: action 'user/info' with params '5' and
     * 'a' gives the host followed by /user/info/5/a, while an action that already ends in '/' gets
     * no second slash. With a null array or no params, the result is just the host, '/' and the
     * action.
     */
    protected String getURL(String action, String... params) {
        StringBuilder sb = new StringBuilder(DOMAIN);
        sb.append("/");
        sb.append(action);
        if (params != null) {
            // append each extra segment, separated by a single slash
            for (String param : params) {
                if (!sb.toString().endsWith("/")) {
                    sb.append("/");
                }
                sb.append(param);
            }
        }
        return sb.toString();
    }


    protected String getURL1(String action) {
        return getURL1(action, new String[]{});
    }

    /**
     * Builds the URL the same way as getURL, from the same DOMAIN.
     */
    protected String getURL1(String action, String... params) {
        StringBuilder sb = new StringBuilder(DOMAIN);
        sb.append("/");
        sb.append(action);
        if (params != null) {
            for (String param : params) {
                if (!sb.toString().endsWith("/")) {
                    sb.append("/");
                }
                sb.append(param);
            }
        }
        return sb.toString();
    }


}
