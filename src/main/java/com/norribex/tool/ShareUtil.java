/*
 * Builds share intents for image and video files and opens the system chooser so the user can pick
 * a target app. Each send method turns file paths into URIs through getFileUri, attaches them as
 * EXTRA_STREAM with a fixed text extra and a MIME type, and starts the chooser from the given
 * context.
 */
package com.norribex.tool;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

public class ShareUtil {

    private static Uri getFileUri(Context context, String str) {
        Uri fromFile;
        //注意provider的充分使用！
        if (Build.VERSION.SDK_INT >= 24) {
            fromFile = FileProvider.getUriForFile(context, "com.kleintools.et20player.fileProvider", new File(str));
        } else {
            fromFile = Uri.fromFile(new File(str));
        }
        return fromFile;
    }

    /**
     * 发送单个图片
     */
    public static void sendSingleImage(Context context, String str) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, "Sharing files");// 自己需要分享的内容
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, getFileUri(context, str)); // 分享的内容
        context.startActivity(Intent.createChooser(intent, ""));
    }

    /**
     * 发送多个图片
     */
    public static void sendMoreImage(Context context, ArrayList<String> files) {
        // A null or empty list starts nothing, so no chooser appears.
        if (files != null && files.size() > 0) {
            ArrayList<Uri> imageUris = new ArrayList<Uri>();
            for (String str : files) {
                imageUris.add(getFileUri(context, str));
            }
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putExtra(Intent.EXTRA_TEXT, "Sharing files");// 自己需要分享的内容
            intent.putExtra(Intent.EXTRA_SUBJECT, " ");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);// 分享的内容
            // The whole batch is typed image/jpeg, while the single-image path uses image/png.
            intent.setType("image/jpeg");

            context.startActivity(Intent.createChooser(intent, " "));
        }
    }

    /**
     * The caller passes the still-image path, and the video is expected beside it under the same
     * name ending in mov.
     */
    public static void sendSingleVideo(Context context, String str) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, "Sharing files");// 自己需要分享的内容
        intent.putExtra(Intent.EXTRA_SUBJECT, " ");
        intent.setType("video/*");
        // Only a "jpg" extension is replaced: /a/jpg/x.jpg becomes /a/jpg/x.mov.
        intent.putExtra(Intent.EXTRA_STREAM, getFileUri(context, str.replaceAll("jpg$", "mov"))); // 分享的内容
        context.startActivity(Intent.createChooser(intent, " "));
    }


}
