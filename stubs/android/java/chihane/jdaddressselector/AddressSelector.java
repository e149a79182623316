/*
 * Stand-in for the JD-style address selector library, written for this project.
 * Builds (in code) a view with a row of tabs, one per level reached (the picked name, or "请选择"),
 * above the list of the current level. Setting the provider asks for provinces; picking an item
 * asks the provider for the next level with that item's id; tapping an earlier tab shows that
 * level again. When a level comes back empty, or a street is picked, the listener gets the picked
 * items, with null for levels not reached. Left out: styling attributes, animations and the
 * progress indicator of the real library.
 */
package chihane.jdaddressselector;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;

import java.util.List;

public class AddressSelector {

    private static final int LEVELS = 4; // province, city, county, street
    private static final int COLOR_SELECTED = 0xFFE4393C;
    private static final int COLOR_NORMAL = 0xFF333333;

    private final Context mContext;
    private final View mView;
    private final LinearLayout mTabs;
    private final ListAdapter mAdapter;

    private AddressProvider mProvider;
    private OnAddressSelectedListener mListener;

    /** Items of each level reached so far (null = not reached). */
    private final List<?>[] mLevelItems = new List<?>[LEVELS];
    /** Picked index in each level (-1 = none). */
    private final int[] mPicked = {-1, -1, -1, -1};
    /** The level whose list is shown. */
    private int mShownLevel;
    /** Increases with each request so that late answers to older requests are ignored. */
    private int mRequestCount;

    public AddressSelector(Context context) {
        mContext = context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        mTabs = new LinearLayout(context);
        mTabs.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(mTabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));

        View divider = new View(context);
        divider.setBackgroundColor(0xFFE0E0E0);
        root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        ListView list = new ListView(context);
        mAdapter = new ListAdapter();
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(mShownLevel, position);
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mView = root;
    }

    public View getView() {
        return mView;
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        mListener = listener;
    }

    /** Sets the provider and asks it for the provinces at once (starting over). */
    public void setAddressProvider(AddressProvider provider) {
        mProvider = provider;
        clearFrom(0);
        mShownLevel = 0;
        refreshViews();
        request(0, 0);
    }

    private void clearFrom(int level) {
        for (int i = level; i < LEVELS; i++) {
            mLevelItems[i] = null;
            mPicked[i] = -1;
        }
    }

    /** Asks the provider for a level's items; parentId is ignored for provinces. */
    private void request(final int level, int parentId) {
        final int requestId = ++mRequestCount;
        AddressProvider.AddressReceiver receiver = new AddressProvider.AddressReceiver<Object>() {
            @Override
            public void send(List<Object> data) {
                if (requestId == mRequestCount) {
                    onLevelReceived(level, data);
                }
            }
        };
        switch (level) {
            case 0:
                mProvider.provideProvinces(receiver);
                break;
            case 1:
                mProvider.provideCitiesWith(parentId, receiver);
                break;
            case 2:
                mProvider.provideCountiesWith(parentId, receiver);
                break;
            default:
                mProvider.provideStreetsWith(parentId, receiver);
                break;
        }
    }

    private void onLevelReceived(int level, List<?> data) {
        if (data == null || data.isEmpty()) {
            notifySelected();
            return;
        }
        mLevelItems[level] = data;
        mPicked[level] = -1;
        mShownLevel = level;
        refreshViews();
    }

    private void pick(int level, int index) {
        clearFrom(level + 1);
        mPicked[level] = index;
        if (level == LEVELS - 1) {
            refreshViews();
            notifySelected();
            return;
        }
        refreshViews();
        request(level + 1, idOf(mLevelItems[level].get(index)));
    }

    private Object pickedItem(int level) {
        List<?> items = mLevelItems[level];
        int index = mPicked[level];
        return items != null && index >= 0 ? items.get(index) : null;
    }

    private void notifySelected() {
        if (mListener != null) {
            mListener.onAddressSelected((Province) pickedItem(0), (City) pickedItem(1),
                    (County) pickedItem(2), (Street) pickedItem(3));
        }
    }

    private void refreshViews() {
        mTabs.removeAllViews();
        for (int level = 0; level < LEVELS && mLevelItems[level] != null; level++) {
            final int tabLevel = level;
            TextView tab = new TextView(mContext);
            Object picked = pickedItem(level);
            tab.setText(picked != null ? nameOf(picked) : "请选择");
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setTextColor(level == mShownLevel ? COLOR_SELECTED : COLOR_NORMAL);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(dp(12), 0, dp(12), 0);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mShownLevel = tabLevel;
                    refreshViews();
                }
            });
            mTabs.addView(tab, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mAdapter.notifyDataSetChanged();
    }

    private static int idOf(Object item) {
        if (item instanceof Province) {
            return ((Province) item).id;
        } else if (item instanceof City) {
            return ((City) item).id;
        } else if (item instanceof County) {
            return ((County) item).id;
        }
        return ((Street) item).id;
    }

    private static String nameOf(Object item) {
        if (item instanceof Province) {
            return ((Province) item).name;
        } else if (item instanceof City) {
            return ((City) item).name;
        } else if (item instanceof County) {
            return ((County) item).name;
        }
        return ((Street) item).name;
    }

    private int dp(float value) {
        return (int) Math.ceil(mContext.getResources().getDisplayMetrics().density * value);
    }

    /** The shown level's items; the picked one is highlighted. */
    private class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            List<?> items = mLevelItems[mShownLevel];
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return mLevelItems[mShownLevel].get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = (TextView) convertView;
            if (row == null) {
                row = new TextView(mContext);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(dp(16), 0, dp(16), 0);
                row.setMinHeight(dp(44));
            }
            row.setText(nameOf(getItem(position)));
            row.setTextColor(position == mPicked[mShownLevel] ? COLOR_SELECTED : COLOR_NORMAL);
            return row;
        }
    }
}
