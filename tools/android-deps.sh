#!/bin/bash
# Unpacks each AAR that the root pom copied into target/aar-files (classes.jar, libs/, res/, manifest),
# then links src/main/AndroidManifest.xml and src/main/res with the AARs' resources, using Debian's aapt,
# into the resource APK that Robolectric loads (named in com/android/tools/test_config.properties), and
# writes each library's R class. The app's own R class is the committed src/main/java/com/pelvivio/R.java.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
gen=$target/generated-sources/r
config=$target/test-config/com/android/tools
rm -rf "$gen"
mkdir -p "$gen" "$config" "$target/aar"
args=()
packages=()
for aar in "$target"/aar-files/*.aar; do
  dir=$target/aar/$(basename "$aar" .aar)
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] || (cd "$dir" && mkdir -p empty && jar cf classes.jar -C empty .)
    # Debian's framework-res is API 29: resources for API 30 and later refer to what it lacks.
    find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} + 2>/dev/null || true
    # aapt 1 knows <item type="id"> but not aapt 2's <id> tag.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E -e 's|<id name="([^"]*)" */>|<item type="id" name="\1"/>|g' -e '/<attr name="android:lStar" *\/>/d' {} + 2>/dev/null || true
  fi
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" 2>/dev/null | head -1 || true)
  [ -n "$package" ] && packages+=("$package")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"
rm -f "$gen/com/pelvivio/R.java"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.pelvivio
PROPS
