#!/bin/sh
# Makes R and the resource APK with aapt, as an Android build does: the app's resources merged with those of
# every AAR library (taken out of target/aar/*.aar.d by the pom), R in the package that the code imports it
# from, and an R for each library package (the libraries' classes read their own R at run time).
# Debian's aapt predates two things that the libraries use; their files are adjusted before linking:
# <id name="x"/> is written <item type="id" name="x"/>, and android:lStar (API 31, not in the framework
# resources of API 29 that aapt links against) is left out.
# Usage: resources.sh BASEDIR TARGETDIR SOURCEDIR R_PACKAGE FRAMEWORK_RES
set -e
base=$1; target=$2; src=$3; rpkg=$4; framework=$5
libs=""; pkgs="app.player2:download:sdkres"   # two files of the app use an R of their own package, without an import
for d in "$target"/aar/*.aar.d; do
  [ -d "$d/res" ] || continue
  if [ ! -f "$d/.adjusted" ]; then
    find "$d/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g; /"android:lStar"/d' {} +
    touch "$d/.adjusted"
  fi
  libs="$libs -S $d/res"
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  pkgs="$pkgs:$pkg"
done
aapt package -f -m --auto-add-overlay --custom-package "$rpkg" --extra-packages "$pkgs" \
  -J "$src" -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $libs \
  -I "$framework" -F "$target/resources.ap_" 2>&1 | grep -v 'nothing matches overlay' || true
test -f "$target/resources.ap_"
# The download SDK reads its string resources as sdkres.SdkStrings and resources.SdkStrings: its R.string under
# those names, made from the R that aapt wrote for sdkres.
for p in sdkres resources; do
  mkdir -p "$src/$p"
  { printf 'package %s;\n\npublic final class SdkStrings {\n' "$p"
    sed -n '/public static final class string {/,/^    }/p' "$src/sdkres/R.java" | sed '1d;$d'
    printf '}\n'; } > "$src/$p/SdkStrings.java"
done
