package com.ralbelio.base.utils;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.ralbelio.base.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Files: where a page's data comes from, icons and MIME types by extension, sizes for display.
 */
public final class FileUtils {

    /** Prefix of a data path that names a file in the app's assets; JsonLoader reads such paths from the assets. */
    public static final String ASSETS_PREFIX = "file:///android_asset/";

    private FileUtils() {
    }

    private static boolean hasScheme(String path) {
        return path.startsWith("http://") || path.startsWith("https://") || path.startsWith(ASSETS_PREFIX);
    }

    /**
     * A data path whose default source is the assets: a URL stays as it is, anything else names a
     * file in the assets ("/json/a.json" and "json/a.json" are the same file).
     */
    public static String getDataPathDefaultAssets(Context context, String path) {
        if (hasScheme(path)) {
            return path;
        }
        return ASSETS_PREFIX + (path.startsWith("/") ? path.substring(1) : path);
    }

    /**
     * A data path whose default source is the server: a URL or an asset path stays as it is, a bare
     * address gets "http://".
     */
    public static String getDataPathDefaultHttp(Context context, String path) {
        if (hasScheme(path)) {
            return path;
        }
        return "http://" + path;
    }

    /** @return the path inside the assets when dataPath names an asset, otherwise null */
    public static String getAssetPath(String dataPath) {
        return dataPath != null && dataPath.startsWith(ASSETS_PREFIX) ? dataPath.substring(ASSETS_PREFIX.length()) : null;
    }

    public static void delete(String path) {
        new File(path).delete();
    }

    /** e.g. 512 gives "512B", 1536 gives "1.5KB", 3 145 728 gives "3MB". */
    public static String formatFileLength(long length) {
        DecimalFormat format = new DecimalFormat("#.##");
        if (length < 1024) {
            return length + "B";
        } else if (length < 1024L * 1024) {
            return format.format(length / 1024d) + "KB";
        } else if (length < 1024L * 1024 * 1024) {
            return format.format(length / (1024d * 1024)) + "MB";
        }
        return format.format(length / (1024d * 1024 * 1024)) + "GB";
    }

    private static String extensionOf(String name) {
        int dot = name.lastIndexOf('.');
        return (dot >= 0 ? name.substring(dot + 1) : name).toLowerCase(Locale.ENGLISH);
    }

    /**
     * The icon for a file, from its name or its bare extension ("a.docx" or "docx"); null gives the
     * folder icon.
     */
    public static int getFileIconRid(String nameOrExtension) {
        if (nameOrExtension == null) {
            return R.drawable.base_file_folder;
        }
        String ext = extensionOf(nameOrExtension);
        switch (ext) {
            case "doc":
            case "docx":
            case "wps":
                return R.drawable.base_file_word;
            case "xls":
            case "xlsx":
            case "et":
                return R.drawable.base_file_excel;
            case "ppt":
            case "pptx":
            case "dps":
                return R.drawable.base_file_ppt;
            case "pdf":
                return R.drawable.base_file_pdf;
            case "txt":
                return R.drawable.base_file_txt;
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "bmp":
                return R.drawable.base_file_image;
            case "zip":
            case "rar":
            case "7z":
                return R.drawable.base_file_zip;
            default:
                return R.drawable.base_file_unknown;
        }
    }

    /** The MIME type for the file's extension, or the wildcard type when it is not known. */
    public static String getMIMEType(File file) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensionOf(file.getName()));
        return type == null ? "*/*" : type;
    }

    public static Uri getFileUri(File file) {
        return Uri.fromFile(file);
    }
}
