#!/usr/bin/env bash
# Turns the unpacked AARs into something plain Maven can use, and runs aapt.
#   $1 = project basedir, $2 = build directory (target)
set -euo pipefail
BASE="$1"; T="$2"
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FW" ] || {
  echo "build-res.sh: needs Debian's aapt + framework-res: apt-get install aapt android-framework-res" >&2; exit 1; }

GEN="$T/generated-sources/r"
mkdir -p "$GEN" "$T/classes" "$T/test-classes/com/android/tools"

# AAR code: classes.jar (+ libs/*.jar) unpacked onto the class path
# (compile-scope AARs into target/classes, test-scope AARs into target/test-classes)
unpack_code() { # $1 = unpacked aar dir, $2 = destination
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2"
  done
  rm -f "$2/META-INF/MANIFEST.MF"
  return 0
}

# unzip each copied AAR into a folder of its own: target/aars/<scope>/<artifact-version>/
for a in "$T"/aars/*/*.aar; do
  [ -f "$a" ] || continue
  d="${a%.aar}"; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
done

RES_ARGS=(-S "$BASE/src/main/res")
PKGS=()
if [ -d "$T/aars/main" ]; then
  for d in "$T"/aars/main/*/; do
    [ -d "$d" ] || continue
    d="${d%/}"
    unpack_code "$d" "$T/classes"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    # every library gets its own R class (its code reads its own R fields at run time)
    [ -n "$pkg" ] && [[ " ${PKGS[*]-} " != *" $pkg "* ]] && PKGS+=("$pkg")
    [ -d "$d/res" ] && RES_ARGS+=(-S "$d/res")
  done
fi
if [ -d "$T/aars/test" ]; then
  for d in "$T"/aars/test/*/; do   # only the AARs that are test-scope only
    d="${d%/}"; [ -d "$d" ] && [ ! -d "$T/aars/main/${d##*/}" ] && unpack_code "$d" "$T/test-classes"
  done
fi

ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
EXTRA=$(IFS=:; echo "${PKGS[*]}")

aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FW" \
  -J "$GEN" \
  --extra-packages "$EXTRA" \
  -F "$T/resources.ap_"

# Robolectric "build system API" (binary resources mode)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.melrotec.fitness
PROPS
