// Native side of com.peldanex.jni.MotionFilter: the mask brush engine of the cut-out eraser. Each
// painted mask (CV_8UC1, 0 or 255) handed over after a stroke becomes the new state; the states
// form an undo/redo history. Brush, erase and edge-strength settings are kept with the handle.
#include <jni.h>
#include <opencv2/core.hpp>
#include <opencv2/imgproc.hpp>
#include <vector>

namespace {

struct Brush {
    cv::Mat original;
    std::vector<cv::Mat> history; // history[current] is the current mask
    size_t current = 0;
    int brushRadius = 1, eraseRadius = 1, edgeStrength = 1;
    float brushScale = 1, eraseScale = 1;

    void push(const cv::Mat &mask) {
        history.resize(current + 1);
        cv::Mat state;
        cv::threshold(mask, state, 0, 255, cv::THRESH_BINARY);
        history.push_back(state);
        current++;
    }
};

Brush *brush(jlong h) { return reinterpret_cast<Brush *>(h); }
cv::Mat &mat(jlong h) { return *reinterpret_cast<cv::Mat *>(h); }

}

#define FN(type, name) JNIEXPORT type JNICALL Java_com_peldanex_jni_MotionFilter_##name

extern "C" {

FN(jlong, nativeSetOriginalMat)(JNIEnv *, jclass, jlong matAddr, jboolean) {
    Brush *b = new Brush();
    b->original = mat(matAddr).clone();
    b->history.push_back(cv::Mat::zeros(b->original.size(), CV_8UC1));
    return reinterpret_cast<jlong>(b);
}

FN(void, nativeDelete)(JNIEnv *, jclass, jlong h) { delete brush(h); }

FN(void, nativeSetBrushRadius)(JNIEnv *, jclass, jlong h, jint radius, jfloat scale) {
    brush(h)->brushRadius = radius;
    brush(h)->brushScale = scale;
}

FN(void, nativeSetEraseRadius)(JNIEnv *, jclass, jlong h, jint radius, jfloat scale) {
    brush(h)->eraseRadius = radius;
    brush(h)->eraseScale = scale;
}

FN(void, nativeSetEdgeStrength)(JNIEnv *, jclass, jlong h, jint level) { brush(h)->edgeStrength = level; }

FN(void, nativeSetManualBrushMask)(JNIEnv *, jclass, jlong h, jlong mask) { brush(h)->push(mat(mask)); }

FN(void, nativeSetManualEraseMask)(JNIEnv *, jclass, jlong h, jlong mask) { brush(h)->push(mat(mask)); }

FN(void, nativeGetProcessedMaskMat)(JNIEnv *, jclass, jlong h, jlong out) {
    brush(h)->history[brush(h)->current].copyTo(mat(out));
}

FN(jboolean, nativeIsUndoModeAvailable)(JNIEnv *, jclass, jlong h) { return brush(h)->current > 0; }

FN(jboolean, nativeIsRedoModeAvailable)(JNIEnv *, jclass, jlong h) { return brush(h)->current + 1 < brush(h)->history.size(); }

FN(void, nativeUndoFilter)(JNIEnv *, jclass, jlong h) {
    if (brush(h)->current > 0) brush(h)->current--;
}

FN(void, nativeApplyRedoMode)(JNIEnv *, jclass, jlong h) {
    if (brush(h)->current + 1 < brush(h)->history.size()) brush(h)->current++;
}

FN(void, nativeResetRedoMode)(JNIEnv *, jclass, jlong h) { brush(h)->history.resize(brush(h)->current + 1); }

// Rounds the mask's borders in place: a blur over (2 * radius + 1) pixels, cut back to 0/255 at half.
FN(void, nativeSmoothenBorders)(JNIEnv *, jclass, jlong, jlong mask, jint radius) {
    cv::Mat &m = mat(mask);
    if (m.empty() || radius <= 0) return;
    cv::GaussianBlur(m, m, cv::Size(2 * radius + 1, 2 * radius + 1), 0);
    cv::threshold(m, m, 127, 255, cv::THRESH_BINARY);
}

}
