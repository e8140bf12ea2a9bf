#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs that Maven copied to target/aar,
# their classes into target/classes, and makes with Debian's aapt com.design.app.R, the R classes
# that library code reads (target/r) and the resource APK that Robolectric reads.
set -e
cd target
mkdir -p classes r
res=()
pkgs=()
for aar in aar/*/*.aar; do
  d=${aar%.aar}
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d classes; fi
  done
  if [ -d "$d"/res ]; then
    # aapt 29 reads no short <id name="..."/> (lifecycle-runtime writes one)
    sed -i 's/<id name=/<item type="id" name=/' "$d"/res/values/*.xml 2>/dev/null || true
    res+=(-S "$d"/res)
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"/AndroidManifest.xml)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J r -F resources.ap_ --extra-packages "$extra"
