#!/bin/sh
# Called by Maven (antrun, generate-sources): unpacks the AARs that copy-dependencies put in
# target/aar onto the class path, makes R for the app and every library package with Debian's
# aapt, and writes the file through which Robolectric finds the manifest, resources and assets.
set -e
base="$1"; target="$2"; framework="$3"
classes="$target/classes"; gen="$target/generated-sources/r"
mkdir -p "$classes" "$gen" "$target/test-classes/com/android/tools"
cd "$target/aar"
res=""; packages=""
for f in *.aar; do
    d="${f%.aar}"
    if [ ! -d "$d" ]; then
        mkdir -p "$d" && (cd "$d" && jar xf "../$f")
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$j" ] && (cd "$classes" && jar xf "$target/aar/$j" && rm -rf META-INF/MANIFEST.MF)
    done
    [ -d "$d/res" ] && res="$res -S $target/aar/$d/res"
    if [ -s "$d/R.txt" ]; then
        p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
        packages="$packages${packages:+:}$p"
    fi
done
cd "$base"
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
    -I "$framework" --extra-packages "$packages" -J "$gen" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.h2m.together
PROPS
