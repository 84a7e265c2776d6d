/*
 * Hosts the premium purchase screen by giving the single-fragment base activity a new
 * PremiumFragment to show.
 */
package com.melrotec.common.ui.premium;

import androidx.fragment.app.Fragment;

import com.melrotec.common.base.SingleFragmentActivity;

public class PremiumActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new PremiumFragment();
    }
}
