#!/usr/bin/env bash
# Android build step that Maven has no plug-in for: unpacks the AARs that Maven copied to
# target/aars, puts their classes into target/classes, packages the app's resources with theirs
# through Debian's aapt (R classes and the .ap_), and tells Robolectric where they are.
set -euo pipefail
base=$(cd "$(dirname "$0")" && pwd)
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

res=()
packages=()
for aar in "$target"/aars/*.aar; do
    dir=$target/aar/$(basename "$aar" .aar)
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then (cd "$target/classes" && jar xf "$jar"); fi
    done
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    # androidx.viewpager's R is committed with the sources, so aapt must not write it again.
    if [ -s "$dir/R.txt" ]; then
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        if [ "$package" != androidx.viewpager ]; then packages+=("$package"); fi
    fi
done
rm -rf "$target/classes/META-INF"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" \
    -I "$framework" -J "$target/generated-sources/r" \
    --custom-package com.ixdevik.safaricore_free --extra-packages "$extra" -F "$target/safari.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/safari.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.ixdevik.safaricore_free
PROPERTIES
