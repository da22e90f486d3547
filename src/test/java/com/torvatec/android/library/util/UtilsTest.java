/*
 * Robolectric tests for the library's helpers: MD5 password hashing, a bitmap's round trip through
 * Base64, the network and installed-app checks, the Security helper's package name and APK
 * signature check, and ImageCache, whose entries are read back from memory and, through a fresh
 * instance, from storage. The tests use Robolectric shadows to cut the active network and to
 * install a package.
 */
package com.torvatec.android.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import net.iharder.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void passwordsAreHashedAndBitmapsSurviveBase64() {
		// The widely known MD5 of "password", as 32 lowercase hex digits.
		assertEquals("5f933566e6a228758725650790720349", Utils.md5password("password"));
		Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		// Only the size survives the check; pixel values are not compared.
		Bitmap decoded = Utils.getBitmapFromBase64String(Utils.getBase64StringFromBitmap(bitmap));
		assertEquals(3, decoded.getWidth());
		assertEquals(2, decoded.getHeight());
	}

	@Test
	public void theConnectionAndTheInstalledAppsAreChecked() {
		Application context = RuntimeEnvironment.getApplication();
		assertTrue(Utils.checkConnection(context));
		// Robolectric starts with an active network; with no active network info, checkConnection
		// must report false.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(Utils.checkConnection(context));

		assertFalse(Utils.isApplicationInstalled(context, "com.android.vending"));
		PackageInfo market = new PackageInfo();
		market.packageName = "com.android.vending";
		shadowOf(context.getPackageManager()).installPackage(market);
		assertTrue(Utils.isApplicationInstalled(context, "com.android.vending"));
	}

	@Test
	public void theSecurityNameNamesTheVersionAndABadSignatureFailsTheApkCheck() throws Exception {
		Application context = RuntimeEnvironment.getApplication();
		assertEquals("com.synetix.android.crazyshuttle-1.0-1", Security.getSecurityName(context, context.getPackageName()));
		// An unknown package gives null rather than an exception.
		assertNull(Security.getSecurityName(context, "no.such.package"));

		// The installed package is the build's resource package, which this signature does not sign
		assertFalse(Security.checkApkIntegrity(context, Base64.encodeBytes(new byte[128])));
	}

	@Test
	public void theImageCacheKeepsBitmapsInMemoryAndInSqlite() {
		Context context = RuntimeEnvironment.getApplication();
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		ImageCache cache = new ImageCache(context);
		cache.addBitmapToCache("avatar", "http://images.example/avatar.png", bitmap, true);
		// A memory hit returns the very same Bitmap object, not a copy.
		assertSame(bitmap, cache.getBitmapFromCache("avatar", false));

		cache.clearCache();
		// clearCache empties only the memory layer; a fresh instance asked with true still reads
		// the 4-pixel-wide bitmap back.
		assertNull(cache.getBitmapFromCache("avatar", false));
		assertEquals(4, new ImageCache(context).getBitmapFromCache("avatar", true).getWidth());

		// Past its capacity the memory cache keeps the eldest bitmap by a soft reference
		ImageCache small = new ImageCache(context, 2, 1000);
		for (String id : new String[] { "a", "b", "c" }) {
			small.addBitmapToCache(id, "http://images.example/" + id, bitmap, false);
		}
		// assertSame holds only while the garbage collector has not cleared the soft reference.
		assertSame(bitmap, small.getBitmapFromCache("a", false));
	}
}
