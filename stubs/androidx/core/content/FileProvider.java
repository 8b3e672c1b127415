/*
 * Stand-in for androidx.core's FileProvider (androidx is not served here): the content URI of a
 * file under the cache's omoji folder, content://authority/omoji/name.
 */
package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {
    public static Uri getUriForFile(Context context, String authority, File file) {
        return new Uri.Builder().scheme("content").authority(authority)
                .appendPath("omoji").appendPath(file.getName()).build();
    }
}
