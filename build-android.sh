#!/usr/bin/env bash
# Unpacks the support AARs into target/classes and makes R (com.sytatia.escode and com.oblelio.ccvideo)
# with Debian's aapt, plus the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
T="${1:-target}"
mkdir -p "$T/classes" "$T/aar-x" "$T/generated-sources/r" "$T/classes/com/android/tools"
res_args=() pkgs="com.oblelio.ccvideo"
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-x/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/classes" 
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    pkgs="$pkgs:$pkg"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$pkgs"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(realpath "$T")/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.sytatia.escode
PROPS
