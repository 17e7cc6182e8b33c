#!/usr/bin/env bash
# Android's part of the build, run by Maven before compiling (pom.xml, generate-sources):
# Maven puts no AAR on a class path, so each AAR that it copied into target/aars is unpacked and its
# classes.jar (and libs/*.jar) extracted into target/classes. Then Debian's aapt compiles the app's
# res/ together with every AAR's res/ against Debian's framework-res.apk, once: it generates R for
# the app, for the gift library (com.example.lib_bridging_gift) and for each AAR's package, and
# packages the resources APK that Robolectric loads, named in com/android/tools/test_config.properties.
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk
unpacked=$target/aar-unpacked
gen=$target/generated-sources/aapt
rm -rf "$unpacked" "$gen"
mkdir -p "$unpacked" "$gen" "$target/classes/com/android/tools"

resources=(-S "$base/src/main/res")
packages=(com.example.lib_bridging_gift)
for aar in "$target"/aars/*.aar; do
    dir=$unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
    done
    if [ -d "$dir/res" ]; then
        # this aapt reads ids declared in values files only in the <item type="id"> form
        find "$dir/res" -path '*/values*' -name '*.xml' -exec \
            sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        resources+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" "${resources[@]}" \
    --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" \
    -J "$gen" -F "$target/classes/resources.ap_"

cat > "$target/classes/com/android/tools/test_config.properties" <<PROPERTIES
android_resource_apk=$target/classes/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.seltarel.pinponapp
PROPERTIES
