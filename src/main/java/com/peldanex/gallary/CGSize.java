/*
 * Holds a mutable float width-and-height pair with factory helpers; kZero and copy return new
 * instances, so changing a result never alters another size.
 */
package com.peldanex.gallary;

public class CGSize {
  public float width;
  public float height;

  public CGSize() {
    width = 0;
    height = 0;
  }

  public CGSize(float width, float height) {
    this.width = width;
    this.height = height;
  }

  public CGSize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public static CGSize CGSizeMake(float width, float height) {
    return new CGSize(width, height);
  }

  public static CGSize CGSizeMake(int width, int height) {
    return new CGSize(width, height);
  }

  public static CGSize kZero() {
    return new CGSize(0, 0);
  }

  public CGSize copy() {
    return new CGSize(width, height);
  }

  public boolean isEqualTo(CGSize anotherSize) {
    // Compares floats exactly, so sizes that differ only by rounding are unequal.
    return this.width == anotherSize.width && this.height == anotherSize.height;
  }
}
