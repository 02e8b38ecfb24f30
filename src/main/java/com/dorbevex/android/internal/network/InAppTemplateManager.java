/*
 * Stores in-app template archives unpacked under the app's files folder, one folder per campaign
 * id. A template counts as present when that folder's index.html exists. save clears the
 * campaign's folder and then extracts every zip entry into it. getIndexUrl gives a file URI to
 * that index, and deleteCampaignViewed removes the folder.
 */
package com.dorbevex.android.internal.network;

import android.net.Uri;

import com.dorbevex.android.internal.Hub;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Keeps the downloaded template archives unpacked, one folder per campaign, served from there.
 */
public final class InAppTemplateManager {

    private static final String INDEX = "index.html";

    private InAppTemplateManager() {
    }

    public static String getIndexUrl(String campaignId) {
        // The URI is built whether or not the file exists; isDownloaded tells which.
        return Uri.fromFile(new File(folder(campaignId), INDEX)).toString();
    }

    public static boolean isDownloaded(String campaignId) {
        return new File(folder(campaignId), INDEX).exists();
    }

    /**
     * Forgets the template of a campaign that will not show again.
     */
    public static void deleteCampaignViewed(String campaignId) {
        delete(folder(campaignId));
    }

    static void save(String campaignId, byte[] archive) throws IOException {
        File folder = folder(campaignId);
        // Old files go first, so files absent from the new archive do not linger beside it.
        delete(folder);
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(archive));
        byte[] buffer = new byte[8192];
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            File file = new File(folder, entry.getName());
            if (entry.isDirectory()) {
                file.mkdirs();
                continue;
            }
            // An archive may list a file without its directory entry, so the parent folders are
            // created for each file.
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            for (int n; (n = zip.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            out.close();
        }
        zip.close();
    }

    private static File folder(String campaignId) {
        return new File(Hub.getContext().getFilesDir(), "dorbevex_templates/" + campaignId);
    }

    /**
     * Depth-first, because File.delete removes only empty directories. A path that does not exist
     * makes listFiles return null and delete do nothing.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
