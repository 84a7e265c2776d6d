/*
 * Supplies a new TimePickerFragment as the single fragment this screen shows.
 */
package com.melrotec.common.ui.time;

import androidx.fragment.app.Fragment;

import com.melrotec.common.base.SingleFragmentActivity;

public class TimePickerActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new TimePickerFragment();
    }
}
