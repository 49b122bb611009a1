#!/usr/bin/env bash
# Builds what an Android build would make of the AARs, with Debian's aapt (v1) and no Android SDK.
# Run by Maven (exec-maven-plugin, generate-sources) from the project root, after
# maven-dependency-plugin has copied the AARs: runtime ones to target/aar, all to target/aar-all
# (both are removed at the end; a new build copies them again).
#   target/classes               <- each runtime AAR's classes.jar and libs/*.jar, unpacked
#   target/test-classes          <- the same for test-only AARs (androidx.test monitor...)
#   target/aar-res/<aar>/res     <- each AAR's res/, rewritten for aapt v1
#   target/AndroidManifest.xml   <- src/main/AndroidManifest.xml + the AARs' <application> entries
#   target/generated-sources/r   <- R.java of the app and of every AAR package that has resources
#   target/resources.ap_         <- the linked resources Robolectric loads
#   target/test-classes/com/android/tools/test_config.properties  <- tells Robolectric the above
set -euo pipefail

T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
MANIFEST=src/main/AndroidManifest.xml
for tool in aapt unzip; do
  command -v "$tool" >/dev/null || { echo "link-aars: '$tool' is missing: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$FRAMEWORK" ] || { echo "link-aars: $FRAMEWORK is missing: apt-get install -y android-framework-res" >&2; exit 1; }
rm -rf "$T/aar-res" "$T/aar-tmp" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/aar-res" "$T/aar-tmp" "$T/generated-sources/r"
if [ ! -f "$MANIFEST" ]; then
  # Not written yet: link the libraries alone under a bare manifest, so the Java sources still compile.
  echo "link-aars: WARNING: $MANIFEST is missing; using a bare manifest" >&2
  MANIFEST="$T/aar-tmp/AndroidManifest.xml"
  printf '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="%s"><application/></manifest>\n' \
    "${1:-app.com.distributor_sml_etopup}" > "$MANIFEST"
fi
app_res=()
[ -d src/main/res ] && app_res=(-S src/main/res)

app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n 1)

res_args=() pkgs=() entries=""
# unpack_jars AAR DEST: the AAR's classes.jar and libs/*.jar into DEST
unpack_jars() {
  local tmp="$T/aar-tmp/$(basename "$1" .aar)"
  mkdir -p "$tmp"
  unzip -q -o "$1" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
  done
  # a module descriptor in the output folder would make javac compile the app as a module
  rm -rf "$2/module-info.class" "$2/META-INF/versions"
}

for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  unpack_jars "$aar" "$T/classes"
  unzip -q -o "$aar" AndroidManifest.xml 'R.txt' -d "$T/aar-tmp/$name" 2>/dev/null || true
  lib_manifest="$T/aar-tmp/$name/AndroidManifest.xml"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib_manifest" | head -n 1)
  # An R class for every library whose code reads its own R (non-empty R.txt).
  [ -s "$T/aar-tmp/$name/R.txt" ] && pkgs+=("$pkg")
  # Library manifest entries (Picasso's PicassoProvider), for the manifest given to aapt.
  if grep -q '<application' "$lib_manifest" && ! grep -q '<application */>' "$lib_manifest"; then
    entries+=$(sed -n '/<application/,/<\/application>/p' "$lib_manifest" | sed '1d;$d' | sed "s/\${applicationId}/$app_pkg/g")
    entries+=$'\n'
  fi
  listing=$(unzip -Z1 "$aar")
  if grep -qE '^res/[^/]+/[^/]+$' <<<"$listing"; then
    dir="$T/aar-res/$name"
    mkdir -p "$dir"
    unzip -q -o "$aar" 'res/*' -d "$dir"
    # The three rewrites that aapt v1 needs in resources written for aapt2.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#="@id/#="@+id/#g' {} +
    res_args+=(-S "$dir/res")
  fi
done

# AARs that only the tests use go to the test class path.
for aar in "$T"/aar-all/*.aar; do
  [ -e "$T/aar/$(basename "$aar")" ] || unpack_jars "$aar" "$T/test-classes"
done

# The manifest given to aapt and Robolectric: the app's, plus the libraries' <application> entries.
if [ -n "$entries" ] && grep -q '</application>' "$MANIFEST"; then
  awk -v add="$entries" '/<\/application>/ && !done { printf "%s", add; done = 1 } { print }' "$MANIFEST" > "$T/AndroidManifest.xml"
else
  cp "$MANIFEST" "$T/AndroidManifest.xml"
fi

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$T/AndroidManifest.xml" "${app_res[@]}" "${res_args[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$extra" \
  -F "$T/resources.ap_"

root=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/$T/AndroidManifest.xml
android_resource_apk=$root/$T/resources.ap_
android_custom_package=$app_pkg
PROPS
# Copied afresh by each build, so that an AAR left from an older version is never linked.
rm -rf "$T/aar" "$T/aar-all"
echo "link-aars: $(( ${#res_args[@]} / 2 )) AAR res dirs linked, R for $app_pkg and ${#pkgs[@]} library packages"
