/*
 * Finds a channel string for the installed app. getChannel first scans the APK's zip entries for a
 * name containing "aschannel_". Only if that yields nothing does it read the "aschannel" meta-data
 * value from the manifest. Failures in either step are printed and end in an empty string, never
 * null.
 */
package com.dratazo.reward;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Channel
 */

public class ChannelUtils
{
    /**
     * A null context gives an empty string right away, so callers can skip a null check on the
     * result.
     */
    public static String getChannel(Context context)
    {
        if (context == null)
        {
            return "";
        }

        String channel = readChannelFromApk(context);

        // The manifest lookup runs only when the APK scan found no marker entry or an empty
        // suffix.
        if (TextUtils.isEmpty(channel)) // try to get it again
        {
            PackageManager pm = context.getPackageManager();
            String pkgName = context.getPackageName();
            ApplicationInfo appInfo = null;
            try
            {
                appInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
                // When the manifest has no meta-data, metaData is null and the resulting exception
                // is caught like any other, leaving channel empty.
                channel = appInfo.metaData.getString("aschannel");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(channel))
            {
                channel = "";
            }
        }

        return channel;
    }

    /**
     * Opens the installed APK at sourceDir as a zip and returns the text after the marker, or an
     * empty string when no entry matches or the file cannot be read.
     */
    public static String readChannelFromApk(Context context)
    {
        String channel = "";
        String apkPath = null;
        ZipFile zipFile = null;
        ApplicationInfo ai = context.getApplicationInfo();
        apkPath = ai.sourceDir;
        try
        {
            zipFile = new ZipFile(apkPath);
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements())
            {
                String path = ((ZipEntry) entries.nextElement()).getName();
                // The first entry containing the marker wins, and the channel is whatever follows
                // its last "aschannel_". For example, "META-INF/aschannel_abc" gives "abc".
                if (path.contains("aschannel_"))
                {
                    channel = path.substring(path.lastIndexOf("aschannel_") + "aschannel_".length());
                    break;
                }

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

        }
        finally
        {
            // The finally block closes the zip on both the normal and the exception path, and a
            // failed close is only printed.
            if (zipFile != null)
            {
                try
                {
                    zipFile.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return channel;
    }
}
