/*
 * Turns an input stream into a parsed AndroidSVG document wrapped as a Glide resource, and accepts
 * every stream it is offered.
 */
package com.bumptech.glide.custom.svg;

import com.bumptech.glide.load.engine.Resource;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

public class SvgDecoder implements com.bumptech.glide.load.ResourceDecoder<InputStream, SVG> {

    @Override
    public Resource<SVG> decode(InputStream source, int width, int height, com.bumptech.glide.load.Options options) throws IOException {
        // The requested width, height and options are not used here.
        try {
            SVG svg = SVG.getFromInputStream(source);
            return new com.bumptech.glide.load.resource.SimpleResource<SVG>(svg);
        } catch (SVGParseException ex) {
            // Rewraps the parse error as the IOException that decode declares, keeping the cause.
            throw new IOException("Cannot load SVG from stream", ex);
        }

    }

    @Override
    public boolean handles(InputStream source, com.bumptech.glide.load.Options options) {
        // Claims every stream without inspecting it, so each one that reaches this decoder is
        // parsed as SVG.
        return true;
    }
}
