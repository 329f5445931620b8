/*
 * Checks MainListActivity, the list of photo size presets: its full count, filtering by the search
 * box, the intent a tapped preset sends to SelectActivity, and back navigation. The tests read the
 * shown row views rather than adapter data, so shownCountries first gives the RecyclerView a fixed
 * size and lays it out so that rows exist to read.
 */
package com.gardanix.passportphotomaker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardanix.passportphotomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainListActivityTest {

    /**
     * Measures and lays out the list at exactly 1080 × 4000 pixels so that it binds the rows that
     * fit, then returns their country_name texts in screen order. Rows beyond that height are not
     * returned.
     */
    private static List<String> shownCountries(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.country_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void listShowsAllPresetsAndSearchFiltersThem() {
        MainListActivity activity = Robolectric.buildActivity(MainListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(234, list.getAdapter().getItemCount());

        EditText search = activity.findViewById(R.id.edittext);
        // Typing "Ind" leaves eight presets, all named India or Indonesia, so one country can have
        // several presets. Clearing the text brings back all 234.
        search.setText("Ind");
        assertEquals(8, list.getAdapter().getItemCount());
        for (String name : shownCountries(list)) {
            assertTrue(name, name.equals("India") || name.equals("Indonesia"));
        }

        search.setText("");
        assertEquals(234, list.getAdapter().getItemCount());
    }

    @Test
    public void tappingAPresetOpensThePhotoSourceWithItsSize() {
        MainListActivity activity = Robolectric.buildActivity(MainListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        shownCountries(list);
        View first = list.getChildAt(0);
        assertEquals("Afghanistan", ((TextView) first.findViewById(R.id.country_name)).getText().toString());
        // The 40 × 45 mm preset sends width 472 and height 531, which match 40 × 45 mm at 300 dpi
        // truncated: 40 / 25.4 × 300 ≈ 472.4 and 45 / 25.4 × 300 ≈ 531.5.
        assertEquals("40 x 45 mm", ((TextView) first.findViewById(R.id.country_size)).getText().toString());
        first.performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(472, intent.getIntExtra("width", 0));
        assertEquals(531, intent.getIntExtra("height", 0));
        assertEquals(40, intent.getIntExtra("ratio1", 0));
        assertEquals(45, intent.getIntExtra("ratio2", 0));
        assertEquals("mm", intent.getStringExtra("type"));

        // SelectActivity reduces the 40:45 ratio by the common factor 5 to 8:9.
        SelectActivity select = Robolectric.buildActivity(SelectActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, select.ratio1);
        assertEquals(9, select.ratio2);
    }

    @Test
    public void backLeavesTheList() {
        MainListActivity activity = Robolectric.buildActivity(MainListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Back finishes the list activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
