/*
 * Checks the slide-expand behaviour of LoadMoreListView with a minimal adapter whose rows hold a
 * toggle (R.id.expandable_toggle_button) and the part it opens (R.id.expandable). The list is
 * measured and laid out at 480x800 so its rows exist as children. Clicks on the toggles are then
 * checked three ways: against the part's visibility, against what closeExpand returns, and against
 * the open and close events the listener receives in order.
 */
package com.talmeria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivio.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoadMoreListViewExpandTest {

    /** Rows as the ring lists have them: a toggle and the part it opens. */
    private static class Rows extends BaseAdapter {
        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object getItem(int position) {
            // Item and id are both just the position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is returned unchanged because every row shows the same text.
            if (convertView == null) {
                LinearLayout row = new LinearLayout(parent.getContext());
                row.setOrientation(LinearLayout.VERTICAL);
                TextView toggle = new TextView(parent.getContext());
                toggle.setId(R.id.expandable_toggle_button);
                toggle.setText("row");
                row.addView(toggle);
                TextView expandable = new TextView(parent.getContext());
                expandable.setId(R.id.expandable);
                expandable.setText("actions");
                row.addView(expandable);
                convertView = row;
            }
            return convertView;
        }
    }

    @Test
    public void toggleOpensOneRowAtATimeAndCloseExpandReportsTheOpenOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadMoreListView list = new LoadMoreListView(activity);
        final List<String> events = new ArrayList<String>();
        // Records each open and close as text, in call order, for one comparison at the end.
        list.setExpandListener(new AbstractSlideExpandableListAdapter.ExplandListener() {
            @Override
            public void open(View itemView, int position) {
                events.add("open " + position);
            }

            @Override
            public void close(View itemView, int position) {
                events.add("close " + position);
            }
        });
        list.setAdapter(new Rows());
        activity.setContentView(list);
        // Measure and layout run directly, so the rows exist as children right away.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        View row0 = list.getChildAt(0);
        View row1 = list.getChildAt(1);
        // The adapter never hides this part, so the GONE here comes from the list.
        assertEquals(View.GONE, row0.findViewById(R.id.expandable).getVisibility());
        // With no row open, closeExpand returns false.
        assertFalse(list.closeExpand());

        row0.findViewById(R.id.expandable_toggle_button).performClick();
        assertEquals(View.VISIBLE, row0.findViewById(R.id.expandable).getVisibility());
        // opening another row closes the first
        row1.findViewById(R.id.expandable_toggle_button).performClick();
        assertEquals(View.GONE, row0.findViewById(R.id.expandable).getVisibility());
        assertEquals(View.VISIBLE, row1.findViewById(R.id.expandable).getVisibility());
        // a second click closes the row
        row1.findViewById(R.id.expandable_toggle_button).performClick();
        assertEquals(View.GONE, row1.findViewById(R.id.expandable).getVisibility());

        row0.findViewById(R.id.expandable_toggle_button).performClick();
        // With row 0 open, closeExpand closes it and returns true. The next call finds nothing
        // open and returns false.
        assertTrue(list.closeExpand());
        assertEquals(View.GONE, row0.findViewById(R.id.expandable).getVisibility());
        assertFalse(list.closeExpand());

        // Traced: clicking 0 gives open 0; clicking 1 gives close 0 then open 1; clicking 1 again
        // gives close 1; clicking 0 gives open 0; closeExpand gives close 0. The calls that return
        // false add nothing.
        assertEquals("[open 0, close 0, open 1, close 1, open 0, close 0]", events.toString());
    }
}
