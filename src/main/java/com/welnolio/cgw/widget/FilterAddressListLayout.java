/*
 * A horizontal two-column area picker. The left list shows the top-level areas passed to
 * setAreaData. Tapping one fills the right list with that area's children, headed by a "不限" entry.
 * Tapping a right-hand entry reports the remembered left area together with that entry. A left
 * area with no children is reported at once with a null child. Both lists and their adapters are
 * built in onFinishInflate, so setAreaData must run after inflation. The layout's height is capped
 * at 300dp.
 */
package com.welnolio.cgw.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.milavio.android.support.utils.DensityUtils;
import com.welnolio.cgw.R;
import com.welnolio.cgw.adapter.FilterProjectAddressAdapter;
import com.welnolio.cgw.api.resp.AreaResp;

import java.util.ArrayList;

public class FilterAddressListLayout extends LinearLayout {

    private Context context;
    private ListView lvAddress1, lvAddress2;
    private ArrayList<AreaResp> data1 = new ArrayList<>();
    private ArrayList<AreaResp> data2 = new ArrayList<>();
    private FilterProjectAddressAdapter adapter1;
    private FilterProjectAddressAdapter adapter2;
    /**
     * Overwritten in the constructor with 300dp in pixels; onMeasure uses it as the AT_MOST height
     * bound.
     */
    private int maxHeight = 300;
    // 第一个listView选中的位置
    private int parentSelectedPosition = 0;
    private OnAddressSelectedListener onAddressSelectedListener;

    public FilterAddressListLayout(Context context) {
        this(context, null);
    }

    public FilterAddressListLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterAddressListLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        maxHeight = DensityUtils.dp2px(context, 300);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are created only once inflation finishes, so adapter1 and adapter2 stay null
        // until then.
        init();
    }

    private void init(){
        setOrientation(HORIZONTAL);

        lvAddress1 = new ListView(context);
        lvAddress2 = new ListView(context);
        lvAddress1.setDivider(ContextCompat.getDrawable(context, R.drawable.support_divider_full_width));
        lvAddress2.setDivider(ContextCompat.getDrawable(context, R.drawable.support_divider_full_width));
        addView(lvAddress1);
        addView(lvAddress2);
        // addView without params gives these views default LinearLayout params, which are cast and
        // edited in place. Zero width with weight 1 splits the width evenly between the two lists.
        LinearLayout.LayoutParams layoutParams = (LayoutParams) lvAddress1.getLayoutParams();
        layoutParams.weight = 1;
        layoutParams.width = 0;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        LinearLayout.LayoutParams layoutParams2 = (LayoutParams) lvAddress2.getLayoutParams();
        layoutParams2.weight = 1;
        layoutParams2.width = 0;
        layoutParams2.height = LayoutParams.WRAP_CONTENT;
        // Only the right column gets this margin, so the 8dp gap sits between the lists.
        layoutParams2.leftMargin = DensityUtils.dp2px(context, 8);

        // The data lists are never reassigned. Every update clears and refills them in place, then
        // calls notifyDataSetChanged.
        adapter1 = new FilterProjectAddressAdapter(context, data1, true);
        adapter2 = new FilterProjectAddressAdapter(context, data2, false);

        lvAddress1.setAdapter(adapter1);
        lvAddress2.setAdapter(adapter2);
        lvAddress1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvAddress2.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        lvAddress1.setOnItemClickListener(onItemClickListener1);
        lvAddress2.setOnItemClickListener(onItemClickListener2);
    }

    private AdapterView.OnItemClickListener onItemClickListener1 = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Stored before the lookup so that clicks in the right column can pair their child
            // with this parent.
            parentSelectedPosition = position;
            try{
                AreaResp area = data1.get(position);
                ArrayList<AreaResp> areaResps = area.getChild();
                // Emptied in both branches, so choosing a leaf area leaves the right column blank.
                data2.clear();
                if (areaResps.isEmpty()){
                    if (onAddressSelectedListener != null){
                        onAddressSelectedListener.onAddressSelected(area, null);
                    }
                }else{
                    // The placeholder at index 0 with id "0" lets the user choose the whole parent
                    // instead of a specific child.
                    AreaResp areaResp = new AreaResp("0", "不限", "");
                    data2.add(0, areaResp);
                    data2.addAll(areaResps);
                }
                adapter2.notifyDataSetChanged();
            }catch (Exception e){

            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener2 = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try{
                AreaResp parentArea = data1.get(parentSelectedPosition);
                // Position 0 is the "不限" placeholder, so the listener receives that object as
                // subArea, not null.
                AreaResp subArea = data2.get(position);
                if (onAddressSelectedListener != null){
                    onAddressSelectedListener.onAddressSelected(parentArea, subArea);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    public void setOnAddressSelectedListener(OnAddressSelectedListener onAddressSelectedListener) {
        this.onAddressSelectedListener = onAddressSelectedListener;
    }

    /**
     * Resets both columns, so the user must tap a left entry again before any child can be chosen.
     * If this is called before inflation, adapter1 is still null.
     */
    public void setAreaData(ArrayList<AreaResp> areaResps){
        data1.clear();
        data1.addAll(areaResps);
        data2.clear();
        adapter1.notifyDataSetChanged();
        adapter2.notifyDataSetChanged();
    }

    public interface OnAddressSelectedListener{
        /**
         * subArea is null only when the chosen parent has no children.
         */
        void onAddressSelected(AreaResp parentArea, @Nullable AreaResp subArea);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is discarded. The lists may grow up to maxHeight but never
        // taller, whatever limit the parent imposed.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }
}
