// Stand-in for com.lljjcoder.bean.DistrictBean of the CityPicker library: a district by name.
package com.lljjcoder.bean;

public class DistrictBean {
    private final String name;

    public DistrictBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
