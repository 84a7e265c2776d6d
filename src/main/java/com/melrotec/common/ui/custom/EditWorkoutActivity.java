/*
 * Hosts EditWorkoutFragment, showing a close icon in place of the up arrow. A back press goes
 * through only when the fragment reports no unsaved changes. Otherwise the fragment's
 * save-or-discard dialog decides whether the activity finishes.
 */
package com.melrotec.common.ui.custom;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.melrotec.common.base.SingleFragmentActivity;
import com.melrotec.fitness.R;

public class EditWorkoutActivity extends SingleFragmentActivity {

    @Override
    public void onBackPressed() {
        // The fragment in the content container is cast to EditWorkoutFragment, so that container
        // must hold one when back is pressed.
        EditWorkoutFragment fragment = (EditWorkoutFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);

        // hasUnsavedChanges also opens the confirmation dialog when it returns true. In that case
        // the default back handling is skipped and the dialog's buttons finish the activity
        // instead.
        if (!fragment.hasUnsavedChanges()) {
            super.onBackPressed();
        }
    }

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
        return new EditWorkoutFragment();
    }
}
