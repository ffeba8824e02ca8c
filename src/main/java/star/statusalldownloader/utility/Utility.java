/*
 * Static helpers shared by the screens. They cover theme background lookups, toasts, file
 * operations on the saved folder that FragmentStatus names, and sharing a file through a chooser
 * or straight to WhatsApp. Every WhatsApp path first asks the package manager for WhatsApp's
 * launch intent, which serves as the installed check and shows a toast when WhatsApp is absent.
 * Share intents carry a file URI with a video or image MIME type chosen by
 * FragmentStatus.isVideoFile.
 */
package star.statusalldownloader.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.widget.Toast;

import org.apache.commons.io.FileUtils;

import java.io.File;

import star.statusalldownloader.FragmentStatus;
import star.statusalldownloader.model.ModelSaved;
import star.statusalldownloader.model.ModelStatus;

public class Utility {

    /**
     * Package name used both to find WhatsApp's launcher and to target the direct share.
     */
    private static final String WHATSAPP = "com.whatsapp";

    /**
     * Counter of interstitials; StatusDetails resets it when it closes.
     */
    public static int interstitialAdsCounter = 0;

    /**
     * The theme's selectable-item background, for views that react to taps.
     */
    public static int getClickableBG(Context context) {
        return themeResource(context, android.R.attr.selectableItemBackground);
    }

    /**
     * The borderless background exists from API 21 (Lollipop); older versions fall back to the
     * bordered one.
     */
    public static int getClickableBGBorderLessIfGreaterThan21(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return themeResource(context, android.R.attr.selectableItemBackgroundBorderless);
        }
        return getClickableBG(context);
    }

    private static int themeResource(Context context, int attr) {
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, outValue, true);
        // resourceId stays 0 when the theme lacks the attribute or resolves it to a plain value
        // rather than a resource.
        return outValue.resourceId;
    }

    public static void openWhatsApp(Activity activity) {
        Intent intent = whatsAppLaunchIntent(activity);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * WhatsApp's launch intent, or null after a toast that it is not installed.
     */
    private static Intent whatsAppLaunchIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(WHATSAPP);
        if (intent == null) {
            showToast(context, "WhatsApp is not installed");
        }
        return intent;
    }

    public static boolean isFileExistInSavedDire(String fileName) {
        // Checks by name only, so a file of the same name counts as saved whatever its content.
        return new File(FragmentStatus.getSavedDir(), fileName).exists();
    }

    /**
     * Copies the file into the saved folder under its own name, keeping its modified time.
     */
    public static boolean copyFileInSavedDir(String filePath) {
        try {
            // An existing file of the same name in the saved folder is overwritten. Any failure,
            // such as a source that has vanished, is printed and reported as false.
            FileUtils.copyFileToDirectory(new File(filePath), FragmentStatus.getSavedDir(), true);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deleteFileInSavedDir(String filePath) {
        // Deletes whatever path it is given. It returns false when the file is already gone.
        return new File(filePath).delete();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Offers the file to any app that takes an image or a video, through a chooser.
     */
    public static void shareVideoAndImage(Context context, String filePath) {
        context.startActivity(Intent.createChooser(shareIntent(filePath), "Share via"));
    }

    public static void shareFileOnWhatsApp(Context context, ModelStatus modelStatus) {
        shareFileOnWhatsApp(context, modelStatus.filePath);
    }

    public static void shareFileOnWhatsApp(Context context, ModelSaved modelSaved) {
        shareFileOnWhatsApp(context, modelSaved.filePath);
    }

    private static void shareFileOnWhatsApp(Context context, String filePath) {
        // The launch intent is used only as a presence check. When it is missing, the toast shows
        // and no share starts.
        if (whatsAppLaunchIntent(context) != null) {
            context.startActivity(shareIntent(filePath).setPackage(WHATSAPP));
        }
    }

    private static Intent shareIntent(String filePath) {
        return new Intent(Intent.ACTION_SEND)
                .setType(FragmentStatus.isVideoFile(filePath) ? "video/*" : "image/*")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
    }
}
