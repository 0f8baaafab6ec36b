#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) with the project basedir and the manifest
# (relative to it) that Robolectric runs under: the tests' one, or the example app's.
# Needs: target/aar/aars.txt (':'-separated .aar paths, written by maven-dependency-plugin:build-classpath),
#        Debian packages aapt + android-framework-res (installed by .ci/run).
# 1. puts every AAR's classes.jar (and libs/*.jar) into target/classes, so kotlinc/javac/surefire see them;
# 2. compiles the AARs' res/ + that manifest with aapt into target/resources.ap_,
#    generating R.java for the manifest's package and every AAR package (target/generated-test-sources/aapt);
# 3. writes target/test-classes/com/android/tools/test_config.properties for Robolectric (binary resources).
set -euo pipefail
base=$(cd "$1" && pwd); tgt=$base/target; work=$tgt/aar/unpacked
manifest=$base/$2
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$work" "$tgt/generated-test-sources/aapt"
mkdir -p "$work" "$tgt/classes" "$tgt/generated-test-sources/aapt" "$tgt/test-classes/com/android/tools"
res=(); pkgs=()
IFS=: read -r -a aars < "$tgt/aar/aars.txt" || true   # no trailing newline: read returns 1
for aar in "${aars[@]}"; do
  d=$work/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qq -o "$jar" -d "$tgt/classes"; fi   # keeps META-INF/*.kotlin_module
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt (v1) does not know aapt2's <id name="x"/> shorthand
    find "$d/res" -path '*/values*' -name '*.xml' -exec \
      sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")   # Maven's order (nearest first) = aapt priority (first wins)
  fi
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done

apk=$tgt/resources.ap_
aapt package -f -m --auto-add-overlay \
  -M "$manifest" -I "$framework" "${res[@]}" \
  -J "$tgt/generated-test-sources/aapt" -F "$apk" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

pkg=$(grep -o 'package="[^"]*"' "$manifest" | head -1 | cut -d'"' -f2)
cat > "$tgt/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$apk
android_merged_manifest=$manifest
android_custom_package=$pkg
PROPS
