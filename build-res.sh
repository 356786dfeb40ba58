#!/usr/bin/env bash
# Resource step, run by the pom before compiling: unpacks the AndroidX aars (their classes go into
# target/classes), makes R for the app, taflib, uitasks and every aar package with Debian's aapt,
# packs the binary resources and assets into target/app.ap_ and points Robolectric at them.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
GEN=$T/generated-sources/r
rm -rf "$GEN" "$T/aars"
mkdir -p "$GEN" "$T/aars" "$T/classes" "$T/test-classes/com/android/tools"
res=(-S src/main/res)
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
pkgs=com.android.taflib:com.android.uitasks
for aar in $(tr ':' ' ' < "$T/aars.txt"); do
   d=$T/aars/$(basename "$aar" .aar)
   unzip -qo "$aar" -d "$d"
   if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$T/classes"; fi
   if [ -d "$d/res" ]; then
      res+=(-S "$d/res")
      pkgs+=:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
   fi
done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
   -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" --extra-packages "$pkgs" \
   -J "$GEN" -F "$T/app.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
   "$PWD/src/main/AndroidManifest.xml" "$T/app.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
