/*
 * Gallery that moves one item per fling over the endlessly wrapping
 * InfiniteGalleryResourceAdapter, with fading edges turned off by every constructor.
 */
package com.solnotro.unse.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class InfiniteGallery extends Gallery {

    public InfiniteGallery(Context context) {
        super(context);
        init();
    }

    public InfiniteGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InfiniteGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        //Disable Fading Edges
        setHorizontalFadingEdgeEnabled(false);
    }

    /**
     * With the adapter's count of Integer.MAX_VALUE the start is 2147483647 / 2 + 1 = 1073741824,
     * leaving about a billion positions each way.
     */
    public void setResourceImages(int images[], int screen_width){
        //Set the Adapter
        setAdapter(new InfiniteGalleryResourceAdapter(getContext(), images, screen_width));
        //Start in the middle so the user can scroll either way
        setSelection(getCount() / 2 + 1);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        //Move a single item per fling instead of scrolling freely
        try{
            int kcode = KeyEvent.KEYCODE_DPAD_RIGHT;
            // A rightward drag goes back (DPAD_LEFT); leftward or zero movement advances.
            if(e2.getX() > e1.getX()){
                kcode = KeyEvent.KEYCODE_DPAD_LEFT;
            }
            onKeyDown(kcode , null);
        }catch(Exception e){
            // If that throws, for example on a null start event, the gallery still advances one
            // item.
            onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        }
        return true;
    }

}
