package cn.rongcloud.guoliao.server.response_new;

import cn.rongcloud.guoliao.bean.VersionBean;

/**
 * Response wrapper: a status code ("000000" = success), a message and the latest version.
 */
public class GetVersionReponse {

    private String code;
    private String msg;
    private VersionBean data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public VersionBean getData() {
        return data;
    }
}
