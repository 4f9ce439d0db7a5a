/*
 * Qt activity that passes each activity result to PlayInAppUpdateHelper, which acts only on its
 * update request code, before the Qt base class.
 */
package com.zenlenia.bme_25;

import android.content.Intent;

import org.qtproject.qt.android.QtActivityBase;

public class BmeQtActivity extends QtActivityBase {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PlayInAppUpdateHelper.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
