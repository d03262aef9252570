#!/bin/bash
# Makes what javac and Robolectric need beside the Java sources:
#  - unpacks the Android libraries that come as AARs (their classes into the class folder,
#    their res/ for aapt),
#  - R for every R package that the code imports, and the resource package (aapt),
#  - Java from the AIDL interfaces (aidl),
#  - Robolectric's test_config.properties, pointing it at the resources and manifest.
set -euo pipefail
BUILD="$1"
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
MAIN="$ROOT/src/main"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$BUILD/generated-sources/r" "$BUILD/generated-sources/aidl" "$BUILD/classes" "$BUILD/aar" \
         "$BUILD/test-classes/com/android/tools"

# The app's own R packages: every package whose R the code imports.
PACKAGES="com.tf.thinkdroid.common:com.tf.thinkdroid.manager:com.tf.thinkdroid.calc.viewer"
PACKAGES="$PACKAGES:com.tf.thinkdroid.show:com.tf.thinkdroid.show.common:com.tf.thinkdroid.write.ni"
PACKAGES="$PACKAGES:com.tf.thinkdroid.pdf.lib:com.tf.thinkdroid.recognize"
PACKAGES="$PACKAGES:kr.co.lordedor.hancomviewer.viewer:com.talralin.library.standard"

# AARs (copied by maven-dependency-plugin into $BUILD/aars)
RES_ARGS=()
for aar in "$BUILD"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name="$(basename "$aar" .aar)"
  dir="$BUILD/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && (cd "$dir" && unzip -qo "$aar")
  fi
  if [ -f "$dir/classes.jar" ] && [ ! -f "$dir/.unpacked" ]; then
    (cd "$BUILD/classes" && unzip -qo "$dir/classes.jar" -x 'META-INF/*' 2>/dev/null || true) && touch "$dir/.unpacked"
  fi
  case "$name" in monitor-*) cp -f "$dir/classes.jar" "$BUILD/aar/monitor/classes.jar" 2>/dev/null \
    || { mkdir -p "$BUILD/aar/monitor"; cp -f "$dir/classes.jar" "$BUILD/aar/monitor/classes.jar"; };; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    # the androidx and support libraries both declare some attrs: their R classes all get the
    # same ids from --extra-packages, so the res of the older copies is left out
    if [ -n "$pkg" ]; then
      # android:lStar is newer than Debian's framework-res: a local attr keeps its R field name
      grep -rl 'android:lStar' "$dir/res" 2>/dev/null | xargs -r sed -i 's/"android:lStar"\/>/"android_lStar" format="float"\/>/' || true
      case "$name" in support-compat-*|lifecycle-runtime-*) ;; *) RES_ARGS+=(-S "$dir/res");; esac
      PACKAGES="$PACKAGES:$pkg"
    fi
  fi
done

ASSETS=()
[ -d "$MAIN/assets" ] && ASSETS=(-A "$MAIN/assets")
aapt package -f -m --auto-add-overlay -J "$BUILD/generated-sources/r" -M "$MAIN/AndroidManifest.xml" \
  -S "$MAIN/res" "${RES_ARGS[@]}" "${ASSETS[@]}" -I "$FRAMEWORK" -F "$BUILD/resources.ap_" \
  --extra-packages "$PACKAGES"

# interfaces only: the parcelable declarations of framework types are there for the imports
for f in $(grep -rl '^interface ' "$MAIN/aidl" --include='*.aidl' 2>/dev/null); do
  aidl -I"$MAIN/aidl" -o"$BUILD/generated-sources/aidl" "$f"
done

cat > "$BUILD/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$BUILD/resources.ap_
android_merged_manifest=$MAIN/AndroidManifest.xml
android_custom_package=com.tf.thinkdroid.manager.viewer
PROPS
