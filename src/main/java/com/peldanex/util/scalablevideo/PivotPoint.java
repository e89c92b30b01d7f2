/*
 * Nine pivot positions that form a three-by-three grid of horizontal and vertical alignment.
 */
package com.peldanex.util.scalablevideo;

public enum PivotPoint{
                LEFT_TOP, LEFT_CENTER, LEFT_BOTTOM,
                CENTER_TOP, CENTER, CENTER_BOTTOM,
                RIGHT_TOP, RIGHT_CENTER, RIGHT_BOTTOM
        }
