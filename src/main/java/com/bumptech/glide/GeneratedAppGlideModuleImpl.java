/*
 * Passes Glide's option, component and manifest-parsing calls unchanged to one delegate made in
 * the constructor, whose Context argument it does not use, and answers the exclusion and
 * request-manager questions itself. The factory it returns is what lets the test in this document
 * cast the result of Glide.with to GlideRequests.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.dmcbig.mediapicker.GlideRequests;

import java.util.Collections;
import java.util.Set;

/**
 * Registers the app's Glide module (com.dmcbig.mediapicker.GeneratedAppGlideModule) under the
 * name Glide looks up, and has Glide hand out GlideRequests; written by hand, since Glide's
 * annotation processor would write GlideRequest and GlideRequests again.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  /**
   * The single delegate that all three forwarding methods share, so options and components come
   * from the same object.
   */
  private final com.dmcbig.mediapicker.GeneratedAppGlideModule appGlideModule;

  public GeneratedAppGlideModuleImpl(Context context) {
    appGlideModule = new com.dmcbig.mediapicker.GeneratedAppGlideModule();
  }

  @Override
  public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(@NonNull Context context, @NonNull Glide glide,
      @NonNull Registry registry) {
    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    return appGlideModule.isManifestParsingEnabled();
  }

  @Override
  @NonNull
  public Set<Class<?>> getExcludedModuleClasses() {
    // The set is empty and immutable, so no module class is excluded.
    return Collections.emptySet();
  }

  @Override
  @NonNull
  RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
    // Each build call returns a new GlideRequests for the given lifecycle and tree node.
    return new RequestManagerRetriever.RequestManagerFactory() {
      @NonNull
      @Override
      public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
          @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        return new GlideRequests(glide, lifecycle, treeNode, context);
      }
    };
  }
}
