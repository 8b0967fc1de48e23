#!/usr/bin/env bash
# Build step (generate-sources): unpacks the support-library AARs (classes.jar into target/classes, res for aapt),
# makes R and target/resources.ap_ with aapt, and writes Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")/.."
base=$PWD
aars=$base/target/aar
classes=$base/target/classes
mkdir -p "$classes/com/android/tools" target/generated-sources/r
for f in "$aars"/*.aar; do
  d=${f%.aar}
  rm -rf "$d" && mkdir "$d"
  (cd "$d" && jar xf "$f")
  [ -f "$d/classes.jar" ] && (cd "$classes" && jar xf "$d/classes.jar")
done
rm -rf "$classes/META-INF"
aapt package -f -m --auto-add-overlay --extra-packages android.support.design:android.support.v7.appcompat \
  -M src/main/AndroidManifest.xml -S src/main/res -S "$aars/design/res" -S "$aars/appcompat-v7/res" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$base/target/resources.ap_" \
  "$base/src/main/AndroidManifest.xml" > "$classes/com/android/tools/test_config.properties"
