package cn.rongcloud.guoliao.utils;

import java.util.ArrayList;
import java.util.List;

import cn.rongcloud.guoliao.bean.FilterBean;
import cn.rongcloud.guoliao.bean.RechargeBean;

/**
 * Key names for the values kept through App.saveString / App.getString, and the wallet's fixed
 * lists.
 */
public class Config {
    public static String imToken = "imToken";
    public static String token = "token";
    public static String userNo = "userNo";

    /** The transaction-record filters; the ids are the order sources (-1 for all). */
    public static List<FilterBean> getALlFilterList() {
        ArrayList<FilterBean> list = new ArrayList<FilterBean>();
        list.add(new FilterBean(-1, "全部"));
        list.add(new FilterBean(0, "充值"));
        list.add(new FilterBean(1, "提现"));
        list.add(new FilterBean(2, "红包发送"));
        list.add(new FilterBean(3, "红包接收"));
        list.add(new FilterBean(4, "红包退款"));
        return list;
    }

    /** The preset recharge amounts, in yuan. */
    public static List<RechargeBean> getAllRechargeList() {
        ArrayList<RechargeBean> list = new ArrayList<RechargeBean>();
        for (int amount : new int[]{50, 100, 200, 500, 1000, 2000}) {
            list.add(new RechargeBean(amount, "元"));
        }
        return list;
    }
}
