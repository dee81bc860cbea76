// Stand-in for com.lljjcoder.style.citypickerview.CityPickerView of the CityPicker library: a dialog with a
// province list and a city list over the data file raw/citypicker_data.json.
package com.lljjcoder.style.citypickerview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The dialog's views carry tags and content descriptions "cancel", "confirm", "province" and "city".
 * Data: [{"name":"广东省","city":["深圳市",…]},…].
 */
public class CityPickerView {
    private Context mContext;
    private CityConfig mConfig = new CityConfig.Builder().build();
    private OnCityItemClickListener mListener;
    private final List<ProvinceBean> mProvinces = new ArrayList<ProvinceBean>();

    /** Loads the province and city data. */
    public void init(Context context) {
        mContext = context;
        mProvinces.clear();
        // The library reads the city data it bundles itself; this stub reads the app's raw
        // resource citypicker_data, and only the provinces and cities in it.
        int id = context.getResources().getIdentifier("citypicker_data", "raw", context.getPackageName());
        InputStream in = context.getResources().openRawResource(id);
        try {
            JSONArray provinces = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < provinces.length(); i++) {
                JSONObject province = provinces.getJSONObject(i);
                JSONArray cities = province.getJSONArray("city");
                List<CityBean> cityList = new ArrayList<CityBean>();
                for (int j = 0; j < cities.length(); j++) {
                    cityList.add(new CityBean(cities.getString(j)));
                }
                mProvinces.add(new ProvinceBean(province.getString("name"), cityList));
            }
            in.close();
        } catch (Exception e) {
            throw new IllegalStateException("bad citypicker_data", e);
        }
    }

    public void setConfig(CityConfig config) {
        mConfig = config;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Unlike the library's pop-up window of wheels, this stub shows a dialog with two plain lists,
     * so the config's wheel type, cyclic, shadow and line settings have no effect.
     */
    public void showCityPicker() {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(mContext);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.parseColor(mConfig.getTitleBackgroundColor()));
        TextView cancel = text(mConfig.getCancelText(), mConfig.getCancelTextColor(), mConfig.getCancelTextSize(), "cancel");
        TextView title = text(mConfig.getTitle(), mConfig.getTitleTextColor(), mConfig.getTitleTextSize(), "title");
        title.setGravity(Gravity.CENTER);
        TextView confirm = text(mConfig.getConfirmText(), mConfig.getConfirmTextColor(), mConfig.getConfirmTextSize(), "confirm");
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int province = Math.max(0, indexOf(mProvinces, mConfig.getDefaultProvinceName()));
        final List<CityBean> startCities = mProvinces.get(province).getCityList();
        final Rows provinces = new Rows(names(mProvinces), province);
        final Rows cities = new Rows(names(startCities), Math.max(0, indexOf(startCities, mConfig.getDefaultCityName())));
        final ListView provinceList = list(provinces, "province");
        final ListView cityList = list(cities, "city");
        LinearLayout lists = new LinearLayout(mContext);
        int height = dp(48) * Math.max(1, mConfig.getVisibleItemsCount());
        lists.addView(provinceList, new LinearLayout.LayoutParams(0, height, 1));
        lists.addView(cityList, new LinearLayout.LayoutParams(0, height, 1));
        root.addView(lists);

        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                provinces.check(position);
                cities.clear();
                cities.addAll(names(mProvinces.get(position).getCityList()));
                cities.check(0);
                cityList.setSelection(0);
            }
        });
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cities.check(position);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ProvinceBean p = mProvinces.get(provinces.checked);
                List<CityBean> provinceCities = p.getCityList();
                if (mListener != null) {
                    mListener.onSelected(p, provinceCities.isEmpty() ? null : provinceCities.get(cities.checked), new DistrictBean(""));
                }
            }
        });

        dialog.setContentView(root);
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!mConfig.isShowBackground()) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        provinceList.setSelection(provinces.checked);
        cityList.setSelection(cities.checked);
    }

    private TextView text(String s, String color, int sizeSp, String name) {
        TextView view = new TextView(mContext);
        view.setText(s);
        view.setTextColor(Color.parseColor(color));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setPadding(dp(16), dp(12), dp(16), dp(12));
        view.setTag(name);
        view.setContentDescription(name);
        return view;
    }

    private ListView list(Rows rows, String name) {
        ListView view = new ListView(mContext);
        view.setAdapter(rows);
        view.setTag(name);
        view.setContentDescription(name);
        return view;
    }

    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, mContext.getResources().getDisplayMetrics());
    }

    private static int indexOf(List<?> beans, String name) {
        List<String> names = names(beans);
        return names.indexOf(name);
    }

    private static List<String> names(List<?> beans) {
        List<String> names = new ArrayList<String>();
        for (Object bean : beans) {
            names.add(bean instanceof ProvinceBean ? ((ProvinceBean) bean).getName() : ((CityBean) bean).getName());
        }
        return names;
    }

    /** One list's rows, in the configured row layout, with the chosen row highlighted. */
    private class Rows extends ArrayAdapter<String> {
        int checked;

        Rows(List<String> names, int checked) {
            super(mContext, mConfig.getCustomItemLayout() != 0 ? mConfig.getCustomItemLayout() : android.R.layout.simple_list_item_1,
                    mConfig.getCustomItemLayout() != 0 ? mConfig.getCustomItemTextViewId() : android.R.id.text1, names);
            this.checked = checked;
        }

        void check(int position) {
            checked = position;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            view.setBackgroundColor(position == checked ? Color.parseColor("#E9E9E9") : Color.TRANSPARENT);
            return view;
        }
    }
}
