// Stand-in for aFileChooser's com.ipaulpro.afilechooser.utils.FileUtils: file helpers.
package com.ipaulpro.afilechooser.utils;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.net.URLConnection;

public class FileUtils {

    /** The MIME type from the file name's extension; "application/octet-stream" when unknown. */
    public static String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String type = null;
        if (dot >= 0) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        }
        if (type == null) type = URLConnection.guessContentTypeFromName(name);
        return type != null ? type : "application/octet-stream";
    }
}
