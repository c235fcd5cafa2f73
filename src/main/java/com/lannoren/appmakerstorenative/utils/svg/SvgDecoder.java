/*
 * Lets Glide parse an SVG stream with AndroidSVG into a resource; the requested width and height
 * are not used.
 */
package com.lannoren.appmakerstorenative.utils.svg;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an SVG internal representation from an {@link InputStream}.
 */
public class SvgDecoder implements ResourceDecoder<InputStream, SVG> {

    @Override
    public Resource<SVG> decode(InputStream source, int width, int height) throws IOException {
        try {
            SVG svg = SVG.getFromInputStream(source);
            return new SimpleResource<SVG>(svg);
        } catch (SVGParseException ex) {
            throw new IOException("Cannot load SVG from stream", ex);
        }
    }

    /**
     * Glide uses this id as part of its cache keys, so changing it stops earlier cached results
     * from matching.
     */
    @Override
    public String getId() {
        return "SvgDecoder.com.lannoren.appmakerstorenative.utils.svg";
    }
}
