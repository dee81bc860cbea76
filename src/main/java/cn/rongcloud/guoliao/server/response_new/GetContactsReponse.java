package cn.rongcloud.guoliao.server.response_new;

import java.util.List;

import cn.rongcloud.guoliao.bean.ContentssBean;

/**
 * The contact match's reply: a status code ("000000" = success), a message and the numbers.
 */
public class GetContactsReponse {

    private String code;
    private String msg;
    private List<ContentssBean> data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /** One entry per number sent. */
    public List<ContentssBean> getData() {
        return data;
    }
}
