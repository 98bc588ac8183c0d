/*
 * Turns a Uri into a Drawable and keeps only the last Uri and its result, so repeated loads of the
 * same Uri reuse one object. content and file Uris are opened through the ContentResolver; any
 * other Uri text is treated as a file path.
 */
package com.valreren.firefly.ios.lock.screen;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import java.io.InputStream;

public final class UriDrawableLoader {

	/**
	 * Cached drawable
	 */
	private Drawable cachedDrawable;

	/**
	 * Cached URI
	 */
	private Uri cachedUri = null;

	/**
	 * Loads a drawable
	 * 
	 * @param uri
	 *            URI
	 * @param context
	 *            Context
	 * @return Drawable
	 */
	public Drawable load(Uri uri, Context context) {
		// A null uri returns the previous Drawable unchanged. A cached Uri whose decode gave null
		// is retried on every call, and a new Uri replaces the cache even if its decode then
		// fails, leaving null.
		if (uri != null) {
			if (uri.equals(cachedUri)) {
				if (cachedDrawable != null) {
					return cachedDrawable;
				}
			} else {
				cachedUri = uri;
			}
			cachedDrawable = resolveDrawable(uri, context);
		}
		return cachedDrawable;
	}

	/**
	 * Loads a drawable
	 * 
	 * @param uri
	 *            URI
	 * @param context
	 *            Context
	 * @return Drawable
	 */
	private static Drawable resolveDrawable(Uri uri, Context context) {
		Drawable drawable = null;
		if (uri != null) {
			String scheme = uri.getScheme();
			if (ContentResolver.SCHEME_CONTENT.equals(scheme)
					|| ContentResolver.SCHEME_FILE.equals(scheme)) {
				// try-with-resources closes the stream; any exception, such as a missing file, is
				// logged and leaves drawable null.
				try (InputStream stream = context.getContentResolver()
						.openInputStream(uri)) {
					drawable = Drawable.createFromStream(stream, null);
				} catch (Exception e) {
					Log.w("UriToDrawable", "Unable to open content: " + uri, e);
				}
			} else {
				// Other or missing schemes pass the Uri's full text to createFromPath, for example
				// "/sdcard/a.png".
				drawable = Drawable.createFromPath(uri.toString());
			}

			if (drawable == null) {
				Log.i("UriToDrawable", "resolveUri failed on bad bitmap uri: "
						+ uri);
			}
		}
		return drawable;
	}
}
