package cn.rongcloud.guoliao.server.response_new;

import java.util.List;

import cn.rongcloud.guoliao.bean.BankCardBean;

/**
 * Response wrapper: a status code ("000000" = success), a message and the bound bank cards.
 */
public class CardListResonse {

    private String code;
    private String msg;
    private List<BankCardBean> data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<BankCardBean> getData() {
        return data;
    }
}
