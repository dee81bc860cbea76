package cn.rongcloud.guoliao.server.request_new;

/**
 * Request body for setting the login password.
 */
public class SetPassBean {

    private String password;

    public SetPassBean(String password) {
        this.password = password;
    }
}
