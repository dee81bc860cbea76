package cn.rongcloud.guoliao.server.response_new;

import java.util.List;

import cn.rongcloud.guoliao.bean.BankCardTypeBean;

/**
 * Response wrapper: a status code ("000000" = success), a message and the supported banks.
 */
public class BankListReponse {

    private String code;
    private String msg;
    private List<BankCardTypeBean> data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<BankCardTypeBean> getData() {
        return data;
    }
}
