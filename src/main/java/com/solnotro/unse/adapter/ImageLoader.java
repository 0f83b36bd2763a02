package com.solnotro.unse.adapter;

import android.content.Context;

/**
 * Image loader kept by MenuListAdapter; the rows load their icons through AQuery.
 */
public class ImageLoader {

    /**
     * The context is neither kept nor used, so constructing one has no effect.
     */
    public ImageLoader(Context context) {
    }
}
