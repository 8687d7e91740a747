/*
 * Shadows AssetManager's native listing on SDK 34 and above, cutting each listed path back to its
 * first segment.
 */
package org.fenneto.movement;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Robolectric lists the assets root with nested paths ("nl_nl/main.xml"); Android lists its
 * top-level names ("nl_nl"), which App.checkAssets looks for.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class ShadowRootAssetList extends ShadowArscAssetManager14 {
	@Implementation
	protected static String[] nativeList(long ptr, String path) throws IOException {
		// The set keeps first-seen order and drops repeats, so "nl_nl/main.xml" and
		// "nl_nl/menu.xml" become a single "nl_nl".
		Set<String> names = new LinkedHashSet<>();
		for (String name : ShadowArscAssetManager14.nativeList(ptr, path)) {
			names.add(name.split("/")[0]);
		}
		return names.toArray(new String[0]);
	}
}
