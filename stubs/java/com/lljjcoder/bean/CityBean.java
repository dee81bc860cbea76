// Stand-in for com.lljjcoder.bean.CityBean of the CityPicker library: a city by name.
package com.lljjcoder.bean;

public class CityBean {
    private final String name;

    public CityBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
