#!/usr/bin/env bash
# Android build step under plain Maven (run by exec-maven-plugin in generate-sources):
# unpacks the AARs onto the class paths, makes R for the app and every library with Debian's aapt,
# writes the resource apk Robolectric reads and BuildConfig.
set -euo pipefail
framework=$1
root=$(cd "$(dirname "$0")/.." && pwd)
target=$root/target
gen=$target/generated-sources/android
rm -rf "$target/aar-x" "$gen"
mkdir -p "$target/aar-x" "$gen" "$target/classes" "$target/test-classes"

res_args=()
packages=()
unpack() {  # unpack <aar>; collects res dirs and R packages
  local aar=$1 out=$target/classes name dir
  name=$(basename "$aar" .aar)
  dir=$target/aar-x/$name
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qo "$jar" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ]; }
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt (v1) does not read aapt2's short <id name="x"/>
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
}
for aar in "$target"/aars/main/*.aar; do unpack "$aar"; done
# test scope: only what the main scope lacks (Robolectric's androidx.test AARs), classes only
for aar in "$target"/aars/test/*.aar; do
  [ -f "$target/aars/main/$(basename "$aar")" ] && continue
  mkdir -p "$target/aar-x/test" && unzip -qo "$aar" classes.jar -d "$target/aar-x/test/$(basename "$aar" .aar)"
  unzip -qo "$target/aar-x/test/$(basename "$aar" .aar)/classes.jar" -d "$target/test-classes" -x "META-INF/*" || [ $? -eq 11 ]
done

extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"

mkdir -p "$gen/com/torreren/volunteer"
cat > "$gen/com/torreren/volunteer/BuildConfig.java" <<'EOF'
package com.torreren.volunteer;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.torreren.volunteer";
    public static final int ApiVersion = 1;
}
EOF

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.torreren.volunteer
EOF
