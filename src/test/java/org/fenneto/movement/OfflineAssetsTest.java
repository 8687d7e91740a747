/*
 * Uses the custom shadows ShadowRootAssetList and ShadowWallpaperManagerSdk35, and marks external
 * storage as mounted before each test. In the first test the server fails, and accepting the
 * offline offer reaches the menu built from the assets. The second test opens the deprecated
 * gallery directly with a gallery info extra. It then exports an image from the full-size viewer
 * and sets it as wallpaper.
 */
package org.fenneto.movement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import org.fenneto.movement.helper.Store;

/**
 * A device in the Netherlands: the test assets hold a folder nl_nl, so content and images come
 * from the assets, the deprecated gallery shows them and export copies them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "nl-rNL", shadows = {ShadowRootAssetList.class, ShadowWallpaperManagerSdk35.class})
public class OfflineAssetsTest {
	@Before
	public void mountStorage() {
		// Export to the SD card needs storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void contentComesFromTheAssets() throws Exception {
		try (ContentServer server = new ContentServer()) {
			Host host = Host.launch();
			// The empty server answers 404, so the app offers offline content; accepting it loads
			// nl_nl's menu, titled Nederland, from the assets.
			host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertEquals("Nederland", host.waitFor(ListMenuView.class).mTextViewNavi.getText().toString());
		}
	}

	@Test
	public void theDeprecatedGalleryShowsAssetImagesAndTheViewerExportsAndSetsThem() {
		FinalGalleryInfo gallery = new FinalGalleryInfo();
		gallery.setWindowTitle("Holland");
		for (String name : new String[] {"nl_nl/tulip.png", "nl_nl/canal.png"}) {
			FinalGalleryItem item = new FinalGalleryItem();
			item.setImgFileName(name);
			gallery.addItem(item);
		}
		Host host = new Host(null);
		// The gallery info travels whole in the intent, under the key the gallery reads.
		host.open(new Intent(RuntimeEnvironment.getApplication(), FinalGalleryView2.class)
				.putExtra("org.fenneto.movement.gallery_info", gallery), -1);
		FinalGalleryView2 view = (FinalGalleryView2) host.top();
		assertEquals("Holland", view.mTextViewNavi.getText().toString());
		Gallery images = view.findViewById(R.id.GalleryView);
		assertEquals(2, images.getAdapter().getCount());
		// Row 1 decodes canal.png from the assets into a bitmap.
		assertNotNull(((BitmapDrawable) ((ImageView) images.getAdapter().getView(1, null, images)).getDrawable()).getBitmap());

		// Tapping row 1 opens the viewer on canal.png.
		Host.tap(images, 1);
		FinalGalleryImageView viewer = host.waitFor(FinalGalleryImageView.class);
		assertTrue(shadowOf(viewer).clickMenuItem(R.id.MenuItemExportImageToSD));
		// The exported file keeps the asset's base name inside the SD-card image folder, and the
		// dialog shows its full path.
		File exported = new File(Store.getPathToExternalStorage(), "canal.png");
		assertTrue(exported.length() > 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(exported.getAbsolutePath(), shadowOf(dialog).getMessage().toString());

		assertTrue(shadowOf(viewer).clickMenuItem(R.id.MenuItemSetAsWallpaper));
		// ShadowWallpaperManagerSdk35.sWallpaper holds the bitmap that was set as wallpaper.
		assertEquals(40, ShadowWallpaperManagerSdk35.sWallpaper.getWidth());
		assertEquals(viewer.getString(R.string.wallpaper_set), ShadowToast.getTextOfLatestToast());
		// After setting the wallpaper, the viewer starts a home-screen intent, which Host records
		// in mOtherApps as another app's.
		host.until(() -> !host.mOtherApps.isEmpty());
		assertEquals(Intent.CATEGORY_HOME, host.mOtherApps.get(0).getCategories().iterator().next());
	}
}
