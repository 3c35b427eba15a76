/*
 * Wraps Glide's RequestBuilder so the chained option and load calls shown here return GlideRequest
 * instead of the base builder type. Each override forwards to the parent and casts the result
 * back, so a caller can keep chaining on this type. Instances come from GlideRequests.as, which
 * passes the Glide instance, the request manager and the target class. The copy constructor
 * derives a builder with a new target class from an existing one, which is how the download-only
 * path gets a File request. No state is added here; every option lives in the parent builder.
 */
package com.dmcbig.mediapicker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;
import java.util.List;

/**
 * TranscodeType is what the load finally produces, such as Drawable, Bitmap, GifDrawable or File,
 * and every override keeps it, so a GlideRequest<Bitmap> stays one through the whole chain.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
  /**
   * Copy constructor: starts from the other builder's settings but targets transcodeClass;
   * getDownloadOnlyRequest uses it to turn this builder into a File request.
   */
  GlideRequest(Class<TranscodeType> transcodeClass, RequestBuilder<?> other) {
    super(transcodeClass, other);
  }

  /**
   * Builds a fresh request bound to a Glide instance and a RequestManager; GlideRequests.as
   * creates builders this way, so their requests follow that manager's lifecycle.
   */
  GlideRequest(Glide glide, RequestManager requestManager,
      Class<TranscodeType> transcodeClass, Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  /**
   * Parent hook for download-only loads: copies this builder's settings into a File-typed
   * GlideRequest, then applies the parent's DOWNLOAD_ONLY_OPTIONS last so they overwrite any
   * matching options already set.
   */
  @Override
  protected GlideRequest<File> getDownloadOnlyRequest() {
    return new GlideRequest<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
  }

  /**
   * Loads at a fraction of the target size, limited by the annotation to 0.0–1.0; 0.5 on a 200x100
   * target requests 100x50. Like every override below, it only forwards to the parent and casts
   * the result back.
   */
  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> sizeMultiplier(
      @FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
    return (GlideRequest<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
  }

  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool(
      boolean flag) {
    return (GlideRequest<TranscodeType>) super
        .useUnlimitedSourceGeneratorsPool(flag);
  }

  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> useAnimationPool(
      boolean flag) {
    return (GlideRequest<TranscodeType>) super.useAnimationPool(flag);
  }

  /**
   * With true the load is served only from memory or disk cache and fails rather than fetching
   * from the source.
   */
  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> onlyRetrieveFromCache(
      boolean flag) {
    return (GlideRequest<TranscodeType>) super
        .onlyRetrieveFromCache(flag);
  }

  /**
   * Chooses whether source data, decoded resources, both or neither are kept in the disk cache for
   * this load.
   */
  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> diskCacheStrategy(
      @NonNull DiskCacheStrategy strategy) {
    return (GlideRequest<TranscodeType>) super.diskCacheStrategy(strategy);
  }

  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> priority(@NonNull Priority priority) {
    return (GlideRequest<TranscodeType>) super.priority(priority);
  }

  /**
   * Placeholder, fallback and error each take a Drawable or a resource id: the placeholder shows
   * while loading, the fallback when the model is null, the error drawable when the load fails.
   */
  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> placeholder(
      @Nullable Drawable drawable) {
    return (GlideRequest<TranscodeType>) super.placeholder(drawable);
  }

  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> placeholder(@DrawableRes int id) {
    return (GlideRequest<TranscodeType>) super.placeholder(id);
  }

  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> fallback(@Nullable Drawable drawable) {
    return (GlideRequest<TranscodeType>) super.fallback(drawable);
  }

  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> fallback(@DrawableRes int id) {
    return (GlideRequest<TranscodeType>) super.fallback(id);
  }

  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> error(@Nullable Drawable drawable) {
    return (GlideRequest<TranscodeType>) super.error(drawable);
  }

  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> error(@DrawableRes int id) {
    return (GlideRequest<TranscodeType>) super.error(id);
  }

  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> theme(
      @Nullable Resources.Theme theme) {
    return (GlideRequest<TranscodeType>) super.theme(theme);
  }

  /**
   * true bypasses the in-memory cache only; disk caching is still governed by diskCacheStrategy.
   */
  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> skipMemoryCache(
      boolean flag) {
    return (GlideRequest<TranscodeType>) super.skipMemoryCache(flag);
  }

  /**
   * Fixes the requested size instead of measuring the target view; override(300, 200) asks for
   * 300x200 before the downsample strategy applies.
   */
  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> override(int width, int height) {
    return (GlideRequest<TranscodeType>) super.override(width, height);
  }

  /**
   * Square shorthand: override(200) requests the same size as override(200, 200).
   */
  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> override(int size) {
    return (GlideRequest<TranscodeType>) super.override(size);
  }

  /**
   * Extra key mixed into this load's cache entries, so changing it, for example to a file's
   * modification time, makes older entries miss.
   */
  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> signature(@NonNull Key key) {
    return (GlideRequest<TranscodeType>) super.signature(key);
  }

  /**
   * Stores a typed option value that decoders and loaders look up by its Option key.
   */
  @SuppressWarnings("unchecked")
  @Override
  public <Y> GlideRequest<TranscodeType> set(
      @NonNull Option<Y> option, @NonNull Y y) {
    return (GlideRequest<TranscodeType>) super.set(option, y);
  }

  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> decode(
      @NonNull Class<?> aClass) {
    return (GlideRequest<TranscodeType>) super.decode(aClass);
  }

  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> encodeFormat(
      @NonNull Bitmap.CompressFormat compressFormat) {
    return (GlideRequest<TranscodeType>) super.encodeFormat(compressFormat);
  }

  /**
   * Compression quality from 0 to 100, as in Bitmap.compress, used when encoding bitmaps for the
   * disk cache.
   */
  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> encodeQuality(int i) {
    return (GlideRequest<TranscodeType>) super.encodeQuality(i);
  }

  /**
   * Position of the video frame to decode, in microseconds; 2000000 picks the frame at two
   * seconds.
   */
  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> frame(long l) {
    return (GlideRequest<TranscodeType>) super.frame(l);
  }

  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> format(@NonNull DecodeFormat decodeFormat) {
    return (GlideRequest<TranscodeType>) super.format(decodeFormat);
  }

  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> disallowHardwareConfig() {
    return (GlideRequest<TranscodeType>) super.disallowHardwareConfig();
  }

  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> downsample(
      @NonNull DownsampleStrategy strategy) {
    return (GlideRequest<TranscodeType>) super.downsample(strategy);
  }

  /**
   * Timeout in milliseconds for network loads made through Glide's HTTP loader.
   */
  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> timeout(int i) {
    return (GlideRequest<TranscodeType>) super.timeout(i);
  }

  /**
   * The optional forms apply the transformation only to resource types that support it and skip
   * the rest, while the plain forms such as centerCrop fail the load for an unsupported type.
   */
  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> optionalCenterCrop() {
    return (GlideRequest<TranscodeType>) super.optionalCenterCrop();
  }

  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> centerCrop() {
    return (GlideRequest<TranscodeType>) super.centerCrop();
  }

  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> optionalFitCenter() {
    return (GlideRequest<TranscodeType>) super.optionalFitCenter();
  }

  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> fitCenter() {
    return (GlideRequest<TranscodeType>) super.fitCenter();
  }

  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> optionalCenterInside() {
    return (GlideRequest<TranscodeType>) super.optionalCenterInside();
  }

  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> centerInside() {
    return (GlideRequest<TranscodeType>) super.centerInside();
  }

  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> optionalCircleCrop() {
    return (GlideRequest<TranscodeType>) super.optionalCircleCrop();
  }

  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> circleCrop() {
    return (GlideRequest<TranscodeType>) super.circleCrop();
  }

  /**
   * Replaces earlier transformations with this one for bitmaps and bitmap-backed drawables.
   */
  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> transform(
      @NonNull Transformation<Bitmap> transformation) {
    return (GlideRequest<TranscodeType>) super.transform(transformation);
  }

  /**
   * Applies all the given transformations in order, for example a crop followed by rounded
   * corners.
   */
  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> transform(
      Transformation<Bitmap>... transformations) {
    return (GlideRequest<TranscodeType>) super.transform(transformations);
  }

  /**
   * Deprecated alias of the varargs transform above.
   */
  @SuppressWarnings({"unchecked", "deprecation"})
  @Override
  @Deprecated
  public GlideRequest<TranscodeType> transforms(
      Transformation<Bitmap>... transformations) {
    return (GlideRequest<TranscodeType>) super.transforms(transformations);
  }

  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> optionalTransform(
      @NonNull Transformation<Bitmap> transformation) {
    return (GlideRequest<TranscodeType>) super.optionalTransform(transformation);
  }

  /**
   * Class-keyed form: the transformation is used only when the decoded resource is of aClass; the
   * optional variant silently skips other types, while transform below requires a match.
   */
  @SuppressWarnings("unchecked")
  @Override
  public <Y> GlideRequest<TranscodeType> optionalTransform(
      @NonNull Class<Y> aClass, @NonNull Transformation<Y> transformation) {
    return (GlideRequest<TranscodeType>) super
        .optionalTransform(aClass, transformation);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <Y> GlideRequest<TranscodeType> transform(
      @NonNull Class<Y> aClass, @NonNull Transformation<Y> transformation) {
    return (GlideRequest<TranscodeType>) super.transform(aClass, transformation);
  }

  /**
   * Clears every transformation, including the defaults an ImageView target would otherwise add
   * from its scale type.
   */
  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> dontTransform() {
    return (GlideRequest<TranscodeType>) super.dontTransform();
  }

  /**
   * Turns off the arrival transition and GIF animation for this load.
   */
  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> dontAnimate() {
    return (GlideRequest<TranscodeType>) super.dontAnimate();
  }

  /**
   * Freezes these options, so any later change throws instead of altering an instance that may be
   * shared.
   */
  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> lock() {
    return (GlideRequest<TranscodeType>) super.lock();
  }

  /**
   * Locks the options but sends each later change to a copy, so a shared base can be customised
   * per call without being mutated.
   */
  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> autoClone() {
    return (GlideRequest<TranscodeType>) super.autoClone();
  }

  /**
   * Merges o's settings over the current ones: fields set in o overwrite, all others keep their
   * value.
   */
  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> apply(BaseRequestOptions<?> o) {
    return (GlideRequest<TranscodeType>) super.apply(o);
  }

  /**
   * Sets the animation run when the resource arrives, such as a cross-fade; the bound limits it to
   * transitions that accept TranscodeType or a supertype.
   */
  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> transition(
      @NonNull TransitionOptions<?, ? super TranscodeType> o) {
    return (GlideRequest<TranscodeType>) super.transition(o);
  }

  /**
   * listener replaces every listener added so far, while addListener below appends, so calling
   * listener after addListener drops the earlier one.
   */
  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> listener(
      @Nullable RequestListener<TranscodeType> requestListener) {
    return (GlideRequest<TranscodeType>) super.listener(requestListener);
  }

  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> addListener(
      RequestListener<TranscodeType> requestListener) {
    return (GlideRequest<TranscodeType>) super.addListener(requestListener);
  }

  /**
   * Request started only when this one fails; its result then takes the place of the error
   * drawable.
   */
  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> error(
      @Nullable RequestBuilder<TranscodeType> requestBuilder) {
    return (GlideRequest<TranscodeType>) super.error(requestBuilder);
  }

  /**
   * Builds the error request from a model, loaded with a copy of this builder's options.
   */
  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> error(@Nullable Object o) {
    return (GlideRequest<TranscodeType>) super.error(o);
  }

  /**
   * Runs a smaller request alongside the main one and shows it until the full result arrives; a
   * thumbnail finishing after the full load is discarded.
   */
  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> thumbnail(
      @Nullable RequestBuilder<TranscodeType> requestBuilder) {
    return (GlideRequest<TranscodeType>) super.thumbnail(requestBuilder);
  }

  @SuppressWarnings({"unchecked", "varargs"})
  @Override
  @SafeVarargs
  public final GlideRequest<TranscodeType> thumbnail(
      @Nullable RequestBuilder<TranscodeType>... requestBuilders) {
    return (GlideRequest<TranscodeType>) super.thumbnail(requestBuilders);
  }

  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> thumbnail(
      @Nullable List<RequestBuilder<TranscodeType>> builders) {
    return (GlideRequest<TranscodeType>) super.thumbnail(builders);
  }

  /**
   * Deprecated fraction form: loads the same model as a thumbnail at sizeMultiplier of the target
   * size, so 0.1 gives a tenth.
   */
  @SuppressWarnings("unchecked")
  @Override
  @Deprecated
  public GlideRequest<TranscodeType> thumbnail(float sizeMultiplier) {
    return (GlideRequest<TranscodeType>) super.thumbnail(sizeMultiplier);
  }

  /**
   * Sets the model to load; the typed overloads below route each kind of model to the matching
   * loader, and a null model ends in the fallback or error drawable.
   */
  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> load(@Nullable Object o) {
    return (GlideRequest<TranscodeType>) super.load(o);
  }

  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> load(@Nullable Bitmap bitmap) {
    return (GlideRequest<TranscodeType>) super.load(bitmap);
  }

  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> load(@Nullable Drawable drawable) {
    return (GlideRequest<TranscodeType>) super.load(drawable);
  }

  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> load(@Nullable String string) {
    return (GlideRequest<TranscodeType>) super.load(string);
  }

  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> load(@Nullable Uri uri) {
    return (GlideRequest<TranscodeType>) super.load(uri);
  }

  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> load(@Nullable File file) {
    return (GlideRequest<TranscodeType>) super.load(file);
  }

  /**
   * Resource id from res/raw or res/drawable, as the annotations allow.
   */
  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> load(@RawRes @DrawableRes @Nullable Integer integer) {
    return (GlideRequest<TranscodeType>) super.load(integer);
  }

  /**
   * URL form is deprecated in Glide; a String or Uri loads the same address.
   */
  @SuppressWarnings({"unchecked", "deprecation"})
  @Override
  @Deprecated
  public GlideRequest<TranscodeType> load(@Nullable URL url) {
    return (GlideRequest<TranscodeType>) super.load(url);
  }

  /**
   * Encoded image bytes already in memory, such as a downloaded JPEG.
   */
  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> load(@Nullable byte[] bytes) {
    return (GlideRequest<TranscodeType>) super.load(bytes);
  }

  /**
   * Copies the builder and its options and casts the copy back, so later edits to the copy leave
   * this instance unchanged.
   */
  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> clone() {
    return (GlideRequest<TranscodeType>) super.clone();
  }
}
