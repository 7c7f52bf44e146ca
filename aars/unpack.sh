#!/usr/bin/env bash
# Unzips each AAR copied to $1/aars: its classes.jar (and libs/*.jar) into $1/classes, its res/ and
# manifest into $1/aar/<name>/; writes $1/aar/packages.txt (their R packages) for aapt.
set -euo pipefail
t=$1
rm -rf "$t/aar"; mkdir -p "$t/aar" "$t/classes"
: > "$t/aar/packages.txt"
for f in "$t"/aars/*.aar; do
  n=$(basename "$f" .aar)
  d="$t/aar/$n"
  mkdir -p "$d"
  unzip -qo "$f" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$t/classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF'
  done
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && echo "$pkg $d" >> "$t/aar/packages.txt"
done
