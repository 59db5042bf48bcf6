#!/usr/bin/env bash
# Build step (generate-sources): unpacks the androidx AARs (classes into target/classes, resources for aapt),
# makes the R classes and the resource apk with Debian's aapt, writes Robolectric's test_config.properties,
# and builds the native engine stand-in (stubs/native/fid.c) with the machine's gcc.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-res $T/generated-sources/r
mkdir -p $T/classes $T/aar-res $T/generated-sources/r $T/native $T/test-classes/com/android/tools
res_args=() packages=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-res/$name
  mkdir -p "$dir"
  unzip -qo "$aar" classes.jar AndroidManifest.xml 'res/*' -d "$dir" 2>/dev/null || true
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d $T/classes > /dev/null 2>&1
  if [ -d "$dir/res" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk ${extra:+--extra-packages "$extra"} \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.welrotec.ekyc
PROPS
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" -o $T/native/libfid.so stubs/native/fid.c
