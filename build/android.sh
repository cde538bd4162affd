#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AARs that copy-dependencies left in target/aars
# (and target/test-aars), puts their classes into target/classes (target/test-classes), then makes
# R for the app and for every library package that reads its own R, and the resource APK that
# Robolectric loads, with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."

unpack() { # $1 folder of AAR folders, $2 where their classes go, $3 folder of AARs to pass over
    mkdir -p "$2"
    for aar in "$1"/*/*.aar; do
        [ -f "$aar" ] || continue
        dir=$(dirname "$aar")
        [ -n "${3:-}" ] && [ -d "$3/$(basename "$dir")" ] && continue
        [ -f "$dir/.unpacked" ] && continue
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
        done
        touch "$dir/.unpacked"
    done
}
unpack target/aars target/classes
unpack target/test-aars target/test-classes target/aars

res=(-S src/main/res)
packages=()
for dir in target/aars/*/; do
    [ -d "${dir}res" ] || continue
    res+=(-S "${dir}res")
    if [ -d "${dir}res/values" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${dir}AndroidManifest.xml" | head -n 1)")
    fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)

rm -rf target/r-new && mkdir -p target/r-new target/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    "${res[@]}" "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J target/r-new -F target/app-resources.apk
# Copy only changed R files, so that an unchanged build does not recompile them all.
(cd target/r-new && find . -name R.java) | while read -r r; do
    if ! cmp -s "target/r-new/$r" "target/generated-sources/r/$r"; then
        mkdir -p "$(dirname "target/generated-sources/r/$r")"
        cp "target/r-new/$r" "target/generated-sources/r/$r"
    fi
done
