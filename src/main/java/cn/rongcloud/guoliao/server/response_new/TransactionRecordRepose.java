package cn.rongcloud.guoliao.server.response_new;

import java.util.List;

import cn.rongcloud.guoliao.bean.WalletRecordBean;

/**
 * Response wrapper: a status code ("000000" = success), a message and one page of wallet orders
 * with the totals (fen, as digit strings) of everything the filter matches.
 */
public class TransactionRecordRepose {

    private String code;
    private String msg;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<WalletRecordBean> list;
        private String expend;
        private String income;

        public List<WalletRecordBean> getList() {
            return list;
        }

        public void setList(List<WalletRecordBean> list) {
            this.list = list;
        }

        public String getExpend() {
            return expend;
        }

        public String getIncome() {
            return income;
        }
    }
}
