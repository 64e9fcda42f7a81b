/*
 * Fills a ListView with the sorted file names found in the tracks folder that _gos_CommonUtils
 * names, and rebuilds the list whenever the static listener it publishes is called. onViewCreated
 * builds the adapter, installs the listener and loads once; each later call clears the list and
 * rereads the whole folder.
 */
package cast.music.toks.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cast.music.toks.R;
import cast.music.toks.utils._gos_CommonUtils;

import java.io.File;
import java.util.Arrays;

// Lists the downloaded tracks by file name.
public class _gos_TracksListFragment extends _gos_BaseFragment {

    public interface _gos_PlayListUpdateListener {
        void _gos_onPlayListUpdate(File track);
    }

    /**
     * Set when the list's view is made. The load page calls it when a download completes.
     */
    public static _gos_PlayListUpdateListener _gos_playListUpdateListener;

    private ArrayAdapter<String> tracksAdapter;

    @Override public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout._gos_fragment_tracks, container, false);
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tracksAdapter = new ArrayAdapter<>(_gos_baseActivity, android.R.layout.simple_list_item_1);
        ((ListView) view.findViewById(R.id._gos_tracks_list)).setAdapter(tracksAdapter);
        // Each new view replaces the static listener, so only the latest view is refreshed; the
        // track passed in is not read, the folder is.
        _gos_playListUpdateListener = track -> loadTracks();
        loadTracks();
    }

    private void loadTracks() {
        // Clearing first keeps a reload from listing a file twice.
        tracksAdapter.clear();
        // A missing folder lists nothing.
        File[] files = new File(_gos_CommonUtils._gos_getTracksDir(_gos_baseActivity)).listFiles();
        if (files != null) {
            // File compares by path, so within one folder this is name order, e.g. a.mp3 before
            // b.mp3.
            Arrays.sort(files);
            for (File file : files) {
                tracksAdapter.add(file.getName());
            }
        }
    }
}
