package id.co.quasalix.so.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;

import java.io.InputStream;

/**
 * Android Resource Util using Context
 * 
 */
@SuppressWarnings({"unused","JavadocReference"})
public class AndroidResUtil {

    /**
     * get string array
     * 
     * @param ctx : Context
     * @param id : resource id
     * @return
     */
    public static String[] getStringArray(Context ctx, int id) {
        Resources   res    = ctx.getResources();
        String[]    values = null;
        
        try {
            // A missing resource id gives null instead of Resources.NotFoundException.
            values = res.getStringArray(id);
        } catch (Resources.NotFoundException e) {}
        
        return values;
    }
    
    /**
     * get integer array
     * 
     * @param ctx : Context
     * @param id : resource id
     * @return
     */
    public static int[] getIntegerArray(Context ctx, int id) {
        Resources   res    = ctx.getResources();
        int[]       values = null;
        
        try {
            values = res.getIntArray(id);
        } catch (Resources.NotFoundException e) {}
        
        return values;
    }
    
    /**
     * get string array to integer array.
     * 
     * @param ctx : Context
     * @param id : resource id of string array
     * @return
     */
    public static int[] getStringArrayToIntegerArray(Context ctx, int id) {
        // Each entry is a drawable resource name. getIdentifier returns 0 for unknown names, so
        // some slots can be 0. For example, {"bg_a","bg_b"} gives two drawable ids.
        String[]    backgroundResNames  = getStringArray(ctx, id);
        int[]       returnArray         = null;
        int         length              = ObjectUtil.getArrayLength(backgroundResNames);
        String      packageName         = null;
        
        // When the count is 0, null is returned instead of an empty array.
        if (length > 0) {
            returnArray = new int[length];
            
            Resources res           = ctx.getResources();
                      packageName   = ctx.getPackageName();
            
            for (int i = 0; i < length; i++) {
                returnArray[i] = res.getIdentifier(backgroundResNames[i], "drawable", packageName);
            }
        }
        
        return returnArray;
    }

    /**
     * read the contents from asset.
     *
     * @param ctx
     * @param fileName
     * @return
     */
    public static String readAsset(Context ctx, String fileName) {
        Resources   res         = ctx.getResources();
        AssetManager assetMgr   = res.getAssets();

        String          result  = null;
        InputStream     is      = null;

        try {
            is = assetMgr.open(fileName);
            // The available() count is taken as the full asset size, and one read fills the
            // buffer. An empty asset gives null, not "".
            int size = is.available();

            if (size > 0) {
                byte[] buf = new byte[size];
                is.read(buf);
                // This uses the platform default charset, which is UTF-8 on Android.
                result = new String(buf);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { if (is != null) { is.close(); }} catch (Exception e) {}
        }

        return result;
    }

    /**
     * load ttf from assets.
     * 
     * @param ctx : Context
     * @param fontPath : ttf-file
     * @return
     */
    public static Typeface getFontTypeFace(Context ctx, String fontPath) {
        Resources   res       = ctx.getResources();
        AssetManager assetMgr   = res.getAssets ();
        // createFromAsset throws a RuntimeException when the font cannot be loaded; this method
        // does not catch it.
        Typeface     typeface   = Typeface.createFromAsset(assetMgr, fontPath);
        
        return typeface;
    }

    /**
     * shootSound by logic.
     * 
     * @param ctx : Context
     */
    public static void shootSound(final Context ctx) {
    }

    /**
     * load bitmap from assets. it doesn't use cache.
     * 
     * @param ctx : Context
     * @param url : bitmap url
     * @return
     */
    public static Bitmap loadBitmapFromAssets(Context ctx, String url){

        Bitmap          bitmap  = null;
        Resources       res     = ctx.getResources();
        AssetManager    mngr    = res.getAssets();

        try {
            InputStream is = mngr.open(url);
            // decodeStream gives null for data that is not an image. A missing asset also ends in
            // null.
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception ignore) {
        }

        return bitmap;
    }

    public static int getResourceID(Context ctx, String varName, String type) {
        // Returns 0 when no resource of that name and type exists.
        return ctx.getResources().getIdentifier(varName, type, ctx.getPackageName());
    }

}
