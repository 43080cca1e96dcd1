/*
 * Supplies a fixed list of nine effect names to a grid, with one plain, centred white TextView per
 * cell; a cell's position, its item id and its effect index are the same number.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The filter grid's cells: one per colour effect, in the order of Main_Activity's
 * EffectItemClickListener positions, so that a tap on cell N applies effect N.
 */
public class FilterAdapter extends BaseAdapter {

    /**
     * "None" sits at position 4, the value Preferences returns for "effect_no" when nothing is
     * stored.
     */
    private static final String[] EFFECT_NAMES = {"Mono", "Blackboard", "Whiteboard", "Negative",
            "None", "Sepia", "Aqua", "Solarize", "Posterize"};

    private final Context context;

    public FilterAdapter(Context context) {
        this.context = context;
    }

    public int getCount() {
        return EFFECT_NAMES.length;
    }

    public Object getItem(int position) {
        return EFFECT_NAMES[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView, and its text and style are set
        // again every time. The minimum height is in pixels.
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        cell.setText(EFFECT_NAMES[position]);
        cell.setTextColor(Color.WHITE);
        cell.setGravity(Gravity.CENTER);
        cell.setMinHeight(150);
        return cell;
    }
}
