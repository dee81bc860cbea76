package cn.rongcloud.guoliao.server.response_new;

import java.util.ArrayList;
import java.util.List;

import cn.rongcloud.guoliao.bean.getRedBean;

/**
 * Response wrapper: a status code ("000000" = success), a message and a red packet's state. It is
 * also cached as JSON per packet, so it must read back from its own Gson form.
 */
public class GetRedReponse {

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

    /**
     * canReceive 0 = the asking user may not take it; redType 1 lucky, 2 single, 3 directed; amounts
     * in fen; time is "红包未领取完" or the seconds it took to be taken up; expired 1 = expired.
     */
    public static class DataBean {
        private int canReceive;
        private int redType;
        private int num;
        private long amount;
        private long receiveAmount;
        private int expired;
        private String time;
        private ArrayList<getRedBean> user;

        public int getCanReceive() {
            return canReceive;
        }

        public int getRedType() {
            return redType;
        }

        public int getNum() {
            return num;
        }

        public long getAmount() {
            return amount;
        }

        public long getReceiveAmount() {
            return receiveAmount;
        }

        public int getExpired() {
            return expired;
        }

        public String getTime() {
            return time;
        }

        public List<getRedBean> getUser() {
            return user;
        }
    }
}
