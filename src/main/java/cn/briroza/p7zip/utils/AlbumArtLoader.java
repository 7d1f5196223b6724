/*
 * Reads the picture embedded in a media file's metadata and decodes it into a Bitmap.
 */
package cn.briroza.p7zip.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

public class AlbumArtLoader {

    /**
     * Returns null if the file can't be opened, has no embedded picture (getEmbeddedPicture
     * returns null, so the length access throws into the catch) or won't decode. The finally block
     * releases the retriever on every path.
     */
    public static Bitmap getEmbeddedCover(String file) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            mmr.setDataSource(file);
            byte[] artBytes = mmr.getEmbeddedPicture();
            bitmap = BitmapFactory.decodeByteArray(artBytes, 0, artBytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
}
