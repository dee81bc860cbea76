/*
 * Lists the countries of R.array.country_list by name and dialling code, in the app's language,
 * and returns the tapped one to the caller. Rows are added in the array's order, one per entry, so
 * a tapped position indexes straight back into countries, which the click handler parses again.
 */
package cn.rongcloud.guoliao.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import cn.rongcloud.guoliao.R;
import io.rong.imkit.utilities.LangUtils;

/**
 * Country list for the login phone number. Each entry of R.array.country_list is
 * "code|Chinese name|English name"; the chosen one goes back as "zipCode", "countryName",
 * "countryNameCN" and "countryNameEN".
 */
public class SelectCountryActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_country);
        setTitle(getString(R.string.select_country_title));
        // Any app locale other than LOCALE_US shows the Chinese name.
        final boolean chinese = LangUtils.getAppLocale(this) != LangUtils.RCLocale.LOCALE_US;
        final String[] countries = getResources().getStringArray(R.array.country_list);
        List<String> rows = new ArrayList<>();
        for (String country : countries) {
            // split takes a regular expression, so the bar must be escaped; "86|中国|China" gives
            // parts 86, 中国 and China, and the row "中国  +86" or "China  +86".
            String[] parts = country.split("\\|");
            rows.add((chinese ? parts[1] : parts[2]) + "  +" + parts[0]);
        }
        ListView listView = findViewById(R.id.country_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String[] parts = countries[position].split("\\|");
                Intent data = new Intent();
                // The code goes back with a leading "+", as "+86", and both names are returned
                // whichever one was displayed.
                data.putExtra("zipCode", "+" + parts[0]);
                data.putExtra("countryName", chinese ? parts[1] : parts[2]);
                data.putExtra("countryNameCN", parts[1]);
                data.putExtra("countryNameEN", parts[2]);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
