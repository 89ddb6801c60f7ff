#!/bin/bash
# Unpacks the AAR libraries into target/classes and compiles the app's resources, with each
# library's, into target/resources.ap_ and R.java, then tells Robolectric where they are.
set -e
T="$1"
FRAMEWORK="$2"

mkdir -p $T/aar-unpacked $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES_ARGS=()
PACKAGES=()
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-unpacked/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*'
    [ -d "$dir/res" ] && RES_ARGS+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PACKAGES+=("$pkg")
done
# AARs that only the tests use (e.g. Robolectric's androidx.test monitor) go on the tests' class path.
for aar in $T/aar-all/*.aar; do
    [ -f "$T/aar/$(basename "$aar")" ] && continue
    unzip -q -o "$aar" classes.jar -d $T/aar-unpacked/test && unzip -q -o $T/aar-unpacked/test/classes.jar -d $T/test-aar-classes -x 'META-INF/*'
done
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r \
    -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" "${ASSETS[@]}" \
    --extra-packages "$EXTRA" -I "$FRAMEWORK" -F $T/resources.ap_
B=$T
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$B/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_assets=$(pwd)/src/main/assets
android_custom_package=com.welsafen.zambia.customer
PROPS
