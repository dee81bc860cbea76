package cn.rongcloud.guoliao.bean;

/**
 * The latest version the server offers: "major.minor.patch", what is new, and the installer's address.
 */
public class VersionBean {
    private String versions;
    private String description;
    private String url;

    public String getVersions() {
        return versions;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }
}
