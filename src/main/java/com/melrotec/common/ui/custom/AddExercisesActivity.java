/*
 * Hosts AddExercisesFragment as the screen's only fragment and swaps the action bar's up arrow for
 * a close icon. The fragment treats a home press as finishing with no result set.
 */
package com.melrotec.common.ui.custom;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.melrotec.common.base.SingleFragmentActivity;
import com.melrotec.fitness.R;

public class AddExercisesActivity extends SingleFragmentActivity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        }

    }

    @Override
    protected Fragment createFragment() {
        return new AddExercisesFragment();
    }
}
