#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar (classes.jar into target/classes, for javac and the tests;
# target/aar-test into target/test-classes) and builds the resources with Debian's aapt2: R.java for the app and for
# each library that reads its own R, and the resource package that Robolectric loads (test_config.properties).
# usage: aapt.sh <basedir> <build dir>
set -euo pipefail
base=$1; out=$2
fw=/usr/share/android-framework-res/framework-res.apk
gen=$out/generated-sources/aapt; work=$out/aapt
mkdir -p "$out/classes" "$out/test-classes" "$gen" "$work"

unpack() {  # $1 aar dir, $2 classes target
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        d=${aar%.aar}
        if [ ! -d "$d" ]; then
            mkdir -p "$d" && (cd "$d" && jar xf "$aar")
            [ -f "$d/classes.jar" ] && (cd "$2" && jar xf "$d/classes.jar" && rm -rf META-INF)
        fi
    done
}
unpack "$out/aar" "$out/classes"
unpack "$out/aar-test" "$out/test-classes"

links=(); pkgs=()
for d in "$out"/aar/*/; do
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
    name=$(basename "$d")
    [ -f "$work/$name.zip" ] || aapt2 compile --dir "$d/res" -o "$work/$name.zip"
    links+=(-R "$work/$name.zip")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    # The project holds androidx.coordinatorlayout's R classes itself: generate none for it.
    [ "$pkg" = androidx.coordinatorlayout ] || pkgs+=("$pkg")
done
rm -f "$work/app.zip"
aapt2 compile --dir "$base/src/main/res" -o "$work/app.zip"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt2 link -o "$work/resources.ap_" -I "$fw" --manifest "$base/src/main/AndroidManifest.xml" \
    "${links[@]}" -R "$work/app.zip" --auto-add-overlay --warn-manifest-validation --stable-ids "$base/src/build/stable-ids.txt" \
    -A "$base/src/main/assets" --java "$gen" --extra-packages "$extra"
