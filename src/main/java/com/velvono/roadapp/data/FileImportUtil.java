/*
 * Turns a picked Uri into what an import screen can check: a display name, whether that name ends
 * with an accepted extension, and where possible an absolute filesystem path. resolveFileName asks
 * the content resolver for the display name and falls back to the Uri's last path segment. Its
 * result can go straight into hasAllowedExtension. resolveRealPath works on its own, choosing a
 * strategy by the Uri authority and returning null whenever no path can be worked out. The class
 * holds no state and cannot be instantiated.
 */
package com.velvono.roadapp.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;

public class FileImportUtil {
    private FileImportUtil() {
    }

    public static String resolveFileName(Context context, Uri uri) {
        String displayName = null;
        // Only content Uris are queried; file and other schemes go straight to the path-segment
        // fallback.
        if ("content".equals(uri.getScheme())) {
            // Any failure of the query, such as a missing permission or provider, is swallowed so
            // the fallback below still runs. Try-with-resources closes the cursor either way.
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    // A missing column (index -1) or a SQL NULL leaves displayName null, so the
                    // fallback is used.
                    if (idx >= 0 && !cursor.isNull(idx)) {
                        displayName = cursor.getString(idx);
                    }
                }
            } catch (Exception ignored) {
            }
        }
        if (displayName == null) {
            // For document Uris the decoded last segment can be a whole document id containing
            // slashes, e.g. primary:Download/a.csv yields a.csv after the last slash. A Uri with
            // no path leaves the result null.
            String segment = uri.getLastPathSegment();
            if (segment != null) {
                int slash = segment.lastIndexOf('/');
                displayName = slash >= 0 ? segment.substring(slash + 1) : segment;
            }
        }
        return displayName;
    }

    /**
     * Compares the extension including its dot and ignores case: report.CSV with ".csv" gives
     * true, but "csv" without a dot never matches. Names with no dot or ending in a dot are
     * rejected, and null entries in allowedExtensions are skipped.
     */
    public static boolean hasAllowedExtension(String fileName, String... allowedExtensions) {
        if (fileName == null || fileName.isEmpty()) {
            return false;
        }
        String lower = fileName.toLowerCase();
        int dot = lower.lastIndexOf('.');
        if (dot < 0 || dot == lower.length() - 1) {
            return false;
        }
        String ext = lower.substring(dot);
        for (String allowed : allowedExtensions) {
            if (allowed != null && ext.equals(allowed.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns an absolute path for external-storage, Downloads and media Uris. It returns null for
     * any other authority, an unexpected document id shape or any error.
     */
    public static String resolveRealPath(Context context, Uri uri) {
        try {
            // 处理外部存储提供者
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                String docId = DocumentsContract.getDocumentId(uri);
                // Document ids have the form volume:relative/path; the limit of 2 keeps any
                // further colons inside the relative path.
                String[] split = docId.split(":", 2);
                
                String type = split.length > 0 ? split[0] : null;
                String relativePath = split.length > 1 ? split[1] : null;

                if (relativePath == null) return null;

                // 主要存储 (primary)
                if ("primary".equals(type)) {
                    File dataDir = context.getExternalFilesDir(null);
                    // When the primary volume is unavailable dataDir is null and control drops to
                    // the final return null.
                    if (dataDir != null) {
                        // getExternalFilesDir is <volume>/Android/data/<package>/files, so four
                        // getParentFile steps climb to the volume root that the relative path is
                        // joined to.
                        File rootDir = dataDir.getParentFile().getParentFile().getParentFile().getParentFile();
                        return new File(rootDir, relativePath).getAbsolutePath();
                    }
                } else {
                    // 处理辅助存储，类型为卷 ID
                    // 在所有外部存储目录中寻找名称与卷 ID 匹配的目录
                    File[] mediaDirs = context.getExternalFilesDirs(null);
                    for (File mediaDir : mediaDirs) {
                        // Each per-volume app directory is climbed the same four levels. The
                        // root's directory name is then compared with the volume id taken from the
                        // document id.
                        File volRoot = mediaDir.getParentFile().getParentFile().getParentFile().getParentFile();
                        if (volRoot != null && volRoot.exists() && volRoot.getName().equals(type)) {
                            return new File(volRoot, relativePath).getAbsolutePath();
                        }
                    }
                    // No mounted volume root matched the volume id.
                    return null;
                }
            }
            // 处理下载提供者
            else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // Ids with neither the raw: nor the msf: prefix fall through to the final return
                // null.
                String docId = DocumentsContract.getDocumentId(uri);
                // 以 "raw:" 开头时直接包含路径
                if (docId != null && docId.startsWith("raw:")) {
                    // Strips the 4-character prefix; the remainder is already an absolute path.
                    return docId.substring(4);
                } 
                // 以 "msf:" 开头时通过 MediaStore 查询路径
                else if (docId != null && docId.startsWith("msf:")) {
                    // The part after msf: is a row _id in MediaStore.Downloads, whose _data column
                    // holds the path.
                    String id = docId.substring(4);
                    try (Cursor cursor = context.getContentResolver().query(
                            MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                            new String[]{"_data"},
                            "_id=?",
                            new String[]{id},
                            null)) {
                        if (cursor != null && cursor.moveToFirst()) {
                            int idx = cursor.getColumnIndex("_data");
                            if (idx >= 0 && !cursor.isNull(idx)) {
                                return cursor.getString(idx);
                            }
                        }
                    }
                }
            }
            // 处理媒体提供者
            else if ("media".equals(uri.getAuthority()) || 
                     "com.android.providers.media.documents".equals(uri.getAuthority())) {
                String[] projection = { "_data" };
                // A plain media Uri is queried as-is with no selection, so its first row supplies
                // _data.
                Uri queryUri = uri;
                String selection = null;
                String[] selectionArgs = null;
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    // Document ids look like "image:123"; the id is matched against _id in the
                    // collection for that media type.
                    String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
                    // An id without a colon cannot be split into a type and a row id.
                    if (split.length < 2) return null;
                    // Types other than image, video and audio query the general external Files
                    // collection.
                    if ("image".equals(split[0])) queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    else if ("video".equals(split[0])) queryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    else if ("audio".equals(split[0])) queryUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    else queryUri = MediaStore.Files.getContentUri("external");
                    selection = "_id=?";
                    selectionArgs = new String[]{split[1]};
                }
                // These Uris are queried for their _data column.
                try (Cursor cursor = context.getContentResolver().query(queryUri, projection, selection, selectionArgs, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        int column_index = cursor.getColumnIndex("_data");
                        if (column_index >= 0 && !cursor.isNull(column_index)) {
                            return cursor.getString(column_index);
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
            // 解析过程出现任何异常时返回 null
        }
        // Reached for unhandled authorities, missing rows, null columns and any Throwable caught
        // above.
        return null;
    }
}
