#!/usr/bin/env bash
# Android side of the Maven build (run by maven-antrun-plugin in generate-sources):
# puts each unpacked AAR's classes.jar on javac's class path (target/classes, or
# target/test-classes for test AARs), generates R for com.ixtarel.ixtarel_app and
# for every AAR package with Debian's aapt, and packages the same resources into
# target/resources.ap_, which Robolectric loads (src/test/resources/com/android/tools).
set -euo pipefail
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
T=target

extract() { # $1 = dir of copied AARs, $2 = classes dir
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    rm -rf "${aar%.aar}" && mkdir "${aar%.aar}" && (cd "${aar%.aar}" && jar xf "../$(basename "$aar")")
  done
  for jar in "$1"/*/classes.jar "$1"/*/libs/*.jar; do
    [ -f "$jar" ] && (cd "$2" && jar xf "$OLDPWD/$jar" && rm -rf META-INF)
  done
  return 0
}
extract $T/aars/main $T/classes
[ -d $T/aars/test ] && extract $T/aars/test $T/test-classes

args=(-S src/main/res)
packages=()
for aar in $T/aars/main/*/; do
  [ -f "$aar/AndroidManifest.xml" ] || continue
  [ -d "$aar/res" ] && args+=(-S "$aar/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done

mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${args[@]}" -I "$FRAMEWORK" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J $T/generated-sources/r -F $T/resources.ap_
