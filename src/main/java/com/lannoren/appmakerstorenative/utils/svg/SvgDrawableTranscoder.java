/*
 * Lets Glide turn a decoded SVG into a PictureDrawable by rendering it once into a Picture.
 */
package com.lannoren.appmakerstorenative.utils.svg;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.caverock.androidsvg.SVG;

/**
 * Converts the {@link SVG}'s internal representation to an Android-compatible one ({@link Picture}).
 */
public class SvgDrawableTranscoder implements ResourceTranscoder<SVG, PictureDrawable> {

    @Override
    public Resource<PictureDrawable> transcode(Resource<SVG> toTranscode) {
        SVG svg = toTranscode.get();
        // Renders the SVG on every transcode. The drawable then replays the recorded Picture each
        // time it draws.
        Picture picture = svg.renderToPicture();
        PictureDrawable drawable = new PictureDrawable(picture);
        return new SimpleResource<PictureDrawable>(drawable);
    }

    /**
     * Glide uses this id as part of its cache keys, so changing it stops earlier cached results
     * from matching.
     */
    @Override
    public String getId() {
        return "SvgDrawableTranscoder.com.lannoren.appmakerstorenative.utils.svg";
    }
}
