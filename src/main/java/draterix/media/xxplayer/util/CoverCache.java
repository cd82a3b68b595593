/*
 * Loads cover images with Picasso from a private "covers" app directory into ImageViews, naming
 * each file from the hash of a key. loadCover turns a key into a file name through coverFileName.
 * loadCoverFile skips names already in loadedCovers and files that are missing or unreadable.
 */
package draterix.media.xxplayer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import draterix.media.xxplayer.R;

/**
 * This class loads cached video cover images.
 */
public class CoverCache {
   private Context context;
   private Bitmap shadowBitmap;
   private File coverDir;

   public CoverCache(Context context) {
       // decodeOptions is static, so each new CoverCache sets these fields on one shared object.
       decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
       decodeOptions.inDither = false;
       this.context = context;
        shadowBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.drop_shadow_image, decodeOptions);
        coverDir = context.getDir("covers", Context.MODE_PRIVATE);
    }

   public static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

   private ConcurrentHashMap<String, Object> loadedCovers = new ConcurrentHashMap<>();

   public ConcurrentHashMap<String, Object> getLoadedCovers () {
       return loadedCovers;
   }

    public void loadCover(String key, ImageView target) {
        loadCoverFile(coverFileName(key), target);
    }

    public void loadCoverFile(String fileName, ImageView target) {
        if (!loadedCovers.containsKey(fileName)) {
            File coverFile = coverFile(fileName);
            if (coverFile.exists() && coverFile.canRead()) {
                Picasso.with(context).load("file:///" + coverFile.getAbsolutePath()).into(target);
            }
        }
    }

    /**
    * Returns the file name (local to coverDir) of the cover image for the given key.
    */
   public static String coverFileName(String key) {
       // Keys with the same hashCode share one file; the key "abc" hashes to 96354, so its file is
       // video_96354.png.
       return "video_" + key.hashCode() + ".png";
   }
    /**
       * Returns the cover file.
       */
      public File coverFile(String coverFileName) {
          return new File(coverDir, coverFileName);
      }

}
