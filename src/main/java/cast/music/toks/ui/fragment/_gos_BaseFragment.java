/*
 * Base fragment that stores its host activity once the view exists, for subclasses to use as a
 * context. The field stays null until onViewCreated runs, so getBaseActivity returns null before
 * that.
 */
package cast.music.toks.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class _gos_BaseFragment extends Fragment {

    protected Activity _gos_baseActivity;

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _gos_baseActivity = getActivity();
    }

    public Activity getBaseActivity() {
        return _gos_baseActivity;
    }

}
