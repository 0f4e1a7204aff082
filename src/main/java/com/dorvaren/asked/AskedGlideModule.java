package com.dorvaren.asked;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * 앱의 Glide 설정 모듈. 매니페스트 기반 모듈 탐색은 사용하지 않는다.
 **/
@GlideModule
public final class AskedGlideModule extends AppGlideModule {

    /**
     * Returning false skips scanning the manifest for Glide modules, so only this annotated module
     * configures Glide.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
