package com.alvalix.sounds;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.alvalix.sounds.ui.home.HomeFragment;
import com.alvalix.sounds.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {
    @Test
    public void opensOnHomeAndFillsLatest() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("home", () -> activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof HomeFragment);
        RecyclerView latest = activity.findViewById(R.id.recyclerSection);
        waitUntil("latest", () -> latest.getAdapter().getItemCount() > 0);
        assertTrue(latest.getAdapter().getItemCount() > 0);
    }
}
