package com.valdevia.dinosaurdots.utils;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide's annotation processor generates GlideApp and GlideOptions in this package from this class.
 */
@GlideModule
public final class DinosaurGlideModule extends AppGlideModule {
}
