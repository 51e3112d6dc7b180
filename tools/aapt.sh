#!/bin/bash
# Unzips the AARs that maven-dependency-plugin copied into target/aars, puts their classes on the class path
# (target/classes) and makes R for the app and each library with Debian's aapt.
set -e
cd "$(dirname "$0")/.."
aars=target/aars res=() pkgs=()
mkdir -p target/classes target/generated-sources/r
for f in $aars/*.aar; do
    d=${f%.aar}
    case "${d##*/}" in androidx.test.*) unzip -qo "$f" -d "$d"; continue;; esac
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
    [ -d "$d/res" ] && res+=(-S "$d/res")
    [ -s "$d/R.txt" ] && pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
    unzip -qo "$d/classes.jar" -x 'META-INF/*' -d target/classes
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
