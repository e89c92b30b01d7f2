/*
 * Checks that Glide, through the generated GlideApp entry point, decodes an SVG file into a
 * PictureDrawable on an ImageView, and that SvgSoftwareLayerSetter switches the view to a software
 * layer. A fresh app process and a set-up GenericActivity supply the context, and the SVG is
 * written to a temporary file declaring a 24 by 12 size.
 */
package com.bumptech.glide.custom.svg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.PictureDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.peldanex.AppProcess;
import com.peldanex.ui.activities.GenericActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** SvgModule is Glide's app module: an .svg file loads through the SVG-aware requests into a picture. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SvgModuleTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void svgFileBecomesAPictureInTheView() throws Exception {
        // Clears singletons left by earlier tests, Glide's among them, so this load starts from a
        // new Glide.
        AppProcess.start();
        GenericActivity activity = Robolectric.buildActivity(GenericActivity.class).setup().get();
        File svg = tmp.newFile("dot.svg");
        Files.write(svg.toPath(), "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"24\" height=\"12\"><rect width=\"24\" height=\"12\" fill=\"#C62828\"/></svg>"
                .getBytes(StandardCharsets.UTF_8));
        ImageView view = new ImageView(activity);

        // override(24, 12) matches the width and height declared in the SVG, so the picture size
        // checked below is 24 by 12; the listener runs when the load completes.
        GlideApp.with(activity).as(PictureDrawable.class).listener(new SvgSoftwareLayerSetter()).load(svg).override(24, 12).into(view);
        // The load finishes off the main thread, so this waits up to 300 rounds of 10 ms, about 3
        // s, idling the main looper until the drawable reaches the view.
        for (int i = 0; i < 300 && !(view.getDrawable() instanceof PictureDrawable); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // If the wait ran out, the drawable is not a PictureDrawable and this cast or the next
        // line fails.
        PictureDrawable picture = (PictureDrawable) view.getDrawable();
        assertEquals(24, picture.getPicture().getWidth());
        assertEquals(12, picture.getPicture().getHeight());
        // Set by SvgSoftwareLayerSetter when the resource is ready.
        assertEquals(View.LAYER_TYPE_SOFTWARE, view.getLayerType());
    }
}
