#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (their classes onto the class path; Jetifier first rewrites
# those that still name android.support), runs Debian's aapt
# once to make R for the app and every library package plus the resource apk Robolectric reads,
# writes Robolectric's test config, and builds the native stand-in library from stubs/native.
set -euo pipefail
base=$1; out=$2; classes=$3; testclasses=$4
mkdir -p "$out/aar" "$out/gen" "$out/lib" "$classes" "$testclasses"
res=(-S "$base/src/main/res")
pkgs=()
jetify() { # $1 AAR that names android.support, $2 the AndroidX AAR to write
  if [ ! -s "$out/jetifier.cp" ]; then
    mvn -q -f "$base/tools/jetifier/pom.xml" dependency:build-classpath -Dmdep.outputFile="$out/jetifier.cp" >&2
  fi
  java -cp "$(cat "$out/jetifier.cp")" "$base/tools/jetifier/Jetify.java" "$1" "$2" >&2
}
unpack() { # $1 list file, $2 classes dir
  [ -f "$1" ] || return 0
  tr ':' '\n' < "$1" | while read -r aar || [ -n "$aar" ]; do
    [ -n "$aar" ] || continue
    d="$out/aar/$(basename "$aar" .aar)"
    if [ ! -d "$d" ]; then
      unzip -p "$aar" classes.jar > "$out/probe.jar"
      if unzip -p "$out/probe.jar" | grep -ac 'android/support/' > /dev/null && ! unzip -p "$out/probe.jar" | grep -ac 'androidx/' > /dev/null; then
        jetify "$aar" "$out/aar/jetified-$(basename "$aar")"
        aar="$out/aar/jetified-$(basename "$aar")"
      fi
      mkdir -p "$d" && (cd "$d" && unzip -q -o "$aar")
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$2" && unzip -q -o "$j")
    done
    echo "$d"
  done
}
mapfile -t main < <(unpack "$out/aars-runtime.txt" "$classes")
tr ':' '\n' < "$out/aars-test.txt" | grep -vxFf <(tr ':' '\n' < "$out/aars-runtime.txt") | paste -sd: - > "$out/aars-testonly.txt" || true
unpack "$out/aars-testonly.txt" "$testclasses" > /dev/null
for d in "${main[@]}"; do
  hasres=false
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); hasres=true; fi
  if [ -s "$d/R.txt" ] || $hasres; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" $([ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets") \
  --extra-packages "$extra" -J "$out/gen" -F "$out/resources.apk"
mkdir -p "$out/config/com/android/tools"
cat > "$out/config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.apk
android_custom_package=com.teltelin.lyricalsadvideostatus
PROPS
if [ -d "$base/stubs/native" ]; then
  jh=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" \
    -o "$out/lib/libappmedia.so" "$base"/stubs/native/*.c
fi
