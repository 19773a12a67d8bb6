/*
 * Shows a static about screen with a back-navigating toolbar and a version line formatted from a
 * string resource, and takes the shared mini player behaviour from BasePlayerActivity.
 */
package com.alvalix.sounds.ui.about;

import android.os.Bundle;

import com.alvalix.sounds.R;
import com.alvalix.sounds.databinding.ActivityAboutBinding;
import com.alvalix.sounds.ui.base.BasePlayerActivity;
import com.alvalix.sounds.util.EdgeToEdgeHelper;

public class AboutActivity extends BasePlayerActivity {
    private ActivityAboutBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAboutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        EdgeToEdgeHelper.disable(this, binding.getRoot());
        // The toolbar's navigation icon goes through the back dispatcher, so it acts the same as a
        // system back press.
        binding.toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
        binding.txtVersion.setText(getString(R.string.app_version_format, "1.5"));
    }
}
