/*
 * Supplies the application Glide module, whose one setting turns off discovery of Glide modules
 * declared in the manifest.
 */
package com.dmcbig.mediapicker;

import com.bumptech.glide.module.AppGlideModule;

public class GeneratedAppGlideModule extends AppGlideModule {


    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

}
