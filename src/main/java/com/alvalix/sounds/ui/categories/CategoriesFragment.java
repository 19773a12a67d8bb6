package com.alvalix.sounds.ui.categories;

import com.alvalix.sounds.ui.terms.BaseTermGridFragment;

/**
 * Categories tab.
 */
public class CategoriesFragment extends BaseTermGridFragment {
}
