/*
 * Hosts a ChallengeDayFragment as its only content, through the SingleFragmentActivity base.
 */
package com.melrotec.common.ui.challenges;

import androidx.fragment.app.Fragment;

import com.melrotec.common.base.SingleFragmentActivity;

public class ChallengeDayActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new ChallengeDayFragment();
    }
}
