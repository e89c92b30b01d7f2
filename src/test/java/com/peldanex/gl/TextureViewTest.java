package com.peldanex.gl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.opencv.core.Point;

/** A layer's corners: a drag moves the quad or one corner, never flattening it; a pinch turns and scales it in image pixels. */
public class TextureViewTest {

    private static TextureView quad(double left, double top, double right, double bottom) {
        TextureView view = new TextureView();
        view.setFirstPt(new Point(left, top));
        view.setSecondPt(new Point(right, top));
        view.setThirdPt(new Point(right, bottom));
        view.setFourthPt(new Point(left, bottom));
        return view;
    }

    private static void assertCorner(TextureView view, int index, double x, double y) {
        Point pt = view.getPtArray().get(index);
        assertEquals("x" + index, x, pt.x, 1e-5);
        assertEquals("y" + index, y, pt.y, 1e-5);
    }

    @Test
    public void dragMovesTheQuadOrOneCornerUntilItWouldLieOnItsNeighboursLine() {
        TextureView view = quad(0, 0, 1, 1);
        // index -1 moves every corner by (dx, dy)
        view.setTranslation(0.1f, 0.2f, -1);
        assertCorner(view, 0, 0.1, 0.2);
        assertCorner(view, 2, 1.1, 1.2);

        // corner 1 goes toward the line through corners 0 and 2 (y = x + 0.1): 0.0707 from it, it moves
        view.setTranslation(-0.45f, 0.45f, 1);
        assertCorner(view, 1, 0.65, 0.65);
        // 0.057 from it would flatten the quad: refused
        view.setTranslation(-0.01f, 0.01f, 1);
        assertCorner(view, 1, 0.65, 0.65);
        assertCorner(view, 3, 0.1, 1.2);
    }

    @Test
    public void aQuarterTurnKeepsASquareStickerSquareOnAWideImage() {
        // a square sticker on a 200x100 image: a quarter of the width, half the height (aspect = height / width)
        TextureView view = quad(0.25, 0, 0.75, 1);
        view.setRotationAndScale((float) (Math.PI / 2), 1, 0.5f);
        assertCorner(view, 0, 0.75, 0);
        assertCorner(view, 1, 0.75, 1);
        assertCorner(view, 2, 0.25, 1);
        assertCorner(view, 3, 0.25, 0);

        // scale 2 doubles each corner's offset from the centre
        view.setRotationAndScale(0, 2, 0.5f);
        assertCorner(view, 0, 1, -0.5);
        assertCorner(view, 2, 0, 1.5);
    }
}
