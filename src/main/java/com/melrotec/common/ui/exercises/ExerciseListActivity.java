package com.melrotec.common.ui.exercises;

import androidx.fragment.app.Fragment;

import com.melrotec.common.base.SingleFragmentActivity;

/**
 * The exercises of one generated workout, as the time picker's preview shows them.
 */
public class ExerciseListActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new ExerciseListFragment();
    }
}
