/*
 * Activity whose createFragment override gives SingleFragmentActivity a new WorkoutFragment on
 * each call.
 */
package com.melrotec.common.ui.workout;

import androidx.fragment.app.Fragment;

import com.melrotec.common.base.SingleFragmentActivity;

public class WorkoutActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new WorkoutFragment();
    }
}
