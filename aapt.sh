#!/bin/bash
# Makes R and target/resources.ap_ with Debian's aapt from src/main/res and the aars' res,
# and puts each aar's classes into target/classes (javac and surefire can't read an aar).
set -e
cd "$(dirname "$0")"
T=target; rm -rf $T/aar $T/generated-sources/r; mkdir -p $T/aar $T/classes $T/generated-sources/r
RES=(-S src/main/res); PKGS=()
while read -r AAR; do
    [ -n "$AAR" ] || continue
    D=$T/aar/$(basename "$AAR" .aar); unzip -qo "$AAR" -d "$D"
    [ -f "$D/classes.jar" ] && unzip -qo "$D/classes.jar" -d $T/classes
    [ -d "$D/res" ] && RES+=(-S "$D/res")
    [ -s "$D/R.txt" ] && PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$D/AndroidManifest.xml" | head -1)")
done < <(tr : '\n' < $T/aars.txt)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_ "${RES[@]}" \
    --extra-packages "$(IFS=:; echo "${PKGS[*]}")"
