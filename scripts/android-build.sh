#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that copy-dependencies left in target/aars
# (their classes into target/classes, test-scope ones into target/test-classes) and runs aapt,
# which writes R.java for the app and every AAR with resources, and target/tjc_ia.ap_ for
# Robolectric (src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/generated-sources/r" "$t/classes" "$t/test-classes"

res=()
pkgs=()
for scope_dir in "$t"/aars/*/; do
  scope=$(basename "$scope_dir")
  dest="$t/classes"
  [ "$scope" = test ] && dest="$t/test-classes"
  for aar in "$scope_dir"*.aar; do
    [ -e "$aar" ] || continue
    out="$t/aar/$(basename "$aar" .aar)"
    mkdir -p "$out"
    unzip -q -o "$aar" -d "$out"
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$dest"
    done
    if [ "$scope" != test ] && [ -d "$out/res" ]; then
      res+=(-S "$out/res")
      if [ -s "$out/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
      fi
    fi
  done
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/tjc_ia.ap_"
