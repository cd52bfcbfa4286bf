#!/usr/bin/env bash
# Prepares an Android app for a plain-Maven build (run by exec-maven-plugin in generate-sources).
#   1. unzips every AAR that maven-dependency-plugin copied (target/aars/main = compile/runtime scope,
#      target/aars/all = every scope) and puts the classes.jar + libs/*.jar contents of the main ones
#      into target/classes (which kotlinc, javac and surefire all have on their class path); AARs only
#      reachable in test scope (androidx.test:monitor from Robolectric) go to target/test-classes.
#      META-INF/services files are concatenated.
#   2. runs Debian's aapt over src/main/res + each AAR's res/ (made aapt1-compatible by
#      fix-aar-res.pl) to produce the app's R.java and R.txt plus a binary resources apk for
#      Robolectric; gen-lib-r.pl then writes one R.java per library package from its R.txt.
#   3. writes com/android/tools/test_config.properties (read by Robolectric) into target/test-classes.
#   4. writes BuildConfig.
# usage: android-prep.sh <basedir> <app package> [more packages that need an R class, colon-separated]
#        [application id]
set -euo pipefail
BASE=$(cd "$1" && pwd); PKG=$2; MORE_PKGS=${3:-}; APPLICATION_ID=${4:-$2}
T=$BASE/target
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "android-prep: '$AAPT' not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "android-prep: $FRAMEWORK not found: apt-get install android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "android-prep: unzip not found: apt-get install unzip" >&2; exit 1; }

W=$T/aar-work
# target/classes is rebuilt from scratch on every run: stale app classes there would make Dagger
# (kapt sees target/classes) skip generating factories that already exist as .class files
rm -rf "$W" "$T/generated-sources/r" "$T/classes" "$T/kotlin-classes"
mkdir -p "$W/exploded" "$W/services-main" "$W/services-test" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
# public attr names of the framework we link against (anything newer gets rewritten in AAR res)
"$AAPT" dump resources "$FRAMEWORK" | grep -oE 'spec resource 0x0101[0-9a-f]{4} android:attr/[A-Za-z0-9_]+' \
  | sed 's#.*android:attr/##' > "$W/framework-attrs.txt"

# -- 1. explode AARs and extract their classes ---------------------------------------------------
copy_jar() { # jar dest servicesdir
  local jar=$1 dest=$2 svc=$3
  unzip -qo "$jar" -x 'META-INF/*' -d "$dest" 2>/dev/null || true
  # keep Kotlin module files (top-level functions, e.g. androidx.core.os.bundleOf) and services
  unzip -qo "$jar" 'META-INF/*.kotlin_module' -d "$dest" 2>/dev/null || true
  local e
  for e in $(unzip -Z1 "$jar" 'META-INF/services/*' 2>/dev/null | grep -v '/$' || true); do
    unzip -p "$jar" "$e" >> "$svc/$(basename "$e")"; echo >> "$svc/$(basename "$e")"
  done
}
explode() { # aar -> dir
  local aar=$1 d=$W/exploded/$(basename "$1" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    [ -d "$d/res" ] && perl "$BASE/scripts/fix-aar-res.pl" -f "$W/framework-attrs.txt" "$d/res"
  fi
  echo "$d"
}

MAIN_DIRS=()
shopt -s nullglob
for aar in "$T"/aars/main/*.aar; do
  d=$(explode "$aar"); MAIN_DIRS+=("$d")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do copy_jar "$j" "$T/classes" "$W/services-main"; done
done
for aar in "$T"/aars/all/*.aar; do
  [ -f "$T/aars/main/$(basename "$aar")" ] && continue
  d=$(explode "$aar")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do copy_jar "$j" "$T/test-classes" "$W/services-test"; done
done
for s in "$W"/services-main/*; do mkdir -p "$T/classes/META-INF/services"; sort -u "$s" | grep -v '^\s*$' > "$T/classes/META-INF/services/$(basename "$s")" || true; done
for s in "$W"/services-test/*; do mkdir -p "$T/test-classes/META-INF/services"; sort -u "$s" | grep -v '^\s*$' > "$T/test-classes/META-INF/services/$(basename "$s")" || true; done

# -- 2. resources: R.java for app + libraries, binary resources apk ------------------------------
RES_ARGS=(-S "$BASE/src/main/res")
mkdir -p "$W/rtxt"
for d in "${MAIN_DIRS[@]}"; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | sed 's/package="\(.*\)"/\1/')
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  # library R symbols (several AARs may share a package)
  if [ -s "$d/R.txt" ] && [ -n "$p" ] && [ "$p" != "$PKG" ]; then cat "$d/R.txt" >> "$W/rtxt/$p"; fi
done
ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
# full R for the app package and for any other app package given as 3rd argument; R.txt for the rest
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --output-text-symbols "$W" ${MORE_PKGS:+--extra-packages "$MORE_PKGS"}
# small R classes for the libraries, from their R.txt and the ids in the app's R.txt
LIBS=()
for f in "$W"/rtxt/*; do
  p=$(basename "$f"); case ":$MORE_PKGS:" in *":$p:"*) continue;; esac
  sort -u "$f" -o "$f"; LIBS+=("$p=$f")
done
perl "$BASE/scripts/gen-lib-r.pl" "$W/R.txt" "$T/generated-sources/r" "${LIBS[@]}"

# -- 3. Robolectric build-system API properties ---------------------------------------------------
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
EOF
# -- 4. BuildConfig --------------------------------------------------------------------------------
mkdir -p "$T/generated-sources/r/${PKG//.//}"
cat > "$T/generated-sources/r/${PKG//.//}/BuildConfig.java" <<EOF
package $PKG;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "$APPLICATION_ID";
}
EOF

echo "android-prep: ${#MAIN_DIRS[@]} AARs, R for $PKG${MORE_PKGS:+ and $MORE_PKGS} + ${#LIBS[@]} library packages"
