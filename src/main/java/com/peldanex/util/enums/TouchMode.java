package com.peldanex.util.enums;

/**
 * The editor's tool modes: the tool row (UiControlTools) reports one of them to its listener.
 */
public enum TouchMode {
    MANUAL_SELECT_MODE, MANUAL_ERASE_MODE, TOUCH_ZOOM, TOUCH_PAN, TOUCH_SPEED, TOUCH_REMOVE_POINTS, TOUCH_LOOP,
    CONTINUOUS, BOUNCE, REVERSE, IGNORE,
    // EditorView.appendPoint switches on these ordinals: 11-12 motion, 13-14 stabilize, 15 geometry.
    TOUCH_MOTION_POINT, TOUCH_MOTION_SEQUENCE, TOUCH_STABILIZE_POINT, TOUCH_STABILIZE_SEQUENCE, TOUCH_MOTION_GEOMETRY,
    ADJUSTMENT, ANIMATION, AUDIO, EFFECTS, FILTER, GLITCH, OVERLAY, PNG
}
