#!/usr/bin/env bash
# Resource step of the Maven build (pom.xml runs it in generate-sources).
# Unpacks the AARs that maven-dependency-plugin copied into TARGET/aar (TARGET/test-aar),
# puts their classes on the class path, and runs Debian's aapt once over the app's
# resources, its assets and every AAR's resources. It makes R for the app, for
# com.ralbelio.tim, com.ralbelio.base and each AAR package that has resources, and the
# resource package that Robolectric loads (named in test_config.properties).
# me.zhouzhuo.zzletterssidebar keeps the first commit's R.java: its ids are fixed in res/values/public.xml.
# Usage: build/resources.sh TARGET FRAMEWORK_RES_APK
set -euo pipefail
target=$1
framework=$2
cd "$(dirname "$0")/.."

unpack() { # $1 folder of .aar files, $2 classes folder
  [ -d "$1" ] || return 0
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aar-x/$(basename "$aar" .aar)"
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
    done
  done
}
unpack "$target/aar" "$target/classes"
unpack "$target/test-aar" "$target/test-classes"

res_args=(-S src/main/res)
packages=com.ralbelio.tim:com.ralbelio.base
for aar in "$target"/aar/*.aar; do
  dir="$target/aar-x/$(basename "$aar" .aar)"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages="$packages:$pkg"
  fi
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$framework" "${res_args[@]}" \
  --extra-packages "$packages" "${assets[@]}" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.ralbelio.cloudoa
PROPS
# the first commit holds its own com/ralbelio/cloudoa/Manifest.java (the custom permission names)
rm -f "$target/generated-sources/r/com/ralbelio/cloudoa/Manifest.java"
