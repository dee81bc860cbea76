// Stand-in for com.lljjcoder.citywheel.CityConfig of the CityPicker library: the picker's texts, colours,
// start position and row layout.
package com.lljjcoder.citywheel;

public class CityConfig {
    public enum WheelType {
        PRO, PRO_CITY, PRO_CITY_DIS
    }

    private String title = "选择地区";
    private int titleTextSize = 18;
    private String titleTextColor = "#333333";
    private String titleBackgroundColor = "#E9E9E9";
    private String confirmText = "确定";
    private String confirmTextColor = "#3498DB";
    private int confirmTextSize = 16;
    private String cancelText = "取消";
    private String cancelTextColor = "#929292";
    private int cancelTextSize = 16;
    private boolean showBackground = true;
    private int visibleItemsCount = 5;
    private String province = "";
    private String city = "";
    private int customItemLayout;
    private int customItemTextViewId;
    // Wheel looks of the real picker; kept as given, the list-based picker does not use them.
    private WheelType wheelType = WheelType.PRO_CITY_DIS;
    private boolean provinceCyclic;
    private boolean cityCyclic;
    private boolean drawShadows;
    private String lineColor;
    private int lineHeigh;
    private boolean showGAT;

    public String getTitle() {
        return title;
    }

    public int getTitleTextSize() {
        return titleTextSize;
    }

    public String getTitleTextColor() {
        return titleTextColor;
    }

    public String getTitleBackgroundColor() {
        return titleBackgroundColor;
    }

    public String getConfirmText() {
        return confirmText;
    }

    public String getConfirmTextColor() {
        return confirmTextColor;
    }

    public int getConfirmTextSize() {
        return confirmTextSize;
    }

    public String getCancelText() {
        return cancelText;
    }

    public String getCancelTextColor() {
        return cancelTextColor;
    }

    public int getCancelTextSize() {
        return cancelTextSize;
    }

    public boolean isShowBackground() {
        return showBackground;
    }

    public int getVisibleItemsCount() {
        return visibleItemsCount;
    }

    public String getDefaultProvinceName() {
        return province;
    }

    public String getDefaultCityName() {
        return city;
    }

    /** The row layout to inflate per item, 0 for the platform's simple row. */
    public int getCustomItemLayout() {
        return customItemLayout;
    }

    public int getCustomItemTextViewId() {
        return customItemTextViewId;
    }

    public static class Builder {
        private final CityConfig c = new CityConfig();

        public Builder title(String v) {
            c.title = v;
            return this;
        }

        public Builder titleTextSize(int v) {
            c.titleTextSize = v;
            return this;
        }

        public Builder titleTextColor(String v) {
            c.titleTextColor = v;
            return this;
        }

        public Builder titleBackgroundColor(String v) {
            c.titleBackgroundColor = v;
            return this;
        }

        public Builder confirTextColor(String v) {
            c.confirmTextColor = v;
            return this;
        }

        public Builder confirmText(String v) {
            c.confirmText = v;
            return this;
        }

        public Builder confirmTextSize(int v) {
            c.confirmTextSize = v;
            return this;
        }

        public Builder cancelTextColor(String v) {
            c.cancelTextColor = v;
            return this;
        }

        public Builder cancelText(String v) {
            c.cancelText = v;
            return this;
        }

        public Builder cancelTextSize(int v) {
            c.cancelTextSize = v;
            return this;
        }

        public Builder setCityWheelType(WheelType v) {
            c.wheelType = v;
            return this;
        }

        public Builder showBackground(boolean v) {
            c.showBackground = v;
            return this;
        }

        public Builder visibleItemsCount(int v) {
            c.visibleItemsCount = v;
            return this;
        }

        public Builder province(String v) {
            c.province = v;
            return this;
        }

        public Builder city(String v) {
            c.city = v;
            return this;
        }

        public Builder provinceCyclic(boolean v) {
            c.provinceCyclic = v;
            return this;
        }

        public Builder cityCyclic(boolean v) {
            c.cityCyclic = v;
            return this;
        }

        public Builder setCustomItemLayout(int v) {
            c.customItemLayout = v;
            return this;
        }

        public Builder setCustomItemTextViewId(int v) {
            c.customItemTextViewId = v;
            return this;
        }

        public Builder drawShadows(boolean v) {
            c.drawShadows = v;
            return this;
        }

        public Builder setLineColor(String v) {
            c.lineColor = v;
            return this;
        }

        public Builder setLineHeigh(int v) {
            c.lineHeigh = v;
            return this;
        }

        public Builder setShowGAT(boolean v) {
            c.showGAT = v;
            return this;
        }

        public CityConfig build() {
            return c;
        }
    }
}
