// Native side of com.peldanex.jni.OpenCVMotionFilter: the Delaunay warp behind the editor's play
// preview and exports. Points are in working-bitmap pixels (y down): the fixed corners, the fixed
// pins and the moving points (start -> end). The triangulation is taken over the start positions;
// frame f moves every moving point f / frameLength of the way from its start to its end, so the
// triangle lists of every frame keep the same order as the rest (frame 0) list.
#include <jni.h>
#include <opencv2/core.hpp>
#include <opencv2/imgproc.hpp>
#include <map>
#include <vector>

namespace {

struct Warp {
    cv::Mat original;
    std::vector<cv::Point2f> corners, pins, starts, ends;
    std::vector<cv::Vec3i> triangles;     // indices into the vertex list built by vertices()
    std::vector<cv::Point2f> rest, frame; // vertex positions at frame 0 and at the last frame applied
    cv::Size size;
    float frameLength = 1;
    bool dirty = true;

    // Corners, then pins, then moving points; the same index order for every frame.
    std::vector<cv::Point2f> vertices(float f) const {
        std::vector<cv::Point2f> v(corners);
        v.insert(v.end(), pins.begin(), pins.end());
        float k = frameLength > 0 ? f / frameLength : 0;
        for (size_t i = 0; i < starts.size(); i++) v.push_back(starts[i] + (ends[i] - starts[i]) * k);
        return v;
    }

    void triangulate() {
        dirty = false;
        triangles.clear();
        rest = frame = vertices(0);
        if (rest.size() < 3) return;
        cv::Rect2f box = cv::boundingRect(rest);
        cv::Subdiv2D subdiv(cv::Rect(cvFloor(box.x) - 2, cvFloor(box.y) - 2, cvCeil(box.width) + 5, cvCeil(box.height) + 5));
        std::map<std::pair<float, float>, int> index;
        for (size_t i = 0; i < rest.size(); i++) {
            if (index.emplace(std::make_pair(rest[i].x, rest[i].y), (int) i).second) subdiv.insert(rest[i]);
        }
        std::vector<cv::Vec6f> list;
        subdiv.getTriangleList(list);
        for (const cv::Vec6f &t : list) {
            cv::Vec3i tri;
            bool inside = true;
            for (int k = 0; k < 3 && inside; k++) {
                auto it = index.find(std::make_pair(t[2 * k], t[2 * k + 1]));
                if (it == index.end()) inside = false; else tri[k] = it->second;
            }
            if (inside) triangles.push_back(tri);
        }
    }

    void ensure() { if (dirty) triangulate(); }
};

Warp *warp(jlong h) { return reinterpret_cast<Warp *>(h); }
cv::Mat &mat(jlong h) { return *reinterpret_cast<cv::Mat *>(h); }

std::vector<cv::Point2f> points(jlong h) {
    cv::Mat &m = mat(h);
    std::vector<cv::Point2f> v;
    if (!m.empty()) m.reshape(2, (int) m.total()).convertTo(v, CV_32FC2);
    return v;
}

cv::Point2f first(jlong h) {
    std::vector<cv::Point2f> v = points(h);
    return v.empty() ? cv::Point2f() : v[0];
}

bool same(const cv::Point2f &a, const cv::Point2f &b) { return cv::norm(a - b) < 0.5; }

void writeTriangles(const Warp *w, const std::vector<cv::Point2f> &pos, jlong out) {
    cv::Mat &m = mat(out);
    m.create((int) w->triangles.size() * 3, 1, CV_32FC2);
    for (size_t t = 0; t < w->triangles.size(); t++)
        for (int k = 0; k < 3; k++) m.at<cv::Point2f>((int) (3 * t + k)) = pos[w->triangles[t][k]];
}

void addPoint(jlong handle, jlong point, jlong end) {
    Warp *w = warp(handle);
    cv::Point2f s = first(point);
    w->starts.push_back(s);
    w->ends.push_back(first(end));
    w->dirty = true;
}

void removePins(std::vector<cv::Point2f> &pins, const cv::Point2f &p) {
    for (size_t i = pins.size(); i-- > 0;) {
        if (same(pins[i], p)) pins.erase(pins.begin() + i);
    }
}

// A stroke is a chain of segments, each starting where the one before ended: removing the segment
// that starts at p removes the rest of its chain too.
void removeStroke(Warp *w, const cv::Point2f &p) {
    std::vector<cv::Point2f> next{p};
    while (!next.empty()) {
        cv::Point2f from = next.back();
        next.pop_back();
        for (size_t i = w->starts.size(); i-- > 0;) {
            if (same(w->starts[i], from)) {
                next.push_back(w->ends[i]);
                w->starts.erase(w->starts.begin() + i);
                w->ends.erase(w->ends.begin() + i);
            }
        }
    }
}

}

#define FN(name) JNIEXPORT void JNICALL Java_com_peldanex_jni_OpenCVMotionFilter_##name

extern "C" {

JNIEXPORT jlong JNICALL Java_com_peldanex_jni_OpenCVMotionFilter_nativeSetOriginalMat(JNIEnv *, jclass, jlong matAddr) {
    Warp *w = new Warp();
    w->original = mat(matAddr).clone();
    w->size = w->original.size();
    return reinterpret_cast<jlong>(w);
}

FN(nativeDelete)(JNIEnv *, jclass, jlong h) { delete warp(h); }

FN(nativeSetImageSize)(JNIEnv *, jclass, jlong h, jlong sizeMat) {
    cv::Point2f s = first(sizeMat);
    warp(h)->size = cv::Size(cvRound(s.x), cvRound(s.y));
}

FN(nativeSetInitialCoordinateArray)(JNIEnv *, jclass, jlong h, jlong coordinates) {
    warp(h)->corners = points(coordinates);
    warp(h)->dirty = true;
}

FN(nativeSetFrameLength)(JNIEnv *, jclass, jlong h, jfloat frameLength) { warp(h)->frameLength = frameLength; }

FN(nativeAddDynamicPoint)(JNIEnv *, jclass, jlong h, jlong point, jlong end) { addPoint(h, point, end); }

FN(nativeaddDynamicPointForPlay)(JNIEnv *, jclass, jlong h, jlong point, jlong end) { addPoint(h, point, end); }

FN(nativeRemoveDynamicPoint)(JNIEnv *, jclass, jlong h, jlong point) {
    removeStroke(warp(h), first(point));
    warp(h)->dirty = true;
}

FN(nativeAddStaticPoint)(JNIEnv *, jclass, jlong h, jlong point) {
    for (const cv::Point2f &p : points(point)) warp(h)->pins.push_back(p);
    warp(h)->dirty = true;
}

FN(nativeaddStaticPointForPlay)(JNIEnv *env, jclass c, jlong h, jlong point) {
    Java_com_peldanex_jni_OpenCVMotionFilter_nativeAddStaticPoint(env, c, h, point);
}

FN(nativeRemoveStaticPoint)(JNIEnv *, jclass, jlong h, jlong point) {
    removePins(warp(h)->pins, first(point));
    warp(h)->dirty = true;
}

FN(nativeApplyPlayDelauney)(JNIEnv *, jclass, jlong h, jint) { warp(h)->triangulate(); }

FN(nativeApplyDelaunayForFrame)(JNIEnv *, jclass, jlong h, jint f) {
    Warp *w = warp(h);
    w->ensure();
    w->frame = w->vertices((float) f);
}

FN(nativeGetOriginalTriangles)(JNIEnv *, jclass, jlong h, jlong out) {
    warp(h)->ensure();
    writeTriangles(warp(h), warp(h)->rest, out);
}

FN(nativeGetStaticTriangles)(JNIEnv *, jclass, jlong h, jlong out) {
    warp(h)->ensure();
    writeTriangles(warp(h), warp(h)->rest, out);
}

FN(nativeGetdynamicTriangles)(JNIEnv *, jclass, jlong h, jlong out) {
    warp(h)->ensure();
    writeTriangles(warp(h), warp(h)->frame, out);
}

// The triangles of the moving warp: none while no point moves (pins alone are no motion).
JNIEXPORT jint JNICALL Java_com_peldanex_jni_OpenCVMotionFilter_nativeGetDynamicTraingleCount(JNIEnv *, jclass, jlong h) {
    warp(h)->ensure();
    return warp(h)->starts.empty() ? 0 : (jint) warp(h)->triangles.size();
}

// RGBA map of frame f: triangle t is painted R = t + 1 (t < 254), R = 255 and G = t - 254 (t < 509),
// R = G = 255 and B = t - 509 (t <= 764), alpha 255; 0 outside every triangle.
FN(nativeGetProcessedMaskMat)(JNIEnv *, jclass, jlong h, jlong out, jint f) {
    Warp *w = warp(h);
    w->ensure();
    std::vector<cv::Point2f> pos = w->vertices((float) f);
    cv::Mat &m = mat(out);
    m.create(w->size, CV_8UC4);
    m.setTo(cv::Scalar::all(0));
    const int shift = 4;
    for (size_t t = 0; t < w->triangles.size() && t <= 764; t++) {
        cv::Point tri[3];
        for (int k = 0; k < 3; k++) tri[k] = cv::Point(cvRound(pos[w->triangles[t][k]].x * (1 << shift)), cvRound(pos[w->triangles[t][k]].y * (1 << shift)));
        int i = (int) t;
        cv::Scalar colour = i < 254 ? cv::Scalar(i + 1, 0, 0, 255) : i < 509 ? cv::Scalar(255, i - 254, 0, 255) : cv::Scalar(255, 255, i - 509, 255);
        cv::fillConvexPoly(m, tri, 3, colour, cv::LINE_8, shift);
    }
}

}
