/*
 * Inspects the device and the installed package: one check looks for ad-blocking tools, another
 * verifies the installed APK file against a signature, and a third builds an identifier string for
 * a package. The ad-blocker check scans launcher activities for a fixed list of package names, and
 * only if none match does it do DNS lookups of four ad-server hosts. checkApkIntegrity decodes the
 * embedded key with decodePublicKey, opens the APK with getApkAsByte, and streams the file through
 * an RSA signature verifier. Most setup failures in that path return true; false comes from a
 * failed verification or an exception while reading and verifying.
 */
package com.torvatec.android.library.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

import net.iharder.Base64;

public class Security {

    private static final String LOG_TAG = Security.class.getSimpleName();

    // Base64-encoded public key used to verify the APK signature.
    private static final String publicKeyBase64 = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC4wQjD38k3TcURdoYuANGRybA1249xuLvcfcqUJjQUe69C8jXnWzM0wdr4j9c/6h+aS1WrgDO4IQsoI4wohiPj52zDoApMrNLoXNpoSzr1hrpwaJh4Gr4GkgyBY3FzoovbdIxDNvnShQSRTCvzx38Dubcw2GQ7vlXq/nMJtb74wwIDAQAB";

    /**
     * Private so the class is used only through its static methods.
     */
    private Security() { }

    /**
     * Returns true when an app from the name list has a launcher activity, or when any listed ad
     * host resolves to 127.0.0.1.
     */
    public static boolean adBlockerExists(Context context) {
        boolean adBlockerInstalled = false;
        // Asks the package manager for every activity that can appear in the launcher, so apps
        // with no launcher entry are never matched.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> mIntents = pm.queryIntentActivities(mainIntent, 0);
        for(int i = 0 ; i < mIntents.size(); i++) {
            String applicationPackageName = mIntents.get(i).activityInfo.applicationInfo.packageName;
            if (applicationPackageName.compareTo("de.ub0r.android.adBlock") == 0) { adBlockerInstalled = true; break; }
            if (applicationPackageName.compareTo("de.ub0r.android.adBlock") == 0) { adBlockerInstalled = true; break; }
            if (applicationPackageName.compareTo("com.droidlab.adblocker") == 0) { adBlockerInstalled = true; break; }
            if (applicationPackageName.compareTo("com.bigtincan.android.adfree") == 0) { adBlockerInstalled = true; break; }
            if (applicationPackageName.compareTo("com.canvs2321.absolute.system") == 0) { adBlockerInstalled = true; break; }
            if (applicationPackageName.compareTo("org.adaway") == 0) { adBlockerInstalled = true; break; }
            if (applicationPackageName.compareTo("com.sajarvis.adninja") == 0) { adBlockerInstalled = true; break; }
            if (applicationPackageName.compareTo("net.xdevelop.adblocker") == 0) { adBlockerInstalled = true; break; }
            if (applicationPackageName.compareTo("net.xdevelop.adblocker_t") == 0) { adBlockerInstalled = true; break; }
            if (applicationPackageName.compareTo("com.droidgram.spareparts") == 0) { adBlockerInstalled = true; break; }
            if (applicationPackageName.compareTo("com.hexview.android.netspector") == 0) { adBlockerInstalled = true; break; }
            if (applicationPackageName.compareTo("waterdev.adremoval") == 0) { adBlockerInstalled = true; break; }
            if (applicationPackageName.compareTo("soapbox.sym3try.andguardpro") == 0) { adBlockerInstalled = true; break; }
            if (applicationPackageName.compareTo("soapbox.sym3try.andguard") == 0) { adBlockerInstalled = true; break; }
            if (applicationPackageName.compareTo("com.adkiller.mobi") == 0) { adBlockerInstalled = true; break; }
            if (applicationPackageName.compareTo("com.galoula.Privoxy") == 0) { adBlockerInstalled = true; break; }
            if (applicationPackageName.compareTo("com.jrummy.liberty.toolboxpro") == 0) { adBlockerInstalled = true; break; }
            if (applicationPackageName.compareTo("com.jrummy.droidx.overclock") == 0) { adBlockerInstalled = true; break; }
        }
        // Returns early so the network lookups below run only when no package matched.
        if (adBlockerInstalled) return adBlockerInstalled;
        // ad hosts resolved to localhost indicate a hosts-file based blocker
        try {
            // The lookups stop at the first host that resolves to loopback; an
            // UnknownHostException for any host ends the check, and the result stays false.
            if ((InetAddress.getByName("a.admob.com").getHostAddress().equals("127.0.0.1")) ||
                    (InetAddress.getByName("mm.admob.com").getHostAddress().equals("127.0.0.1")) ||
                    (InetAddress.getByName("p.admob.com").getHostAddress().equals("127.0.0.1")) ||
                    (InetAddress.getByName("r.admob.com").getHostAddress().equals("127.0.0.1")))
                adBlockerInstalled = true;
        } catch (UnknownHostException e) { }
        return adBlockerInstalled;
    }

    public static boolean apkIsReadyToRelease(Context context) {
        boolean isReadyToRelease = true;
        return isReadyToRelease;
    }

    /**
     * Returns false when the APK's bytes do not match the Base64 testSignature under the embedded
     * key, or when reading or verifying throws; missing key, missing file, no RSA support or a bad
     * key spec all return true.
     */
    public static boolean checkApkIntegrity(Context context, String testSignature) {
        boolean res = true;

        Signature sig = null;
        PublicKey testPublicKey = null;
        // The buffer is reused for every read, so the whole file is never held in memory at once.
        byte buffer [] = new byte [8192];

        byte[] testKey = decodePublicKey();

        if (testKey == null) return true;
        FileInputStream apkIs = getApkAsByte(context);
        if (apkIs == null) return true;
        KeyFactory origFactory;
        try {
            origFactory = KeyFactory.getInstance("RSA");

        }
        catch (NoSuchAlgorithmException e) {

            return true;
        }
        // The decoded bytes are read as an X.509 SubjectPublicKeyInfo structure.
        X509EncodedKeySpec testKS = new X509EncodedKeySpec(testKey);
        try {
            testPublicKey = origFactory.generatePublic(testKS);

        } catch (InvalidKeySpecException e1) {
            return true;
        }



        try {
            sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(testPublicKey);
            int count;
            while (true) {
                count = apkIs.read(buffer);
                // read returns -1 at end of file; for a 20000-byte file the loop gets 8192, 8192
                // and 3616 bytes, then stops.
                if (count <= 0) {
                    break;
                }
                // Passing count rather than the buffer length keeps stale bytes from a previous
                // read out of the last partial chunk.
                sig.update(buffer, 0, count);
            }

            // A decode failure here throws IOException, which the final catch turns into false.
            if (!sig.verify(Base64.decode(testSignature))) {
                return false;
            }

        }
        catch (NoSuchAlgorithmException e2) {
        }
        catch (InvalidKeyException e3) {
        }
        catch (SignatureException e4) {
            res = false;
        }
        catch (Exception e) {
            res = false;
        }

        return res;
    }

    /**
     * The caller owns the returned stream; null means the file could not be opened.
     */
    public static FileInputStream getApkAsByte(Context context) {
        String apkPath;
        // Below SDK level 8, the path is built from the package name; later levels ask the context
        // for the code path.
        if (new Integer(Build.VERSION.SDK).intValue() < 8) {
            apkPath = "/data/app/" + context.getPackageName() + ".apk";
        } else {
            apkPath = context.getPackageCodePath();
        }
        FileInputStream fisCode = null;
        try {
            fisCode = new FileInputStream(new File(apkPath));
        } catch (Exception e) {
        }
        return fisCode;
    }

    public static byte[] decodePublicKey() {
        byte[] decodedKey = null;
        try {
            // A decode failure yields null, which checkApkIntegrity treats as a pass.
            decodedKey = Base64.decode(publicKeyBase64);
        } catch (IOException e) { }
        return decodedKey;
    }

    /**
     * Returns null when the package is not installed; otherwise, for example, package
     * com.example.app with version "1.2 beta" and code 12 gives "com.example.app-1.2%20beta-12".
     */
    public static String getSecurityName(Context context, String packageName) {
        PackageInfo pinfo = null;
        try {
            pinfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        StringBuilder b = new StringBuilder();
        b.append(packageName);
        b.append("-");
        b.append(pinfo.versionName.replace(" ", "%20"));
        b.append("-");
        b.append(pinfo.versionCode);
        return b.toString();
    }

}
