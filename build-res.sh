#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes into target/classes
# and links the app's resources with theirs through Debian's aapt (R for the app and each AAR).
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/generated-sources/r
ress=() pkgs=()
for a in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$a" .aar)
  mkdir -p "$d" && unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" -d $T/classes -x "META-INF/*" || true; }
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && ress+=(-S "$d/res")
  [ -d "$d/assets" ] && ress+=(-A "$d/assets")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
for a in $T/aar/*.apklib; do  # apklib (sources + res): res/package as an AAR's, src is a source root in pom.xml
  d=$T/aar-x/$(basename "$a" .apklib)
  mkdir -p "$d" && unzip -qo "$a" -d "$d" -x '*WebView*'
  ress+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${ress[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$extra" -F $T/app.ap_
