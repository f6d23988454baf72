#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar into the class folders, and links resources with aapt.
set -euo pipefail
cd "$(dirname "$0")"
T=target/aar; G=target/generated-sources/r
mkdir -p $G target/classes target/test-classes/com/android/tools
res=(-S src/main/res); pk=(com.ixvedor.sight)
unpack() { # aar, classes dir
  local d=$T/un/$(basename "$1" .aar); mkdir -p "$d"; unzip -q -o "$1" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$2" -x 'META-INF/*'
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then res+=(-S "$d/res"); pk+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
}
for a in $T/*.aar; do unpack "$a" target/classes; done
for a in $T/test/*.aar; do unpack "$a" target/test-classes; done
x=$(IFS=:; echo "${pk[*]}")
aapt package -f -m -J $G -M src/main/AndroidManifest.xml "${res[@]}" --auto-add-overlay ${x:+--extra-packages $x} \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.norrivex\n' "$PWD/src/main/AndroidManifest.xml" "$PWD/target/resources.ap_" > target/test-classes/com/android/tools/test_config.properties
