/*
 * Lets a layer report its strength as a single float.
 */
package com.peldanex;

public interface ILayer {
     float getStrength();
}
