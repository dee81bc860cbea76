/*
 * Shows a list of discover tiles. Tapping a web tile opens DiscoverDetailedActivity with the
 * tile's caption as the title and a fixed https address as the URL, and the recharge case opens
 * RechargeActivity.
 */
package cn.rongcloud.guoliao.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.ui.activity.DiscoverDetailedActivity;
import cn.rongcloud.guoliao.ui.activity.RechargeActivity;

public class DiscoverListFragment extends Fragment implements View.OnClickListener {

    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept so that onActivityCreated and forwardWebView can look up child
        // views later.
        mView = inflater.inflate(R.layout.fragment_discover_list, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mView.findViewById(R.id.clYouxing).setOnClickListener(this);
        mView.findViewById(R.id.clTodayHit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clYouxing:
                forwardWebView(R.id.tvThreeDay6, "https://shop.portal.example/?v=1&uid=10000001&utype=9&relation_id=1000000001&show_download=1&from=singlemessage");
                break;
            case R.id.clRecharge:
                startActivity(new Intent(getActivity(), RechargeActivity.class));
                break;
            case R.id.clTodayHit:
                forwardWebView(R.id.tvThreeDay7, "https://news.portal.example/03/?12=&from=singlemessage");
                break;
        }
    }

    /**
     * The title is read from the tile's TextView at click time, so it follows the current text,
     * for example tvThreeDay7 for the clTodayHit tile; EXTRA_TITLE carries the title and
     * EXTRA_TEXT carries the URL.
     */
    private void forwardWebView(int textTitleId, String url) {
        Intent intent = new Intent(getActivity(), DiscoverDetailedActivity.class);
        String title = ((TextView) mView.findViewById(textTitleId)).getText().toString();
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(intent);
    }
}
