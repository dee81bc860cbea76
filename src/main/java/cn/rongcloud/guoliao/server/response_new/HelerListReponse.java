package cn.rongcloud.guoliao.server.response_new;

import java.util.List;

/**
 * Response wrapper: a status code ("000000" = success), a message and the help list.
 */
public class HelerListReponse {

    private String code;
    private String msg;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    /** A help entry: its question and short answer. */
    public static class DataBean {
        private int id;
        private String question;
        private String breviary;

        public int getId() {
            return id;
        }

        public String getQuestion() {
            return question;
        }

        public String getBreviary() {
            return breviary;
        }
    }
}
