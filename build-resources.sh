#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the AARs that it copied to target/aar, puts their classes in
# target/classes, and runs Debian's aapt once over the app's and the libraries' res: R for the app and
# for each library package, and the resources APK that Robolectric reads (target/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")"
t=target res=(-S src/main/res) pkgs=()
for aar in $t/aar/*.aar; do
  d=$t/unpacked/$(basename "$aar" .aar)
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $t/classes; done
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] || continue
  # aapt (v1) refuses these three forms in the libraries' resources
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's/<id name="([^"]*)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' \
    -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' {} +
  find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
  res+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r -F $t/resources.ap_
