/*
 * Lets an implementer hand over its layers as a list of ILayer.
 */
package com.peldanex;

import java.util.ArrayList;

public interface ILayers {
    ArrayList<ILayer> getLayerLists();
}
