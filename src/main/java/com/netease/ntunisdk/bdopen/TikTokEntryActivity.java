/*
 * Handles the reply from TikTok. It reads the reply intent through SdkTikTok's static API, reports
 * shareFinished to the plug-in registered as "tiktok", then closes itself. The result stays false
 * when the API is null or the intent has no error code.
 */
package com.netease.ntunisdk.bdopen;

import android.app.Activity;
import android.os.Bundle;

import com.netease.ntunisdk.SdkTikTok;
import com.netease.ntunisdk.base.SdkMgr;

// The screen the TikTok app returns to after a share: tells the game how the share ended.
public class TikTokEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean[] success = {false};
        if (SdkTikTok.tiktokOpenApi != null) {
            SdkTikTok.tiktokOpenApi.handleIntent(getIntent(), resp -> success[0] = resp.isSuccess());
        }
        SdkMgr.getInst().getSdk("tiktok").shareFinished(success[0]);
        finish();
    }
}
