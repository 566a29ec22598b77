/*
 * Stand-in for the com.black.tools helper library, which no registry serves: a small working
 * replacement with only the members the project calls.
 */
package com.black.tools.data;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipBoardUtils {
    public static boolean setSysClipboardText(Context context, String text) {
        ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clip == null) {
            return false;
        }
        clip.setPrimaryClip(ClipData.newPlainText("text", text));
        return true;
    }
}
