#!/usr/bin/env bash
# Makes R (for the app, the R packages that the code imports and each AAR's package) and the
# resource apk that Robolectric loads. $1 = src/main, $2 = the unpacked AARs, $3 = target.
# R goes into target/app-src, the copy of the sources that both compilers read.
set -euo pipefail
main=$1 aar=$2 t=$3
args=() pkgs=lover.heart.date.sweet.sweetdate
while read -r pkg dir; do
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  pkgs="$pkgs:$pkg"
done < "$aar/packages.txt"
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" -S "$main/res" "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/app-src" \
  --extra-packages "$pkgs" -F "$t/resources.ap_"
