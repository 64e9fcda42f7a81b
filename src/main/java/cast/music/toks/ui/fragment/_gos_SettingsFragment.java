package cast.music.toks.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cast.music.toks.R;

// Nothing in the app reads a setting yet, so the page only says so.
public class _gos_SettingsFragment extends _gos_BaseFragment {

    @Override public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout._gos_fragment_settings, container, false);
    }
}
