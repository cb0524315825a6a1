package com.norvotia.fbwormmonitor.activity;

import com.norvotia.fbwormmonitor.R;

/**
 * The privacy notice: a static page like the agreement, with only the back button.
 */
public class PrivacyActivity extends AgreementActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }
}
