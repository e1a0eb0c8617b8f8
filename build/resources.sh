#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes onto the class paths, res/ for aapt),
# then has Debian's aapt compile the app's resources with theirs into target/resources.ap_ and
# write the R classes into target/generated-sources/r.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res_args=()
packages=com.stfalcon.chatkit
for aar in "$T"/aars/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  unzip -qo "$aar" -d "$dir"
  dest="$T/test-classes"
  [ -f "$T/aars/main/$name.aar" ] && dest="$T/classes"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qqo "$jar" -d "$dest" -x 'META-INF/*' || [ $? -eq 11 ]; }
  done
  if [ "$dest" = "$T/classes" ]; then
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res_args[@]}" \
  -A src/main/assets \
  --extra-packages "$packages" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"
