#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the support library AARs, compiles the
# resources with aapt into R classes and the resource apk that Robolectric loads, and builds the
# native stand-in (stubs/native) with gcc.
# Arguments: target directory, framework-res.apk, java.home.
set -euo pipefail
target=$1 framework=$2 jdk=$3
aars=$target/aar unpacked=$target/aar-unpacked gen=$target/generated-sources/r
mkdir -p "$unpacked" "$gen" "$target/classes" "$target/native"

res_args=(-S src/main/res) packages=(com.garsaza.simnumber com.telvemex.anywheresolopermission)
for aar in "$aars"/*.aar; do
  dir=$unpacked/$(basename "$aar" .aar)
  if [[ ! -d $dir ]]; then
    unzip -qo "$aar" -d "$dir"
    [[ -f $dir/classes.jar ]] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' || (( $? == 11 ))
  fi
  [[ -d $dir/res ]] && res_args+=(-S "$dir/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [[ -n $package ]] && packages+=("$package")
done

for aar in "$target"/aar-test/*.aar; do
  [[ -f $aars/$(basename "$aar") ]] && continue
  mkdir -p "$target/aar-test-classes"
  unzip -p "$aar" classes.jar > "$target/aar-test.jar" && unzip -qo "$target/aar-test.jar" -d "$target/aar-test-classes" -x 'META-INF/*' || (( $? == 11 ))
done
rm -f "$target/aar-test.jar"

assets=() ; [[ -d src/main/assets ]] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" -I "$framework" \
  -J "$gen" --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"

# Robolectric finds the manifest, resources and assets through this file on the class path.
config=$target/classes/com/android/tools/test_config.properties
mkdir -p "$(dirname "$config")"
cat > "$config" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.garsaza.SBISecure
PROPS

for lib in ffindk sbanywhere_ffi_ndk; do
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$target/native/lib$lib.so" stubs/native/native_stand_in.c
done
