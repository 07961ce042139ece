#!/usr/bin/env bash
# Makes R with Debian's aapt: com.wellatix.android.guide.R from src/main/res and the R classes of the
# support library AARs (copied by Maven into target/aar), links the resource package that Robolectric
# loads, writes Robolectric's test_config.properties, and puts the AARs' classes into target/classes,
# where an Android build would dex them into the app. The bundled destination (src/main/content/<code>/)
# is zipped into target/assets/<code>_content.zip.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
res=(-S src/main/res)
pkgs=()
for a in "$T"/aar/*.aar; do
  d="${a%.aar}"
  [ "$d" -nt "$a" ] || { rm -rf "$d"; unzip -qo "$a" -d "$d"; }
  case "$(basename "$d")" in androidx.test.monitor|androidx.test.espresso.espresso-idling-resource) continue ;; esac   # test class path only
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
done
# assets: src/main/assets (if any) plus each bundled destination src/main/content/<code>/ zipped flat
# (no folders inside, as SplashActivity unpacks it) into target/assets/<code>_content.zip
rm -rf "$T/assets"; mkdir -p "$T/assets"
[ -d src/main/assets ] && cp -R src/main/assets/. "$T/assets/"
for c in src/main/content/*/; do
  [ -d "$c" ] || continue
  jar cfM "$T/assets/$(basename "$c")_content.zip" -C "$c" .
done
assets=(-A "$T/assets")
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay \
  --custom-package com.wellatix.android.guide --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/assets
PROPS
