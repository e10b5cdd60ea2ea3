#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar and makes R and the
# binary resource table (target/resources.ap_) with Debian's aapt. Run by Maven (exec-maven-plugin).
set -euo pipefail
base=$1 target=$2
work=$target/aar/unpacked
rm -rf "$work" && mkdir -p "$work" "$target/classes" "$target/test-classes"
packages=() res=()
for aar in "$target"/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$work/$name
  unzip -qo "$aar" -d "$dir"
  out=$target/test-classes
  [ -e "$target/aar/main/$name.aar" ] && out=$target/classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -e "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  [ "$out" = "$target/classes" ] || continue
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
# androidx.core declares android:lStar (API 31); Debian's framework-res is API 29, so the attribute is
# dropped here and its R field is pointed at the library's own lStar attribute below.
# Old aapt also wants <item type="id"> for <id> and takes no format on a framework attribute.
find "$work" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -e '/<attr name="android:lStar"/d' \
  -e 's/<id name=/<item type="id" name=/g' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g'
# The code also reads R as res.R; aapt writes the same R there.
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}"):res:videotrim:videolibrary:ly.img.android.pesdk.ui:cameraui:common:core" -F "$target/resources.ap_"
for r in $(grep -rl 'ColorStateListItem_lStar' "$target/generated-sources/r"); do
  sed -i -E 's/^(\s*public static (final )?int )ColorStateListItem_lStar(\s*=[^;]*;)/&\n\1ColorStateListItem_android_lStar\3/' "$r"
done
