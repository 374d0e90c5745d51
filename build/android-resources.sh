#!/usr/bin/env bash
# Run by Maven (generate-sources): takes each AAR's classes onto the class path and links the
# app's resources with the AARs' res/ through Debian's aapt into R.java files and a resource APK.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-res" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/aar-res" "$T/generated-sources/r"
packages=(ly.img.android)
res_args=(-S src/main/res)
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  out="$T/classes"
  case "$name" in androidx.test.*) out="$T/test-classes" ;; esac
  tmp="$T/aar-res/$name"
  mkdir -p "$tmp"
  unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$tmp" 2>/dev/null || true
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
  done
  case "$name" in androidx.*) continue ;; esac
  if [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
    res_args+=(-S "$tmp/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1)")
  fi
done
# play-services-maps 17.0.0 builds SupportMapFragment on androidx; stubs/java holds one on the support library.
rm -f "$T"/classes/com/google/android/gms/maps/SupportMapFragment*.class
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$T/generated-sources/r" -F "$T/velrotor.ap_"
# The app's own com.velrotor.ui.Manifest (the permission it declares) is in the sources.
rm -f "$T/generated-sources/r/com/velrotor/ui/Manifest.java"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/velrotor.ap_
android_custom_package=com.velrotor.ui
PROPS
