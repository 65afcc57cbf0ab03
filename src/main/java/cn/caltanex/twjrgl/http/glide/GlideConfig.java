package cn.caltanex.twjrgl.http.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide 全局配置，注解处理器据此在本包生成 GlideApp
 */
@GlideModule
public final class GlideConfig extends AppGlideModule {
}
