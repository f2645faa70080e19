package com.zalbezo.cslm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import xgame.help.SDKHelper;

/**
 * The launcher activity: starts the SDK bridge and hands it the activity's results and end.
 */
public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKHelper.onCreate(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        SDKHelper.onDestroy();
        super.onDestroy();
    }
}
