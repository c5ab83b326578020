package com.netease.ntunisdk;

import android.support.v4.content.FileProvider;

// The provider that hands shared files to the TikTok app (authority <package>.unidouyin.fileprovider).
public class UniDouYinFileProvider extends FileProvider {
}
