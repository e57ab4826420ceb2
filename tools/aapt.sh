#!/usr/bin/env bash
# Android part of the Maven build (run by maven-antrun-plugin in generate-sources):
# unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes on the
# class path (test-scope ones on the test class path), runs aapt over the app's res and theirs to
# make R and target/resources.ap_, and writes the properties Robolectric loads them by.
set -euo pipefail
framework_res=$1
T=$PWD/target
rm -rf "$T/aar" "$T/generated-sources/r" "$T/res-ids"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/res-ids/values"
packages=(com.valbevel.im.chat com.valbevel.base)
res_dirs=()
for aar in "$T"/aars/*/*/*.aar; do
  scope=$(basename "$(dirname "$(dirname "$aar")")")
  dir="$T/aar/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$dir"
  out="$T/classes"; [ "$scope" = test ] && out="$T/test-classes"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*'
  done
  [ "$scope" = test ] && continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
  if [ -d "$dir/res" ]; then
    # Forms aapt v1 rejects: <id name=..>, formats on android: attrs.
    find "$dir/res" -name '*.xml' -path '*values*' -exec perl -pi -e \
      's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g; s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g; s/<attr format="[^"]*"\s+(name="android:)/<attr $1/g' {} +
    res_dirs+=(-S "$dir/res")
  fi
done
# Every id declared up front, so that "@id/x" may come before its "@+id/x".
{
  echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_]+' src/main/res "$T"/aar/*/res 2>/dev/null | sed 's/.*id\///' | sort -u |
    sed 's/.*/  <item type="id" name="&"\/>/'
  echo '</resources>'
} > "$T/res-ids/values/ids.xml"
extra=$(printf '%s\n' "${packages[@]}" | grep -vx cn.valbevel.im | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$framework_res" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  -S src/main/res -S "$T/res-ids" "${res_dirs[@]}" \
  --extra-packages "$extra"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=cn.valbevel.im
PROPS
