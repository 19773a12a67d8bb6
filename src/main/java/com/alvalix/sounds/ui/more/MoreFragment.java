/*
 * Builds the "more" menu screen. Each button either starts another activity of the app, hands an
 * intent to the system (share sheet, mail chooser, browser), or opens the one activity shared by
 * downloads, favorites and history, which is told the list to show through a "mode" extra. The
 * banner ad is asked to load once per created view. The binding exists only from onCreateView
 * until onDestroyView.
 */
package com.alvalix.sounds.ui.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.alvalix.sounds.R;
import com.alvalix.sounds.databinding.FragmentMoreBinding;
import com.alvalix.sounds.ui.local.LocalTracksActivity;
import com.alvalix.sounds.ui.playlist.PlaylistFoldersActivity;
import com.alvalix.sounds.ui.settings.SettingsActivity;

public class MoreFragment extends Fragment {

    private FragmentMoreBinding binding;
    private static final String URL_ADVERTISING = "https://sounds-app.example/advertising-order";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentMoreBinding.inflate(inflater, container, false);

        binding.btnDownloads.setOnClickListener(v -> openLocal("downloads"));
        binding.btnFavorites.setOnClickListener(v -> openLocal("favorites"));
        binding.btnHistory.setOnClickListener(v -> openLocal("history"));
        binding.btnPlaylist.setOnClickListener(v ->
                startActivity(new Intent(requireContext(), PlaylistFoldersActivity.class)));
        binding.btnSettings.setOnClickListener(v ->
                startActivity(new Intent(requireContext(), SettingsActivity.class)));
        binding.btnContact.setOnClickListener(v -> contact());
        binding.btnAdvertising.setOnClickListener(v -> openUrl(URL_ADVERTISING));
        binding.btnShareApp.setOnClickListener(v -> shareApp());
        binding.adMore.loadAd();
        return binding.getRoot();
    }

    /**
     * The mode string is all that tells downloads, favorites and history apart;
     * LocalTracksActivity reads it under the "mode" key.
     */
    private void openLocal(String mode) {
        Intent intent = new Intent(requireContext(), LocalTracksActivity.class);
        intent.putExtra("mode", mode);
        startActivity(intent);
    }

    private void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text));
        startActivity(Intent.createChooser(intent, getString(R.string.share_app)));
    }

    /**
     * Returns an empty string when the package lookup throws or versionName is null, so the mail
     * subject then ends right after the version label.
     */
    private String getVersionName() {
        try {
            String version = requireContext().getPackageManager()
                    .getPackageInfo(requireContext().getPackageName(), 0)
                    .versionName;

            return version == null ? "" : version;
        } catch (Exception e) {
            return "";
        }
    }

    private void contact() {
        String subject = getString(R.string.app_name) + " - نسخه " + getVersionName();
        // Uri.encode escapes the spaces and non-ASCII characters of the subject so they survive
        // inside the mailto query.
        Uri uri = Uri.parse("mailto:support@sounds-app.example?subject=" + Uri.encode(subject));
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        // Any exception from starting the chooser is swallowed, and the tap then has no visible
        // effect.
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.contact_us)));
        } catch (Exception ignored) {
        }
    }

    private void openUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The browsable category limits handlers to apps that accept links opened this way; if
            // none starts, the exception is ignored.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so the fragment, which can outlive its view, keeps no reference to
        // destroyed views.
        binding = null;
        super.onDestroyView();
    }
}
