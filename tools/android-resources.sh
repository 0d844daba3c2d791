#!/usr/bin/env bash
# Android glue for a plain-Maven build (no Gradle, no Android SDK).
# Maven runs it in generate-sources (exec-maven-plugin) after maven-dependency-plugin
# has copied every AAR of the build (direct + transitive) to target/aar/{main,test}/.
#
#  1. unzips each AAR; its classes.jar (+ libs/*.jar) is unpacked into target/classes
#     (test-only AARs into target/test-classes), where javac, kotlinc and surefire
#     already look: no class-path configuration and no second list of AARs;
#  2. runs Debian's aapt (v1) on src/main/res + every AAR's res/ against
#     framework-res.apk: R.java for the app package AND for each library package
#     (--extra-packages, read from the AAR manifests), and target/resources.ap_;
#  3. writes com/android/tools/test_config.properties into target/test-classes
#     (Robolectric's build-system API: resource APK, manifest, R package).
#
# usage: android-resources.sh <basedir> <build-dir> [<class path holding jetifier-processor>]
set -euo pipefail

BASEDIR=$(cd "${1:?basedir}" && pwd)
TARGET=${2:?build dir}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
# AARs built on the old support library (android.support.*): tools/Jetify.java rewrites their
# classes.jar to androidx before it is unpacked
JETIFIER_CP=${3:-}
JETIFY='rxlifecycle-components|adapterdelegates3|transitionseverywhere'

MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res
APP_ASSETS=$BASEDIR/src/main/assets
CLASSES=$TARGET/classes
TEST_CLASSES=$TARGET/test-classes
EXPLODED=$TARGET/aar/exploded
STAGED_APP_RES=$TARGET/aar/app-res
GEN=$TARGET/generated-sources/r
APK=$TARGET/resources.ap_

if ! command -v "$AAPT" >/dev/null 2>&1 || [ ! -f "$FRAMEWORK_RES" ]; then
  echo "android-resources.sh: needs Debian's aapt and framework-res.apk:" >&2
  echo "  apt-get update && apt-get install -y aapt android-framework-res" >&2
  exit 1
fi

manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }
APP_PACKAGE=$(manifest_package "$MANIFEST")
[ -n "$APP_PACKAGE" ] || { echo "no package=\"...\" in $MANIFEST" >&2; exit 1; }

# aapt2-era resources that aapt v1 rejects, rewritten in copies (never in src/):
#  - <id name="x"/> (aapt2 shorthand)                  -> <item type="id" name="x"/>
#  - <attr name="android:x" format="..."/> in a styleable -> format dropped
#    (aapt v1: 'Attribute "android:x" has already been defined')
#  - "@id/x" used before the "@+id/x" that declares it -> "@+id/x" (aapt2 allows it)
aapt1_compat() {
  local res=$1
  find "$res" -path "$res/values*" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id([[:space:]])#<item type="id"\1#g; s#</id>#</item>#g' \
    -e 's#<attr([^>]*)[[:space:]]format="[^"]*"([^>]*name="android:)#<attr\1\2#g' \
    -e 's#<attr([^>]*name="android:[^"]*")([^>]*)[[:space:]]format="[^"]*"#<attr\1\2#g'
  find "$res" -name '*.xml' ! -path "$res/values*" -print0 | xargs -0 -r sed -i -E \
    -e 's#="@id/#="@+id/#g'
}

mkdir -p "$CLASSES" "$TEST_CLASSES" "$EXPLODED"

# --- 1. explode AARs, unpack their classes -----------------------------------
# $1 = dir of *.aar, $2 = where their classes go; appends to EXPLODED_DIRS
EXPLODED_DIRS=()
explode() {
  local aar name dest jar
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    # target/aar/test holds every AAR of the test class path: keep the test-only ones
    if [ "$1" != "$TARGET/aar/main" ] && [ -e "$TARGET/aar/main/$name.aar" ]; then continue; fi
    dest=$EXPLODED/$name
    if [ ! -f "$dest/.done" ] || [ "$aar" -nt "$dest/.done" ]; then
      rm -rf "$dest"; mkdir -p "$dest"
      # AARs also carry stray empty top-level dirs: take only what is used
      unzip -qo "$aar" -d "$dest" 'AndroidManifest.xml' 'classes.jar' 'libs/*' 'res/*' 'assets/*' \
        2>/dev/null || [ $? -eq 11 ]   # 11 = a pattern matched nothing
      if [ -d "$dest/res" ]; then aapt1_compat "$dest/res"; fi
      if [[ $name =~ \.($JETIFY)-[0-9] ]]; then
        java -cp "$JETIFIER_CP" "$BASEDIR/tools/Jetify.java" "$dest/classes.jar" "$dest/jetified.jar"
        mv "$dest/jetified.jar" "$dest/classes.jar"
      fi
      touch "$dest/.done"
    fi
    for jar in "$dest/classes.jar" "$dest"/libs/*.jar; do
      # all of it, META-INF/*.kotlin_module too (kotlinc needs them for top-level functions)
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
    rm -f "$2/META-INF/MANIFEST.MF"
    EXPLODED_DIRS+=("$dest")
  done
}
explode "$TARGET/aar/main" "$CLASSES"
MAIN_AARS=("${EXPLODED_DIRS[@]}")
explode "$TARGET/aar/test" "$TEST_CLASSES"

# --- 2. aapt: R.java for app + libraries, resources.ap_ -----------------------
rm -rf "$STAGED_APP_RES"; mkdir -p "$STAGED_APP_RES"
if [ -d "$APP_RES" ]; then cp -R "$APP_RES/." "$STAGED_APP_RES/"; fi
aapt1_compat "$STAGED_APP_RES"

RES_ARGS=(-S "$STAGED_APP_RES")   # first -S wins: the app overrides its libraries
ASSET_ARGS=()
if [ -d "$APP_ASSETS" ]; then ASSET_ARGS+=(-A "$APP_ASSETS"); fi
PACKAGES=()
for d in "${MAIN_AARS[@]}"; do
  if [ -d "$d/res" ]; then RES_ARGS+=(-S "$d/res"); fi
  if [ -d "$d/assets" ]; then ASSET_ARGS+=(-A "$d/assets"); fi
  if [ -f "$d/AndroidManifest.xml" ]; then
    pkg=$(manifest_package "$d/AndroidManifest.xml")
    if [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ]; then PACKAGES+=("$pkg"); fi
  fi
done
# the app's own code package reads R too (com.syrino.android.R)
PACKAGES+=(com.syrino.android)
EXTRA_PACKAGES=$( (( ${#PACKAGES[@]} )) && printf '%s\n' "${PACKAGES[@]}" | sort -u | paste -sd: - || true)

rm -rf "$GEN"; mkdir -p "$GEN"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" ${EXTRA_PACKAGES:+--extra-packages "$EXTRA_PACKAGES"} \
  -F "$APK"

# --- 3. Robolectric build-system API ----------------------------------------
mkdir -p "$TEST_CLASSES/com/android/tools"
cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PACKAGE
EOF

echo "android-resources.sh: ${#MAIN_AARS[@]} AARs on the class path, R for $APP_PACKAGE" \
     "+ ${#PACKAGES[@]} library packages, $APK"
