#!/usr/bin/env bash
# Android resource step for a Maven-only build; exec-maven-plugin runs it in generate-sources,
# after maven-dependency-plugin has copied every AAR to target/aar-files/main (test-only AARs: .../test).
#   1. installs Debian's aapt (v10) + android-framework-res (API 29) if missing
#   2. unzips each AAR to target/aars/{main,test}/<aar>; copies its res/ to target/aar-res/<aar>, rewriting the few aapt2-only constructs aapt v1 rejects
#   3. extracts each AAR's classes.jar (+ libs/*.jar) into target/classes (test AARs: target/test-classes)
#   4. one aapt run over app res + all AAR res:
#        target/generated-sources/r/**/R.java  (app package + every AAR package, same ids)
#        target/resources.ap_                   (resources.arsc + binary manifest + res/ + assets/)
#   5. writes target/test-classes/com/android/tools/test_config.properties for Robolectric
# usage: build-res.sh <basedir> <build dir>
set -euo pipefail
BASE=$(cd "${1:-.}" && pwd)
T=${2:-$BASE/target}
FW=/usr/share/android-framework-res/framework-res.apk
APP_MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
APP_ASSETS=$BASE/src/main/assets

# 1. tools
if ! command -v aapt >/dev/null 2>&1 || [ ! -f "$FW" ]; then
  echo "[build-res] installing aapt + android-framework-res with apt-get" >&2
  SUDO=; [ "$(id -u)" = 0 ] || SUDO=sudo
  $SUDO apt-get update -qq
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -qq aapt android-framework-res >/dev/null
fi

# Up to date when the AAR set, the app's res/assets/manifest and this script are unchanged.
STAMP=$( (ls "$T"/aar-files/* 2>/dev/null; find "$APP_MANIFEST" "$APP_RES" "$APP_ASSETS" "$0" -type f -printf '%p %T@\n' 2>/dev/null | sort) | md5sum)
if [ "$(cat "$T/res.stamp" 2>/dev/null)" = "$STAMP" ] && [ -f "$T/resources.ap_" ] && [ -d "$T/classes/androidx" ] \
   && [ -f "$T/test-classes/com/android/tools/test_config.properties" ]; then
  echo "[build-res] up to date" >&2; exit 0
fi

GEN=$T/generated-sources/r
AARRES=$T/aar-res
rm -rf "$GEN" "$AARRES" "$T/resources.ap_" "$T/aars"
mkdir -p "$GEN" "$AARRES" "$T/classes" "$T/test-classes"
for kind in main test; do
  for f in "$T/aar-files/$kind"/*.aar; do
    [ -f "$f" ] || continue
    d=$T/aars/$kind/$(basename "$f" .aar); mkdir -p "$d"; unzip -qo "$f" -d "$d"
  done
done

# 2+3. AARs. Order matters for overlays (earlier -S wins): a library's R.txt lists its own and all its
# dependencies' symbols, so sorting by R.txt size (descending) puts dependents before dependencies.
aars=$(for d in "$T"/aars/main/*/; do [ -f "$d/AndroidManifest.xml" ] || continue
         printf '%s %s\n' "$(cat "$d/R.txt" 2>/dev/null | wc -l)" "${d%/}"; done | sort -k1,1nr -k2 | cut -d' ' -f2-)
RES_ARGS=(); PKGS=()
for d in $aars; do
  n=$(basename "$d")
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # every AAR whose code may use R (non-empty R.txt) gets its own <pkg>.R
  if [ -s "$d/R.txt" ] || [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then PKGS+=("$pkg"); fi
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    cp -r "$d/res" "$AARRES/$n"
    # aapt v1 vs AGP/aapt2-era AAR resources:
    #  - <id name="x"/>                      -> <item type="id" name="x"/>   (aapt1: "Found tag id where item is expected")
    #  - <attr name="android:x" format="..."/> inside styleables -> drop format ("Attribute android:x has already been defined")
    #  - forward references "@id/x" in layouts/xml -> "@+id/x" ("No resource found that matches the given name")
    find "$AARRES/$n" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i \
      -e 's#<id \([^>]*[^/]\)/>#<item type="id" \1/>#g' \
      -e 's#<id \([^>]*\)></id>#<item type="id" \1/>#g' \
      -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' \
      -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g'
    find "$AARRES/$n" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r sed -i 's#"@id/#"@+id/#g'
    RES_ARGS+=(-S "$AARRES/$n")
  fi
done
for d in "$T"/aars/test/*/; do
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/test-classes"
done

APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$APP_MANIFEST" | head -1)
EXTRA=$(printf '%s\n' "${PKGS[@]}" | grep -vx "$APP_PKG" | sort -u | paste -sd: -)
ASSET_ARGS=(); [ -d "$APP_ASSETS" ] && ASSET_ARGS=(-A "$APP_ASSETS")

# 4. one aapt run
aapt package -f -m --auto-add-overlay \
  -M "$APP_MANIFEST" \
  -S "$APP_RES" "${RES_ARGS[@]}" \
  "${ASSET_ARGS[@]}" \
  -I "$FW" \
  -J "$GEN" --extra-packages "$EXTRA" \
  --output-text-symbols "$T" \
  -F "$T/resources.ap_"

# 5. Robolectric config (what AGP would write for unitTests.includeAndroidResources = true)
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$APP_MANIFEST
android_merged_resources=$APP_RES
android_merged_assets=$APP_ASSETS
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
EOF
echo "[build-res] R for $APP_PKG + $(echo "$EXTRA" | tr ':' '\n' | wc -l) library packages; $(unzip -l "$T/resources.ap_" | tail -1 | awk '{print $2}') files in resources.ap_" >&2
echo "$STAMP" > "$T/res.stamp"
