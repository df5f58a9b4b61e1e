/*
 * Carries a fullscreen ad's optional custom layout configuration, which is set once in the
 * constructor and read back through the public field or the getter.
 */
package com.elvovia.ad.internal.view;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.ad.custom_layout.CustomLayoutConfig;
import com.elvovia.ad.internal.context.ContextHolder;
import com.elvovia.ad.internal.layouter.ResizableLayouter;
import com.elvovia.ad.internal.layouter.ViewLayouter;
import com.elvovia.ad.internal.logger.Logger;
import com.elvovia.ad.internal.viewability.ViewabilityConfig;

public final class FullScreenAdView {
    /**
     * Null when the ad has no custom layout; because the field is final, it cannot change after
     * construction.
     */
    @Nullable
    public final CustomLayoutConfig customLayoutConfig;

    public FullScreenAdView(@NonNull Activity activity, @NonNull Logger logger, @NonNull View baseView,
                            @NonNull ResizableLayouter layouter, @NonNull ContextHolder contextHolder,
                            @NonNull ViewabilityConfig viewabilityConfig,
                            @Nullable CustomLayoutConfig customLayoutConfig,
                            @NonNull ViewLayouter viewLayouter) {
        this.customLayoutConfig = customLayoutConfig;
    }

    /**
     * Returns exactly what the public field holds, null included, so callers may use either one.
     */
    @Nullable
    public CustomLayoutConfig getCustomLayoutConfig() {
        return customLayoutConfig;
    }
}
