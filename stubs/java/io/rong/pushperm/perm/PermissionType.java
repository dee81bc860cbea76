// Stand-in for io.rong.pushperm.perm.PermissionType of the IM push-permission guide.
package io.rong.pushperm.perm;

public enum PermissionType {
    PERM_NOTIFICATION("notification");

    private final String value;

    PermissionType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
