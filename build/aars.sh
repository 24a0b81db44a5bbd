#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that copy-dependencies left in target/aars
# (their classes into target/classes, androidx.test's into target/test-classes), then links
# src/main/res with the AARs' resources through Debian's aapt into R classes and the resource apk,
# and writes the test_config.properties that Robolectric reads.
set -euo pipefail
target=$1
framework=/usr/share/android-framework-res/framework-res.apk
unpacked=$target/aar-unpacked
rm -rf "$unpacked" && mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
# Classes that stubs/ replaces, since they need native libraries.
stubbed='com/facebook/react/bridge/WritableNativeMap*.class com/facebook/react/bridge/WritableNativeArray*.class'
packages=com.zenmevan.android:com.evdarix.lib.pdfreader:com.smartadserver.android.library
res_args=()
for aar in "$target"/aars/*.aar; do
  dir=$unpacked/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    case $aar in
      */monitor-*) out=$target/test-classes ;;
      *) out=$target/classes ;;
    esac
    # shellcheck disable=SC2086
    unzip -qo "$dir/classes.jar" -x 'META-INF/*' $stubbed -d "$out"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt 1 does not take the <id name="x"/> shorthand.
    find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' {} +
    res_args+=(-S "$dir/res")
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  fi
done
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -I "$framework" -S src/main/res "${res_args[@]}" \
  --extra-packages "$packages" -J "$target/generated-sources/r" -F "$target/resources.apk"
mkdir -p "$target/assets" "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_merged_assets=$target/assets
android_custom_package=com.zenmevan.android
EOF
