/*
 * A screen that only inflates its instructions layout on top of what _gos_BaseActivity sets up.
 */
package cast.music.toks.ui;

import android.os.Bundle;

import cast.music.toks.R;

// Shows how to use the app.
public class _gos_InstructionActivity extends _gos_BaseActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._gos_activity_instruction);
    }
}
