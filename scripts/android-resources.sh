#!/bin/bash
# Puts the classes of the androidx AARs (copied to target/aars) on the class paths, by extracting
# them into target/classes, and makes R and the resource apk that Robolectric loads in one aapt run.
set -euo pipefail
base=$1
target=$2
work=$target/aar-unpacked
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work" "$target/classes" "$target/generated-sources/r"

res_dirs=()
packages=()
for aar in "$target"/aars/*.aar; do
    dir=$work/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$target/classes"; fi
    done
    if [ -d "$dir/res" ]; then
        # aapt v1 does not take <id name="x"/>.
        find "$dir/res" -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' {} +
        res_dirs+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra_packages=$(IFS=:; echo "${packages[*]}")
# The test res (the values an app sets) join this run: R and the apk Robolectric loads must come from one run.
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" -S "$base/src/test/res" "${res_dirs[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" \
    --extra-packages "$extra_packages"
