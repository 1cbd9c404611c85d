package com.quametro.dbt.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quametro.dbt.R;

import org.junit.Test;

public class TipsScreenTest extends AppTestBase {

    @Test
    public void launchShowsTodaysTips() throws Exception {
        serve("/" + today + ".json",
                tip(1.5, false, "free", "Arsenal", "Chelsea", "2-1", "1"),
                tip(2.0, true, "free", "Leeds", "Everton", "?-?", "o2.5"),
                tip(3.0, true, "vip", "Spurs", "Fulham", "0-0", "x"));
        MainActivity activity = launch();
        RecyclerView list = activity.findViewById(R.id.recycleView);
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        System.out.println(requested() + " " + list.getChildCount());
        TextView pick = list.getChildAt(0).findViewById(R.id.pickValue);
        assertEquals("Arsenal wins", pick.getText().toString());
    }
}
