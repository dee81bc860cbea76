/*
 * Holds one server reply carrying a list of RedBagBean entries. Only a reflective JSON reader
 * fills the fields.
 */
package cn.rongcloud.guoliao.server.response_new;

import java.util.ArrayList;

import cn.rongcloud.guoliao.bean.RedBagBean;

/**
 * A group's unclaimed red packets, or its members who quit.
 */
public class UncollectedRedbagResponse {

    private String code;
    private String msg;
    private ArrayList<RedBagBean> data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ArrayList<RedBagBean> getData() {
        return data;
    }

    @Override
    public String toString() {
        // Prints only the status and message, not the list.
        return "UncollectedRedbagResponse{code='" + code + "', msg='" + msg + "'}";
    }
}
