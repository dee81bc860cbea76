package cn.rongcloud.guoliao.bean;

/**
 * A transaction-record filter: its name and the order type it selects (-1 for all).
 */
public class FilterBean {
    private final int id;
    private final String name;

    public FilterBean(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
