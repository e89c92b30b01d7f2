#!/bin/bash
# Unpacks each AAR, puts its classes on the class path, links the app's and the AARs' resources with
# Debian's aapt (R with final ids), and builds the native libraries into target/native.
set -e
t=${1:-target}
mkdir -p $t/classes $t/generated-sources/r $t/native
res=() pkgs=()
for aar in $t/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes -x "META-INF/*" 2>/dev/null || true
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk ${extra:+--extra-packages $extra} \
  -J $t/generated-sources/r -F $t/resources.ap_
mkdir -p $t/classes/com/android/tools
{ echo "android_merged_manifest=$PWD/src/main/AndroidManifest.xml"; echo "android_resource_apk=$(readlink -f $t)/resources.ap_"; echo "android_custom_package=com.peldanex"; } > $t/classes/com/android/tools/test_config.properties

# Native libraries the app loads: opencv_java3 (Debian's OpenCV Java binding under the name the app asks for),
# codec (src/main/cpp) and the animator stand-in (stubs/animator).
jdk=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
jni="-I$jdk/include -I$jdk/include/linux"
ln -sf /usr/lib/jni/libopencv_java460.so $t/native/libopencv_java3.so
if ls src/main/cpp/*.cpp >/dev/null 2>&1; then
  g++ -O2 -shared -fPIC $jni $(pkg-config --cflags opencv4) src/main/cpp/*.cpp -o $t/native/libcodec.so \
    -lopencv_core -lopencv_imgproc
fi
if ls stubs/animator/*.c >/dev/null 2>&1; then
  gcc -O2 -shared -fPIC $jni stubs/animator/*.c -o $t/native/libanimator.so
fi
