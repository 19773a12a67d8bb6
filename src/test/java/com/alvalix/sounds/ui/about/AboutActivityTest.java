/*
 * Launches AboutActivity and checks that txtVersion shows app_version_format filled with version
 * 1.5.
 */
package com.alvalix.sounds.ui.about;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.alvalix.sounds.AppTestBase;
import com.alvalix.sounds.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutActivityTest extends AppTestBase {
    @Test
    public void showsVersion() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, new Intent(app, AboutActivity.class)).setup().get();
        // The expected text comes from the same format resource, so the check does not depend on
        // the resource's wording.
        assertEquals(activity.getString(R.string.app_version_format, "1.5"),
                ((TextView) activity.findViewById(R.id.txtVersion)).getText().toString());
    }
}
