/*
 * Feeds images to a Gallery as if the list never ends: it reports Integer.MAX_VALUE items and maps
 * each position back into the resource array by remainder, building a fresh stretched ImageView
 * for every request.
 */
package com.solnotro.unse.gallery;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.solnotro.unse.util.Utils;

public class InfiniteGalleryResourceAdapter extends BaseAdapter {
    private Context mContext;
    private final int[] imageIds;
    private int screenWidth;

    private int imageWidth;
    private int imageHeight;

    /**
     * Static, so each new adapter overwrites it with its screen width for all instances.
     */
    private static int G_ITEM_WIDTH = 220;
    private static final int G_ITEM_HEIGHT = 74;

    public InfiniteGalleryResourceAdapter(Context context, int[] images, int screen_width){
        mContext = context;
        imageIds = images;
        screenWidth = screen_width;
        G_ITEM_WIDTH = screen_width;
    }

    @Override
    public int getCount() {
        //Effectively endless; positions wrap around the image list
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        // Items and ids are just the position itself.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ImageView imageView = getImageView();

        try{
            // For example, position 1073741824 with 3 images gives index 1; an empty array makes
            // this throw ArithmeticException, which is not caught here.
            int pos = position % imageIds.length;

             imageView.setImageResource(imageIds[pos]);

            // The cast requires each resource to decode to a bitmap.
            BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
            drawable.setAntiAlias(true);
            // The tag holds the array index, not the adapter position.
            imageView.setTag(pos);

        } catch (OutOfMemoryError e){
            // Out of memory yields the ImageView without an image rather than failing the layout.
            Log.e(InfiniteGalleryResourceAdapter.class.getSimpleName(),
                    "Out of memory creating imageview. Using empty view.", e);
        }
        return imageView;
    }

    /**
     * Width matches the parent and FIT_XY stretches the image to fill the view, ignoring aspect
     * ratio.
     */
    private ImageView getImageView() {

        //Create ImageView and set params
        ImageView imageView  = new ImageView(mContext);

        //Fill the width, wrap the height
        imageView.setLayoutParams(new Gallery.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        //Scale to fit the container
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        return imageView;
    }

    private void setImageDimensions() {
        if(imageWidth == 0 || imageHeight == 0){
            imageWidth = Utils.convertToPix(mContext, G_ITEM_WIDTH);  //Based on screen width
            imageHeight = Utils.convertToPix(mContext, G_ITEM_HEIGHT);;
        }
    }

}
