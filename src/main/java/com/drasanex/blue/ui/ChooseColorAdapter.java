/*
 * Offers a fixed palette of 40 hues at full saturation and brightness, one colored row each, and
 * lets the user pick up to four. Tapping a row toggles its color in the selection list, which
 * keeps pick order; a fifth pick drops the oldest. Each addition or removal is reported to the
 * optional ColorSelectedListener with the affected index and the live selection list. getView
 * restores each row's check image from that list, so recycled rows show the right mark.
 */
package com.drasanex.blue.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.drasanex.blue.au.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseColorAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Hue, saturation and value; only the hue slot is rewritten in the constructor.
     */
    private float[] hsv = new float[]{0.0f,1.0f,1.0f};
    private List<Integer> colors = new ArrayList<Integer>();
    /**
     * Chosen colors as ARGB ints in pick order; getSelected hands out this same list.
     */
    private List<Integer> selecetd = new ArrayList<Integer>();
    private ColorSelectedListener selectedListener;

    @SuppressLint("UseValueOf")
	public ChooseColorAdapter(Context context) {
        for (int i = 0; i < 40; i++) {
            // The hue steps by 360/40 = 9 degrees: i = 0 gives 0, i = 10 gives 90 and i = 39 gives
            // 351, so 360 (red again) is never repeated.
            hsv[0] = new Float(i) / new Float(40) * 360;
            int c = Color.HSVToColor(hsv);
            colors.add(c);
        }
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public Object getItem(int position) {
        return colors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @SuppressLint("InflateParams")
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v;
        if (convertView != null) {
            v = convertView;
        } else {
            v = mInflater.inflate(R.layout.ui_choose_color_item, parent, false);
        }
        v.findViewById(R.id.choose_item).setBackgroundColor(colors.get(position));
        final ImageView image = (ImageView) v.findViewById(R.id.choose_image);
        if (selecetd.contains(colors.get(position))) {
            image.setVisibility(View.VISIBLE);
        } else {
            image.setVisibility(View.GONE);
        }
        // A new listener is attached on each bind so it captures this row's position and check
        // image; a recycled row loses its old one.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getItem returns an Integer, so contains and indexOf compare by value, while
                // remove(index) with an int removes by position.
                if (selecetd.contains(getItem(position))) {
                    int index = selecetd.indexOf(getItem(position));
                    selecetd.remove(index);
                    // The listener gets the index the color held before removal, along with the
                    // list that has already been shortened.
                    if (selectedListener != null) selectedListener.onColorRemoved(index, selecetd);
                    image.setVisibility(View.GONE);
                } else {
                    // at most four colors can be selected; drop the oldest one
                    if (selecetd.size() >= 4) {
                        selecetd.remove(0);
                        // The dropped color's row may be showing another color by now, so the
                        // rows are rebound from the selection.
                        notifyDataSetChanged();

                        if (selectedListener != null) selectedListener.onColorRemoved(0, selecetd);
                    }
                    image.setVisibility(View.VISIBLE);
                    // Appended after any drop, so the new color is always last; its index, size
                    // minus one, is reported next.
                    selecetd.add((Integer) getItem(position));

                    if (selectedListener != null) selectedListener.onColorSelected(selecetd.size() - 1, selecetd);
                }
            }
        });
        return v;
    }

    public List<Integer> getSelected() {
        return selecetd;
    }

    public ColorSelectedListener getSelectedListener() {
        return selectedListener;
    }

    public void setSelectedListener(ColorSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    public static interface ColorSelectedListener {
        public void onColorSelected(int index, List<Integer> selectedColors);
        public void onColorRemoved(int index, List<Integer> selectedColors);
    }
}
